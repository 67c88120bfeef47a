/*
 * Drives the admin data page and two screens it opens, through their views. One test taps each of
 * the page's five rows and checks which screen the next started intent targets. Another types
 * phones into the car search and checks the toast, the row count and the car a tapped row sends.
 * The last walks invalid credit inputs and checks that neither the balance nor the account records
 * change.
 */
package com.torbetec.car.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.AllUserFrag;
import com.torbetec.car.activity.CarDetailsActivity;
import com.torbetec.car.activity.LockUserFrag;
import com.torbetec.car.activity.ManageDataActivity;
import com.torbetec.car.activity.ManageFillActivity;
import com.torbetec.car.activity.ManageSearchActivity;
import com.torbetec.car.activity.OverReserveOrderFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The data page's rows, the search of a user's cars by phone, and the rules of crediting a balance. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void eachRowOfTheDataPageOpensItsScreen() {
		Admin.login("13900000011");
		ManageDataActivity data = Admin.start(ManageDataActivity.class, new Intent());
		int[] rows = { R.id.tv_data_all_user, R.id.layout_all_car, R.id.layout_user_money, R.id.linear_orders,
				R.id.layout_lock_user };
		Class<?>[] screens = { AllUserFrag.class, ManageSearchActivity.class, ManageFillActivity.class,
				OverReserveOrderFrag.class, LockUserFrag.class };
		// rows and screens are parallel arrays, so row i must start screens[i]. Admin.next takes
		// the next started intent off the queue, so each tap is checked against its own intent.
		for (int i = 0; i < rows.length; i++) {
			data.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), Admin.next(data).getComponent().getClassName());
		}
	}

	@Test
	public void aPhoneListsThatUsersCarsOfEveryStateAndAPhoneWithNoUserSaysSo() {
		User seller = TestSupport.signUp("13900000012", "123456", 0f);
		CarDetail waiting = Admin.car(seller, "待审宝马", 0);
		Admin.car(seller, "已售奥迪", 3);
		// A car of a third user is stored so the search has something it must filter out by phone.
		Admin.car(TestSupport.signUp("13900000013", "123456", 0f), "别人的车", 1);
		Admin.login("13900000014");
		ManageSearchActivity search = Admin.start(ManageSearchActivity.class, new Intent());
		EditText phone = (EditText) search.findViewById(R.id.cl_search);
		ListView cars = (ListView) search.findViewById(R.id.listview_all_car_info);

		// No button is pressed here: the test relies on the search running as the text changes and
		// the looper is idled.
		phone.setText("13900000099");
		TestSupport.idle();
		assertEquals("没有该用户！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Admin.rows(cars));

		phone.setText("13900000012");
		TestSupport.idle();
		// The seller's flag-0 and flag-3 cars are both listed, so the search ignores state; the
		// other user's car is not.
		assertEquals(2, Admin.rows(cars));
		// Admin.tap adds one for the header, so index 1 is the second data row, which this
		// screen's order makes the waiting car.
		Admin.tap(cars, 1);
		Intent open = Admin.next(search);
		assertEquals(CarDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(waiting.getObjectId(), open.getStringExtra("carId"));
	}

	@Test
	public void creditingABalanceNeedsAnElevenDigitPhoneOfAUserAndANote() {
		User user = TestSupport.signUp("13900000015", "123456", 10f);
		Admin.login("13900000016");
		ManageFillActivity fill = Admin.start(ManageFillActivity.class, new Intent());
		// Each case is phone, amount, note and the toast it must raise. They cover a ten-digit
		// phone, an empty note, a seven-digit amount, zero, and an eleven-digit phone that no user
		// has.
		String[][] cases = { { "1390000001", "100", "补偿", "请填写正确的电话！" }, { "13900000015", "100", "", "请填写备注！" },
				{ "13900000015", "1000000", "补偿", "请填写小于6位数金额！" }, { "13900000015", "0", "补偿", "请填写大于0的整数金额！" },
				{ "13900000098", "100", "补偿", "没有该用户！" } };
		for (String[] c : cases) {
			((EditText) fill.findViewById(R.id.edit_phone)).setText(c[0]);
			((EditText) fill.findViewById(R.id.edit_money)).setText(c[1]);
			((EditText) fill.findViewById(R.id.edit_note)).setText(c[2]);
			fill.findViewById(R.id.btn_save_money).performClick();
			TestSupport.idle();
			// The assertion message carries phone and amount so a failing case can be told apart.
			assertEquals(c[0] + "/" + c[1], c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected attempts changed the starting balance of 10 or wrote an AcountBean
		// row.
		assertEquals(10f, Admin.stored(user).getMoney(), 0);
		assertTrue(BmobStore.all(fill, AcountBean.class).isEmpty());
	}
}
