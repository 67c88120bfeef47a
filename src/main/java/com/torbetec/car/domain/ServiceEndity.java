/*
 * Bmob record of a service offered by a user. It holds the publisher as an id, a User and a name,
 * plus notes, info text, a price and a review flag. It also has purchase counters, a payment
 * marker, a rejection message and a source tag. The flag field carries the review and visibility
 * codes listed on it.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

public class ServiceEndity extends BmobObject implements Serializable {
	/**
	 * The publisher is held three ways (userId, cUser, userName), each set by its own setter.
	 */
	private String userId;
	private User cUser;
	private String userName;
	private String serviceNote;
	/**
	 * 活动的简介
	 */
	private String serviceInfo;
	/**
	 * 服务的发布价格
	 */
	private Float servicePrice;
	/**
	 * 0正常提交，平台信息待审核，1通过审核，可以购买，2个人中心的服务隐藏发布者，3发布的服务，以及个人中心的服务都要隐藏。
	 */
	private Integer flag;// 0正常提交
	/**
	 * On an object built with new, this reads null rather than false until setHasPayOrdder is
	 * called, since a Boolean field starts as null.
	 */
	private Boolean hasPayOrdder;//默认是false，真正下了订单后设置为true。
	/**
	 * buyNum and serviceNumber are both boxed counters that read null until set; this class does
	 * not relate one to the other.
	 */
	private Integer buyNum;
	private Integer serviceNumber;
	/**
	 * 不合法的提示说明
	 */
	private String failMess;
	/**
	 * 标志是从哪个activity传递而来
	 */
	private String from;
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public User getcUser() {
		return cUser;
	}

	public void setcUser(User cUser) {
		this.cUser = cUser;
	}

	public Integer getServiceNumber() {
		return serviceNumber;
	}

	public void setServiceNumber(Integer serviceNumber) {
		this.serviceNumber = serviceNumber;
	}

	public Integer getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(Integer buyNum) {
		this.buyNum = buyNum;
	}

	public String getServiceNote() {
		return serviceNote;
	}

	public void setServiceNote(String serviceNote) {
		this.serviceNote = serviceNote;
	}

	public String getServiceInfo() {
		return serviceInfo;
	}

	public void setServiceInfo(String serviceInfo) {
		this.serviceInfo = serviceInfo;
	}

	public Float getServicePrice() {
		return servicePrice;
	}

	public void setServicePrice(Float servicePrice) {
		this.servicePrice = servicePrice;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public Boolean getHasPayOrdder() {
		return hasPayOrdder;
	}

	public void setHasPayOrdder(Boolean hasPayOrdder) {
		this.hasPayOrdder = hasPayOrdder;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFailMess() {
		return failMess;
	}

	public void setFailMess(String failMess) {
		this.failMess = failMess;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
}
