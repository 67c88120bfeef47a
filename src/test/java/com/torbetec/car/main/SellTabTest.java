/*
 * Drives the 转车 tab of the main screen under Robolectric. As a guest, one description row must
 * toggle its tip, and both the sell and the purchase-request buttons must toast and route to
 * login. After a sign-up, the same buttons must open the sell form and the request form. A result
 * delivered back to the main screen must then refresh the 求购 list fetched earlier. Tabs supplies
 * the screen and the shown fragment, and TestSupport supplies sign-up, storage and looper idling.
 */
package com.torbetec.car.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.QiuGouPublicActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SellCarActivity;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.fragments.MyFragment2;
import com.torbetec.car.fragments.MyFragment3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 转车: the four expanding rows, selling a car and publishing a purchase request. */
@RunWith(RobolectricTestRunner.class)
public class SellTabTest {

	@Test
	public void rowsExpandAndCollapseAndBothButtonsAskForALogin() {
		// Tabs.main resets the static page and region fields before building, so an earlier test's
		// choice does not leak into this screen.
		MainActivity main = Tabs.main();
		View page = Tabs.show(main, R.id.radio_zhuanrang, MyFragment3.class).getView();
		View tip = page.findViewById(R.id.tv_slogn_2_more_tip);
		// The tip starts hidden, and a second click on the same row must hide it again, proving
		// the row toggles rather than only opens.
		assertEquals(View.GONE, tip.getVisibility());
		page.findViewById(R.id.rl_sell_slogn_2).performClick();
		assertEquals(View.VISIBLE, tip.getVisibility());
		page.findViewById(R.id.rl_sell_slogn_2).performClick();
		assertEquals(View.GONE, tip.getVisibility());

		// getNextStartedActivity removes the intent it returns, so each pass checks only the start
		// made by its own click.
		for (int id : new int[] { R.id.gerenzhuanche, R.id.btn_qiugou }) {
			page.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void sellOpensTheFormAndAPublishedRequestRefreshesTheQiugouList() {
		TestSupport.signUp("13800000031", "123456", 0f);
		MainActivity main = Tabs.main();
		// The 求购 page is shown first so its list exists; the test keeps this ListView across the
		// tab switch and reads its row count at the end.
		ListView requests = (ListView) Tabs.show(main, R.id.radio_qiugou, MyFragment2.class).getView().findViewById(R.id.lv_select_car);
		View page = Tabs.show(main, R.id.radio_zhuanrang, MyFragment3.class).getView();

		page.findViewById(R.id.gerenzhuanche).performClick();
		assertEquals(SellCarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		page.findViewById(R.id.btn_qiugou).performClick();
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(QiuGouPublicActivity.class.getName(), publish.getComponent().getClassName());
		// The request is saved straight to the store, so what is under test is only that the
		// RES_OK result makes the list reload and find this one row.
		BuyCarEndity buy = new BuyCarEndity();
		buy.setCarInfo("宝马 X5");
		buy.setFlag(1);
		TestSupport.save(buy);
		// The result goes to the main screen, which reloads the 求购 list.
		shadowOf(main).receiveResult(publish, QiuGouPublicActivity.RES_OK, null);
		// Idling lets the reload's queued work run; counting before it could still see zero rows.
		TestSupport.idle();
		assertEquals(1, Tabs.rows(requests));
	}
}
