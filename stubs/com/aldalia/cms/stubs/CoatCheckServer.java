package com.aldalia.cms.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the CoatCheck claim-check store, a server that can't be had here. Items are kept in
 * memory: a POST to /items stores the body and answers the item's URI, a GET of that URI answers
 * the bytes, or 404 for an unknown item.
 */
public class CoatCheckServer {

	public static final int DEFAULT_PORT = 8082;

	public static HttpServer start(int port) throws IOException {
		Map<String, byte[]> items = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/items", exchange -> {
			try (exchange) {
				if ("POST".equals(exchange.getRequestMethod())) {
					String path = "/items/" + UUID.randomUUID();
					items.put(path, exchange.getRequestBody().readAllBytes());
					String host = exchange.getRequestHeaders().getFirst("Host");
					answer(exchange, 201, ("http://" + host + path).getBytes("UTF-8"));
				} else {
					byte[] item = items.get(exchange.getRequestURI().getPath());
					answer(exchange, item == null ? 404 : 200, item == null ? new byte[0] : item);
				}
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		HttpServer server = start(port);
		System.out.println("CoatCheck store on localhost:" + server.getAddress().getPort());
	}
}
