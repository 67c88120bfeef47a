/*
 * Bmob record tying one image name and URL to a car by carId; only the URL can be read back here.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

public class CarImg extends BmobObject {
	private String imgName;
	private String carId;
	private String url;

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
