/*
 * Runs the JMS client end to end against an in-VM ActiveMQ broker, a coat-check store and a
 * BackEnd that listens on the three queues over an in-memory CMIS session. All of these start once
 * for the class and are shared by every test. Each test loads its own content first and works from
 * the content ID of that load, using its own claim value. The client and the back end share the
 * same 1000-byte limit, so larger content travels as a coat-check URI in both directions.
 */
package com.aldalia.cms.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldalia.cms.client.constants.ServiceConstants;
import com.aldalia.cms.client.model.DomainResponse;
import com.aldalia.cms.client.model.Expression;
import com.aldalia.cms.client.model.LoadReply;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveReply;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchReply;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.service.ServiceProviderJMSImpl;
import com.aldalia.cms.client.util.ClientUtils;
import com.aldalia.cms.client.util.RequestUtils;
import com.aldalia.cms.stubs.BackEnd;
import com.aldalia.cms.stubs.CmisRepository;
import com.aldalia.cms.stubs.CoatCheckServer;

import java.net.ServerSocket;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class JmsTest {

	/**
	 * The value is passed to both BackEnd and the client, so each side sends anything over 1000
	 * bytes through coat check.
	 */
	private static final int THRESHOLD = 1000;
	private static final ActiveMQConnectionFactory CF = new ActiveMQConnectionFactory(
			"vm://jmstest?broker.persistent=false&broker.useJmx=false");
	private static HttpServer coatCheck;
	private static Connection backEnd;
	private static CMSClient client;

	@BeforeAll
	static void start() throws Exception {
		coatCheck = CoatCheckServer.start(0);
		String host = "localhost:" + coatCheck.getAddress().getPort();
		// listen returns the JMS Connection the back end consumes on. Closing it in stop ends the
		// listeners.
		backEnd = new BackEnd(CmisRepository.localSession("J1"), host, THRESHOLD).listen(CF, BackEnd.LOAD_QUEUE,
				BackEnd.SEARCH_QUEUE, BackEnd.RETRIEVE_QUEUE);
		// The client is given the coat-check host as well, so it can upload large loads and
		// download large retrieve replies.
		client = ClientUtils.getClient(CF, host, BackEnd.LOAD_QUEUE, BackEnd.SEARCH_QUEUE, BackEnd.RETRIEVE_QUEUE);
		client.setCoatCheckSize(THRESHOLD);
	}

	@AfterAll
	static void stop() throws Exception {
		backEnd.close();
		coatCheck.stop(0);
	}

	/** @param properties more metadata, as name, value, name, value... */
	private static LoadRequest loadRequest(String fileName, byte[] content, String claim, String... properties) {
		// Every request gets StringProp set to the claim and StringPropMV set to two values joined
		// by '~', then the extra name/value pairs. An odd number of extras makes properties[i + 1]
		// throw.
		LoadRequest request = new LoadRequest();
		RequestUtils.addCustDetails(request, "ECM", "user1", "secret");
		RequestUtils.addClientDetails(request, "Claims", "Intake");
		Map<String, String> metaData = new HashMap<>();
		metaData.put("StringProp", claim);
		metaData.put("StringPropMV", "red~blue");
		for (int i = 0; i < properties.length; i += 2) {
			metaData.put(properties[i], properties[i + 1]);
		}
		RequestUtils.addContentDetails(request, "ComplexType", metaData);
		RequestUtils.addFileDetails(request, fileName, content);
		return request;
	}

	private static RetrieveRequest retrieveRequest(String contentId) {
		RetrieveRequest request = new RetrieveRequest();
		request.setContentID(contentId);
		return request;
	}

	@Test
	void loadSearchAndRetrieve() throws Exception {
		// The text is far under the threshold, so it travels inline in both directions.
		byte[] content = "small letter".getBytes();
		LoadReply load = client.load(loadRequest("letter.txt", content, "CLM-1"));
		assertTrue(load.isSuccess());
		String contentId = load.getContentID();

		RetrieveReply retrieve = client.retrieve(retrieveRequest(contentId));
		assertTrue(retrieve.isSuccess());
		assertArrayEquals(content, retrieve.getDecodedFileByteArray());
		// The reply carries the item's mime type, type and id as well as the bytes. A .txt name is
		// expected to come back as text/plain.
		assertEquals("text/plain", retrieve.getMimeType());
		assertEquals("ComplexType", retrieve.getItemType());
		assertEquals(contentId, retrieve.getItemID());

		// A domain search applies one expression to each listed domain. The hits come back as a
		// map from domain to results, and the multi-valued property is rejoined with '~'.
		SearchRequest byDomain = new SearchRequest();
		RequestUtils.addSearchDetails(byDomain, RequestUtils.createDomains("ComplexType"),
				Expression.eq("StringProp", "CLM-1").toString());
		SearchReply search = client.search(byDomain);
		assertTrue(search.isSuccess());
		assertEquals(List.of("ComplexType"), search.getDomains());
		List<DomainResponse> hits = search.getDomainResponses().get("ComplexType");
		assertEquals(1, hits.size());
		assertEquals(contentId, hits.get(0).getItemID());
		assertEquals("ComplexType", hits.get(0).getItemCategory());
		assertEquals("CLM-1", hits.get(0).getMetaDataMap().get("StringProp"));
		assertEquals("red~blue", hits.get(0).getMetaDataMap().get("StringPropMV"));

		// A domain-query search pairs each domain with its own expression. startsWith renders a
		// LIKE with a trailing '*' wildcard.
		SearchRequest byQuery = new SearchRequest(ServiceConstants.SEARCH_DOMAIN_QUERY);
		RequestUtils.addSearchDetails(byQuery, "ComplexType", Expression.startsWith("StringProp", "CLM-").toString());
		hits = client.search(byQuery).getDomainResponses().get("ComplexType");
		assertEquals(contentId, hits.get(0).getItemID());
	}

	@Test
	void searchComparesIntegersAndDateRangesByPropertyType() {
		// The DateTimeProp metadata is given as plain epoch milliseconds, which the back end
		// accepts as a date.
		long noon = 1781524800000L; // 2026-06-15T12:00:00Z
		String contentId = client
				.load(loadRequest("dated.txt", "dated".getBytes(), "DATED-3", "IntProp", "11", "DateTimeProp", "" + noon))
				.getContentID();

		SearchRequest byInteger = new SearchRequest(ServiceConstants.SEARCH_DOMAIN_QUERY);
		// IntProp 11 is found even though the expression quotes the value, because the comparison
		// follows the property's integer type.
		RequestUtils.addSearchDetails(byInteger, "ComplexType", Expression.eq("IntProp", "11").toString());
		SearchReply reply = client.search(byInteger);
		assertTrue(reply.isSuccess());
		assertEquals(contentId, reply.getDomainResponses().get("ComplexType").get(0).getItemID());

		// The window runs two days either side of the stored instant. Since between widens to
		// whole days, the stored value falls well inside it.
		long day = 24 * 60 * 60 * 1000L;
		SearchRequest byDates = new SearchRequest();
		RequestUtils.addSearchDetails(byDates, RequestUtils.createDomains("ComplexType"),
				Expression.between("DateTimeProp", new Date(noon - 2 * day), new Date(noon + 2 * day)).toString());
		reply = client.search(byDates);
		assertTrue(reply.isSuccess());
		assertEquals(contentId, reply.getDomainResponses().get("ComplexType").get(0).getItemID());
	}

	@Test
	void largeContentGoesThroughCoatCheckBothWays() throws Exception {
		// THRESHOLD + 1 bytes is the smallest size that goes through coat check. Setting the last
		// byte to 7 means a truncated or zero-filled download would not match.
		byte[] content = new byte[THRESHOLD + 1];
		content[THRESHOLD] = 7;
		LoadRequest request = loadRequest("large.bin", content, "CLM-2");
		LoadReply load = client.load(request);
		assertTrue(load.isSuccess());
		// sizeCheck rewrites the caller's request in place, so after the load it holds the URI and
		// no inline file.
		assertNotNull(request.getCoatCheckURI());
		assertNull(request.getFile());

		// A bare provider skips the client's size check, so its raw reply shows the back end also
		// returned the large content as a URI. The full client then downloads it.
		String raw = new ServiceProviderJMSImpl(CF, BackEnd.LOAD_QUEUE, BackEnd.SEARCH_QUEUE, BackEnd.RETRIEVE_QUEUE)
				.retrieve(retrieveRequest(load.getContentID()));
		RetrieveReply viaCoatCheck = ServiceUtils.getRetrieveReply(raw);
		assertNotNull(viaCoatCheck.getCoatCheckURI());
		assertNull(viaCoatCheck.getFile());
		assertArrayEquals(content, client.retrieve(retrieveRequest(load.getContentID())).getDecodedFileByteArray());
	}

	@Test
	void refusedQueryCarriesTheRepositoryMessage() {
		SearchRequest request = new SearchRequest();
		// The doubled '=' makes the repository refuse the query. The top-level code is 200, while
		// the repository's 215 and its message appear in the first extended status entry, which
		// getExtErrorCode and getExtErrorDesc also expose.
		RequestUtils.addSearchDetails(request, RequestUtils.createDomains("ComplexType"), "StringProp = = 'x'");
		SearchReply reply = client.search(request);
		assertFalse(reply.isSuccess());
		assertEquals("200", reply.getErrorCode());
		Map<String, String> status = reply.getExtStatus().get(0);
		assertEquals("215", status.get(ServiceConstants.KEY_STATUS_CD));
		assertFalse(status.get(ServiceConstants.KEY_STATUS_DESC).isEmpty());
		assertEquals("215", reply.getExtErrorCode());
		assertEquals(status.get(ServiceConstants.KEY_STATUS_DESC), reply.getExtErrorDesc());
	}

	@Test
	void brokerWhereNothingListensGives106() throws Exception {
		// The port is freed just before use, so the connection to the broker fails and retrieve
		// reports 106.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		CMSClient unreachable = ClientUtils.getClient(new ActiveMQConnectionFactory("tcp://localhost:" + port), "",
				BackEnd.LOAD_QUEUE, BackEnd.SEARCH_QUEUE, BackEnd.RETRIEVE_QUEUE);
		assertEquals("106", unreachable.retrieve(retrieveRequest("x")).getErrorCode());
	}
}
