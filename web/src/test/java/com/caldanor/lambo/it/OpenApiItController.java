/*
 * Endpoints that OpenApiIT calls; each one that is reached answers code 000 and data built from a
 * request parameter, and the @OpenApi guard decides whether it is reached. logout is unguarded and
 * invalidates the session, which forces a session client to authorize again.
 */
package com.caldanor.lambo.it;

import com.caldanor.lambo.framework.aspect.annotation.OpenApi;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * What an application would write: services opened to third-party apps with @OpenApi.
 */
@Controller
public class OpenApiItController {

	@ResponseBody
	@RequestMapping("/it/openapi/session")
	@OpenApi
	public Map<String, String> session(HttpServletRequest req) {
		return answer("session " + req.getParameter("say"));
	}

	@ResponseBody
	@RequestMapping("/it/openapi/token")
	@OpenApi(authType = "token", require = "orderId")
	public Map<String, String> token(HttpServletRequest req) {
		return answer("order " + req.getParameter("orderId"));
	}

	@ResponseBody
	@RequestMapping("/it/openapi/sign")
	@OpenApi(authType = "sign")
	public Map<String, String> sign(HttpServletRequest req) {
		return answer("signed");
	}

	@ResponseBody
	@RequestMapping("/it/openapi/logout")
	public Map<String, String> logout(HttpServletRequest req) {
		// Ends the session so the next guarded call meets the session guard unauthorized.
		req.getSession().invalidate();
		return answer("out");
	}

	private static Map<String, String> answer(String data) {
		Map<String, String> answer = new HashMap<String, String>();
		answer.put("code", "000");
		answer.put("data", data);
		return answer;
	}
}
