package com.torbetec.car.main;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;


import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.SearchActivity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;

import org.robolectric.Robolectric;

/** The main screen as the launcher starts it, its pages, and cars and users in the store. */
class Tabs {

	static MainActivity main() {
		// The page, region and search region are static and outlive a test.
		MainActivity.currentPage = 0;
		MainActivity.serarchCity = null;
		SearchActivity.serarchCity = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		return main;
	}

	/** Taps a bottom tab and gives the page it shows. */
	static <T extends Fragment> T show(MainActivity main, int tab, Class<T> page) {
		((RadioButton) main.findViewById(tab)).setChecked(true);
		TestSupport.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f) && f.getView() != null) {
				return page.cast(f);
			}
		}
		throw new AssertionError(page.getSimpleName() + " is not shown");
	}

	static CarDetail car(String info, String location, float price, int flag) {
		CarDetail car = new CarDetail();
		car.setCarInfo(info);
		car.setCarLocation(location);
		car.setCarPrice(price);
		car.setCarYearCheck("2020年3月");
		car.setFlag(flag);
		return TestSupport.save(car);
	}


	/** Sets isAdmin on the user's row, as the backend's console would. */
	static void admin(User u) {
		User a = new User();
		a.setIsAdmin(true);
		a.update(TestSupport.context(), u.getObjectId(), null);
		TestSupport.idle();
	}

	/** The rows of a list, without its header and footer. */
	static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static Object row(ListView lv, int i) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** A finger put down on a view, as the filter bars listen for. */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestSupport.idle();
	}
}
