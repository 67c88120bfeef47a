/*
 * Bmob record with four String fields: userName, method, message and from, each with a getter and
 * setter; unset fields stay null.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

public class AcountException extends BmobObject {
	private String userName;
	private String method;
	/**
	 * A field of this record, unrelated to any Throwable message: the class extends BmobObject,
	 * not Exception.
	 */
	private String message;
	private String from;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
