/*
 * Mirrors MyReserveCarFrag from the owner's side. It lists ReserveCar rows whose carUserId is the
 * signed-in user's objectId and whose state is above 1, newest first, ten per page. Loading runs
 * in onResume and again from page 0 on refresh, reload or the adapter's callback. A tapped row
 * opens OrderDetailActivity with flag 2 and the row's objectId as "orderId".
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
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的预约---》预约过我的人
 * 
 */
public class MyReservedCarFrag extends BaseFragment implements
	XListView.IXListViewListener, AdapterView.OnItemClickListener,ReserveCarAdapter.refreshCallBack {

    private static int pageCount = 10;
    /**
     * Passed to the adapter and as the "flag" extra; the reservation-maker list uses 1.
     */
    public static int flag = 2;
    private View view;
    private Context mContext;
    private XListView lv;
    private ArrayList<ReserveCar> orders = null;
    private ReserveCarAdapter adapter;
    private View loadingView;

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
	orders = new ArrayList<ReserveCar>();
	adapter = new ReserveCarAdapter(mContext, orders, flag,this);
	lv.setAdapter(adapter);
	// This fragment itself handles row taps.
	lv.setOnItemClickListener(this);
	lv.setPullLoadEnable(false);
	lv.setPullRefreshEnable(true);
	lv.setXListViewListener(this);
	return view;

    }

    @Override
    public void onResume() {
	super.onResume();
	getCarinfo(0, flag);
    }
    int curPage = 0;

    public void getCarinfo(final int page, int flag) {
	curPage = page;
	// With no user, the refresh indicator is stopped so a pull gesture does not stay in its
	// refreshing state.
	if (currentUser == null) {
	    lv.stopRefresh();
	    return;
	}
	UI_Helper.showLoading(loadingView, mContext);
	BmobQuery<ReserveCar> carQuery = new BmobQuery<ReserveCar>();
	// This filters on carUserId, whereas the other list filters on seeUserId.
	carQuery.addWhereEqualTo("carUserId", currentUser.getObjectId());
	carQuery.addWhereGreaterThan("state", 1);
	carQuery.order("-updatedAt");
	carQuery.setLimit(pageCount);
	carQuery.include("sCar,sUser,carUser");
	// Page 1 skips 10 rows and fetches rows 11 to 20.
	carQuery.setSkip(pageCount * page);
	carQuery.findObjects(mContext, new FindListener<ReserveCar>() {

	    @Override
	    public void onSuccess(List<ReserveCar> arg0) {

		lv.stopLoadMore();
		lv.stopRefresh();
		UI_Helper.hideLoad_Helper(loadingView);
		if (page == 0)
		    adapter.clearAll();
		if (arg0 != null) {
		    if (arg0.size() != 0) {
			adapter.addAll(arg0);
			// Fewer than 10 rows means this was the last page, so load-more is turned off; exactly
			// 10 leaves it on.
			if (arg0.size() < pageCount) {
			    lv.setPullLoadEnable(false);
			} else {
			    lv.setPullLoadEnable(true);

			}

		    } else {
			lv.setPullLoadEnable(false);
			// Only an empty first page shows the empty state; an empty later page just stops
			// further loading.
			if (page == 0) {
			    UI_Helper.showIsEmpty(loadingView, reload);
			}
		    }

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

    /**
     * 点击重新加载
     */
    View.OnClickListener reload = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    onRefresh();

	}
    };

    @Override
    public void onRefresh() {
	getCarinfo(0, flag);
    }

    @Override
    public void onLoadMore() {
	curPage = curPage + 1;
	getCarinfo(curPage, flag);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	    long arg3) {
	// The adapter is indexed with one less than the list position.
	ReserveCar reserve = (ReserveCar) adapter.getItem(position - 1);
	Intent mmintent = new Intent();
	mmintent.setClass(mContext, OrderDetailActivity.class);
	mmintent.putExtra("flag", flag);
	mmintent.putExtra("orderId", reserve.getObjectId());
	startActivity(mmintent);
    }

	/**
	 * Called by the adapter to reload from page 0.
	 */
	@Override
	public void refresh() {
		getCarinfo(0, flag);
	}

	/**
	 * Called by the adapter to close the hosting activity.
	 */
	@Override
	public void finishActivity() {
		getActivity().finish();
	}
}
