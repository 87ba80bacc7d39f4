/*
 * Serializable holder of the current user's id, name and group, which AuthInteceptor copies from
 * the session User for each request.
 */
package com.caldanor.lambo.plantform.service.support.uc.context;

import java.io.Serializable;

/**
 * 用户上下文信息
 */
public class UcInfo implements Serializable {
	/**
	 * An explicit version lets serialized instances survive compatible class changes.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String group;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
