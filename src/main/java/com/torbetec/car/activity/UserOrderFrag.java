/*
 * Shows a ranking list of users fetched from the Bmob cloud function "getOrderUser" and opens
 * SalerInfoActivity for a tapped user. It extends FragmentActivity directly and sets up its own
 * back button, title and loading view. getCarinfo shows the loading view and calls the endpoint.
 * Its callback clears the adapter, then either parses the results array into User objects via
 * setDataToAdapter or shows an empty or failure state whose reload button calls onRefresh.
 * Everything arrives in one call, so load-more is never enabled.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.listener.CloudCodeListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torbetec.car.adapter.OrderUserAdapter;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;

public class UserOrderFrag extends FragmentActivity implements
		XListView.IXListViewListener {

	private XListView lv;

	private Context mContext;

	public static int flag = 1;

	private TextView back;
	private TextView tvTitle;
	private View loadingView;

	private static int pageCount = 10;

	private OrderUserAdapter adapter;

	private ArrayList<User> users = new ArrayList<User>();

	int curPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_reserve);

		mContext = this;
		lv = (XListView) findViewById(R.id.lv_select_car);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		back = (TextView) findViewById(R.id.tv_collect_back);
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		tvTitle.setText("排行榜");
		loadingView = findViewById(R.id.load_view);
		adapter = new OrderUserAdapter(mContext, users);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is shifted down by one before indexing the adapter, and the User is
				// passed as a Serializable under "user".
				User user = (User) adapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(mContext, SalerInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserOrderFrag.this.finish();
			}
		});

		getCarinfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getCarinfo() {
		System.out.println("getMycollectionCarInfo............");
		UI_Helper.showLoading(loadingView, mContext);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		// No parameters are sent; the response is read as a JSON object whose "results" member
		// holds an array of user objects.
		ace.callEndpoint(mContext, "getOrderUser", null,
				new CloudCodeListener() {

					@Override
					public void onSuccess(Object object) {

						lv.stopLoadMore();
						lv.stopRefresh();
						UI_Helper.hideLoad_Helper(loadingView);
						// Rows are cleared before parsing, so every successful call replaces the
						// list rather than appending to it.
						adapter.getDataList().clear();
						String result = object.toString();
						String data = JSONObject.parseObject(result).getString(
								"results");
						JSONArray infos = JSONArray.parseArray(data);
						// An empty array refreshes the now-cleared list on screen and shows the
						// empty state with the reload listener.
						if (infos.size() > 0) {
							lv.setPullLoadEnable(false);
							setDataToAdapter(infos);
						} else {
							// 空，处理
							adapter.notifyDataSetChanged();
							UI_Helper.showIsEmpty(loadingView, reload);
						}

					}

					@Override
					public void onFailure(int code, String msg) {
						lv.stopLoadMore();
						lv.stopRefresh();
						UI_Helper.hideLoad_Helper(loadingView);
						UI_Helper.showFaild(loadingView, reload);
						lv.setPullLoadEnable(false);

					}
				});
	}

	/**
	 * Shared by the empty and failure states, so both retry through onRefresh.
	 */
	View.OnClickListener reload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	/**
	 * Each array element is re-serialised to a string and parsed by fastjson into a User, so JSON
	 * keys must match User's properties to be filled.
	 */
	private void setDataToAdapter(JSONArray infos) {

		for (int i = 0; i < infos.size(); i++) {
			JSONObject obj = infos.getJSONObject(i);
			String jsonStr = obj.toString();
			System.out.println("setDataToAdapter   >>>>" + jsonStr);
			User user = JSONObject.parseObject(jsonStr, User.class);
			adapter.getDataList().add(user);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		// When reached by a pull gesture the header is still refreshing and is stopped first; a
		// call from the reload button skips this.
		if (lv.getPullRefreshing()) {
			lv.stopRefresh();
		}
		getCarinfo();
	}

	@Override
	public void onLoadMore() {
	}
}
