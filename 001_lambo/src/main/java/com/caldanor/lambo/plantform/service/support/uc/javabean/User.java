/*
 * Serializable logged-in user that AuthInteceptor stores in the HTTP session under
 * session_longinuser and copies into UcInfo. Only userId is set at construction; the other fields
 * stay null until set.
 */
package com.caldanor.lambo.plantform.service.support.uc.javabean;

import java.io.Serializable;

/**
 * 兰博标准登录用户
 */
public class User implements Serializable {
	/**
	 * A fixed version lets persisted or replicated sessions still deserialize after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String nickName;
	private String email;
	private String phoneNum;
	private String group;
	private String note;

	/**
	 * The id is the only constructor argument; AuthInteceptor sets name and group afterwards from
	 * the SSO data.
	 */
	public User(String userId) {
		this.userId = userId;
	}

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

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
