/*
 * Guards controller methods marked @OpenApi by checking the caller's credentials from the
 * HttpServletRequest argument before the method runs. In session mode a session attribute must
 * exist; in token mode the appId and tk parameters, plus any parameters listed in the annotation's
 * require value, are checked against the app secret looked up through the openApiService bean.
 * Each failed check returns a map with a code and message in place of the controller's result.
 */
package com.caldanor.lambo.framework.aspect;

import com.caldanor.lambo.framework.aspect.annotation.OpenApi;
import com.caldanor.lambo.framework.sst.ServiceTkDecrypt;
import com.caldanor.lambo.framework.util.SpringContextUtil;
import com.caldanor.lambo.plantform.service.support.openapi.IOpenApiService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class OpenApiAspectAdvice {

	@Around("com.caldanor.lambo.framework.aspect.pointcut.SystemArchitecture.globalControllerLayer()" + "&& @annotation(openApi)")
	public Object openApi(ProceedingJoinPoint jp, OpenApi openApi) throws Throwable {

		Object[] args = jp.getArgs();
		HttpServletRequest req = null;

		// If several arguments are requests, the last one found is used.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof HttpServletRequest) {
				req = (HttpServletRequest) args[i];
			}
		}

		String authType = openApi.authType();
		// An empty or null authType counts as session mode.
		if (authType == null || authType.equals("") || authType.equals("session")) {
			Object obj = req.getSession().getAttribute("session_thirdappmap");
			if (obj == null) {
				Map retMap = new HashMap();
				retMap.put("code", "999");
				retMap.put("message", "访问未授权");
				return retMap;
			}
		} else {
			if (authType.equals("token")) {
				String tk = req.getParameter("tk");
				String appId = req.getParameter("appId");

				Map retMap = new HashMap();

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
					tkStr = ServiceTkDecrypt.decryptTkStr(tk);
				} catch (Exception e) {
					retMap.put("code", "902");
					retMap.put("message", "令牌解密出错");
					return retMap;
				}

				IOpenApiService openApiService = (IOpenApiService) SpringContextUtil.getBean("openApiService");
				Map parmMap = new HashMap();
				parmMap.put("appId", appId);

				// require is a comma-separated list of parameter names such as "orgId,userId";
				// each must be present and is also passed to the secret lookup, and the first
				// missing one returns code 906.
				String require = openApi.require();
				if (require != null && !require.equals("")) {
					String[] parmArr = require.split(",");
					for (int i = 0; i < parmArr.length; i++) {
						String parmName = parmArr[i];
						String parmValue = req.getParameter(parmName);
						if (parmValue == null) {
							retMap.put("code", "906");
							retMap.put("message", "应用认证出错，需要传入" + parmName + "参数");
							return retMap;
						}
						parmMap.put(parmName, parmValue);
					}
				}

				Map queryMap = openApiService.queryAppSecretInfo(parmMap);
				if (queryMap == null) {
					retMap.put("code", "903");
					retMap.put("message", "应用认证出错，应用信息未找到");
					return retMap;
				}

				String secretId = (String) queryMap.get("SECRET_ID");
				// The decrypted token must contain appId followed directly by the secret id: appId
				// A1 with SECRET_ID S9 needs "A1S9" somewhere in it.
				if (tkStr.indexOf(appId + secretId) == -1) {
					retMap.put("code", "904");
					retMap.put("message", "应用认证出错，无效的密钥");
					return retMap;
				}
			} else {
				Map retMap = new HashMap();
				retMap.put("code", "905");
				retMap.put("message", "无效的认证类型");
				return retMap;
			}
		}

		// Reached only when every check passes; the controller then runs with its original
		// arguments.
		return jp.proceed();
	}
}
