/*
 * Builds the sell tab: four collapsible promotional rows plus two entry buttons, one to sell a car
 * and one to publish a buy request. Each row header toggles its own text and flips its arrow icon
 * to match. Both buttons check currentUser first and send logged-out users to the login screen
 * with a toast. The buy-request screen is started through the hosting activity with
 * MainActivity.REQ_PUBLIC_QIUGOU, so the result goes to MainActivity rather than to this fragment.
 */
package com.torbetec.car.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbetec.car.activity.BaseFragment;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.QiuGouPublicActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SellCarActivity;

public class MyFragment3 extends BaseFragment {

	private View view;
	private RelativeLayout ibtn_publish_car_sellcar;

	/**
	 * Expandable text bodies; tv_slogn_N is paired with rel_slogn_N as its clickable header and
	 * iv_arrow_N as its indicator.
	 */
	private TextView tv_slogn_1;
	private TextView tv_slogn_2;
	private TextView tv_slogn_3;
	private TextView tv_slogn_4;

	private ImageView iv_arrow_1;
	private ImageView iv_arrow_2;
	private ImageView iv_arrow_3;
	private ImageView iv_arrow_4;

	private RelativeLayout rel_slogn_1;
	private RelativeLayout rel_slogn_2;
	private RelativeLayout rel_slogn_3;
	private RelativeLayout rel_slogn_4;

	private RelativeLayout btn_qiugou;

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_sell, container, false);

		init(view);

		return view;
	}

	@SuppressLint("NewApi")
	public void init(View view) {

		// The sell-car entry button, looked up under the layout id gerenzhuanche.
		ibtn_publish_car_sellcar = (RelativeLayout) view.findViewById(R.id.gerenzhuanche);

		rel_slogn_1 = (RelativeLayout) view.findViewById(R.id.rl_sell_slogn_1);
		rel_slogn_2 = (RelativeLayout) view.findViewById(R.id.rl_sell_slogn_2);
		rel_slogn_3 = (RelativeLayout) view.findViewById(R.id.rl_sell_slogn_3);
		rel_slogn_4 = (RelativeLayout) view.findViewById(R.id.rl_sell_slogn_4);

		tv_slogn_1 = (TextView) view.findViewById(R.id.tv_slogn_1_more_tip);
		tv_slogn_2 = (TextView) view.findViewById(R.id.tv_slogn_2_more_tip);
		tv_slogn_3 = (TextView) view.findViewById(R.id.tv_slogn_3_more_tip);
		tv_slogn_4 = (TextView) view.findViewById(R.id.tv_slogn_4_more_tip);

		// Html.fromHtml renders the font tags, so the enclosed words appear in green (#279701)
		// within the plain text.
		tv_slogn_1.setText(Html.fromHtml("  我们承诺您的定金将得到 <font color='#279701'> 最有力 </font> 保证。在这里决不会有微信或QQ<font color='#279701'> 拉黑 </font>、电话<font color='#279701'> 屏蔽 </font>现象。"));// 用于在TextView或者Button显示
		tv_slogn_2.setText(Html.fromHtml("  您的<font color='#279701'> 转车率 </font>和别人对您的<font color='#279701'> 评价 </font>越高，您的信誉越高。"));
		tv_slogn_3.setText(Html.fromHtml("  这里有海量认证车源，<font color='#279701'> 包括 </font> 全国各地域，辐射到乡镇级别。"));
		tv_slogn_4.setText(Html.fromHtml("  一键式分享，分享到您的手机APP、微信、QQ，只需<font color='#279701'> 一个按键 </font> 操作。"));

		iv_arrow_1 = (ImageView) view.findViewById(R.id.iv_slogin_1_arrow);
		iv_arrow_2 = (ImageView) view.findViewById(R.id.iv_slogin_2_arrow);
		iv_arrow_3 = (ImageView) view.findViewById(R.id.iv_slogin_3_arrow);
		iv_arrow_4 = (ImageView) view.findViewById(R.id.iv_slogin_4_arrow);

		btn_qiugou = (RelativeLayout) view.findViewById(R.id.btn_qiugou);

		// Each of the four header listeners follows the same pattern and touches only its own
		// row's views.
		rel_slogn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between VISIBLE and GONE; a row that starts hidden expands on the first
				// tap.
				tv_slogn_1.setVisibility(tv_slogn_1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				// The icon is chosen after toggling, so an expanded row shows the up arrow and a
				// collapsed one the down arrow.
				int i = tv_slogn_1.getVisibility() == View.VISIBLE ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down;
				iv_arrow_1.setBackgroundResource(i);
			}
		});

		rel_slogn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_slogn_2.setVisibility(tv_slogn_2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				int i = tv_slogn_2.getVisibility() == View.VISIBLE ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down;
				iv_arrow_2.setBackgroundResource(i);
			}
		});

		rel_slogn_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_slogn_3.setVisibility(tv_slogn_3.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				int i = tv_slogn_3.getVisibility() == View.VISIBLE ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down;
				iv_arrow_3.setBackgroundResource(i);
			}
		});

		rel_slogn_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_slogn_4.setVisibility(tv_slogn_4.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				int i = tv_slogn_4.getVisibility() == View.VISIBLE ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down;
				iv_arrow_4.setBackgroundResource(i);
			}
		});

		ibtn_publish_car_sellcar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 判断用户是否登陆
				 */
				if (currentUser == null) {
					// Uses the static MainActivity.instance as the context for both the toast and
					// the login intent.
					Toast.makeText(MainActivity.instance, "请先登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(MainActivity.instance, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MainActivity.instance, SellCarActivity.class);
					startActivity(intent);
				}
			}
		});

		btn_qiugou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentUser == null) {
					Toast.makeText(MainActivity.instance, "请先登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(MainActivity.instance, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), QiuGouPublicActivity.class);
					// The result returns to MainActivity under REQ_PUBLIC_QIUGOU, because the
					// activity, not the fragment, starts the request.
					getActivity().startActivityForResult(intent, MainActivity.REQ_PUBLIC_QIUGOU);
				}
			}
		});

	}

}
