/*
 * Extends the Bmob chat user with the app's profile and account fields. These are contact, sign,
 * location, money and fund amounts, and the verification, fund-paid, admin and lock flags. There
 * are also an invitation name, sold and unsold car counts, a comment count, three ratings and two
 * BmobRelation links. Every instance field is a boxed or object type, so each reads null until set
 * or loaded. Some fields are declared after their accessors, and Java ignores that order.
 */
package com.torbetec.car.domain;

import cn.bmob.im.bean.BmobChatUser;
import cn.bmob.v3.datatype.BmobRelation;

import java.io.Serializable;

public class User extends BmobChatUser implements Serializable {
	private Boolean hasLock;

	public Boolean getHasLock() {
		return hasLock;
	}

	public void setHasLock(Boolean hasLock) {
		this.hasLock = hasLock;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	private String from;

	public Integer getNoSaledCarNumber() {
		return noSaledCarNumber;
	}

	public void setNoSaledCarNumber(Integer noSaledCarNumber) {
		this.noSaledCarNumber = noSaledCarNumber;
	}

	public Integer getSaledCarNumber() {
		return saledCarNumber;
	}

	public void setSaledCarNumber(Integer saledCarNumber) {
		this.saledCarNumber = saledCarNumber;
	}

	private Integer noSaledCarNumber;
	private Integer saledCarNumber;

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public Float getMoney() {
		return money;
	}

	public void setMoney(Float money) {
		this.money = money;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Boolean getHasRenzheng() {
		return hasRenzheng;
	}

	public void setHasRenzheng(Boolean hasRenzheng) {
		this.hasRenzheng = hasRenzheng;
	}

	public Boolean getHasPayFund() {
		return hasPayFund;
	}

	public void setHasPayFund(Boolean hasPayFund) {
		this.hasPayFund = hasPayFund;
	}

	public Float getFundMoney() {
		return fundMoney;
	}

	public void setFundMoney(Float fundMoney) {
		this.fundMoney = fundMoney;
	}

	/**
	 * The getter is named getIsAdmin after the isAdmin field. The Boolean reads null until set, so
	 * unboxing it in a condition throws NullPointerException.
	 */
	public Boolean getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getInvationName() {
		return invationName;
	}

	public void setInvationName(String invationName) {
		this.invationName = invationName;
	}

	public BmobRelation getFavorite() {
		return favorite;
	}

	public void setFavorite(BmobRelation favorite) {
		this.favorite = favorite;
	}

	public BmobRelation getFavCar() {
		return favCar;
	}

	public void setFavCar(BmobRelation favCar) {
		this.favCar = favCar;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public Integer getRateMain() {
		return rateMain;
	}

	public void setRateMain(Integer rateMain) {
		this.rateMain = rateMain;
	}

	public Integer getRateDes() {
		return rateDes;
	}

	public void setRateDes(Integer rateDes) {
		this.rateDes = rateDes;
	}

	public Integer getRateServe() {
		return rateServe;
	}

	public void setRateServe(Integer rateServe) {
		this.rateServe = rateServe;
	}

	/**
	 * Fixed at 1 so that serialized instances still deserialize after compatible field changes.
	 * Changing it makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String contact;
	private Float money;
	private String sign;
	private String location;
	// 判断是否已经认证，默认为false
	private Boolean hasRenzheng;
	private Boolean hasPayFund;
	private Float fundMoney;
	private Boolean isAdmin;// 默认为false
	private String invationName;// 表示申请大众会员的邀请码，邀请人的信息

	// 我的喜欢
	private BmobRelation favorite;// 可以查询收藏的信息
	// 关注列表
	private BmobRelation favCar;// 可以查询关注的信息
	// 评价数量
	private Integer commentNum;
	/**
	 * These ratings sit beside commentNum. OrderComment has matching mainRate, desRate and
	 * serveRate, but nothing in this class combines them.
	 */
	private Integer rateMain;
	private Integer rateDes;
	private Integer rateServe;

}
