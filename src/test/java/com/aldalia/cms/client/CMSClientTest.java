/*
 * Tests how CMSClient turns what its ServiceProvider returns into typed replies, with no back end
 * involved. A provider that returns a fixed string drives the parsing paths, and a provider that
 * throws checks that its own code survives. Empty or null text gives error 210 and text that is
 * not a reply gives 104. A provider exception keeps its code, and a failed coat-check upload gives
 * 105. CoatCheckTest reuses clientAnswering.
 */
package com.aldalia.cms.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldalia.cms.client.exception.CmsClientException;
import com.aldalia.cms.client.model.LoadReply;
import com.aldalia.cms.client.model.LoadRequest;
import com.aldalia.cms.client.model.RetrieveRequest;
import com.aldalia.cms.client.model.SearchRequest;
import com.aldalia.cms.client.model.ServiceReply;
import com.aldalia.cms.client.model.XmlBeansUtil;
import com.aldalia.cms.client.service.ServiceProvider;
import com.aldalia.cms.client.util.ClientUtils;
import com.aldalia.cms.client.util.RequestUtils;
import com.kemper.contentmgmt.LoadContentRsType;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class CMSClientTest {

	/** A provider that answers every request with the same reply string. */
	static CMSClient clientAnswering(String reply) {
		// Only the provider is replaced, so the client's own parsing, error mapping and size check
		// still run around the canned text.
		CMSClient client = new CMSClient();
		client.setServiceProvider(new ServiceProvider() {
			public String load(LoadRequest r) {
				return reply;
			}

			public String search(SearchRequest r) {
				return reply;
			}

			public String retrieve(RetrieveRequest r) {
				return reply;
			}
		});
		return client;
	}

	/**
	 * new byte[size] gives content of exactly the requested length. Tests pick the size relative
	 * to a coat-check limit: 11 bytes against a limit of 10 is one over.
	 */
	private static LoadRequest loadRequest(int size) {
		LoadRequest request = new LoadRequest();
		RequestUtils.addContentDetails(request, "ClaimDoc", new HashMap<>());
		RequestUtils.addFileDetails(request, "a.txt", new byte[size]);
		return request;
	}

	/**
	 * An error reply has isSuccess false and carries its code in getErrorCode, not getStatusCode.
	 */
	private static void assertError(String code, ServiceReply reply) {
		assertFalse(reply.isSuccess());
		assertEquals(code, reply.getErrorCode());
	}

	@Test
	void emptyAndUnparseableRepliesGiveErrorReplies() {
		// An empty string and null must both give 210, for each of the three operations.
		for (String reply : new String[] { "", null }) {
			CMSClient client = clientAnswering(reply);
			assertError("210", client.load(loadRequest(3)));
			assertError("210", client.search(new SearchRequest()));
			assertError("210", client.retrieve(new RetrieveRequest()));
		}
		// Well-formed XML that is not a reply document gives 104, not 210.
		CMSClient client = clientAnswering("<not-acord/>");
		assertError("104", client.load(loadRequest(3)));
		assertError("104", client.search(new SearchRequest()));
		assertError("104", client.retrieve(new RetrieveRequest()));
	}

	@Test
	void providerExceptionKeepsItsOwnCode() {
		// A client built from an http URL answers every operation with 103. The retrieve
		// description shows that the operation is not implemented on that path.
		CMSClient client = ClientUtils.getClient("http://localhost/cms", "", "L", "S", "R");
		assertError("103", client.load(loadRequest(3)));
		assertError("103", client.search(new SearchRequest()));
		ServiceReply reply = client.retrieve(new RetrieveRequest());
		assertError("103", reply);
		assertEquals("RESTful Implementation: Feature NOT implemented yet.", reply.getStatusDesc());

		// A provider that throws CmsClientException has that exception's code and description
		// copied into the reply instead of a fixed code.
		client.setServiceProvider(new ServiceProvider() {
			public String load(LoadRequest r) throws CmsClientException {
				throw new CmsClientException("299", "provider failed");
			}

			public String search(SearchRequest r) {
				return null;
			}

			public String retrieve(RetrieveRequest r) {
				return null;
			}
		});
		reply = client.load(loadRequest(3));
		assertError("299", reply);
		assertEquals("provider failed", reply.getStatusDesc());
	}

	@Test
	void successAndErrorRepliesAreParsed() {
		// The success reply is built with the XmlBeans helpers, serialized and fed back through
		// the client. This checks that load parsing reads status 500 and the content ID from the
		// XML.
		LoadRequest request = loadRequest(3);
		LoadContentRsType rs = LoadContentRsType.Factory.newInstance();
		rs.setContentID("DOC-9");
		String ok = new LoadReply(rs, XmlBeansUtil.createSignOnRs(request),
				XmlBeansUtil.createMsgRsInfo("500", "Success")).toXmlString();
		LoadReply reply = clientAnswering(ok).load(request);
		assertTrue(reply.isSuccess());
		assertEquals("500", reply.getStatusCode());
		assertEquals("DOC-9", reply.getContentID());

		// Passing the request to createMsgRsInfo builds an error status. The client reports it as
		// error 209 and keeps the description.
		String failed = new LoadReply(XmlBeansUtil.createSignOnRs(request),
				XmlBeansUtil.createMsgRsInfo("209", "missing", request)).toXmlString();
		reply = clientAnswering(failed).load(request);
		assertError("209", reply);
		assertEquals("missing", reply.getStatusDesc());
	}

	@Test
	void coatCheckFailureGives105() throws Exception {
		// Binding port 0 and then closing the socket yields a port that was free a moment ago and
		// now has no listener, so the upload cannot connect.
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		CMSClient client = clientAnswering("");
		client.setCoatCheckHost("localhost:" + port);
		// With a limit of 10, the 11-byte content is one byte over, which sends the load into the
		// coat-check upload and its failure path.
		client.setCoatCheckSize(10);
		LoadReply reply = client.load(loadRequest(11));
		assertError("105", reply);
		assertTrue(reply.getStatusDesc().startsWith("Unable to process request.  CoatCheck Exception:"));
	}
}
