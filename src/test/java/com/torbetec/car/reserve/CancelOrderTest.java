/*
 * A Robolectric test of a buyer cancelling a reservation from the order list while the seller has
 * not yet confirmed it. It builds a deposit-paid order through the Orders fixtures, reads the
 * first row of the MyReserveCarFrag tab, checks the info dialog and then cancels. It then checks
 * the stored order state, the car flag, both balances and the ledger.
 */
package com.torbetec.car.reserve;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MyReserveCarFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ReserveFragment;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CancelOrderTest {

	@Test
	public void buyerCancelsFromTheListBeforeTheSellerConfirmsAndGetsTheDepositBack() {
		User seller = Orders.user("13800000001", 0f);
		User buyer = Orders.user("13900000002", 500f);
		// State 2 is a paid deposit, so the order fixture also moves the car to flag 4; it writes
		// no ledger row and does not take the deposit from the buyer's 500.
		ReserveCar order = Orders.order(buyer, seller, 2);

		// No login is done here: the tab is read with the session left by the fixtures' sign-ups,
		// and it must show this buyer's order.
		FragmentActivity orders = Robolectric.buildActivity(ReserveFragment.class).setup().get();
		TestSupport.idle();
		View row = Orders.firstRow(orders, MyReserveCarFrag.class);
		assertEquals("买家已付定金,等待商家确认", ((TextView) row.findViewById(R.id.tv_order_item_order_state)).getText().toString());
		row.findViewById(R.id.btn_reserve_1).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("2026-12-20", ((TextView) info.findViewById(R.id.tv_see_car_time)).getText().toString());
		// Before the seller confirms, the info dialog shows the viewing date but hides the call
		// button.
		assertEquals(View.GONE, info.findViewById(R.id.btn_see_car_call).getVisibility());
		info.dismiss();

		row.findViewById(R.id.btn_reserve_2).performClick();
		// ll_bt_ok is the OK button of the confirmation dialog that the cancel button opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		// State 12 marks an order cancelled by the buyer.
		assertEquals(12, Orders.row(ReserveCar.class, order.getObjectId()).getState().intValue());
		// The car goes from flag 4 back to flag 1, so it is on sale again.
		assertEquals(1, Orders.row(CarDetail.class, order.getsCar().getObjectId()).getFlag().intValue());
		// The buyer gets the 1000 deposit back: 500 + 1000 = 1500, and the seller's 0 does not
		// change.
		assertEquals(1500f, Orders.money(buyer), 0f);
		assertEquals(0f, Orders.money(seller), 0f);
		List<AcountBean> ledger = BmobStore.all(TestSupport.context(), AcountBean.class);
		assertEquals(1, ledger.size());
		// The refund is the only ledger row: type 3, +1000.
		assertEquals(3, ledger.get(0).getType().intValue());
		assertEquals(1000f, ledger.get(0).getMoney(), 0f);
	}
}
