/*
 * Sends HTTP requests to the running web app at lambo.url, which defaults to
 * localhost:18080/lambo. Each instance has its own CookieManager, so a session cookie set by one
 * response goes with that instance's later requests. The client keeps HttpClient's default
 * redirect policy, which follows none.
 */
package com.caldanor.lambo.it;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * A browser of the running web app: keeps its cookies between requests, follows no redirects.
 */
public class Lambo {
	/**
	 * The path is appended as it is, so callers pass it with a leading slash.
	 */
	public static final String URL = System.getProperty("lambo.url", "http://localhost:18080/lambo");

	public final CookieManager cookies = new CookieManager();
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();

	public HttpResponse<String> send(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(URL + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * The form body is sent unchanged, so it must already be URL-encoded.
	 */
	public HttpResponse<String> post(String path, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(URL + path)).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public String get(String path) throws Exception {
		return send(path).body();
	}
}
