/*
 * Lazily creates one shared instance and offers three operations, each of which builds a string
 * map of request parameters and passes it to the inherited sendRequest. Every operation uses the
 * same first constant, its own second constant and the caller's callback.
 */
package com.normetor.sdk.sms;

import com.normetor.sdk.util.BaseData;
import com.normetor.sdk.util.CommonFun;

import java.util.HashMap;
import java.util.Map;

public class SMSCaptcha extends BaseData {
	private static SMSCaptcha captcha = null;
	
	private SMSCaptcha() {
		
	}
	
	/**
	 * @return SMSCaptcha 返回对象
	 */
	public static SMSCaptcha getInstance() {
		if (captcha == null) {
			captcha = new SMSCaptcha();
		}
		return captcha;
	}
	
	/**
	 * 获取验证码
	 * 
	 * @param phone
	 *            手机号
	 * @param callBack
	 *            回调函数
	 */
	public void sendCaptcha(String phone, ResultCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		// The keys "phone" and "code" are the parameter names sent with the request.
		map.put("phone", phone);
		sendRequest(CommonFun.a_3, CommonFun.b, map, callBack);
	}
	

	/**
	 * 提交验证码
	 * 
	 * @param phone
	 *            手机号
	 * @param code
	 *            验证码
	 * @param callBack
	 *            回调函数
	 */
	public void commitCaptcha(String phone,String code, ResultCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("code", code);
		sendRequest(CommonFun.a_3, CommonFun.c, map, callBack);
	}
	
	/**
	 * 获取好友
	 * @param callBack
	 */
	public void getContentFriends(ResultCallBack callBack){
		Map<String, String> map = new HashMap<String, String>();
		// No parameters are sent for this operation: the map is empty but not null.
		sendRequest(CommonFun.a_3, CommonFun.d, map, callBack);
	}
}
