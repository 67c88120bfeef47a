/*
 * Fixtures for the car tests. photo() writes a small blank JPEG into the app's files directory,
 * and car() stores a car with fixed details plus one CarImg for it under a seller. carIntent()
 * builds the intent that opens the details screen for a car id.
 */
package com.torbetec.car.cars;

import android.content.Intent;


import com.torbetec.car.TestSupport;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.CarImg;
import com.torbetec.car.domain.User;

import java.io.File;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Fixtures for the car tests: a photo file, and a car saved for a seller as SellCarActivity saves it. */
class Cars {

	static File photo(String name) throws IOException {
		File f = new File(TestSupport.context().getFilesDir(), name);
		// An 8x6 RGB image written through ImageIO, so the file is a real decodable JPEG.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	static CarDetail car(User seller, String info, int flag) {
		CarDetail car = new CarDetail();
		car.setCarInfo(info);
		car.setcUser(seller);
		// Both the seller object and its id are stored on the car.
		car.setUserId(seller.getObjectId());
		car.setCarLocation("北京");
		car.setCarPrice(5.5f);
		car.setCarDistance(0.0f);
		car.setCarYearCheck("2020年3月");
		car.setContactName("张三");
		// The contact phone is the seller's username, which the call check in CarDetailsTest
		// expects.
		car.setContactPhone(seller.getUsername());
		car.setCarPic("file:/cover.jpg");
		car.setFlag(flag);
		// Saving first gives the car its object id, which the image row then points to.
		TestSupport.save(car);
		CarImg img = new CarImg();
		img.setCarId(car.getObjectId());
		img.setUrl("file:/img1.jpg");
		img.save(TestSupport.context(), null);
		// Idling lets the image save finish before the car is returned.
		TestSupport.idle();
		return car;
	}

	static Intent carIntent(String carId) {
		return new Intent(TestSupport.context(), com.torbetec.car.activity.CarDetailsActivity.class).putExtra("carId", carId);
	}
}
