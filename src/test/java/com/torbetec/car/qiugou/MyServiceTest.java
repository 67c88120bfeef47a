/*
 * Walks the 我的服务 page of 我的预约 for a service the signed-up user owns and another user bought. Menu
 * item 0 lists the buyers, and tapping one opens that buyer's profile. Item 1 opens the service's
 * detail screen, and item 2 deletes the service from the store. The row is tapped again before
 * each choice so that a fresh menu is on screen for Qiugou.choose.
 */
package com.torbetec.car.qiugou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.BuyServiceUserFrag;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.MyServiceFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ReserveFragment;
import com.torbetec.car.activity.SalerInfoActivity;
import com.torbetec.car.activity.ServiceDetailActivity;
import com.torbetec.car.domain.BuyService;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobStore;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	@Test
	public void listsMyServiceItsBuyersAndDeletesIt() {
		User buyer = TestSupport.signUp("13900000002", "pw", 0f);
		// Signing up me after buyer makes me the current user; buyer exists only to own the
		// BuyService row.
		User me = TestSupport.signUp("13800000001", "pw", 0f);
		ServiceEndity service = Qiugou.service(me, "代办过户", 50f, 1);
		BuyService bought = new BuyService();
		bought.setBuyUser(buyer);
		bought.setBuyUserName(buyer.getUsername());
		bought.setService(service);
		bought.setServiceId(service.getObjectId());
		bought.save(TestSupport.context(), null);

		MainActivity main = Qiugou.main(R.id.radio_user);
		main.findViewById(R.id.rl_my_yuyue_car).performClick();
		ReserveFragment orders = Qiugou.next(main, ReserveFragment.class);
		((RadioButton) orders.findViewById(R.id.ordertab4)).setChecked(true);
		TestSupport.idle();
		ListView mine = Qiugou.list(orders, MyServiceFrag.class);
		Qiugou.tap(mine, 0);
		Qiugou.choose(0);
		BuyServiceUserFrag buyers = Qiugou.next(orders, BuyServiceUserFrag.class);
		Qiugou.tap((ListView) buyers.findViewById(R.id.lv_select_car), 0);
		// The profile screen receives the whole User as a serializable extra, compared here by
		// objectId.
		User shown = (User) Qiugou.started(buyers, SalerInfoActivity.class).getSerializableExtra("user");
		assertEquals(buyer.getObjectId(), shown.getObjectId());

		Qiugou.tap(mine, 0);
		Qiugou.choose(1);
		assertEquals(service.getObjectId(), Qiugou.started(orders, ServiceDetailActivity.class).getStringExtra("servId"));
		Qiugou.tap(mine, 0);
		Qiugou.choose(2);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(BmobStore.all(TestSupport.context(), ServiceEndity.class).isEmpty());
	}
}
