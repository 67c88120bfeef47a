/*
 * Robolectric tests of the service mall reached from the 发现 tab: listing only approved services,
 * filtering them by a search word, opening one, and publishing a new service. Both tests keep
 * their data in the local BmobStore, and TestSupport.idle() is called after each action so its
 * callbacks run before the next assert. The second test checks that a published service is saved
 * with flag 0 and so stays out of the list when the mall reloads.
 */
package com.torbetec.car.qiugou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ServiceActivity;
import com.torbetec.car.activity.ServiceDetailActivity;
import com.torbetec.car.activity.ServicePublicActivity;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.domain.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobStore;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	@Test
	public void theMallFrom发现ListsApprovedServicesAndOpensOne() {
		// Two services carry flag 1 and one carries flag 0; the list assert that follows shows
		// only the two flag-1 rows.
		User seller = TestSupport.signUp("13800000001", "pw", 0f);
		ServiceEndity approved = Qiugou.service(seller, "代办过户", 50f, 1);
		Qiugou.service(seller, "代办年检", 80f, 1);
		Qiugou.service(seller, "代办过户", 80f, 0);

		ServiceActivity mall = mall();
		ListView lv = (ListView) mall.findViewById(R.id.lv_select_car);
		assertEquals(2, Qiugou.rows(lv));
		((TextView) mall.findViewById(R.id.cl_search)).setText("过户");
		mall.findViewById(R.id.btn_search).performClick();
		TestSupport.idle();
		assertEquals(1, Qiugou.rows(lv));
		Qiugou.tap(lv, 0);
		// The detail screen finds the service through the "servId" extra, which must be the tapped
		// row's object id.
		assertEquals(approved.getObjectId(), Qiugou.started(mall, ServiceDetailActivity.class).getStringExtra("servId"));
	}

	@Test
	public void publishesAServiceThatWaitsForReview() {
		User me = TestSupport.signUp("13800000001", "pw", 0f);
		ServiceActivity mall = mall();
		mall.findViewById(R.id.header_ib_imagebutton).performClick();
		ShadowActivity.IntentForResult req = shadowOf(mall).getNextStartedActivityForResult();
		assertEquals(ServiceActivity.REQ_PUBLIC_SERVICE, req.requestCode);
		Intent open = req.intent;
		ServicePublicActivity pub = Qiugou.start(ServicePublicActivity.class, open);
		pub.findViewById(R.id.btn_submit).performClick();
		// An empty form is refused with a toast before anything is saved, so the store still holds
		// no service at this point.
		assertEquals("请填写完整信息！", ShadowToast.getTextOfLatestToast());
		((TextView) pub.findViewById(R.id.tv_buy_info)).setText("代办年检");
		((TextView) pub.findViewById(R.id.tv_buy_price)).setText("120");
		((TextView) pub.findViewById(R.id.beizhu_ed)).setText("上门取车");
		pub.findViewById(R.id.btn_submit).performClick();
		// The save finishes in a callback, so the toast, the result code and the stored row are
		// only there after idling.
		TestSupport.idle();

		assertEquals("发布成功！请等待审核！", ShadowToast.getTextOfLatestToast());
		assertEquals(ServicePublicActivity.RES_OK, shadowOf(pub).getResultCode());
		List<ServiceEndity> saved = BmobStore.all(TestSupport.context(), ServiceEndity.class);
		assertEquals(1, saved.size());
		assertEquals("代办年检", saved.get(0).getServiceInfo());
		assertEquals(120f, saved.get(0).getServicePrice(), 0f);
		// Flag 0 marks a service that awaits review, unlike the flag-1 rows the mall lists.
		assertEquals(0, saved.get(0).getFlag().intValue());
		assertEquals(me.getUsername(), saved.get(0).getUserName());
		// Handing RES_OK back to the mall makes it reload, and the list stays empty because the
		// only service has flag 0.
		shadowOf(mall).receiveResult(open, ServicePublicActivity.RES_OK, null);
		TestSupport.idle();
		assertEquals(0, Qiugou.rows((ListView) mall.findViewById(R.id.lv_select_car)));
	}

	/** 发现 → 服务商城. */
	private static ServiceActivity mall() {
		// Opens MainActivity on the radio_zhoubian tab, where tv_store starts the mall, and builds
		// that started activity.
		MainActivity main = Qiugou.main(R.id.radio_zhoubian);
		main.findViewById(R.id.tv_store).performClick();
		return Qiugou.next(main, ServiceActivity.class);
	}
}
