/*
 * Static helpers that read the UcInfo bound to the calling thread by UcInfoHolder and pull out the
 * user id, name or group, returning null when the thread has none set.
 */
package com.caldanor.lambo.plantform.service.support.uc.context;

import org.apache.log4j.Logger;

public class UcContext {
	private static Logger log = Logger.getLogger(UcContext.class);
	

	/**
	 * <p>
	 * <b>方法说明：</b>取得当前登录用户Id
	 * </p>
	 * 
	 * @return
	 */
	public static String getLoginUserId() {
		UcInfo ucInfo = UcInfoHolder.getUcInfo();
		if (ucInfo == null) {
			return null;
		}
		return ucInfo.getUserId();
	}

	/**
	 * <p>
	 * <b>方法说明：</b>取得当前登录用户名称
	 * </p>
	 * 
	 * @return
	 */
	public static String getLoginUserName() {
		UcInfo ucInfo = UcInfoHolder.getUcInfo();
		if (ucInfo == null) {
			return null;
		}
		return ucInfo.getUserName();
	}

	/**
	 * <p>
	 * <b>方法说明：</b>取得当前登录用户所属组
	 * </p>
	 * 
	 * @return
	 */
	public static String getLoginUserGroup() {
		UcInfo ucInfo = UcInfoHolder.getUcInfo();
		if (ucInfo == null) {
			return null;
		}
		return ucInfo.getGroup();
	}
	
	/**
	 * The cast is unchecked: a thread with nothing set yields null, while an StInfo held on this
	 * thread makes the cast throw ClassCastException.
	 */
	public static BspInfo getBspInfo() {
		return (BspInfo) UcInfoHolder.getUcInfo();
	}

	public static StInfo getStInfo() {
		return (StInfo) UcInfoHolder.getUcInfo();
	}

}
