package com.torbetec.car.backend;

import android.widget.HeaderViewListAdapter;


import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;

import java.util.ArrayList;
import java.util.List;

/** Cars put in the store the way SellCarActivity saves them, and the 找车 list as shown. */
class Cars {


	static CarDetail save(User seller, String info, int flag, float price, String location) {
		CarDetail car = new CarDetail();
		car.setcUser(seller);
		car.setUserId(seller.getObjectId());
		car.setCarInfo(info);
		car.setFlag(flag);
		car.setCarPrice(price);
		car.setCarLocation(location);
		car.setCarYearCheck("2015-06");
		TestSupport.save(car);
		return car;
	}

	static BuycarAdapter adapter(MainActivity main) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) ((android.widget.ListView) main
				.findViewById(R.id.listview_all_car_info)).getAdapter();
		return (BuycarAdapter) a.getWrappedAdapter();
	}

	/** The car infos of the 找车 list, top to bottom. */
	static List<String> shown(MainActivity main) {
		List<String> infos = new ArrayList<String>();
		for (CarDetail car : adapter(main).getCars()) {
			infos.add(car.getCarInfo());
		}
		return infos;
	}
}
