/*
 * Bmob record of a car reservation. It holds the reserving User, the seller, the CarDetail
 * reserved, a contact phone and name, a date string, and a numeric state. It also holds a
 * cancel-type code with its reason and the id of a later comment. The seller appears both as
 * carUser and as the carUserId string.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

public class ReserveCar extends BmobObject implements Serializable {
	private User sUser;// 预约者
	private User carUser;// 车辆卖者
	private CarDetail sCar;
	private String sPhone;
	private String sContact;
	/**
	 * The date is kept as text; nothing here parses or checks its format.
	 */
	private String sDate;
	/**
	 * Boxed, so it reads null until set, and two states compare by value only through equals.
	 */
	private Integer state;// 已经支付定金，待同意退款、已完成（租车完成、定金不退、成功提供定车预约状态）、用户未支付定金已退款
	/**
	 * The codes are strings, so they are matched as text rather than as numbers.
	 */
	private String cancleType;// 撤销定车预约：0，同意定车预约:1，拒绝定车预约：2，未确认，一般用于未进行表态阶段
	private String cancleReason;// 因为拒绝定车预约、撤销定车预约产生的理由
	/**
	 * A plain id string. OrderComment points back through its reserveOrder field, and neither
	 * class fills in the other.
	 */
	private String commentId;// 评论的id
	private String from;
	private String seeUserId;
	private String carUserId;

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getsDate() {
		return sDate;
	}

	public void setsDate(String sDate) {
		this.sDate = sDate;
	}

	public String getsContact() {
		return sContact;
	}

	public void setsContact(String sContact) {
		this.sContact = sContact;
	}

	public String getsPhone() {
		return sPhone;
	}

	public void setsPhone(String sPhone) {
		this.sPhone = sPhone;
	}

	public CarDetail getsCar() {
		return sCar;
	}

	public void setsCar(CarDetail sCar) {
		this.sCar = sCar;
	}

	public User getsUser() {
		return sUser;
	}

	public void setsUser(User sUser) {
		this.sUser = sUser;
	}

	public User getCarUser() {
		return carUser;
	}

	public void setCarUser(User carUser) {
		this.carUser = carUser;
	}

	public String getSeeUserId() {
		return seeUserId;
	}

	public void setSeeUserId(String seeUserId) {
		this.seeUserId = seeUserId;
	}

	public String getCarUserId() {
		return carUserId;
	}

	public void setCarUserId(String carUserId) {
		this.carUserId = carUserId;
	}

	public String getCancleType() {
		return cancleType;
	}

	public void setCancleType(String cancleType) {
		this.cancleType = cancleType;
	}

	public String getCancleReason() {
		return cancleReason;
	}

	public void setCancleReason(String cancleReason) {
		this.cancleReason = cancleReason;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

}
