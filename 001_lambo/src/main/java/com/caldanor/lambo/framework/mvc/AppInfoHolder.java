/*
 * Keeps the AppInfo per thread; AuthInteceptor sets it for each request, and the getter returns
 * null where it was never set.
 */
package com.caldanor.lambo.framework.mvc;

/**
 * 按线程保持应用信息
 */
public class AppInfoHolder {

	private static ThreadLocal<AppInfo> appInfoHolder = new ThreadLocal<AppInfo>();

	public static void setAppInfo(AppInfo appInfo) {
		appInfoHolder.set(appInfo);
	}

	public static AppInfo getAppInfo() {
		return appInfoHolder.get();
	}
}
