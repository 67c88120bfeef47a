/*
 * Stores two confirmed viewing orders for one seller, dated ten days and two days ago, then checks
 * the overdue screen through its views. Only the older order may be listed, and its row must open
 * the order detail. Settling it through the row's button and the confirm dialog must mark the car
 * sold, close the order, credit the seller and write one account record.
 */
package com.torbetec.car.admin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.OrderDetailActivity;
import com.torbetec.car.activity.OverReserveOrderFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Confirmed orders whose viewing date is more than seven days past, opened and settled by the admin. */
@RunWith(RobolectricTestRunner.class)
public class OverdueOrdersTest {

	/**
	 * Saves a state-3 order whose viewing date is daysAgo days before now, as yyyy-MM-dd in the
	 * default time zone. The long constant makes daysAgo times a day's milliseconds long
	 * arithmetic, so no int overflow.
	 */
	private static ReserveCar order(User seller, User buyer, CarDetail car, int daysAgo) {
		ReserveCar order = new ReserveCar();
		order.setState(3);
		order.setsDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
		order.setsCar(car);
		order.setsUser(buyer);
		order.setCarUser(seller);
		order.setCarUserId(seller.getObjectId());
		order.setSeeUserId(buyer.getObjectId());
		return TestSupport.save(order);
	}

	@Test
	public void onlyOverdueOrdersAreListedAndSettlingPaysTheSeller() {
		User seller = TestSupport.signUp("13900000031", "123456", 100f);
		User buyer = TestSupport.signUp("13900000032", "123456", 0f);
		CarDetail car = Admin.car(seller, "京A 宝马", 4);
		ReserveCar overdue = order(seller, buyer, car, 10);
		// A two-day-old order falls inside the seven days and must not appear, giving the single
		// row asserted below.
		order(seller, buyer, Admin.car(seller, "京B 奥迪", 4), 2);
		Admin.login("13900000033");

		OverReserveOrderFrag orders = Admin.start(OverReserveOrderFrag.class, new Intent());
		ListView lv = (ListView) orders.findViewById(R.id.lv_select_car);
		assertEquals(1, Admin.rows(lv));
		Admin.tap(lv, 0);
		Intent open = Admin.next(orders);
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		Activity detail = Admin.start(OrderDetailActivity.class, open);
		assertEquals("京A 宝马", ((TextView) detail.findViewById(R.id.tv_info_list_item_car)).getText().toString());
		// The settle button sits on the row view, not on the list item. So the row is built from
		// the wrapped adapter at position 0 and its button is clicked; tapping the item instead
		// opens the detail.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		rows.getView(0, null, lv).findViewById(R.id.btn_reserve_3).performClick();
		Admin.ok();

		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		// After settling, the car's flag moves from 4 to 3 and the order's state from 3 to 4.
		assertEquals(Integer.valueOf(3), Admin.stored(car).getFlag());
		assertEquals(Integer.valueOf(4), Admin.stored(overdue).getState());
		// The seller started with 100 and ends with 1700, so settling this order credits 1600.
		assertEquals(1700f, Admin.stored(seller).getMoney(), 0);
		List<AcountBean> records = BmobStore.all(orders, AcountBean.class);
		assertEquals(1, records.size());
		// One type-2 record is written, tied to the seller through its userId field.
		assertEquals(Integer.valueOf(2), records.get(0).getType());
		assertEquals(seller.getObjectId(), Admin.field(records.get(0), "userId"));
		// The settled order no longer shows in the list.
		assertEquals(0, Admin.rows(lv));
	}
}
