/*
 * A Robolectric test of the whole reservation path, from a car page through the four step screens
 * to the order list. Step one takes a viewing date from a wheel picker. Step two takes the 1000
 * deposit from the buyer and, on a second click, moves on. The test checks the saved order, the
 * car flag, the buyer's balance, the ledger row and the message sent to the seller. Each screen is
 * started from the intent the previous one issued, through Orders.next.
 */
package com.torbetec.car.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import cn.bmob.im.bean.BmobMsg;
import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CarDetailsActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ReserveFragment;
import com.torbetec.car.activity.ReserveStepFourActivity;
import com.torbetec.car.activity.ReserveStepOneActivity;
import com.torbetec.car.activity.ReserveStepThreeActivity;
import com.torbetec.car.activity.ReserveStepTwoActivity;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.timewheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReserveStepsTest {

	@Test
	public void reservesACarFromItsPageThroughTheFourSteps() throws InterruptedException {
		User seller = Orders.user("13800000001", 0f);
		// The car is saved with flag 1 (on sale), and the buyer starts with 1500, enough for the
		// 1000 deposit.
		CarDetail car = Orders.car(seller);
		User buyer = Orders.user("13900000002", 1500f);

		Activity page = Robolectric.buildActivity(CarDetailsActivity.class,
				new Intent().putExtra("carId", car.getObjectId())).setup().get();
		TextView name = (TextView) page.findViewById(R.id.tv_carname_details);
		// The loop polls up to 100 times at 50 ms, about 5 seconds, and stops as soon as the name
		// shows; if it never does, the steps that follow fail instead.
		for (int i = 0; i < 100 && name.getText().length() == 0; i++) { // loaded on a thread
			TestSupport.idle();
			Thread.sleep(50);
		}
		page.findViewById(R.id.liner_pay_order).performClick();
		Activity one = Orders.next(page, ReserveStepOneActivity.class);
		TextView date = (TextView) one.findViewById(R.id.tv_see_car_time);
		date.performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.wvStart)).setCurrentItem(0); // 1月
		((WheelView) picker.findViewById(R.id.wvEnd)).setCurrentItem(4); // 5日
		// OK writes the chosen date into tv_see_car_time.
		picker.findViewById(R.id.btnOK).performClick();
		// The expected year is the current one, with month and day padded to two digits, as in
		// 2025-01-05.
		String jan5 = Calendar.getInstance().get(Calendar.YEAR) + "-01-05";
		assertEquals(jan5, date.getText().toString());
		// Saving step one starts step two, which Orders.next then builds.
		one.findViewById(R.id.btn_save_money).performClick();
		TestSupport.idle();

		Activity two = Orders.next(one, ReserveStepTwoActivity.class);
		Button pay = (Button) two.findViewById(R.id.btn_save_money);
		pay.performClick();
		TestSupport.idle();
		// The pay click needs idling before its confirmation dialog shows, and ll_bt_ok accepts
		// that dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		// After a successful payment the same button reads 已支付，进入下一步 and takes the user forward.
		assertEquals("已支付，进入下一步", pay.getText().toString());
		ReserveCar order = BmobStore.all(TestSupport.context(), ReserveCar.class).get(0);
		// The order now stands at state 2 with the chosen date and the buyer's phone, and the car
		// is taken off sale with flag 4.
		assertEquals(2, order.getState().intValue());
		assertEquals(jan5, order.getsDate());
		assertEquals("13900000002", order.getsPhone());
		assertEquals(4, Orders.row(CarDetail.class, car.getObjectId()).getFlag().intValue());
		// 1500 - 1000 = 500.
		assertEquals(500f, Orders.money(buyer), 0f);
		List<AcountBean> ledger = BmobStore.all(TestSupport.context(), AcountBean.class);
		assertEquals(1, ledger.size());
		// Paying the deposit writes a single ledger row: type 8, -1000.
		assertEquals(8, ledger.get(0).getType().intValue());
		assertEquals(-1000f, ledger.get(0).getMoney(), 0f);
		// The seller is told through a BmobMsg addressed to their object id and naming the car.
		BmobMsg note = BmobStore.all(TestSupport.context(), BmobMsg.class).get(0);
		assertEquals(seller.getObjectId(), note.getToId());
		assertTrue(note.getContent().contains("大众 速腾"));

		// The second click on the same button no longer pays; it starts step three.
		pay.performClick();
		Activity three = Orders.next(two, ReserveStepThreeActivity.class);
		three.findViewById(R.id.btn_next).performClick();
		Activity four = Orders.next(three, ReserveStepFourActivity.class);
		four.findViewById(R.id.btn_save_money).performClick();
		// Step four's button ends the path on the order list.
		Orders.next(four, ReserveFragment.class);
	}
}
