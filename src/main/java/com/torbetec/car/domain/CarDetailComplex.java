/*
 * Extends CarDetail with a user-car id and four counters for cars selling, sold, awaiting review
 * and reviewed.
 */
package com.torbetec.car.domain;

public class CarDetailComplex extends CarDetail{
	/**
	 * An id string held in addition to whatever CarDetail carries; this class sets no link between
	 * them.
	 */
	private String userCarId;
	/**
	 * 出售中的车辆
	 */
	private Integer sellingNumber;
	/**
	 * 已经出售
	 */
	private Integer selledNumber;
	/**
	 * 待审核
	 */
	private Integer checkingNumber;
	/**
	 * 已审核
	 */
	private Integer checkedNumber;

	public String getUserCarId() {
		return userCarId;
	}

	public void setUserCarId(String userCarId) {
		this.userCarId = userCarId;
	}

	/**
	 * The counters are boxed Integer, so null means not set, and unboxing a null to int throws
	 * NullPointerException.
	 */
	public Integer getSellingNumber() {
		return sellingNumber;
	}

	public void setSellingNumber(Integer sellingNumber) {
		this.sellingNumber = sellingNumber;
	}

	public Integer getSelledNumber() {
		return selledNumber;
	}

	public void setSelledNumber(Integer selledNumber) {
		this.selledNumber = selledNumber;
	}

	public Integer getCheckingNumber() {
		return checkingNumber;
	}

	public void setCheckingNumber(Integer checkingNumber) {
		this.checkingNumber = checkingNumber;
	}

	public Integer getCheckedNumber() {
		return checkedNumber;
	}

	public void setCheckedNumber(Integer checkedNumber) {
		this.checkedNumber = checkedNumber;
	}
	
}
