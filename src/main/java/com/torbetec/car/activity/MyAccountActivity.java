/*
 * Shows the signed-in user's account balance and links to the deposit, withdrawal, detail and
 * customer-contact screens. The balance is fetched again from the Bmob backend on every resume, so
 * returning from another screen refreshes it. A failed fetch closes the screen.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;

import com.torbetec.car.domain.User;
import com.torbetec.car.view.HeaderLayout;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_my_money;
	Button btnSave, btnGet;
	
	private Context mContext;
	private LinearLayout layoutCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		mContext = this;
		initView();
		checkAcount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initMeData();
	}

	private void initView() {
		initTopBarForBoth("我的账户",
				"明细",new HeaderLayout.onRightImageButtonClickListener() {
					
					@Override
					public void onClick() {
						startActivity(MyAcountDetailActivity.class);
					}
				});
		tv_my_money = (TextView) findViewById(R.id.tv_my_money);
		btnSave = (Button) findViewById(R.id.btn_save_money);
		btnGet = (Button) findViewById(R.id.btn_get_money);
		layoutCall = (LinearLayout) findViewById(R.id.linear_call);

		btnSave.setOnClickListener(this);
		btnGet.setOnClickListener(this);
		layoutCall.setOnClickListener(this);
	}

	/**
	 * Reads the current user only for its object id, then asks Bmob for that user's record, so the
	 * balance shown comes from the server's copy and not from the object userManager returned.
	 */
	private void initMeData() {
		currentUser = userManager.getCurrentUser(User.class);
		showDialog(false);
		BmobQuery<User> query = new BmobQuery<User>();
		query.getObject(this, currentUser.getObjectId(), new GetListener<User>() {
			@Override
			public void onSuccess(User user) {
				closeDialog();
				System.out.println("账户余额：user == null " + user.getRateDes());
				float money = user.getMoney();
				System.out.println("账户余额： " + money);
				// The float is joined to the text as it is, so 12.5 shows as "￥ 12.5" and 100 as
				// "￥ 100.0" in the red font colour, with no rounding or fixed decimals.
				tv_my_money.setText(Html.fromHtml("<font color='#ff5d5d'>￥ " + money + "</font>"));
			}
			@Override
			public void onFailure(int code, String msg) {
				System.out.println("账户余额：erro " + msg);
				closeDialog();
				ShowToast("查询账户余额失败！");
				// After the toast the activity is finished, so the screen does not stay open
				// without a balance.
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Intent mintent = null;
		switch (v.getId()) {
		case R.id.linear_call:
			contactKefu();
			break;
		case R.id.btn_save_money:
			// Both money screens get an integer under "flag", 1 here and -1 for withdrawal; the
			// receiving activities decide what each value means.
			mintent = new Intent(this, FillInMoneyActivity.class);
			mintent.putExtra("flag", 1);
			startActivity(mintent);
			break;
		case R.id.btn_get_money:
			intent = new Intent(this, GetMoneyActivity.class);
			intent.putExtra("flag", -1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
