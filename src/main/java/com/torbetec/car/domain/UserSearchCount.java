/*
 * Bmob-stored per-user record, keyed by userId and username, that holds a shixinCount. The count
 * is an Integer and is null until set.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

public class UserSearchCount extends BmobObject {
	private String userId;
	private String username;
	private Integer shixinCount;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Integer getShixinCount() {
		return shixinCount;
	}

	public void setShixinCount(Integer shixinCount) {
		this.shixinCount = shixinCount;
	}
}
