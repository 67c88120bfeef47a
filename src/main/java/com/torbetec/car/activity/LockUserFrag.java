/*
 * Lists users whose hasLock field is true, fetched from Bmob ten at a time into an XListView.
 * Pull-to-refresh restarts at page 0 and load-more requests the next page. Tapping a row opens the
 * account activity with that user's name. Every resume reloads the first page.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.LockUserAdapter;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class LockUserFrag extends FragmentActivity implements XListView.IXListViewListener {
	private Context mContext;
	private ArrayList<User> users = new ArrayList<User>();
	private XListView lv;
	private TextView back;
	private LockUserAdapter adapter;
	public static int flag = 1;
	private View loadingView;
	private TextView tvTitle;
	/**
	 * Page size; page n skips n*10 records, so page 2 requests rows 20 to 29.
	 */
	private static int pageCount = 10;// 每页加载数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_reserve);
		mContext = this;

		lv = (XListView) findViewById(R.id.lv_select_car);
		lv.setXListViewListener(this);
		back = (TextView) findViewById(R.id.tv_collect_back);
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		tvTitle.setText("锁定用户");
		loadingView = findViewById(R.id.load_view);
		adapter = new LockUserAdapter(mContext, users);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is reduced by one before it indexes the adapter's data.
				User user = (User) adapter.getItem(position - 1);
				Intent mmintent = new Intent();
				mmintent.setClass(mContext,
						com.torbetec.car.activity.AcountExcetionActivity.class);
				mmintent.putExtra("userName", user.getUsername());
				startActivity(mmintent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume requests page 0, which clears and refills the list.
		getCarinfo(0);
	}
	
	/**
	 * Last requested page; getCarinfo stores it and onLoadMore advances it before requesting.
	 */
	int curPage = 0;
	View.OnClickListener reload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};
	/**
	 * Requests one page and handles both outcomes; page 0 clears the adapter's data before results
	 * are appended, while later pages only append.
	 */
	public void getCarinfo(final int page) {
		System.out.println("getMycollectionCarInfo............");
		curPage = page;
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<User> userQuery = new BmobQuery<User>();
		userQuery.addWhereEqualTo("hasLock", true);
		userQuery.setLimit(pageCount);
		userQuery.setSkip(pageCount * page);
		userQuery.findObjects(mContext, new FindListener<User>() {

			@Override
			public void onSuccess(List<User> result) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				if (page == 0) {
					adapter.getDataList().clear();
				}

				// An empty result ends load-more, and shows the empty view with a reload
				// action only when the list holds no data.
				if (result == null || result.size() == 0) {
					lv.setPullLoadEnable(false);
					if (adapter.getDataList().isEmpty()) {
						UI_Helper.showIsEmpty(loadingView, reload);
					}
				} else {
					adapter.getDataList().addAll(result);
					// Fewer than ten rows means the end was reached, so load-more is turned off; a
					// full page keeps it on even when it is the last one.
					if (result.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String message) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				UI_Helper.showFaild(loadingView, reload);
				lv.setPullLoadEnable(false);
			}
		});

	}

	@Override
	public void onRefresh() {
		// A pull still in progress is stopped first, then page 0 is fetched.
		if (lv.getPullRefreshing()) {
			lv.stopRefresh();
		}
		getCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		// curPage is advanced before the request, so page 1 follows page 0.
		curPage++;
		getCarinfo(curPage);
	}
}
