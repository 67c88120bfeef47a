/*
 * Bmob record of a CarDetail offered against a BuyCarEndity purchase request, with the sender's
 * name.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

import java.io.Serializable;

public class SendCar extends BmobObject implements Serializable {
	/**
	 * 发送车到车吧，申请求购人员审核车辆
	 */
	private String qiugouId;
	/**
	 * The linked request object, held next to the qiugouId string above. Each is set through its
	 * own setter, and nothing keeps them matching.
	 */
	private BuyCarEndity qiugou;
	private CarDetail sendCar;
	private String sendUserName;
	private String from;
	
	public String getQiugouId() {
		return qiugouId;
	}

	public void setQiugouId(String qiugouId) {
		this.qiugouId = qiugouId;
	}

	public CarDetail getSendCar() {
		return sendCar;
	}

	public void setSendCar(CarDetail sendCar) {
		this.sendCar = sendCar;
	}

	public BuyCarEndity getQiugou() {
		return qiugou;
	}

	public void setQiugou(BuyCarEndity qiugou) {
		this.qiugou = qiugou;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
}
