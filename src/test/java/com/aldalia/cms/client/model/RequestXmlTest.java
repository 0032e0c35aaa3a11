/*
 * Checks that load, search and retrieve requests survive being written with toXmlString and parsed
 * back through their string constructors. It also checks that XmlBeansUtil.validateRequest accepts
 * complete requests and rejects one without a file name or item category. It pins how a load
 * request keeps the inline file and the coat-check URI mutually exclusive. It also pins how domain
 * queries are stored per domain in the order added, with a default for max results.
 */
package com.aldalia.cms.client.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldalia.cms.client.constants.ServiceConstants;
import com.aldalia.cms.client.util.RequestUtils;
import com.kemper.contentmgmt.DomainQueryType;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RequestXmlTest {

	/**
	 * The Base64 file is set directly instead of through addFileDetails, so the exact string can
	 * be compared after parsing. One metadata value contains a quote, to check it comes through
	 * the XML intact.
	 */
	private static LoadRequest loadRequest() {
		LoadRequest request = new LoadRequest();
		RequestUtils.addCustDetails(request, "ECM", "user1", "secret");
		RequestUtils.addClientDetails(request, "Claims", "Intake");
		Map<String, String> metaData = new LinkedHashMap<>();
		metaData.put("PolicyNumber", "P-100");
		metaData.put("Insured", "O'Brien");
		RequestUtils.addContentDetails(request, "ClaimDoc", metaData);
		request.setFileName("letter.pdf");
		request.setFile("aGVsbG8=");
		return request;
	}

	@Test
	void loadRequestRoundTripsEveryField() throws Exception {
		LoadRequest request = loadRequest();
		assertTrue(XmlBeansUtil.validateRequest(request));

		LoadRequest parsed = new LoadRequest(request.toXmlString());
		assertEquals("ECM", parsed.getCustName());
		assertEquals("user1", parsed.getCustLoginID());
		assertEquals("secret", parsed.getCustPassword());
		// The encryption type NONE and client version 1 are never passed in here, so they are
		// defaults filled in by the request or by RequestUtils, and they must survive parsing.
		assertEquals("NONE", parsed.getEncryptionType());
		assertEquals("Claims", parsed.getClientOrg());
		assertEquals("Intake", parsed.getClientName());
		assertEquals("1", parsed.getClientVersion());
		// The test never sets the UUID, yet the parsed request must carry the same one.
		assertEquals(request.getUUID(), parsed.getUUID());
		assertEquals("ClaimDoc", parsed.getItemCategory());
		assertEquals(request.getMetaDataMap(), parsed.getMetaDataMap());
		assertEquals("letter.pdf", parsed.getFileName());
		assertEquals("aGVsbG8=", parsed.getFile());
		// Raw content is not written to the XML, so a parsed request has none.
		assertNull(parsed.getContent());
		assertTrue(XmlBeansUtil.validateRequest(parsed));
	}

	@Test
	void fileAndCoatCheckUriReplaceEachOther() throws Exception {
		LoadRequest request = loadRequest();
		// Setting a URI clears the inline file and setting a file clears the URI. The parse in
		// between shows the XML keeps only the URI.
		request.setCoatCheckURI("http://cc/items/1");
		LoadRequest parsed = new LoadRequest(request.toXmlString());
		assertNull(parsed.getFile());
		assertEquals("http://cc/items/1", parsed.getCoatCheckURI());

		parsed.setFile("Zm9v");
		assertNull(parsed.getCoatCheckURI());
		assertEquals("Zm9v", parsed.getFile());
	}

	@Test
	void validationFailsWithoutFileNameOrItemCategory() {
		LoadRequest noName = new LoadRequest();
		RequestUtils.addContentDetails(noName, "ClaimDoc", new LinkedHashMap<>());
		// This request lacks only a file name, and the next one lacks only an item category.
		assertFalse(XmlBeansUtil.validateRequest(noName));

		LoadRequest noCategory = new LoadRequest();
		noCategory.setFileName("a.txt");
		assertFalse(XmlBeansUtil.validateRequest(noCategory));
	}

	@Test
	void searchAndRetrieveRequestsRoundTrip() throws Exception {
		SearchRequest search = new SearchRequest();
		RequestUtils.addSearchDetails(search, RequestUtils.createDomains("ClaimDoc", "PolicyDoc"),
				Expression.eq("PolicyNumber", "P-100").toString());
		assertTrue(XmlBeansUtil.validateRequest(search));
		SearchRequest parsedSearch = new SearchRequest(search.toXmlString());
		assertEquals(Arrays.asList("ClaimDoc", "PolicyDoc"), parsedSearch.getDomains());
		assertEquals("(PolicyNumber = 'P-100')", parsedSearch.getSearchExpression());
		// With no explicit limit, the search gets DEFAULT_MAX_RESULTS.
		assertEquals(ServiceConstants.DEFAULT_MAX_RESULTS, parsedSearch.getMaxResults());

		RetrieveRequest retrieve = new RetrieveRequest();
		retrieve.setContentID("DOC-1");
		assertEquals("DOC-1", new RetrieveRequest(retrieve.toXmlString()).getContentID());
	}

	@Test
	void domainQueriesAreKeptPerDomainInOrder() throws Exception {
		// In SEARCH_DOMAIN_QUERY mode, each addSearchDetails call appends a domain, expression and
		// limit entry, so one domain can appear twice and entry order is kept.
		SearchRequest request = new SearchRequest(ServiceConstants.SEARCH_DOMAIN_QUERY);
		RequestUtils.addSearchDetails(request, "ClaimDoc", "(a = '1')");
		RequestUtils.addSearchDetails(request, "PolicyDoc", "(b = '2')", "5");
		RequestUtils.addSearchDetails(request, "ClaimDoc", "(c = '3')", "7");
		SearchRequest parsed = new SearchRequest(request.toXmlString());

		List<Map<String, String>> all = parsed.getDomainQueryList();
		assertEquals(3, all.size());
		assertEquals("PolicyDoc", all.get(1).get(ServiceConstants.KEY_DOMAIN));
		assertEquals("(b = '2')", all.get(1).get(ServiceConstants.KEY_SEARCH_EXPRESSION));
		assertEquals("5", all.get(1).get(ServiceConstants.KEY_MAX_RESULTS));
		// getDomainQuery on a repeated domain returns its first entry, whose limit is "200"
		// because none was passed. An unknown domain gives an empty map rather than null.
		assertEquals("200", parsed.getDomainQuery("ClaimDoc").get(ServiceConstants.KEY_MAX_RESULTS));
		assertTrue(parsed.getDomainQuery("Other").isEmpty());
		List<Map<String, String>> claims = parsed.getDomainQueryList("ClaimDoc");
		assertEquals(2, claims.size());
		assertEquals("(c = '3')", claims.get(1).get(ServiceConstants.KEY_SEARCH_EXPRESSION));

		// createDomainQueries builds one query per name, in argument order.
		DomainQueryType[] queries = RequestUtils.createDomainQueries("ClaimDoc", "PolicyDoc");
		assertArrayEquals(new String[] { "ClaimDoc", "PolicyDoc" },
				Arrays.stream(queries).map(q -> q.getDomain().getStringValue()).toArray());
	}
}
