/*
 * Provides the shared plumbing of the app's screens: onCreate fetches the user and chat managers
 * and the signed-in user, and the initTopBar methods fill the title bar with a back button and an
 * optional right button. One progress dialog is shared between showDialog and closeDialog, so each
 * callback that opens it must close it. checkAcount reads the user again from the server and
 * closes the screen if the account is locked. lockUser asks a cloud function to lock the account,
 * and only if that reports success does it record why and tell the user.
 */
package com.torbetec.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.BmobUserManager;
import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.domain.AcountException;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.ContactKefuDialog;
import com.torbetec.car.view.CustomProgressDialog;
import com.torbetec.car.view.HeaderLayout;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens. Each screen's layout holds a HeaderLayout with id common_actionbar,
 * which the initTopBar methods fill.
 */
public class BaseActivity extends Activity {

	/**
	 * Read once in onCreate and null for a guest; subclasses may reassign it, as
	 * CommentFeedActivity does before posting.
	 */
	protected User currentUser;
	protected BmobUserManager userManager;
	protected BmobChatManager manager;
	/**
	 * Created on the first showDialog and then reused, so closeDialog always dismisses the
	 * instance that was shown.
	 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userManager = BmobUserManager.getInstance(this);
		manager = BmobChatManager.getInstance(this);
		currentUser = userManager.getCurrentUser(User.class);
	}

	/**
	 * Looks the bar up in the current layout, so every initTopBar call must come after
	 * setContentView; before that, findViewById returns null.
	 */
	private HeaderLayout header(String title) {
		HeaderLayout h = (HeaderLayout) findViewById(R.id.common_actionbar);
		h.setTitle(title);
		return h;
	}

	/**
	 * The default left-button action: it closes the screen, as the system Back key would.
	 */
	private HeaderLayout.onLeftImageButtonClickListener back() {
		return new HeaderLayout.onLeftImageButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		};
	}

	public void initTopBarForLeft(String title) {
		initTopBarForLeft(title, back());
	}

	public void initTopBarForLeft(String title, HeaderLayout.onLeftImageButtonClickListener listener) {
		header(title).setLeftButton(listener);
	}

	public void initTopBarForBoth(String title, String rightText,
			HeaderLayout.onRightImageButtonClickListener listener) {
		initTopBarForBoth(title, rightText, back(), listener);
	}

	/**
	 * This variant gives the right button a background resource and no text.
	 */
	public void initTopBarForBoth(String title, int rightBackground,
			HeaderLayout.onRightImageButtonClickListener listener) {
		HeaderLayout h = header(title);
		h.setLeftButton(back());
		h.setRightButton(null, rightBackground, listener);
	}

	public void initTopBarForBoth(String title, String rightText,
			HeaderLayout.onLeftImageButtonClickListener leftListener,
			HeaderLayout.onRightImageButtonClickListener rightListener) {
		HeaderLayout h = header(title);
		h.setLeftButton(leftListener);
		// This variant gives the right button text and passes 0 for the background.
		h.setRightButton(rightText, 0, rightListener);
	}

	public void ShowToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the "please wait" dialog; cancelable tells whether Back may close it. */
	public void showDialog(boolean cancelable) {
		// Only the first call builds the dialog; later calls just update the cancelable flag and
		// show the same dialog again.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this, "请稍候...");
		}
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void closeDialog() {
		// The null and isShowing checks make a closeDialog without a matching showDialog, or a
		// second call, do nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void contactKefu() {
		new ContactKefuDialog(this).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startAnimActivity(Class<?> cls) {
		startActivity(cls);
	}

	/** Closes the screen when the signed-in user's account is locked. */
	public void checkAcount() {
		// A guest has no account to check.
		if (currentUser == null) {
			return;
		}
		// Fetches the user from the server by objectId instead of trusting the copy read in
		// onCreate.
		new BmobQuery<User>().getObject(this, currentUser.getObjectId(), new GetListener<User>() {
			@Override
			public void onSuccess(User user) {
				// hasLock is a Boolean; the null test keeps a missing value from being unboxed and
				// treats it as not locked.
				if (user.getHasLock() != null && user.getHasLock()) {
					Toast.makeText(BaseActivity.this, "您的账户已锁定，请等待处理！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			// If the lookup fails, the screen stays open.
			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	/** Locks the signed-in user's account after a failed money step and records why. */
	public void lockUser(final String method, final String mes) {
		// Expects a signed-in user, because the username is read from currentUser.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", currentUser.getUsername());
		map.put("isLock", 1);
		// Calls the cloud function "lockUser" with the username and isLock set to 1.
		new AsyncCustomEndpoints().callEndpoint(this, "lockUser", new JSONObject(map),
				new CloudCodeListener() {
					@Override
					public void onSuccess(Object object) {
						// Only the reply "1" counts as a completed lock, so an AcountException is
						// saved only for accounts that were actually locked.
						if (object != null && TextUtils.equals(object.toString(), "1")) {
							saveAcountException(method, mes);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
					}
				});
	}

	/**
	 * Saves why the lock happened (method and message, tagged from "android"); the user sees the
	 * lock notice only after this save succeeds.
	 */
	private void saveAcountException(String method, String mes) {
		AcountException acount = new AcountException();
		acount.setUserName(currentUser.getUsername());
		acount.setMethod(method);
		acount.setMessage(mes);
		acount.setFrom("android");
		acount.save(this, new SaveListener() {
			@Override
			public void onSuccess() {
				ShowToast("系统出现故障,为保障您的财产安全，您的账户已被锁定，请等待处理！");
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}
}
