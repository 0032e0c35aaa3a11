/*
 * Tests the CMIS provider through CMSClient against in-memory repositories, with each test on a
 * different repository id. Loads check how string metadata becomes typed properties: '~' separates
 * multiple values, empty values are dropped and values are trimmed. Dates in several formats land
 * at a fixed hour of their day, unknown names are dropped and blank values stay unset. Retrieve is
 * checked for bytes, type and id, and for opening and closing the content stream once, using
 * reflective proxies around Session and Document. Failure codes are checked, and one test goes
 * over AtomPub HTTP instead of a local session.
 */
package com.aldalia.cms.client.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldalia.cms.client.CMSClient;
import com.aldalia.cms.client.model.LoadReply;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveReply;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.model.ServiceReply;
import com.aldalia.cms.client.util.ClientUtils;
import com.aldalia.cms.client.util.RequestUtils;
import com.aldalia.cms.stubs.CmisRepository;

import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;
import org.junit.jupiter.api.Test;

class CmisProviderTest {

	/**
	 * Every load uses these bytes, so retrieve results can be compared against them.
	 */
	private static final byte[] CONTENT = "Dear claimant".getBytes();

	/**
	 * No customer details are added, and the CMIS loads in these tests still succeed.
	 */
	private static LoadRequest request(String itemCategory, String fileName, Map<String, String> metaData) {
		LoadRequest request = new LoadRequest();
		RequestUtils.addClientDetails(request, "Claims", "Intake");
		RequestUtils.addContentDetails(request, itemCategory, metaData);
		RequestUtils.addFileDetails(request, fileName, CONTENT);
		return request;
	}

	/**
	 * Date properties come back as Calendar. Comparing milliseconds checks the instant only,
	 * ignoring the calendar's zone and other settings.
	 */
	private static long millis(Object calendar) {
		return ((Calendar) calendar).getTimeInMillis();
	}

	/** A proxy of target that hands each result of the methods called name through wrap. */
	@SuppressWarnings("unchecked")
	private static <T> T intercept(Class<T> type, Object target, String name, UnaryOperator<Object> wrap) {
		// The proxy implements only the given interface and forwards every call to target. Only
		// results of the method with the given name pass through wrap. Rethrowing the cause of
		// InvocationTargetException lets callers see the target's own exception.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals(name) ? wrap.apply(result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static void assertError(String code, ServiceReply reply) {
		assertFalse(reply.isSuccess());
		assertEquals(code, reply.getErrorCode());
	}

	@Test
	void loadConvertsMetadataByPropertyType() {
		Session session = CmisRepository.localSession("A1");
		Map<String, String> metaData = new HashMap<>();
		metaData.put("StringProp", "claim");
		// 'a~~ b ' splits into 'a', an empty value and ' b '. Since only a and b are expected,
		// empty entries are dropped and values trimmed.
		metaData.put("StringPropMV", "a~~ b ");
		// A month/day/year date without leading zeros, a dash-separated date and raw epoch
		// milliseconds are all accepted. Each is stored at midnight UTC of its day, so a noon
		// millisecond value becomes that day's midnight.
		metaData.put("DateTimeProp", "3/15/2024");
		metaData.put("DateTimePropMV", "03-16-2024~" + Instant.parse("2024-03-17T12:00:00Z").toEpochMilli());
		metaData.put("IntProp", "42");
		metaData.put("DecimalProp", "12.5");
		metaData.put("BooleanProp", "true");
		// A name the type lacks is dropped without failing the load, and a blank value leaves
		// UriProp unset.
		metaData.put("NotAProperty", "dropped");
		metaData.put("UriProp", " ");

		LoadReply reply = ClientUtils.getClient(session).load(request("ComplexType", "Note.Txt", metaData));
		assertTrue(reply.isSuccess());
		assertEquals("500", reply.getStatusCode());

		Document document = (Document) session.getObject(reply.getContentID());
		assertEquals("Note.Txt", document.getName());
		// Loaded documents are filed under /ECMLoadStageFolder, and the document name keeps the
		// file name's case.
		assertEquals("/ECMLoadStageFolder", document.getParents().get(0).getPath());
		assertEquals("claim", document.getPropertyValue("StringProp"));
		assertEquals(Arrays.asList("a", "b"), document.getPropertyValue("StringPropMV"));
		assertEquals(Instant.parse("2024-03-15T00:00:00Z").toEpochMilli(), millis(document.getPropertyValue("DateTimeProp")));
		List<?> dates = document.getPropertyValue("DateTimePropMV");
		assertEquals(Instant.parse("2024-03-16T00:00:00Z").toEpochMilli(), millis(dates.get(0)));
		assertEquals(Instant.parse("2024-03-17T00:00:00Z").toEpochMilli(), millis(dates.get(1)));
		assertEquals(BigInteger.valueOf(42), document.getPropertyValue("IntProp"));
		assertEquals(new BigDecimal("12.5"), document.getPropertyValue("DecimalProp"));
		assertEquals(Boolean.TRUE, document.getPropertyValue("BooleanProp"));
		assertNull(document.getPropertyValue("UriProp"));
	}

	@Test
	void vikingRepositoryDatesAreAtEightHours() {
		// In repository VIK1 the same conversions produce 08:00 UTC instead of midnight, for both
		// single and multi-valued dates.
		Session session = CmisRepository.localSession("VIK1");
		Map<String, String> metaData = new HashMap<>();
		metaData.put("DateTimeProp", "03/15/2024");
		metaData.put("DateTimePropMV", String.valueOf(Instant.parse("2024-03-17T12:00:00Z").toEpochMilli()));
		LoadReply reply = ClientUtils.getClient(session).load(request("ComplexType", "v.txt", metaData));

		Document document = (Document) session.getObject(reply.getContentID());
		assertEquals(Instant.parse("2024-03-15T08:00:00Z").toEpochMilli(), millis(document.getPropertyValue("DateTimeProp")));
		List<?> dates = document.getPropertyValue("DateTimePropMV");
		assertEquals(Instant.parse("2024-03-17T08:00:00Z").toEpochMilli(), millis(dates.get(0)));
	}

	@Test
	void retrieveGivesTheContentBack() {
		Session session = CmisRepository.localSession("A2");
		CMSClient client = ClientUtils.getClient(session);
		String contentId = client.load(request("ComplexType", "Note.Txt", new HashMap<>())).getContentID();
		RetrieveRequest retrieve = new RetrieveRequest();
		retrieve.setContentID(contentId);

		RetrieveReply reply = client.retrieve(retrieve);
		assertTrue(reply.isSuccess());
		assertArrayEquals(CONTENT, reply.getDecodedFileByteArray());
		assertEquals("text/plain", reply.getMimeType());
		assertEquals("ComplexType", reply.getItemType());
		assertEquals(contentId, reply.getItemID());

		// The two slots count calls to getContentStream and closes of the returned stream. The
		// proxies wrap the Document that getObject returns, so the client's normal retrieve path
		// is what gets observed.
		int[] openedAndClosed = new int[2];
		Session watched = intercept(Session.class, session, "getObject",
				document -> intercept(Document.class, document, "getContentStream", content -> {
					openedAndClosed[0]++;
					ContentStream stream = (ContentStream) content;
					// This stream keeps the original name, length and type, but counts each close
					// before delegating.
					return new ContentStreamImpl(stream.getFileName(), stream.getBigLength(), stream.getMimeType(),
							new FilterInputStream(stream.getStream()) {
								@Override
								public void close() throws IOException {
									openedAndClosed[1]++;
									super.close();
								}
							});
				}));
		assertArrayEquals(CONTENT, ClientUtils.getClient(watched).retrieve(retrieve).getDecodedFileByteArray());
		// One opening and one close show that the client reads the stream once and closes it.
		assertArrayEquals(new int[] {1, 1}, openedAndClosed);
	}

	@Test
	void loadFailuresGiveTheirCodes() {
		CMSClient client = ClientUtils.getClient(CmisRepository.localSession("A3"));
		// An unknown type gives 209, a second same.txt gives 215 and a non-numeric IntProp gives
		// 201.
		assertError("209", client.load(request("NoSuchType", "a.txt", new HashMap<>())));

		// The first same.txt load must succeed, so that the second one fails only because the name
		// repeats.
		assertTrue(client.load(request("ComplexType", "same.txt", new HashMap<>())).isSuccess());
		assertError("215", client.load(request("ComplexType", "same.txt", new HashMap<>())));

		Map<String, String> notANumber = new HashMap<>();
		notANumber.put("IntProp", "forty-two");
		assertError("201", client.load(request("ComplexType", "b.txt", notANumber)));
	}

	@Test
	void retrieveFailuresGiveTheirCodes() {
		Session session = CmisRepository.localSession("A4");
		CMSClient client = ClientUtils.getClient(session);
		RetrieveRequest retrieve = new RetrieveRequest();
		// An unknown id gives 206, with an empty file string rather than null.
		retrieve.setContentID("no-such-id");
		RetrieveReply reply = client.retrieve(retrieve);
		assertError("206", reply);
		assertEquals("", reply.getFile());

		Map<String, Object> properties = new HashMap<>();
		properties.put(PropertyIds.OBJECT_TYPE_ID, "ComplexType");
		properties.put(PropertyIds.NAME, "empty");
		// This document is created with no content stream. Retrieving it gives 209 while still
		// reporting its id.
		String emptyId = session.getRootFolder().createDocument(properties, null, null).getId();
		retrieve.setContentID(emptyId);
		reply = client.retrieve(retrieve);
		assertError("209", reply);
		assertEquals(emptyId, reply.getItemID());
		assertEquals("", reply.getFile());

		// This provider does not handle search and answers 103.
		assertError("103", client.search(new SearchRequest()));
	}

	@Test
	void atomPubClientLoadsAndRetrieves() throws Exception {
		// The port is found by binding 0 and releasing it, then the repository is served over
		// AtomPub on that port.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		CmisRepository.serveAtomPub(port, "A5");
		// The URL-based client takes a URL, a user, a password and a repository id, and the id
		// must match the one the server publishes.
		CMSClient client = ClientUtils.getClient(CmisRepository.atomPubUrl(port), CmisRepository.USER,
				CmisRepository.PASSWORD, "A5");
		RetrieveRequest retrieve = new RetrieveRequest();
		retrieve.setContentID(client.load(request("ComplexType", "a.txt", new HashMap<>())).getContentID());
		assertArrayEquals(CONTENT, client.retrieve(retrieve).getDecodedFileByteArray());
	}
}
