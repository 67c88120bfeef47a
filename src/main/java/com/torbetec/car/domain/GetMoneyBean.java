/*
 * Plain bean, neither a Bmob record nor Serializable, holding a type, contact, phone, account,
 * user id, amount, creation time, failure reason and state.
 */
package com.torbetec.car.domain;

public class GetMoneyBean {
	private String type;
	private String contact;
	private String phone;
	private String account;
	private String userId;
	/**
	 * Primitive float: unset money reads 0.0, and float keeps about seven significant digits, so
	 * 12345.67 is stored as 12345.669921875.
	 */
	private float money;
	/**
	 * Kept as a String; nothing here parses or formats it.
	 */
	private String createTime;
	private String failReason;
	/**
	 * int state reads 0 until set; its values are not defined in this class.
	 */
	private int state;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFailReason() {
		return failReason;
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
