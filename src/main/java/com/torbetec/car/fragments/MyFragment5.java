/*
 * Profile page that shows either a login row or the current user's name, balance, 认证 state, avatar
 * and admin rows, and sends taps on its rows to other screens. onCreateView caches the views and
 * makes this fragment the listener of every id in ROWS. onResume runs checkUser, which reads the
 * cached user, paints it at once through showUser, then fetches the same user from Bmob and paints
 * again. currentUser, inherited from BaseFragment, is shared state: checkUser sets it and onClick
 * checks it before any row opens.
 */
package com.torbetec.car.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbetec.car.activity.BaseFragment;
import com.torbetec.car.activity.ConsultRecordActivity;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.ManageDataActivity;
import com.torbetec.car.activity.ManageFragment;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.MyCarFragment;
import com.torbetec.car.activity.NewFriendActivity;
import com.torbetec.car.activity.QueryCarInfoHistoryActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ReserveFragment;
import com.torbetec.car.activity.SetMyInfoActivity;
import com.torbetec.car.activity.ShenFenRZActivity;
import com.torbetec.car.activity.UserOrderFrag;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.UtilTools;

/**
 * 个人中心: the logged-in user with balance and 认证 state, or a login row, and the user's pages.
 * The admin rows show only for a user whose isAdmin is true.
 */
public class MyFragment5 extends BaseFragment implements View.OnClickListener {

	private View view;
	private View alreadyLogin, notLogin, rlManage, rlManageData;
	private ImageView ivAvator, ivChatTip;
	private TextView tvPhone, tvMoney, tvRenzheng;

	/**
	 * Every row that reacts to taps is listed here. A new row needs its id in this array and a
	 * case in onClick.
	 */
	private static final int[] ROWS = { R.id.not_login_my, R.id.tv_set_my_info, R.id.layout_renzheng,
			R.id.rl_my_car, R.id.rl_my_yuyue_car, R.id.rl_my_zhanghu, R.id.rl_car_select_my,
			R.id.rl_car_chat_my, R.id.rl_user_paihang, R.id.rl_my_manage, R.id.rl_my_manage_data, R.id.rl_my_collect,
			R.id.rl_my_consult };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my, container, false);
		alreadyLogin = view.findViewById(R.id.already_login_my);
		notLogin = view.findViewById(R.id.not_login_my);
		ivAvator = (ImageView) view.findViewById(R.id.iv_my_avator);
		tvPhone = (TextView) view.findViewById(R.id.tv_user_phone);
		tvMoney = (TextView) view.findViewById(R.id.tv_my_money);
		tvRenzheng = (TextView) view.findViewById(R.id.tv_info_renzheng);
		ivChatTip = (ImageView) view.findViewById(R.id.iv_chat_tip);
		rlManage = view.findViewById(R.id.rl_my_manage);
		rlManageData = view.findViewById(R.id.rl_my_manage_data);
		// findViewById returns null for an id that is missing from the my layout, and
		// setOnClickListener would then throw here.
		for (int id : ROWS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so that, coming back from any other screen, the page shows the
		// current login state and the user's values.
		checkUser();
	}

	/**
	 * Shows the login row or the current user, then re-reads the user from the store so the
	 * balance, 认证 and admin state are fresh. MainActivity calls it when this page is selected.
	 */
	public void checkUser() {
		// Stops calls made before onCreateView has filled the view fields, which would otherwise
		// hit null views.
		if (view == null) {
			return;
		}
		// Refreshed here, so onClick sees the login state as of the last resume or page selection,
		// not as of creation.
		currentUser = userManager.getCurrentUser(User.class);
		// The chat tip follows unread messages in the local Bmob chat database and is updated
		// whether or not a user is logged in.
		ivChatTip.setVisibility(BmobDB.create(getActivity()).hasUnReadMsg() ? View.VISIBLE : View.GONE);
		// Logged out: the user block and admin rows are hidden and the 认证 text is reset, so values
		// from a previous user do not linger.
		if (currentUser == null) {
			alreadyLogin.setVisibility(View.GONE);
			notLogin.setVisibility(View.VISIBLE);
			tvRenzheng.setText("未认证");
			rlManage.setVisibility(View.GONE);
			rlManageData.setVisibility(View.GONE);
			return;
		}
		alreadyLogin.setVisibility(View.VISIBLE);
		notLogin.setVisibility(View.GONE);
		// The cached user is painted first so the page fills at once; the fetch below may repaint
		// it with fresher values.
		showUser(currentUser);
		// The reply repaints through showUser but does not replace currentUser, so onClick keeps
		// using the cached object.
		new BmobQuery<User>().getObject(getActivity(), currentUser.getObjectId(), new GetListener<User>() {
			@Override
			public void onSuccess(User user) {
				showUser(user);
			}

			// On failure the page keeps the values painted from the cached user.
			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	private void showUser(User user) {
		// The display name prefers contact, then nick. For example, empty contact, nick "A" and
		// username "u1" give "A  u1" with two spaces; with both contact and nick empty, only "u1"
		// shows.
		String name = TextUtils.isEmpty(user.getContact()) ? user.getNick() : user.getContact();
		tvPhone.setText(TextUtils.isEmpty(name) ? user.getUsername() : name + "  " + user.getUsername());
		tvMoney.setText("余额 ￥" + user.getMoney());
		// Boolean.TRUE.equals treats null as false, so a user whose hasRenzheng was never set
		// shows 未认证 without a separate null check.
		tvRenzheng.setText(Boolean.TRUE.equals(user.getHasRenzheng()) ? "已认证" : "未认证");
		// With no avatar URL the image view keeps whatever it already shows.
		if (!TextUtils.isEmpty(user.getAvatar())) {
			ImageLoader.getInstance().displayImage(user.getAvatar(), ivAvator, UtilTools.options);
		}
		// The same null-safe test means both admin rows show only when isAdmin is exactly true.
		int admin = Boolean.TRUE.equals(user.getIsAdmin()) ? View.VISIBLE : View.GONE;
		rlManage.setVisibility(admin);
		rlManageData.setVisibility(admin);
	}

	@Override
	public void onClick(View v) {
		// While logged out, every tap goes to login. The toast is left out only for the login row
		// itself.
		if (currentUser == null) {
			if (v.getId() != R.id.not_login_my) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			startAnimActivity(LoginActivity.class);
			return;
		}
		switch (v.getId()) {
		case R.id.tv_set_my_info:
			startAnimActivity(SetMyInfoActivity.class);
			break;
		case R.id.layout_renzheng:
			startAnimActivity(ShenFenRZActivity.class);
			break;
		case R.id.rl_my_car:
			startAnimActivity(MyCarFragment.class);
			break;
		case R.id.rl_my_yuyue_car:
			startAnimActivity(ReserveFragment.class);
			break;
		case R.id.rl_my_zhanghu:
			startAnimActivity(MyAccountActivity.class);
			break;
		case R.id.rl_car_select_my:
			// "from" makes the history screen close back to here instead of restarting the main
			// screen, as it does for a push.
			Intent intent = new Intent(getActivity(), QueryCarInfoHistoryActivity.class);
			intent.putExtra("from", "my");
			startActivity(intent);
			break;
		case R.id.rl_car_chat_my:
			startAnimActivity(NewFriendActivity.class);
			break;
		case R.id.rl_user_paihang:
			startAnimActivity(UserOrderFrag.class);
			break;
		case R.id.rl_my_manage:
			startAnimActivity(ManageFragment.class);
			break;
		case R.id.rl_my_manage_data:
			startAnimActivity(ManageDataActivity.class);
			break;
		case R.id.rl_my_consult:
			startAnimActivity(ConsultRecordActivity.class);
			break;
		// The collect row is handled by the host activity, so this fragment has to sit inside
		// MainActivity for the cast to succeed.
		case R.id.rl_my_collect:
			((MainActivity) getActivity()).shoucang(v);
			break;
		default:
			break;
		}
	}

}
