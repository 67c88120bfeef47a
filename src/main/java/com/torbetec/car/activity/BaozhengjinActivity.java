/*
 * Lets the signed-in user pay a fixed 200 credit deposit out of their account balance, or sends
 * them to top up when the balance is too low. The pay button is only shown while the user's
 * hasPayFund flag is known and false. A click fetches a fresh copy of the user from Bmob and opens
 * one of two dialogs. Confirming payment runs three server calls in a fixed chain: decrement the
 * balance, save a ledger record, then mark the deposit paid. Each step starts only from the
 * previous step's success callback.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.Custom_AlertDialog;

public class BaozhengjinActivity extends BaseActivity {
	private LinearLayout layoutCall;
	private Custom_AlertDialog mdialog;
	private Button btnPay;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xinyu);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only once, so the button visibility reflects currentUser as it
		// stands after returning from other screens such as the top-up page.
		initView();
	}

	private void initView() {
		initTopBarForLeft("信誉保证金");
		btnPay = (Button) findViewById(R.id.btn_pay_baozheng);
		layoutCall = (LinearLayout) findViewById(R.id.linear_call);
		// A null flag is treated like a missing user: the button stays hidden rather than offering
		// a payment whose state is unknown.
		if (currentUser != null && currentUser.getHasPayFund() != null) {
			if (!currentUser.getHasPayFund()) {
				btnPay.setVisibility(View.VISIBLE);
			} else {
				btnPay.setVisibility(View.GONE);
			}
			btnPay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkAccountMoney();
				}
			});
		} else {
			btnPay.setVisibility(View.GONE);
		}

		layoutCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				contactKefu();
			}
		});
	}

	/** 验证买家账户余额 */
	private void checkAccountMoney() {

		// The balance is re-read from the server instead of from the cached currentUser, so a
		// recent top-up is counted.
		BmobQuery<User> query = new BmobQuery<User>();
		query.getObject(this, currentUser.getObjectId(),
				new GetListener<User>() {

					@Override
					public void onSuccess(User user) {
						closeDialog();
						System.out.println("账户余额：user "
								+ user.getRateDes());
						float money = user.getMoney();
						// The threshold equals the deposit amount: a balance of exactly 200 may
						// pay, while 199.5 goes to the top-up dialog.
						if (money >= 200) {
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

	private void showPayByAccount(float money) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("缴纳保证金");
			mdialog.setMessage(Html
					.fromHtml(" 您需要缴纳" + "200.0" + "元信誉保障金，您的账户余额<font color='#279701'>"
							+ money + "</font> 元，是否支付？"));
			mdialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("支付", new OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					// The negative amount is passed on as a server-side increment, so a balance of
					// 350 becomes 150. The value 10 is stored unchanged as the ledger record's
					// type.
					float money = -200f;
					updateBuyerMoney(money, 10);
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}

	/** 账户余额不足 */
	private void showAccountLessMoney(float money) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("账户余额不足");
			mdialog.setMessage(Html.fromHtml(" 您的账户余额<font color='#279701'>"
					+ money + "</font> 元，不足以支付保证金，请充值账户？"));
			mdialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("去充值", new OnClickListener() {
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

	/** 同步更新买家账户 */
	private void updateBuyerMoney(final float buyerMoney,
			final int updateAcountType) {
		// The progress dialog stays open across all three chained calls and is closed by whichever
		// step finishes or fails last.
		showDialog(false);
		User newUser = new User();
		// The increment is sent as a relative change on a blank User object, not as a computed
		// balance, so no local copy of the balance is written back.
		newUser.increment("money", Float.valueOf(buyerMoney));
		newUser.update(this, currentUser.getObjectId(), new UpdateListener() {

			@Override
			public void onSuccess() {
				saveBuyerAccount(buyerMoney, updateAcountType);
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("取消失败！");
				System.out.println("updateBuyerMoney>>erro" + msg);
			}
		});
	}

	/** 买家账户流水 */
	private void saveBuyerAccount(float money, final int type) {
		// The ledger entry records the same signed amount that was applied to the balance, so one
		// payment gives -200 in both places.
		final AcountBean acount = new AcountBean();
		acount.setUserId(currentUser.getObjectId());
		acount.setaUser(currentUser);
		acount.setType(type);
		acount.setMoney(money);
		acount.save(mContext, new SaveListener() {
			@Override
			public void onSuccess() {
				updateUserInfo();
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveBuyerAccount>>erro" + msg);
			}
		});
	}

	private void updateUserInfo() {
		showDialog(false);
		User newUser = new User();
		// Only the two deposit fields are set on the blank object, so this update changes no other
		// column of the user.
		newUser.setHasPayFund(true);
		newUser.setFundMoney(200f);
		newUser.update(this, currentUser.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("成功缴纳保证金！");
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("抱歉！缴纳保证金失败！请联系客服！");
			}
		});
	}
}
