/*
 * Writes and reads a single-sign-on cookie named lambo_sso_cookie_key holding user id, name, group
 * and issue time. setSSOKeyToCookie joins the fields with "##", Base64-encodes them and encrypts
 * them with SecurityUtil. decryptUserInfoFromSSOKey reverses those steps, and delSSOKeyInCookie
 * expires the cookie. Both sides must resolve the same key from plantform.properties, or the same
 * fallback key when it is absent.
 */
package com.caldanor.lambo.framework.util;

import com.caldanor.lambo.framework.util.crypto.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.util.Base64;
import org.apache.log4j.Logger;

public class SSOCookieUtil {
	
	private static final Logger log = Logger.getLogger(SSOCookieUtil.class);
	
	public static void setSSOKeyToCookie(HttpServletResponse response,String userId,String userName,String group){
		long currentTime = System.currentTimeMillis();
		// Example: "u1##Ann##g1##1000". A field that itself contains "##" splits into extra parts,
		// and decryptUserInfoFromSSOKey then rejects the cookie.
		String cookieValue = userId+ "##" + userName + "##" + group + "##" +currentTime;
		String securityKey = PropertiesUtil.getString("sso.lambo.securityKey","/plantform.properties");
		if(securityKey == null){
			securityKey = "SSO_SECURITY_KEY_PLACEHOLDER";
		}
		String cookieValueEncrypt = "";  
		try {
			// If UTF-8 encoding fails, the cookie is still set, with an empty value.
			cookieValueEncrypt = SecurityUtil.encrypt(Base64.encode(cookieValue.getBytes("UTF-8")), securityKey);
		} catch (UnsupportedEncodingException e) {
			log.error("编码单点登录签名失败", e);
		}
		Cookie cookie = new Cookie("lambo_sso_cookie_key", cookieValueEncrypt);
		// Lasts 86400 seconds (one day) and uses path "/" so every path on the site receives it.
		cookie.setMaxAge(86400);
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	public static void delSSOKeyInCookie(HttpServletResponse response){
		// Same name and path with max age 0 tells the browser to drop the cookie.
		Cookie cookie = new Cookie("lambo_sso_cookie_key", null);
		cookie.setMaxAge(0);
		cookie.setPath("/");
		response.addCookie(cookie);
	}
	
	
	/**
	 * 从cookie中解密出用户信息
	 */
	public static Map decryptUserInfoFromSSOKey(HttpServletRequest req) {
		String userInfoEncrypt = CookieUtil.getCookieValueByName(req, "lambo_sso_cookie_key");
		String securityKey = PropertiesUtil.getString("sso.lambo.securityKey","/plantform.properties");
		if(securityKey == null){
			securityKey = "SSO_SECURITY_KEY_PLACEHOLDER";
		}
		if (userInfoEncrypt != null) {
			String userInfoStr = "";
			try {
				// Any failure here leaves userInfoStr empty, which splits into one part and so
				// returns null.
				userInfoStr = new String(Base64.decode(SecurityUtil.decrypt(userInfoEncrypt, securityKey)),"UTF-8");
			} catch (Exception e) {
				log.error("解码单点登录签名失败", e);
			}
			if(log.isDebugEnabled()){
			  log.debug("userInfoStr=" + userInfoStr);
			}
			 String[] userInfoArr = userInfoStr.split("##");
			 //签名中的时间超过cookie的有效期（一天）时不再认可
			 if(userInfoArr.length == 4 && System.currentTimeMillis() - Long.parseLong(userInfoArr[3]) < 86400 * 1000L){
				 Map userInfoMap = new HashMap();
				 userInfoMap.put("userId", userInfoArr[0]);
				 userInfoMap.put("userName", userInfoArr[1]);
				 userInfoMap.put("userGroup", userInfoArr[2]);
				 return userInfoMap;
			 }else{
				 return null;
			 }
		} else {
			return null;
		}
	}
	
}
