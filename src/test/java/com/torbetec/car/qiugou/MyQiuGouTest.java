/*
 * Exercises the 我的求购 page inside 我的预约 for the signed-up user's own request. The first two tests
 * finish the request through its row menu, one with a paid deposit and one without. The third test
 * lists a car another user sent to the request. Each test seeds rows with the Qiugou helpers,
 * reaches the page through myRequests, taps row 0 and picks a menu item by index. It then reads
 * the store back through BmobStore to check the flag, the balance and the ledger.
 */
package com.torbetec.car.qiugou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CarDetailsActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.MyQiuGouCarFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ReserveFragment;
import com.torbetec.car.activity.ShowSendCarActivity;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.SendCar;
import com.torbetec.car.domain.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobStore;

@RunWith(RobolectricTestRunner.class)
public class MyQiuGouTest {

	@Test
	public void marksMyPaidRequestFinishedAndGetsTheDepositBack() {
		User me = TestSupport.signUp("13800000001", "pw", 0f);
		Qiugou.request(me, true);
		ReserveFragment orders = myRequests();
		Qiugou.tap(Qiugou.list(orders, MyQiuGouCarFrag.class), 0);
		// Menu item 1 finishes the request; the stored flag is then expected to be 3.
		Qiugou.choose(1);

		assertEquals("更新成功！，定金已返还！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, BmobStore.all(TestSupport.context(), BuyCarEndity.class).get(0).getFlag().intValue());
		// From a balance of 0 the refund leaves 1000, and exactly one ledger row of type 13
		// records +1000.
		assertEquals(1000f, BmobStore.user(TestSupport.context(), me.getObjectId(), User.class).getMoney(), 0f);
		List<AcountBean> ledger = BmobStore.all(TestSupport.context(), AcountBean.class);
		assertEquals(1, ledger.size());
		assertEquals(13, ledger.get(0).getType().intValue());
		assertEquals(1000f, ledger.get(0).getMoney(), 0f);
	}

	@Test
	public void anUnpaidRequestFinishesWithoutRefund() {
		User me = TestSupport.signUp("13800000001", "pw", 0f);
		Qiugou.request(me, false);
		Qiugou.tap(Qiugou.list(myRequests(), MyQiuGouCarFrag.class), 0);
		Qiugou.choose(1);

		assertEquals(3, BmobStore.all(TestSupport.context(), BuyCarEndity.class).get(0).getFlag().intValue());
		// Without a paid deposit the flag still becomes 3, but the balance stays 0 and no ledger
		// row is written.
		assertEquals(0f, BmobStore.user(TestSupport.context(), me.getObjectId(), User.class).getMoney(), 0f);
		assertTrue(BmobStore.all(TestSupport.context(), AcountBean.class).isEmpty());
	}

	@Test
	public void showsTheCarsSentToMyRequest() {
		User seller = TestSupport.signUp("13900000002", "pw", 0f);
		CarDetail car = Qiugou.car(seller);
		User me = TestSupport.signUp("13800000001", "pw", 0f);
		BuyCarEndity request = Qiugou.request(me, false);
		// The SendCar points at the request both as an object and by objectId, next to the car and
		// the sender's name.
		SendCar send = new SendCar();
		send.setQiugou(request);
		send.setQiugouId(request.getObjectId());
		send.setSendCar(car);
		send.setSendUserName(seller.getUsername());
		send.save(TestSupport.context(), null);

		ReserveFragment orders = myRequests();
		Qiugou.tap(Qiugou.list(orders, MyQiuGouCarFrag.class), 0);
		// Menu item 0 opens the screen listing the cars sent to this request.
		Qiugou.choose(0);
		ShowSendCarActivity shown = Qiugou.next(orders, ShowSendCarActivity.class);
		ListView lv = (ListView) shown.findViewById(R.id.lv_select_car);
		assertEquals(1, Qiugou.rows(lv));
		Qiugou.tap(lv, 0);
		// Tapping the single sent car must start CarDetailsActivity with that car's objectId as
		// the carId extra.
		assertEquals(car.getObjectId(), Qiugou.started(shown, CarDetailsActivity.class).getStringExtra("carId"));
	}

	/** 个人中心 → 我的预约 (ReserveFragment) on its tab 我的求购. */
	private static ReserveFragment myRequests() {
		MainActivity main = Qiugou.main(R.id.radio_user);
		main.findViewById(R.id.rl_my_yuyue_car).performClick();
		ReserveFragment orders = Qiugou.next(main, ReserveFragment.class);
		((RadioButton) orders.findViewById(R.id.ordertab3)).setChecked(true);
		TestSupport.idle();
		return orders;
	}
}
