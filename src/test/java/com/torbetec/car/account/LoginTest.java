/*
 * Checks login from the 个人中心 tab. The stored user first gets a different installId, then an empty
 * password, a wrong password and the right one are tried in turn. After success, the user row is
 * read back to confirm its install id now matches this device. A new login screen is then checked
 * for the remembered credentials and for its links to register and reset.
 */
package com.torbetec.car.account;

import static com.torbetec.car.account.Screens.click;
import static com.torbetec.car.account.Screens.open;
import static com.torbetec.car.account.Screens.text;
import static com.torbetec.car.account.Screens.toast;
import static com.torbetec.car.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.GetListener;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.ChangePassActivity;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.RegisterActivity;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** 个人中心 → 登录: a wrong password fails; the right one logs in, syncs the install id and is remembered. */
	@Test
	public void logsInAndRemembersTheUser() {
		User old = TestSupport.signUp("13900000001", "secret1", 0);
		User moved = new User();
		moved.setInstallId("ANOTHER-PHONE");
		// Stores a foreign installId on the user, so the later comparison proves that logging in
		// replaces it with this device's id.
		moved.update(TestSupport.context(), old.getObjectId(), null);
		TestSupport.idle();
		TestSupport.logout();

		LoginActivity login = open(LoginActivity.class, click(Screens.myPage(), R.id.not_login_my));
		type(login, R.id.et_user_name_login, "13900000001");
		click(login, R.id.btnLogin);
		// Only the name is typed at this point, so this click exercises the empty-field message.
		assertEquals("用户名或密码不为空", toast());
		type(login, R.id.et_password_login, "secret2");
		click(login, R.id.btnLogin);
		assertEquals("登录失败", toast());
		assertNull(BmobUser.getCurrentUser(TestSupport.context(), User.class));

		type(login, R.id.et_password_login, "secret1");
		click(login, R.id.btnLogin);
		assertEquals("登录成功", toast());
		assertTrue(login.isFinishing());
		// A one-element array lets the anonymous listener hand the fetched user out, since
		// captured locals must be effectively final. If onFailure runs instead, stored[0] stays
		// null and the install id assertion below throws a NullPointerException.
		final User[] stored = new User[1];
		new BmobQuery<User>().getObject(TestSupport.context(), old.getObjectId(), new GetListener<User>() {
			public void onSuccess(User u) {
				stored[0] = u;
			}

			public void onFailure(int code, String msg) {
			}
		});
		TestSupport.idle();
		assertEquals(BmobInstallation.getInstallationId(login), stored[0].getInstallId());
		assertEquals("13900000001", CarApp.mInstance.getCUserName());

		LoginActivity again = open(LoginActivity.class, new Intent(TestSupport.context(), LoginActivity.class));
		assertEquals("13900000001", text(again, R.id.et_user_name_login));
		assertEquals("secret1", text(again, R.id.et_password_login));
		assertEquals(RegisterActivity.class.getName(), click(again, R.id.tvRegister).getComponent().getClassName());
		assertEquals(ChangePassActivity.class.getName(),
				click(again, R.id.tvForgetPassword).getComponent().getClassName());
		assertFalse(again.isFinishing());
	}
}
