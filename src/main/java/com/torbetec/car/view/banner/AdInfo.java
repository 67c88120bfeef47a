package com.torbetec.car.view.banner;

/** One ad of the banner: its picture, the page it opens and whether it opens one. */
public class AdInfo {

	private String imgUrl;
	private String hrefUrl;
	private String desc;
	private boolean clickable;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
