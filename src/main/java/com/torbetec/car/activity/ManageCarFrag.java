/*
 * Shows a paged, newest-first list of CarDetail records whose "flag" column equals the static
 * flag, in a pull-to-refresh XListView. onResume, pull-down refresh and the reload button all call
 * getCarinfo(0), whose callback clears the adapter before adding rows. Pull-up load advances
 * curPage and fetches the next pageCount rows. Load-more is enabled only after a full page
 * arrives. Tapping a row opens ManageCarDetailsActivity with that row's objectId.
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

/**
 * 
 * @description  按车辆状态flag分页显示车辆列表
 *
 */
public class ManageCarFrag extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

	private View view;
	private Context mContext;
	private BuycarAdapter adapter;
	private XListView lv;
	private View loadingView;
	
	private ArrayList<CarDetail> cars = null;
	private static int pageCount = 10;
	/**
	 * Static, so every instance shares it; it is read each time getCarinfo builds a query, so a
	 * value set before onResume picks which cars load.
	 */
	public static int flag = 0;
	
	/**
	 * Index of the last requested page; getCarinfo overwrites it and onLoadMore advances it before
	 * fetching.
	 */
	int curPage = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_reserve, container,false);
		mContext = getActivity();
		// Only warns; the view is still built and the query still runs in onResume.
		if(currentUser==null){
			Toast.makeText(mContext, "请先登录", 0).show();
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
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getCarinfo(0);
	}

	public void getCarinfo(final int page){
		System.out.println("getCarinfo............");
		curPage = page;
		if(page == 0)
			UI_Helper.showLoading(loadingView,mContext);
		
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("flag", flag);
		carQuery.order("-createdAt");
		carQuery.setLimit(pageCount);
		carQuery.include("cUser");
		// Skips whole pages, e.g. page 2 with pageCount 10 skips 20 rows and returns rows 21–30.
		carQuery.setSkip(pageCount*page);
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {

			@Override
			public void onSuccess(List<CarDetail> carList) {
				System.out.println("cars  >>>>>>>>>"+carList.size());
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// Clearing happens inside the callback, so old rows stay visible until the fresh
				// first page arrives.
				if(page==0)
					adapter.clearAll();
				if(carList!=null&&carList.size()!=0){
					adapter.addAll(carList);
					// A short page means no more rows, e.g. 7 of 10 disables pull-up loading,
					// while exactly 10 keeps it on.
					if(carList.size()<pageCount)
						lv.setPullLoadEnable(false);
					else
						lv.setPullLoadEnable(true);
				}else{
					// An empty first page shows the empty state with the reload button; an empty
					// later page only shows a toast and keeps the rows already listed.
					if(page==0)
						UI_Helper.showIsEmpty(loadingView,reload);
					else
						ShowToast("无更多数据");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int arg0, String arg1) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// Any failed page, first or later, replaces the list with the failure state and
				// turns off load-more until a refresh succeeds.
				UI_Helper.showFaild(loadingView,reload);
				lv.setPullLoadEnable(false);
			}
		});
	}
	View.OnClickListener reload = new View.OnClickListener(){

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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CarDetail car = (CarDetail) adapter.getItem(position - 1);
		String carId = car.getObjectId();
		if (carId != null&&carId.length()>0) {
			Intent intent = new Intent(mContext, ManageCarDetailsActivity.class);
			intent.putExtra("carId", carId);
			startActivity(intent);
		}else ShowToast("系统出现错误！");
	}
}
