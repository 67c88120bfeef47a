/*
 * Lists the SendCar records whose qiugouId matches the id passed in as the "carId" extra, ten per
 * page, and opens the detail screen of the car behind a tapped row. onCreate requires a logged-in
 * user, wires up the XListView, adapter and listeners, then loads page 0. getCarinfoByUserId
 * queries Bmob newest-updated first, and its callback either replaces the adapter's rows (page 0)
 * or appends to them. Pull-to-refresh reloads page 0, and load-more advances the shared curPage
 * counter.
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

import com.torbetec.car.adapter.SendCarAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.SendCar;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已投递车辆列表
 * 
 */
public class ShowSendCarActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private XListView lv;
	private SendCarAdapter adapter;
	private Context mContext;
	private ArrayList<SendCar> cars = null;
	private String qiugouId;
	private TextView tvMessage;
	private static int pageCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_carinfo);
		mContext = this;
		initTopBarForLeft("已投递车辆");
		Bundle bundle= getIntent().getExtras();
		// Without a logged-in user the screen closes at once, and nothing below is set up.
		if(currentUser ==null){
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();;
			finish();
		}else{
			if(bundle.containsKey("carId")){
				try {
					qiugouId=bundle.getString("carId");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			
			lv = (XListView) findViewById(R.id.lv_select_car);
			// Load-more stays off until a full page arrives.
			lv.setPullLoadEnable(false);
			lv.setPullRefreshEnable(true);
			lv.setXListViewListener(this);
			tvMessage = (TextView) findViewById(R.id.tv_not_collect_car);
			cars = new ArrayList<SendCar>();
			adapter = new SendCarAdapter(mContext, cars,lv);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			getCarinfoByUserId(0);
		
		}
		
	}

	/**
	 * Last page requested; onLoadMore increments it, getCarinfoByUserId overwrites it, and a
	 * refresh resets it to 0.
	 */
	int curPage = 0;

	/**
	 * 获取用户已经投递的信息
	 */
	public void getCarinfoByUserId(final int page) {
		System.out.println("getCarinfo............");
		curPage = page;
		showDialog(true);
		BmobQuery<SendCar> carQuery = new BmobQuery<SendCar>();
		carQuery.addWhereEqualTo("qiugouId", qiugouId);
		carQuery.order("-updatedAt");
		// Bmob include fills in the pointed-to car and that car's cUser, so getSendCar yields a
		// populated object rather than a bare pointer.
		carQuery.include("sendCar,sendCar.cUser");
		carQuery.setLimit(pageCount);
		// Skip is page times page size; page 2 skips 20 rows and fetches rows 21 to 30.
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(this, new FindListener<SendCar>() {

			@Override
			public void onSuccess(List<SendCar> arg0) {
				System.out.println("cars  >>>>>>>>>" + arg0.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				// A page-0 result replaces the list, and later pages append to it.
				if(page == 0){
					adapter.clearAll();
				}
				if (arg0 == null ||  arg0.size()==0 ) {
					ShowToast("暂无数据！");
				}else{
					
					adapter.addAll(arg0);
					// A short page means there are no more rows, so load-more is switched off; a
					// full page of 10 leaves it on.
					if (arg0.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int arg0, String arg1) {
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				ShowToast("暂无数据！");
				System.out.println("queryNearPeopleAdmin   onError" + arg1);
				lv.setPullLoadEnable(false);
			}
 
		});

	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		getCarinfoByUserId(0);
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfoByUserId(curPage);
	}

	// 点击事件，查看车辆详细信息
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The tapped list position is shifted down by one before indexing the adapter, so position
		// 1 maps to item 0.
		SendCar send = (SendCar)adapter.getItem(position-1);
		CarDetail car=send.getSendCar();
		if(car != null){
			Intent intent = new Intent(ShowSendCarActivity.this, CarDetailsActivity.class);
			intent.putExtra("carId", car.getObjectId());
			intent.putExtra("isAdmin", currentUser.getIsAdmin());
			startActivity(intent);
		}
	}
	
	

}
