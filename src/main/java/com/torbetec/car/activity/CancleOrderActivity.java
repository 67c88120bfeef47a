/*
 * Lets the user pick a cancellation reason for a reservation order passed in through the intent,
 * and holds a chain of server updates that cancel it. The order and its target state arrive as the
 * "order" and "updateState" extras. The radio group writes the chosen reason text into
 * cancleReason, and the save button checks it against the free-text field. Confirming the prompt
 * dialog credits 800 to the "money" of the order's getsUser user, then on success to its
 * getCarUser user, then writes updateState into the order. Each failure in that chain closes the
 * loading dialog and shows a "cancel failed" toast.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.R;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.ContactKefuDialog;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.MyRadio;

/**取消订单*/
public class CancleOrderActivity extends BaseActivity implements OnClickListener{
	
	private Context mContext ;
	/**
	 * Deserialized from the "order" extra; the balance-update methods and saveInfo all read their
	 * users and state from this one object.
	 */
	private ReserveCar order;
	private RadioGroup radiogroup;
	private MyRadio reason1,reason2,reason3,reason4;
	private ClearEditText etReason;
	private String cancleReason,cancleOtherReason ;
	private Custom_AlertDialog mdialog;
	/**
	 * state is the order's state on arrival; updateState falls back to 0 when the extra is absent
	 * and is what saveInfo writes to the order.
	 */
	private int state,updateState;
	private LinearLayout layoutCall;
	Button btnSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancle_order);
		mContext = this;
		Intent intent = getIntent();
		// A missing or wrong-typed extra makes the cast or order.getState() throw, which is caught
		// here; finish() only schedules closing, so the lines after the catch still run.
		try {
			order = (ReserveCar) intent.getSerializableExtra("order");
			updateState = intent.getIntExtra("updateState", 0);
			state = order.getState();
		} catch (Exception e) {
			ShowToast("数据传输失败！");
			finish();
		}
		currentUser = userManager.getCurrentUser(User.class);
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**初始化布局*/
	private void initView() {
		initTopBarForLeft("取消订单");
		
		radiogroup = (RadioGroup) findViewById(R.id.house_radio);
		reason1 = (MyRadio) findViewById(R.id.radio_reason_1);
		reason2 = (MyRadio) findViewById(R.id.radio_reason_2);
		reason3 = (MyRadio) findViewById(R.id.radio_reason_3);
		reason4 = (MyRadio) findViewById(R.id.radio_reason_4);
		etReason = (ClearEditText) findViewById(R.id.edit_reason);
		
		//RadioGroup，RadioButton的点击事件
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button id to a fixed reason string; "其他原因" ("other reason") is
				// the one case that showMoneyTip also requires the free-text field for.
				switch (checkedId) {
				case R.id.radio_reason_1:
					cancleReason = "联系不到对方";
					break;
				case R.id.radio_reason_2:
					cancleReason = "车源不存在";
					break;
				case R.id.radio_reason_3:
					cancleReason = "不想买（卖）了";
					break;
				case R.id.radio_reason_4:
					cancleReason = "其他原因";
					break;

				default:
					break;
				}
			}
		});
		
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		layoutCall = (LinearLayout) findViewById(R.id.linear_call);
		layoutCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			
			showMoneyTip();
			break;
		case R.id.linear_call:
			showCallDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 校验取消原因是否已选择、填写
	 * 
	 * */
	private void showMoneyTip() {
		// The free text is re-read on every tap. cancleReason stays null until a radio is checked,
		// so the first branch catches a missing choice; e.g. choosing reason 4 with an empty field
		// hits the second branch.
		cancleOtherReason = etReason.getText().toString();
		if(StringUtils.isEmpty(cancleReason)){
			ShowToast("请选择取消原因！");
		}else if("其他原因".equals(cancleReason)&&StringUtils.isEmpty(cancleOtherReason)){
			ShowToast("请填写原因说明！");
		}
		
	}
	
	private void showMesDialog(String mess) {
		// This local dialog shadows the mdialog field; the confirm button starts the balance chain
		// without dismissing it, and a failure while building it dismisses it.
		final Custom_AlertDialog mdialog = new Custom_AlertDialog(mContext);
		try {
			mdialog.setTitle("提示");
			mdialog.setMessage(mess);
			mdialog.setNegativeButton("取消", new OnClickListener() {
				public void onClick(View arg0) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("确定", new OnClickListener() {
				public void onClick(View arg0) {
					//更新买车人余额
					updateBuyerMoney();
					
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
	 
	//保存信息
	private void saveInfo() {
        showDialog(false);
        // The state is set locally before update() sends it; the success callback takes no action,
        // so only a failure closes the loading dialog here.
        order.setState(updateState);
        order.update(mContext, new UpdateListener() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("取消失败！");
			}
		});
	}

	/**更新买车人余额*/
	private void updateBuyerMoney() {
		User user = order.getsUser();
		// increment() records an additive change of 800 to the "money" field that update()
		// applies, instead of overwriting the stored balance; the owner is credited only after
		// this succeeds.
		user.increment("money", 800f);
		user.update(mContext, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				//更新卖车人余额
				updateSalerMoney();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("取消失败！");
			}
		});
	}
	
	/**更新卖车人余额*/
	private void updateSalerMoney() {
		User user = order.getCarUser();
		// Same 800 credit for the owner, and saveInfo runs only after it succeeds, so a failure
		// here leaves the first credit applied and the order state unchanged.
		user.increment("money", 800f);
		user.update(mContext, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				//更新预约信息
				saveInfo();
				
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("取消失败！");
			}
		});
	}
	
	/**更新车源状态*/
	private void updateCarState(CarDetail car) {
		// Flag 5 is written to the car; only this success path closes the screen.
		car.setFlag(5);
        car.update(mContext, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("订单取消成功！");
				finish();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("订单取消失败！");
			}
		});
	}
	
	/**提联系客服、拨号对话框*/
	private void showCallDialog() {
		ContactKefuDialog dialog = new ContactKefuDialog(mContext);
		dialog.show();
	}

}
