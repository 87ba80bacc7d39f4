/*
 * Keeps a per-thread flag that AuthInteceptor sets true for paths under /free/ or /openApi/; a
 * flag that was never set reads as false.
 */
package com.caldanor.lambo.framework.mvc;

/**
 * 按线程保持“本请求不需要用户上下文”的标记
 */
public class AuthExcludeFlagHolder {

	private static ThreadLocal<Boolean> excludeFlagHolder = new ThreadLocal<Boolean>();

	public static void setExcludeFlag(boolean excludeFlag) {
		excludeFlagHolder.set(excludeFlag);
	}

	public static boolean getExcludeFlag() {
		return Boolean.TRUE.equals(excludeFlagHolder.get());
	}
}
