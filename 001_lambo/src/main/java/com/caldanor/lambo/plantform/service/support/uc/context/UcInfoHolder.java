package com.caldanor.lambo.plantform.service.support.uc.context;

/**
 * <p>
 * <b>类说明：</b>本类用于模块用户信息保持和获取
 * </p>
 *
 */
public class UcInfoHolder {
	
	/**
	 * Each thread sees only its own value, which stays until clearUcInfo or another setUcInfo.
	 */
	private static ThreadLocal<UcInfo> ucInfoHolder = new ThreadLocal<UcInfo>();
	/**
	 * <p>
	 * <b>方法说明：</b>设置用户信息
	 * </p>
	 * 
	 * @param ucInfo
	 */
	public static void setUcInfo(UcInfo ucInfo) {
		ucInfoHolder.set(ucInfo);
	}

	/**
	 * <p>
	 * <b>方法说明：</b>取得用户信息
	 * </p>
	 * 
	 * @return
	 */
	public static UcInfo getUcInfo() {
		return ucInfoHolder.get();
	}

	/**
	 * <p>
	 * <b>方法说明：</b>清除用户信息内容
	 * </p>
	 * 
	 */
	public static void clearUcInfo() {
		// Sets null instead of calling remove, so the map entry stays but reads give null.
		ucInfoHolder.set(null);
	}

}
