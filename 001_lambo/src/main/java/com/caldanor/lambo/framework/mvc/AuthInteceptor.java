/*
 * Prepares per-request thread state before the filter chain runs and never rejects a request. It
 * stores the context path in AppInfoHolder and flags public paths in AuthExcludeFlagHolder. It
 * then takes the user from the session or, if absent, from SSOCookieUtil, caching a cookie-derived
 * user in the session. The user's id, name and group are copied into a UcInfo in UcInfoHolder,
 * which a finally block clears once the chain returns.
 */
package com.caldanor.lambo.framework.mvc;

import com.caldanor.lambo.framework.util.SSOCookieUtil;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfo;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfoHolder;
import com.caldanor.lambo.plantform.service.support.uc.javabean.User;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 框架的第一个过滤器（web.xml中位于monitorFilter之前）：设置应用信息、免登录标记和用户上下文，不拦截请求；
 * 请求结束时清除用户上下文
 */
public class AuthInteceptor implements Filter {

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		AppInfo appInfo = new AppInfo();
		appInfo.setAppContext(req.getContextPath());
		AppInfoHolder.setAppInfo(appInfo);

		// This gives the path relative to the context; for example, /app/free/x with context /app
		// becomes /free/x.
		String path = req.getRequestURI().substring(req.getContextPath().length());
		AuthExcludeFlagHolder.setExcludeFlag(path.startsWith("/free/") || path.startsWith("/openApi/"));

		User user = (User) req.getSession().getAttribute("session_longinuser");
		if (user == null) {
			Map userInfoMap = SSOCookieUtil.decryptUserInfoFromSSOKey(req);
			if (userInfoMap != null) {
				user = new User((String) userInfoMap.get("userId"));
				user.setUserName((String) userInfoMap.get("userName"));
				user.setGroup((String) userInfoMap.get("userGroup"));
				req.getSession().setAttribute("session_longinuser", user);
			}
		}
		if (user == null) {
			// Clearing here means no UcInfo left earlier on this thread is seen as the current
			// user.
			UcInfoHolder.clearUcInfo();
		} else {
			UcInfo ucInfo = new UcInfo();
			ucInfo.setUserId(user.getUserId());
			ucInfo.setUserName(user.getUserName());
			ucInfo.setGroup(user.getGroup());
			UcInfoHolder.setUcInfo(ucInfo);
		}
		try {
			chain.doFilter(request, response);
		} finally {
			UcInfoHolder.clearUcInfo();
		}
	}
}
