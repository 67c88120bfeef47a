/*
 * Checks where each 发现 row in MyFragment4 leads by clicking it and reading the class of the next
 * started activity. Logged out, 违章查询 and 同行说 open directly, while the store, court and
 * vehicle-record rows go to LoginActivity. After sign-up, those same three rows open their own
 * screens.
 */
package com.torbetec.car.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.FeedActivtiy;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.QueryCarInfoActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SearchShiXinActivity;
import com.torbetec.car.activity.ServiceActivity;
import com.torbetec.car.fragments.MyFragment4;
import com.torbetec.car.weizhang.activity.MainWeizhangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 发现: each row opens its tool; the two paid queries ask for a login first. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

	private static String opens(MainActivity main, View page, int row) {
		page.findViewById(row).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
		// the activity its own click started.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void freeToolsOpenForAnyoneTheOthersAskForALogin() {
		MainActivity main = Tabs.main();
		View page = Tabs.show(main, R.id.radio_zhoubian, MyFragment4.class).getView();
		assertEquals(MainWeizhangActivity.class.getName(), opens(main, page, R.id.rl_weizhang_search));
		assertEquals(FeedActivtiy.class.getName(), opens(main, page, R.id.rl_car_feed));
		assertEquals(LoginActivity.class.getName(), opens(main, page, R.id.tv_store));
		assertEquals(LoginActivity.class.getName(), opens(main, page, R.id.rl_susong_search));
		// The 请先登录 toast is checked right after the court row, while it is still the latest toast.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), opens(main, page, R.id.rl_shuju));
	}

	@Test
	public void aLoggedInUserReachesTheCourtAndVehicleRecordQueries() {
		// The signed-up user is the current one when main is built, which is what unlocks the
		// three rows below.
		TestSupport.signUp("13800000041", "123456", 0f);
		MainActivity main = Tabs.main();
		View page = Tabs.show(main, R.id.radio_zhoubian, MyFragment4.class).getView();
		assertEquals(SearchShiXinActivity.class.getName(), opens(main, page, R.id.rl_susong_search));
		assertEquals(QueryCarInfoActivity.class.getName(), opens(main, page, R.id.rl_shuju));
		assertEquals(ServiceActivity.class.getName(), opens(main, page, R.id.tv_store));
	}
}
