/*
 * Bmob record holding a user id, a User reference, type, money, from and note; only type and money
 * have getters.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

public class AcountBean extends BmobObject {
	private String userId;
	private User aUser;
	/**
	 * Both Integer and Float are boxed, so they stay null until set, and unboxing a null getType
	 * or getMoney throws NullPointerException.
	 */
	private Integer type;
	private Float money;
	private String from;
	private String note;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setaUser(User aUser) {
		this.aUser = aUser;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Float getMoney() {
		return money;
	}

	public void setMoney(Float money) {
		this.money = money;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
