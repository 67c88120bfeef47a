/*
 * Holds seven string values as a plain bean with a getter and setter each, storing input
 * unchecked. time, price and score stay text, so sorting by time or adding up price and score
 * means parsing them first; price and score carry the same names as in QueryHistory.
 */
package com.torbetec.car.weizhang.bean;

public class WeiZhangResponse {
	private String time;
	private String address;
	private String content;
	private String legalnum;
	private String price;
	private String score;
	private String illegalid;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLegalnum() {
		return legalnum;
	}

	public void setLegalnum(String legalnum) {
		this.legalnum = legalnum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIllegalid() {
		return illegalid;
	}

	public void setIllegalid(String illegalid) {
		this.illegalid = illegalid;
	}
}
