/*
 * Walks the forgot-password path from the login screen for a user who signed up and then logged
 * out. A code is requested first for an unknown number and then for the real one, which
 * Screens.smsCode reads from the SMS outbox. A wrong code is refused and the right one resets the
 * password. A fresh login screen then logs in with nothing typed, so it must fill in the number
 * and new password by itself.
 */
package com.torbetec.car.account;

import static com.torbetec.car.account.Screens.click;
import static com.torbetec.car.account.Screens.open;
import static com.torbetec.car.account.Screens.toast;
import static com.torbetec.car.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.ChangePassActivity;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePassTest {

	/** 登录 → 忘记密码: no code for an unknown number, a wrong code is refused, the texted one resets. */
	@Test
	public void resetsThePasswordWithTheTextedCode() throws Exception {
		TestSupport.signUp("13700000001", "oldpass1", 0);
		TestSupport.logout();
		LoginActivity login = open(LoginActivity.class, new Intent(TestSupport.context(), LoginActivity.class));
		ChangePassActivity change = open(ChangePassActivity.class, click(login, R.id.tvForgetPassword));

		type(change, R.id.et_phone_number_register, "13700000009");
		click(change, R.id.btnyazhengma_register);
		assertEquals("该账户不存在！", toast());
		type(change, R.id.et_phone_number_register, "13700000001");
		click(change, R.id.btnyazhengma_register);
		String code = Screens.smsCode("13700000001");
		type(change, R.id.et_password_register, "newpass2");
		type(change, R.id.et_repassword_register, "newpass2");
		// Picks a code that surely differs from the texted one: 2222 when the real code is 1111,
		// otherwise 1111.
		type(change, R.id.etyanzhengma_register, code.equals("1111") ? "2222" : "1111");
		click(change, R.id.btnCommit);
		assertEquals("验证码错误！", toast());

		type(change, R.id.etyanzhengma_register, code);
		click(change, R.id.btnCommit);
		assertEquals("修改成功！", toast());
		assertTrue(change.isFinishing());

		LoginActivity again = open(LoginActivity.class, new Intent(TestSupport.context(), LoginActivity.class));
		click(again, R.id.btnLogin);
		assertEquals("登录成功", toast());
	}
}
