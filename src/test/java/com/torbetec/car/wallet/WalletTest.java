/*
 * Robolectric tests of the wallet screens: the account page, the paged ledger, a Ping++ top-up the
 * user cancels, a withdrawal with its history, the withdrawal rules, and the 200 credit deposit
 * paid from the balance. Every test signs up the same user with user(), which also stores the
 * login the screens use. The tests then drive a screen and read the stored balance and the
 * AcountBean rows. next() and the polling loops carry the flow across started activities and
 * background work.
 */
package com.torbetec.car.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.BaozhengjinActivity;
import com.torbetec.car.activity.FillInMoneyActivity;
import com.torbetec.car.activity.GetMoneyActivity;
import com.torbetec.car.activity.GetMoneyHistoryActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.MyAcountDetailActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.ContactKefuDialog;
import com.pingplusplus.libone.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * Signs up the fixed phone with the given balance and no credit deposit paid, then stores the
	 * credentials.
	 */
	static User user(float money) {
		User u = TestSupport.signUp("13700000007", "pw", money);
		u.setHasPayFund(false);
		u.update(TestSupport.context(), null);
		TestSupport.idle();
		CarApp.mInstance.rememberMe("13700000007", "pw"); // as LoginActivity does
		return u;
	}

	/**
	 * Builds the activity that from started last, after checking it is the expected class, and
	 * returns it typed.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		TestSupport.idle();
		return a;
	}

	/**
	 * Reads the balance from the stored row rather than the in-memory User, so it sees updates
	 * made by the screens; it throws if the user is not stored.
	 */
	static float money(User u) {
		for (User row : BmobStore.all(TestSupport.context(), User.class)) {
			if (row.getObjectId().equals(u.getObjectId())) {
				return row.getMoney();
			}
		}
		throw new AssertionError();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void accountFromTheUserCentreShowsTheBalanceAndOpensItsScreens() {
		user(350f);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		main.findViewById(R.id.radio_user).performClick();
		TestSupport.idle();
		main.findViewById(R.id.rl_my_zhanghu).performClick();
		MyAccountActivity account = next(main, MyAccountActivity.class);
		// The balance is shown as the float's string after "￥ ", so 350f reads "￥ 350.0".
		assertEquals("￥ 350.0", text(account, R.id.tv_my_money));
		account.findViewById(R.id.btn_save_money).performClick();
		// Top-up and withdrawal get flag 1 and -1; the default 0 would show that the extra is
		// missing.
		assertEquals(1, shadowOf(account).getNextStartedActivity().getIntExtra("flag", 0));
		account.findViewById(R.id.btn_get_money).performClick();
		assertEquals(-1, shadowOf(account).getNextStartedActivity().getIntExtra("flag", 0));
		account.findViewById(R.id.linear_call).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ContactKefuDialog);
		// The header image button opens the ledger detail screen.
		account.findViewById(R.id.header_ib_imagebutton).performClick();
		next(account, MyAcountDetailActivity.class);
	}

	@Test
	public void ledgerPagesTenRowsNewestFirst() {
		User u = user(0f);
		// Eleven type-1 rows of 1 to 11 are followed by one type-10 row of -200, saved last, so it
		// is the newest.
		for (int i = 1; i <= 12; i++) {
			AcountBean a = new AcountBean();
			a.setUserId(u.getObjectId());
			a.setaUser(u);
			a.setType(i == 12 ? 10 : 1);
			a.setMoney(i == 12 ? -200f : i);
			a.save(TestSupport.context(), null);
			// Idling after each save finishes it before the next one starts, which keeps the save
			// order the same as i.
			TestSupport.idle();
		}
		MyAcountDetailActivity detail = Robolectric.buildActivity(MyAcountDetailActivity.class).setup().get();
		TestSupport.idle();
		ListView list = (ListView) detail.findViewById(R.id.lv_select_car);
		// Header and footer views are subtracted so that only ledger rows count: the first page
		// holds 10 of the 12.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		AcountBean first = (AcountBean) list.getAdapter().getItem(list.getHeaderViewsCount());
		// The first data row is the type-10 row saved last, so the list runs newest first.
		assertEquals(10, first.getType().intValue());
		detail.findViewById(R.id.xlistview_footer_content).performClick(); // 加载更多
		TestSupport.idle();
		// Loading more brings in the remaining 2, for 12 in all.
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void topUpThroughPingppStaysUnpaidAndKeepsTheBalance() throws Exception {
		// Only the Ping++ top-up and the withdrawal-to-server tests start LocalServers; the others
		// run without them.
		server.LocalServers.start();
		User u = user(50f);
		FillInMoneyActivity fill = Robolectric.buildActivity(FillInMoneyActivity.class,
				new Intent().putExtra("flag", 1)).setup().get();
		TestSupport.idle();
		((EditText) fill.findViewById(R.id.edit_money)).setText("100");
		fill.findViewById(R.id.btn_save_money).performClick();
		// Submitting 100 starts PayActivity for a result instead of changing the balance at once.
		Intent payIntent = shadowOf(fill).getNextStartedActivityForResult().intent;
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
		// PayActivity is run here in place of the system and polled for up to about 5 seconds
		// until it finishes.
		for (int i = 0; i < 100 && !pay.isFinishing(); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		// Its result code and intent are handed back to the top-up screen as the system would hand
		// them back.
		shadowOf(fill).receiveResult(payIntent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		TestSupport.idle();
		assertEquals("您取消了支付！", ShadowToast.getTextOfLatestToast());
		// A cancelled payment leaves the 50 balance and writes no ledger row.
		assertEquals(50f, money(u), 0f);
		assertTrue(BmobStore.all(TestSupport.context(), AcountBean.class).isEmpty());
	}

	@Test
	public void withdrawalGoesToTheServerAndIntoTheHistory() throws Exception {
		server.LocalServers.start();
		User u = user(300f);
		GetMoneyActivity get = Robolectric.buildActivity(GetMoneyActivity.class,
				new Intent().putExtra("flag", -1)).setup().get();
		TestSupport.idle();
		get.findViewById(R.id.linear_account).performClick();
		Dialog account = ShadowDialog.getLatestDialog();
		((EditText) account.findViewById(R.id.et_account_num)).setText("pay@example.com");
		account.findViewById(R.id.radioAlipay).performClick();
		// Accepting the account dialog stores the account and its Alipay type and shows both on
		// the screen.
		account.findViewById(R.id.dialog_positivebutton).performClick();
		TestSupport.idle();
		assertEquals("pay@example.com", text(get, R.id.tv_get_account));
		assertEquals("支付宝", text(get, R.id.tv_get_account_type));
		Robolectric.buildActivity(GetMoneyActivity.class, new Intent().putExtra("flag", -1)).setup().get()
				.findViewById(R.id.linear_account).performClick(); // a later visit keeps the saved type
		// The second screen's account dialog is closed so that the dialog found next is the
		// password prompt.
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) get.findViewById(R.id.edit_money)).setText("120");
		get.findViewById(R.id.btn_save_money).performClick();
		Dialog pass = ShadowDialog.getLatestDialog();
		((EditText) pass.findViewById(R.id.edit_old_password)).setText("pw");
		pass.findViewById(R.id.dialog_positivebutton).performClick();
		Intent history = null;
		// The history screen is only started once the server call returns, so the loop polls for
		// up to about 5 seconds for that intent.
		for (int i = 0; i < 100 && (history = shadowOf(get).getNextStartedActivity()) == null; i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		// 300 - 120 = 180, and the ledger row is type -1 for -120.
		assertEquals(180f, money(u), 0f);
		AcountBean row = BmobStore.all(TestSupport.context(), AcountBean.class).get(0);
		assertEquals(-1, row.getType().intValue());
		assertEquals(-120f, row.getMoney(), 0f);

		GetMoneyHistoryActivity list = Robolectric.buildActivity(GetMoneyHistoryActivity.class, history).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_select_car);
		// The history loads in the background, so the loop waits until the list holds at least one
		// row besides header and footer.
		for (int i = 0; i < 100 && lv.getAdapter().getCount() <= lv.getHeaderViewsCount() + lv.getFooterViewsCount(); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		// The first data row sits just after the headers, and clicking it opens its details
		// dialog.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("已提交，待转账", ((TextView) info.findViewById(R.id.tv_get_money_state)).getText().toString());
		assertEquals("支付宝", ((TextView) info.findViewById(R.id.tv_get_money_type)).getText().toString());
		assertEquals("pay@example.com", ((TextView) info.findViewById(R.id.tv_get_money_account)).getText().toString());
		// The dialog shows the withdrawal as submitted, with the Alipay type, the account and the
		// amount as a float string, "120.0".
		assertEquals("120.0", ((TextView) info.findViewById(R.id.tv_get_money_money)).getText().toString());
	}

	@Test
	public void withdrawalAboveTheBalanceOrWithAWrongPasswordIsRefused() {
		User u = user(100f);
		// A WeChat account is stored in advance, so this screen has an account without its dialog;
		// it also starts without a flag extra.
		CarApp.mSharedPreferences.edit().putString(GetMoneyActivity.GET_ACCOUNT, "wx1")
				.putString(GetMoneyActivity.GET_ACOUNT_TYPE, GetMoneyActivity.STR_ACCOUNT_WEPAY).commit();
		GetMoneyActivity get = Robolectric.buildActivity(GetMoneyActivity.class).setup().get();
		TestSupport.idle();
		EditText amount = (EditText) get.findViewById(R.id.edit_money);
		amount.setText("101");
		get.findViewById(R.id.btn_save_money).performClick();
		// 101 is more than the 100 balance and is refused with a toast before any password is
		// asked.
		assertEquals("提现金额不能多于账户余额！", ShadowToast.getTextOfLatestToast());
		// 100 equals the balance and passes that check, so the password dialog opens.
		amount.setText("100");
		get.findViewById(R.id.btn_save_money).performClick();
		Dialog pass = ShadowDialog.getLatestDialog();
		((EditText) pass.findViewById(R.id.edit_old_password)).setText("wrong");
		pass.findViewById(R.id.dialog_positivebutton).performClick();
		TestSupport.idle();
		// A wrong login password is refused with a toast and the balance stays at 100.
		assertEquals("登录密码不正确！", ShadowToast.getTextOfLatestToast());
		assertEquals(100f, money(u), 0f);
	}

	@Test
	public void creditDepositIsPaidFromTheBalance() {
		User u = user(250f);
		BaozhengjinActivity page = Robolectric.buildActivity(BaozhengjinActivity.class).setup().get();
		page.findViewById(R.id.btn_pay_baozheng).performClick();
		TestSupport.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		assertEquals("成功缴纳保证金！", ShadowToast.getTextOfLatestToast());
		// The deposit is 200: 250 - 200 = 50, with one type-10 ledger row of -200.
		assertEquals(50f, money(u), 0f);
		List<AcountBean> rows = BmobStore.all(TestSupport.context(), AcountBean.class);
		assertEquals(10, rows.get(0).getType().intValue());
		assertEquals(-200f, rows.get(0).getMoney(), 0f);
		// The test signed up a single user, so get(0) is that user's row.
		User row = BmobStore.all(TestSupport.context(), User.class).get(0);
		// The user is marked as having paid, with 200 recorded as the fund, and the page closes
		// itself.
		assertTrue(row.getHasPayFund());
		assertEquals(200f, row.getFundMoney(), 0f);
		assertTrue(page.isFinishing());
	}

	@Test
	public void creditDepositWithTooSmallABalanceLeadsToTheAccount() {
		User u = user(199f);
		BaozhengjinActivity page = Robolectric.buildActivity(BaozhengjinActivity.class).setup().get();
		page.findViewById(R.id.btn_pay_baozheng).performClick();
		TestSupport.idle();
		// 199 is below the 200 deposit, so the dialog's OK leads to the account screen instead of
		// paying.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		next(page, MyAccountActivity.class);
		// Nothing is charged, and the balance stays at 199.
		assertEquals(199f, money(u), 0f);
	}
}
