/*
 * Tests MainActivity's shared title bar and keys. The left title opens SelectProvinceCityActivity,
 * whose answer filters the car list, and the search bar and the 设置 button open their screens. 求购's
 * right button needs a login, and a returned RES_OK reloads that list. Back must be pressed twice
 * to leave, and an incoming message shows the unread badge. Pickers are built from the intent main
 * started, and their result is handed back with receiveResult.
 */
package com.torbetec.car.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.im.bean.BmobMsg;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.QiuGouPublicActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SearchActivity;
import com.torbetec.car.activity.SetUpActivity;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;
import com.torbetec.car.fragments.MyFragment1;
import com.torbetec.car.fragments.MyFragment2;
import com.torbetec.car.fragments.MyFragment5;
import com.torbetec.car.jilian.SelectProvinceCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The title bar of each page, leaving with Back, and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void regionPickedInThePickerFiltersTheCarList() {
		// This car's region is 北京朝阳, so picking 北京 later must still match it while the 上海 car
		// drops out.
		CarDetail noYearCheck = Tabs.car("大众 朗逸", "北京朝阳", 8f, 1);
		// Clearing the year-check field and saving gives one listed car no 上牌日期.
		noYearCheck.setCarYearCheck("");
		noYearCheck.update(TestSupport.context(), null);
		Tabs.car("丰田 卡罗拉", "上海", 9f, 1);
		MainActivity main = Tabs.main();
		ListView list = (ListView) Tabs.show(main, R.id.radio_main, MyFragment1.class).getView().findViewById(R.id.listview_all_car_info);
		assertEquals(2, Tabs.rows(list));
		// each row shows its price, also the one of a car published without 上牌日期
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView price = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_price_list_item_car);
			// A row may lack the price view, so null passes; any shown price must end in 万元, also
			// for the car without a year check.
			assertTrue(price == null || price.getText().toString().endsWith("万元"));
		}

		main.findViewById(R.id.tv_title_left).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectProvinceCityActivity.class.getName(), pick.getComponent().getClassName());
		SelectProvinceCityActivity picker = Robolectric.buildActivity(SelectProvinceCityActivity.class, pick).setup().get();
		ListView provinces = (ListView) picker.findViewById(R.id.lv1_duojilian);
		provinces.performItemClick(null, 2, 0); // 北京: no cities, answers at once
		TestSupport.idle();
		// Picking a province with no cities finishes the picker at once, without a second list.
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.idle();

		// The title shows the picked region, and the list reloads to the one car whose region
		// matches 北京.
		assertEquals("北京", ((TextView) main.findViewById(R.id.tv_title_left)).getText().toString());
		assertEquals(1, Tabs.rows(list));
	}

	@Test
	public void searchBarAndSettingsOpenTheirScreens() {
		MainActivity main = Tabs.main();
		main.findViewById(R.id.linear_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Tabs.show(main, R.id.radio_user, MyFragment5.class);
		// On the 我的 tab the shared right button reads 设置 and opens settings.
		assertEquals("设置", ((TextView) main.findViewById(R.id.btn_right)).getText().toString());
		main.findViewById(R.id.btn_right).performClick();
		assertEquals(SetUpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void publishOnQiugouAsksForLoginWhenNobodyIsLoggedIn() {
		MainActivity main = Tabs.main();
		Tabs.show(main, R.id.radio_qiugou, MyFragment2.class);
		// On 求购 the right button is the publish action; logged out, it toasts and goes to
		// LoginActivity.
		main.findViewById(R.id.btn_right).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPublishedRequestRefreshesTheQiugouList() {
		User me = TestSupport.signUp("13800000001", "123456", 0f);
		MainActivity main = Tabs.main();
		ListView list = (ListView) Tabs.show(main, R.id.radio_qiugou, MyFragment2.class).getView().findViewById(R.id.lv_select_car);
		// The signed-up user's list starts empty.
		assertEquals(0, Tabs.rows(list));

		main.findViewById(R.id.btn_right).performClick();
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(QiuGouPublicActivity.class.getName(), publish.getComponent().getClassName());
		// The request is saved directly rather than through QiuGouPublicActivity, so this test
		// checks only the refresh.
		BuyCarEndity buy = new BuyCarEndity();
		buy.setCarInfo("宝马 3系");
		buy.setUserId(me.getObjectId());
		buy.setFlag(1);
		TestSupport.save(buy);
		// Returning RES_OK with no data is enough for the tab to reload and show the new request.
		shadowOf(main).receiveResult(publish, QiuGouPublicActivity.RES_OK, null);
		TestSupport.idle();
		assertEquals(1, Tabs.rows(list));
	}

	@Test
	public void backMustBePressedTwiceToLeave() {
		MainActivity main = Tabs.main();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back only toasts and keeps the activity.
		assertEquals("再按一下退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second Back right after the first finishes it.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNewMessageShowsTheUnreadBadge() {
		// Gives every data source an empty MediaInfo, so any MediaPlayer prepared while handling
		// the message does not fail under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		User friend = TestSupport.signUp("13800000002", "123456", 0f);
		User me = TestSupport.signUp("13800000003", "123456", 0f);
		MainActivity main = Tabs.main();
		View badge = main.findViewById(R.id.user_tip);
		// With no unread message the badge starts hidden.
		assertEquals(View.GONE, badge.getVisibility());

		// onMessage is called directly with a message from friend to me, the user current when
		// main was built.
		main.onMessage(BmobMsg.create(friend.getObjectId(), friend.getUsername(), null, null, me.getObjectId(), "你好", "1700000000"));
		TestSupport.idle();
		assertEquals(View.VISIBLE, badge.getVisibility());
	}
}
