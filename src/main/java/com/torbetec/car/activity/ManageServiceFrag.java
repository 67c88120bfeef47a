/*
 * Fragment that lists service records whose flag is 0, newest created first, in pages of
 * pageCount, with pull-to-refresh and load-more. getCarinfo runs on every onResume, so records
 * reviewed in ManageServiceDetailActivity drop out after returning. A shared loading view shows
 * progress, an empty state or a failure state, and the reload listener retries through onRefresh.
 * Tapping a row opens ManageServiceDetailActivity with the record's objectId as "servId".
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

import com.torbetec.car.adapter.ReserveCarAdapter;
import com.torbetec.car.adapter.ServiceAdapter;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class ManageServiceFrag extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		ReserveCarAdapter.refreshCallBack {
	private Context mContext;

	private XListView lv;
	private static int pageCount = 10;
	private ServiceAdapter adapter;
	private View loadingView;
	private View view;

	public static int flag = 1;
	
	private ArrayList<ServiceEndity> feeds = null;
	int curPage = 0;

	/**
	 * Retry action for the empty and failure states; it restarts from page 0.
	 */
	View.OnClickListener reload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_reserve, container, false);
		mContext = getActivity();
		if (currentUser == null) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView) view.findViewById(R.id.lv_select_car);
		feeds = new ArrayList<ServiceEndity>();
		adapter = new ServiceAdapter(mContext, feeds, lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 0 each time the fragment becomes visible again.
		getCarinfo(0, flag);
	}

	public void getCarinfo(final int page, final int flag) {
		System.out.println("getCarinfo............");
		// Remembered so that onLoadMore asks for the following page.
		curPage = page;
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<ServiceEndity> query = new BmobQuery<ServiceEndity>();
		query.order("-createdAt");
		query.setLimit(pageCount);
		query.include("author");
		// Only records with flag 0 are listed; the detail screen writes 1 or -2.
		query.addWhereEqualTo("flag", 0);
		// Skip grows by one page each time, e.g. page 2 skips 20.
		query.setSkip(pageCount * page);
		query.findObjects(mContext, new FindListener<ServiceEndity>() {
			@Override
			public void onSuccess(List<ServiceEndity> serviceList) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// Page 0 clears the list given to the adapter before the new results are added.
				if (page == 0) {
					feeds.clear();
				}

				if (serviceList != null) {
					if (serviceList.size() != 0) {
						feeds.addAll(serviceList);
						// Fewer than 10 results means the end was reached, so load-more is turned
						// off.
						if (serviceList.size() < pageCount) {
							lv.setPullLoadEnable(false);
						} else {
							lv.setPullLoadEnable(true);
						}
					} else if (page == 0) {
						UI_Helper
								.showIsEmpty(loadingView, ManageServiceFrag.this.reload);
					} else {
						lv.setPullLoadEnable(false);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// Failure state with retry; load-more stays off until a refresh succeeds.
				UI_Helper.showFaild(loadingView, ManageServiceFrag.this.reload);
				lv.setPullLoadEnable(false);
			}

		});
	}

	@Override
	public void onRefresh() {
		getCarinfo(0, flag);

	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfo(curPage, flag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are one ahead of the adapter, so position 1 maps to item 0.
		ServiceEndity car = (ServiceEndity) adapter.getItem(position - 1);
		final String carId = car.getObjectId();
		Intent intent2 = new Intent(mContext, ManageServiceDetailActivity.class);
		intent2.putExtra("servId", carId);
		startActivity(intent2);
	}

	@Override
	public void refresh() {
		// Callback from the adapter interface; it reloads from page 0.
		getCarinfo(0, flag);
	}

	@Override
	public void finishActivity() {
	}
}
