/*
 * Bmob record that is also Serializable, so it can be written whole with Java serialization.
 * Price, year, number and the other car fields are strings. sendNum, flag and hasPayOrdder are
 * boxed and stay null until set.
 */
package com.torbetec.car.domain;

import java.io.Serializable;

import cn.bmob.v3.BmobObject;

/**
 * With no serialVersionUID declared, Java derives one from the class shape, so adding or removing
 * members makes previously serialized copies unreadable.
 */
public class BuyCarEndity extends BmobObject implements Serializable {
	private String carInfo;
	private String carPrice;
	private String carLocation;
	private String carYear;
	private String userLocation;
	private String carColor;
	private String carNotes;
	private String carNumber;
	private Integer sendNum;
	/**
	 * Boolean rather than boolean: null means never set, and testing a null getHasPayOrdder in an
	 * if throws NullPointerException.
	 */
	private Boolean hasPayOrdder;
	/**
	 * Set separately from userId; nothing here keeps the two in step. Java serialization of this
	 * object also writes cUser, which must then be Serializable itself.
	 */
	private User cUser;
	private Integer flag;
	private String userId;
	private String userName;

	public String getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(String carInfo) {
		this.carInfo = carInfo;
	}

	public String getCarPrice() {
		return carPrice;
	}

	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}

	public String getCarLocation() {
		return carLocation;
	}

	public void setCarLocation(String carLocation) {
		this.carLocation = carLocation;
	}

	public String getCarYear() {
		return carYear;
	}

	public void setCarYear(String carYear) {
		this.carYear = carYear;
	}

	public String getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public String getCarNotes() {
		return carNotes;
	}

	public void setCarNotes(String carNotes) {
		this.carNotes = carNotes;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public Integer getSendNum() {
		return sendNum;
	}

	public void setSendNum(Integer sendNum) {
		this.sendNum = sendNum;
	}

	public Boolean getHasPayOrdder() {
		return hasPayOrdder;
	}

	public void setHasPayOrdder(Boolean hasPayOrdder) {
		this.hasPayOrdder = hasPayOrdder;
	}

	public User getcUser() {
		return cUser;
	}

	public void setcUser(User cUser) {
		this.cUser = cUser;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
