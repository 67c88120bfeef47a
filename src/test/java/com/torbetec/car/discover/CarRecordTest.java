/*
 * Checks the car record query reached from the discover tab, against the local servers started
 * before each test. The first query is free and appears in the history list, later ones are
 * charged to the account balance, and too little money sends the user to the account screen.
 * submit and confirm step through the confirmation dialog, waiting on the main looper while the
 * HTTP answers arrive.
 */
package com.torbetec.car.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.QueryCarInfoActivity;
import com.torbetec.car.activity.QueryCarInfoHistoryActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.Custom_AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServers;

/** 车辆查档 from 发现: requests kept by the local backend (/system/mobile/saveInfo, queryInfoByUserId). */
@RunWith(RobolectricTestRunner.class)
public class CarRecordTest {

	@Before
	public void servers() throws Exception {
		LocalServers.start();
	}

	@Test
	public void firstQueryIsFreeAndShowsInTheHistory() throws Exception {
		User user = TestSupport.signUp("13800000021", "123456", 0);
		QueryCarInfoActivity query = open();
		// The phone box is filled in from the signed-up username.
		assertEquals("13800000021", ((EditText) query.findViewById(R.id.edit_query_car_phone)).getText().toString());
		assertEquals("免费查档", submit(query, "京A12345"));
		Intent next = confirm(query);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The free query leaves the stored balance at 0.
		assertEquals(0f, money(user), 0.001f);
		QueryCarInfoHistoryActivity history = Discover.start(QueryCarInfoHistoryActivity.class, next);
		Discover.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) history.findViewById(R.id.lv_select_car);
		// The header adapter is unwrapped so the count covers only the saved queries.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("京A12345", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_car_number)).getText().toString());
		assertEquals("信息已提交，查档中", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_query_state)).getText().toString());
	}

	@Test
	public void laterQueriesArePaidFromTheBalance() throws Exception {
		// A balance of 15 pays for one query: the first is free and the second leaves 5, so the
		// fee is 10, and 5 is then too little for a third.
		User user = TestSupport.signUp("13800000022", "123456", 15);
		QueryCarInfoActivity query = open();
		// An empty plate is rejected by a toast before any dialog appears.
		query.findViewById(R.id.btn_commit_query).performClick();
		assertEquals("请输入车牌号码！", ShadowToast.getTextOfLatestToast());
		submit(query, "粤A88888");
		confirm(query);
		assertEquals("支付手续费", submit(query, "沪A66666"));
		confirm(query);
		assertEquals(5f, money(user), 0.001f);
		assertEquals("账户余额不足", submit(query, "京A12345"));
		// Confirming the low-balance dialog leads to the account screen.
		Discover.confirm();
		assertEquals(MyAccountActivity.class.getName(), shadowOf(query).getNextStartedActivity().getComponent().getClassName());
	}

	private static QueryCarInfoActivity open() {
		return Discover.start(QueryCarInfoActivity.class, Discover.row(R.id.rl_shuju));
	}

	/** Types the plate, taps 提交查询 and answers the title of the dialog that the check brings up. */
	private static String submit(QueryCarInfoActivity query, String plate) throws Exception {
		((EditText) query.findViewById(R.id.edit_car_number)).setText(plate);
		query.findViewById(R.id.btn_commit_query).performClick();
		// Waits for the app's own Custom_AlertDialog, not any dialog shown earlier.
		Discover.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof Custom_AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	/** Confirms the dialog, waits until the request is saved and answers the history screen it opens. */
	private static Intent confirm(QueryCarInfoActivity query) throws Exception {
		Discover.confirm();
		Discover.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return shadowOf(query).getNextStartedActivity();
	}

	private static float money(User user) {
		// The balance is read back from the stored user row, looked up by objectId.
		return Discover.row(User.class, "objectId", user.getObjectId()).get("money").getAsFloat();
	}
}
