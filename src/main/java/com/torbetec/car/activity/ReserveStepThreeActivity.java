/*
 * Third step of the reservation flow: it receives the serialized ReserveCar under "order" and, on
 * each resume, shows the car's description and price, or a notice when the order is missing. The
 * save button offers to call the seller using the car's contact name and phone. The call area
 * calls contactKefu, and the next button passes the same order on to ReserveStepFourActivity and
 * closes this screen.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.view.Custom_AlertDialog;

@SuppressWarnings("deprecation")
public class ReserveStepThreeActivity extends BaseActivity implements View.OnClickListener {
	Button btnSave, btnNext;
	private Context mContext;
	private LinearLayout layoutCall;
	private ReserveCar order;
	private String carName;
	private float price;
	private TextView tvOrderTip, tvCarInfo,
			tvCarPrice;
	private Custom_AlertDialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_car_step3);
		mContext = this;
		order = (ReserveCar) getIntent().getSerializableExtra("order");
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		initTopBarForLeft("预定车辆");
		tvOrderTip = (TextView) findViewById(R.id.tv_order_tip);
		tvOrderTip.setText(mContext.getResources().getString(
				R.string.message_order_tip_3));
		tvCarInfo = (TextView) findViewById(R.id.tv_see_car_info);
		tvCarPrice = (TextView) findViewById(R.id.tv_see_car_price);

		btnSave = (Button) findViewById(R.id.btn_save_money);
		btnNext = (Button) findViewById(R.id.btn_next);
		layoutCall = (LinearLayout) findViewById(R.id.linear_call);
		btnSave.setOnClickListener(this);
		layoutCall.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	private void initData() {
		if (order != null) {
			carName = order.getsCar().getCarInfo();
			price = order.getsCar().getCarPrice();
			tvCarInfo.setText(carName);
			// The float price is appended as text, so 8.8 shows as "8.8万元".
			tvCarPrice.setText(price + "万元");
		}else{
			ShowToast("传输数据错误！请重新预定！");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_call:
			showCallDialog();
			break;
		case R.id.btn_save_money:
			// Guards the seller lookup. The next button below forwards the order even when it is
			// null, and step four then shows its own notice.
			if (order == null) {
				ShowToast("传输数据错误！请重新预定！");
				break;
			}
			String name = order.getsCar().getContactName();
			String phone = order.getsCar().getContactPhone();
			// The message puts the contact name and phone on a second line after the question. A
			// null name or phone appears as the text "null".
			showCallDialog("是否打电话联系卖家？\n" + name + "  电话：" + phone, phone);
			break;
		case R.id.btn_next:
			Intent mmintent = new Intent();
			mmintent.setClass(this, ReserveStepFourActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			mmintent.putExtras(bundle);
			startActivity(mmintent);
			finish();
			break;
		}
	}

	private void showCallDialog() {
		contactKefu();
	}

	private void showCallDialog(String mess, final String phone) {
		try {
			mdialog = new Custom_AlertDialog(this);
			mdialog.setTitle("提示");
			mdialog.setMessage(mess);
			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only a non-empty number is dialed. ACTION_CALL places the call directly and
					// needs the CALL_PHONE permission.
					if (phone != null && !phone.isEmpty()) {
						Intent dial = new Intent();
						dial.setAction("android.intent.action.CALL");
						dial.setData(Uri.parse("tel:" + phone));
						startActivity(dial);
					} else {
						ShowToast("电话号码有误！");
					}
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
}
