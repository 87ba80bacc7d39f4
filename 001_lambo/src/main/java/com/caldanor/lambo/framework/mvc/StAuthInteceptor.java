/*
 * Runs before each Spring MVC handler and checks whether single sign-on through the "st" provider
 * is switched on in /plantform.properties. When it is, the session must hold the user that
 * TokenConsumerServlet stores after verifying a token. Without that user, the request URL and
 * parameters are saved in the session and the browser is redirected to the sign-on page. With it,
 * the user's fields are copied into an StInfo, which is published through UcInfoHolder for the
 * rest of the request.
 */
package com.caldanor.lambo.framework.mvc;

import com.caldanor.lambo.framework.exception.UrlVisitNoPermitException;
import com.caldanor.lambo.framework.util.PropertiesUtil;
import com.caldanor.lambo.framework.util.RedirectUtil;
import com.caldanor.lambo.plantform.service.support.uc.context.StInfo;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfoHolder;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.loushang.bsp.bean.User;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * @Description: ST单点登录认证拦截器
 *  
 */
public class StAuthInteceptor implements HandlerInterceptor {
    Logger log = Logger.getLogger(AuthInteceptor.class);

    /**
     * Empty; all of the checking happens in preHandle.
     */
    public void afterCompletion(HttpServletRequest req,
            HttpServletResponse resp, Object handler, Exception ex)
            throws Exception {

    }

    public void postHandle(HttpServletRequest req, HttpServletResponse resp,
            Object handler, ModelAndView modelAndView) throws Exception {

    }

    public boolean preHandle(HttpServletRequest req, HttpServletResponse resp,
            Object obj) throws JSONException, ServletException,
            UrlVisitNoPermitException, IOException {
        // 判断该连接是否需要进行登录检测，设置不需要检测则直接返回
        if (AuthExcludeFlagHolder.getExcludeFlag()) {
            return true;
        }
        String sso = PropertiesUtil.getString("sso.switch", "/plantform.properties");

        // Only the exact value "1" enables the check. Any other value lets the request through
        // with nothing published to UcInfoHolder.
        if (sso.equals("1")) {
            String idp = PropertiesUtil.getString("sso.idp", "/plantform.properties");
            // A provider other than "st" also falls through to the final return true without any
            // check.
            if (idp.equals("st")) {
                // 未登录时保存请求URL到session并跳转到单点登录页
                Object loginUser = req.getSession().getAttribute("session_stlonginuser");
                // This attribute is written by TokenConsumerServlet once a token has been
                // verified, so its absence means the user has not signed on through this provider.
                if (loginUser == null) {
                    // The key returned by storeParmsMap, which is the request URL, is handed to
                    // RedirectUtil under "requestUrl" so the original request can be found again
                    // after sign-on.
                    RedirectUtil.setAttribute(req, "requestUrl", storeParmsMap(req));
                    String contextPath = req.getSession().getServletContext().getContextPath();
                    resp.sendRedirect(contextPath + "/jsp/sso.jsp");
                    // Returning false after the redirect stops the handler chain, so the
                    // controller never runs for a user who has not signed on.
                    return false;
                }else{
                    User user = (User) loginUser;
                    StInfo stInfo = new StInfo();
                    stInfo.setUserId(user.getUserId());
                    // Both userName and nickName are filled from getNickName.
                    stInfo.setUserName(user.getNickName());
                    stInfo.setNickName(user.getNickName());
                    // The group does not come from the user; it is the configured default shared
                    // by every SSO user.
                    stInfo.setGroup(PropertiesUtil.getString("sso.defaultGroup", "/plantform.properties"));
                    stInfo.setComId(user.getComId());
                    stInfo.setComName(user.getComName());
                    stInfo.setComShort(user.getComShort());
                    stInfo.setComType(user.getComType());
                    stInfo.setDomainUrl(user.getDomainUrl());
                    stInfo.setParentComId(user.getParentComId());
                    stInfo.setRefId(user.getRefId());
                    stInfo.setSaleDptId(user.getSaleDptId());
                    stInfo.setUserType(user.getUserType());
                    UcInfoHolder.setUcInfo(stInfo);
                }
            }
        }
        
        return true;
    }


    private String storeParmsMap(HttpServletRequest request) {

        String key = getKey(request);
        request.getSession().setAttribute("MaxInactiveInterval", new Integer(request.getSession().getMaxInactiveInterval()));
        request.getSession().setAttribute(key, new HashMap(request.getParameterMap()));

        return key;
    }

    private String getKey(HttpServletRequest request) {
        // getRequestURL leaves out the query string, so two requests to the same path with
        // different parameters share one key, and the later one overwrites the earlier.
        StringBuffer url = request.getRequestURL();
        return url.toString();
    }
}
