/*
 * Keeps the web application's ServletContext in a static field, which Spring sets when this bean
 * is created, so static callers can map paths inside the application to disk paths and read files
 * as UTF-8.
 */
package com.caldanor.lambo.framework.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.ServletContext;

import org.springframework.web.context.ServletContextAware;

/**
 * 文件工具；作为bean声明在根上下文中，持有web应用的ServletContext
 */
public class FileUtil implements ServletContextAware {

	private static ServletContext servletContext;

	@Override
	public void setServletContext(ServletContext context) {
		servletContext = context;
	}

	/**
	 * 取得web应用内路径（如"/WEB-INF/classes/menu.json"）在磁盘上的位置
	 */
	public static String getRealFolder(String path) {
		// This throws NullPointerException until Spring has initialized the bean.
		return servletContext.getRealPath(path);
	}

	/**
	 * 以UTF-8读取文件内容
	 */
	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
