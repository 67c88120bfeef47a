/*
 * Lets the user request a vehicle record check by plate number, either as a one-time free check or
 * for a fee taken from a stored balance. On submit the fields are validated and the user's query
 * history is fetched over HTTP. An empty history offers a free check; otherwise the balance is
 * reloaded and either a pay dialog or a top-up dialog is shown. Confirming posts the query, then
 * adjusts the user's money by the fee and saves an account entry, each step starting only from the
 * previous step's success callback. Each callback that ends this chain closes the progress dialog
 * opened at submit.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torbetec.car.R;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;
import com.torbetec.car.weizhang.activity.HttpHelper;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.HeaderLayout;

public class QueryCarInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Holds this activity and serves as the context for the confirm dialogs and the backend update
	 * and save calls.
	 */
	private Context mContext;
	private ClearEditText etSeeCarConnect, etSeeCarPhone, etSeeCarNumber;
	private LinearLayout layoutCall;
	private TextView tvOrderTip;
	Button btnSave;
	private CarDetail inCar;
	/**
	 * Shared by the three confirm dialogs. Each button listener dismisses whatever dialog this
	 * field points to when clicked, which is the one most recently built.
	 */
	private Custom_AlertDialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_car);
		mContext = this;
		initView();
		checkAcount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fields are refilled on every resume, so returning from another screen replaces
		// edited contact and phone values with the stored ones.
		initData();
	}
	private void initView() {
		initTopBarForBoth("车辆查档", "历史",
				new HeaderLayout.onRightImageButtonClickListener() {

					@Override
					public void onClick() {
						Intent mmintent = new Intent();
						mmintent.putExtra("from", "query");
						mmintent.setClass(QueryCarInfoActivity.this,
								QueryCarInfoHistoryActivity.class);
						startActivity(mmintent);
					}
				});
		tvOrderTip = (TextView) findViewById(R.id.tv_order_tip);
		tvOrderTip
				.setText(Html
						.fromHtml("注意事项：<br>1、新注册用户<font color='#f32236'>免费</font>查档一次<br>2、查档时间：早9点至晚12点 <br>3、每次查询15分钟之内返回结果<br>4、每次查询收取10元(原价20)手续费<br>5、数据来自第三方服务，非直营服务<br>6、仅提供车辆相关数据，不提供车主隐私数据<br>7、使用软件发布车辆5部以上，并分享到朋友圈，可<font color='#f32236'>免费</font>使用查档一次(每天发每天都有哦)，详情请联系客服QQ123456789"));
		etSeeCarNumber = (ClearEditText) findViewById(R.id.edit_car_number);
		etSeeCarConnect = (ClearEditText) findViewById(R.id.edit_query_car_conncet);
		etSeeCarPhone = (ClearEditText) findViewById(R.id.edit_query_car_phone);
		btnSave = (Button) findViewById(R.id.btn_commit_query);
		layoutCall = (LinearLayout) findViewById(R.id.linear_call);
		btnSave.setOnClickListener(this);
		layoutCall.setOnClickListener(this);
	}

	private void initData() {
		// Also refreshes currentUser, whose object id every later request in this class uses.
		currentUser = userManager.getCurrentUser(User.class);
		String contact = currentUser.getContact();
		// The phone field is filled from the account's username.
		String phone = currentUser.getUsername();
		etSeeCarConnect.setText(contact);
		etSeeCarPhone.setText(phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_call:
			contactKefu();
			break;
		case R.id.btn_commit_query:
			// Submit does not post the query directly; it first decides between the free path and
			// the paid path.
			checkAccountMoney();
			break;

		default:
			break;
		}
	}

	private void checkAccountMoney() {
		String contact = etSeeCarConnect.getText().toString();
		String phone = etSeeCarPhone.getText().toString();
		String number = etSeeCarNumber.getText().toString();
		// The fields are checked in the order plate, phone, contact, and only the first empty one
		// is reported.
		if (StringUtils.isEmpty(number)) {
			ShowToast("请输入车牌号码！");
		} else if (StringUtils.isEmpty(phone)) {
			ShowToast("请填写联系电话！");
		} else if (StringUtils.isEmpty(contact)) {
			ShowToast("请填写联系人！");
		} else {
			showDialog(false);
			RequestParams parmar = new RequestParams();
			parmar.addQueryStringParameter("userId", currentUser.getObjectId());
			// Only the first page of history is requested, because the code only checks whether
			// the result is empty.
			parmar.addQueryStringParameter("pageNo", "1");
			HttpHelper
					.doHttpPostRequest(
							"http://api.example/system/mobile/queryInfoByUserId",
							parmar, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									try {
										JSONObject temp = JSONObject
												.parseObject(result);
										int code = temp.getIntValue("code");
										System.out.println(" code == " + code);
										// Code 1 means success, and -1 is reported as a network
										// failure. Any other code, and any parse error caught
										// below, shows the busy message.
										if (code == 1) {
											closeDialog();
											String data = temp.getString("data");
											JSONArray infos = JSONArray
													.parseArray(data);
											// 已有查档记录则需付费，否则可免费查档一次
											if(infos.size()>0){
												checkUserMoney();
											}else{
												showFreeDialog();	
											}
										} else if (code == -1) {
											closeDialog();
											ShowToast("查询失败，请检查网络！");
										} else {
											closeDialog();
											ShowToast("服务器繁忙请重试...");
										}
									} catch (Exception e) {
										closeDialog();
										ShowToast("服务器繁忙请重试...");
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									closeDialog();
									ShowToast("服务器繁忙请重试...");
								}
							});

		}
	}
	/**
	 * Fetches the user again from the backend instead of reading the cached currentUser, so the
	 * balance compared below is the current stored one.
	 */
	private void checkUserMoney() {
		BmobQuery<User> query = new BmobQuery<User>();
		query.getObject(this, currentUser.getObjectId(), new GetListener<User>() {

			@Override
			public void onSuccess(User user) {
				closeDialog();
				System.out.println("账户余额：user " + user.getRateDes());
				float money = user.getMoney();
				// The threshold equals the fee. A balance of exactly 10 passes and would drop to 0
				// after paying; a balance of 9.5 goes to the top-up dialog.
				if (money >= 10) {
					showPayByAccount(money);
				} else {
					showAccountLessMoney(money);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("账户余额：erro " + msg);
				closeDialog();
				ShowToast("查询账户余额失败！");
			}
		});
	}
	/**
	 * Confirming passes a fee of 0. The later increment then leaves the balance unchanged, but an
	 * account entry is still written.
	 */
	private void showFreeDialog(){
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("免费查档");
			mdialog.setMessage(Html
					.fromHtml(" 您有一次免费查档机会，是否免费查档？"));
			mdialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View view) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View view) {
					mdialog.dismiss();
					saveCarInfo(0);
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
	private void showPayByAccount(float money){
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("支付手续费");
			mdialog.setMessage(Html
					.fromHtml("您的账户余额<font color='#279701'>"+money+"</font> 元，是否支付10元查档手续费？"));
			mdialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View view) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("支付", new OnClickListener() {
				@Override
				public void onClick(View view) {
					mdialog.dismiss();
					// A balance of 25 becomes 15 once the query is accepted and the increment of
					// -10 succeeds.
					saveCarInfo(-10);
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}

	/**
	 * This path only navigates to the account screen; no query is saved and nothing is charged.
	 */
	private void showAccountLessMoney(float money){
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("账户余额不足");
			mdialog.setMessage(Html
					.fromHtml(" 您的账户余额<font color='#279701'>"+money+"</font> 元，不足以支付查档费用，请充值账户？"));
			mdialog.setNegativeButton("取消", new OnClickListener() {

				@Override
				public void onClick(View view) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("去充值", new OnClickListener() {
				@Override
				public void onClick(View view) {
					mdialog.dismiss();
					startActivity(MyAccountActivity.class);
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
	/**
	 * buyerMoney is a signed change: -10 lowers the balance and 0 leaves it as it is.
	 * updateAcountType is passed through unchanged to the account entry.
	 */
	private void updateBuyerMoney(final float buyerMoney,final int updateAcountType) {
		final User newUser = new User();
		// A fresh User carrying only the increment is sent under the current object id. This
		// avoids writing a locally computed balance, so the update does not depend on the amount
		// read earlier.
		newUser.increment("money", buyerMoney);
		newUser.update(mContext, currentUser.getObjectId(), new UpdateListener() {

			@Override
			public void onSuccess() {
				saveBuyerAccount(buyerMoney,updateAcountType);
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("操作失败！");
				// When the balance update fails, lockUser is called with a tag and the error
				// message, and the activity closes.
				lockUser("chadang updateBuyerMoney", " updateBuyerMoney onFailure>> msg " + msg);
				finish();
				System.out.println("updateBuyerMoney>>erro" + msg);
			}
		});
	}
	/**
	 * Records the charge with the same signed amount and type as the balance change. A paid check
	 * writes money -10 with type 9; a free check writes 0 with type 9.
	 */
	private void saveBuyerAccount(float money,int type) {
		AcountBean acount = new AcountBean();
		acount.setUserId(currentUser.getObjectId());
		acount.setaUser(currentUser);
		acount.setType(type);
		acount.setMoney(money);
		acount.save(mContext, new SaveListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("提交成功！");
				Intent mmintent = new Intent();
				mmintent.putExtra("from", "query");
				mmintent.setClass(QueryCarInfoActivity.this,
						QueryCarInfoHistoryActivity.class);
				// On success the history screen opens with from=query, the same way the header's
				// history button opens it.
				startActivity(mmintent);
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				// Reached after the balance has already changed. The failure is passed to
				// lockUser, and then the activity finishes.
				lockUser("chadang saveBuyerAccount", " saveBuyerAccount onFailure>> msg " + msg);
				finish();
			}
		});
	}
	/** fee: 0 for the free first query, else the -10 charged to the balance. */
	private void saveCarInfo(final float fee) {
		// The fields are read and validated again because the user can edit them while the confirm
		// dialog is open.
		String contact = etSeeCarConnect.getText().toString();
		String phone = etSeeCarPhone.getText().toString();
		String number = etSeeCarNumber.getText().toString();
		if (StringUtils.isEmpty(number)) {
			ShowToast("请输入车牌号码！");
		} else if (StringUtils.isEmpty(phone)) {
			ShowToast("请填写联系电话！");
		} else if (StringUtils.isEmpty(contact)) {
			ShowToast("请填写联系人！");
		} else {
			showDialog(true);
			RequestParams parmar = new RequestParams();
			parmar.addQueryStringParameter("contact", contact);
			parmar.addQueryStringParameter("number", number);
			parmar.addQueryStringParameter("phone", phone);
			// The source is always sent as the fixed value "Android".
			parmar.addQueryStringParameter("from", "Android");
			parmar.addQueryStringParameter("userId", currentUser.getObjectId());
			HttpHelper
					.doHttpPostRequest(
							"http://api.example/system/mobile/saveInfo", parmar,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									System.out.println(" saveCarInfor  result == "
											+ result);
									try {
										JSONObject temp = JSONObject
												.parseObject(result);
										int code = temp.getIntValue("code");
										// Money is adjusted only after the server accepts the
										// query, so a rejected or failed post charges nothing.
										if (code == 1) {
											updateBuyerMoney(fee, 9);// 从账户中扣除10元查档手续费(免费查档为0)
										} else if (code == -1) {
											closeDialog();
											// A code of -1 shows the server's failReason text
											// after the failure prefix.
											ShowToast("提交失败！"
													+ temp.getString("failReason"));
										} else {
											closeDialog();
											ShowToast("服务器繁忙请重试...");
										}
									} catch (Exception e) {
										closeDialog();
										ShowToast("服务器繁忙请重试...");
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									closeDialog();
									ShowToast("服务器繁忙请重试...");
								}
							});
		}
	}
}
