/*
 * Registers a new account after validating the form and checking a four-digit SMS code. The code
 * button checks the phone number, starts a 60-second countdown thread that later re-enables the
 * button, and calls sendMesNumber. That method creates the code on a background thread, sends it
 * through the SMS REST SDK and, only on success, records the code and phone in strSmsNum and
 * strSmsPhone on the main thread. RegisterCheck validates every field and compares the typed code
 * and phone against those two values, then submitUserInfo signs the user up. The signUp callback
 * reports through mHandler, which closes the dialog and finishes the screen on success.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.listener.SaveListener;

import com.cloopen.rest.sdk.CCPRestSmsSDK;
import com.torbetec.car.R;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.view.ClearEditText;

import java.security.SecureRandom;
import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
	// ============================= 控件变量
	private ClearEditText etUserName;
	private ClearEditText etPhoneNumber;
	private ClearEditText etPassword;
	private ClearEditText etRePassword;
	private TextView tvprotocol;
	private CheckBox cbInvitation;
	private CheckBox cbProtocal;
	private Button btnCommit;
	private Button btnGetyangzhengma;
	private EditText etYanzhengma;
	private TextView tvInvitedNumber;
	private ClearEditText etInviteNumber;
	private RelativeLayout rlInvitation;
	private Context mContext;
	// ========================常量=========================
	public static final String PASSWORD = "PassWord";
	public static final String UESRID = "UserID";
	public static final String SP_INFOS = "SPDATA_Files";
	/**
	 * Set only after the SMS service confirms a send. While it is empty, no typed code can match
	 * it unless the code field is also empty, and the empty field is rejected first.
	 */
	private String strSmsNum = "";// 默认的验证码
	/**
	 * RegisterCheck requires the phone field to still equal this number, so changing the number
	 * after requesting a code fails the check.
	 */
	private String strSmsPhone = "";// 验证码对应的手机号
	/**
	 * Working value written by the sending thread. It is copied into strSmsNum only when the send
	 * succeeds.
	 */
	private static String tempSmsNum = "";// 默认的验证码

	/**
	 * Reply map from the SMS SDK. It is written on the sender thread and read in the Runnable
	 * posted back to the main thread.
	 */
	HashMap<String, Object> result = null;
	/**
	 * Created on the UI thread, so the Runnables posted to it run on the main thread.
	 */
	private Handler handler = new Handler();
	CCPRestSmsSDK restAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		mContext = this;
		initTopBarForLeft("注册");
		initSmsSdk();
		etUserName = (ClearEditText) findViewById(R.id.et_user_name_register);
		etPhoneNumber = (ClearEditText) findViewById(R.id.et_phone_number_register);
		etYanzhengma = (EditText) findViewById(R.id.etyanzhengma_register);
		etPassword = (ClearEditText) findViewById(R.id.et_password_register);
		etRePassword = (ClearEditText) findViewById(R.id.et_repassword_register);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		btnGetyangzhengma = (Button) findViewById(R.id.btnyazhengma_register);
		tvprotocol = (TextView) findViewById(R.id.tvProtocal);
		cbProtocal = (CheckBox) findViewById(R.id.cb_protocol_register);
		btnCommit.setOnClickListener(new ClickEvent());
		btnGetyangzhengma.setOnClickListener(new ClickEvent());
		btnCommit.setOnClickListener(new ClickEvent());
		tvprotocol.setOnClickListener(new ClickEvent());
		/*
		 * 是否录入邀请人号码
		 */
		cbInvitation = (CheckBox) findViewById(R.id.cb_invitation_register);
		tvInvitedNumber = (TextView) findViewById(R.id.tv_invitedNumber_register);
		etInviteNumber = (ClearEditText) findViewById(R.id.et_invitedNumber_register);
		rlInvitation = (RelativeLayout) findViewById(R.id.rl8);
		cbInvitation
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (cbInvitation.isChecked()) {
							rlInvitation.setVisibility(View.VISIBLE);
							tvInvitedNumber.setVisibility(View.VISIBLE);
							etInviteNumber.setVisibility(View.VISIBLE);
						} else {
							rlInvitation.setVisibility(View.GONE);
							tvInvitedNumber.setVisibility(View.GONE);
							etInviteNumber.setVisibility(View.GONE);
						}
					}
				});

	}

	/**
	 * Must run before sendMesNumber uses restAPI, which is why onCreate calls it first.
	 */
	private void initSmsSdk() {
		restAPI = new CCPRestSmsSDK();
		restAPI.init("app.cloopen.com", "8883");
		restAPI.setAccount(AppConstants.YTXACOUNTSID,
				AppConstants.YTXAUTHTOKEN);// 初始化主帐号名称和主帐号令牌
		restAPI.setAppId(AppConstants.YTXAPPID);// 初始化应用ID

	}

	/**
	 * 生成四位验证码并通过短信发送
	 * 
	 * @param phone
	 */
	private void sendMesNumber(final String phone) {
		new Thread() {
			public void run() {
				try {
					result = null;
					// Four draws from 0–9 are joined as text, so a code such as "0472" keeps its
					// leading zero.
					SecureRandom random = new SecureRandom();
					tempSmsNum = "";
					for (int i = 0; i < 4; i++) {

						int num = random.nextInt(10);
						tempSmsNum = tempSmsNum + num;
					}
					System.out.println("phone >>>>>>>" + phone);
					// Any exception leaves result null, and the posted Runnable reports that as a
					// plain failure.
					result = restAPI.sendTemplateSMS(phone, "53462",
							new String[] { tempSmsNum, "5" });
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 回到主线程提示发送结果
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only the success status stores the new code. With any other status, a
						// code accepted earlier stays valid.
						if (result != null && "000000".equals(result.get("statusCode"))) {
							strSmsNum = tempSmsNum;
							strSmsPhone = phone;
							ShowToast("发送验证码成功！");
						} else if (result != null) {
							// 异常返回输出错误码和错误信息
							String erro = (String) result.get("statusMsg");
							ShowToast("发送验证码失败！" + erro);
							System.out.println("错误码=" + result.get("statusCode")
									+ " 错误信息= " + result.get("statusMsg"));
						} else {
							ShowToast("发送验证码失败！");
						}
					}
				});
			};
		}.start();
		System.out.println("result >>>>>>>" + result);
	}

	/**
	 * Message 1 means signUp succeeded and message 0 means it failed. The dialog opened in
	 * submitUserInfo is closed in both cases.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			closeDialog();
			if (msg.what == 1) {

				Toast.makeText(RegisterActivity.this, "注册成功！",
						0).show();
				finish();
			} else if (msg.what == 0) {
				Toast.makeText(RegisterActivity.this, "该用户已存在,注册失败！", 0)
						.show();
			}

		};
	};

	/**
	 * 登录注册
	 */
	private void submitUserInfo() {
		showDialog(true);
		final String contact = etUserName.getText().toString();
		// The phone number becomes the account username, and rememberMe stores it together with
		// the password.
		final String username = etPhoneNumber.getText().toString();
		final String password = etPassword.getText().toString();
		final String invationName = etInviteNumber.getText().toString();
		// New accounts start with zero counters and balances and all flags false. The invitation
		// field is read even when its box is unchecked, in which case the hidden field's text is
		// stored.
		User user = new User();
		user.setUsername(username);
		user.setPassword(password);
		user.setContact(contact);
		user.setNick(contact);
		user.setIsAdmin(false);
		user.setCommentNum(0);
		user.setFundMoney(0f);
		user.setHasPayFund(false);
		user.setMoney(0f);
		user.setRateDes(0);
		user.setRateMain(0);
		user.setRateServe(0);
		user.setSaledCarNumber(0);
		user.setNoSaledCarNumber(0);
		user.setHasLock(false);
		user.setHasRenzheng(false);
		user.setFrom("android");
		user.setInvationName(invationName);
		user.setInstallId(BmobInstallation.getInstallationId(this));

		user.signUp(this, new SaveListener() {

			@Override
			public void onSuccess() {
				// Credentials are stored before message 1 is sent, which makes the handler finish
				// the screen.
				CarApp.mInstance.rememberMe(username, password);
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("register erro >>>>" + msg);
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	// ============================= 控件点击事件响应
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnyazhengma_register:
				if (phoneOk()) {
					// The button stays disabled until the countdown reaches 0, whether or not the
					// send succeeds.
					btnGetyangzhengma.setEnabled(false);
					btnGetyangzhengma.setTextColor(getResources().getColor(
							R.color.white));
					btnGetyangzhengma
							.setBackgroundResource(R.drawable.btn_message_sel);
					new Thread() {
						public void run() {
							// Counts from 60 down to 0 and posts one label update about every
							// second, 61 updates in all. At 0 the text and background are reset
							// and the button is enabled again.
							int n = 60;
							while (n >= 0) {
								// The loop variable changes, so a final copy is needed for the
								// Runnable to capture.
								final int nn = n;
								mHandler.post(new Runnable() {
									public void run() {
										btnGetyangzhengma.setText(nn + "秒后重发");
										if (nn == 0) {
											btnGetyangzhengma.setText("获取验证码");
											btnGetyangzhengma.setEnabled(true);
											btnGetyangzhengma
													.setTextColor(getResources()
															.getColor(
																	R.color.white));
											btnGetyangzhengma
													.setBackgroundResource(R.drawable.bg_public_button);
										}
									}
								});
								n--;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

						};
					}.start();
					// The countdown and the send run on separate threads that do not wait for each
					// other.
					String p = etPhoneNumber.getText().toString().trim();
					sendMesNumber(p.trim());
				} else {
					Toast.makeText(RegisterActivity.this, "手机号格式不正确", 0)
							.show();
				}

				break;
			// 用户注册
			case R.id.btnCommit:
				RegisterCheck();
				break;
			case R.id.tvProtocal:
				intent.setClass(RegisterActivity.this,
						ProtocolActivity.class);
				startActivity(intent);
				break;

			}
		}

		private boolean phoneOk() {
			String phone = etPhoneNumber.getText().toString();
			// Only the length of 11 and the leading '1' are checked. Example: "12345678901"
			// passes, and "2345678901" fails on both counts.
			return phone.length() == 11
					&& phone.charAt(0) == '1';
		}

		public void back(View view) {
			finish();
		}

		/**
		 * 用户注册逻辑
		 */
		public void RegisterCheck() {
			// Checks run in order and stop at the first failure with a toast: phone, contact,
			// invitee when the box is checked, password, confirmation, protocol box, then the
			// code.
			String userName = etUserName.getText().toString();
			String pPhone = etPhoneNumber.getText().toString();
			String password = etPassword.getText().toString();
			String rePassword = etRePassword.getText().toString();
			String invite = etInviteNumber.getText().toString();
			String yanzhengma = etYanzhengma.getText().toString();// 验证码

			if (TextUtils.isEmpty(pPhone)) {// 手机号码
				Toast.makeText(getApplicationContext(), "手机号不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (pPhone.length() != 11) {
				Toast.makeText(getApplicationContext(), "手机号码长度不对！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(userName)) {// 联系人
				Toast.makeText(getApplicationContext(), "联系人不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 邀请人
			else if (cbInvitation.isChecked()) {
				if (TextUtils.isEmpty(invite)) {
					Toast.makeText(getApplicationContext(), "推荐人手机号码不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (!TextUtils.isEmpty(invite) && invite.length() != 11) {
					Toast.makeText(getApplicationContext(), "推荐人手机号码长度不对！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// 密码
			if (password.length() == 0) {
				Toast.makeText(getApplicationContext(), "密码不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (password.length() < 6 || password.length() > 19) {
				Toast.makeText(getApplicationContext(), "密码长度不对！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Each character must be an ASCII letter, a digit or an underscore. Example: "abc_123"
			// passes, while "abc-123" fails at the '-'.
			for (int i = 0; i < password.length(); i++) {
				char ch = password.charAt(i);
				if (ch != '_') {
					if (!isChar(ch) && !isNumber(ch)) {
						Toast.makeText(getApplicationContext(),
								"密码只能是字母/数字/下划线！", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
			}
			if (!rePassword.equals(password)) {
				Toast.makeText(getApplicationContext(), "两次输入密码不一致!",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!cbProtocal.isChecked()) {
				Toast.makeText(getApplicationContext(), "您没有选择协议框！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (yanzhengma.length() == 0) {
				Toast.makeText(getApplicationContext(), "您没有填写验证码！",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (!yanzhengma.equals(strSmsNum) || !pPhone.equals(strSmsPhone)) {
				Toast.makeText(getApplicationContext(), "验证码错误！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			submitUserInfo();
		}

		private boolean isChar(char ch) {
			return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
		}

		private boolean isNumber(char ch) {
			return ch >= '0' && ch <= '9';
		}
	}

	// 点击空白区域隐藏键盘.
	public boolean onTouch(View v, MotionEvent event) {
		// When a finger lifts on an area not handled by a child view, the soft keyboard is hidden.
		// etRePassword's window token identifies the whole window. Returning true consumes the
		// event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					etRePassword.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here. onTouch ignores v, so null is
		// passed.
		return onTouch(null, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
