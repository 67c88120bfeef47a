/*
 * Covers the 求购 list in MyFragment2. Requests saved with flag 1 are listed, and a keyword of at
 * least two characters filters them. A tap acts by viewer: a stranger opens QiugouDetailActivity,
 * the owner of a paid request gets a menu to mark it done, and an admin chooses between sent cars
 * and the details. openTab() fills main, page and list, which the other helpers and tests then
 * use.
 */
package com.torbetec.car.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.QiugouDetailActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ShowSendCarActivity;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.User;
import com.torbetec.car.fragments.MyFragment2;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 求购: the purchase requests, the keyword search, and what a tap offers to whom. */
@RunWith(RobolectricTestRunner.class)
public class QiuGouTabTest {

	private MainActivity main;
	private View page;
	private ListView list;

	private void openTab() {
		main = Tabs.main();
		page = Tabs.show(main, R.id.radio_qiugou, MyFragment2.class).getView();
		list = (ListView) page.findViewById(R.id.lv_select_car);
	}

	private static BuyCarEndity request(String info, User owner, boolean paid) {
		BuyCarEndity buy = new BuyCarEndity();
		buy.setCarInfo(info);
		// With no owner, the request belongs to the id "someone", which matches no signed-up user,
		// so the viewer is a stranger.
		buy.setUserId(owner == null ? "someone" : owner.getObjectId());
		buy.setFlag(1);
		// paid sets the paid-order flag, which the owner test needs for the deposit refund.
		buy.setHasPayOrdder(paid);
		return TestSupport.save(buy);
	}

	private void search(String key) {
		((TextView) page.findViewById(R.id.cl_search)).setText(key);
		// Needs openTab() first, since page is set there.
		page.findViewById(R.id.btn_search).performClick();
		TestSupport.idle();
	}

	@Test
	public void keywordOfTwoCharactersOrMoreSearchesAndAStrangerSeesTheDetails() {
		BuyCarEndity bmw = request("宝马 X5", null, false);
		request("大众 朗逸", null, false);
		openTab();
		assertEquals(2, Tabs.rows(list));
		search("宝马");
		assertEquals(1, Tabs.rows(list));
		// A single character does not filter; both requests come back.
		search("宝");
		assertEquals(2, Tabs.rows(list));

		search("宝马");
		// After the 宝马 search, position 1 is the only row.
		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(QiugouDetailActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(bmw.getObjectId(), details.getStringExtra("carId"));
	}

	@Test
	public void theOwnerMarksARequestDoneAndGetsTheDepositBack() {
		User owner = TestSupport.signUp("13800000021", "123456", 0f);
		BuyCarEndity buy = request("宝马 X5", owner, true);
		openTab();
		list.performItemClick(null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 设置为已完成
		TestSupport.idle();

		assertEquals("更新成功！，定金已返还！", ShadowToast.getTextOfLatestToast());
		// Marking the request done sets its flag to 3, and the saved row keeps its objectId.
		assertEquals(Integer.valueOf(3), BmobStore.all(TestSupport.context(), BuyCarEndity.class).get(0).getFlag());
		// The owner's money reads 1000 after the refund.
		assertEquals(1000f, BmobStore.currentUser(TestSupport.context(), User.class).getMoney(), 0.001f);
		List<AcountBean> records = BmobStore.all(TestSupport.context(), AcountBean.class);
		assertEquals(1, records.size());
		// Exactly one account record, of type 13, is written for the refund.
		assertEquals(Integer.valueOf(13), records.get(0).getType());
		assertEquals(buy.getObjectId(), BmobStore.all(TestSupport.context(), BuyCarEndity.class).get(0).getObjectId());
	}

	@Test
	public void anAdminChoosesBetweenTheSentCarsAndTheDetails() {
		BuyCarEndity buy = request("宝马 X5", null, false);
		Tabs.admin(TestSupport.signUp("13800000022", "123456", 0f));
		openTab();
		list.performItemClick(null, 1, 0);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The admin menu holds these two items in this order, so item 0 opens the sent cars.
		assertArrayEquals(new CharSequence[] { "查看投递车辆", "查看求购信息" }, dialog.getItems());
		dialog.clickOnItem(0);
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowSendCarActivity.class.getName(), sent.getComponent().getClassName());
		assertEquals(buy.getObjectId(), sent.getStringExtra("carId"));
	}
}
