/*
 * Buys a service from the mall under the 周边 tab and checks the money, counters, records and SMS
 * the purchase leaves. It then checks two refusals: buying one's own service, and buying with a
 * balance below the price. The purchase completes off the main thread, so the test polls with
 * Qiugou.waitUntil until the chat screen has been requested before it reads the store.
 */
package com.torbetec.car.qiugou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.ChatActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ServiceActivity;
import com.torbetec.car.activity.ServiceDetailActivity;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.BuyService;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.domain.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobStore;

@RunWith(RobolectricTestRunner.class)
public class ServiceBuyTest {

	@Test
	public void buysAServiceFromTheMallAndChatsWithTheSeller() throws Exception {
		User seller = TestSupport.signUp("13800000001", "pw", 0f);
		ServiceEndity service = Qiugou.service(seller, "代办过户", 50f, 1);
		// me signs up last and becomes the buyer, holding 120 against a price of 50.
		User me = TestSupport.signUp("13900000002", "pw", 120f);

		MainActivity main = Qiugou.main(R.id.radio_zhoubian);
		main.findViewById(R.id.tv_store).performClick();
		ServiceActivity mall = Qiugou.next(main, ServiceActivity.class);
		Qiugou.tap((ListView) mall.findViewById(R.id.lv_select_car), 0);
		final ServiceDetailActivity detail = Qiugou.next(mall, ServiceDetailActivity.class);
		// The price is shown as the float with its decimal part followed by 元/次.
		assertEquals("50.0元/次", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
		detail.findViewById(R.id.btn_buy_service).performClick();
		TestSupport.idle();
		Qiugou.dialog(true);
		// peekNextStartedActivity leaves the intent queued, so the started call below can still
		// consume and check it.
		Qiugou.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);

		Intent chat = Qiugou.started(detail, ChatActivity.class);
		assertEquals(seller.getObjectId(), ((User) chat.getSerializableExtra("user")).getObjectId());
		assertEquals("代办过户", chat.getStringExtra("serviceInfo"));
		// The buyer goes from 120 to 70, and the seller from 0 to 50.
		assertEquals(70f, BmobStore.user(TestSupport.context(), me.getObjectId(), User.class).getMoney(), 0f);
		assertEquals(50f, BmobStore.user(TestSupport.context(), seller.getObjectId(), User.class).getMoney(), 0f);
		List<AcountBean> ledger = BmobStore.all(TestSupport.context(), AcountBean.class);
		assertEquals(2, ledger.size());
		// userId is read from the raw stored JSON; rows are in write order, the buyer's -50 first
		// and the seller's +50 of type 14 second.
		JsonArray rows = BmobStore.load(TestSupport.context(), "AcountBean");
		assertEquals(me.getObjectId(), rows.get(0).getAsJsonObject().get("userId").getAsString());
		assertEquals(-50f, ledger.get(0).getMoney(), 0f);
		assertEquals(seller.getObjectId(), rows.get(1).getAsJsonObject().get("userId").getAsString());
		assertEquals(50f, ledger.get(1).getMoney(), 0f);
		assertEquals(14, ledger.get(1).getType().intValue());
		// buyNum must go from 0 to 1.
		assertEquals(1, BmobStore.all(TestSupport.context(), ServiceEndity.class).get(0).getBuyNum().intValue());
		BuyService bought = BmobStore.all(TestSupport.context(), BuyService.class).get(0);
		assertEquals(service.getObjectId(), bought.getServiceId());
		assertEquals(me.getUsername(), bought.getBuyUserName());
		// The purchase's SMS is read back from sms_outbox.txt in the files directory; the expected
		// text holds the seller's phone, a fixed field and the service name, separated by tabs.
		String sms = new String(Files.readAllBytes(new File(TestSupport.context().getFilesDir(), "sms_outbox.txt").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(sms, sms.contains("13800000001\t63201\t代办过户"));
	}

	@Test
	public void tooSmallABalanceOrOnesOwnServiceIsRefused() {
		User seller = TestSupport.signUp("13800000001", "pw", 0f);
		Intent open = new Intent().putExtra("servId", Qiugou.service(seller, "代办过户", 50f, 1).getObjectId());
		ServiceDetailActivity detail = Qiugou.start(ServiceDetailActivity.class, open);
		detail.findViewById(R.id.btn_buy_service).performClick();
		// Still signed in as the seller, buying must give the own-service toast.
		assertEquals("不能购买自己的服务！", ShadowToast.getTextOfLatestToast());

		User me = TestSupport.signUp("13900000002", "pw", 49f);
		detail = Qiugou.start(ServiceDetailActivity.class, open);
		detail.findViewById(R.id.btn_buy_service).performClick();
		TestSupport.idle();
		// 49 is one below the price of 50, so the insufficient-balance dialog appears, and its
		// confirm opens MyAccountActivity.
		assertEquals("账户余额不足", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
		Qiugou.dialog(true);
		Qiugou.started(detail, MyAccountActivity.class);
		// A refused purchase changes nothing: both balances stay put and no ledger or BuyService
		// row is written.
		assertEquals(49f, BmobStore.user(TestSupport.context(), me.getObjectId(), User.class).getMoney(), 0f);
		assertEquals(0f, BmobStore.user(TestSupport.context(), seller.getObjectId(), User.class).getMoney(), 0f);
		assertTrue(BmobStore.all(TestSupport.context(), AcountBean.class).isEmpty());
		assertTrue(BmobStore.all(TestSupport.context(), BuyService.class).isEmpty());
	}
}
