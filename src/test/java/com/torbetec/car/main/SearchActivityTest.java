/*
 * Drives SearchActivity, opened from main's search bar. Text typed in the search box finds cars
 * with flags 1, 3 and 4. The region picker's result, the price dropdown and the sort dropdown then
 * narrow and order the list in turn. openSearch() builds the activity from the intent main
 * started, and type() sets the text and idles so the query finishes before rows are counted.
 */
package com.torbetec.car.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SearchActivity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.jilian.SelectProvinceCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen that the 找车 search bar opens: text, region, price band and sort. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private SearchActivity search;
	private ListView list;

	private void openSearch() {
		MainActivity main = Tabs.main();
		main.findViewById(R.id.linear_search).performClick();
		search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		list = (ListView) search.findViewById(R.id.listview_all_car_info);
	}

	private void type(String text) {
		((TextView) search.findViewById(R.id.cl_search)).setText(text);
		// Idling lets the search started by the text change finish before the caller reads the
		// list.
		TestSupport.idle();
	}

	@Test
	public void typedTextFindsCarsOnSaleReservedOrSold() {
		Tabs.car("宝马 X5", "北京", 50f, 1);
		Tabs.car("宝马 3系", "上海", 25f, 3);
		Tabs.car("宝马 5系", "上海", 35f, 0);
		Tabs.car("大众 朗逸", "上海", 8f, 4);
		openSearch();
		type("宝马");
		// 宝马 matches the X5 (flag 1) and the 3系 (flag 3), but not the 5系, whose flag is 0.
		assertEquals(2, Tabs.rows(list)); // the car under review stays out
		type("朗逸");
		assertEquals("大众 朗逸", ((CarDetail) Tabs.row(list, 0)).getCarInfo());
	}

	@Test
	public void regionThenPriceBandThenSortNarrowTheResult() {
		Tabs.car("宝马 X5", "北京", 50f, 1);
		Tabs.car("大众 速腾", "天津", 12f, 1);
		Tabs.car("大众 朗逸", "河北石家庄", 8f, 1);
		Tabs.car("本田 雅阁", "上海", 15f, 1);
		openSearch();

		search.findViewById(R.id.rl_brand_buycar).performClick();
		Intent pick = shadowOf(search).getNextStartedActivity();
		assertEquals(SelectProvinceCityActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's answer is given directly as result code 1 with province 大区 and city 京津冀;
		// the label joins them into 大区京津冀.
		shadowOf(search).receiveResult(pick, 1, new Intent().putExtra("province", "大区").putExtra("city", "京津冀"));
		TestSupport.idle();
		assertEquals("大区京津冀", ((TextView) search.findViewById(R.id.tv_brand_buycar)).getText().toString());
		// 京津冀 keeps the 北京, 天津 and 河北石家庄 cars and drops 上海.
		assertEquals(3, Tabs.rows(list));

		ListView dropdown = (ListView) search.findViewById(R.id.lv_dropdown_list);
		Tabs.touch(search.findViewById(R.id.rl_priceselect1_buycar));
		dropdown.performItemClick(null, 5, 0); // 10-15万
		TestSupport.idle();
		// Within that region, only 速腾 at 12 falls in 10-15万.
		assertEquals(1, Tabs.rows(list));
		assertEquals("大众 速腾", ((CarDetail) Tabs.row(list, 0)).getCarInfo());

		Tabs.touch(search.findViewById(R.id.rl_priceselect1_buycar));
		dropdown.performItemClick(null, 0, 0); // 不限
		Tabs.touch(search.findViewById(R.id.rl_order_title));
		dropdown.performItemClick(null, 1, 0); // 价格由低到高
		TestSupport.idle();
		// After resetting to 不限 and sorting low to high, all three regional cars return, with the
		// 8万 朗逸 first.
		assertEquals(3, Tabs.rows(list));
		assertEquals("大众 朗逸", ((CarDetail) Tabs.row(list, 0)).getCarInfo());
	}
}
