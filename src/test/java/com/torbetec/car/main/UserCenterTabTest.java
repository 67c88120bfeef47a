/*
 * Checks the 个人中心 tab in three states: a guest, a signed-up user and an admin. A guest sees the
 * login block and is sent to login from the rows. A signed-up user sees phone and balance, and
 * each row starts its own screen. An admin also gets the two management rows. Each test builds a
 * fresh main screen through openTab. opens clicks a row, idles the looper and reads the class of
 * the next started activity, so each assertion relies on exactly one start per click.
 */
package com.torbetec.car.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.ConsultRecordActivity;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.ManageDataActivity;
import com.torbetec.car.activity.ManageFragment;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.MyCarFragment;
import com.torbetec.car.activity.MyCollectFragment;
import com.torbetec.car.activity.NewFriendActivity;
import com.torbetec.car.activity.QueryCarInfoHistoryActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.RegisterActivity;
import com.torbetec.car.activity.ReserveFragment;
import com.torbetec.car.activity.SetMyInfoActivity;
import com.torbetec.car.activity.ShenFenRZActivity;
import com.torbetec.car.activity.UserOrderFrag;
import com.torbetec.car.fragments.MyFragment5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 个人中心: the user or the login row, each row's screen, and the admin rows. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabTest {

	/**
	 * Set by openTab; a test must call openTab before using main or page.
	 */
	private MainActivity main;
	private View page;

	private void openTab() {
		main = Tabs.main();
		page = Tabs.show(main, R.id.radio_user, MyFragment5.class).getView();
	}

	/**
	 * The returned intent is removed from the queue, so consecutive calls see only newer starts; a
	 * click that starts nothing leaves null here and the getComponent call fails the test.
	 */
	private String opens(View row) {
		row.performClick();
		TestSupport.idle();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void nobodyLoggedInSeesTheLoginRowAndEveryRowAsksForALogin() {
		openTab();
		assertEquals(View.VISIBLE, page.findViewById(R.id.not_login_my).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.already_login_my).getVisibility());
		assertEquals(LoginActivity.class.getName(), opens(page.findViewById(R.id.not_login_my)));
		assertEquals(LoginActivity.class.getName(), opens(page.findViewById(R.id.rl_my_car)));
		// The latest toast must be the login prompt once a guest has tapped the 我的车 row.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), opens(page.findViewById(R.id.rl_my_collect)));
		// The register entry is taken as the third child of the login block by index, so
		// reordering that layout changes which view is tapped.
		assertEquals(RegisterActivity.class.getName(), opens(((ViewGroup) page.findViewById(R.id.not_login_my)).getChildAt(2)));
	}

	@Test
	public void aUserSeesNameAndBalanceAndEachRowOpensItsScreen() {
		TestSupport.signUp("13800000051", "123456", 88f);
		openTab();
		assertEquals(View.VISIBLE, page.findViewById(R.id.already_login_my).getVisibility());
		// The expected text shows the username twice, separated by two spaces.
		assertEquals("13800000051  13800000051", ((TextView) page.findViewById(R.id.tv_user_phone)).getText().toString());
		// signUp's third argument is the balance; 88f shows as "88.0" after the currency sign.
		assertEquals("余额 ￥88.0", ((TextView) page.findViewById(R.id.tv_my_money)).getText().toString());
		// A non-admin must not see the review and data rows; the admin test covers the visible
		// case.
		assertEquals(View.GONE, page.findViewById(R.id.rl_my_manage).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rl_my_manage_data).getVisibility());

		// rows and screens are parallel arrays, and entry i of one pairs with entry i of the
		// other, so both must change together.
		int[] rows = { R.id.tv_set_my_info, R.id.layout_renzheng, R.id.rl_my_car, R.id.rl_my_yuyue_car, R.id.rl_my_zhanghu,
				R.id.rl_car_select_my, R.id.rl_car_chat_my, R.id.rl_user_paihang, R.id.rl_my_consult };
		Class<?>[] screens = { SetMyInfoActivity.class, ShenFenRZActivity.class, MyCarFragment.class, ReserveFragment.class,
				MyAccountActivity.class, QueryCarInfoHistoryActivity.class, NewFriendActivity.class, UserOrderFrag.class,
				ConsultRecordActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), opens(page.findViewById(rows[i])));
		}
		assertEquals(MyCollectFragment.class.getName(), opens(page.findViewById(R.id.rl_my_collect)));
	}

	@Test
	public void anAdminAlsoGetsTheReviewAndDataRows() {
		// The isAdmin flag is written to the stored user before openTab, so the tab finds it while
		// it loads.
		Tabs.admin(TestSupport.signUp("13800000052", "123456", 0f));
		openTab();
		assertEquals(ManageFragment.class.getName(), opens(page.findViewById(R.id.rl_my_manage)));
		assertEquals(ManageDataActivity.class.getName(), opens(page.findViewById(R.id.rl_my_manage_data)));
	}
}
