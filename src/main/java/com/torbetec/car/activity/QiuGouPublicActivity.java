/*
 * Lets a signed-in user fill in and publish a request to buy a car, and optionally prepay a
 * deposit from their account balance first. Tapping a row opens a choice dialog, an inline city
 * panel or a brand picker, and each writes its pick into a TextView. The deposit button reads the
 * balance from the backend, subtracts 1000 and then saves an account record; success sets hasPay.
 * The header's submit button reads all the TextViews and saves a BuyCarEndity that carries hasPay.
 * So prepaying only counts if it finishes before submitting.
 */
package com.torbetec.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.R;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.User;
import com.torbetec.car.jilian.SelectCarBrandActivity;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.HeaderLayout;

/**
 * 求购车辆发布
 * 
 * 
 */
public class QiuGouPublicActivity extends BaseActivity implements
		View.OnClickListener {

	/** 获取车辆源地 **/
	public final static int REQ_CARLOCATION = 5;
	/** 获取求购者所在地 **/
	public final static int REQ_USERLOCATION = 4;
	/** 获取求购者期望车型 **/
	public final static int REQ_CAR_BRAND = 3;
	/**
	 * Result code this screen returns to its caller after a successful save; it is also the code
	 * onActivityResult expects for the two location requests.
	 */
	public final static int RES_OK = 1;
	// 车 辆 源 地
	private LinearLayout llLocation1;
	// 求 购 者 所 在 地
	private LinearLayout llLocation2;
	// 是否已支付订金
	private boolean hasPay = false;

	private Context mContext;

	/**
	 * Tappable rows, all routed to onClick through this activity.
	 */
	private RelativeLayout relchexi, qiwang_jiage, qiwang_yuanji,
			qiwang_cheling, qiwang_yanse, qiwang_suozaidi;
	/**
	 * The values submitInfo reads come only from these views, filled by dialogs, pickers or
	 * results, not by free typing.
	 */
	private TextView tv_buy_info, tv_buy_price, tv_yuanji, tv_buy_age,
			tv_buy_location, tv_buy_color;

	private EditText beizhu_ed;
	
	/**
	 * Deposit button; after any payment attempt that got as far as saving the account record it is
	 * relabelled and disabled, so it cannot be pressed twice.
	 */
	private Button	btn_yufu;

	/**
	 * Shared by the pay and low-balance dialogs, so it holds whichever was built last; the button
	 * listeners dismiss that one.
	 */
	private Custom_AlertDialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiugou_public);
		this.mContext = this;
		initView();
	}

	/**
	 * The header's right button is the only path to submitInfo; row clicks go to onClick.
	 */
	private void initView() {
		this.initTopBarForBoth("求购车辆", "提交", new HeaderLayout.onRightImageButtonClickListener() {

			@Override
			public void onClick() {
				submitInfo();
			}
		});
		tv_buy_info = (TextView) findViewById(R.id.tv_buy_info);
		tv_buy_price = (TextView) findViewById(R.id.tv_buy_price);
		tv_yuanji = (TextView) findViewById(R.id.tv_yuanji);
		tv_buy_age = (TextView) findViewById(R.id.tv_buy_age);
		tv_buy_location = (TextView) findViewById(R.id.tv_buy_location);
		tv_buy_color = (TextView) findViewById(R.id.tv_buy_color);
		beizhu_ed = (EditText) findViewById(R.id.beizhu_ed);
		btn_yufu=(Button) findViewById(R.id.yufudingjin_btn);

		llLocation1 = (LinearLayout) findViewById(R.id.inc_select_locaiton_1);
		llLocation2 = (LinearLayout) findViewById(R.id.inc_select_locaiton_2);

		relchexi = (RelativeLayout) findViewById(R.id.qiwang_chexi);
		qiwang_jiage = (RelativeLayout) findViewById(R.id.qiwang_jiage);
		qiwang_yuanji = (RelativeLayout) findViewById(R.id.qiwang_yuanji);
		qiwang_cheling = (RelativeLayout) findViewById(R.id.qiwang_cheling);
		qiwang_yanse = (RelativeLayout) findViewById(R.id.qiwang_yanse);
		qiwang_suozaidi = (RelativeLayout) findViewById(R.id.qiwang_suozaidi);

		relchexi.setOnClickListener(this);
		qiwang_jiage.setOnClickListener(this);
		qiwang_yuanji.setOnClickListener(this);
		qiwang_cheling.setOnClickListener(this);
		qiwang_yanse.setOnClickListener(this);
		qiwang_suozaidi.setOnClickListener(this);
		btn_yufu.setOnClickListener(this);

	}

	/**
	 * Builds the request from the current view texts and saves it; the screen closes only on a
	 * successful save.
	 */
	private void submitInfo() {
		String info = tv_buy_info.getText().toString();
		String price = tv_buy_price.getText().toString();
		String yuanji = tv_yuanji.getText().toString();
		String age = tv_buy_age.getText().toString();
		String location = tv_buy_location.getText().toString();
		String color = tv_buy_color.getText().toString();
		String note = beizhu_ed.getText().toString();

		// Six fields are required; the note may be empty.
		if (TextUtils.isEmpty(info) || TextUtils.isEmpty(price)
				|| TextUtils.isEmpty(yuanji) || TextUtils.isEmpty(age)
				|| TextUtils.isEmpty(location) || TextUtils.isEmpty(color)) {

			ShowToast("请填写完整信息！");

		} else {
			showDialog(false);

			BuyCarEndity car = new BuyCarEndity();
			car.setCarInfo(info);
			car.setCarPrice(price);
			car.setCarLocation(yuanji);
			car.setCarYear(age);
			car.setUserLocation(location);
			car.setCarColor(color);
			car.setCarNotes(note);
			// A new request starts with send count 0, flag 1, and the deposit state gathered so
			// far.
			car.setSendNum(0);
			car.setHasPayOrdder(hasPay);
			car.setcUser(currentUser);
			car.setFlag(1);

			car.setUserId(currentUser.getObjectId());
			car.setUserName(currentUser.getUsername());
			// Saved asynchronously; the progress dialog opened above is closed in both callbacks.
			car.save(mContext, new SaveListener() {

				@Override
				public void onSuccess() {
					closeDialog();
					ShowToast("发布成功！");
					// Passes no data back, only the result code.
					setResult(RES_OK, null);
					finish();
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					closeDialog();
					ShowToast("发布失败！");
				}

			});

		}

	}

	/**
	 * Dispatches by view id: fixed-choice rows open showChoiceInfo, location rows reveal an inline
	 * panel, the brand row starts a picker and the button starts the deposit check.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.qiwang_chexi:
			Intent inter1 = new Intent(mContext, SelectCarBrandActivity.class);
			startActivityForResult(inter1, REQ_CAR_BRAND);

			break;
		case R.id.qiwang_jiage:
			// Picking the third entry puts " 3-5万", leading space included, into the price field.
			String[] jiage = { "不限", "3万以下", " 3-5万", " 5-8万", "8-10万", "10-15万",
					"15-20万", "20-30万", "30-50万", "50-100万", "100万以上" };
			showChoiceInfo(jiage, tv_buy_price);
			break;
		case R.id.qiwang_yuanji:
			// The panel stays open until getLocation handles a city tap.
			llLocation1.setVisibility(View.VISIBLE);
			break;
		case R.id.qiwang_cheling:
			String[] ages = { "不限", "1年内", " 1-3年", " 3-5年", "5年以上" };
			showChoiceInfo(ages, tv_buy_age);
			break;
		case R.id.qiwang_yanse:
			String[] colors = {"不限", "黑色", "白色", "灰色", "红色", "蓝色", "黄色", "橙色", "绿色",
					"咖啡色", "香槟色", "多彩色", "其它" };
			showChoiceInfo(colors, tv_buy_color);
			break;
		case R.id.qiwang_suozaidi:
			llLocation2.setVisibility(View.VISIBLE);
			break;
		case R.id.yufudingjin_btn:
			checkAccountMoney();
			break;
			
		}

	}

	/**
	 * 选择城市
	 * 
	 * @param view
	 */
	public void getLocation(View view) {

		// Copies the tapped view's tag into whichever location panel is open and hides it; if both
		// panels are open, both fields get the same value.
		if (llLocation1.getVisibility() == View.VISIBLE) {
			llLocation1.setVisibility(View.GONE);
			tv_yuanji.setText(String.valueOf(view.getTag()));
		}
		if (llLocation2.getVisibility() == View.VISIBLE) {
			llLocation2.setVisibility(View.GONE);
			tv_buy_location.setText(String.valueOf(view.getTag()));
		}

	}

	/**
	 * The listener writes choices[index] into tv, so the array order must match what the dialog
	 * shows.
	 */
	private void showChoiceInfo(final String[] choices, final TextView tv) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(choices, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					tv.setText(choices[arg1]);
				}
			});
			builder.create().show();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("collect  erro >>>>>>" + e.toString());
		}

	}

	

	/**
	 * get current user account money
	 */
	private void checkAccountMoney() {
		// Reads the user's balance fresh from the backend, not from the cached currentUser, before
		// choosing which dialog to show.
		BmobQuery<User> query = new BmobQuery<User>();
		query.getObject(this, currentUser.getObjectId(),
				new GetListener<User>() {

					@Override
					public void onSuccess(User user) {
						closeDialog();
						System.out.println("账户余额：user "+user.getRateDes());
						float money = user.getMoney();
						// A balance of 1000 opens the pay dialog; 999.5 opens the top-up dialog.
						if (money >= 1000)
							// show pay dialog
							showPayByAccount(money);
						else
							// show recharge dialog
							showAccountLessMoney(money);
					}

					@Override
					public void onFailure(int code, String arg0) {
						System.out.println("账户余额：erro "+arg0);
						closeDialog();
						ShowToast("查询账户余额失败！");
					}

				});
	}
	
	/**
	 * 通过账户进行订金支付
	 */
	private void showPayByAccount(float money) {
		try {

			mdialog = new Custom_AlertDialog(mContext);

			mdialog.setTitle("缴纳保证金");
			// The balance is shown inside a coloured font tag rendered by Html.fromHtml.
			mdialog.setMessage(Html
					.fromHtml(" 您需要预付1000元定金，您的账户余额"
							+ "<font color='#279701'>" + (money)
							+ "</font> 元，是否支付？"));
			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();

				}
			});
			mdialog.setPositiveButton("支付",  new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						// Closes the dialog, then subtracts 1000 with account type 12.
						mdialog.dismiss();
						// update user account money
						updateBuyerMoney(-1000, 12);		
				
				}
			});	
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
	
	/**
	 * 提示账户余额不足
	 */
	private void showAccountLessMoney(float money) {
		try {

			// Replaces any earlier dialog held in mdialog.
			mdialog = new Custom_AlertDialog(mContext);

			mdialog.setTitle("账户余额不足");
			mdialog.setMessage(Html.fromHtml(" 您的账户余额" + "<font color='#279701'>"
					+ money + "</font> 元，不足以支付保证金，请充值账户？"));
			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();

				}
			});
			mdialog.setPositiveButton("去充值",  new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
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
	 * update account money
	 */
	private void updateBuyerMoney(final float  buyerMoney,final int updateAcountType) {
		// A fresh User with only an increment on money is sent, so other fields of the stored user
		// are not sent. The update is an increment by buyerMoney, here -1000, not a set. Only
		// after it succeeds does the account record get saved.
		showDialog(false);
		User newUser = new User();
		newUser.increment("money", buyerMoney);
		newUser.update(this, currentUser.getObjectId(), new UpdateListener() {

			@Override
			public void onSuccess() {
				// save bid payment infor
				saveBuyerAccount(buyerMoney,updateAcountType);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("取消失败！");
				System.out.println("updateBuyerMoney>>erro"+arg1);
			}
		});

	}
	
	/**
	 * save account information after update
	 */
	private void saveBuyerAccount(float money,int type) {
		// Records the amount and type against the current user; it runs only after the balance
		// change succeeded.
		AcountBean acount = new AcountBean();
		acount.setUserId(currentUser.getObjectId());
		acount.setaUser(currentUser);
		acount.setType(type);
		acount.setMoney(money);

		acount.save(mContext, new SaveListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				// Marks the deposit as paid, so the next submitInfo saves the request with the
				// paid flag set.
				hasPay = true;
				btn_yufu.setText("已预付");
				btn_yufu.setBackgroundColor(getResources().getColor(R.color.kColorGreen));
				btn_yufu.setEnabled(false);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveBuyerAccount>>erro" + arg1);
				// 余额已扣除，视为已支付
				hasPay = true;
				// Even when the record fails to save, the balance was already reduced, so the
				// button is still locked and hasPay is set.
				btn_yufu.setText("已预付");
				btn_yufu.setEnabled(false);
			}
		});
	
	}
	
	/**
	 * Location results use RES_OK; the brand result is accepted only with result code 0. A null
	 * province leaves the field unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String province;
		String city;

		// 发车源地
		if (requestCode == REQ_CARLOCATION && resultCode == RES_OK
				&& data != null) {
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			if (!TextUtils.isEmpty(province)) {
				if (TextUtils.isEmpty(city)) {
					tv_yuanji.setText(province);
				} else {
					// Province and city are joined with no separator, so province P with city C
					// becomes "PC".
					tv_yuanji.setText(province + city);
				}
			}
		}
		// 发求购者所在地
		if (requestCode == REQ_USERLOCATION && resultCode == RES_OK
				&& data != null) {
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			if (!TextUtils.isEmpty(province)) {
				if (TextUtils.isEmpty(city)) {
					tv_buy_location.setText(province);
				} else {
					tv_buy_location.setText(province + city);
				}
			}
		}
		// 发求购车型
		if (requestCode == REQ_CAR_BRAND && resultCode == 0 && data != null) {
			// A missing brand extra leaves the current text in place.
			String brand = data.getStringExtra("brand");
			if (brand != null) {
				tv_buy_info.setText(brand);
			}
		}

	}

}
