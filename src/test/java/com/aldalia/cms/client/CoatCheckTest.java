/*
 * Tests ServiceUtils.sizeCheck against a coat-check HTTP store that runs for the whole class on a
 * free port. sizeCheck moves content above a size limit out to the store and back. On a load
 * request, raw content becomes either an inline Base64 file or a coat-check URI. On a retrieve
 * reply that holds a URI, the bytes are filled in and the URI cleared.
 */
package com.aldalia.cms.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveReply;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.XmlBeansUtil;
import com.aldalia.cms.stubs.CoatCheckServer;
import com.kemper.contentmgmt.RetrieveContentRsType;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.net.util.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CoatCheckTest {

	private static HttpServer server;
	private static String host;

	@BeforeAll
	static void startStore() throws Exception {
		// Port 0 lets the system choose a free port. The host is then recorded as host:port, the
		// form that sizeCheck and setCoatCheckHost take.
		server = CoatCheckServer.start(0);
		host = "localhost:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopStore() {
		server.stop(0);
	}

	/**
	 * Builds a successful retrieve reply whose repository object holds only a coat-check URI and
	 * no file, which is the shape sizeCheck downloads from.
	 */
	private static RetrieveReply replyWithUri(String uri) {
		RetrieveContentRsType rs = RetrieveContentRsType.Factory.newInstance();
		rs.addNewRepoObject().setCoatCheckURI(uri);
		return new RetrieveReply(rs, XmlBeansUtil.createSignOnRs(new RetrieveRequest()),
				XmlBeansUtil.createMsgRsInfo("500", "Success"));
	}

	@Test
	void largeContentGoesThroughCoatCheckBothWays() throws Exception {
		byte[] content = "content above the limit".getBytes("UTF-8");
		LoadRequest request = new LoadRequest();
		request.setContent(content);
		// The 23 bytes exceed the limit of 10, so they go to the store. Both the raw content and
		// the inline file end up null, leaving only the URI.
		ServiceUtils.sizeCheck(request, host, 10);
		assertNull(request.getContent());
		assertNull(request.getFile());

		RetrieveReply reply = replyWithUri(request.getCoatCheckURI());
		ServiceUtils.sizeCheck(reply, host);
		assertArrayEquals(content, reply.getDecodedFileByteArray());
		assertNull(reply.getCoatCheckURI());
	}

	@Test
	void contentAtOrBelowTheLimitGoesInline() throws Exception {
		byte[] content = new byte[10];
		LoadRequest request = new LoadRequest();
		request.setContent(content);
		// Exactly 10 bytes is not above the limit, so the content is Base64-encoded into the file
		// field and no URI is set.
		ServiceUtils.sizeCheck(request, host, 10);
		assertNull(request.getContent());
		assertNull(request.getCoatCheckURI());
		assertEquals(Base64.encodeBase64String(content), request.getFile());

		LoadRequest noHost = new LoadRequest();
		noHost.setContent(new byte[100]);
		// With a blank host, sizeCheck leaves the request alone: 100 bytes against a limit of 10
		// stay as raw content.
		ServiceUtils.sizeCheck(noHost, " ", 10);
		assertEquals(100, noHost.getContent().length);
	}

	@Test
	void unknownItemOnRetrieveGives105() {
		// The URI names an item the store does not hold, so the client's download during retrieve
		// fails and the reply carries 105.
		CMSClient client = CMSClientTest.clientAnswering(replyWithUri("/items/unknown").toXmlString());
		client.setCoatCheckHost(host);
		RetrieveReply reply = client.retrieve(new RetrieveRequest());
		assertFalse(reply.isSuccess());
		assertEquals("105", reply.getErrorCode());
	}
}
