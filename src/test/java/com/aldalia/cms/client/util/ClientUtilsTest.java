/*
 * Checks ClientUtils' two URL builders against fixed expected strings, one for a dotted content id
 * and one for document ids in several forms.
 */
package com.aldalia.cms.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClientUtilsTest {

	@Test
	void webiUrlEncodesAFourPartContentId() {
		assertEquals("http://bo/viewer?wc_server=SRV&wc_layout=viewer&wc_docIds=[%2229%20"
				+ "4%20REPO3%20SRV1%20a12%201%20b1%20c1%2001%20d%22]&wc_action=view",
				ClientUtils.getWebiUrl("a.b.c.d", "http://bo/viewer?", "REPO", "SRV"));
		// A trailing empty fourth part still gives a URL, whose docIds holds only the quoted text
		// "0 ".
		assertEquals("?wc_server=S&wc_layout=viewer&wc_docIds=[%220%20%22]&wc_action=view",
				ClientUtils.getWebiUrl("a.b.c.", "?", "R", "S"));
	}

	@Test
	void icnUrlTakesEachKindOfDocumentId() {
		String base = "http://icn:9080/navigator/bookmark.jsp?desktop=ECM&version=released";
		// The DFT_ prefix is dropped, the id is wrapped in encoded braces, and the mime type is
		// trimmed and URL-encoded.
		assertEquals(base + "&mimeType=application%2Fpdf&repositoryId=OS1"
				+ "&docid=%7becd5d7e7-53bb-480e-804e-09ca6ced45cd%7d",
				ClientUtils.getIcnUrl("DFT_ecd5d7e7-53bb-480e-804e-09ca6ced45cd", "icn:9080", "OS1",
						" application/pdf "));
		// An id already in braces keeps one pair, and a blank repository id with a null mime type
		// leaves out both parameters.
		assertEquals(base + "&docid=%7b0a24da8b-a302-5267-9d23-818024d50060%7d",
				ClientUtils.getIcnUrl("{0a24da8b-a302-5267-9d23-818024d50060}", "icn:9080", " ", null));
		// A plain number gives no docid parameter, and an empty mime type is left out.
		assertEquals(base + "&repositoryId=OS1", ClientUtils.getIcnUrl("12345", "icn:9080", "OS1", ""));
	}
}
