/*
 * Checks each way a user gets signed in and placed in the user context. These are the password
 * plugin with its lock after repeated failures, the session user, and the SSO cookie. They also
 * include the BSP and EBSP token pages served by ApacheFront, the encrypted EUC cookie, and the ST
 * token consumer through Jetty. The /it/whoami endpoint, read as JSON, reports the id, name,
 * group, info type and company the context holds. Tests that switch the sso settings edit
 * plantform.properties through Settings in try-with-resources, so the file is restored when each
 * test ends.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.caldanor.lambo.framework.mvc.EBspAuthInteceptor;
import com.caldanor.lambo.framework.util.SSOCookieUtil;
import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.framework.util.crypto.SecurityUtil;
import com.caldanor.lambo.plantform.service.support.uc.context.BspInfo;
import com.caldanor.lambo.plantform.service.support.uc.context.UcContext;
import com.caldanor.lambo.plantform.service.support.uc.javabean.User;
import com.caldanor.lambo.plugin.auth.AuthenticationPlugin;
import com.caldanor.lambo.stubs.server.ApacheFront;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;

import org.apache.axiom.om.util.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.loushang.util.KeyHolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Sign-in and the user context, each way in.
 */
public class SignInIT extends InProcess {

	/**
	 * Takes the first eight hex characters of a random UUID, so each run uses fresh user ids and
	 * rows left by earlier runs do not clash.
	 */
	private static String newId() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	@Test
	public void pluginLoginCountsDownWrongPasswordsThenLocks() {
		String userId = newId();
		// Stores the user with the plain password right in group user.
		SqlClient.excuteInsert("INSERT INTO LAMBO_USER (USERID, USERNAME, PASSWORD, GROUPIN) VALUES ('" + userId + "', 'Li Lei', 'right', 'user')");
		Map result = AuthenticationPlugin.authentication(userId, "right");
		assertEquals(true, result.get("successFlag"));
		assertEquals("Li Lei", ((User) result.get("user")).getUserName());
		assertEquals("user", ((User) result.get("user")).getGroup());
		// The first wrong password reports 10 tries left.
		assertTrue(((String) AuthenticationPlugin.authentication(userId, "wrong").get("errormsg")).contains("还剩余10次"));
		// Nine more failures, for ten wrong passwords in all.
		for (int i = 2; i <= 10; i++) {
			AuthenticationPlugin.authentication(userId, "wrong");
		}
		// The eleventh wrong password reports the account as locked.
		assertTrue(((String) AuthenticationPlugin.authentication(userId, "wrong").get("errormsg")).contains("锁定"));
		// Once locked, even the right password is refused.
		assertEquals(false, AuthenticationPlugin.authentication(userId, "right").get("successFlag"));
		// A new id with no row gets the message that the user does not exist.
		assertEquals("此用户不存在，请确认！", AuthenticationPlugin.authentication(newId(), "right").get("errormsg"));
	}

	@Test
	public void sessionUserThenNoUserThenSsoCookieUser() throws Exception {
		User user = new User("s1");
		user.setUserName("Session User");
		user.setGroup("admin");
		MockHttpSession session = new MockHttpSession();
		// session_longinuser is the session key the context reads the signed-in user from.
		session.setAttribute("session_longinuser", user);
		JSONObject sessionUser = json(get("/it/whoami").session(session));
		assertEquals("s1", sessionUser.get("id"));
		assertEquals("admin", sessionUser.get("group"));
		// With no session user and no cookie, the response carries no id.
		JSONObject nobody = json(get("/it/whoami"));
		assertFalse(nobody.has("id"));

		MockHttpServletResponse signedIn = new MockHttpServletResponse();
		// Writes the SSO cookie into a response, so its value can be sent with the next request.
		SSOCookieUtil.setSSOKeyToCookie(signedIn, "c1", "Cookie User", "manager");
		MockHttpSession cookieSession = new MockHttpSession();
		JSONObject cookieUser = json(get("/it/whoami").session(cookieSession).cookie(signedIn.getCookie("lambo_sso_cookie_key")));
		assertEquals("c1", cookieUser.get("id"));
		assertEquals("Cookie User", cookieUser.get("name"));
		assertEquals("manager", cookieUser.get("group"));
		// Signing in by cookie also stores the user in the session.
		assertEquals("c1", ((User) cookieSession.getAttribute("session_longinuser")).getUserId());
		// Builds a cookie value by hand: Base64 of id##name##group##millis, encrypted with the
		// cookie key. The millis are 86401000 earlier, which is one day and one second, and such a
		// cookie yields no user.
		String dayOld = Base64.encode(("c1##Cookie User##manager##" + (System.currentTimeMillis() - 86401000L)).getBytes("UTF-8"));
		assertFalse(json(get("/it/whoami").cookie(new Cookie("lambo_sso_cookie_key", SecurityUtil.encrypt(dayOld, "lambo-sso-cookie-key")))).has("id"));
	}

	@Test
	public void bspUserFromTheAuthenPageThenFromTheSession() throws Exception {
		ApacheFront front = new ApacheFront("http://localhost:18080");
		try (Settings settings = Settings.inProcess("plantform.properties")) {
			// Turns SSO on with the bsp identity provider at the ApacheFront port.
			settings.set("sso.switch", 1).set("sso.idp", "bsp").set("sso.apacheIp", "localhost:" + front.getPort());
			// Without a token, the request is redirected to /bsp/login on that port and gets an
			// empty body.
			assertEquals("", mvc.perform(get("/it/whoami")).andExpect(redirectedUrl("http://localhost:" + front.getPort() + "/bsp/login"))
					.andReturn().getResponse().getContentAsString());

			MockHttpSession session = new MockHttpSession();
			// signIn returns a token. Sent as the sso_token cookie, it signs b1 in and puts a
			// BspInfo in the session.
			JSONObject bspUser = json(get("/it/whoami").session(session).cookie(new Cookie("sso_token", front.signIn("b1", "Bsp User", "C01"))));
			assertEquals("b1", bspUser.get("id"));
			assertEquals("BspInfo", bspUser.get("info"));
			assertEquals("E_b1", ((BspInfo) session.getAttribute("session_bsplonginuser")).getEmployeeOrganId());
			// Stopping the front first shows that the next request is answered from the session
			// alone.
			front.stop();
			JSONObject fromSession = json(get("/it/whoami").session(session));
			assertEquals("b1", fromSession.get("id"));
			assertEquals("Bsp User", fromSession.get("name"));
		} finally {
			// Stops the front even when an assertion fails before the stop inside the try.
			front.stop();
		}
	}

	@Test
	public void ebspUserFromThePlainAuthenPage() throws Exception {
		ApacheFront front = new ApacheFront("http://localhost:18080");
		try (Settings settings = Settings.inProcess("plantform.properties")) {
			// Sets the authen page to /bsp/authen for the EBSP interceptor.
			settings.set("sso.switch", 1).set("sso.idp", "bsp").set("sso.apacheIp", "localhost:" + front.getPort()).set("sso.bsp.authenPage", "/bsp/authen");
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.setCookies(new Cookie("sso_token", front.signIn("e1", "EBsp User", "C02")));
			// preHandle is called directly, outside MockMvc. Returning true lets the request go
			// on, and UcContext now holds e1 and company C02.
			assertTrue(new EBspAuthInteceptor().preHandle(request, new MockHttpServletResponse(), null));
			assertEquals("e1", UcContext.getLoginUserId());
			assertEquals("C02", UcContext.getBspInfo().getComId());
			// A request without the sso_token cookie is stopped.
			assertFalse(new EBspAuthInteceptor().preHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), null));
		} finally {
			front.stop();
		}
	}

	@Test
	public void eucUserFromTheEncryptedCookie() throws Exception {
		String userId = newId();
		// The EUC user is read from ACT_USER by the id the cookie carries.
		SqlClient.excuteInsert("INSERT INTO ACT_USER (USER_ID, USER_NAME, NICK_NAME, CITY) VALUES ('" + userId + "', 'Euc User', 'Euc', 'Jinan')");
		try (Settings settings = Settings.inProcess("plantform.properties")) {
			settings.set("sso.switch", 1).set("sso.idp", "euc");
			// The userId cookie carries the id encrypted with SecurityUtil and the configured key.
			JSONObject eucUser = json(get("/it/whoami").cookie(new Cookie("userId", SecurityUtil.encrypt(userId, "YOUR_DECRYPT_KEY"))));
			assertEquals(userId, eucUser.get("id"));
			assertEquals("Euc User", eucUser.get("name"));
			assertEquals("EUcInfo", eucUser.get("info"));
			// With no cookie, the request is redirected to /euc/login.
			mvc.perform(get("/it/whoami")).andExpect(redirectedUrl("/euc/login"));
			// A properly encrypted id with no ACT_USER row is redirected as well.
			mvc.perform(get("/it/whoami").cookie(new Cookie("userId", SecurityUtil.encrypt(newId(), "YOUR_DECRYPT_KEY")))).andExpect(redirectedUrl("/euc/login"));
		}
	}

	@Test
	public void stSignInThroughSsoJspAndTheTokenConsumer() throws Exception {
		// Lambo is an HTTP client to the war in Jetty and keeps cookies between its requests.
		Lambo browser = new Lambo();
		String page = Lambo.URL + "/system-default-menu/query-default-menu-tree";
		// Settings.jetty edits the running war's properties, since this flow goes over real HTTP.
		try (Settings settings = Settings.jetty("plantform.properties")) {
			settings.set("sso.switch", 1).set("sso.idp", "st");
			// A request to a page without sign-in is sent to sso.jsp.
			assertEquals(Lambo.URL + "/jsp/sso.jsp", browser.send("/system-default-menu/query-default-menu-tree").headers().firstValue("Location").get());
			String relayState = URLEncoder.encode(page, "UTF-8");
			// sso.jsp sends the browser to /st/login at the server root, carrying the first page
			// as an encoded relayState.
			assertEquals(Lambo.URL.replace("/lambo", "") + "/st/login?relayState=" + relayState, browser.send("/jsp/sso.jsp").headers().firstValue("Location").get());

			// The token XML carries KeyHolder's public key in its key attribute along with the
			// user fields. It is URL-encoded for the form body.
			String token = URLEncoder.encode("<token key=\"" + KeyHolder.getPublicKey() + "\"><userId>st1</userId><nickName>St User</nickName><comName>Com</comName></token>", "UTF-8");
			// Posting the token signs the browser in and redirects to the relayState page, and the
			// page then answers 200 with the menu.
			assertEquals(page, browser.post("/tokenconsumer", "xmlStr=" + token + "&relayState=" + relayState).headers().firstValue("Location").get());
			HttpResponse<String> signedIn = browser.send("/system-default-menu/query-default-menu-tree");
			assertEquals(200, signedIn.statusCode());
			assertTrue(signedIn.body().contains("menuUrl"));
			// A fresh client that posts a relayState on another host is sent to the app root
			// instead.
			assertEquals(Lambo.URL + "/", new Lambo().post("/tokenconsumer", "xmlStr=" + token + "&relayState=http://elsewhere.example/").headers().firstValue("Location").get());
		}
		org.loushang.bsp.bean.User stUser = new org.loushang.bsp.bean.User();
		stUser.setUserId("st2");
		stUser.setNickName("St Two");
		stUser.setComName("Com Two");
		MockHttpSession session = new MockHttpSession();
		// With an ST user already under session_stlonginuser, the in-process context builds StInfo
		// from it, company name included.
		session.setAttribute("session_stlonginuser", stUser);
		try (Settings settings = Settings.inProcess("plantform.properties")) {
			settings.set("sso.switch", 1).set("sso.idp", "st");
			JSONObject stContext = json(get("/it/whoami").session(session));
			assertEquals("st2", stContext.get("id"));
			assertEquals("StInfo", stContext.get("info"));
			assertEquals("Com Two", stContext.get("com"));
		}
	}
}
