/*
 * Authenticates a third-party application over HTTP. It reads the appId and tk request parameters,
 * decrypts the token, fetches the app's secret through IOpenApiService, and checks the decrypted
 * text against appId plus secret. Each failed check returns at once with its own code and message
 * in the response map. Only the success path writes the appId into the caller's session.
 */
package com.caldanor.lambo.plantform.controller.support.openapi;

import com.caldanor.lambo.framework.aspect.annotation.LogAround;
import com.caldanor.lambo.framework.sst.ServiceTkDecrypt;
import com.caldanor.lambo.framework.util.SpringContextUtil;
import com.caldanor.lambo.plantform.service.support.openapi.IOpenApiService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * ClassName: OpenApiController 
 * @Description: 第三方应用认证Controller 
 */
@Controller
public class OpenApiController {

	private Logger log = Logger.getLogger(OpenApiController.class);

	@Autowired
	/**第三方服务**/
	private IOpenApiService openApiService;

	/**
	 * 应用认证
	 * 入口参数 ：输入的appId(应用Id)和tk(令牌)
	 * 出口参数 ：成功或失败标记。
	 *     000-成功；900-appId为空；901-tk为空；902-tk解密失败；903-appId不存在；904-无效的密钥
	 */
	@RequestMapping(value = {"/openApi/appAuthorization"})
	@ResponseBody
	@LogAround("第三方应用认证")
	public Map appAuthorization(Model model, HttpServletRequest req) {
		String tk = req.getParameter("tk");
		String appId = req.getParameter("appId");// 获取页面输入的appId
		// 存放页面返回信息
		Map retMap = new HashMap();
		// appId is checked before tk, so a request missing both gets 900; an empty string is not
		// null and passes both checks.
		if (appId == null) {
			retMap.put("code", "900");
			retMap.put("message", "应用认证出错，请传入应用编码");
			return retMap;
		}
		if (tk == null) {
			retMap.put("code", "901");
			retMap.put("message", "应用认证出错，请传入令牌");
			return retMap;
		}
		String tkStr = "";
		try {
			// Any exception thrown while decrypting becomes code 902 instead of propagating.
			tkStr = ServiceTkDecrypt.decryptTkStr(tk);
		} catch (Exception e) {
			retMap.put("code", "902");
			retMap.put("message", "令牌解密出错");
			return retMap;
		}

		// The service is looked up by bean name here, and this local is the one the rest of the
		// method uses.
		IOpenApiService openApiService = (IOpenApiService) SpringContextUtil
				.getBean("openApiService");

		Map parmMap = new HashMap();
		parmMap.put("appId", appId);
		// 查询密钥信息
		Map queryMap = openApiService.queryAppSecretInfo(parmMap);
		// 查无此appId信息
		if (queryMap == null) {
			retMap.put("code", "903");
			retMap.put("message", "应用认证出错，appId不存在");
			return retMap;
		}
		// The token passes if its decrypted text contains appId immediately followed by SECRET_ID
		// anywhere; e.g. appId A1 with secret S9 needs the substring A1S9.
		String secretId = (String) queryMap.get("SECRET_ID");

		// 判断请求的令牌是否合法 密钥=appId+secretId
		if (tkStr.indexOf(appId+secretId) == -1) {
			// 无效的密钥
			retMap.put("code", "904");
			retMap.put("message", "应用认证出错，无效的密钥");
			return retMap;
		}
		// 在调用方的session中存入已认证过的appId
		req.getSession()
				.setAttribute("session_thirdappmap", appId);
		// 通过
		retMap.put("code", "000");
		// Reached only after every check passes; getSession() creates a session if none exists,
		// and it now holds the appId under session_thirdappmap.
		retMap.put("message", "应用认证通过");
		return retMap;

	}
}
