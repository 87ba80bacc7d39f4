/*
 * Holds the servlet context path of the current request, which AuthInteceptor fills in.
 */
package com.caldanor.lambo.framework.mvc;

/**
 * 当前请求所在应用的信息
 */
public class AppInfo {
	private String appContext;

	public String getAppContext() {
		return appContext;
	}

	public void setAppContext(String appContext) {
		this.appContext = appContext;
	}
}
