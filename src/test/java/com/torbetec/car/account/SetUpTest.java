/*
 * Checks the settings screen. The first test uses a signed-up user with remembered credentials and
 * confirms the version label and the intent each row starts, or that a row starts none. It then
 * checks that quitting through the confirm dialog logs out and clears the remembered password. The
 * second test shows that with no current user the info row sends the user to login instead.
 */
package com.torbetec.car.account;

import static com.torbetec.car.account.Screens.click;
import static com.torbetec.car.account.Screens.open;
import static com.torbetec.car.account.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.AdviceActivity;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SetMyInfoActivity;
import com.torbetec.car.activity.SetUpActivity;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetUpTest {

	/** 个人中心 → 设置: shows the version, each row opens its page; 退出 logs the user out after the confirm. */
	@Test
	public void opensEachRowAndLogsOut() {
		TestSupport.signUp("13600000001", "secret1", 0);
		// Storing credentials first lets the final assertion show that quitting clears the
		// remembered password.
		CarApp.mInstance.rememberMe("13600000001", "secret1");
		SetUpActivity set = open(SetUpActivity.class, click(Screens.myPage(), R.id.btn_right));
		assertEquals("version:1.0", ((TextView) set.findViewById(R.id.tv_version_num)).getText().toString());
		assertEquals(SetMyInfoActivity.class.getName(), click(set, R.id.rl_set_info).getComponent().getClassName());
		// click returns null when nothing was started, so this row starts no activity.
		assertNull(click(set, R.id.rl_set_renew));
		assertEquals(AdviceActivity.class.getName(), click(set, R.id.rl_set_procedure).getComponent().getClassName());
		// Sharing goes through a system chooser and the about row through a VIEW intent with an
		// http URL, so neither opens an app screen directly.
		assertEquals(Intent.ACTION_CHOOSER, click(set, R.id.rl_share_app).getAction());
		Intent about = click(set, R.id.rl_set_aboutus);
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertTrue(about.getDataString().startsWith("http://"));

		click(set, R.id.btn_quit);
		// The quit button only shows a dialog; pressing the dialog's positive button is what
		// performs the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
		TestSupport.idle();
		assertEquals("退出成功", toast());
		assertTrue(set.isFinishing());
		assertNull(BmobUser.getCurrentUser(TestSupport.context(), User.class));
		assertNull(CarApp.mInstance.getCUserPass());
	}

	/** Without a user, 个人信息 asks for a login first. */
	@Test
	public void personalInfoNeedsALogin() {
		SetUpActivity set = open(SetUpActivity.class, new Intent(TestSupport.context(), SetUpActivity.class));
		assertEquals(LoginActivity.class.getName(), click(set, R.id.rl_set_info).getComponent().getClassName());
		assertEquals("请先登录", toast());
	}
}
