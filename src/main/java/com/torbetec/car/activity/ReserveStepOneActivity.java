/*
 * First step of reserving a car: the user picks a viewing date and confirms a contact name and
 * phone, which are prefilled from the signed-in user. Saving checks the three fields and builds a
 * ReserveCar that links the viewer, the car received as the "car" extra, and the car's owner. It
 * then stores the order through Bmob and, on success, hands it to ReserveStepTwoActivity and
 * closes. The progress dialog opened by showDialog(true) is closed by closeDialog() in both the
 * success and failure callbacks.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.DateUtil;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.BaseDateTimeDialog;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.SimpleDateTimeDialog;

public class ReserveStepOneActivity extends BaseActivity implements
		View.OnClickListener {
	Button btnSave;
	private Context mContext;
	private LinearLayout layoutCall;
	private TextView tvSeeCarTime, tvOrderTip;
	private ClearEditText etSeeCarConnect, etSeeCarPhone;
	private CarDetail inCar;
	private Custom_AlertDialog mdialog;

	private SimpleDateTimeDialog timeDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_car_step1);
		mContext = this;
		// The CarDetail passed by the caller; saveSeeCarInfo reads the car's owner and user id
		// from it.
		inCar = (CarDetail) getIntent().getSerializableExtra("car");
		initView();
		checkAcount();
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
				R.string.message_order_tip_1));
		tvSeeCarTime = (TextView) findViewById(R.id.tv_see_car_time);
		etSeeCarConnect = (ClearEditText) findViewById(R.id.edit_see_car_conncet);
		etSeeCarPhone = (ClearEditText) findViewById(R.id.edit_see_car_phone);
		btnSave = (Button) findViewById(R.id.btn_save_money);
		layoutCall = (LinearLayout) findViewById(R.id.linear_call);
		btnSave.setOnClickListener(this);
		layoutCall.setOnClickListener(this);
		tvSeeCarTime.setOnClickListener(this);

	}

	private void initData() {
		// Reloads the current user on every resume, with the username filling the phone field.
		// Because of this, both fields are reset to the stored values whenever the screen returns
		// to the foreground.
		currentUser = userManager.getCurrentUser(User.class);
		String contact = currentUser.getContact();
		String phone = currentUser.getUsername();
		etSeeCarConnect.setText(contact);
		etSeeCarPhone.setText(phone);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_call:
			showCallDialog();
			break;
		case R.id.btn_save_money:
			saveSeeCarInfo();
			break;
		case R.id.tv_see_car_time:
			showTimeChose();
			break;
		}
	}

	private void showTimeChose() {
		// A new dialog is built on every tap on the date field, and the chosen value is
		// reformatted to yyyy-MM-dd before it is shown.
		timeDialog = new SimpleDateTimeDialog(mContext, "看车时间", 3, true);
		timeDialog.init(null);
		timeDialog.setOnDateTimeChanged(new BaseDateTimeDialog.DateTimeChange() {
			
			@Override
			public void onDateTimeChange(String dateTime) {
				tvSeeCarTime.setText(DateUtil.formatDate(dateTime, "yyyy-MM-dd"));
			}
		});
	}

	private void saveSeeCarInfo() {
		String contact = etSeeCarConnect.getText().toString();
		String phone = etSeeCarPhone.getText().toString();
		String date = tvSeeCarTime.getText().toString();
		// Fields are checked in this order and only the first empty one is reported, so with both
		// date and phone empty only the date notice appears.
		if (StringUtils.isEmpty(date)) {
			ShowToast("请选择看车时间！");
		} else if (StringUtils.isEmpty(phone)) {
			ShowToast("请填写看车人联系电话！");
		} else if (StringUtils.isEmpty(contact)) {
			ShowToast("请填写看车人联系人名称！");
		} else {
			showDialog(true);
			final ReserveCar order = new ReserveCar();
			order.setsContact(contact);
			order.setsDate(date);
			order.setsPhone(phone);
			order.setsCar(inCar);
			order.setsUser(currentUser);
			order.setCarUser(inCar.getcUser());
			order.setSeeUserId(currentUser.getObjectId());
			order.setCarUserId(inCar.getUserId());
			// New orders start in state 1 and are marked as coming from the android client.
			order.setState(1);
			order.setFrom("android");
			order.save(mContext, new SaveListener() {

				@Override
				public void onSuccess() {
					closeDialog();
					Intent mmintent = new Intent();
					mmintent.setClass(ReserveStepOneActivity.this,
							ReserveStepTwoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					mmintent.putExtras(bundle);
					startActivity(mmintent);
					// Finishing here keeps step one off the back stack, so pressing back from step
					// two skips this form.
					finish();
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					closeDialog();
					ShowToast("看车信息提交失败，请检查网络！");
				}
			});

		}
	}

	private void showCallDialog() {
		contactKefu();
	}
}
