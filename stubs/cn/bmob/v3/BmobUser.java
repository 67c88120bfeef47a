// Stand-in for the Bmob SDK class BmobUser, backed by the local JSON store (table _User; the logged-in user's objectId in _local.json).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

public class BmobUser extends BmobObject {
	String username;
	String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Saves a new user (the username must be free) and logs it in. */
	public void signUp(final Context context, SaveListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				BmobStore.signUp(context, BmobUser.this);
				return null;
			}
		});
	}

	/** Logs in when the stored password matches. */
	public void login(final Context context, SaveListener listener) {
		BmobStore.call(listener, new BmobStore.Op() {
			public Object run() {
				BmobStore.login(context, BmobUser.this);
				return null;
			}
		});
	}

	public static <T> T getCurrentUser(Context context, Class<T> c) {
		return BmobStore.currentUser(context, c);
	}

	public static void logOut(Context context) {
		BmobStore.setLocal(context, "currentUser", null);
	}
}
