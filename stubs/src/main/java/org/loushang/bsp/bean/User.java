package org.loushang.bsp.bean;

import java.io.Serializable;

/**
 * Stand-in for the Loushang BSP sign-in user (outside code that cannot be had):
 * the user that TokenConsumerUtil reads from an ST token.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String userType;
	private String comId;
	private String comName;
	private String comShort;
	private String comType;
	private String domainUrl;
	private String parentComId;
	private String refId;
	private String saleDptId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getComId() {
		return comId;
	}

	public void setComId(String comId) {
		this.comId = comId;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComShort() {
		return comShort;
	}

	public void setComShort(String comShort) {
		this.comShort = comShort;
	}

	public String getComType() {
		return comType;
	}

	public void setComType(String comType) {
		this.comType = comType;
	}

	public String getDomainUrl() {
		return domainUrl;
	}

	public void setDomainUrl(String domainUrl) {
		this.domainUrl = domainUrl;
	}

	public String getParentComId() {
		return parentComId;
	}

	public void setParentComId(String parentComId) {
		this.parentComId = parentComId;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public String getSaleDptId() {
		return saleDptId;
	}

	public void setSaleDptId(String saleDptId) {
		this.saleDptId = saleDptId;
	}
}
