/*
 * Runs the payment step of a car reservation: it shows the car from the passed order and charges a
 * fixed 1000 deposit from the buyer's account balance. A tap on the save button fetches the
 * current balance, then opens either a pay dialog or a recharge dialog. Paying starts a chain of
 * server calls, each begun from the previous call's success callback: decrement the balance, save
 * a transaction record, mark the order paid, mark the car reserved, then bump the seller's sold
 * count through a cloud function. After that the button leads on to step three.
 */
package com.torbetec.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.Custom_AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReserveStepTwoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvOrderTip;
	private TextView tvCarInfo;
	private TextView tvCarPrice;
	private String carName;
	/**
	 * Price of the car, shown with the 万元 suffix in initData.
	 */
	private float price;
	private LinearLayout layoutCall;
	private ReserveCar order;
	private ImageView ivStep;
	Button btnSave;
	/**
	 * Set once the transaction record is saved; from then on the save button advances to step
	 * three instead of charging again.
	 */
	private boolean succedPayedByAcount = false;
	private Custom_AlertDialog mdialog;// 对话框
	private Context mContext;
	/**
	 * Holds the order only after its state update succeeded; gotoNext passes this reference on,
	 * not order.
	 */
	private ReserveCar submitOrder;
	BmobChatManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_car_step2);
		mContext = this;
		manager = BmobChatManager.getInstance(this);
		// The order from the previous step; initData and the whole payment chain read the car,
		// buyer and seller from it.
		order = (ReserveCar) getIntent().getSerializableExtra("order");
		initView();
		checkAcount();// 检查账户
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the car fields on every resume, for example after returning from the recharge
		// screen; a missing order only produces a toast.
		initData();
	}

	@SuppressLint("NewApi")
	private void initView() {
		initTopBarForLeft("预定车辆");
		tvOrderTip = (TextView) findViewById(R.id.tv_order_tip);
		tvOrderTip.setText(mContext.getResources().getString(R.string.message_order_tip_2));
		tvCarInfo = (TextView) findViewById(R.id.tv_see_car_info);
		tvCarPrice = (TextView) findViewById(R.id.tv_see_car_price);
		btnSave = (Button) findViewById(R.id.btn_save_money);
		layoutCall = (LinearLayout) findViewById(R.id.linear_call);
		btnSave.setOnClickListener(this);
		layoutCall.setOnClickListener(this);
	}

	private void initData() {
		if (order != null) {
			carName = order.getsCar().getCarInfo();
			price = order.getsCar().getCarPrice();
			tvCarInfo.setText(carName);
			tvCarPrice.setText(price + "万元");
		} else {
			ShowToast("传输数据错误！请重新预定！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_call:
			// 联系卖家
			showCallDialog();
			break;
		case R.id.btn_save_money:
			if (succedPayedByAcount) {
				gotoNext();
			} else {
				checkAccountMoney();
			}
			break;
			
		default:
			break;
		}
	}

	private void checkAccountMoney() {
		BmobQuery<User> query = new BmobQuery<User>();
		// Fetches the user again from the server by id, so the balance check does not rely on
		// currentUser's local fields.
		query.getObject(this, currentUser.getObjectId(), new GetListener<User>() {
			@Override
			public void onSuccess(User user) {
				closeDialog();
				System.out.println("账户余额："+"user "+user.getRateDes());
				float money = user.getMoney();
				// The deposit is a fixed 1000: a balance of exactly 1000 is enough, while 999.5
				// opens the recharge dialog.
				if(money >= 1000){
					showPayByAccount(money);
				}else{
					showAccountLessMoney(money);
				}
			}
			@Override
			public void onFailure(int code, String msg) {
				System.out.println("账户余额："+"erro "+msg);
				closeDialog();
				ShowToast("查询账户余额失败！");
			}
		});
	}

	// 发送消息提醒
	private void sendOrderMess() {
		try {
			String msg = "您好，我已预定了您的" + order.getsCar().getCarInfo() + ",请到订单中心查看并确认吧！合作愉快！";
			User targetUser = order.getCarUser();
			String targetId = targetUser.getObjectId();
			BmobMsg message = BmobMsg.createTextSendMsg(this, targetId, msg);
			message.setExtra("Bmob");
			// Any exception while building or sending is only reported by toast; the order, car
			// and seller count are already updated at this point.
			manager.sendTextMessage(targetUser, message);
		} catch (Exception e) {
			ShowToast("发送消息失败！");
		}

	}

	// 订单更新
	private void updateOrderInfo(boolean isShowDialog) {
		if (isShowDialog) {
			showDialog(false);
		}
		// The state is changed on the in-memory order before the save, so it stays 2 locally even
		// if the update fails.
		order.setState(2);// 改成已支付
		// 更新订单
		order.update(mContext, new UpdateListener() {
			@Override
			public void onSuccess() {
				submitOrder = order;
				CarDetail car = order.getsCar();
				// The chain continues only on success: order, then car, then the seller's sold
				// count.
				updateCarInfo(car);
			}

			@Override
			public void onFailure(int code, final String msg) {
				closeDialog();
				System.out.println("订单状态更新失败！updateOrderInfo>>>" + msg);
				ShowToast("抱歉！订单状态更新失败！请联系客服！");
			}
		});
	}

	// 更新车辆信息
	private void updateCarInfo(CarDetail car) {
		car.setFlag(4);// 车辆改为已预定状态
		car.update(mContext, new UpdateListener() {
			@Override
			public void onSuccess() {
				updateSalerSalerCarNum();
			}

			@Override
			public void onFailure(int code, String msg) {
				// Each failure in the chain stops it with a toast; steps already saved stay saved.
				closeDialog();
				ShowToast("抱歉！车辆态更新失败！请联系客服！");
				System.out.println("订单状态更新失败！updateCarInfo>>>" + msg);
			}
		});
	}
	
	//下一步
	private void gotoNext() {
		Intent mmintent = new Intent();
		mmintent.setClass(this, ReserveStepThreeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", submitOrder);
		mmintent.putExtras(bundle);
		startActivity(mmintent);
		finish();
	}

	// 使用账户余额支付
	private void showPayByAccount(float money) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("预付定金");
			// The balance is inserted into the HTML text and rendered in green.
			mdialog.setMessage(Html.fromHtml(" 您的账户余额<font color='#279701'>"+money+"</font> 元，是否支付？"));
			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
			
			mdialog.setPositiveButton("支付", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					//使用余额
					updateBuyerMoney(-1000, 8);
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
	// 余额不足
	private void showAccountLessMoney(float money) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("账户余额不足");
			mdialog.setMessage(Html.fromHtml(" 您的账户余额<font color='#279701'>"+money+"</font> 元，不足以支付定金，请充值账户？"));
			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
			
			mdialog.setPositiveButton("去充值", new View.OnClickListener() {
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

	private void updateBuyerMoney(final float buyerMoney, final int updateAcountType) {
		showDialog(false);
		User newUser = new User();
		// increment sends a relative change rather than a new total, so the balance is not read
		// before it is written.
		newUser.increment("money", buyerMoney);
		newUser.update(mContext, currentUser.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				//添加交易记录
				saveBuyerAccount(buyerMoney, updateAcountType);
			}

			@Override
			public void onFailure(int code, final String msg) {
				closeDialog();
				ShowToast("操作失败！");
				// The balance update failed, so lockUser is called with a tag naming this step and
				// the screen closes.
				lockUser("steptwo updateBuyerMoney", " updateBuyerMoney onFailure>> msg "+ msg);
				finish();
				System.out.println("updateBuyerMoney>>erro" + msg);
			}
		});
	}
	
	// 保存交易信息
	private void saveBuyerAccount(final float money, int type) {
		// The record belongs to the order's buyer (sUser) and stores the signed amount, for
		// example -1000.
		User user = order.getsUser();
		AcountBean acount = new AcountBean();
		acount.setUserId(user.getObjectId());
		acount.setaUser(user);
		acount.setType(type);
		acount.setMoney(money);
		acount.setFrom("android");
		acount.save(this, new SaveListener() {
			@Override
			public void onSuccess() {
				// 交易记录保存成功，更新订单状态
				succedPayedByAcount = true;
				updateOrderInfo(false);
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveBuyerAccount>>erro" + msg);
				lockUser("steptwo saveBuyerAccount", " saveBuyerAccount onFailure>> msg "+ msg);
				finish();
			}
		});
	}

	//云端：更新卖家卖车数量加一
	private void updateSalerSalerCarNum() {
		User saler = order.getCarUser();
		String phone = saler.getUsername();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", phone);
		// Sends the seller's username with count 1 to the cloud function updateUserSaled.
		map.put("count", 1);
		JSONObject json = new JSONObject(map);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		ace.callEndpoint(mContext, "updateUserSaled", json, new CloudCodeListener(){
		    @Override
		    public void onSuccess(Object object) {
		    	System.out.println("云端usertest方法返回:" + object.toString());
		        object.toString();
				closeDialog();
				ShowToast("车辆锁定成功！");
				sendOrderMess();
				// The button keeps its id, so the next tap goes through onClick and, with
				// succedPayedByAcount true, opens step three.
				btnSave.setText("已支付，进入下一步");
		    }

		    @Override
		    public void onFailure(int code, String msg) {
		    	// On failure only the dialog closes: no toast, no message to the seller, and the
		    	// button text stays unchanged.
		    	closeDialog();
		    }

		});	
	}
	
	// 联系卖家
	private void showCallDialog() {
		contactKefu();
	}
}
