/*
 * Runs one pass against local services. It turns the command-line arguments into item metadata and
 * loads the file through a JMS-backed client. It then searches for the file by its first metadata
 * pair and retrieves it. After that it loads and retrieves a copy through a CMIS-backed client.
 * Every reply goes through print, which logs the outcome and hands the reply back with its own
 * type. The retrieved bytes are written beside the input file with a .jms or .cmis suffix.
 */
package com.aldalia.cms.example;

import com.aldalia.cms.client.CMSClient;
import com.aldalia.cms.client.model.DomainResponse;
import com.aldalia.cms.client.model.Expression;
import com.aldalia.cms.client.model.LoadReply;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveReply;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchReply;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.model.ServiceReply;
import com.aldalia.cms.client.util.ClientUtils;
import com.aldalia.cms.client.util.RequestUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Loads a file over JMS, searches for it and retrieves it, then loads and retrieves it over CMIS,
 * against the stand-ins that StandIns starts.
 *
 * Arguments: file itemCategory name=value...
 */
public class Example {

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		String itemCategory = args[1];
		Map<String, String> metaData = new LinkedHashMap<>();
		for (int i = 2; i < args.length; i++) {
			// Each extra argument is split at its first '=', so 'Region=a=b' gives the key Region
			// and the value 'a=b'. An argument with no '=' makes indexOf return -1, and
			// substring(0, -1) then throws. The LinkedHashMap keeps argument order, and that order
			// decides which pair the search uses. A repeated name keeps its last value but stays
			// in its first position.
			metaData.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}

		// Arguments are the broker connection factory, the coat-check host as host:port, then the
		// load, search and retrieve queue names in that order.
		CMSClient jms = ClientUtils.getClient(new ActiveMQConnectionFactory("tcp://localhost:61616"),
				"localhost:8082", "CMS.LOAD", "CMS.SEARCH", "CMS.RETRIEVE");
		// The file's own name becomes the item's file name. Because print returns the LoadReply
		// type, the content ID can be read straight away.
		LoadReply load = print("JMS load", jms.load(loadRequest(file.getName(), file, itemCategory, metaData)));
		System.out.println("  ContentID " + load.getContentID());

		// The search uses only the first metadata pair, so at least one name=value argument is
		// required. With none, next() throws NoSuchElementException.
		Map.Entry<String, String> first = metaData.entrySet().iterator().next();
		SearchRequest search = new SearchRequest();
		// The pair becomes an equality rendered as text, for example Region and West give (Region
		// = 'West'). It is searched in the single domain named by the item category.
		RequestUtils.addSearchDetails(search, RequestUtils.createDomains(itemCategory),
				Expression.eq(first.getKey(), first.getValue()).toString());
		SearchReply found = print("JMS search", jms.search(search));
		// Hits are only listed on success. The reply maps each domain to its hits, and the item
		// category is the only domain asked for.
		if (found.isSuccess()) {
			for (DomainResponse hit : found.getDomainResponses().get(itemCategory)) {
				System.out.println("  hit " + hit.getItemID() + " " + hit.getMetaDataMap());
			}
		}

		// The content ID from the JMS load picks what to retrieve. Files.write with no options
		// creates the .jms file or overwrites an existing one.
		RetrieveReply retrieved = print("JMS retrieve", jms.retrieve(retrieveRequest(load.getContentID())));
		Files.write(Paths.get(file.getPath() + ".jms"), retrieved.getDecodedFileByteArray());

		// The CMIS client is built from an AtomPub URL, a user, a password and a repository id.
		CMSClient cmis = ClientUtils.getClient("http://localhost:8081/inmemory/atom11", "admin", "admin", "A1");
		// The 'cmis-' prefix gives the CMIS copy a document name different from the one used in
		// the JMS load.
		load = print("CMIS load", cmis.load(loadRequest("cmis-" + file.getName(), file, itemCategory, metaData)));
		System.out.println("  ContentID " + load.getContentID());
		retrieved = print("CMIS retrieve", cmis.retrieve(retrieveRequest(load.getContentID())));
		Files.write(Paths.get(file.getPath() + ".cmis"), retrieved.getDecodedFileByteArray());
	}

	/**
	 * Fills customer, client, content and file details in turn through RequestUtils.
	 * addFileDetails is handed the File itself, and any checked exception it raises is passed on
	 * to main.
	 */
	private static LoadRequest loadRequest(String fileName, File file, String itemCategory,
			Map<String, String> metaData) throws Exception {
		LoadRequest request = new LoadRequest();
		RequestUtils.addCustDetails(request, "ECM", "example", "example");
		RequestUtils.addClientDetails(request, "Examples", "Example");
		RequestUtils.addContentDetails(request, itemCategory, metaData);
		RequestUtils.addFileDetails(request, fileName, file);
		return request;
	}

	private static RetrieveRequest retrieveRequest(String contentId) {
		RetrieveRequest request = new RetrieveRequest();
		request.setContentID(contentId);
		return request;
	}

	/**
	 * Prints one line per reply: the status code on success and the error code otherwise, then the
	 * status description. On failure that description carries the error text, as CMSClientTest
	 * shows. The generic return lets callers keep the concrete reply class.
	 */
	private static <T extends ServiceReply> T print(String operation, T reply) {
		System.out.println(operation + ": success " + reply.isSuccess() + ", code "
				+ (reply.isSuccess() ? reply.getStatusCode() : reply.getErrorCode()) + ", " + reply.getStatusDesc());
		return reply;
	}
}
