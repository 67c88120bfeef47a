package com.torbetec.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.domain.User;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests: run what is posted to the main thread, and put a user in the store. */
public class TestSupport {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs a user up through the store (which logs the user in) with the given balance. */
	public static User signUp(String phone, String password, float money) {
		User user = new User();
		user.setUsername(phone);
		user.setPassword(password);
		user.setContact(phone);
		user.setMoney(money);
		// The zero counters RegisterActivity gives a new user.
		user.setCommentNum(0);
		user.setRateMain(0);
		user.setRateDes(0);
		user.setRateServe(0);
		user.signUp(context(), new SaveListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return BmobUser.getCurrentUser(context(), User.class);
	}

	/** Saves a row through the store, failing the test if the store refuses it. */
	public static <T extends BmobObject> T save(T row) {
		row.save(context(), new SaveListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		idle();
		return row;
	}

	public static void logout() {
		BmobUser.logOut(context());
	}
}
