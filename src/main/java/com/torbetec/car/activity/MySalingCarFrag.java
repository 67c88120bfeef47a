/*
 * Lists the logged-in user's cars whose flag is 1, paged ten at a time from Bmob with the most
 * recently updated first. Refresh, the reload button and load-more all go through getCarinfo,
 * whose callback clears the list on page 0, appends results and turns load-more on only after a
 * full page. Tapping a row opens a two-item dialog. The first item writes flag 3 to the car, saves
 * it and refreshes, so the car leaves this list. The second item opens CarDetailsActivity.
 */
package com.torbetec.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class MySalingCarFrag extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener  {
	private static int pageCount = 10;
	/**
	 * Filter value; a car leaves this list once updateCarState saves it with flag 3.
	 */
	public static int flag = 1;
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
		if (currentUser == null) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView) view.findViewById(R.id.lv_select_car);
		cars = new ArrayList<CarDetail>();
		adapter = new BuycarAdapter(mContext,cars,lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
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

	int curPage = 0;

	public void getCarinfo(final int page) {
		System.out.println("getCarinfo............");
		// Both indicators are stopped before returning so a pull started with no user logged in
		// does not keep spinning.
		if (currentUser == null) {
			lv.stopLoadMore();
			lv.stopRefresh();
			return;
		}
		curPage = page;
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("flag", flag);
		carQuery.order("-updatedAt");
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		carQuery.addWhereEqualTo("userId", currentUser.getObjectId());
		// Skip is pageCount * page, so page 1 returns records 11 to 20.
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {

			@Override
			public void onSuccess(List<CarDetail> result) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// Page 0 replaces the rows; later pages append to them.
				if (page == 0)
					adapter.clearAll();
				if (result != null && result.size() != 0) {
					adapter.addAll(result);
					// Fewer than 10 results means no more pages, so load-more is turned off.
					if (result.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				} else {
					lv.setPullLoadEnable(false);
					// Only an empty first page shows the empty view; an empty later page just
					// stops loading.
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
	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
		// Converts the list position to an adapter index; the dialog listener captures this index
		// for both actions.
		showChoiceInfo(arg2-1);
	}
	
	private void showChoiceInfo(final int pos) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String state[];
			// The order of these labels fixes the values of which: index 0 is the first label and
			// 1 the second, so reordering them requires reordering the switch cases.
			state= new String[] { "置为已转出","查看" };
			builder.setItems(state, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// 3 is the value MySaledCarFrag filters on, so the saved car moves from
						// this list to that one.
						updateCarState(pos,3);
						break;
					case 1:
						CarDetail car = (CarDetail) adapter.getItem(pos);
						String carId = car.getObjectId();
						if (carId != null && carId.length() > 0) {
							Intent intent = new Intent(mContext, CarDetailsActivity.class);
							intent.putExtra("carId", carId);
							startActivity(intent);
						} else {
							ShowToast("系统出现错误！");
						}
						break;
					default:
						break;
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("collect  erro >>>>>>" + e.toString());
		}
	}
	
	private void updateCarState(final int pos,int state) {
		// The progress dialog opened here is closed in both update callbacks.
		showDialog();
		CarDetail car= (CarDetail) adapter.getItem(pos);
		// The adapter's own object is changed before the save, so if the save fails that in-memory
		// object keeps flag 3 until the list is reloaded.
		car.setFlag(state);
		car.update(mContext, new UpdateListener() {

					@Override
					public void onSuccess() {
						closeDialog();
						Toast.makeText(mContext, "处理成功", 1000).show();
						// Reloading from page 0 removes the car that no longer matches flag 1.
						onRefresh();
					}
		            
					@Override
					public void onFailure(int i, String s) {
						closeDialog();
						Toast.makeText(mContext, "处理失败", 1000).show();
					}
		        });
	}
}
