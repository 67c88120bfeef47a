/*
 * Exercises sign-up from the 个人中心 tab. The first test checks the protocol page and the refusal of
 * a wrong code, registers with the code read from the SMS outbox, and then checks the logged-in
 * user's fields and the credentials CarApp remembers. The second test presses submit with one
 * field wrong at a time, so its toasts fix the order in which the activity checks its fields,
 * ending with an already taken number.
 */
package com.torbetec.car.account;

import static com.torbetec.car.account.Screens.click;
import static com.torbetec.car.account.Screens.open;
import static com.torbetec.car.account.Screens.toast;
import static com.torbetec.car.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobUser;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.ProtocolActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.RegisterActivity;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** 个人中心 → 登录 → 注册: the code texted to the phone signs the user up and logs it in. */
	@Test
	public void signsUpWithTheTextedCode() throws Exception {
		LoginActivity login = open(LoginActivity.class, click(Screens.myPage(), R.id.not_login_my));
		RegisterActivity reg = open(RegisterActivity.class, click(login, R.id.tvRegister));
		ProtocolActivity protocol = open(ProtocolActivity.class, click(reg, R.id.tvProtocal));
		// Only the opening words of the protocol text are checked, so the rest of it can change
		// freely.
		assertTrue(Screens.text(protocol, R.id.tv_protocol_content).startsWith("欢迎使用"));

		type(reg, R.id.et_phone_number_register, "13800000001");
		click(reg, R.id.btnyazhengma_register);
		String code = Screens.smsCode("13800000001");
		type(reg, R.id.et_user_name_register, "张三");
		type(reg, R.id.et_password_register, "pass_123");
		type(reg, R.id.et_repassword_register, "pass_123");
		((CheckBox) reg.findViewById(R.id.cb_protocol_register)).setChecked(true);
		((CheckBox) reg.findViewById(R.id.cb_invitation_register)).setChecked(true);
		type(reg, R.id.et_invitedNumber_register, "13900000000");
		// A code that surely differs from the texted one: 2222 when that code is 1111, otherwise
		// 1111.
		type(reg, R.id.etyanzhengma_register, code.equals("1111") ? "2222" : "1111");
		click(reg, R.id.btnCommit);
		assertEquals("验证码错误！", toast());
		// The refused code must leave nobody logged in.
		assertTrue(BmobUser.getCurrentUser(TestSupport.context(), User.class) == null);

		type(reg, R.id.etyanzhengma_register, code);
		click(reg, R.id.btnCommit);
		assertEquals("注册成功！", toast());
		assertTrue(reg.isFinishing());
		User me = BmobUser.getCurrentUser(TestSupport.context(), User.class);
		assertEquals("13800000001", me.getUsername());
		assertEquals("张三", me.getContact());
		assertEquals("13900000000", me.getInvationName());
		// The new user row records this device's installation id.
		assertEquals(BmobInstallation.getInstallationId(reg), me.getInstallId());
		assertEquals("13800000001", CarApp.mInstance.getCUserName());
		assertEquals("pass_123", CarApp.mInstance.getCUserPass());
	}

	/** Each field is checked before anything is sent, and a taken phone number is refused. */
	@Test
	public void checksTheFieldsBeforeSigningUp() throws Exception {
		// An existing account on 13800000002 gives the final step a taken number.
		TestSupport.signUp("13800000002", "secret1", 0);
		TestSupport.logout();
		RegisterActivity reg = open(RegisterActivity.class, new Intent(TestSupport.context(), RegisterActivity.class));
		click(reg, R.id.btnCommit);
		assertEquals("手机号不能为空！", toast());
		// Ten digits starting with 2 fail the format check, which fires here on the code button.
		type(reg, R.id.et_phone_number_register, "2380000000");
		click(reg, R.id.btnyazhengma_register);
		assertEquals("手机号格式不正确", toast());
		type(reg, R.id.et_phone_number_register, "13800000002");
		type(reg, R.id.et_user_name_register, "李四");
		CheckBox invite = (CheckBox) reg.findViewById(R.id.cb_invitation_register);
		invite.setChecked(true);
		// Ticking the box shows the referrer field, and with that field left empty the referrer
		// check fires before any password check.
		assertTrue(reg.findViewById(R.id.et_invitedNumber_register).isShown());
		click(reg, R.id.btnCommit);
		assertEquals("推荐人手机号码不能为空！", toast());
		invite.setChecked(false);
		// The hyphen is not a letter, digit or underscore, so this password is refused.
		type(reg, R.id.et_password_register, "pass-123");
		click(reg, R.id.btnCommit);
		assertEquals("密码只能是字母/数字/下划线！", toast());
		type(reg, R.id.et_password_register, "pass123");
		type(reg, R.id.et_repassword_register, "pass124");
		click(reg, R.id.btnCommit);
		assertEquals("两次输入密码不一致!", toast());
		type(reg, R.id.et_repassword_register, "pass123");
		click(reg, R.id.btnCommit);
		// With both passwords now equal, the unticked protocol box is the next thing caught.
		assertEquals("您没有选择协议框！", toast());
		((CheckBox) reg.findViewById(R.id.cb_protocol_register)).setChecked(true);
		click(reg, R.id.btnCommit);
		assertEquals("您没有填写验证码！", toast());
		// A real code is requested and typed, so the only thing left wrong is the taken number.
		click(reg, R.id.btnyazhengma_register);
		type(reg, R.id.etyanzhengma_register, Screens.smsCode("13800000002"));
		click(reg, R.id.btnCommit);
		assertEquals("该用户已存在,注册失败！", toast());
		assertFalse(reg.isFinishing());
	}
}
