package com.caldanor.lambo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the XSM service gateway that RestClientForXSM calls (a server that cannot be had).
 * GET /{context}/tokenconsumer?xmlStr=TOKEN answers &lt;xsm code="0000"/&gt; with a session cookie for the accepted
 * token, &lt;xsm code="0001"/&gt; for another; /{context}/users/userext/logout ends the session; any other path is a
 * service that, in a session, answers (in UTF-8) the method, path and form (GBK) it was called with, and 401 without one.
 */
public class XsmGateway {
	private static final Charset GBK = Charset.forName("GBK");
	private final HttpServer server;
	private final String token;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public XsmGateway(int port, String context, String token) throws IOException {
		this.token = token;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/" + context + "/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String session = cookie == null ? null : cookie.replaceAll(".*XSMSESSION=([^;\\s]*).*", "$1");
		if (path.endsWith("/tokenconsumer")) {
			String query = exchange.getRequestURI().getRawQuery();
			boolean accepted = query != null && query.equals("xmlStr=" + token);
			if (accepted) {
				String id = UUID.randomUUID().toString();
				sessions.add(id);
				exchange.getResponseHeaders().add("Set-Cookie", "XSMSESSION=" + id + "; Path=/");
			}
			reply(exchange, 200, "<xsm code=\"" + (accepted ? "0000" : "0001") + "\"/>");
		} else if (session == null || !sessions.contains(session)) {
			reply(exchange, 401, "no session");
		} else if (path.endsWith("/users/userext/logout")) {
			sessions.remove(session);
			reply(exchange, 200, "logout");
		} else {
			String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), GBK), GBK);
			reply(exchange, 200, exchange.getRequestMethod() + " " + path + (form.isEmpty() ? "" : " " + form));
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
