/*
 * Lets the signed-in user publish a service offer. onClick routes the submit button to submitInfo,
 * which checks the description and price, builds a ServiceEndity and saves it through Bmob. A
 * successful save returns RES_OK to the caller and closes the screen. A failed save closes it
 * without setting a result. currentUser comes from BaseActivity and must be non-null before
 * submitting, because its object id and username are copied into the record.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.R;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.view.Custom_AlertDialog;

/**
 * 服务发布
 */
public class ServicePublicActivity extends BaseActivity implements View.OnClickListener {

	private EditText tv_buy_info, tv_buy_price, beizhu_ed;
	private Button btn_submit;
	/**
	 * Result code set only after a successful save; a failed save or a back press leaves the
	 * default result.
	 */
	public final static int RES_OK = 0x001;
	private Context mContext;
	private Custom_AlertDialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_public);
		mContext = this;
		initView();
	}

	private void initView() {
		initTopBarForLeft("发布服务");
		tv_buy_info = (EditText) findViewById(R.id.tv_buy_info);
		tv_buy_price = (EditText) findViewById(R.id.tv_buy_price);
		beizhu_ed = (EditText) findViewById(R.id.beizhu_ed);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	private void submitInfo() {
		String info = tv_buy_info.getText().toString();
		String price = tv_buy_price.getText().toString();
		String note = beizhu_ed.getText().toString();

		// Only the description and price are required, and the note may be empty. A price such as
		// "12a" makes Float.valueOf throw, so the same incomplete-info toast appears and no dialog
		// is opened.
		if (!TextUtils.isEmpty(info) && !TextUtils.isEmpty(price)) {
			Float priceValue;
			try {
				priceValue = Float.valueOf(price);
			} catch (NumberFormatException e) {
				ShowToast("请填写完整信息！");
				return;
			}
			showDialog(false);
			ServiceEndity service = new ServiceEndity();
			service.setServiceInfo(info);
			service.setServicePrice(priceValue);
			service.setServiceNote(note);
			// New offers start with zero purchases and flag 0, and the success toast tells the
			// user the offer awaits review.
			service.setBuyNum(0);
			service.setcUser(currentUser);
			service.setFlag(0);
			service.setUserId(currentUser.getObjectId());
			service.setUserName(currentUser.getUsername());
			service.save(mContext, new SaveListener() {
				@Override
				public void onSuccess() {
					closeDialog();
					ShowToast("发布成功！请等待审核！");
					setResult(RES_OK, null);
					finish();
				}

				@Override
				public void onFailure(int code, String arg0) {
					closeDialog();
					ShowToast("发布失败！");
					finish();
				}
			});
		} else {
			ShowToast("请填写完整信息！");
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_submit:
			submitInfo();
			break;

		default:
			break;
		}
	}

}
