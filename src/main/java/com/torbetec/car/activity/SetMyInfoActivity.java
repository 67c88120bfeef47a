/*
 * Shows the signed-in user's profile and reads it again from the server on every resume, so
 * changes made in the editors appear on return. Nick and contact rows open UpdateInfoActivity with
 * a flag naming the field; the 认证 row opens ShenFenRZActivity.
 */
package com.torbetec.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;

import com.torbetec.car.domain.User;

/**
 * 个人资料: nick, phone, contact name and 认证 state of the logged-in user. Nick and contact open
 * UpdateInfoActivity, 认证 opens ShenFenRZActivity.
 */
public class SetMyInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled only in the onResume callback; they stay empty until the server answers.
	 */
	private TextView tvNick, tvPhone, tvConnect, tvRenzheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_info);
		initTopBarForLeft("个人资料");
		tvNick = (TextView) findViewById(R.id.tv_info_nick);
		tvPhone = (TextView) findViewById(R.id.tv_info_phone);
		tvConnect = (TextView) findViewById(R.id.tv_info_connect);
		tvRenzheng = (TextView) findViewById(R.id.tv_info_renzheng);
		findViewById(R.id.layout_nick).setOnClickListener(this);
		findViewById(R.id.layout_connect).setOnClickListener(this);
		findViewById(R.id.layout_renzheng).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read so that a change made in UpdateInfoActivity shows on return.
		new BmobQuery<User>().getObject(this, currentUser.getObjectId(), new GetListener<User>() {
			@Override
			public void onSuccess(User user) {
				tvNick.setText(user.getNick());
				tvPhone.setText(user.getUsername());
				tvConnect.setText(user.getContact());
				// A null hasRenzheng shows as 未认证, the same as false.
				tvRenzheng.setText(Boolean.TRUE.equals(user.getHasRenzheng()) ? "已认证" : "未认证");
			}

			@Override
			public void onFailure(int code, String msg) {
				// On failure the fields keep their previous text.
				ShowToast(msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_nick:
			// The flag tells UpdateInfoActivity which field to edit.
			startActivity(new Intent(this, UpdateInfoActivity.class).putExtra("flag", UpdateInfoActivity.UPDATE_NICK));
			break;
		case R.id.layout_connect:
			startActivity(new Intent(this, UpdateInfoActivity.class).putExtra("flag", UpdateInfoActivity.UPDATE_CONNECT));
			break;
		case R.id.layout_renzheng:
			startActivity(ShenFenRZActivity.class);
			break;
		default:
			break;
		}
	}

}
