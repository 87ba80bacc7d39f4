/*
 * Reads a single property from a classpath resource, loading the file anew on every call.
 */
package com.caldanor.lambo.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取classpath下的属性文件，每次调用都重新读取，修改文件后无需重启
 */
public class PropertiesUtil {

	/**
	 * @param key 属性名
	 * @param path classpath下的文件，如"/plantform.properties"
	 * @return 属性值，文件或属性不存在时为null
	 */
	public static String getString(String key, String path) {
		try (InputStream is = PropertiesUtil.class.getResourceAsStream(path)) {
			// A missing resource gives null rather than an exception.
			if (is == null) {
				return null;
			}
			Properties properties = new Properties();
			properties.load(is);
			return properties.getProperty(key);
		} catch (IOException e) {
			// Read errors are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException("读取属性文件出错：" + path, e);
		}
	}
}
