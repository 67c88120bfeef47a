/*
 * Carries ten string values as a plain bean; setters store whatever they get, null included, and
 * getters return it unchanged. Number-like fields such as score, price and count are also kept as
 * text, so a caller parses them before doing arithmetic. carorg, frameno and engineno share their
 * names with the car_org columns in MyHelper.
 */
package com.torbetec.car.weizhang.bean;

public class QueryHistory {
	private String lsprefixNum;
	private String lsprefix;
	private String lsnum;
	private String score;
	private String price;
	private String carorg;
	private String lstype;
	private String frameno;
	private String engineno;
	/**
	 * count is text like every other field, so a caller that compares counts must parse them
	 * first: as strings "10" sorts before "9".
	 */
	private String count;

	public String getLsprefixNum() {
		return lsprefixNum;
	}

	public void setLsprefixNum(String lsprefixNum) {
		this.lsprefixNum = lsprefixNum;
	}

	public String getLsprefix() {
		return lsprefix;
	}

	public void setLsprefix(String lsprefix) {
		this.lsprefix = lsprefix;
	}

	public String getLsnum() {
		return lsnum;
	}

	public void setLsnum(String lsnum) {
		this.lsnum = lsnum;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCarorg() {
		return carorg;
	}

	public void setCarorg(String carorg) {
		this.carorg = carorg;
	}

	public void setLstype(String lstype) {
		this.lstype = lstype;
	}

	public String getFrameno() {
		return frameno;
	}

	public void setFrameno(String frameno) {
		this.frameno = frameno;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
