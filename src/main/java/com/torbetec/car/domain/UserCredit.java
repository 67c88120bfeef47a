/*
 * Bmob-stored credit record that links a user to two image URLs, a source, a state and a fail
 * reason. The user is held both as a User reference and as userId and username strings. Only state
 * has both a getter and a setter, and failReason can only be read here.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

public class UserCredit extends BmobObject {
	private String urlCard;
	private String urlPaper;
	private User user;
	private String userId;
	private String username;
	private String from;
	/**
	 * An Integer rather than an int, so it stays null until setState is called, and callers that
	 * compare it must allow for null.
	 */
	private Integer state;
	private String failReason;

	public void setUrlCard(String urlCard) {
		this.urlCard = urlCard;
	}

	public void setUrlPaper(String urlPaper) {
		this.urlPaper = urlPaper;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getFailReason() {
		return failReason;
	}
}
