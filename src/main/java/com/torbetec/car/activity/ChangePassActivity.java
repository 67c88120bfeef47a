/*
 * Lets a registered user reset their password by phone. A tap on the code button checks the
 * number's shape, starts a 60-second countdown, looks the number up among users and, only if one
 * is found, sends a random four-digit code by SMS from a worker thread. The code and phone are
 * stored in static fields only after the SMS service reports success. The commit button validates
 * phone, password and code against them before calling the "updatePass" cloud endpoint. Results
 * come back through mHandler, which shows a toast and, on success, clears the stored code and
 * closes the screen.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.FindListener;

import com.cloopen.rest.sdk.CCPRestSmsSDK;
import com.torbetec.car.R;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.view.ClearEditText;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ChangePassActivity extends BaseActivity  {
	
	private Context mContext;
	private ClearEditText etPhoneNumber; //电话号码
	private EditText etYanzhengma;  //验证码
	private ClearEditText etPassword;
	private ClearEditText etRePassword;
	private Button btnCommit;
	private Button btnGetyangzhengma; 
	private User tUser;
	/**
	 * Static, so the sent code outlives this activity instance; it stays empty until a send
	 * succeeds, and RegisterCheck compares the typed code against it.
	 */
	private static String strSmsNum=""; //验证码
	/**
	 * Holds the code while the send request is in flight, so a failed send never overwrites
	 * strSmsNum.
	 */
	private static String tempSmsNum="";
	/**
	 * Paired with strSmsNum, so a code typed for a different number than the one it was sent to is
	 * rejected.
	 */
	private static String smsPhone=""; //验证码对应的电话号码
	
	/**
	 * Written by the sender thread and read later in the runnable posted to the main thread.
	 */
	HashMap<String, Object> result = null;
	CCPRestSmsSDK restAPI = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_change_pass);
		mContext = this;
		
		initTopBarForLeft("修改密码");
		
		//初始化信息通信验证码
		initSmsSdk();
		
		etPhoneNumber = (ClearEditText) findViewById(R.id.et_phone_number_register);
		etYanzhengma = (EditText) findViewById(R.id.etyanzhengma_register);
		etPassword = (ClearEditText) findViewById(R.id.et_password_register);
		etRePassword = (ClearEditText) findViewById(R.id.et_repassword_register);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		btnGetyangzhengma = (Button) findViewById(R.id.btnyazhengma_register);
		
		btnCommit.setOnClickListener(new ClickEvent());
		btnGetyangzhengma.setOnClickListener(new ClickEvent());
		
		btnCommit.setOnClickListener(new ClickEvent());
		
	}
	
	/**
	 * Points the SMS client at the server on port 8883 with the account credentials and app id
	 * from AppConstants; this must run before sendMesNumber uses restAPI.
	 */
	private void initSmsSdk() {
		//创建CCPRestSDK对象  
		restAPI=new CCPRestSmsSDK();  	
		//ip为转发的服务器或sdk直连地址，端口默认都为8883，无特殊情况不需要改动  
		restAPI.init("app.cloopen.com", "8883");
		restAPI.setAccount(AppConstants.YTXACOUNTSID, AppConstants.YTXAUTHTOKEN);
		restAPI.setAppId(AppConstants.YTXAPPID);
	}
	
	/**
	 * Created on the main thread, so runnables posted to it from the sender thread run there and
	 * may touch views.
	 */
	private Handler handler = new Handler();
	
	private void sendMesNumber(final String phone) {
		new Thread(){
			public void run() {
				result = null;
				try { 
					// Builds four decimal digits by string concatenation, so draws 0,7,3,9 give
					// "0739" and leading zeros are kept.
					Random ran = new SecureRandom();
					
					tempSmsNum = "";
					for(int i=0;i<4;i++) {
						int num = ran.nextInt(10);
						tempSmsNum += num;
					}

					System.out.println("phone >>>>>>>"+phone);
					// Any exception here leaves result null, which the posted runnable treats as a
					// failed send.
					result = restAPI.sendTemplateSMS(phone,"53462",new String[]{tempSmsNum,"5"});
                    
				}catch (Exception e) {
					e.printStackTrace();  
				}
				handler.post(new Runnable(){   
					public void run() {    
						// Only a statusCode of "000000" counts as sent, and only then are the code
						// and phone committed for later checking.
						if(result != null && "000000".equals(result.get("statusCode"))){
							strSmsNum = tempSmsNum;
							smsPhone = phone;
							ShowToast("发送验证码成功！");    
						}else{    
							//异常返回输出错误码和错误信息   
							ShowToast("发送验证码失败！");    
							if(result != null) {
								System.out.println("错误码=" + result.get("statusCode") +" 错误信息= "+result.get("statusMsg")); 
							}
						}
					}    
				});    
			}
		}.start();
		System.out.println("result >>>>>>>"+result);

	}
	
	//提交修改密码
	private void afterSubmit() {
		// The dialog is closed in mHandler for every message it handles.
		showDialog(true);
		final String phone = etPhoneNumber.getText().toString();
		final String password = etPassword.getText().toString();
		
		Map<String,String> map=new HashMap<String,String>();
		map.put("username",phone);
		map.put("password", password);
		//传递
		JSONObject json= new JSONObject(map);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		// The endpoint reply is read as text, and only "1" counts as success; any other reply, or
		// a failure callback, posts message 0.
		ace.callEndpoint(mContext, "updatePass",json, new CloudCodeListener() {
			
			@Override
			public void onSuccess(Object object) {
				System.out.println("云端usertest方法返回:"+object.toString());
				String code = object.toString();
				if(!TextUtils.isEmpty(code) && code.equals("1")){
					// Stores the new credentials through the app instance before the screen
					// closes.
					CarApp.mInstance.rememberMe(phone, password);
					mHandler.sendEmptyMessage(1);
				}else{
					mHandler.sendEmptyMessage(0);
					
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				mHandler.sendEmptyMessage(0);
			}
		});
		
	}
	
	/**
	 * Message 1 clears the stored code and phone so they cannot be reused, toasts and finishes;
	 * message 0 toasts and keeps the screen open so the user can retry; any other value only
	 * closes the dialog.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			closeDialog();
			if(msg.what == 1){
				strSmsNum = "";
				smsPhone = "";
	        	Toast.makeText(mContext, "修改成功！", 0).show();
	        	finish();
			}else if(msg.what == 0){
	        	Toast.makeText(mContext, "修改失败！", 0).show();
			}
		};
	};

	//隐藏软键盘
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etRePassword.getWindowToken(), 0);
			return true;
		}
		return false;
	}
	
	/**
	 * Routes activity-level touches, those not consumed by a child view, to onTouch with no view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return onTouch(null, event);
	}
	
	/**
	 * Handles both buttons, telling them apart by view id.
	 */
	class ClickEvent implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btnyazhengma_register:  //获取验证码
				if(!phoneOk()) { //判断号码是否可获取验证码
					Toast.makeText(mContext, "手机号格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				//获取验证码 按钮不可用
				btnGetyangzhengma.setEnabled(false);
				btnGetyangzhengma.setTextColor(getResources().getColor(R.color.white));
				btnGetyangzhengma.setBackgroundResource(R.drawable.btn_message_sel);
				new Thread() { 
					public void run() {
						// Posts 61 updates, from 60 down to 0, one second apart; the last one
						// restores the button's text, colour and background.
						for(int i=60;i>=0;i--) {
							final int nn = i;
							mHandler.post(new Runnable() {
								public void run() {
									btnGetyangzhengma.setText(nn+"秒后重发");
									if(nn==0) { // 计时到0 按钮可用
										btnGetyangzhengma.setText("获取验证码");
										btnGetyangzhengma.setEnabled(true);
										btnGetyangzhengma.setTextColor(getResources().getColor(R.color.kColorBlue));
										btnGetyangzhengma.setBackgroundResource(R.drawable.btn_message_nor);
									}
								}
							});
							
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
				
				String p = etPhoneNumber.getText().toString().trim();
				System.out.println("verification phone ==>> code = 86  phoone = "+p);
				
				// 从服务器获取用户信息来与手机号码匹配
				getUserByPhone(p);
				break;
			case R.id.btnCommit:
				RegisterCheck();
				break;
				default:
					break;
			}
		}
		
		private void getUserByPhone(final String phone) {
			BmobQuery<User> query = new BmobQuery<User>();
			query.addWhereEqualTo("username", phone);
			query.findObjects(mContext,new FindListener<User>() {
				@Override
				public void onSuccess(List<User> users) {
					closeDialog();
					// The first matching user is kept in tUser; an empty result shows the
					// account-missing toast and sends nothing.
					if (users.size() > 0) {
						tUser = users.get(0);
						if(tUser != null){ //该用户已注册，发送短信接口
							sendMesNumber(phone);
							
						}else{
							closeDialog();
							Toast.makeText(getApplicationContext(), "该账户不存在！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						closeDialog();
						Toast.makeText(getApplicationContext(), "该账户不存在！",
								Toast.LENGTH_SHORT).show();
					}
					System.out.println("getUserByPhone >> "+users.size());

				}
				@Override
				public void onError(int i,String s) {
					closeDialog();
					Toast.makeText(getApplicationContext(), "获取用户信息失败！",
							Toast.LENGTH_SHORT).show();
				}
			});
			
		}

		/**
		 * Checks only that the number has length 11 and starts with '1'; the other characters are
		 * not checked here.
		 */
		private boolean phoneOk() {
			String phone = etPhoneNumber.getText().toString(); //电话号码
			if(phone.length() != 11 || phone.charAt(0) != '1') { //判断号码可获取验证码
				return false;
			}
			
			return true;
		}
		
		
		public void back(View view) {
			finish();
		}
		
		/**
		 * Checks run in order, and the first failure shows its toast and returns: phone length 11,
		 * non-empty password, length 6 to 19, only ASCII letters, digits or '_', a matching
		 * repeat, a non-empty code, then code and phone equal to the pair stored by the last
		 * successful send. For example "abc_12" passes, while "abc-12" stops at '-'.
		 */
		public void RegisterCheck() { // 校验输入并提交
			
			String pPhone = etPhoneNumber.getText().toString(); //电话号码
			final String password = etPassword.getText().toString(); //密码
			final String rePassword = etRePassword.getText().toString(); //重新输入密码
			String yanzhengma = etYanzhengma.getText().toString(); //验证码
			
			if (pPhone.length() != 11) {
				Toast.makeText(getApplicationContext(), "手机号码长度不对！", Toast.LENGTH_SHORT).show();
				return;
			}

			if (password.length() == 0) {
				Toast.makeText(getApplicationContext(), "密码不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (password.length() < 6 || password.length() > 19) {
				Toast.makeText(getApplicationContext(), "密码长度不对！", Toast.LENGTH_SHORT).show();
				return;
			}
			for (int i = 0; i < password.length(); i++) {
				char ch = password.charAt(i);
				if (ch != '_' && !isChar(ch) && !isNumber(ch)) {
					Toast.makeText(getApplicationContext(), "密码只能是字母/数字/下划线！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (!rePassword.equals(password)) { // 判断密码是否一致
				Toast.makeText(getApplicationContext(),
						"两次输入密码不一致!", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(yanzhengma.length() == 0) {
				Toast.makeText(getApplicationContext(), "您没有填写验证码！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Both must match the pair stored after the last successful send, so a code requested
			// for another number is refused.
			if(!yanzhengma.equals(strSmsNum) || !pPhone.equals(smsPhone)) {
				Toast.makeText(getApplicationContext(), "验证码错误！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			afterSubmit();
		}
		
		private boolean isChar(char ch) {
			return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
		}
		
		private boolean isNumber(char ch) {
			return (ch >= '0' && ch <= '9');
		}
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
