/*
 * Shows the logged-in user's cars whose flag equals 3 as a pull-to-refresh list, fetched from Bmob
 * ten at a time with the most recently updated first. onCreateView builds the list and adapter and
 * requests page 0. Pull-to-refresh, the reload button and load-more all go through getCarinfo,
 * which records curPage and runs the query. Its callback clears the list on page 0, appends the
 * results and decides whether load-more stays on. Tapping a row opens CarDetailsActivity with the
 * car's object id.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class MySaledCarFrag extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Page size, used both as the query limit and to decide whether another page may exist.
	 */
	private static int pageCount = 10;
	/**
	 * Value this list filters on; MySalingCarFrag writes 3 into a car's flag when it is marked as
	 * transferred.
	 */
	public static int flag = 3;
	private BuycarAdapter adapter;
	private ArrayList<CarDetail> cars = null;
	private XListView lv;
	private View view, loadingView;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_reserve, container, false);
		mContext = getActivity();
		// Only warns: the view is still built, and getCarinfo returns without querying while no
		// user is set.
		if (currentUser == null) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView) view.findViewById(R.id.lv_select_car);
		cars = new ArrayList<CarDetail>();
		adapter = new BuycarAdapter(mContext,cars,lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// Load-more starts off; the success callback turns it on only after a full page arrives.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		getCarinfo(0);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Last page requested; getCarinfo overwrites it, and onLoadMore increments it before asking
	 * for the next page.
	 */
	int curPage = 0;

	public void getCarinfo(final int page) {
		System.out.println("getCarinfo............");
		if (currentUser == null)
			return;
		curPage = page;
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("flag", flag);
		carQuery.order("-updatedAt");
		// Asks Bmob to return the linked cUser object with each car.
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		carQuery.addWhereEqualTo("userId", currentUser.getObjectId());
		// Skip is pageCount * page, so page 2 skips 20 records and returns records 21 to 30.
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {

			@Override
			public void onSuccess(List<CarDetail> result) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// Page 0 replaces the rows so a refresh does not duplicate them; later pages
				// append.
				if (page == 0)
					adapter.clearAll();
				if (result != null && result.size() != 0) {
					adapter.addAll(result);
					// A short page marks the end: 7 results turn load-more off, while exactly 10
					// leave it on even if the next page comes back empty.
					if (result.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				} else {
					// An empty later page only stops further loading; rows already shown stay.
					lv.setPullLoadEnable(false);
					// An empty first page shows the empty view. Its reload button restarts from page
					// 0.
					if (page == 0)
						UI_Helper.showIsEmpty(loadingView, reload);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int arg0, String arg1) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// The failure view's reload button calls onRefresh, which restarts from page 0.
				UI_Helper.showFaild(loadingView, reload);
				lv.setPullLoadEnable(false);
			}
		});
	}

	View.OnClickListener reload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	@Override
	public void onRefresh() {
		getCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfo(curPage);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The code treats list position 1 as adapter item 0, so one is subtracted before the
		// lookup.
		CarDetail car = (CarDetail) adapter.getItem(arg2 - 1);
		String carId = car.getObjectId();
		// A car without an object id shows an error toast instead of opening the detail screen.
		if (carId != null && carId.length() > 0) {
			Intent intent = new Intent(mContext, CarDetailsActivity.class);
			intent.putExtra("carId", carId);
			startActivity(intent);
		} else {
			ShowToast("系统出现错误！");
		}
	}
}
