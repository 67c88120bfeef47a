/*
 * Reaches outside services from the screens that call them. It covers the vehicle-record query
 * against local servers and the register screen's verification SMS written to the outbox file. It
 * also covers a top-up that goes through the payment screen and comes back cancelled, and the
 * share row's system chooser. Asynchronous answers are awaited by polling the main looper. Each
 * test checks the dialog title, toast, file or intent the screen produces.
 */
package com.torbetec.car.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.pingplusplus.libone.PayActivity;
import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.FillInMoneyActivity;
import com.torbetec.car.activity.QueryCarInfoActivity;
import com.torbetec.car.activity.QueryCarInfoHistoryActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.RegisterActivity;
import com.torbetec.car.activity.SetUpActivity;
import com.torbetec.car.domain.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServers;

/** The outside code and the replacement servers, each reached from the screen that calls it. */
@RunWith(RobolectricTestRunner.class)
public class OutsideCodeTest {

	@Test
	public void ownBackendKeepsAVehicleRecordRequestAndAnswersItBack() throws Exception {
		// The local servers are started before any screen sends a request.
		LocalServers.start();
		TestSupport.signUp("13800000007", "secret1", 50);
		QueryCarInfoActivity query = Robolectric.buildActivity(QueryCarInfoActivity.class).setup().get();
		((EditText) query.findViewById(R.id.edit_car_number)).setText("京A12345");
		query.findViewById(R.id.btn_commit_query).performClick();
		await(() -> "免费查档".equals(dialogTitle())); // queryInfoByUserId answered no records
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		await(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast())); // saveInfo answered code 1
		assertEquals(QueryCarInfoHistoryActivity.class.getName(),
				shadowOf(query).getNextStartedActivity().getComponent().getClassName());
		// The balance of 50 set at sign-up is unchanged, so the free lookup charged nothing.
		assertEquals(50f, BmobUser.getCurrentUser(query, User.class).getMoney(), 0);

		// A second submit by the same user now gets the fee dialog, showing the first request was
		// kept.
		query.findViewById(R.id.btn_commit_query).performClick();
		await(() -> "支付手续费".equals(dialogTitle())); // now the kept record comes back
	}

	@Test
	public void registerSendCodeWritesTheOutbox() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.et_phone_number_register)).setText("13900000001");
		register.findViewById(R.id.btnyazhengma_register).performClick();
		await(() -> "发送验证码成功！".equals(ShadowToast.getTextOfLatestToast()));
		String outbox = new String(Files.readAllBytes(new File(register.getFilesDir(), "sms_outbox.txt").toPath()),
				StandardCharsets.UTF_8);
		// The file must end with a tab, the phone, 53462, four digits and ",5", then a newline.
		// (?s) lets the leading .* span earlier lines of the file.
		assertTrue(outbox, outbox.matches("(?s).*\t13900000001\t53462\t\\d{4},5\n"));
	}

	@Test
	public void topUpThroughThePaymentStandInStaysUnpaid() throws Exception {
		LocalServers.start();
		TestSupport.signUp("13800000008", "secret1", 50);
		FillInMoneyActivity fill = Robolectric.buildActivity(FillInMoneyActivity.class,
				new Intent().putExtra("flag", 1)).setup().get();
		TestSupport.idle();
		((EditText) fill.findViewById(R.id.edit_money)).setText("100");
		fill.findViewById(R.id.btn_save_money).performClick();
		// The payment screen is started for a result. So the test builds PayActivity from that
		// intent itself and waits for it to finish. It then hands PayActivity's result code and
		// intent back to fill through receiveResult, which delivers them to onActivityResult.
		Intent bill = shadowOf(fill).getNextStartedActivityForResult().intent;
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class, bill).setup().get();
		await(pay::isFinishing);
		ShadowActivity shadowPay = shadowOf(pay);
		shadowOf(fill).receiveResult(bill, shadowPay.getResultCode(), shadowPay.getResultIntent());
		TestSupport.idle();
		assertEquals("您取消了支付！", ShadowToast.getTextOfLatestToast());
		// The cancelled payment leaves the balance at 50.
		assertEquals(50f, BmobUser.getCurrentUser(fill, User.class).getMoney(), 0);
	}

	@Test
	public void shareOpensTheSystemChooser() {
		SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		setUp.findViewById(R.id.rl_share_app).performClick();
		Intent chooser = shadowOf(setUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent under EXTRA_INTENT, and its text must contain 下载地址.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("下载地址"));
	}

	/**
	 * Returns the latest dialog's title, or null when no dialog is showing or it has no title
	 * view, so polls can run before any dialog exists.
	 */
	private static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView title = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.title);
		return title == null ? null : title.getText().toString();
	}

	/** Runs the main looper until done holds, for at most about 5 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of idling plus a 50 ms sleep, about 5 s. Unlike Admin.until, it asserts
		// at the end, so a timeout fails the test right here.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		TestSupport.idle();
		assertTrue(done.getAsBoolean());
	}
}
