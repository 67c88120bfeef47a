/*
 * Covers the 找车 list in MyFragment1, built from cars made with Tabs.car(info, region, price,
 * flag). Cars are listed ten per page, with the footer loading more, and are narrowed by the price
 * and sort dropdown and by the brand picker's result. A tap opens a car by its objectId, and a
 * long press deletes it only for an admin. openList() starts the local servers, builds
 * MainActivity and shows the tab, keeping its root view in page for later lookups.
 */
package com.torbetec.car.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CarDetailsActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.fragments.MyFragment1;
import com.torbetec.car.jilian.SelectCarBrandActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobStore;

/** 找车: the on-sale list, its filters, the brand picker, a tap and an admin's delete. */
@RunWith(RobolectricTestRunner.class)
public class FindCarTabTest {

	/**
	 * Root view of the shown tab, set by openList(); page is null until that call.
	 */
	private View page;

	private ListView openList() throws Exception {
		server.LocalServers.start(); // the ad service: it answers no ads, and the list must not mind
		MainActivity main = Tabs.main();
		page = Tabs.show(main, R.id.radio_main, MyFragment1.class).getView();
		return (ListView) page.findViewById(R.id.listview_all_car_info);
	}

	@Test
	public void listsCarsOnSaleOrReservedTenAPageThenLoadsMore() throws Exception {
		// Eleven flag-1 cars plus one flag-4 car make 12 listable rows; the flag-0 and flag-3 cars
		// below never appear.
		for (int i = 0; i < 11; i++) {
			Tabs.car("大众 朗逸 " + i, "北京", 8f, 1);
		}
		Tabs.car("本田 雅阁", "北京", 12f, 4);
		Tabs.car("待审核", "北京", 5f, 0);
		Tabs.car("已售出", "北京", 5f, 3);
		ListView list = openList();
		// The first page holds 10 of the 12.
		assertEquals(10, Tabs.rows(list));
		// A click on the footer loads the next page, bringing the count to all 12.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.idle();
		assertEquals(12, Tabs.rows(list));
	}

	@Test
	public void priceBandAndSortPickedFromTheDropdown() throws Exception {
		Tabs.car("大众 朗逸", "北京", 4f, 1);
		Tabs.car("丰田 卡罗拉", "北京", 12f, 1);
		Tabs.car("奥迪 A6", "北京", 40f, 1);
		ListView list = openList();
		ListView dropdown = (ListView) page.findViewById(R.id.lv_dropdown_list);

		// The same dropdown ListView serves both the sort title and the price title; which one it
		// applies to depends on the title touched.
		Tabs.touch(page.findViewById(R.id.rl_order_title));
		dropdown.performItemClick(null, 2, 0); // 价格由高到低
		TestSupport.idle();
		assertEquals("价格由高到低", ((TextView) page.findViewById(R.id.tv_orderby_title)).getText().toString());
		// Sorting high to low puts the 40万 A6 ahead of the 12万 and 4万 cars.
		assertEquals("奥迪 A6", ((CarDetail) Tabs.row(list, 0)).getCarInfo());

		Tabs.touch(page.findViewById(R.id.rl_priceselect1_buycar));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_dropdown_list).getVisibility());
		dropdown.performItemClick(null, 5, 0); // 10-15万
		TestSupport.idle();
		// Choosing a band hides the dropdown again.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.rl_dropdown_list).getVisibility());
		// Of prices 4, 12 and 40, only 12 falls in 10-15万.
		assertEquals(1, Tabs.rows(list));
		assertEquals("丰田 卡罗拉", ((CarDetail) Tabs.row(list, 0)).getCarInfo());
	}

	@Test
	public void aBrandAndSeriesFromThePickerFilterTheList() throws Exception {
		Tabs.car("宝马 宝马3系 320Li", "北京", 25f, 1);
		Tabs.car("宝马 宝马5系 525Li", "北京", 35f, 1);
		Tabs.car("大众 朗逸", "北京", 8f, 1);
		ListView list = openList();
		MainActivity main = (MainActivity) list.getContext();
		Tabs.touch(page.findViewById(R.id.rl_brand_buycar));
		Intent pick = shadowOf(main).getNextStartedActivity();
		// The picker is built from the very intent MainActivity started, so its result can be
		// handed back to main under that same intent.
		SelectCarBrandActivity picker = Robolectric.buildActivity(SelectCarBrandActivity.class, pick).setup().get();
		TestSupport.idle();

		// a tap on the hot-brand header outside its grid is no row; 不限 after a brand's series opened returns 不限
		ListView brands = (ListView) picker.findViewById(R.id.lv1_duojilian);
		// Row 0 of the brand list is disabled, so it can't be picked as a brand.
		assertFalse(brands.getAdapter().isEnabled(0));
		brands.performItemClick(null, 2, 0);
		brands.performItemClick(null, 1, 0);
		assertEquals("不限", shadowOf(picker).getResultIntent().getStringExtra("brand"));
		// A fresh picker is built for the second pick, since the first one has already set its
		// result.
		picker = Robolectric.buildActivity(SelectCarBrandActivity.class, pick).setup().get();

		GridView hot = (GridView) picker.findViewById(R.id.grid_hot_brand);
		assertEquals(8, hot.getAdapter().getCount()); // the hot brands come from car.db
		hot.performItemClick(null, 1, 0); // 宝马
		((ListView) picker.findViewById(R.id.lv2_duojilian)).performItemClick(null, 1, 0); // its first series
		// Picking a series finishes the picker with brand and series in its result.
		assertTrue(picker.isFinishing());
		// receiveResult delivers the picker's code and data to main as the answer to the pick
		// intent.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.idle();

		assertEquals("宝马 宝马3系", ((TextView) page.findViewById(R.id.tv_brand_buycar)).getText().toString());
		// The title joins brand and series, and of the two BMWs only the 3系 car stays.
		assertEquals(1, Tabs.rows(list));
	}

	@Test
	public void aTapOpensTheCarAndOnlyAnAdminsLongPressDeletesIt() throws Exception {
		CarDetail car = Tabs.car("大众 朗逸", "北京", 8f, 1);
		Tabs.admin(TestSupport.signUp("13800000011", "123456", 0f));
		ListView list = openList();
		MainActivity main = (MainActivity) list.getContext();

		// Position 1 opens the only car, and the started intent carries its objectId as carId.
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(CarDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(car.getObjectId(), details.getStringExtra("carId"));

		// The long-press listener is called directly, at position 1, to reach the admin menu.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
		TestSupport.idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// After 删除 the store holds no CarDetail at all.
		assertTrue(BmobStore.all(TestSupport.context(), CarDetail.class).isEmpty());
	}

	@Test
	public void aLongPressOfSomeoneWhoIsNoAdminDoesNothing() throws Exception {
		Tabs.car("大众 朗逸", "北京", 8f, 1);
		TestSupport.signUp("13800000012", "123456", 0f);
		ListView list = openList();
		// For a non-admin the listener still returns true, consuming the press, but shows no
		// dialog and leaves the car stored.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		List<CarDetail> left = BmobStore.all(TestSupport.context(), CarDetail.class);
		assertEquals(1, left.size());
	}
}
