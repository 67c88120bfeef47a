/*
 * Lists cars awaiting review (flag 0) in a paged pull-to-refresh list, newest first, and opens the
 * details screen for a tapped car. onResume and onRefresh reload page 0, and onLoadMore advances
 * curPage. getCarinfo queries Bmob with a limit of pageCount and a skip of page*pageCount, and
 * includes the cUser relation. Page 0 results replace the adapter contents while later pages are
 * appended, and a short page turns off load-more.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.R;
import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.view.xlist.XListView;
import com.torbetec.car.view.xlist.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**审核车辆*/
public class CheckCarActivity extends BaseActivity implements IXListViewListener, OnItemClickListener{

	private Context mContext;
	private XListView lv;
	private BuycarAdapter adapter;
	/**
	 * Handed to the adapter as its backing list; the onSuccess parameter of the same name shadows
	 * it.
	 */
	private ArrayList<CarDetail> cars = null;

	private Handler handler = new Handler();
	private boolean isLoadImageOk = false;
	private int curFirst = -1;
	
	/**
	 * Page size shared by the limit, the skip offset and the last-page test.
	 */
	private static int pageCount = 10;
	int curPage=0;
	private TextView tvMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_carinfo);
		initTopBarForLeft("审核车辆");
		mContext = this;
		
		if (currentUser == null) {
			Toast.makeText(this, "请先登录", 0).show();
			finish();
		} else {
			lv = (XListView) findViewById(R.id.lv_select_car);
			tvMessage = (TextView) findViewById(R.id.tv_not_collect_car);
			cars = new ArrayList<CarDetail>();
			adapter = new BuycarAdapter(MainActivity.instance, cars, lv);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			lv.setXListViewListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCarinfo(0);
	}

	public void getCarinfo(final int page) {
		System.out.println("getCarinfo............");
		curPage = page;
		showDialog(true);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
        carQuery.order("-createdAt");
        //查询审核中的车辆
        carQuery.addWhereEqualTo("flag", 0);
        carQuery.setLimit(pageCount);
		// Example: page 2 skips 20 rows and returns at most the next 10.
		carQuery.setSkip(page * pageCount);
		carQuery.include("cUser");//关联查询
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {

			@Override
			public void onError(int arg0, String arg1) {
				closeDialog();
				ShowToast("暂无数据！");
				System.out.println("queryNearPeopleAdmin   onError" + arg1);
				// Load-more is turned off on error, so only a refresh (page 0) retries.
				lv.setPullLoadEnable(false);
			}

			@Override
			public void onSuccess(List<CarDetail> cars) {
				System.out.println("cars  >>>>>>>>>" + cars.size());
				closeDialog();
				if(page == 0){
					// Clearing only on page 0 is what makes a refresh replace the list while
					// load-more appends.
					adapter.clearAll();
				}
				if (cars == null || cars.size() == 0) {
					ShowToast("暂无数据！");
				} else {
					adapter.addAll(cars);
					// A page shorter than pageCount is treated as the last one; e.g. 7 results
					// disable load-more, and exactly 10 keep it on.
					if(cars.size()< pageCount){
						lv.setPullLoadEnable(false);
					}else{
						lv.setPullLoadEnable(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 点击事件
	public void back(View view) {
		finish();
	}

	// 下拉刷新
	public void onRefresh() {
		// refresh
		if (lv.getPullRefreshing()) {
			lv.stopRefresh();
		}
		// 加入业务操作
		getCarinfo(0);
	}

	// 加载更多
	public void onLoadMore() {
		// getCarinfo also assigns curPage, so this increment only picks the next page number.
		curPage++;
		getCarinfo(curPage);
	}

	Toast mToast;

	@Override
	public void ShowToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted by one for the list's header row.
		CarDetail car = (CarDetail) adapter.getItem(position-1);
		if (car != null) {
			Intent intent = new Intent(mContext, CarDetailsActivity.class);
			intent.putExtra("carId", car.getObjectId());
			// The admin flag goes along with the car id so the details screen knows who opened it.
			intent.putExtra("isAdmin", currentUser.getIsAdmin());
			startActivity(intent);
		} else {
			Toast.makeText(MainActivity.instance, "服务器睡着了...", 0).show();
		}
	}

}
