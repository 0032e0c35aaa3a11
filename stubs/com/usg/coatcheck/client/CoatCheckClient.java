package com.usg.coatcheck.client;

import com.usg.coatcheck.exception.CoatCheckException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the CoatCheck claim-check client, which no registry serves. It speaks HTTP to the
 * store in com.aldalia.cms.stubs.CoatCheckServer: an item is POSTed and its URI answered, and a
 * GET of that URI gives the bytes back.
 */
public class CoatCheckClient {

	private final String host;

	/**
	 * @param host the store's "name:port"
	 */
	public CoatCheckClient(String host) {
		this.host = host;
	}

	/** Stores the bytes and returns the item's URI. */
	public String checkInItem(InputStream in) throws CoatCheckException {
		try {
			HttpURLConnection http = open("/items");
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				in.transferTo(out);
			}
			return new String(read(http).toByteArray(), "UTF-8").trim();
		} catch (IOException e) {
			throw new CoatCheckException("Check-in failed at " + host + ": " + e, e);
		}
	}

	/** Returns the bytes of the item at the URI. */
	public OutputStream checkOutItem(String uri) throws CoatCheckException {
		try {
			return read(open(uri));
		} catch (IOException e) {
			throw new CoatCheckException("Check-out of " + uri + " failed: " + e, e);
		}
	}

	private HttpURLConnection open(String uri) throws IOException {
		return (HttpURLConnection) new URL(new URL("http://" + host + "/"), uri).openConnection();
	}

	private static ByteArrayOutputStream read(HttpURLConnection http) throws IOException {
		if (http.getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + http.getResponseCode());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			in.transferTo(bytes);
		}
		return bytes;
	}
}
