/*
 * Holds six string values as a plain bean, with one getter and one setter per field and no checks
 * or conversion, so null or any text is stored and returned as given. Its field names match the
 * six text columns besides _id that MyHelper creates in the car_org table.
 */
package com.torbetec.car.weizhang.bean;

public class CarOrgResponse {
	private String province;
	private String lsprefix;
	private String lsnum;
	private String carorg;
	private String frameno;
	private String engineno;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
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

	public String getCarorg() {
		return carorg;
	}

	public void setCarorg(String carorg) {
		this.carorg = carorg;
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
}
