/*
 * Lists the signed-in user's cars whose flag equals the static field flag (initially -2), ten per
 * page from Bmob. onCreateView wires an XListView to a BuycarAdapter and loads page 0.
 * Pull-to-refresh, load-more and the retry button on the loading overlay all go through
 * getCarinfo, which tracks the page in curPage. Tapping a row opens a menu to read the car's
 * stored failure reason or to delete the car. Either outcome of a delete reloads the first page.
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
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 未通过审核的车辆
 * 
 * 
 */
public class MyChekedNoPassCarFrag extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView lv;
	private Context mContext; // 上下文引用
	private ArrayList<CarDetail> cars = null; // 车辆信息列表
	private BuycarAdapter adapter;
	private View view;
	
	/**
	 * Public and static, so other code can change which state this fragment queries; the value is
	 * read each time a query is built.
	 */
	public static int flag = -2;

	private static int pageCount = 10; 
	private View loadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_reserve, container, false);
		mContext = getActivity();
		// The fragment stays open here; getCarinfo returns early instead and only stops the list's
		// refresh and load-more indicators.
		if (currentUser == null) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView) view.findViewById(R.id.lv_select_car);
		cars = new ArrayList<CarDetail>();
		adapter = new BuycarAdapter(mContext, cars, lv);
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
	
	/**
	 * Given to the overlay's empty and failure states, so tapping retry reloads page 0.
	 */
	View.OnClickListener reload = new View.OnClickListener() {

		@Override 
		public void onClick(View v) {
			onRefresh();
		}
	};
	
	/**
	 * Index of the page last requested; onLoadMore increments it before asking for the next page.
	 */
	int curPage = 0;
	/***
	 * 获取车辆信息
	 */
	public  void getCarinfo(final int page) {
		System.out.println("getCarinfo............");
		if (currentUser == null) {
			lv.stopLoadMore();
			lv.stopRefresh();
			return;
		}
		this.curPage =page;
		// The loading overlay is shown for every request, including load-more.
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("flag", MyChekedNoPassCarFrag.flag);
		carQuery.order("-updatedAt");
		carQuery.setLimit(pageCount);
		carQuery.include("cUser");
		carQuery.addWhereEqualTo("userId", currentUser.getObjectId());
		// With pageCount 10, page 3 skips 30 rows and asks for rows 31 to 40.
		carQuery.setSkip(page*pageCount);
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {
			@Override
			public void onSuccess(List<CarDetail> result) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				if(page==0){
					adapter.clearAll();
				}
				if (result == null || result.size() == 0) {
					// An empty first page switches the overlay to the empty state with a retry
					// button. An empty result on any page disables loading more.
					if (page == 0) {
						// The empty-state overlay appears only when the very first page is empty;
						// a later empty page just ends paging.
						UI_Helper.showIsEmpty(loadingView,reload);
					}
					lv.setPullLoadEnable(false);
				} else {
					adapter.addAll(result);
					// A short page, for example 4 rows, means no more rows, so load-more is turned
					// off.
					if(result.size()<pageCount){
						lv.setPullLoadEnable(false);
					}else{
						lv.setPullLoadEnable(true);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// After a failure the overlay offers a retry, while rows already loaded stay in
				// the adapter.
				UI_Helper.showFaild(loadingView, reload);
				lv.setPullLoadEnable(false);
			}
		});
	}
	@Override
	public void onRefresh() {
		getCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfo(curPage);
	}
	
	/**
	 * 删除车辆信息
	 * 
	 * @param car
	 */
	private void deleteMyCar(CarDetail car) {
		car.delete(mContext, new DeleteListener() {
			@Override
			public void onSuccess() {
				ShowToast("删除成功！");
				// Success and failure both reload page 0, so the list reflects the server either
				// way.
				onRefresh();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				ShowToast("删除失败！");
				onRefresh();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One is subtracted for the XListView header row at position 0.
		CarDetail car = (CarDetail) adapter.getItem(position-1);
		showNotPassInfo(car);
	}

	/**
	 * 显示未通过车辆信息
	 */
	private void showNotPassInfo(final CarDetail car) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// 指定下拉列表的显示数据
			final String[] itemsName = { "查看未通过原因", "删除车辆" };
			builder.setItems(itemsName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						showReason(car);
						break;
					case 1:
						deleteMyCar(car);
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

	Custom_AlertDialog mdialog = null;

	private void showReason(final CarDetail car) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("提示");
			// The stored failure reason is appended after a fixed prefix and a line break.
			mdialog.setMessage("您发布的车辆未通过审核,原因：\n" + car.getFailMess());
			mdialog.setNegativeButton("知道了", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("查看车辆信息", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					String carId = car.getObjectId();
					// The details screen opens only for a non-empty object id; otherwise an error
					// toast is shown.
					if (carId != null && 0 < carId.length()) {
						Intent intent = new Intent(mContext,
								CarDetailsActivity.class);
						intent.putExtra("carId", carId);
						startActivity(intent);
					} else {
						ShowToast("系统出现错误！");
					}
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
	
	
}
