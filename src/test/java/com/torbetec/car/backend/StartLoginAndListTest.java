/*
 * One end-to-end flow. It seeds a seller with one car per flag value, rejects a wrong password and
 * logs in with the right one. It then builds the main screen twice, checking that both the session
 * and the on-sale list outlast a fresh activity over the same store.
 */
package com.torbetec.car.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.bmob.v3.BmobUser;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.User;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Done-when of the store: a signed-up user logs in, 找车 lists the cars on sale, and both last. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginAndListTest {

	@Test
	public void signedUpUserLogsInAndOnSaleCarsAreListedAcrossARestart() {
		User seller = TestSupport.signUp("13800000001", "secret1", 0);
		// Flags 0 to 4 each get their own label as car info, so the labels that get listed show
		// which flags the list keeps.
		String[] infos = { "在审核", "在售", "未通过", "已转", "已预订" };
		for (int flag = 0; flag < infos.length; flag++) {
			Cars.save(seller, infos[flag], flag, 5, "北京");
		}
		// Logging out after seeding makes the login screen do the real sign-in. The static region
		// and page are cleared so no earlier test's choice filters the list.
		TestSupport.logout();
		MainActivity.serarchCity = null;
		MainActivity.currentPage = 0;

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A wrong password leaves no current user at all.
		logIn(login, "13800000001", "wrong1");
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertNull(BmobUser.getCurrentUser(login, User.class));
		logIn(login, "13800000001", "secret1");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(seller.getObjectId(), BmobUser.getCurrentUser(login, User.class).getObjectId());
		// A successful login finishes the login screen.
		assertTrue(login.isFinishing());

		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idle();
		// Only flags 4 and 1 are listed, with 已预订 first because it was saved later.
		assertEquals(Arrays.asList("已预订", "在售"), Cars.shown(first.get()));
		// Taking the first screen through pause, stop and destroy closes it before the new screen
		// is built.
		first.pause().stop().destroy();

		// A restart: a new main screen over the same store folder.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		assertEquals(seller.getObjectId(), BmobUser.getCurrentUser(again, User.class).getObjectId());
		assertEquals(Arrays.asList("已预订", "在售"), Cars.shown(again));
	}

	/**
	 * Types both fields and taps login, then idles so the login callback has set its toast before
	 * the caller reads it.
	 */
	private static void logIn(LoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.et_user_name_login)).setText(phone);
		((EditText) login.findViewById(R.id.et_password_login)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.idle();
	}
}
