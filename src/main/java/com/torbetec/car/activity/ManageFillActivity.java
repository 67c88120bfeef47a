/*
 * Tops up another user's account: the entered phone number, amount and note are checked, then
 * three asynchronous Bmob calls run in a chain. getUser finds the User whose username equals the
 * phone number and stores it in tUser. updateSalerMoney then calls the cloud endpoint with that
 * username and amount. Only if the endpoint returns "1" does saveSalerAccount write an AcountBean
 * record and close the screen. The progress dialog opened in getUser is closed at every point
 * where the chain stops. onCreate also sets static payment-channel flags on PayActivity.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.Custom_AlertDialog;
import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PayActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ManageFillActivity extends BaseActivity {
	private LinearLayout layoutCall;
	ClearEditText edit_phone,edit_money,et_note;
	private Button btnCommit;
	User tUser=null;
    float money;
    /**
     * Amount parsed from the input field; it is set before getUser starts and read again by
     * updateSalerMoney and saveSalerAccount.
     */
    float getMoney;

	private Custom_AlertDialog mdialog;
    private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_user);
		mContext=this;

		initView();

		PayActivity.SHOW_CHANNEL_WECHAT = true; // 设置微信是否可用通道
		PayActivity.SHOW_CHANNEL_UPMP = false; // 设置银联是否可用通道
		PayActivity.SHOW_CHANNEL_BFB = false; // 设置百度是否可用通道
		PayActivity.SHOW_CHANNEL_ALIPAY = true; //设置支付宝是否可用通道
		PingppLog.DEBUG = true;//设置是否开启测试模式

	}
	private void initView() {


		initTopBarForLeft("代充值");
		edit_phone=(ClearEditText)findViewById(R.id.edit_phone);
		edit_money=(ClearEditText)findViewById(R.id.edit_money);
		et_note=(ClearEditText)findViewById(R.id.edit_note);

		btnCommit=(Button)findViewById(R.id.btn_save_money);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone=edit_phone.getText().toString();
				String value=edit_money.getText().toString();
				String note=et_note.getText().toString();
				if(StringUtils.isEmpty(phone)){
					ShowToast("请填写电话！");
				}else if(phone.length()!=11){
					ShowToast("请填写正确的电话！");
				}else if(StringUtils.isEmpty(value)){
					ShowToast("请填写金额！");
				}else if(StringUtils.isEmpty(note)){
					ShowToast("请填写备注！");
				}else if(value.length()>6){
					ShowToast("请填写小于6位数金额！");
				}else{
					// Accepts digits only, so "12.5" or "-3" are rejected, while "0050" passes and
					// parses to 50.
					Pattern pat = Pattern.compile("[0-9]*");
					if (!pat.matcher(value).matches()) {
						ShowToast("请填写大于0的整数金额！");
					} else{
						int etMoney = Integer.valueOf(value);
						// Zero, including inputs such as "000", is rejected here, so only 1 to
						// 999999 goes on to the user lookup.
						if (etMoney < 1 || etMoney > 9999999) {
							ShowToast("请填写大于0的整数金额！");
						}else{
							getMoney= (float)etMoney;
							if(getMoney==0){
								ShowToast("请填写不等于0的金额！");
							}else{
								getUser(phone);
							}
						}
					}
				}
				
			}
		});

		
		layoutCall=(LinearLayout)findViewById(R.id.linear_call);
		layoutCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactKefu();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void getUser(final String phone){
		showDialog(false);
		BmobQuery<User> query = new BmobQuery<User>();
		query.addWhereEqualTo("username", phone); 
		query.findObjects(mContext, new FindListener<User>() {
			@Override
			public void onSuccess(List<User> object) {
				// The first matching user is taken and kept in tUser, which saveSalerAccount later
				// uses for the record's user fields.
				if (object.size()>0) {
					tUser=object.get(0);
					updateSalerMoney(phone);
				} else {
					closeDialog();
					ShowToast("没有该用户！");
				}
			}
			@Override
			public void onError(int code, String msg) {
				closeDialog();
				ShowToast("查询用户错误！");
			}
		});
		
	}
	private boolean succedPayed=false;
	private void updateSalerMoney(final String phone){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", phone);
		// The amount is sent as a float, so 50 is put into the JSON as 50.0.
		map.put("money",getMoney);
		JSONObject json = new JSONObject(map);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		ace.callEndpoint(mContext, "updateSalerMoney", json, new CloudCodeListener() {
			@Override
			public void onSuccess(Object object) {
				System.out.println("云端usertest方法返回:"+object.toString());
				String code=object.toString();
				// The step counts as done only when the endpoint's result reads exactly "1"; any
				// other reply stops the chain and closes the dialog.
				if(!TextUtils.isEmpty(code)&&code.equals("1")){
					//更新成功
					saveSalerAccount(phone);
				}else{
					closeDialog();
					ShowToast("更新用户账户失败！");
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("更新用户账户出错了！");
			}
		});
	}
	private void saveSalerAccount(final String phone){

		AcountBean acount=new AcountBean();
		acount.setUserId(tUser.getObjectId());
		acount.setaUser(tUser);
		// Positive amounts are recorded as type 1 and any other amount as type -1.
		if(getMoney>0){
			acount.setType(1);
		}else{
			acount.setType(-1);
		}
		
		acount.setMoney(getMoney);
		acount.setFrom("android");
		// The note is read from the field again at save time rather than reusing the value checked
		// on click.
		String note=et_note.getText().toString();
		acount.setNote(note);
		acount.save(mContext, new SaveListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("操作成功！");
				// The screen closes only after the record has been saved; on failure it stays open
				// with the dialog closed.
				finish();

			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");

			}
		});
		
	}
	
}
