/*
 * Answers load, search and retrieve text messages on three JMS queues against one CMIS session,
 * sending each reply to the message's reply-to destination, or an empty text when handling throws.
 * Load takes its content from a CoatCheck URI when the request has one, and otherwise decodes it
 * from Base64. Retrieve replaces a file larger than the threshold with the URI it is checked in
 * under. Search runs one CMIS query per domain, rewriting the request's expression by each
 * property's declared type, and turns a CMIS failure into an error status that carries the
 * exception message.
 */
package com.aldalia.cms.stubs;

import com.aldalia.cms.client.constants.ErrorConstants;
import com.aldalia.cms.client.constants.ServiceConstants;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchReply;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.model.XmlBeansUtil;
import com.aldalia.cms.client.service.ServiceProviderCMISImpl;
import com.kemper.contentmgmt.ACORDDocument;
import com.kemper.contentmgmt.ExtendedStatusType;
import com.kemper.contentmgmt.MetaDataType;
import com.kemper.contentmgmt.MsgRsInfoDocument;
import com.kemper.contentmgmt.PropertyType;
import com.kemper.contentmgmt.ResultType;
import com.kemper.contentmgmt.RetrieveContentRsType;
import com.kemper.contentmgmt.SearchByDomainResponseDocument;
import com.kemper.contentmgmt.SearchContentRsType;
import com.usg.coatcheck.client.CoatCheckClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.chemistry.opencmis.client.api.OperationContext;
import org.apache.chemistry.opencmis.client.api.QueryResult;
import org.apache.chemistry.opencmis.client.api.QueryStatement;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.PropertyData;
import org.apache.chemistry.opencmis.commons.definitions.PropertyDefinition;
import org.apache.chemistry.opencmis.commons.exceptions.CmisBaseException;
import org.apache.commons.net.util.Base64;

/**
 * Stand-in for the content-management back end that answers the client's JMS queues, a server
 * that can't be had here. It does the work in a CMIS repository: load and retrieve through the
 * library's own ServiceProviderCMISImpl, search as one CMIS query per domain. Large content comes
 * and goes through the CoatCheck store.
 */
public class BackEnd {

	public static final String LOAD_QUEUE = "CMS.LOAD";
	public static final String SEARCH_QUEUE = "CMS.SEARCH";
	public static final String RETRIEVE_QUEUE = "CMS.RETRIEVE";

	private static final Pattern COMPARISON = Pattern.compile(
			"([\\w:.]+) (?:BETWEEN \\('(\\d+)','(\\d+)'\\)|(=|<>|<=|>=|<|>|LIKE) '((?:[^'\\\\]|\\\\.)*)')");
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneOffset.UTC);
	private static final Logger logger = Logger.getLogger(BackEnd.class.getName());

	private final org.apache.chemistry.opencmis.client.api.Session cmis;
	private final ServiceProviderCMISImpl provider;
	private final String coatCheckHost;
	private final int coatCheckThreshold;

	/**
	 * @param coatCheckThreshold retrieved files larger than this many bytes go through CoatCheck
	 */
	public BackEnd(org.apache.chemistry.opencmis.client.api.Session cmis, String coatCheckHost,
			int coatCheckThreshold) {
		this.cmis = cmis;
		this.provider = new ServiceProviderCMISImpl(cmis);
		this.coatCheckHost = coatCheckHost;
		this.coatCheckThreshold = coatCheckThreshold;
	}

	/** Answers the three queues until the returned connection is closed. */
	public Connection listen(ConnectionFactory cf, String loadQueue, String searchQueue, String retrieveQueue)
			throws JMSException {
		Connection connection = cf.createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer(null);
		for (String queue : new String[] { loadQueue, searchQueue, retrieveQueue }) {
			session.createConsumer(session.createQueue(queue)).setMessageListener(message -> {
				String reply = "";
				try {
					String request = ((TextMessage) message).getText();
					if (queue.equals(loadQueue)) {
						reply = load(request);
					} else if (queue.equals(searchQueue)) {
						reply = search(request);
					} else {
						reply = retrieve(request);
					}
				} catch (Exception e) {
					// The empty answer reaches the client at once, as an error reply.
					logger.log(Level.SEVERE, "Request on " + queue + " failed", e);
				}
				answer(session, producer, message, reply);
			});
		}
		connection.start();
		return connection;
	}

	private static void answer(Session session, MessageProducer producer, Message request, String reply) {
		try {
			producer.send(request.getJMSReplyTo(), session.createTextMessage(reply));
		} catch (JMSException e) {
			logger.log(Level.SEVERE, "Reply not sent", e);
		}
	}

	private String load(String text) throws Exception {
		LoadRequest request = new LoadRequest(text);
		request.setContent(request.getCoatCheckURI() != null
				? ((ByteArrayOutputStream) new CoatCheckClient(coatCheckHost).checkOutItem(request.getCoatCheckURI()))
						.toByteArray()
				: Base64.decodeBase64(request.getFile()));
		return provider.load(request);
	}

	private String retrieve(String text) throws Exception {
		ACORDDocument reply = ACORDDocument.Factory.parse(provider.retrieve(new RetrieveRequest(text)));
		RetrieveContentRsType content = reply.getACORD().getContentMgmtSvcRs().getRetrieveContentRs();
		if (!content.isNil() && content.getRepoObject().isSetFile()) {
			byte[] file = Base64.decodeBase64(content.getRepoObject().getFile());
			if (file.length > coatCheckThreshold) {
				content.getRepoObject().unsetFile();
				content.getRepoObject().setCoatCheckURI(
						new CoatCheckClient(coatCheckHost).checkInItem(new ByteArrayInputStream(file)));
			}
		}
		return reply.xmlText(XmlBeansUtil.getXmlOptions());
	}

	private String search(String text) throws Exception {
		SearchRequest request = new SearchRequest(text);
		List<Map<String, String>> queries;
		if (ACORDDocument.Factory.parse(text).getACORD().getContentMgmtSvcRq().getSearchContentRq()
				.isSetSearchByDomain()) {
			queries = new ArrayList<>();
			for (String domain : request.getDomains()) {
				Map<String, String> query = new HashMap<>();
				query.put(ServiceConstants.KEY_DOMAIN, domain);
				query.put(ServiceConstants.KEY_SEARCH_EXPRESSION, request.getSearchExpression());
				query.put(ServiceConstants.KEY_MAX_RESULTS, request.getMaxResults());
				queries.add(query);
			}
		} else {
			queries = request.getDomainQueryList();
		}

		SearchContentRsType results = SearchContentRsType.Factory.newInstance();
		MsgRsInfoDocument.MsgRsInfo msgRsInfo;
		try {
			for (Map<String, String> query : queries) {
				ResultType result = results.addNewResult();
				result.addNewDomain().setStringValue(query.get(ServiceConstants.KEY_DOMAIN));
				find(result, query);
			}
			msgRsInfo = XmlBeansUtil.createMsgRsInfo(ServiceConstants.SUCCESS_CODE, ServiceConstants.SUCCESS_DESC);
		} catch (CmisBaseException e) {
			results = null;
			msgRsInfo = XmlBeansUtil.createMsgRsInfo(ErrorConstants.ERROR_CODE, ErrorConstants.ERROR_DESC, request);
			ExtendedStatusType status = msgRsInfo.getMsgStatus().addNewExtendedStatus();
			status.addNewExtendedStatusCd().setStringValue(ServiceConstants.VENICEBRIDGE_EXCEPTION_CODE);
			status.addNewExtendedStatusDesc().setStringValue(e.getMessage());
			msgRsInfo.setExtendedStatus(status);
		}
		return new SearchReply(results, XmlBeansUtil.createSignOnRs(request), msgRsInfo).toXmlString();
	}

	/** SELECT * FROM domain WHERE expression, in CMIS QL. */
	private void find(ResultType result, Map<String, String> query) {
		int maxResults = Integer.parseInt(query.get(ServiceConstants.KEY_MAX_RESULTS));
		String domain = query.get(ServiceConstants.KEY_DOMAIN);
		QueryStatement statement = cmis.createQueryStatement(
				"SELECT * FROM ? WHERE " + cmisQl(domain, query.get(ServiceConstants.KEY_SEARCH_EXPRESSION)));
		statement.setType(1, domain);
		OperationContext context = cmis.createOperationContext();
		context.setMaxItemsPerPage(maxResults);
		for (QueryResult hit : statement.query(false, context).getPage(maxResults)) {
			SearchByDomainResponseDocument.SearchByDomainResponse response = result.addNewSearchByDomainResponse();
			response.setItemCategory(hit.getPropertyValueById(PropertyIds.OBJECT_TYPE_ID));
			response.setItemID(hit.getPropertyValueById(PropertyIds.OBJECT_ID));
			MetaDataType metaData = response.addNewMetaData();
			for (PropertyData<?> property : hit.getProperties()) {
				if (!property.getValues().isEmpty()) {
					PropertyType nameValue = metaData.addNewProperty();
					nameValue.setName(property.getId());
					nameValue.setValue(property.getValues().stream().map(BackEnd::text)
							.collect(Collectors.joining(ServiceConstants.MULTI_VALUE_DELIMITER)));
				}
			}
		}
	}

	/**
	 * Expression quotes every value: values compared with integer, decimal or boolean properties
	 * lose their quotes, epoch milliseconds compared with datetime properties become TIMESTAMPs,
	 * BETWEEN ('from','to') becomes from inclusive to exclusive, and * wildcards become %.
	 */
	private String cmisQl(String domain, String expression) {
		Map<String, PropertyDefinition<?>> properties = cmis.getTypeDefinition(domain).getPropertyDefinitions();
		Matcher comparison = COMPARISON.matcher(expression);
		StringBuffer ql = new StringBuffer();
		while (comparison.find()) {
			String attribute = comparison.group(1);
			String operator = comparison.group(4);
			String value = comparison.group(5);
			PropertyDefinition<?> property = properties.get(attribute);
			String replacement = comparison.group();
			if (comparison.group(2) != null) {
				replacement = "(" + attribute + " >= " + timestamp(comparison.group(2)) + " AND " + attribute + " < "
						+ timestamp(comparison.group(3)) + ")";
			} else if (property != null) {
				switch (property.getPropertyType()) {
				case DATETIME:
					replacement = attribute + " " + operator + " " + timestamp(value);
					break;
				case INTEGER:
				case DECIMAL:
				case BOOLEAN:
					replacement = attribute + " " + operator + " " + value;
					break;
				default:
				}
			}
			comparison.appendReplacement(ql, Matcher.quoteReplacement(replacement));
		}
		return comparison.appendTail(ql).toString().replace('*', '%');
	}

	private static String timestamp(String millis) {
		return "TIMESTAMP '" + TIMESTAMP.format(Instant.ofEpochMilli(Long.parseLong(millis))) + "'";
	}

	private static String text(Object value) {
		return value instanceof Calendar ? ((Calendar) value).toInstant().toString() : String.valueOf(value);
	}
}
