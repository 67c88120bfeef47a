/*
 * Bmob record of one comment on an order: who wrote it, who it targets, which car, the text, a
 * reply, three integer ratings and the linked ReserveCar. Both parties are held twice, as User
 * objects and as plain id strings.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

public class OrderComment extends BmobObject implements Serializable {

	/**
	 * 说明：order评价情况，包含了买车成功后，产生的订单，也包含了租车成功后产生的订单。
	 */
	private String orderId;// 目前为租车成功产生的预约定车的objectid
	private String cUserId;// 评论者id
	private User cUser;// 评论者
	private String carId;// 针对某车的评论
	private String tUserId;// 被评论者的id
	private User tUser;// 被评论者
	private String comment;// 评论
	private String reply;// 对评论回复
	/**
	 * Points to the reservation the comment belongs to, alongside the orderId string; setting one
	 * does not set the other.
	 */
	private ReserveCar reserveOrder;
	/**
	 * These boxed ratings read null until set. Their names match User's rateMain, rateDes and
	 * rateServe, but this class does not update those.
	 */
	private Integer mainRate;
	private Integer desRate;
	private Integer serveRate;
	private String from;

	/**
	 * The getter and setter names keep the field's lowercase t, as in gettUserId and settUser.
	 */
	public String gettUserId() {
		return tUserId;
	}

	public void settUserId(String tUserId) {
		this.tUserId = tUserId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getcUserId() {
		return cUserId;
	}

	public void setcUserId(String cUserId) {
		this.cUserId = cUserId;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public User gettUser() {
		return tUser;
	}

	public void settUser(User user) {
		this.tUser = user;
	}

	public User getcUser() {
		return cUser;
	}

	public void setcUser(User cUser) {
		this.cUser = cUser;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public ReserveCar getReserveOrder() {
		return reserveOrder;
	}

	public void setReserveOrder(ReserveCar reserveOrder) {
		this.reserveOrder = reserveOrder;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String desCar) {
		this.comment = desCar;
	}

	public Integer getMainRate() {
		return mainRate;
	}

	public void setMainRate(Integer mainRate) {
		this.mainRate = mainRate;
	}

	public Integer getDesRate() {
		return desRate;
	}

	public void setDesRate(Integer desRate) {
		this.desRate = desRate;
	}

	public Integer getServeRate() {
		return serveRate;
	}

	public void setServeRate(Integer serveRate) {
		this.serveRate = serveRate;
	}

}
