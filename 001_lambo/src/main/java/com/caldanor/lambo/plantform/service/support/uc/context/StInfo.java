/*
 * Subtype of UcInfo carrying a user's profile and company details: user type, nick name, domain
 * URL, saleDptId, refId, and the company's id, name, short form, type and parent company id.
 * Values go in and out only through the paired setters and getters, with no checks, so a field
 * that was never set reads back as null. UcContext.getStInfo casts the thread's current UcInfo to
 * this type.
 */
package com.caldanor.lambo.plantform.service.support.uc.context;

public class StInfo extends UcInfo {
	private String userType;
	private String nickName;
	private String comId;
		private String domainUrl;
		private String saleDptId;
		private String refId;
		private String comName;
		private String comShort;
		private String comType;
		private String parentComId;
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getComId() {
		return comId;
	}
	public void setComId(String comId) {
		this.comId = comId;
	}
	public String getDomainUrl() {
		return domainUrl;
	}
	public void setDomainUrl(String domainUrl) {
		this.domainUrl = domainUrl;
	}
	public String getSaleDptId() {
		return saleDptId;
	}
	public void setSaleDptId(String saleDptId) {
		this.saleDptId = saleDptId;
	}
	public String getRefId() {
		return refId;
	}
	public void setRefId(String refId) {
		this.refId = refId;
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
	public String getParentComId() {
		return parentComId;
	}
	public void setParentComId(String parentComId) {
		this.parentComId = parentComId;
	}
	
}
