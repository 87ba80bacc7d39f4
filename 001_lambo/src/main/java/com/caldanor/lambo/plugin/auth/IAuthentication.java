package com.caldanor.lambo.plugin.auth;

import java.util.Map;

/**
 * Obtained by AuthenticationPlugin as bean "authPluginService".
 */
public interface IAuthentication {
	/**
	 * 身份验证接口；
	 * @param userId	用户登录id；
	 * @param password	用户密码；
	 * @return
	 */
	public Map authorization(String userId,String password);
}
