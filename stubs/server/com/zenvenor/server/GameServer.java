package com.zenvenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's server at Client_Url, on 127.0.0.1: checks a login's uid and session and
 * takes the device reports, answering {"status":1} or {"status":0}. Start: java GameServer.java PORT
 */
public class GameServer {
	/** Each request's query values, with its path under "path". */
	public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
	public final HttpServer http;

	public GameServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::answer);
		http.start();
		System.out.println("GameServer on http://127.0.0.1:" + http.getAddress().getPort());
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		System.out.println("GameServer " + uri);
		Map<String, String> query = new HashMap<>();
		query.put("path", uri.getPath());
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		received.add(query);
		String operation = uri.getPath().endsWith("/check_uid") ? "CHECK_UID" : query.getOrDefault("operation", "");
		boolean ok = operation.equals("CHECK_UID") ? query.containsKey("uid") && query.containsKey("session")
				: operation.equals("MACHINE_CODE") || operation.equals("IMEI");
		byte[] body = ("{\"status\":" + (ok ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Integer.parseInt(args[0]));
	}
}
