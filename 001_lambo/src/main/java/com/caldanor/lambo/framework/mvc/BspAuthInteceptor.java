/*
 * Spring MVC interceptor that, when /plantform.properties sets sso.switch to "1" and sso.idp to
 * "bsp", makes sure the request carries a BSP user context. A session that already holds a BspInfo
 * under session_bsplonginuser is reused. Otherwise the sso_token cookie is posted to the
 * configured authentication page and the JSON reply is parsed. The user's organisation data is
 * then fetched through an RPC service reference, and the built User and BspInfo go into the
 * session and into UcInfoHolder. A missing token or an "exception" reply redirects to the BSP
 * login page so preHandle returns false, while HTTP, JSON and RPC failures escape as
 * RuntimeException.
 */
package com.caldanor.lambo.framework.mvc;

import com.caldanor.hsf.service.rpc.bootstrap.ServiceConfig;
import com.caldanor.hsf.service.rpc.bootstrap.ServiceReference;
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
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.loushang.bsp.share.permit.bean.UserInfo;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class BspAuthInteceptor implements HandlerInterceptor {
	Logger log = Logger.getLogger(AuthInteceptor.class);
	
	public void afterCompletion(HttpServletRequest req,
			HttpServletResponse res, Object handler, Exception ex)
			throws Exception {
	}

	public void postHandle(HttpServletRequest req, HttpServletResponse res,
			Object handler, ModelAndView mo) throws Exception {
	}

	/**
	 * Returns true without touching the session when the exclude flag is set, when SSO is off, or
	 * when the identity provider is not "bsp"; only the bsp branch can return false.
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
					// Success is judged solely by whether createUserContextFromBsp stored
					// session_bsplonginuser, so a redirect to login leaves it unset and stops the
					// request; an sso_token cookie whose value is empty triggers neither a lookup
					// nor a redirect, yet still yields false.
					createUserContextFromBsp(req, res);
					//未认证（已转向登录页）时不再执行请求
					return req.getSession().getAttribute("session_bsplonginuser")!=null;
				}else{
					// The session value must be the BspInfo stored by setBspInfo; it is
					// republished on every request so UcInfoHolder reflects the logged-in user
					// even when no authentication call is made.
					BspInfo bspInfo=(BspInfo)loginBspUser;
					UcInfoHolder.setUcInfo(bspInfo);
				}
			}
		}
		return true;
	}


	private void createUserContextFromBsp(HttpServletRequest request, HttpServletResponse response) throws JSONException{
		request.getSession();
		Cookie userCookie=CookieUtil.getCookieByName(request,"sso_token");//sso
		// After redirecting, the empty-string fallback below makes the lookup block skip, so a
		// missing cookie causes exactly one redirect.
		if(userCookie == null){
			goLoginPage(request, response);
		}
		String userCookieString=userCookie==null?"":userCookie.getValue();
		if(!"".equals(userCookieString)){
			String apacheIp=PropertiesUtil.getString("sso.apacheIp", "/plantform.properties");
			String authenPage=PropertiesUtil.getString("sso.bsp.authenPage", "/plantform.properties");
			JSONObject userInfoObj=getBspAuthen(userCookieString,apacheIp,authenPage);
			// An "exception" key in the reply means the authentication page rejected the token;
			// any other reply is expected to carry user_id, user_name, com_id, user_type and
			// organ_types.
			if(userInfoObj.has("exception")){
				goLoginPage(request, response);
			}else{
				log.debug("userID==="+userInfoObj.getString("user_id"));
				//登陆员工的组织机构信息
				UserInfo userInfo=getBspInfoMsg(userInfoObj.getString("user_id"));				
				setBspInfo(userInfoObj, userInfo, request);
			}
		}
	}     
	/**
	 * Copies the authentication reply into a User (for session_longinuser) and a BspInfo (for
	 * session_bsplonginuser and UcInfoHolder), adding organisation ids from the RPC UserInfo; a
	 * missing string key or a non-array organ_types throws JSONException before anything is
	 * stored.
	 */
	public void setBspInfo(JSONObject userInfoObj,UserInfo userInfo,HttpServletRequest request) throws JSONException{
		//初始化用户上下文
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
		//添加组织机构信息
		bspInfo.setCorporationOrganId(userInfo.getCorporationOrganId());
		bspInfo.setDepartmentOrganId(userInfo.getDepartmentOrganId());
		bspInfo.setEmployeeOrganId(userInfo.getEmployeeOrganId());
		bspInfo.setEmployeeOrganName(userInfo.getEmployeeOrganName());
		bspInfo.setEmployeeStruId(userInfo.getEmployeeStruId());
		// session_bsplonginuser is written last, and its presence is the signal preHandle checks
		// to let the request through.
		UcInfoHolder.setUcInfo(bspInfo);
		request.getSession().setAttribute("session_longinuser", loginUser);
		request.getSession().setAttribute("session_bsplonginuser", bspInfo);
	}
	/**
	 * Builds the redirect target from sso.apacheIp, normalised to a scheme-prefixed base without
	 * trailing slash, followed by sso.bsp.loginPage; an IOException from sendRedirect is only
	 * printed, so the caller carries on.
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
	/**
	 * 向bsp请求登陆用户的组织机构信息
	 * @param userId
	 * @return
	 */
	private UserInfo getBspInfoMsg(String userId){
		// Calls getUserInfo with the user id on the ISecurityProvider service; any Throwable from
		// the call is wrapped in a RuntimeException naming the user id, which aborts preHandle.
		ServiceConfig address =new ServiceConfig();
		address.setServiceName("org.loushang.bsp.share.permit.security.provider.ISecurityProvider");
		ServiceReference reference = new ServiceReference(address);
		UserInfo userinfo = null;
		try {
			userinfo = (UserInfo)reference.invoke("getUserInfo",new Object[]{ userId });	
		} catch (Throwable e1) {
			throw new RuntimeException("向bsp请求用户组织机构信息出错："+userId, e1);
		}
		log.debug("employeeorganid2321313=="+userinfo.getEmployeeOrganId());
		return userinfo;
	}
	/**
	 * Posts the sso_token value to apacheIp+authenPage and returns the reply as a JSONObject;
	 * HTTP, I/O and parse failures are each rethrown as a bare RuntimeException, so the caller
	 * never receives null.
	 */
	private JSONObject getBspAuthen(String userCookieString, String apacheIp, String authenPage) {
		if(apacheIp.indexOf("http")==-1){
			apacheIp="http://"+apacheIp;
		}
		if(apacheIp.endsWith("/")){
			apacheIp=apacheIp.substring(0,apacheIp.length()-1);
		}
		String url=apacheIp+authenPage;
		HttpClient httpClient = new HttpClient();
		PostMethod postMethod = new PostMethod(url);
		JSONObject userInfoObj=null;
	
		try {
			httpClient.getParams().setCookiePolicy("compatibility");
			org.apache.commons.httpclient.Cookie cookie=new org.apache.commons.httpclient.Cookie();
			cookie.setName("JSESSIONID");
			// The SSO token is sent to the authentication page as a cookie named JSESSIONID.
			cookie.setValue(userCookieString);
			cookie.setPath("/");
			// The domain is the full normalised base, including its scheme.
			cookie.setDomain(apacheIp);
			postMethod.setRequestHeader("cookie", cookie.toString());
			httpClient.executeMethod(postMethod);
			String jsonStr=postMethod.getResponseBodyAsString();
			// The body is treated as a quoted JSON string: the outer characters are dropped and
			// every backslash removed, so "{\"user_id\":\"u1\"}" becomes {"user_id":"u1"}.
			String forJson=jsonStr.substring(1,jsonStr.length()-1).replaceAll("\\\\","");
			userInfoObj=new JSONObject(forJson);
		} catch (HttpException e) {
			e.printStackTrace();
			log.debug("请求V6认证URL出错："+url);
			throw new RuntimeException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException();
		} catch (JSONException e) {
			e.printStackTrace();
			log.debug("V6认证URL返回参数异常："+url);
			throw new RuntimeException();
		} finally {
			// Releases the connection on every path, including the rethrow paths.
			postMethod.releaseConnection();
		}
		return userInfoObj;
	}
}
