/*
 * Entry page that inflates the nearby layout and sends taps on five rows to other screens.
 * onCreateView makes this fragment the click listener of each row, and onClick maps the view id to
 * an activity started through startAnimActivity. Two rows open at once. The other three share one
 * branch that reads currentUser: a logged-out user gets a toast and the login screen, and
 * otherwise the id is compared again to pick the screen.
 */
package com.torbetec.car.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torbetec.car.activity.BaseFragment;
import com.torbetec.car.activity.FeedActivtiy;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.QueryCarInfoActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SearchShiXinActivity;
import com.torbetec.car.activity.ServiceActivity;
import com.torbetec.car.weizhang.activity.MainWeizhangActivity;

/**
 * 发现: traffic violations, court records, vehicle records, the 同行说 feed and the service mall.
 */
public class MyFragment4 extends BaseFragment implements View.OnClickListener {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.nearby, container, false);
		// Each id registered here needs a matching case in onClick below, or its taps fall to the
		// default case and do nothing.
		view.findViewById(R.id.rl_weizhang_search).setOnClickListener(this);
		view.findViewById(R.id.rl_susong_search).setOnClickListener(this);
		view.findViewById(R.id.rl_shuju).setOnClickListener(this);
		view.findViewById(R.id.rl_car_feed).setOnClickListener(this);
		view.findViewById(R.id.tv_store).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_weizhang_search:
			startAnimActivity(MainWeizhangActivity.class);
			break;
		case R.id.rl_car_feed:
			startAnimActivity(FeedActivtiy.class);
			break;
		// The three ids fall through to one case so the login check is written once. The inner if
		// chain then tells them apart, with rl_susong_search as the final else.
		case R.id.tv_store:
		case R.id.rl_susong_search:
		case R.id.rl_shuju:
			// Both queries are charged to the balance and the mall buys and publishes as the
			// user, so they need a logged-in user.
			if (currentUser == null) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
				startAnimActivity(LoginActivity.class);
			} else if (v.getId() == R.id.tv_store) {
				startAnimActivity(ServiceActivity.class);
			} else if (v.getId() == R.id.rl_shuju) {
				startAnimActivity(QueryCarInfoActivity.class);
			} else {
				startAnimActivity(SearchShiXinActivity.class);
			}
			break;
		default:
			break;
		}
	}

}
