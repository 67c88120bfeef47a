/*
 * Shows the logged-in user's CarDetail records whose "flag" column equals the static flag, fetched
 * from Bmob ten at a time with the most recently updated first. Pull-to-refresh reloads from page
 * 0 and load-more asks for the next page, both through getCarinfo, which shares the adapter and
 * curPage with these callbacks. Each reply sets whether more pages may be pulled, and tapping a
 * row opens CarDetailsActivity for that car's object id.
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

public class MyChekingCarFrag extends BaseFragment implements XListView.IXListViewListener , AdapterView.OnItemClickListener
{
	/**
	 * Page size for the query. It drives both the skip offset and the test for whether another
	 * page may exist.
	 */
	private static int pageCount=10;
	/**
	 * Static, so its value is shared by every instance of this fragment and used as the "flag"
	 * filter by the next query each one runs.
	 */
	public static int flag = 0;
	private BuycarAdapter adapter;
	private XListView lv;
	private View view;
	private Context mContext;
	private ArrayList<CarDetail> cars = null; 
	private View loadingView ;			//加载

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.activity_my_reserve, container, false);
		mContext = getActivity();
		initViews();
		// getCarinfo reads currentUser's object id, so it is only called once a user is known.
		// With no user, pull-to-refresh is disabled so onRefresh cannot start a query either.
		if(currentUser == null){
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(mContext, "请先登录", 0).show();
			lv.setPullRefreshEnable(false);
		} else
			getCarinfo(0);
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
     * 获取车辆信息
     */
    public void getCarinfo(final int page) {
    	System.out.println("getCarinfo............");
    	// Recording the requested page lets onLoadMore continue from here. After a refresh, the
    	// next load-more asks for page 1.
    	curPage = page;
    	UI_Helper.showLoading(loadingView,mContext); // 显示loading
		
		//用于查询条件
		BmobQuery<CarDetail> carQuery  = new BmobQuery<CarDetail>(); 
		carQuery.addWhereEqualTo("flag",flag);
		carQuery.order("-updatedAt");
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		carQuery.addWhereEqualTo("userId",currentUser.getObjectId());
		// Skip is page times page size, so page 2 skips the first 20 records.
		carQuery.setSkip(pageCount*page);
		carQuery.findObjects(mContext, new FindListener<CarDetail>()
		{
			
			@Override
			public void onSuccess(List<CarDetail> cars)
			{
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// Page 0 replaces the list instead of appending, so a refresh does not duplicate
				// rows.
				if (page == 0)
					adapter.clearAll();
				if(cars == null || cars.size()== 0 ){
					lv.setPullLoadEnable(false);
					// The empty placeholder appears only when nothing is listed at all, not when a
					// later page simply comes back empty.
					if (adapter.getCount() == 0)
						UI_Helper.showIsEmpty(loadingView,reload);
				}
				else{
					adapter.addAll(cars);
					int total = cars.size();
					// A short page means nothing is left, so load-more is turned off. A full page
					// of 10 leaves it on; an empty next page then turns it off.
					if (total < pageCount) {
						lv.setPullLoadEnable(false);
					} else
						lv.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int arg0, String msg)
			{
				// Both spinners are stopped because an error can answer either a refresh or a
				// load-more.
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				UI_Helper.showFaild(loadingView,reload);
				lv.setPullLoadEnable(false);
			}
		});
	}
    
    /**
     * Passed to the empty and failure views so tapping them reloads from page 0.
     */
    View.OnClickListener reload  = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			onRefresh();
		}
	};
    
    /**
	 * 初始化
	 */
	private void initViews()
	{
		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView) view.findViewById(R.id.lv_select_car);
		// The adapter is built over this list. The list parameter of onSuccess is a different
		// object that hides this field.
		cars = new ArrayList<CarDetail>();
		adapter = new BuycarAdapter(mContext, cars,lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// Load-more stays off until a first full page arrives.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
	}

	@Override
	public void onRefresh()
	{
		getCarinfo(0);
	}

	/**
	 * Index of the last page requested. onLoadMore increments it before fetching, and getCarinfo
	 * resets it to 0 on refresh.
	 */
	int curPage = 0;
	@Override
	public void onLoadMore()
	{
		curPage++;
		getCarinfo(curPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The adapter index is the click position minus one, so position 1 maps to the first car.
		CarDetail car = (CarDetail)adapter.getItem(position-1);
		String carId = car.getObjectId();
		// Opening details needs a non-empty object id. Otherwise only an error toast is shown.
		if (carId != null &&  carId.length() > 0) {
			Intent intent = new Intent(mContext, CarDetailsActivity.class);
			intent.putExtra("carId", carId);
			startActivity(intent);
		}else {
			ShowToast("系统出现错误！");
		}
	}
}
