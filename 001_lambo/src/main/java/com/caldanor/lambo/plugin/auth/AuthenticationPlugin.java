/*
 * Static entry point for login checks; the IAuthentication bean is fetched once, when the class
 * initializes, and every call is forwarded to it.
 */
package com.caldanor.lambo.plugin.auth;

import com.caldanor.lambo.framework.util.SpringContextUtil;

import java.util.Map;

public class AuthenticationPlugin {
	//登录验证
	static IAuthentication authService = (IAuthentication)SpringContextUtil.getBean("authPluginService");
	
	/**
	 * 
	 * 功能说明：身份验证；
	 * @param userId：用户登录id；
	 * @param password：用户密码；
	 * @return
	 */
	public static Map authentication(String userId,String password){
		return authService.authorization(userId,password);
	}
}
