package com.caldanor.lambo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Apache front at sso.apacheIp with BSP's sign-in pages behind it (a sign-in service, not
 * rebuilt). A user signed in with {@link #signIn} has a session id, the JSESSIONID that BSP's authen pages read:
 * POST /bsp/authen answers that user as a JSON object (EBspAuthInteceptor's form), POST /bsp/v6/authen the same
 * object as a quoted JSON string (BspAuthInteceptor's form), {"exception":...} without a session. Every other
 * request is passed on to the app.
 */
public class ApacheFront {
	private final HttpServer server;
	private final String app;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	/**
	 * @param app the app behind the front, as http://host:port
	 */
	public ApacheFront(String app) throws IOException {
		this.app = app;
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String signIn(String userId, String userName, String comId) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, "{\"user_id\":\"" + userId + "\",\"user_name\":\"" + userName + "\",\"com_id\":\"" + comId
				+ "\",\"user_type\":\"1\",\"organ_types\":[\"1\"]}");
		return sessionId;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/bsp/authen") || path.equals("/bsp/v6/authen")) {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String user = cookie == null ? null : sessions.get(cookie.replaceAll(".*JSESSIONID=([^;\\s]*).*", "$1"));
			if (user == null) {
				user = "{\"exception\":\"not signed in\"}";
			}
			if (path.equals("/bsp/v6/authen")) {
				user = "\"" + user.replace("\"", "\\\"") + "\"";
			}
			reply(exchange, 200, user.getBytes(StandardCharsets.UTF_8));
			return;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(app + exchange.getRequestURI()).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(exchange.getRequestMethod());
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			connection.setRequestProperty(header.getKey(), String.join(",", header.getValue()));
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (body.length > 0) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body);
		}
		int status = connection.getResponseCode();
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if (header.getKey() != null && !header.getKey().equalsIgnoreCase("Transfer-Encoding")) {
				exchange.getResponseHeaders().put(header.getKey(), header.getValue());
			}
		}
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		reply(exchange, status, in == null ? new byte[0] : in.readAllBytes());
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
