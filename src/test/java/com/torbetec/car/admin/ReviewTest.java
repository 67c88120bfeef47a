/*
 * Drives the admin review flows. It goes from the user-centre tab of the main screen into the
 * review hub and its three tabs of cars, services and posts awaiting review. It then covers the
 * car review screen's approve and reject paths and the service review screen's pass and fail
 * paths. Items are stored directly with flag 0 before an admin signs in, and outcomes are read
 * from the stored rows, the toasts and the SMS outbox file. Screens that load off the main thread
 * are polled with Admin.until before use.
 */
package com.torbetec.car.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.ManageCarDetailsActivity;
import com.torbetec.car.activity.ManageCarFrag;
import com.torbetec.car.activity.ManageFeedFrag;
import com.torbetec.car.activity.ManageFragment;
import com.torbetec.car.activity.ManageServiceDetailActivity;
import com.torbetec.car.activity.ManageServiceFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.domain.User;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The review hub from 个人中心: cars, services and 发现 posts awaiting review, and each review. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/**
	 * The hub's fragment manager can hold more than one page, so only an instance of the asked-for
	 * class with a created view counts. It throws if that tab has not been shown yet.
	 */
	private static ListView list(ManageFragment hub, Class<? extends Fragment> page) {
		for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.lv_select_car);
			}
		}
		throw new AssertionError(page.getSimpleName() + " is not shown");
	}

	private static ServiceEndity service(User seller, String info) {
		ServiceEndity s = new ServiceEndity();
		s.setcUser(seller);
		s.setUserId(seller.getObjectId());
		s.setServiceInfo(info);
		s.setServicePrice(30f);
		s.setBuyNum(0);
		s.setFlag(0);
		return TestSupport.save(s);
	}

	/** The review page of car, once it shows the car's name. */
	private static ManageCarDetailsActivity review(final CarDetail car) throws Exception {
		// Starts the car review with the carId extra, then polls until the name view shows the
		// car's info. If that never happens within about 5 s, Admin.until just returns and later
		// assertions fail instead.
		final ManageCarDetailsActivity review = Admin.start(ManageCarDetailsActivity.class,
				new Intent().putExtra("carId", car.getObjectId()));
		Admin.until(new Callable<Boolean>() {
			public Boolean call() {
				// Relies on the car having non-null info; every car passed here has it set.
				return car.getCarInfo().equals(((TextView) review.findViewById(R.id.tv_carname_details)).getText().toString());
			}
		});
		return review;
	}

	@Test
	public void theHubFromTheUserCentreListsWhatAwaitsReviewInItsThreeTabs() {
		User seller = TestSupport.signUp("13900000001", "123456", 0f);
		CarDetail waiting = Admin.car(seller, "待审宝马", 0);
		Admin.car(seller, "在售奥迪", 1);
		service(seller, "上门验车");
		Feed post = new Feed();
		post.setAuthor(seller);
		post.setContent("新车到店");
		post.setFlag(0);
		TestSupport.save(post);
		Admin.login("13900000002");

		// currentPage is a static field, so it is reset to 0 before building the screen; otherwise
		// a value left by an earlier test in the same process could carry over.
		MainActivity.currentPage = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_user)).setChecked(true);
		TestSupport.idle();
		// The user-centre row starts the hub; its intent is replayed through Admin.start so the
		// hub gets the same extras.
		main.findViewById(R.id.rl_my_manage).performClick();
		Intent open = Admin.next(main);
		ManageFragment hub = Admin.start(ManageFragment.class, open);

		ListView cars = list(hub, ManageCarFrag.class);
		// Only the flag-0 car is listed; the flag-1 car already on sale is not.
		assertEquals(1, Admin.rows(cars));
		Admin.tap(cars, 0);
		Intent details = Admin.next(hub);
		assertEquals(ManageCarDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(waiting.getObjectId(), details.getStringExtra("carId"));

		// ordertab2 and ordertab3 switch to the services and posts pages. Idling lets the page's
		// view be created before list() looks for it.
		hub.findViewById(R.id.ordertab2).performClick();
		TestSupport.idle();
		ListView services = list(hub, ManageServiceFrag.class);
		assertEquals("上门验车", ((ServiceEndity) Admin.row(services, 0)).getServiceInfo());
		Admin.tap(services, 0);
		assertEquals(ManageServiceDetailActivity.class.getName(), Admin.next(hub).getComponent().getClassName());

		// 发现 posts wait with flag 0; 通过 sets 1, which the 发现 feed lists.
		hub.findViewById(R.id.ordertab3).performClick();
		TestSupport.idle();
		ListView posts = list(hub, ManageFeedFrag.class);
		assertEquals(1, Admin.rows(posts));
		Admin.tap(posts, 0);
		// Tapping a post opens an item dialog, and item 0 is the choice whose effect is checked
		// next. The post then leaves the list.
		Admin.item(0);
		assertEquals("1", Admin.field(post, "flag"));
		assertEquals(0, Admin.rows(posts));
	}

	@Test
	public void approvingACarPutsItOnSaleAndCountsItForTheSeller() throws Exception {
		User seller = TestSupport.signUp("13900000003", "123456", 0f);
		CarDetail car = Admin.car(seller, "待审宝马", 0);
		Admin.login("13900000004");
		ManageCarDetailsActivity review = review(car);
		// liner_call asks for confirmation in the custom dialog. Approving sets the car's flag to
		// 1 and takes the seller's noSaledCarNumber from unset to 1.
		review.findViewById(R.id.liner_call).performClick();
		Admin.ok();
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1), Admin.stored(car).getFlag());
		assertEquals(Integer.valueOf(1), Admin.stored(seller).getNoSaledCarNumber());
		assertTrue(review.isFinishing());

		// a car whose owner is gone is approved all the same
		CarDetail orphan = new CarDetail();
		// This car has no cUser or userId, so the approval path runs without a seller row; only
		// the flag and the closing of the screen are checked.
		orphan.setCarInfo("无主奥迪");
		orphan.setFlag(0);
		TestSupport.save(orphan);
		ManageCarDetailsActivity second = review(orphan);
		second.findViewById(R.id.liner_call).performClick();
		Admin.ok();
		assertEquals(Integer.valueOf(1), Admin.stored(orphan).getFlag());
		assertTrue(second.isFinishing());
	}

	@Test
	public void rejectingACarStoresTheReasonAndLeavesTheSellersCount() throws Exception {
		User seller = TestSupport.signUp("13900000005", "123456", 0f);
		CarDetail car = Admin.car(seller, "待审宝马", 0);
		Admin.login("13900000006");
		ManageCarDetailsActivity review = review(car);
		// liner_pay_order opens a reason list. Item 1 stores flag -2 with the fail message 信息有误,
		// and the seller's count stays unset.
		review.findViewById(R.id.liner_pay_order).performClick();
		Admin.item(1);
		CarDetail stored = Admin.stored(car);
		assertEquals(Integer.valueOf(-2), stored.getFlag());
		assertEquals("信息有误", stored.getFailMess());
		assertEquals(null, Admin.stored(seller).getNoSaledCarNumber());
		assertTrue(review.isFinishing());
	}

	@Test
	public void reviewingAServiceSetsItsFlagAndTextsTheSeller() throws Exception {
		User seller = TestSupport.signUp("13900000007", "123456", 0f);
		ServiceEndity good = service(seller, "上门验车");
		ServiceEndity bad = service(seller, "代办过户");
		Admin.login("13900000008");

		final ManageServiceDetailActivity pass = Admin.start(ManageServiceDetailActivity.class,
				new Intent().putExtra("servId", good.getObjectId()));
		// The pass toast arrives asynchronously, so it is polled for rather than read after a
		// single idle.
		pass.findViewById(R.id.btn_buy_service).performClick();
		Admin.until(new Callable<Boolean>() {
			public Boolean call() {
				return "审核成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(Integer.valueOf(1), Admin.stored(good).getFlag());

		final ManageServiceDetailActivity fail = Admin.start(ManageServiceDetailActivity.class,
				new Intent().putExtra("servId", bad.getObjectId()));
		fail.findViewById(R.id.btn_chat_saler).performClick();
		// The fail path's dialog content is an EditText for the reason, and its positive button
		// submits it.
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reason).getView()).setText("资质不全");
		reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Admin.until(new Callable<Boolean>() {
			public Boolean call() {
				return fail.isFinishing();
			}
		});
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(-2), Admin.stored(bad).getFlag());
		assertEquals("资质不全", Admin.stored(bad).getFailMess());
		// Both reviews append to one sms_outbox.txt in the app's files directory, one
		// tab-separated line per message. Each line holds the phone, a number that differs between
		// pass and fail, and a text. On failure the text is the service info and the reason joined
		// by a comma.
		String sms = new String(Files.readAllBytes(new File(pass.getFilesDir(), "sms_outbox.txt").toPath()), "UTF-8");
		assertTrue(sms, sms.contains("13900000007\t63420\t上门验车\n"));
		assertTrue(sms, sms.contains("13900000007\t63425\t代办过户,资质不全\n"));
	}
}
