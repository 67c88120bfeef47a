/*
 * Bmob-stored record of a user name, phone and content text. Extending BmobObject lets the Bmob
 * SDK store it, and this class only writes its fields.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

public class Suggest extends BmobObject {
	private String userName;
	private String phone;
	private String content;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
