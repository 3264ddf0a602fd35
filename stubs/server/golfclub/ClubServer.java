/*
 * Stand-in for the golf club's server (www.golfclub.example), which can't be had here: a small HTTP
 * server on this machine, which the JVM's http.proxyHost and http.proxyPort point the app at. It
 * answers the app's two reports, keeps each device's record by DeviceId and answers with that record.
 */
package golfclub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClubServer {
	private final HttpServer server;
	private final Map<String, Map<String, String>> records = new HashMap<>();

	public ClubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/Mobile/App/UpdateUserInfo.aspx", this::report);
		server.createContext("/Mobile/App/PushUpdate.aspx", this::report);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits up to 10 s for the device's record to hold that value, and returns the record. */
	public synchronized Map<String, String> awaitRecord(String deviceId, String field, String value)
			throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (records.get(deviceId) == null || !value.equals(records.get(deviceId).get(field))) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new AssertionError(field + "=" + value + " not received for " + deviceId + ": " + records);
			}
			wait(left);
		}
		return new LinkedHashMap<>(records.get(deviceId));
	}

	private void report(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Map<String, String> fields = new LinkedHashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		StringBuilder answer = new StringBuilder();
		synchronized (this) {
			Map<String, String> record = records.computeIfAbsent(fields.getOrDefault("DeviceId", ""),
					id -> new LinkedHashMap<>());
			record.putAll(fields);
			for (Map.Entry<String, String> field : record.entrySet()) {
				answer.append(answer.length() == 0 ? "" : "&").append(field.getKey()).append('=')
						.append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
			}
			notifyAll();
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
