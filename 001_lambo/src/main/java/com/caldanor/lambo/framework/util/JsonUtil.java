/*
 * Serializes any object to a JSON string with fastjson.
 */
package com.caldanor.lambo.framework.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

	public static String object2json(Object obj) {
		return JSON.toJSONString(obj);
	}
}
