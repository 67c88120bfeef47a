/*
 * Bmob record linking a user to a car, each both by id string and by object reference; only the
 * car object has a getter.
 */
package com.torbetec.car.domain;

import cn.bmob.v3.BmobObject;

public class CollectCar extends BmobObject {
	private String userId;
	private User cUser;
	private CarDetail cCar;
	private String carId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setcUser(User cUser) {
		this.cUser = cUser;
	}

	public CarDetail getcCar() {
		return cCar;
	}

	public void setcCar(CarDetail cCar) {
		this.cCar = cCar;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}
}
