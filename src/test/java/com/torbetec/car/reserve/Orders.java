package com.torbetec.car.reserve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.OrderDetailActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import org.robolectric.Robolectric;

/** Fixtures of the reservation tests: users as registration leaves them, a car on sale, an order. */
class Orders {

	static User user(String phone, float money) {
		User u = TestSupport.signUp(phone, "pw", money);
		u.setHasLock(false);
		u.update(TestSupport.context(), null);
		TestSupport.idle();
		return u;
	}

	static void login(String phone) {
		BmobUser u = new BmobUser();
		u.setUsername(phone);
		u.setPassword("pw");
		u.login(TestSupport.context(), (SaveListener) null);
		TestSupport.idle();
	}

	static CarDetail car(User seller) {
		CarDetail car = new CarDetail();
		car.setCarInfo("大众 速腾");
		car.setcUser(seller);
		car.setUserId(seller.getObjectId());
		car.setCarPrice(8f);
		car.setCarYearCheck("2015-06");
		car.setCarDistance(5f);
		car.setContactName("王");
		car.setContactPhone(seller.getUsername());
		car.setFlag(1);
		car.save(TestSupport.context(), null);
		TestSupport.idle();
		return car;
	}

	/** An order in the given state (1 = saved by step one, 2 = deposit paid, 3 = seller confirmed). */
	static ReserveCar order(User buyer, User seller, int state) {
		CarDetail car = car(seller);
		if (state > 1) {
			car.setFlag(4);
			car.update(TestSupport.context(), null);
		}
		ReserveCar order = new ReserveCar();
		order.setsCar(car);
		order.setsUser(buyer);
		order.setCarUser(seller);
		order.setSeeUserId(buyer.getObjectId());
		order.setCarUserId(seller.getObjectId());
		order.setsContact("李");
		order.setsPhone(buyer.getUsername());
		order.setsDate("2026-12-20");
		order.setState(state);
		order.save(TestSupport.context(), null);
		TestSupport.idle();
		return order;
	}

	static <T> T row(Class<T> cls, String id) {
		for (T o : BmobStore.all(TestSupport.context(), cls)) {
			if (((cn.bmob.v3.BmobObject) o).getObjectId().equals(id)) {
				return o;
			}
		}
		return null;
	}

	static float money(User u) {
		return row(User.class, u.getObjectId()).getMoney();
	}

	/** The first order row of the ReserveFragment tab that fragment cls shows, as its list draws it. */
	static View firstRow(FragmentActivity host, Class<? extends Fragment> cls) {
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				ListView list = (ListView) f.getView().findViewById(R.id.lv_select_car);
				return list.getAdapter().getView(1, null, list);
			}
		}
		throw new AssertionError("no tab " + cls.getSimpleName());
	}

	/** The order page as the order lists open it: flag 1 for the buyer, 2 for the seller. */
	static Activity detail(int flag, ReserveCar order) {
		Activity a = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("flag", flag).putExtra("orderId", order.getObjectId())).setup().get();
		TestSupport.idle();
		return a;
	}

	/** Starts the activity that from started last, as the system would. */
	static Activity next(Activity from, Class<? extends Activity> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, i).setup().get();
		TestSupport.idle();
		return a;
	}
}
