/*
 * Keeps per-session data across a redirect by putting values into a Map stored under the session
 * attribute "redirect_attributes_". The map creates the session if needed.
 */
package com.caldanor.lambo.framework.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * @Description : 用于在重定向时传递数据的工具类。
 *  
 *
 */
public class RedirectUtil {
	
	/**
	 * 为重定向请求传递参数
	 * @param req  用于获取/创建httpSession，从而获取到用于传参的Map
	 * @param key  参数的名称
	 * @param value  参数的值
	 * 
	 */
	public static void setAttribute(HttpServletRequest req, String key, Object value){
		HttpSession session = req.getSession();
		Object o = session.getAttribute("redirect_attributes_");
		// A missing or non-Map attribute is replaced with a new HashMap; a repeated key overwrites
		// the earlier value.
		if(o==null || !(o instanceof Map)){
			o = new HashMap();
			session.setAttribute("redirect_attributes_", o);
		}
		Map m = (Map) o;
		m.put(key, value);
	}
	
}
