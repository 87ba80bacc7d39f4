/*
 * Extends the base user context with extra profile data, all stored as plain strings with no
 * validation. As a UcInfo subclass, an instance can stand wherever UcInfo is expected and is
 * serializable through its parent.
 */
package com.caldanor.lambo.plantform.service.support.uc.context;

/**
 * EUC用户上下文信息
 */
public class EUcInfo extends UcInfo {
	/**
	 * A pinned version keeps serialized instances readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String nickName;
	private String loginEmail;
	/**
	 * Login email and phone are kept apart from the contact telephone in tel.
	 */
	private String loginPhone;
	private String province;
	private String city;
	private String country;
	private String address;
	private String tel;
	/**
	 * This is kept as text; no date format is parsed or enforced here.
	 */
	private String birthday;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLoginEmail() {
		return loginEmail;
	}

	public void setLoginEmail(String loginEmail) {
		this.loginEmail = loginEmail;
	}

	public String getLoginPhone() {
		return loginPhone;
	}

	public void setLoginPhone(String loginPhone) {
		this.loginPhone = loginPhone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
