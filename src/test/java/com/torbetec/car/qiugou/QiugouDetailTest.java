/*
 * Covers a purchase request's detail screen. The first test opens it from the 求购 list, checks the
 * fields shown and sharing, and sends one of the user's cars through SendCarActivity. The store
 * must then hold one SendCar and the request's raised send count. The second test switches the
 * current user by signing up in turn and restarts the screen with the same carId intent each time.
 * It checks that the owner is refused, a plain user is routed to SellCarActivity and a verified
 * user reaches the requester's profile.
 */
package com.torbetec.car.qiugou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.QiugouDetailActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SalerInfoActivity;
import com.torbetec.car.activity.SellCarActivity;
import com.torbetec.car.activity.SendCarActivity;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.SendCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.fragments.MyFragment2;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobStore;

@RunWith(RobolectricTestRunner.class)
public class QiugouDetailTest {

	@Test
	public void sharesARequestAndSendsItOneOfMyCarsFromThe求购List() {
		User owner = TestSupport.signUp("13800000001", "pw", 0f);
		BuyCarEndity request = Qiugou.request(owner, true);
		User me = TestSupport.signUp("13900000002", "pw", 0f);
		CarDetail car = Qiugou.car(me);

		MainActivity main = Qiugou.main(R.id.radio_qiugou);
		Qiugou.tap(Qiugou.list(main, MyFragment2.class), 0);
		QiugouDetailActivity detail = Qiugou.next(main, QiugouDetailActivity.class);
		// The title joins the year range and the brand with a space.
		assertEquals("1-3年 大众 速腾", text(detail, R.id.tv_qiugou_car_name));
		assertEquals("10-15万", text(detail, R.id.qiugou_jiage_text));
		assertEquals("13800000001", text(detail, R.id.tv_detail_saler_name));
		assertEquals("投递车辆", text(detail, R.id.btn_send_car));
		detail.findViewById(R.id.iv_share_info).performClick();
		// Sharing starts a system chooser, checked only by its action.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

		detail.findViewById(R.id.btn_send_car).performClick();
		// The negative answer leads to SendCarActivity listing the user's cars; the positive
		// answer in the other test leads to SellCarActivity.
		Qiugou.dialog(false);
		SendCarActivity send = Qiugou.next(detail, SendCarActivity.class);
		Qiugou.tap(send.findViewById(R.id.lv_select_car), 0);
		// Menu item 0 of the tapped car sends it; sendNum must go from 0 to 1 while the paid flag
		// stays set.
		Qiugou.choose(0);

		assertEquals("投递成功！", ShadowToast.getTextOfLatestToast());
		List<SendCar> sent = BmobStore.all(TestSupport.context(), SendCar.class);
		assertEquals(1, sent.size());
		assertEquals(request.getObjectId(), sent.get(0).getQiugouId());
		assertEquals(car.getObjectId(), sent.get(0).getSendCar().getObjectId());
		assertEquals(me.getUsername(), sent.get(0).getSendUserName());
		BuyCarEndity after = BmobStore.all(TestSupport.context(), BuyCarEndity.class).get(0);
		assertEquals(1, after.getSendNum().intValue());
		assertEquals(true, after.getHasPayOrdder());
	}

	@Test
	public void onlyOthersSendAndOnlyQualifiedUsersSeeTheRequester() {
		User owner = TestSupport.signUp("13800000001", "pw", 0f);
		Intent open = new Intent().putExtra("carId", Qiugou.request(owner, false).getObjectId());
		QiugouDetailActivity detail = Qiugou.start(QiugouDetailActivity.class, open);
		detail.findViewById(R.id.btn_send_car).performClick();
		// The owner may not send to their own request; the toast is the only effect checked.
		assertEquals("不能投递自己的车辆！", ShadowToast.getTextOfLatestToast());

		TestSupport.signUp("13900000002", "pw", 0f);
		detail = Qiugou.start(QiugouDetailActivity.class, open);
		detail.findViewById(R.id.btn_send_car).performClick();
		Qiugou.dialog(true);
		// The positive answer starts SellCarActivity with the request as the qiugou extra.
		assertNotNull(Qiugou.started(detail, SellCarActivity.class).getSerializableExtra("qiugou"));
		detail.findViewById(R.id.qiugoufang_layout).performClick();
		TestSupport.idle();
		// An unverified user tapping the requester block starts nothing at once; it raises a
		// dialog whose confirm leads to SellCarActivity.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		Qiugou.dialog(true);
		Qiugou.started(detail, SellCarActivity.class);

		User verified = TestSupport.signUp("13700000003", "pw", 0f);
		// hasRenzheng is stored before the screen is restarted, so the tap on the requester block
		// opens the owner's profile.
		verified.setHasRenzheng(true);
		verified.update(TestSupport.context(), null);
		TestSupport.idle();
		detail = Qiugou.start(QiugouDetailActivity.class, open);
		detail.findViewById(R.id.qiugoufang_layout).performClick();
		TestSupport.idle();
		User shown = (User) Qiugou.started(detail, SalerInfoActivity.class).getSerializableExtra("user");
		assertEquals(owner.getObjectId(), shown.getObjectId());
	}

	private static String text(QiugouDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
