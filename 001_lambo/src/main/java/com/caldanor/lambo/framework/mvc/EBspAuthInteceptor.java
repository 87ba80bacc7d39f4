/*
 * Spring MVC interceptor that, when sso.switch is "1" and sso.idp is "bsp", ensures a BSP user
 * context for the request. It follows the same session check as the other BSP interceptor: a
 * stored BspInfo is reused, otherwise the sso_token cookie is posted to the authentication page.
 * Here the reply body is parsed directly as JSON, and no organisation data is fetched. Any
 * exception during the call or the parse is logged and turned into a redirect to the login page,
 * so preHandle returns false instead of throwing.
 */
package com.caldanor.lambo.framework.mvc;

import com.caldanor.lambo.framework.exception.UrlVisitNoPermitException;
import com.caldanor.lambo.framework.util.CookieUtil;
import com.caldanor.lambo.framework.util.PropertiesUtil;
import com.caldanor.lambo.plantform.service.support.uc.context.BspInfo;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfoHolder;
import com.caldanor.lambo.plantform.service.support.uc.javabean.User;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class EBspAuthInteceptor implements HandlerInterceptor {
	Logger log = Logger.getLogger(AuthInteceptor.class);
	
	public void afterCompletion(HttpServletRequest req,
			HttpServletResponse res, Object handler, Exception ex)
			throws Exception {
	}

	public void postHandle(HttpServletRequest req, HttpServletResponse res,
			Object handler, ModelAndView mo) throws Exception {
	}

	/**
	 * Lets the request through when excluded, when SSO is off or when the provider is not "bsp";
	 * otherwise the outcome is whether a BspInfo ends up in the session.
	 */
	public boolean preHandle(HttpServletRequest req, HttpServletResponse res, Object obj) throws JSONException, ServletException, UrlVisitNoPermitException, IOException{
		if(AuthExcludeFlagHolder.getExcludeFlag()){
			return true;
		}
		String sso=PropertiesUtil.getString("sso.switch", "/plantform.properties");//是否开启统一用户
		if(sso.equals("1")){//开启
			String idp=PropertiesUtil.getString("sso.idp", "/plantform.properties");//身份鉴定提供者
			if(idp.equals("bsp")){//bsp用户身份鉴定
				Object loginBspUser=req.getSession().getAttribute("session_bsplonginuser");
				if(loginBspUser==null){
					// Authentication and session population both happen inside this call; the
					// return below is false after a login redirect or when sso_token is present
					// but empty.
					createUserContextFromBsp(req, res);
					//未认证（已转向登录页）时不再执行请求
					return req.getSession().getAttribute("session_bsplonginuser")!=null;
				}else{
					// Republishing the cached BspInfo keeps UcInfoHolder set on requests that skip
					// authentication.
					BspInfo bspInfo=(BspInfo)loginBspUser;
					UcInfoHolder.setUcInfo(bspInfo);
				}
			}
		}
		return true;
	}


	private void createUserContextFromBsp(HttpServletRequest request, HttpServletResponse response){
		request.getSession();
		Cookie userCookie=CookieUtil.getCookieByName(request, "sso_token");//sso
		// The empty-string fallback on the next line ensures the lookup block is skipped after
		// this redirect.
		if(userCookie == null){
			goLoginPage(request, response);
		}
		String userCookieString=userCookie==null?"":userCookie.getValue();
		if(!"".equals(userCookieString)){
			String apacheIp=PropertiesUtil.getString("sso.apacheIp", "/plantform.properties");
			String authenPage=PropertiesUtil.getString("sso.bsp.authenPage", "/plantform.properties");
			if(apacheIp.indexOf("http")==-1){
				apacheIp="http://"+apacheIp;
			}
			if(apacheIp.endsWith("/")){
				apacheIp=apacheIp.substring(0,apacheIp.length()-1);
			}
			String url=apacheIp+authenPage;
			HttpClient httpClient = new HttpClient();
			PostMethod postMethod = new PostMethod(url);
			try {
				httpClient.getParams().setCookiePolicy("compatibility");
				org.apache.commons.httpclient.Cookie cookie=new org.apache.commons.httpclient.Cookie();
				// The sso_token value travels to the authentication page as a JSESSIONID cookie.
				cookie.setName("JSESSIONID");
				cookie.setValue(userCookieString);
				cookie.setPath("/");
				cookie.setDomain(apacheIp);
				postMethod.setRequestHeader("cookie", cookie.toString());
				httpClient.executeMethod(postMethod);
				String jsonStr=postMethod.getResponseBodyAsString();
				// Unlike the other BSP interceptor, the body must already be a bare JSON object; a
				// quoted or escaped body fails here and leads to the login redirect.
				JSONObject userInfoObj=new JSONObject(jsonStr);
				
				if(userInfoObj.has("exception")){
					goLoginPage(request, response);
				}else{
					// The User and the BspInfo share user_id, user_name and the configured default
					// group; a missing key throws, and the catch below redirects before either
					// object reaches the session.
					User loginUser = new User(userInfoObj.getString("user_id"));
					loginUser.setUserName(userInfoObj.getString("user_name"));
					loginUser.setGroup(PropertiesUtil.getString("sso.defaultGroup", "/plantform.properties"));
					loginUser.setNickName(loginUser.getUserName());
					BspInfo bspInfo=new BspInfo();
					bspInfo.setUserId(userInfoObj.getString("user_id"));
					bspInfo.setUserName(userInfoObj.getString("user_name"));
					bspInfo.setGroup(PropertiesUtil.getString("sso.defaultGroup", "/plantform.properties"));
					bspInfo.setComId(userInfoObj.getString("com_id"));
					bspInfo.setUserType(userInfoObj.getString("user_type"));
					bspInfo.setUserPermitOrganType(userInfoObj.getJSONArray("organ_types"));
					UcInfoHolder.setUcInfo(bspInfo);
					request.getSession().setAttribute("session_longinuser", loginUser);
					// Stored last, since this attribute is what preHandle checks to allow the
					// request.
					request.getSession().setAttribute("session_bsplonginuser", bspInfo);
				}
			} catch (Exception e) {
				log.error("解析cookie错误，错误详情：", e);
				System.out.println("解析cookie错误，错误详情："+e);
				//解析cookie错误，向登录页转向
				goLoginPage(request, response);
			} finally {
				// Runs on both the success and the redirect paths, releasing the HTTP connection.
				postMethod.releaseConnection();
			}
		}
	}
	/**
	 * An IOException from sendRedirect is only printed, so preHandle still returns false with no
	 * redirect sent.
	 */
	private void goLoginPage(HttpServletRequest req,HttpServletResponse resp){
		if(log.isInfoEnabled()){
			log.info("MyInteceptor - goLoginPage - start");
		}
		String apacheIp=null;
		try {
			apacheIp=PropertiesUtil.getString("sso.apacheIp", "/plantform.properties");
			if(apacheIp.indexOf("http")==-1){
				apacheIp="http://"+apacheIp;
			}
			if(apacheIp.endsWith("/")){
				apacheIp=apacheIp.substring(0,apacheIp.length()-1);
			}
			String bspLoginPage=PropertiesUtil.getString("sso.bsp.loginPage", "/plantform.properties");
			resp.sendRedirect(apacheIp+bspLoginPage);
		} catch (IOException e) {
			System.out.println("向登录页转向错误！");
			e.printStackTrace();
		}
	}
}
