/*
 * Lets the user change a single profile text field, picked by the int "flag" extra. onCreate reads
 * flag before initView, which uses it to set the input hint and, through the title bar's right
 * button, to route the entered text to updateNick or updateConnect. Each of these enforces a
 * five-character limit and sends a User update for the logged-in user to Bmob. On success the
 * screen closes; on failure the server message is shown.
 */
package com.torbetec.car.activity;

import android.os.Bundle;
import android.widget.EditText;

import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.HeaderLayout;

/**
 * 个人资料设置，修改昵称\联系人名称
 * 
 * 
 */
public class UpdateInfoActivity extends BaseActivity {

	/**
	 * Values of the "flag" extra; a missing extra yields 0, which matches none of them.
	 */
	public static final int UPDATE_NICK = 1;
	public static final int UPDATE_CONNECT = 2;
	public static final int UPDATE_SIGN = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_updateinfo);
		flag = getIntent().getIntExtra("flag", 0);
		initView();
	}
	
	EditText edit_nick;
	private void initView() {
		initTopBarForBoth("修改",R.drawable.base_action_bar_true_bg_selector,new HeaderLayout.onRightImageButtonClickListener() {
			
			@Override
			public void onClick() {
				String content=edit_nick.getText().toString();
				// Empty input is rejected before the flag is consulted.
				if(StringUtils.isEmpty(content)){
					ShowToast("请填写内容!");
				}else{
					switch (flag) {
					case UPDATE_NICK:
						updateNick(content);
						break;
					case UPDATE_CONNECT:
						updateConnect(content);
						break;	
					}
				}
			}
		});
		
		edit_nick = (EditText) findViewById(R.id.edit_nick);
		switch (flag) {
		case UPDATE_NICK:
			edit_nick.setHint("请输入新的昵称");
			break;
		case UPDATE_CONNECT:
			edit_nick.setHint("请输入新的联系人名称");
			break;
		case UPDATE_SIGN:
			edit_nick.setHint("请输入新的签名");
			break;
		}
	}

	private int flag;

	/**
	 * 修改昵称方法实现
	 * 
	 * @param nick
	 */
	private void updateNick(String nick) {
		// Length counts chars, so a six-character nickname is refused and a five-character one is
		// accepted.
		if(nick.length()>5){
			ShowToast("请设置五个字之内昵称！");
		}else{
			// A fresh User carrying only the new nick is sent as the update for the current user's
			// objectId.
			User newUser = new User();
			newUser.setNick(nick);
			newUser.update(this, currentUser.getObjectId(),
					new UpdateListener() {
						@Override
						public void onSuccess() {
							ShowToast("修改成功!");
							finish();
						}
						@Override
						public void onFailure(int arg0, String arg1) {
							ShowToast("onFailure:" + arg1);
						}
					});
		}
	}

	/**
	 * 修改联系人实现
	 * 
	 * @param connect
	 */
	private void updateConnect(String connect) {

		// Same five-character limit as the nickname, applied to the contact name.
		if(connect.length()>5){
			ShowToast("请设置五个字之内联系人名称！");
		}else{
			User newUser = new User();
			newUser.setContact(connect);
			newUser.update(this, currentUser.getObjectId(),
					new UpdateListener() {

						@Override
						public void onSuccess() {
							User currentUser = userManager
									.getCurrentUser(User.class);
							ShowToast("修改成功!");
							finish();
						}

						@Override
						public void onFailure(int arg0, String arg1) {
							ShowToast("onFailure:" + arg1);
						}
					});
		}
	}


}
