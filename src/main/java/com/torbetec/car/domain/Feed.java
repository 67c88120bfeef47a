/*
 * Bmob record for a post with an author, text, a list of picture strings, a love count and a flag,
 * Serializable so it can be written whole.
 */
package com.torbetec.car.domain;

import java.io.Serializable;
import java.util.List;

import cn.bmob.v3.BmobObject;

public class Feed extends BmobObject implements Serializable {
	private User author;
	private String content;
	private List<String> picList;
	/**
	 * Integer, so null until set; unboxing a missing love count throws NullPointerException.
	 */
	private Integer love;
	private Integer flag;
	/**
	 * transient: Java serialization skips myFav and myLove, so a deserialized Feed has both false
	 * until set again.
	 */
	private transient boolean myFav;
	private transient boolean myLove;

	public User getAuthor() {
		return author;
	}

	public void setAuthor(User author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPicList() {
		return picList;
	}

	public void setPicList(List<String> picList) {
		this.picList = picList;
	}

	public Integer getLove() {
		return love;
	}

	public void setLove(Integer love) {
		this.love = love;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public boolean getMyFav() {
		return myFav;
	}

	public void setMyFav(boolean myFav) {
		this.myFav = myFav;
	}

	public boolean getMyLove() {
		return myLove;
	}

	public void setMyLove(boolean myLove) {
		this.myLove = myLove;
	}
}
