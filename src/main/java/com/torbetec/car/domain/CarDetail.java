/*
 * Bmob record describing one car, with its owner as both cUser and userId, contact details, a
 * picture string, a flag and a failure message. It is Serializable, so it can be written whole
 * with Java serialization, which also writes cUser.
 */
package com.torbetec.car.domain;

import java.io.Serializable;

import cn.bmob.v3.BmobObject;

/**
 * With no serialVersionUID declared, changing the members changes the derived one and breaks
 * reading copies serialized earlier.
 */
public class CarDetail extends BmobObject implements Serializable {
	private String carInfo;
	private User cUser;
	private String userId;
	private String carLocation;
	/**
	 * Float, so null until set; unboxing a missing distance into a float throws
	 * NullPointerException.
	 */
	private Float carDistance;
	private String carColor;
	/**
	 * The price is a Float here, while BuyCarEndity keeps its price as a String; convert when
	 * moving values between the two.
	 */
	private Float carPrice;
	private String carNotes;
	private String contactPhone;
	private String contactName;
	private String carYearCheck;
	private String carNumber;
	/**
	 * A single String, not a list like Feed.picList.
	 */
	private String carPic;
	/**
	 * Boxed Integer: null until set, which differs from 0.
	 */
	private Integer flag;
	private String failMess;
	/**
	 * carState and from have setters only, with no getters in this class.
	 */
	private String carState;
	private String from;

	public String getCarInfo() {
		return carInfo;
	}

	public void setCarInfo(String carInfo) {
		this.carInfo = carInfo;
	}

	public User getcUser() {
		return cUser;
	}

	public void setcUser(User cUser) {
		this.cUser = cUser;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCarLocation() {
		return carLocation;
	}

	public void setCarLocation(String carLocation) {
		this.carLocation = carLocation;
	}

	public Float getCarDistance() {
		return carDistance;
	}

	public void setCarDistance(Float carDistance) {
		this.carDistance = carDistance;
	}

	public String getCarColor() {
		return carColor;
	}

	public void setCarColor(String carColor) {
		this.carColor = carColor;
	}

	public Float getCarPrice() {
		return carPrice;
	}

	public void setCarPrice(Float carPrice) {
		this.carPrice = carPrice;
	}

	public String getCarNotes() {
		return carNotes;
	}

	public void setCarNotes(String carNotes) {
		this.carNotes = carNotes;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getCarYearCheck() {
		return carYearCheck;
	}

	public void setCarYearCheck(String carYearCheck) {
		this.carYearCheck = carYearCheck;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarPic() {
		return carPic;
	}

	public void setCarPic(String carPic) {
		this.carPic = carPic;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getFailMess() {
		return failMess;
	}

	public void setFailMess(String failMess) {
		this.failMess = failMess;
	}

	public void setCarState(String carState) {
		this.carState = carState;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
