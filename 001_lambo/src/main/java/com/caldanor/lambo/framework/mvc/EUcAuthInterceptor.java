/*
 * Spring MVC interceptor that, when sso.switch is "1" and sso.idp is "euc", ensures the request
 * carries an EUC user context. A cached EUcInfo in session_euclonginuser is reused. Otherwise the
 * userId cookie is decrypted with a fixed key, and the user's profile row is read from ACT_USER
 * through SqlClient. That row fills an EUcInfo and a User, which are stored in the session and
 * published to UcInfoHolder. A missing cookie, a failed decryption or an absent row redirects to
 * sso.euc.loginPage and returns false.
 */
package com.caldanor.lambo.framework.mvc;

import com.caldanor.lambo.framework.util.CookieUtil;
import com.caldanor.lambo.framework.util.PropertiesUtil;
import com.caldanor.lambo.framework.util.SqlClient;
import com.caldanor.lambo.framework.util.crypto.SecurityUtil;
import com.caldanor.lambo.plantform.service.support.uc.context.EUcInfo;
import com.caldanor.lambo.plantform.service.support.uc.context.UcInfoHolder;
import com.caldanor.lambo.plantform.service.support.uc.javabean.User;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class EUcAuthInterceptor implements HandlerInterceptor{
	/**
	 * Key passed to SecurityUtil.decrypt for the userId cookie.
	 */
	private static String key = "YOUR_DECRYPT_KEY";
	private static String propertiesPath = "/plantform.properties";
	
	@Override
	public void afterCompletion(HttpServletRequest req,
			HttpServletResponse rep, Object handler, Exception ex)
			throws Exception {
		
		
	}

	@Override
	public void postHandle(HttpServletRequest req, HttpServletResponse rep,
			Object handler, ModelAndView modelAndView) throws Exception {
		
		
	}

	/**
	 * Returns false only on the three redirect paths; every other path returns true, including
	 * when SSO is off or the provider is not "euc".
	 */
	@Override
	public boolean preHandle(HttpServletRequest req, HttpServletResponse rep,
			Object handler) throws Exception {
		
		Logger log = Logger.getLogger(EUcAuthInterceptor.class);
		//不需要用户上下文
		if(AuthExcludeFlagHolder.getExcludeFlag()){
			return true;
		}
		
		//用户上下文处理
		String sso=PropertiesUtil.getString("sso.switch", propertiesPath);//是否开启统一用户
		if(sso.equals("1")){//开启
			String idp=PropertiesUtil.getString("sso.idp", propertiesPath);//身份鉴定提供者
			if(idp.equals("euc")){//euc用户身份鉴定
				Object loginEUcUser=req.getSession().getAttribute("session_euclonginuser");
				if(loginEUcUser == null){ //没有登入信息
					
					//登陆页
					String loginPage = PropertiesUtil.getString("sso.euc.loginPage", propertiesPath);
					//获取cookie
					Cookie userC = CookieUtil.getCookieByName(req, "userId");
					if(log.isInfoEnabled()){
						log.info("登陆用户cookie：" + userC);
					}
					//没有登入信息
					if(userC == null){
						// The raw sso.euc.loginPage value is used as the redirect target, with no
						// base address prepended.
						rep.sendRedirect(loginPage);
						return false;
					}
					String userIdC = userC.getValue();
					
					// A null result is treated as an invalid or expired login in the check below.
					String userId = SecurityUtil.decrypt(userIdC, key);
					if(log.isInfoEnabled()){
						log.info("用户名明文：" + userId);
					}
					
					//没有登入信息
					if(userC==null || userId==null){
						if(log.isInfoEnabled()){
							log.info("登陆信息失效");
						}
						rep.sendRedirect(loginPage);
						return false;
					}
					//获取用户信息，单引号转义后拼入SQL
					String sql="SELECT USER_NAME,NICK_NAME,LOGIN_EMAIL,LOGIN_PHONE,PROVINCE,CITY,COUNTRY,ADDRESS,TEL,BIRTHDAY FROM ACT_USER WHERE USER_ID = '"+userId.replace("'", "''")+"'";
					// A null map means no row matched, which is handled as "not logged in".
					Map<String,Object> userMap = SqlClient.selectOne(sql);
					
					if(null == userMap){	//没有查询到用户信息
						if(log.isInfoEnabled()){
							log.info("未查询到当前登录用户信息");
						}
						rep.sendRedirect(loginPage);
						return false;
					}
					
					EUcInfo eUcInfo = new EUcInfo();	//存入session的用户信息
					eUcInfo.setUserId(userId);
					// Each column value is cast to String, so a column returning another type,
					// such as a date for BIRTHDAY, would throw ClassCastException here.
					eUcInfo.setUserName((String)userMap.get("USER_NAME"));
					eUcInfo.setGroup(PropertiesUtil.getString("sso.defaultGroup", propertiesPath));
					eUcInfo.setNickName((String)userMap.get("NICK_NAME"));
					eUcInfo.setLoginEmail((String)userMap.get("LOGIN_EMAIL"));
					eUcInfo.setLoginPhone((String)userMap.get("LOGIN_PHONE"));
					eUcInfo.setProvince((String)userMap.get("PROVINCE"));
					eUcInfo.setCity((String)userMap.get("CITY"));
					eUcInfo.setCountry((String)userMap.get("COUNTRY"));
					eUcInfo.setAddress((String)userMap.get("ADDRESS"));
					eUcInfo.setTel((String)userMap.get("TEL"));
					eUcInfo.setBirthday((String)userMap.get("BIRTHDAY"));
					
					User loginUser = new User(userId);
					loginUser.setUserId(userId);
					loginUser.setUserName((String)userMap.get("USER_NAME"));
					loginUser.setGroup(PropertiesUtil.getString("sso.defaultGroup", propertiesPath));
					
					req.getSession().setAttribute("session_longinuser", loginUser);
					// session_euclonginuser is the key checked at the top, so later requests take
					// the cached branch and skip the decrypt and the query.
					req.getSession().setAttribute("session_euclonginuser", eUcInfo);
					
					UcInfoHolder.setUcInfo(eUcInfo);	//向用户上下文中添加
					
				}else{
					EUcInfo eUcInfo = (EUcInfo)loginEUcUser;
					// The cached value must be the EUcInfo stored above; it is republished so
					// UcInfoHolder is set on every authenticated request.
					UcInfoHolder.setUcInfo(eUcInfo);
				}
			}
		}
		return true;
	}
}
