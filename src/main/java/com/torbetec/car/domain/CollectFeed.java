/*
 * Bmob record of a User collecting a Feed, with the user's id also stored as a plain string.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

public class CollectFeed extends BmobObject implements Serializable {

	/**
	 * The accessor names keep the field's lowercase c, giving getcUser and setcUser.
	 */
	private User cUser;
	private Feed cFeed;
	private String from;
	private String userId;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public User getcUser() {
		return cUser;
	}

	public void setcUser(User cUser) {
		this.cUser = cUser;
	}

	public Feed getcFeed() {
		return cFeed;
	}

	public void setcFeed(Feed cFeed) {
		this.cFeed = cFeed;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

}
