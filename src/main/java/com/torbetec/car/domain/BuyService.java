/*
 * Bmob record tying a buying User to a purchased ServiceEndity, with the service id and the buyer
 * name also held as plain strings.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

public class BuyService extends BmobObject implements Serializable {
	/**
	 * Set separately from service; no setter here keeps the id and the linked object in step.
	 */
	private String serviceId;
	private User buyUser;
	private ServiceEndity service;
	private String buyUserName;
	private String from;
	
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public User getBuyUser() {
		return buyUser;
	}

	public void setBuyUser(User buyUser) {
		this.buyUser = buyUser;
	}

	public ServiceEndity getService() {
		return service;
	}

	public void setService(ServiceEndity service) {
		this.service = service;
	}

	public String getBuyUserName() {
		return buyUserName;
	}

	public void setBuyUserName(String buyUserName) {
		this.buyUserName = buyUserName;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
}
