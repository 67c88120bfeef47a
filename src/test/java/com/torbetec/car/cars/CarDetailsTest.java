/*
 * Covers the car details screen. It checks how the screen is reached from the list, what it shows
 * about the seller, and how the collect, reserve, chat, seller-info, call, share and photo actions
 * behave. The cases are a loaded car, a failed load, the user's own car, sold and reserved cars,
 * and no login. seller() builds a decorated seller, open() builds the screen and waits for the car
 * to load, and next() names the next screen started.
 */
package com.torbetec.car.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CarDetailsActivity;
import com.torbetec.car.activity.ChatActivity;
import com.torbetec.car.activity.ImageBrowserActivity;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ReserveStepOneActivity;
import com.torbetec.car.activity.SalerInfoActivity;
import com.torbetec.car.domain.CarDetail;
import com.google.gson.JsonObject;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CarDetailsTest {

	/**
	 * Signs up a seller, gives it a contact name, the verified and fund flags and a rating, then
	 * stores these, leaving the seller as the current user.
	 */
	static User seller() {
		User seller = TestSupport.signUp("13900000009", "pw", 0);
		seller.setContact("老王");
		seller.setHasRenzheng(true);
		seller.setHasPayFund(true);
		seller.setFundMoney(200f);
		seller.setRateMain(9);
		seller.setCommentNum(2);
		seller.update(TestSupport.context(), null);
		// Idling lets the update finish before the seller is handed to Cars.car.
		TestSupport.idle();
		return seller;
	}

	static CarDetailsActivity open(Intent intent) throws InterruptedException {
		CarDetailsActivity page = Robolectric.buildActivity(CarDetailsActivity.class, intent).setup().get();
		TextView name = (TextView) page.findViewById(R.id.tv_carname_details);
		// The car loads off the main thread, so this alternates idling the main looper with 50 ms
		// sleeps, up to 100 rounds (about 5 s), until the name is filled in. On a timeout the page
		// is still returned and the later assertions fail.
		for (int i = 0; i < 100 && name.getText().length() == 0; i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		return page;
	}

	static String next(android.app.Activity a) {
		// Each call takes one started intent off Robolectric's queue, so calls must follow the
		// taps that started them, in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void buyerOpensACarFromTheListAndCollectsReservesChatsAndCalls() throws Exception {
		CarDetail car = Cars.car(seller(), "丰田 卡罗拉", 1);
		TestSupport.logout();
		User buyer = TestSupport.signUp("13800000001", "pw", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		ListView list = (ListView) main.findViewById(R.id.listview_all_car_info);
		// Position 1 holds the single saved car.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(car.getObjectId(), intent.getStringExtra("carId"));

		CarDetailsActivity page = open(intent);
		assertEquals("丰田 卡罗拉", ((TextView) page.findViewById(R.id.tv_carname_details)).getText().toString());
		assertEquals("老王", ((TextView) page.findViewById(R.id.tv_detail_saler_name)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_renzheng).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_saler_baozheng).getVisibility());
		// With rateMain 9 and commentNum 2, the star view's count field ends up at 4.
		assertEquals(4, (int) (Integer) ReflectionHelpers.getField(page.findViewById(R.id.star_saler_score), "mCount"));

		// The first tap stores a CollectCar row keyed by the current buyer's id and the car's id.
		page.findViewById(R.id.liner_favorate).performClick();
		TestSupport.idle();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		JsonObject collected = BmobStore.load(TestSupport.context(), "CollectCar").get(0).getAsJsonObject();
		assertEquals(buyer.getObjectId(), collected.get("userId").getAsString());
		assertEquals(car.getObjectId(), collected.get("carId").getAsString());
		// A second tap on an already collected car only reports it as collected.
		page.findViewById(R.id.liner_favorate).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.liner_pay_order).performClick();
		assertEquals(ReserveStepOneActivity.class.getName(), next(page));
		page.findViewById(R.id.liner_chat).performClick();
		assertEquals(ChatActivity.class.getName(), next(page));
		page.findViewById(R.id.detail_ll_othersrc).performClick();
		assertEquals(SalerInfoActivity.class.getName(), next(page));
		page.findViewById(R.id.liner_call).performClick();
		// Calling asks for confirmation first. Confirming dials the seller's username, which is
		// also the car's contact phone.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals("tel:13900000009", call.getDataString());
		// The subject joins car info, the year part of 2020年3月, the distance 0.0 and the price 5.5
		// with underscores.
		assertEquals("丰田 卡罗拉_2020年_0.0万公里_5.5万元", shared(page));

		((android.widget.Gallery) page.findViewById(R.id.gallery_car_img_cardetail)).performItemClick(null, 0, 0);
		Intent photos = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageBrowserActivity.class.getName(), photos.getComponent().getClassName());
		// The browser gets the CarImg urls saved for this car.
		assertEquals("file:/img1.jpg", photos.getStringArrayListExtra("photos").get(0));
	}

	/** Taps share and returns the title that goes to the chooser. */
	static String shared(CarDetailsActivity page) {
		page.findViewById(R.id.tv_share_cardetails).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		// Share goes through a chooser, and the subject sits on the wrapped send intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT);
	}

	@Test
	public void aCarThatFailedToLoadIsNeitherCollectedNorReservedAndAShortYearCheckStillShares() throws Exception {
		CarDetail car = Cars.car(seller(), "丰田 卡罗拉", 1);
		TestSupport.logout();
		TestSupport.signUp("13800000001", "pw", 0);
		// An unknown id makes the load fail, so the wait loop polls for the error toast instead of
		// the car name.
		CarDetailsActivity page = Robolectric.buildActivity(CarDetailsActivity.class, Cars.carIntent("noSuchCar")).setup().get();
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		assertEquals("获取数据错误！", ShadowToast.getTextOfLatestToast());
		// With no car loaded, collect asks the user to wait and reserve says the details are not
		// ready. Neither starts a screen or stores a collect row.
		page.findViewById(R.id.liner_favorate).performClick();
		assertEquals("请稍等！", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.liner_pay_order).performClick();
		assertEquals("车辆信息未加载完毕，请稍后！", ShadowToast.getTextOfLatestToast());
		TestSupport.idle();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(0, BmobStore.load(TestSupport.context(), "CollectCar").size());

		// With an empty year check the share still builds, leaving an empty year part before 年.
		car.setCarYearCheck("");
		car.update(TestSupport.context(), null);
		TestSupport.idle();
		assertEquals("丰田 卡罗拉_年_0.0万公里_5.5万元", shared(open(Cars.carIntent(car.getObjectId()))));
	}

	@Test
	public void reservingIsRefusedForOwnSoldOrReservedCarsAndWithoutLogin() throws Exception {
		// seller() leaves the seller signed in, so this car counts as the viewer's own.
		User seller = seller();
		CarDetail mine = Cars.car(seller, "本田 雅阁", 1);
		CarDetailsActivity page = open(Cars.carIntent(mine.getObjectId()));
		page.findViewById(R.id.liner_pay_order).performClick();
		assertEquals("您不能预定自己发布的车辆！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		// Flag 3 is a transferred car and shows the state badge. Flag 4 is already reserved.
		CarDetail sold = Cars.car(seller, "日产 轩逸", 3);
		CarDetail reserved = Cars.car(seller, "马自达 6", 4);
		TestSupport.logout();
		TestSupport.signUp("13800000001", "pw", 0);
		page = open(Cars.carIntent(sold.getObjectId()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_detail_car_state).getVisibility());
		page.findViewById(R.id.liner_pay_order).performClick();
		assertEquals("抱歉，车辆已转出，不能预定！", ShadowToast.getTextOfLatestToast());
		page = open(Cars.carIntent(reserved.getObjectId()));
		page.findViewById(R.id.liner_pay_order).performClick();
		assertEquals("抱歉，车辆已被预定！", ShadowToast.getTextOfLatestToast());

		TestSupport.logout();
		// Logged out, collecting sends the user to the login screen.
		page = open(Cars.carIntent(mine.getObjectId()));
		page.findViewById(R.id.liner_favorate).performClick();
		assertEquals(LoginActivity.class.getName(), next(page));
	}
}
