package com.torbetec.car.qiugou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.domain.User;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Steps the 求购 and service tests share: open a main tab, follow a started screen, answer a dialog, seed rows. */
class Qiugou {

	/** Starts the main screen on the given bottom tab. */
	static MainActivity main(int tabId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		((RadioButton) main.findViewById(tabId)).setChecked(true);
		TestSupport.idle();
		return main;
	}

	/** Checks that from started cls next, and answers that intent. */
	static Intent started(Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Starts the screen that from started next, which must be cls. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		return start(cls, started(from, cls));
	}

	static <T extends Activity> T start(Class<T> cls, Intent i) {
		T a = Robolectric.buildActivity(cls, i).setup().get();
		TestSupport.idle();
		return a;
	}

	/** Taps the positive (ok) or negative cell of the Custom_AlertDialog on screen. */
	static void dialog(boolean ok) {
		ShadowDialog.getLatestDialog().findViewById(ok ? R.id.ll_bt_ok : R.id.ll_bt_cancel).performClick();
		TestSupport.idle();
	}

	/** The list of the given fragment page of a screen. */
	static ListView list(FragmentActivity screen, Class<? extends Fragment> page) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.lv_select_car);
			}
		}
		throw new AssertionError("no page " + page.getSimpleName());
	}

	/** Taps row n (from 0) of an XListView, whose header takes position 0. */
	static void tap(ListView lv, int n) {
		lv.performItemClick(null, n + 1, 0);
		TestSupport.idle();
	}

	/** The rows an XListView shows, without its header and footer. */
	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Chooses item n of the list dialog on screen. */
	static void choose(int n) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(n);
		TestSupport.idle();
	}

	/** A car on sale (flag 1) as SellCarActivity saves it once reviewed. */
	static CarDetail car(User seller) {
		CarDetail car = new CarDetail();
		car.setCarInfo("本田 雅阁");
		car.setcUser(seller);
		car.setUserId(seller.getObjectId());
		car.setCarLocation("上海");
		car.setCarPrice(12f);
		car.setCarDistance(3f);
		car.setCarYearCheck("2018-05");
		car.setContactName("李四");
		car.setContactPhone(seller.getUsername());
		car.setFlag(1);
		car.save(TestSupport.context(), null);
		TestSupport.idle();
		return car;
	}

	/** A request as QiuGouPublicActivity saves it. */
	static BuyCarEndity request(User owner, boolean paid) {
		BuyCarEndity r = new BuyCarEndity();
		r.setCarInfo("大众 速腾");
		r.setCarPrice("10-15万");
		r.setCarLocation("上海");
		r.setCarYear("1-3年");
		r.setUserLocation("北京");
		r.setCarColor("白色");
		r.setCarNotes("要手动挡");
		r.setSendNum(0);
		r.setHasPayOrdder(paid);
		r.setcUser(owner);
		r.setFlag(1);
		r.setUserId(owner.getObjectId());
		r.setUserName(owner.getUsername());
		r.save(TestSupport.context(), null);
		TestSupport.idle();
		return r;
	}

	/** A service as ServicePublicActivity saves it, with the review flag given. */
	static ServiceEndity service(User owner, String info, float price, int flag) {
		ServiceEndity s = new ServiceEndity();
		s.setServiceInfo(info);
		s.setServicePrice(price);
		s.setServiceNote("三天办完");
		s.setBuyNum(0);
		s.setcUser(owner);
		s.setFlag(flag);
		s.setUserId(owner.getObjectId());
		s.setUserName(owner.getUsername());
		s.save(TestSupport.context(), null);
		TestSupport.idle();
		return s;
	}

	/** Idles the main looper until the condition holds (work done on a background thread). */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		TestSupport.idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
