package com.torbetec.car.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** An admin, rows put in the store, screens started the way their callers start them, and lists. */
class Admin {

	/** Signs a user up and sets isAdmin on the stored row, as the backend's console would. */
	static User login(String phone) {
		User me = TestSupport.signUp(phone, "123456", 0f);
		User a = new User();
		a.setIsAdmin(true);
		a.update(TestSupport.context(), me.getObjectId(), null);
		TestSupport.idle();
		return me;
	}


	static CarDetail car(User seller, String info, int flag) {
		CarDetail car = new CarDetail();
		car.setcUser(seller);
		car.setUserId(seller.getObjectId());
		car.setCarInfo(info);
		car.setFlag(flag);
		car.setCarPrice(5f);
		car.setCarYearCheck("2018-05");
		return TestSupport.save(car);
	}

	/** The stored row of o's table with o's objectId. */
	@SuppressWarnings("unchecked")
	static <T extends BmobObject> T stored(T o) {
		for (Object r : BmobStore.all(TestSupport.context(), o.getClass())) {
			if (((BmobObject) r).getObjectId().equals(o.getObjectId())) {
				return (T) r;
			}
		}
		throw new AssertionError("no row " + o.getObjectId());
	}

	/** A field of o's stored row as text, for fields the domain class has no getter for. */
	static String field(BmobObject o, String key) {
		JsonObject row = BmobStore.row(BmobStore.load(TestSupport.context(), BmobStore.table(o.getClass())), "objectId", o.getObjectId());
		return row == null || !row.has(key) ? null : row.get(key).getAsString();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.idle();
		return a;
	}

	/** Runs the main looper until done holds (some screens load on a thread), at most ~5 s. */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		TestSupport.idle();
	}

	/** The intent of the next activity the screen started. */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps the ok cell of the Custom_AlertDialog on screen. */
	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
	}

	/** Picks item i of the item list dialog on screen. */
	static void item(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		TestSupport.idle();
	}

	static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static Object row(ListView lv, int i) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i);
	}

	/** Taps row i of an XListView (its header is position 0). */
	static void tap(ListView lv, int i) {
		lv.performItemClick(null, i + 1, 0);
		TestSupport.idle();
	}
}
