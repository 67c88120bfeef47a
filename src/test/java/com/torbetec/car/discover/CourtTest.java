/*
 * Checks the court record lookup from the discover tab, answered by the local servers started
 * before each test. lookUp types a name, searches, picks a province and returns the title of the
 * confirmation dialog; answer confirms that dialog and waits for the result list. The tests cover
 * a free lookup whose results open two detail screens, a name with no records, and a paid lookup
 * made once the free count is used up and the balance is topped up.
 */
package com.torbetec.car.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SearchShiXinActivity;
import com.torbetec.car.activity.ShixinDataActivity;
import com.torbetec.car.activity.SusongDataActivity;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.User;
import com.torbetec.car.domain.UserSearchCount;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServers;

/** 失信诉讼查询 from 发现, answered by the local court search from stubs/server/data/court.json. */
@RunWith(RobolectricTestRunner.class)
public class CourtTest {

	@Before
	public void servers() throws Exception {
		LocalServers.start();
	}

	@Test
	public void freeLookupListsBothKindsOfRecord() throws Exception {
		User user = TestSupport.signUp("13800000012", "123456", 0);
		SearchShiXinActivity search = open();
		assertEquals("免费查询", lookUp(search, "张三", "北京"));
		// The message counts the free lookups left; trim drops the surrounding spaces.
		assertEquals("您还有2次免费查询机会，是否查询？", Discover.dialogMessage().trim());
		ListView list = answer(search);
		// Positions 1 and 2 are this name's two records, and each opens the detail screen of its
		// own kind.
		list.performItemClick(null, 1, 0);
		ShixinDataActivity shixin = Discover.start(ShixinDataActivity.class, shadowOf(search).getNextStartedActivity());
		assertEquals("北京市朝阳区人民法院", text(shixin, R.id.tv_shixin_excutegov));
		list.performItemClick(null, 2, 0);
		SusongDataActivity susong = Discover.start(SusongDataActivity.class, shadowOf(search).getNextStartedActivity());
		assertEquals("北京市朝阳区人民法院", text(susong, R.id.tv_susong_excutegov));
		assertEquals("52000元", text(susong, R.id.tv_susong_bodi));
		// The one free lookup is counted in the user's UserSearchCount row.
		assertEquals(1, Discover.row(UserSearchCount.class, "userId", user.getObjectId()).get("shixinCount").getAsInt());
	}

	@Test
	public void nameWithoutRecordsSaysSo() throws Exception {
		TestSupport.signUp("13800000013", "123456", 0);
		SearchShiXinActivity search = open();
		lookUp(search, "赵六", "北京");
		answer(search);
		// The expected toast text ends in a space.
		assertEquals("该人没有相关失信和被执行数据！ ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterTwoFreeLookupsOnePaysFromTheBalance() throws Exception {
		User user = TestSupport.signUp("13800000014", "123456", 0.5f);
		UserSearchCount count = new UserSearchCount();
		count.setUserId(user.getObjectId());
		// A count of 2 uses up the free lookups, so the 0.5 balance has to pay and falls short.
		count.setShixinCount(2);
		TestSupport.save(count);
		SearchShiXinActivity search = open();
		assertEquals("账户余额不足", lookUp(search, "王五", "广东"));
		Discover.confirm();
		assertEquals(MyAccountActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		User topUp = new User();
		topUp.setMoney(5f);
		// Only money is set, and the stored user is updated by objectId to a balance of 5.
		topUp.update(TestSupport.context(), user.getObjectId(), null);
		TestSupport.idle();
		assertEquals("支付查询费用", lookUp(search, "王五", "广东"));
		answer(search);
		// The paid lookup costs 1, so 5 becomes 4, and an account entry of type 11 records -1.
		assertEquals(4f, Discover.row(User.class, "objectId", user.getObjectId()).get("money").getAsFloat(), 0.001f);
		JsonObject paid = Discover.row(AcountBean.class, "userId", user.getObjectId());
		assertEquals(11, paid.get("type").getAsInt());
		assertEquals(-1f, paid.get("money").getAsFloat(), 0.001f);
	}

	private static SearchShiXinActivity open() {
		return Discover.start(SearchShiXinActivity.class, Discover.row(R.id.rl_susong_search));
	}

	/** Types the name into the search box, taps 搜索 and then the province; answers the dialog's title. */
	private static String lookUp(SearchShiXinActivity search, String name, String province) {
		EditText box = (EditText) search.findViewById(R.id.cl_search);
		// typing gives the box focus; Robolectric's activity reports its focus only when told
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box);
		box.setText(name);
		search.findViewById(R.id.btn_search).performClick();
		((ViewGroup) search.findViewById(R.id.inc_shixin_locaiton)).findViewWithTag(province).performClick();
		// Idling lets the search answer and bring up the confirmation dialog.
		TestSupport.idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
	}

	/** Confirms the dialog and waits for the search's answer. */
	private static ListView answer(SearchShiXinActivity search) throws Exception {
		Discover.confirm();
		Discover.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The list is read only once the loading dialog is gone.
		return (ListView) search.findViewById(R.id.listview_all_car_info);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
