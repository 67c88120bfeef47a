/*
 * Plain bean, neither a Bmob record nor Serializable, for a car number with contact name, phone,
 * user id, picture URL, creation time, failure reason and state.
 */
package com.torbetec.car.domain;

public class QueryCarInfo {
	private String carNumber;
	/**
	 * sContact and sPhone have setters only, named setsContact and setsPhone after the fields.
	 */
	private String sContact;
	private String sPhone;
	private String userId;
	private String picUrl;
	private String createTime;
	private String failReason;
	/**
	 * int state reads 0 until set, like the other unset primitive fields.
	 */
	private int state;

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setsContact(String sContact) {
		this.sContact = sContact;
	}

	public void setsPhone(String sPhone) {
		this.sPhone = sPhone;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
