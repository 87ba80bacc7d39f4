/*
 * Finishes single sign-on: it reads the signed token posted back by the sign-on service, verifies
 * it with the public key and logs the user in by storing two session attributes. The first is the
 * provider's User, which StAuthInteceptor checks; the second is a platform User that carries the
 * configured default group. It then redirects to relayState when that URL points at this server,
 * and to the context root otherwise.
 */
package com.caldanor.lambo.framework.servlet.st;

import com.caldanor.lambo.framework.util.PropertiesUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.loushang.bsp.bean.User;
import org.loushang.bsp.sso.client.util.TokenConsumerUtil;
import org.loushang.util.KeyHolder;

public class TokenConsumerServlet extends HttpServlet{
    private static final long serialVersionUID = 1L;
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    /**
     * service is overridden, so GET and POST are handled the same way.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        try{
            // The container has already decoded the parameter as ISO-8859-1. Taking those bytes
            // back and decoding them as GB2312 recovers the original Chinese text.
            String token = new String(request.getParameter("xmlStr").getBytes("ISO-8859-1"), "gb2312");
            User user = TokenConsumerUtil.verifyToken(token, "gbk",KeyHolder.getPublicKey());
            request.getSession().setAttribute("session_stlonginuser", user);
            
            // 放入兰博标准登陆用户
            com.caldanor.lambo.plantform.service.support.uc.javabean.User lamboUser = new com.caldanor.lambo.plantform.service.support.uc.javabean.User(user.getUserId());
            // The user name here is the user ID, whereas StAuthInteceptor fills StInfo's userName
            // from the nick name.
            lamboUser.setUserName(user.getUserId());
            lamboUser.setGroup(PropertiesUtil.getString("sso.defaultGroup", "/plantform.properties"));
            request.getSession().setAttribute("session_longinuser", lamboUser);
            
            String requestUrl = request.getParameter("relayState");
            // Anything isLocalUrl rejects falls back to the context root, for example "/app/".
            if (!isLocalUrl(request, requestUrl)) {
                requestUrl = request.getContextPath() + "/";
            }
            response.sendRedirect(requestUrl);
        }catch(Exception e){
        }
    }

    /**
     * Accepts a relative path such as "/app/home", or an http or https URL whose host equals the
     * server name, ignoring case. It rejects "///x", which has no authority but starts with "//",
     * and "//other.example/x", which has an authority but no scheme. It also rejects schemes such
     * as "mailto:", malformed input, null and the empty string.
     */
    private static boolean isLocalUrl(HttpServletRequest request, String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return !url.startsWith("//");
            }
            String scheme = uri.getScheme();
            if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                return false;
            }
            return uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
