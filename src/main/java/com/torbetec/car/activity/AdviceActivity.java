/*
 * Lets a signed-in user submit a free-text suggestion, which is saved as a Suggest object through
 * Bmob, and closes the screen once it is stored.
 */
package com.torbetec.car.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.domain.Suggest;

public class AdviceActivity extends BaseActivity {

	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);

		initTopBarForLeft("提交建议");
		etContent = (EditText) findViewById(R.id.edit_advice);
	}

	/**
	 * It takes a View so it fits the signature Android requires for a layout onClick handler;
	 * without a current user it only shows a login prompt and saves nothing.
	 */
	public void submit(View view) {
		if (currentUser == null) {
			Toast.makeText(this, "请先登录，谢谢!", Toast.LENGTH_SHORT).show();
			return;
		}

		// 检测建议内容是否为空
		if (TextUtils.isEmpty(etContent.getText().toString())) {
			return;
		}

		showDialog(true);
		Suggest suggest = new Suggest();
		// The suggestion's user name is filled from the contact field and its phone from the
		// account username.
		suggest.setUserName(currentUser.getContact());
		suggest.setPhone(currentUser.getUsername());
		suggest.setContent(etContent.getText().toString());
		suggest.save(this, new SaveListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				Toast.makeText(AdviceActivity.this, "您的建议已提交，谢谢您的宝贵建议！", Toast.LENGTH_SHORT).show();

				finish();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				// On failure the activity stays open with the text intact, so the user can submit
				// again.
				closeDialog();
				Toast.makeText(AdviceActivity.this, "抱歉，提交失败，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
