/*
 * Checks, over HTTP against the app in Jetty, the version, the resource and role lists, the menu
 * by type and the default menu tree the app serves as JSON. It also checks that the monitor filter
 * logs each sampled request with that request's own user. Each test goes through Lambo as the
 * client. The monitor test polls lambo.log in the temp directory until the last expected span
 * appears.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldanor.lambo.framework.util.SSOCookieUtil;

import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The web app's own files and the monitor span, through Jetty.
 */
public class WebAppIT {
	/**
	 * Client for the tests of this instance; JUnit makes a new instance for each test.
	 */
	private final Lambo lambo = new Lambo();

	@Test
	public void appVersionIsVersionXml() throws Exception {
		JSONObject version = new JSONObject(lambo.get("/free/getAppVersion"));
		assertEquals("lambo", version.getString("cur_app"));
		assertEquals("1.0.0", version.getString("id"));
		assertEquals("2026-12-01", version.getString("createdate"));
		assertEquals("2026-12-10", version.getString("depolydate"));
	}

	@Test
	public void resourceAndRoleJsonAreServedAsTheyAre() throws Exception {
		assertEquals("/system/**", new JSONArray(lambo.get("/free/getResourceJson")).getJSONObject(0).getString("url"));
		assertEquals("admin", new JSONArray(lambo.get("/free/getRoleJson")).getJSONObject(0).getString("id"));
	}

	@Test
	public void menuJsonByType() throws Exception {
		assertEquals("系统管理", new JSONArray(lambo.get("/free/get-menu-json")).getJSONObject(0).getString("text"));
		assertEquals("报表", new JSONArray(lambo.get("/free/get-menu-json?menuType=report")).getJSONObject(0).getString("text"));
		// An unknown menu type gives an empty array.
		assertEquals("[]", lambo.get("/free/get-menu-json?menuType=nothing"));
	}

	@Test
	public void defaultMenuTreeRenamesIconAndUrl() throws Exception {
		// The leaf checked is the first child of the first root node.
		JSONObject leaf = new JSONArray(lambo.get("/system-default-menu/query-default-menu-tree"))
				.getJSONObject(0).getJSONArray("children").getJSONObject(0);
		// The tree returns the icon and the URL under the names menuIcon and menuUrl.
		assertEquals("fa-user", leaf.getString("menuIcon"));
		assertEquals("/system/user", leaf.getString("menuUrl"));
	}

	@Test
	public void monitorFilterLogsTheSpanWithTheRequestsOwnUser() throws Exception {
		MockHttpServletResponse signedIn = new MockHttpServletResponse();
		SSOCookieUtil.setSSOKeyToCookie(signedIn, "carol", "Carol", "user");
		// Copies the SSO value into a java.net cookie with path / and version 0 in the client's
		// store, so each request carol sends to the app carries it.
		HttpCookie cookie = new HttpCookie("lambo_sso_cookie_key", signedIn.getCookie("lambo_sso_cookie_key").getValue());
		cookie.setPath("/");
		cookie.setVersion(0);
		Lambo carol = new Lambo();
		carol.cookies.getCookieStore().add(URI.create(Lambo.URL), cookie);
		Lambo anonymous = new Lambo();
		// A random probe in the query string sets this run's spans apart from other lines in the
		// shared log.
		String probe = UUID.randomUUID().toString();
		Thread.sleep(1100); // SampleImp samples the first 5 requests of each second
		for (int i = 0; i < 4; i++) { // interleaved, so that pooled threads serve both browsers in turn
			(i % 2 == 0 ? carol : anonymous).get("/free/getRoleJson?probe=" + probe + i);
		}
		String span = "url=" + Lambo.URL + "/free/getRoleJson?probe=" + probe;
		// Requests 0 and 2 come from carol and must log userId=carol, while 1 and 3 are anonymous
		// and must log an empty userId. A thread therefore keeps no user from an earlier request.
		String[] spans = { span + "0\r\n userId=carol\r\n", span + "1\r\n userId=\r\n", span + "2\r\n userId=carol\r\n", span + "3\r\n userId=\r\n" };
		String log = "";
		// Polls at most 50 times, 100 ms apart, about five seconds in all, and stops once the last
		// span is present.
		for (int i = 0; i < 50 && !log.contains(spans[3]); i++) { // logged once the filter chain has answered
			Thread.sleep(100);
			log = new String(Files.readAllBytes(Paths.get(System.getProperty("java.io.tmpdir"), "lambo.log")), "UTF-8");
		}
		for (String each : spans) {
			// The expected span is also the failure message, so a miss names the span that was not
			// logged.
			assertTrue(each, log.contains(each));
		}
	}
}
