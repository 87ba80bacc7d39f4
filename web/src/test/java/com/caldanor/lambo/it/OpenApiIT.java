/*
 * Seeds app secrets in LAMBO_APP_SECRET, then checks the authorization answer codes over real HTTP
 * through Lambo and through MockMvc. It checks the @OpenApi guards of OpenApiItController in
 * session and token modes, and the REST clients that authorize against this app.
 */
package com.caldanor.lambo.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.caldanor.lambo.framework.sst.ServiceTkEncrypt;
import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.framework.util.restclient.RestClientForLamboSession;
import com.caldanor.lambo.framework.util.restclient.RestClientForLamboToken;

import java.net.URLEncoder;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * Third-party app authorization, the @OpenApi guard and the REST clients.
 */
public class OpenApiIT extends InProcess {

	@Before
	public void apps() {
		// REPLACE keeps the seeding repeatable before each test.
		SqlClient.excuteInsert("REPLACE INTO LAMBO_APP_SECRET (APP_ID, SECRET_ID) VALUES ('app1', 'secret1'), ('app2', 'secret2'), ('restclient', 'restclient-secret')");
	}

	private static String tk(String appId, String secretId) throws Exception {
		return URLEncoder.encode(ServiceTkEncrypt.getTkStr(appId, secretId), "UTF-8");
	}

	private static String code(String answer) {
		return new JSONObject(answer).getString("code");
	}

	@Test
	public void appAuthorizationCodes() throws Exception {
		Lambo lambo = new Lambo();
		// Codes seen: 000 accepted, 900 no appId, 901 no tk, 902 a tk that cannot be read, 903 an
		// unknown app, 904 a tk made with another app's secret.
		assertEquals("000", code(lambo.get("/openApi/appAuthorization?appId=app1&tk=" + tk("app1", "secret1"))));
		assertEquals("900", code(lambo.get("/openApi/appAuthorization?tk=" + tk("app1", "secret1"))));
		assertEquals("901", code(lambo.get("/openApi/appAuthorization?appId=app1")));
		assertEquals("902", code(lambo.get("/openApi/appAuthorization?appId=app1&tk=0123abcd")));
		assertEquals("903", code(lambo.get("/openApi/appAuthorization?appId=nobody&tk=" + tk("nobody", "secret1"))));
		assertEquals("904", code(lambo.get("/openApi/appAuthorization?appId=app1&tk=" + tk("app1", "secret2"))));
	}

	@Test
	public void sessionGuardOpensOnceAnAppIsAuthorized() throws Exception {
		MockHttpSession session = new MockHttpSession(context.getServletContext());
		// The session guard answers 999 until an app has been authorized on the same session.
		assertEquals("999", json(get("/it/openapi/session").session(session)).getString("code"));
		assertEquals("000", json(get("/openApi/appAuthorization").session(session).param("appId", "app1").param("tk", ServiceTkEncrypt.getTkStr("app1", "secret1"))).getString("code"));
		assertEquals("session hi", json(get("/it/openapi/session").session(session).param("say", "hi")).getString("data"));
		// Without the session the request starts fresh and is refused again.
		assertEquals("999", json(get("/it/openapi/session").param("say", "hi")).getString("code"));
		// The sign mode answers 905 here.
		assertEquals("905", json(get("/it/openapi/sign")).getString("code"));
	}

	@Test
	public void tokenGuardCodes() throws Exception {
		String tk = ServiceTkEncrypt.getTkStr("app2", "secret2");
		// The token guard checks appId and tk on each request; 906 answers a missing required
		// orderId.
		assertEquals("order 7", json(get("/it/openapi/token").param("appId", "app2").param("tk", tk).param("orderId", "7")).getString("data"));
		assertEquals("900", json(get("/it/openapi/token").param("tk", tk).param("orderId", "7")).getString("code"));
		assertEquals("901", json(get("/it/openapi/token").param("appId", "app2").param("orderId", "7")).getString("code"));
		assertEquals("902", json(get("/it/openapi/token").param("appId", "app2").param("tk", "zz").param("orderId", "7")).getString("code"));
		assertEquals("906", json(get("/it/openapi/token").param("appId", "app2").param("tk", tk)).getString("code"));
		assertEquals("903", json(get("/it/openapi/token").param("appId", "app9").param("tk", tk).param("orderId", "7")).getString("code"));
		// app1 with a token made from app2's secret gets 904.
		assertEquals("904", json(get("/it/openapi/token").param("appId", "app1").param("tk", tk).param("orderId", "7")).getString("code"));
	}

	@Test
	public void restClientsCallThisApp() throws Exception {
		RestClientForLamboSession session = new RestClientForLamboSession("lambo");
		assertEquals("session hello", new JSONObject(session.doPost("it/openapi/session", Collections.singletonMap("say", "hello"))).getString("data"));
		// Each logout invalidates the session, and the client must recover so the next call still
		// succeeds, four times over.
		for (int expired = 1; expired <= 4; expired++) {
			session.doPost("it/openapi/logout", null);
			assertEquals("session again", new JSONObject(session.doPost("it/openapi/session", Collections.singletonMap("say", "again"))).getString("data"));
		}
		session.close();
		assertEquals("order 42", new JSONObject(new RestClientForLamboToken("lambo").doPost("it/openapi/token", Collections.singletonMap("orderId", "42"))).getString("data"));
		// With a wrong secret the session client returns null, while the token client passes the
		// 904 answer through.
		try (Settings settings = Settings.inProcess("rest_client_conf.properties")) {
			settings.set("lambo.secretid", "wrong");
			assertNull(new RestClientForLamboSession("lambo").doPost("it/openapi/session", null));
			assertEquals("904", code(new RestClientForLamboToken("lambo").doPost("it/openapi/token", Collections.singletonMap("orderId", "42"))));
		}
	}
}
