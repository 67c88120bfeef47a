/*
 * Publishes purchase requests through QiuGouPublicActivity, with fill setting each field through
 * the same controls a user touches. The first test pays the deposit from a balance of 1500. It
 * checks the saved fields, the RES_OK result, the 500 left and one ledger row of -1000. The second
 * test spends a balance of 1000 on a first paid request and shows that an empty form is refused. A
 * second deposit attempt at zero balance then sends the user to MyAccountActivity, yet the request
 * is still saved, unpaid.
 */
package com.torbetec.car.qiugou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.QiuGouPublicActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobStore;

@RunWith(RobolectricTestRunner.class)
public class QiuGouPublicTest {

	@Test
	public void publishesARequestWithThePrepaidDepositFromThe求购Tab() {
		User me = TestSupport.signUp("13800000001", "pw", 1500f);
		MainActivity main = Qiugou.main(R.id.radio_qiugou);
		// btn_right on the 求购 tab asks for the form; Qiugou.next starts the requested screen so
		// the test can drive it.
		main.findViewById(R.id.btn_right).performClick();
		QiuGouPublicActivity pub = Qiugou.next(main, QiuGouPublicActivity.class);
		fill(pub);
		pub.findViewById(R.id.yufudingjin_btn).performClick();
		TestSupport.idle();
		// Confirming the deposit dialog must turn the button text into 已预付.
		Qiugou.dialog(true);
		assertEquals("已预付", ((TextView) pub.findViewById(R.id.yufudingjin_btn)).getText().toString());
		// The header image button publishes the request.
		pub.findViewById(R.id.header_ib_imagebutton).performClick();
		TestSupport.idle();

		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(QiuGouPublicActivity.RES_OK, shadowOf(pub).getResultCode());
		BuyCarEndity saved = BmobStore.all(TestSupport.context(), BuyCarEndity.class).get(0);
		assertEquals("宝马 3系", saved.getCarInfo());
		assertEquals("10-15万", saved.getCarPrice());
		assertEquals("上海", saved.getCarLocation());
		assertEquals("北京", saved.getUserLocation());
		assertEquals("白色", saved.getCarColor());
		assertEquals("要手动挡", saved.getCarNotes());
		assertTrue(saved.getHasPayOrdder());
		assertEquals(me.getObjectId(), saved.getUserId());
		// 1500 minus the 1000 deposit leaves 500; the single ledger row has type 12 and amount
		// -1000.
		assertEquals(500f, BmobStore.user(TestSupport.context(), me.getObjectId(), User.class).getMoney(), 0f);
		List<AcountBean> ledger = BmobStore.all(TestSupport.context(), AcountBean.class);
		assertEquals(1, ledger.size());
		assertEquals(12, ledger.get(0).getType().intValue());
		assertEquals(-1000f, ledger.get(0).getMoney(), 0f);
	}

	@Test
	public void aLaterRequestWithTooSmallABalanceIsRefusedTheDepositAndSavedUnpaid() {
		User me = TestSupport.signUp("13800000001", "pw", 1000f);
		// The form is started directly with an empty Intent instead of through the main screen.
		QiuGouPublicActivity paid = Qiugou.start(QiuGouPublicActivity.class, new Intent());
		fill(paid);
		paid.findViewById(R.id.yufudingjin_btn).performClick();
		TestSupport.idle();
		// The first deposit takes the whole 1000, leaving a balance of 0 for the second request.
		Qiugou.dialog(true);
		paid.findViewById(R.id.header_ib_imagebutton).performClick();
		TestSupport.idle();

		QiuGouPublicActivity pub = Qiugou.start(QiuGouPublicActivity.class, new Intent());
		pub.findViewById(R.id.header_ib_imagebutton).performClick();
		// Publishing before any field is filled gives the completeness toast; the final count of
		// two rows shows it saved nothing.
		assertEquals("请填写完整信息！", ShadowToast.getTextOfLatestToast());
		fill(pub);
		pub.findViewById(R.id.yufudingjin_btn).performClick();
		TestSupport.idle();
		Qiugou.dialog(true);
		// At zero balance the confirmed deposit starts MyAccountActivity; the check also consumes
		// that intent.
		Qiugou.started(pub, MyAccountActivity.class);
		// Publishing still goes through without a deposit, giving the second, unpaid row.
		pub.findViewById(R.id.header_ib_imagebutton).performClick();
		TestSupport.idle();

		List<BuyCarEndity> saved = BmobStore.all(TestSupport.context(), BuyCarEndity.class);
		// Rows come back in save order: row 0 is the paid request and row 1 the unpaid one, with
		// only the first deposit in the ledger.
		assertEquals(2, saved.size());
		assertEquals(1, BmobStore.all(TestSupport.context(), AcountBean.class).size());
		assertEquals(0f, BmobStore.user(TestSupport.context(), me.getObjectId(), User.class).getMoney(), 0f);
		assertTrue(saved.get(0).getHasPayOrdder());
		assertFalse(saved.get(1).getHasPayOrdder());
	}

	/** Picks each field the way the user does: brand picker, choice lists, city buttons, note. */
	private static void fill(QiuGouPublicActivity pub) {
		pub.findViewById(R.id.qiwang_chexi).performClick();
		// The brand picker is started for a result, and the test answers with a brand extra
		// instead of running that screen.
		Intent brand = shadowOf(pub).getNextStartedActivityForResult().intent;
		shadowOf(pub).receiveResult(brand, 0, new Intent().putExtra("brand", "宝马 3系"));
		pub.findViewById(R.id.qiwang_jiage).performClick();
		// Choices are list-dialog indices; the first test expects price choice 5 to save "10-15万"
		// and colour choice 2 to save "白色".
		Qiugou.choose(5);
		pub.findViewById(R.id.qiwang_cheling).performClick();
		Qiugou.choose(2);
		pub.findViewById(R.id.qiwang_yanse).performClick();
		Qiugou.choose(2);
		pub.findViewById(R.id.qiwang_yuanji).performClick();
		// City buttons are found by tag inside the location panel opened by the click just before.
		pub.findViewById(R.id.inc_select_locaiton_1).findViewWithTag("上海").performClick();
		pub.findViewById(R.id.qiwang_suozaidi).performClick();
		pub.findViewById(R.id.inc_select_locaiton_2).findViewWithTag("北京").performClick();
		((TextView) pub.findViewById(R.id.beizhu_ed)).setText("要手动挡");
	}
}
