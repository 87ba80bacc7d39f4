package com.caldanor.lambo.framework.mvc;

import com.caldanor.lambo.framework.util.SSOCookieUtil;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfo;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfoHolder;
import com.caldanor.lambo.plantform.service.support.uc.javabean.User;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 框架的第一个拦截器：设置应用信息、免登录标记和用户上下文，不拦截请求
 */
public class AuthInteceptor implements HandlerInterceptor {

	public boolean preHandle(HttpServletRequest req, HttpServletResponse res, Object handler) {
		AppInfo appInfo = new AppInfo();
		appInfo.setAppContext(req.getContextPath());
		AppInfoHolder.setAppInfo(appInfo);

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
			UcInfoHolder.clearUcInfo();
		} else {
			UcInfo ucInfo = new UcInfo();
			ucInfo.setUserId(user.getUserId());
			ucInfo.setUserName(user.getUserName());
			ucInfo.setGroup(user.getGroup());
			UcInfoHolder.setUcInfo(ucInfo);
		}
		return true;
	}
}
