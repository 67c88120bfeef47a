/*
 * Logs a user in through the Bmob user service, then copies this device's installation id onto the
 * user record before reporting success. The login button calls login(), whose success callback
 * runs updateInstallId(). Every branch of updateInstallId() stores the credentials through CarApp
 * and posts message 1, while a failed login posts 0. myHandler closes the progress dialog, shows a
 * toast and finishes the activity on success. onResume refills both fields from the credentials
 * CarApp remembered.
 */
package com.torbetec.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.BmobUserManager;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.ClearEditText;

/** 登陆实现方法实例 */
public class LoginActivity extends BaseActivity {

	ClearEditText uname, pwd;
	Button btnLogin;
	TextView tvRegister, tvForgetPass;
	private String username, password;
	private static String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTopBarForLeft("登录");
		uname = (ClearEditText) findViewById(R.id.et_user_name_login);
		pwd = (ClearEditText) findViewById(R.id.et_password_login);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvForgetPass = (TextView) findViewById(R.id.tvForgetPassword);

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register(v);
			}
		});
		tvForgetPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				forget();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the fields are refilled each time the
		// activity comes back to the foreground.
		Remember();
	}

	public void cancelLogin(View view) {
		finish();
	}

	public void Remember() {
		username = CarApp.mInstance.getCUserName();
		password = CarApp.mInstance.getCUserPass();

		// Both values must be non-null; if either is missing, the fields keep whatever they
		// already held.
		if (username != null && password != null) {
			uname.setText(username);
			pwd.setText(password);
		}

	}

	// 登陆实现方法
	private void login() {

		// Only the username is trimmed, so spaces around a password are sent as typed.
		username = uname.getText().toString().trim();
		password = pwd.getText().toString();

		// A username made only of spaces trims to empty, so it shows the toast and never reaches
		// the server.
		if (!username.equals("") && !password.equals("")) {
			// The dialog is closed only in myHandler, so every path after this point must end by
			// sending it a message.
			showDialog(true);
			try {
				User user = new User();
				user.setUsername(username);
				user.setPassword(password);
				user.login(this, new SaveListener() {

					@Override
					public void onSuccess() {
						updateInstallId();
					}

					@Override
					public void onFailure(int code, String msg) {
						System.out.println("login   onFailure>>> erro" + msg);
						// Failures go through myHandler so that closing the dialog and showing the
						// toast happen in one place.
						Message mes = new Message();
						mes.what = 0;
						myHandler.sendMessage(mes);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("login   Exception>>> erro" + e.toString());
				Message mes = new Message();
				mes.what = 0;
				myHandler.sendMessage(mes);
			}
		} else {
			Toast.makeText(getBaseContext(), "用户名或密码不为空", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * What 1 means login succeeded and finishes the activity; 0 means failure and keeps it open.
	 * Any other value only closes the dialog.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeDialog();
			if (msg.what == 1) {
				Toast.makeText(LoginActivity.this, "登录成功", 1000).show();
				finish();
			} else if (msg.what == 0) {

				Toast.makeText(LoginActivity.this, "登录失败", 1000).show();

			} else {

				switch (msg.what) {
				default:
					break;
				}

			}
		}
	};

	/**
	 * Takes the current user from BmobUserManager and compares its stored installId with this
	 * device's installation id.
	 */
	private void updateInstallId() {

		try {

			User user = BmobUserManager.getInstance(this).getCurrentUser(
					User.class);
			if (user != null) {
				String installId = BmobInstallation
						.getInstallationId(LoginActivity.this);
				String userInstallId = user.getInstallId();

				System.out.println("installId >>> " + installId
						+ " userInstallId >> " + userInstallId);

				// An empty device id skips the update, and the login is still reported as
				// successful.
				if (!TextUtils.isEmpty(installId)) {
					if (!installId.equals(userInstallId)) {
						// A fresh User carrying only the installId is updated by the current
						// user's objectId, so no other field is set on the object sent.
						User newUser = new User();
						newUser.setInstallId(installId);
						newUser.update(this, user.getObjectId(),
								new UpdateListener() {
									@Override
									public void onSuccess() {
										System.out
												.println("update >>>onSuccess");
										CarApp.mInstance.rememberMe(username,
												password);
										myHandler.sendEmptyMessage(1);
									}

									@Override
									public void onFailure(int code, String msg) {
										System.out.println("update >>>" + msg);
										CarApp.mInstance.rememberMe(username,
												password);
										myHandler.sendEmptyMessage(1);

									}
								});
					} else {
						CarApp.mInstance.rememberMe(username, password);
						myHandler.sendEmptyMessage(1);
					}

				} else {
					System.out.println("luserInstallId >>>" + userInstallId
							+ " userInstallId " + userInstallId);
					CarApp.mInstance.rememberMe(username, password);
					myHandler.sendEmptyMessage(1);
				}
			} else {
				System.out.println("user is null ");
				CarApp.mInstance.rememberMe(username, password);
				myHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			System.out.println("login Exception >>>" + e.toString());
			CarApp.mInstance.rememberMe(username, password);
			myHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Opens ChangePassActivity for the forgotten-password link.
	 */
	private void forget() {
		Intent intent = new Intent(this, ChangePassActivity.class);
		startActivity(intent);
	}

	public void register(View view) {

		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);

	}
}
