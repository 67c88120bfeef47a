/*
 * Drives the buy-car list, the admin statistics page and the manual top-up page under Robolectric
 * against the local store, then checks what each screen shows. Each test seeds users and records,
 * builds the screen, and calls TestSupport.idle() so queued store callbacks run before anything is
 * asserted. MainActivity keeps the chosen region and the list page in static fields, so both are
 * reset around every test.
 */
package com.torbetec.car.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.ManageDataActivity;
import com.torbetec.car.activity.ManageFillActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The store's query rules, cloud functions and statistics, as the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class QueryRulesTest {

	/** The chosen region is static: none before and after, so other tests list nationwide. */
	@Before
	@After
	public void nationwide() {
		MainActivity.serarchCity = null;
		MainActivity.currentPage = 0;
	}

	@Test
	public void regionAndPriceBandNarrowTheOnSaleCarsAndSellersAreIncluded() {
		// The last argument is the starting balance, as the admin test shows: 20.5 + 100 sums to
		// the 120.5 user total.
		User seller = TestSupport.signUp("13800000002", "secret1", 0);
		// Only hasRenzheng is set on a blank User and written against the seller's id, so the
		// later check proves the flag comes back through the car's joined seller.
		User verified = new User();
		verified.setHasRenzheng(true);
		verified.update(TestSupport.context(), seller.getObjectId(), null);
		// Six cars cover the cases. 京C is dropped by its flag 2 and 沪D by its location, 京E by the
		// later price band, and 冀B stays in the list with flag 4.
		Cars.save(seller, "京A", 1, 4, "北京朝阳");
		Cars.save(seller, "京C", 2, 4, "北京");
		Cars.save(seller, "沪D", 1, 4, "上海");
		Cars.save(seller, "京E", 1, 8, "北京");
		Cars.save(seller, "冀B", 4, 3, "河北石家庄");
		Cars.save(seller, "区F", 1, 5, "京津冀物流园");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();

		main.findViewById(R.id.tv_title_left).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		// Result code 1 with province 大区京津冀 matches locations in 北京 and 河北 and the one that
		// contains 京津冀, but not 上海.
		shadowOf(main).receiveResult(pick, 1, new Intent().putExtra("province", "大区京津冀"));
		TestSupport.idle();
		// Newest first: the save order reversed, without 京C and 沪D.
		assertEquals(Arrays.asList("区F", "冀B", "京E", "京A"), Cars.shown(main));

		// The price selector reacts to a touch-down rather than a click, so a synthetic
		// ACTION_DOWN event opens the dropdown.
		main.findViewById(R.id.rl_priceselect1_buycar).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((ListView) main.findViewById(R.id.lv_dropdown_list)).performItemClick(null, 2, 2); // 3-5万
		TestSupport.idle();
		List<CarDetail> cars = Cars.adapter(main).getCars();
		// Within 3-5万, 京E at 8 falls out while 冀B at 3 and 区F at 5 stay, so both ends of the band
		// count as inside.
		assertEquals(Arrays.asList("区F", "冀B", "京A"), Cars.shown(main));
		// Index 2 is 京A. Its seller is loaded with the car, carrying the username and the verified
		// flag set above.
		assertEquals("13800000002", cars.get(2).getcUser().getUsername());
		assertTrue(cars.get(2).getcUser().getHasRenzheng());
	}

	@Test
	public void listShowsTenNewestCarsAPageAndTheFooterLoadsTheRest() {
		User seller = TestSupport.signUp("13800000003", "secret1", 0);
		for (int i = 0; i < 12; i++) {
			Cars.save(seller, "车" + i, 1, 5, "北京");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		List<String> shown = Cars.shown(main);
		assertEquals(10, shown.size());
		// Ten cars a page, newest first: 车11 down to 车2.
		assertEquals("车11", shown.get(0));
		assertEquals("车2", shown.get(9));

		View more = main.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Tapping the footer appends the next page, 车1 and 车0, after 车2. Once those come back the
		// footer is hidden.
		more.performClick();
		TestSupport.idle();
		shown = Cars.shown(main);
		assertEquals(Arrays.asList("车2", "车1", "车0"), shown.subList(9, 12));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void adminDataPageSumsAccountsAndCountsGroups() {
		TestSupport.signUp("13800000004", "secret1", 20.5f);
		TestSupport.signUp("13800000005", "secret1", 100);
		// Type 1 records sum to 500 + 250.5 = 750.5 for the total money. The lone type -1 gives
		// -200, and 750.5 - 200 = 550.5 for the account. The type 10 and both type 9 records count
		// only toward the gain.
		float[][] records = { { 1, 500 }, { 1, 250.5f }, { -1, -200 }, { 10, 1000 }, { 9, 20 }, { 9, 20 } };
		for (float[] r : records) {
			AcountBean a = new AcountBean();
			a.setType((int) r[0]);
			a.setMoney(r[1]);
			TestSupport.save(a);
		}
		// All three orders count toward the order total of 3, while the gain counts only two of
		// these states.
		for (int state : new int[] { 23, 13, 2 }) {
			ReserveCar order = new ReserveCar();
			order.setState(state);
			TestSupport.save(order);
		}
		ManageDataActivity data = Robolectric.buildActivity(ManageDataActivity.class).setup().get();
		TestSupport.idle();
		assertEquals("2", text(data, R.id.tv_data_all_user));
		assertEquals("750.5", text(data, R.id.tv_data_total_money));
		assertEquals("-200.0", text(data, R.id.tv_data_total_user_get));
		assertEquals("550.5", text(data, R.id.tv_data_acount_money));
		// The sum of the two signed-up balances: 20.5 + 100.
		assertEquals("120.5", text(data, R.id.tv_data_total_user_money));
		assertEquals("3", text(data, R.id.tv_data_total_order));
		assertEquals("1840.0", text(data, R.id.tv_data_total_gain)); // 2 orders * 400 + 1000 + 2 * 20
	}

	@Test
	public void fillingAUserRunsTheCloudFunctionOnTheStoredBalance() {
		TestSupport.signUp("13800000006", "secret1", 20.5f);
		ManageFillActivity fill = Robolectric.buildActivity(ManageFillActivity.class).setup().get();
		((EditText) fill.findViewById(R.id.edit_phone)).setText("13800000006");
		((EditText) fill.findViewById(R.id.edit_money)).setText("100");
		((EditText) fill.findViewById(R.id.edit_note)).setText("补偿");
		fill.findViewById(R.id.btn_save_money).performClick();
		TestSupport.idle();
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		// The current user's cached balance now reads 20.5 + 100. The top-up therefore both
		// changed the stored balance and refreshed the local user.
		assertEquals(120.5f, BmobUser.getCurrentUser(fill, User.class).getMoney(), 0);
		// The top-up writes the only account record, so index 0 is it: type 1 with the filled
		// amount.
		AcountBean record = cn.bmob.v3.BmobStore.all(fill, AcountBean.class).get(0);
		assertEquals(Integer.valueOf(1), record.getType());
		assertEquals(100f, record.getMoney(), 0);
	}

	/**
	 * Reads a TextView's text as a String.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
