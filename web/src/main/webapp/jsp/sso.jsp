<%@ page contentType="text/html;charset=UTF-8" import="java.util.Map,java.net.URLEncoder,com.caldanor.lambo.framework.util.PropertiesUtil" %><%
	// ST单点登录：转向登录页，登录后回到保存的请求URL（relayState）
	Map redirectAttributes = (Map) session.getAttribute("redirect_attributes_");
	String relayState = redirectAttributes == null ? null : (String) redirectAttributes.get("requestUrl");
	if (relayState == null) {
		relayState = request.getContextPath() + "/";
	}
	String loginPage = PropertiesUtil.getString("sso.st.loginPage", "/plantform.properties");
	response.sendRedirect(loginPage + "?relayState=" + URLEncoder.encode(relayState, "UTF-8"));
%>
