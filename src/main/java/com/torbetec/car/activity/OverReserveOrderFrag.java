/*
 * An activity that lists reservations with state 3 whose sDate is earlier than the date seven days
 * before today, ten per page with the most recently updated first. The list is built in onCreate,
 * but data is loaded in every onResume, so each return to this screen queries page 0 again.
 * Pull-to-refresh, the reload button, the adapter's refresh callback and load-more all go through
 * getCarinfo. Its callback clears the list on page 0, appends results and sets load-more from the
 * page size. A row tap opens OrderDetailActivity with the flag and the order id.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.OverReserveCarAdapter;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OverReserveOrderFrag extends BaseFragmenActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,OverReserveCarAdapter.refreshOverCallBack {
	private static int pageCount = 10;
    /**
     * Passed to OrderDetailActivity as the flag extra.
     */
    public static int flag=1;
	private OverReserveCarAdapter adapter;
	private ArrayList<ReserveCar> orders = null;
	private XListView lv;
	private View loadingView;
	private Context mContext;
	private TextView tvTitle,back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_reserve);
		mContext = this;
		
		if (currentUser == null) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
		loadingView = findViewById(R.id.load_view);
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		tvTitle.setText("未处理订单");

		lv = (XListView) findViewById(R.id.lv_select_car);
		back = (TextView) findViewById(R.id.tv_collect_back);
		orders = new ArrayList<ReserveCar>();
		// Passing this as the adapter's refreshOverCallBack lets the adapter trigger refresh().
		adapter = new OverReserveCarAdapter(mContext, orders,this);
		lv.setAdapter(adapter);
		lv.setPullLoadEnable(false);
		// Load-more starts off and is turned on only after a full page of 10.
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads page 0 each time the activity returns to
		// the foreground.
		getCarinfo(0,flag);
	}

	int curPage = 0;

	public void getCarinfo(final int page,int flag) {
		System.out.println("getCarinfo............");
		curPage = page;
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<ReserveCar> carQuery = new BmobQuery<ReserveCar>();
		carQuery.addWhereEqualTo("state", 3);
		// getOverDate gives a yyyy-MM-dd string seven days back, and only reservations whose sDate
		// is less than it match. It returns null if formatting throws.
		carQuery.addWhereLessThan("sDate", getOverDate());
		carQuery.order("-updatedAt");
		carQuery.setLimit(pageCount);
		// A single include string names three pointer fields, separated by commas.
		carQuery.include("sCar,sUser,carUser");
		// Skip is pageCount * page, so page 3 starts at record 31.
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(mContext, new FindListener<ReserveCar>() {

			@Override
			public void onSuccess(List<ReserveCar> result) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				if (page == 0)
					adapter.clearAll();
				// A null result changes nothing except the notify. An empty later page leaves
				// load-more as it was.
				if (result != null) {
					if (result.size() != 0) {
						adapter.addAll(result);
						if (result.size() < pageCount) {
							lv.setPullLoadEnable(false);
						} else {
							lv.setPullLoadEnable(true);
						}
					} else if (page == 0) {
						UI_Helper.showIsEmpty(loadingView, reload);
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

	View.OnClickListener reload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	@Override
	public void onRefresh() {
		getCarinfo(0,flag);
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfo(curPage,flag);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println("onItemClick............"+arg2);
		// The code treats list position 1 as adapter item 0, so one is subtracted.
		ReserveCar reserve = (ReserveCar) adapter.getItem(arg2-1);
		Intent mmintent = new Intent();
		mmintent.setClass(mContext, OrderDetailActivity.class);
		mmintent.putExtra("flag",flag);
		mmintent.putExtra("orderId", reserve.getObjectId());
		startActivity(mmintent);
	}

	@Override
	public void refresh() {
		// Called by the adapter through the refreshOverCallBack interface; reloads from page 0.
		getCarinfo(0,flag);
	}
	
	/**
	 * 获取当前日期减7天
	 */
    private String getOverDate(){  
    	String bDate = null;
        try {
        	// Day precision: the cutoff carries no time of day.
        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        	Calendar c = Calendar.getInstance();//获得一个日历的实例
            System.out.println("当前日期    "+df.format(c.getTime()));
            // Calendar.add moves across month and year boundaries, so going back seven days from
            // the 3rd of a month lands in the previous month.
            c.add(Calendar.DAY_OF_MONTH, -7);
            System.out.println("当前日期减7天   "+df.format(c.getTime()));
            bDate = df.format(c.getTime());
		} catch (Exception e) {
			// On failure the error is only printed and bDate stays null.
			System.out.println("获取当前日期错误");
		}
       return bDate;
    }

}
