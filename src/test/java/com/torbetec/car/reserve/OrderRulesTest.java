/*
 * Robolectric tests of the reservation rules that stop money from moving. A buyer below the 1000
 * deposit is sent to top up. A seller who cancels after confirming splits 800 to each side. A
 * seller below 1000 cannot confirm, and a confirmation on a list row the buyer has cancelled in
 * the meantime is refused. Each test builds its order at a set state through the Orders fixtures,
 * acts on a screen, and checks the stored state, the car flag, the balances and the ledger.
 */
package com.torbetec.car.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.MyReservedCarFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ReserveFragment;
import com.torbetec.car.activity.ReserveStepTwoActivity;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

	@Test
	public void aBalanceUnderTheDepositOffersATopUpAndPaysNothing() {
		User seller = Orders.user("13800000001", 0f);
		User buyer = Orders.user("13900000002", 999f);
		// A state-1 order leaves the car at flag 1, and step two receives the order itself as its
		// "order" extra.
		ReserveCar order = Orders.order(buyer, seller, 1);
		Activity two = Robolectric.buildActivity(ReserveStepTwoActivity.class,
				new Intent().putExtra("order", order)).setup().get();
		two.findViewById(R.id.btn_save_money).performClick();
		TestSupport.idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		// 999 is below the 1000 deposit, so step two asks the buyer to top up instead of paying.
		assertEquals("账户余额不足", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.ll_bt_ok).performClick();
		// Accepting leads to MyAccountActivity, and Orders.next fails unless that is the activity
		// step two started.
		Orders.next(two, MyAccountActivity.class);
		// Nothing moves: the balance stays 999, the order stays at state 1, the car keeps flag 1
		// and no ledger row is written.
		assertEquals(999f, Orders.money(buyer), 0f);
		assertEquals(1, Orders.row(ReserveCar.class, order.getObjectId()).getState().intValue());
		assertEquals(1, Orders.row(CarDetail.class, order.getsCar().getObjectId()).getFlag().intValue());
		assertTrue(BmobStore.all(TestSupport.context(), AcountBean.class).isEmpty());
	}

	@Test
	public void aSellerCancellingAfterConfirmingReturns800ToEachSide() {
		User seller = Orders.user("13800000001", 0f);
		User buyer = Orders.user("13900000002", 0f);
		// Both balances start at 0, so each 800 checked further down comes entirely from this
		// cancellation.
		ReserveCar order = Orders.order(buyer, seller, 3);
		// a car published without 上牌日期 still gets its order page's buttons
		order.getsCar().setCarYearCheck("");
		order.getsCar().update(TestSupport.context(), null);
		Orders.login("13800000001");
		// Flag 2 opens the page as the seller, whose btn_reserve_2 cancels a confirmed order.
		Activity detail = Orders.detail(2, order);
		detail.findViewById(R.id.btn_reserve_2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		// State 23 marks a confirmed order cancelled by the seller, and the car goes back on sale
		// with flag 1.
		assertEquals(23, Orders.row(ReserveCar.class, order.getObjectId()).getState().intValue());
		assertEquals(1, Orders.row(CarDetail.class, order.getsCar().getObjectId()).getFlag().intValue());
		// Each side ends with 800 from a starting 0.
		assertEquals(800f, Orders.money(seller), 0f);
		assertEquals(800f, Orders.money(buyer), 0f);
		List<AcountBean> ledger = BmobStore.all(TestSupport.context(), AcountBean.class);
		// Two ledger rows, type 6 first and then type 5; the test does not check which row belongs
		// to which user.
		assertEquals(6, ledger.get(0).getType().intValue());
		assertEquals(5, ledger.get(1).getType().intValue());
	}

	@Test
	public void aSellerConfirmsOnlyAnUnchangedOrderWithAtLeast1000() {
		User seller = Orders.user("13800000001", 500f);
		User buyer = Orders.user("13900000002", 0f);
		ReserveCar order = Orders.order(buyer, seller, 2);
		Orders.login("13800000001");
		Activity detail = Orders.detail(2, order);
		detail.findViewById(R.id.btn_reserve_3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		Dialog less = ShadowDialog.getLatestDialog();
		// 500 is below 1000, so confirming shows a message that starts with the missing 1000.0.
		assertTrue(((TextView) less.findViewById(R.id.message)).getText().toString().startsWith("您的账户不足1000.0元"));
		// The loading dialog shown during the check must be closed again when the confirmation is
		// refused.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		// The order stays at state 2.
		assertEquals(2, Orders.row(ReserveCar.class, order.getObjectId()).getState().intValue());

		// the seller tops up, but meanwhile the buyer has cancelled the order the list still shows
		seller.setMoney(2000f);
		seller.update(TestSupport.context(), null);
		FragmentActivity orders = Robolectric.buildActivity(ReserveFragment.class).setup().get();
		orders.findViewById(R.id.ordertab2).performClick();
		TestSupport.idle();
		// The row is drawn while the order is still at state 2, before the store changes beneath
		// it.
		View row = Orders.firstRow(orders, MyReservedCarFrag.class);
		// The store now says 12 (cancelled by the buyer), but the drawn row still offers the
		// seller's confirm.
		order.setState(12);
		order.update(TestSupport.context(), null);
		TestSupport.idle();
		row.findViewById(R.id.btn_reserve_3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		// Confirming the stale row is refused with a toast, so the screen must check the stored
		// order before it charges anything.
		assertEquals("订单有误，请刷新后重新操作！", ShadowToast.getTextOfLatestToast());
		// The 2000 balance is untouched, the state stays 12 and no ledger row is written.
		assertEquals(2000f, Orders.money(seller), 0f);
		assertEquals(12, Orders.row(ReserveCar.class, order.getObjectId()).getState().intValue());
		assertTrue(BmobStore.all(TestSupport.context(), AcountBean.class).isEmpty());
	}
}
