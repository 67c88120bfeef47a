/*
 * Exercises the 违章查询 flow against local servers started before each test. open() launches
 * MainWeizhangActivity from 发现 and waits for its five-entry province grid. check() fills the plate
 * and engine number, taps 查询 and waits for CheckResultActivity's answer. history() opens
 * QueryHistoryActivity from the header button. The tests read totals, the detail screen, history
 * rows and the toasts each province rule produces, with grid positions 0, 1, 2 and 4 being 京, 沪, 粤
 * and 藏.
 */
package com.torbetec.car.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.R;
import com.torbetec.car.weizhang.activity.CheckResultActivity;
import com.torbetec.car.weizhang.activity.MainWeizhangActivity;
import com.torbetec.car.weizhang.activity.QueryHistoryActivity;
import com.torbetec.car.weizhang.activity.WeiZhangDitailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServers;

/** 违章查询 from 发现, answered by the local service from stubs/server/data/weizhang.json. */
@RunWith(RobolectricTestRunner.class)
public class WeizhangTest {

	@Before
	public void servers() throws Exception {
		// Runs before every test, since the province list and every query are answered by this
		// service.
		LocalServers.start();
	}

	@Test
	public void plateWithViolationsShowsTotalsAndDetail() throws Exception {
		// Plate A12345 with engine EA888123456 under the default province yields 2 violations
		// totalling 3 points and 400 yuan, as the three counters show.
		CheckResultActivity result = check(open(), "A12345", "EA888123456");
		assertEquals("2", text(result, R.id.text_num1));
		assertEquals("3分", text(result, R.id.text_num2));
		assertEquals("400元", text(result, R.id.text_num3));
		ListView list = (ListView) result.findViewById(R.id.weizhang_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The detail of the first violation repeats its place and its 3-point deduction.
		WeiZhangDitailActivity detail = Discover.start(WeiZhangDitailActivity.class, shadowOf(result).getNextStartedActivity());
		assertEquals("东三环北路国贸桥南向北", text(detail, R.id.didian_content));
		assertEquals("3分", text(detail, R.id.koufen_content));
	}

	@Test
	public void plateWithoutViolationsAfterChoosingItsProvince() throws Exception {
		MainWeizhangActivity query = open();
		// Tapping the region shows the custom keyboard that holds the province grid.
		query.findViewById(R.id.select_city_layout).performClick();
		GridView provinces = (GridView) query.findViewById(R.id.key_content);
		assertEquals(View.VISIBLE, query.findViewById(R.id.soft_keybord).getVisibility());
		// Choosing 沪 switches the engine field's hint to the last six digits and hides the
		// frame-number row, so that province's query needs only the engine number.
		provinces.performItemClick(null, 1, 1);
		assertEquals("沪", text(query, R.id.city_name_text));
		assertEquals("请输入发动机号后6位", ((EditText) query.findViewById(R.id.moto_no_ed)).getHint().toString());
		assertEquals(View.GONE, query.findViewById(R.id.chejia).getVisibility());
		// A66666 with engine 223344 has no violations, so the counters read 0 and 0元 and the
		// single history row shows 0 untreated.
		CheckResultActivity result = check(query, "A66666", "223344");
		assertEquals("0", text(result, R.id.text_num1));
		assertEquals("0元", text(result, R.id.text_num3));
		assertEquals("0", text(firstRow(history(query)), R.id.weichuli_text));
	}

	@Test
	public void historyRerunsAndDeletesAQuery() throws Exception {
		MainWeizhangActivity query = open();
		check(query, "A12345", "EA888123456");
		ListView list = history(query);
		list.performItemClick(null, 0, 0);
		// The re-run is started by the history screen, not by the query screen, so its intent is
		// read from the activity found through the list's context.
		Intent again = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		CheckResultActivity rerun = Discover.start(CheckResultActivity.class, again);
		waitForAnswer();
		assertEquals("2", text(rerun, R.id.text_num1));
		// the re-run updates the row with the totals
		list = history(query);
		View row = firstRow(list);
		assertEquals("京A12345", text(row, R.id.chepai_text));
		assertEquals("3", text(row, R.id.koufen_text));
		assertEquals("400", text(row, R.id.fakuan_text));
		row.findViewById(R.id.weigui_shanchu_btn).performClick();
		// Deleting asks for confirmation; only after Discover.confirm() does the adapter drop to 0
		// rows.
		Discover.confirm();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void numbersFollowTheProvinceRule() throws Exception {
		MainWeizhangActivity query = open();
		GridView provinces = (GridView) query.findViewById(R.id.key_content);
		// a frame number typed for 粤 is not sent once 京 (which needs none) is chosen
		provinces.performItemClick(null, 2, 2);
		((EditText) query.findViewById(R.id.chejia_ed)).setText("000000");
		provinces.performItemClick(null, 0, 0);
		// Switching to 京 after typing a frame number for 粤 still lets the query return the two
		// violations of A12345.
		assertEquals("2", text(check(query, "A12345", "EA888123456"), R.id.text_num1));
		// A wrong engine number and an unknown plate each end in their own toast; the latter names
		// the full plate, 京 + B00000.
		check(query, "A12345", "999");
		assertEquals("车架号或发动机号不正确", ShadowToast.getTextOfLatestToast());
		check(query, "B00000", "");
		assertEquals("没有查询到车辆 京B00000 的信息", ShadowToast.getTextOfLatestToast());
		((EditText) query.findViewById(R.id.car_licence_ed)).setText("");
		// With an empty plate the tap is refused on the screen itself: a toast appears and no
		// result activity starts.
		query.findViewById(R.id.btn_check).performClick();
		assertEquals("车牌号信息不全", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());
		// 藏 has no rule (null lengths): the query is refused
		provinces.performItemClick(null, 4, 4);
		// For 藏 the screen warns at selection time and disables 查询 outright.
		assertEquals("暂不支持该区域！", ShadowToast.getTextOfLatestToast());
		assertFalse(query.findViewById(R.id.btn_check).isEnabled());
	}

	/** Opens the query from 发现 and waits for the province list the screen fetches. */
	private static MainWeizhangActivity open() throws Exception {
		MainWeizhangActivity query = Discover.start(MainWeizhangActivity.class, Discover.row(R.id.rl_weizhang_search));
		final GridView provinces = (GridView) query.findViewById(R.id.key_content);
		// The grid is filled from the service after the screen opens, so callers may use it only
		// once all five provinces are in it.
		Discover.waitUntil(() -> provinces.getAdapter().getCount() == 5);
		return query;
	}

	/** Types the plate number and engine number, taps 查询 and waits for the result screen's answer. */
	private static CheckResultActivity check(MainWeizhangActivity query, String plate, String engine) throws Exception {
		((EditText) query.findViewById(R.id.car_licence_ed)).setText(plate);
		((EditText) query.findViewById(R.id.moto_no_ed)).setText(engine);
		query.findViewById(R.id.btn_check).performClick();
		// Idling runs the click's posted work so the result screen's intent has been started
		// before it is read.
		TestSupport.idle();
		CheckResultActivity result = Discover.start(CheckResultActivity.class, shadowOf(query).getNextStartedActivity());
		waitForAnswer();
		return result;
	}

	private static void waitForAnswer() throws Exception {
		// The answer counts as arrived once the most recently shown dialog is no longer showing.
		Discover.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The list of the query history, opened from the query screen's 历史. */
	private static ListView history(MainWeizhangActivity query) {
		query.findViewById(R.id.header_ib_imagebutton).performClick();
		QueryHistoryActivity history = Discover.start(QueryHistoryActivity.class, shadowOf(query).getNextStartedActivity());
		return (ListView) history.findViewById(R.id.weizhang_list);
	}

	private static View firstRow(ListView list) {
		// Fails unless history holds exactly one row, so each caller must have made exactly one
		// distinct query.
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The row-view overload of the Activity version above, used for list rows built by an adapter.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
