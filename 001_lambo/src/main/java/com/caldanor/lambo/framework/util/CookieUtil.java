/*
 * Looks up request cookies by exact name and returns the first match or null.
 */
package com.caldanor.lambo.framework.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class CookieUtil {

	/**
	 * 按名称取cookie，没有时返回null
	 */
	public static Cookie getCookieByName(HttpServletRequest req, String name) {
		Cookie[] cookies = req.getCookies();
		// getCookies returns null when the request carries no cookies at all.
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				// The comparison is case-sensitive; when names repeat, the first in request order
				// wins.
				if (cookie.getName().equals(name)) {
					return cookie;
				}
			}
		}
		return null;
	}

	public static String getCookieValueByName(HttpServletRequest req, String name) {
		Cookie cookie = getCookieByName(req, name);
		return cookie == null ? null : cookie.getValue();
	}
}
