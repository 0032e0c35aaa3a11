package com.aldalia.cms.client.util;

import com.aldalia.cms.client.CMSClient;
import com.aldalia.cms.client.service.ServiceProvider;
import com.aldalia.cms.client.service.ServiceProviderCMISImpl;
import com.aldalia.cms.client.service.ServiceProviderJMSImpl;
import com.aldalia.cms.client.service.ServiceProviderRESTImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.jms.ConnectionFactory;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.api.SessionFactory;
import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;
import org.apache.chemistry.opencmis.commons.SessionParameter;
import org.apache.chemistry.opencmis.commons.enums.BindingType;

/**
 * <p>
 * Client utilities that build a CMSClient backed by a JMS, RESTful or CMIS
 * Service Provider Implementation, and helpers that build viewer URLs.
 * </p>
 * 
 */
public abstract class ClientUtils {

	private static final Logger logger = Logger.getLogger(ClientUtils.class
			.getName());
	/**
	 * Fixed values written into every Webi URL; version is also length-prefixed inside the
	 * document id.
	 */
	private static final String layout = "viewer";
	private static final String action = "view";
	private static final String version = "0";

	/**
	 * <p>
	 * Common Repository Client that uses the provided service provider
	 * implementation for its service integration.
	 * </p>
	 * 
	 * <p>
	 * e.g. JMS Service Provider Implementation.
	 * </p>
	 * 
	 * @param cf
	 * @param coatCheckHost
	 * @param loadDest
	 * @param searchDest
	 * @param retrieveDest
	 * @return CMSClient
	 */
	public static CMSClient getClient(ConnectionFactory cf,
			String coatCheckHost, String loadDest, String searchDest,
			String retrieveDest) {
		// Returns a new client and a new provider on each call; nothing is cached between calls.
		ServiceProvider serviceProvider = new ServiceProviderJMSImpl(cf,
				loadDest, searchDest, retrieveDest);
		CMSClient client = new CMSClient();
		client.setServiceProvider(serviceProvider);
		client.setCoatCheckHost(coatCheckHost);
		return client;
	}

	/**
	 * 
	 * <p>
	 * Common Repository Client that uses the provided service provider
	 * implementation for its service integration.
	 * </p>
	 * 
	 * <p>
	 * e.g. RESTful Service Provider Implementation.
	 * </p>
	 * 
	 * @param URI
	 * @param coatCheckHost
	 * @param loadDest
	 * @param searchDest
	 * @param retrieveDest
	 * @return CMSClient
	 */
	public static CMSClient getClient(String URI, String coatCheckHost,
			String loadDest, String searchDest, String retrieveDest) {
		ServiceProvider serviceProvider = new ServiceProviderRESTImpl(URI,
				loadDest, searchDest, retrieveDest);
		CMSClient client = new CMSClient();
		client.setServiceProvider(serviceProvider);
		client.setCoatCheckHost(coatCheckHost);
		return client;
	}

	/**
	 * <p>
	 * CMISClient that uses the provided Chemistry CMIS Session for service
	 * provider integration to back-end document repositories.
	 * </p>
	 * 
	 * @param session
	 *            Chemistry Session
	 * @return CMSClient
	 */
	public static CMSClient getClient(Session session) {
		ServiceProvider serviceProvider = new ServiceProviderCMISImpl(session);
		CMSClient client = new CMSClient();
		client.setServiceProvider(serviceProvider);
		// CMIS clients get no coat-check host, unlike the JMS and REST variants.
		client.setCoatCheckHost(null);
		return client;
	}

	/**
	 * <p>
	 * CMISClient that is built from the provided CMIS connection details.
	 * </p>
	 * 
	 * <p>
	 * A back-end repository session is created from these details.
	 * </p>
	 * 
	 * 
	 * @param cmisUrl
	 * @param userId
	 * @param password
	 * @param repositoryId
	 * @return CMSClient
	 */
	public static CMSClient getClient(String cmisUrl, String userId,
			String password, String repositoryId) {

		// Opens the CMIS session immediately, so bad credentials or a wrong URL fail here rather
		// than on first use.
		Session session = getSession(cmisUrl, userId, password, repositoryId);
		ServiceProvider serviceProvider = new ServiceProviderCMISImpl(session);
		CMSClient client = new CMSClient();
		client.setServiceProvider(serviceProvider);
		client.setCoatCheckHost(null);
		return client;
	}

	/**
	 * Creates an AtomPub Session Object from the provided CMIS connection
	 * parameters.
	 * 
	 * @param cmisUrl
	 * @param userId
	 * @param password
	 * @param repositoryId
	 * @return Session
	 */
	private static Session getSession(String cmisUrl, String userId,
			String password, String repositoryId) {
		// default factory implementation
		Map<String, String> sessionProperties = new HashMap<String, String>();
		sessionProperties.put(SessionParameter.USER, userId);
		sessionProperties.put(SessionParameter.PASSWORD, password);
		// Only the AtomPub binding is configured; the URL must be an AtomPub service document.
		sessionProperties.put(SessionParameter.ATOMPUB_URL, cmisUrl);
		sessionProperties.put(SessionParameter.BINDING_TYPE,
				BindingType.ATOMPUB.value());

		SessionFactory sessionFactory = SessionFactoryImpl.newInstance();
		// Repository id must be set before createSession; without it the session cannot pick a
		// repository.
		sessionProperties.put(SessionParameter.REPOSITORY_ID, repositoryId);

		return sessionFactory.createSession(sessionProperties);
	}

	/**
	 * 
	 * Helper function that creates a Web Intelligence (WebiURL) string for
	 * invoking a report viewer for a given ContentId
	 * 
	 * @param contentID
	 *            four dot-separated parts; any other form yields an empty
	 *            document id
	 * @param serverURL
	 *            base URL of the viewer, ending so that query parameters can
	 *            be appended
	 * 
	 * @param repository
	 * @param server
	 * @return the webi report (formatted) url string for the provided
	 *         contentID.
	 */
	public static String getWebiUrl(String contentID, String serverURL,
			String repository, String server) {
		logger.info("Creating webi url string...");
		// serverURL is used as given, so it must already end with "?" or "&".
		StringBuilder link = new StringBuilder(serverURL);
		link.append("wc_server=" + server + "&");
		// appending layout
		link.append("wc_layout=" + layout + "&");
		// building and appending documentID string
		String itemIDAndVersion = "";
		String documentID = "";
		// A limit of 0 drops trailing empty strings, so "a.b.c." yields three parts and falls
		// through to an empty document id.
		String[] contentIDParts = contentID.split("[.]", 0);
		// contentIDParts.length should be 4 for the Universal ContentID
		if (contentIDParts.length == 4) {
			// Building the itemID
			itemIDAndVersion = contentIDParts[1].length() + " "
					+ contentIDParts[1] + contentIDParts[2].length() + " "
					+ contentIDParts[2] + version.length() + " " + version
					+ contentIDParts[3].length() + " " + contentIDParts[3];
			// building the final URL
			documentID = repository.length() + " " + repository
					+ server.length() + " " + server + contentIDParts[0].length()
					+ " " + contentIDParts[0] + itemIDAndVersion.length() + " "
					+ itemIDAndVersion;
		}
		// Appending to the WebiURL String
		link.append("wc_docIds=[%22" + documentID.length() + "%20"
				+ documentID.replaceAll(" ", "%20") + "%22]&");
		// appending action
		link.append("wc_action=" + action);
		logger.info("Returning Webi URL:" + link.toString());
		return link.toString();
	}

	/**
	 * 
	 * Helper function that creates a IBM Content Navigator (ICN URL) string for
	 * viewing a document. The desktop and released document version are set
	 * internally; mime type, repository and document id are added when given.
	 * 
	 * @param docId
	 *            (Unique ObjectID of the document)
	 * 
	 *            e.g. For P8 GUID: {0a24da8b-a302-5267-9d23-818024d50060}
	 *            e.g. For CMIS ObjectId: DFT_ecd5d7e7-53bb-480e-804e-09ca6ced45cd
	 * @param icnHostname
	 * @param repositoryId
	 * @param mimeType
	 *            e.g. application/pdf
	 * 
	 * @return the ICN URLs in the accurate string format
	 */
	public static String getIcnUrl(String docId, String icnHostname,
			String repositoryId, String mimeType) {
		logger.info("Creating ICN url string...");
		// Regex patterns for the docId
		String cmisObjectIdPattern = "([\\w]{3})_([\\w]{8})-([\\w]{4})-([\\w]{4})-([\\w]{4})-([\\w]{12})";
		String p8GUIDPattern = "\\{([\\w]{8})-([\\w]{4})-([\\w]{4})-([\\w]{4})-([\\w]{12})\\}";

		// create the ICN Url String
		StringBuilder icnUrl = new StringBuilder();
		
		//Constants for the URL
		final String protocol = "http://";
		final String contextRoot = "/navigator/bookmark.jsp";
		final String queryParam1 = "?desktop=ECM";
		final String queryParam2 = "&version=released";
		final String queryParam3 = "&mimeType=";
		final String queryParam4 = "&repositoryId=";
		final String queryParam5 = "&docid=";

		// The scheme is always http, and icnHostname may carry a port.
		icnUrl = icnUrl.append(protocol).append(icnHostname);
		icnUrl = icnUrl.append(contextRoot).append(queryParam1)
				.append(queryParam2);

		// verify if the mimeType is not null and not empty
		if (mimeType != null && mimeType.trim().length() > 0) {
			// Only "/" is encoded; other reserved characters in the mime type pass through
			// unchanged.
			icnUrl = icnUrl.append(queryParam3).append(
					mimeType.trim().replace("/", "%2F"));
		}

		// verify if the repositoryId is not null and not empty
		if (repositoryId != null && repositoryId.trim().length() > 0) {
			icnUrl = icnUrl.append(queryParam4).append(repositoryId.trim());
		}

		// Add the variable DocID parameter to the icmURL
		if (docId != null && docId.trim().length() > 0) {
			if (docId.trim().matches(cmisObjectIdPattern)) {
				// docId is CMIS ObjectId with a 3 letter repository identifier
				// prefix; strip it and wrap the GUID in URL encoded braces
				icnUrl = icnUrl.append(queryParam5).append("%7b")
						.append(docId.trim().substring(4)).append("%7d");
			} else if (docId.trim().matches(p8GUIDPattern)) {
				// docId is the p8 objectGUID
				icnUrl = icnUrl.append(queryParam5).append(
						docId.trim().replace("{", "%7b").replace("}", "%7d"));
			}
		}

		return icnUrl.toString();
	}

}
