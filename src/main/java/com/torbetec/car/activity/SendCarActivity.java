/*
 * Lists the current user's cars as a paged, pull-to-refresh list and lets the user send one of
 * them to the BuyCarEndity passed in the "qiugou" intent extra. onCreate checks currentUser, reads
 * the extra and wires the XListView, then loads page 0; refresh and load-more go back through the
 * same Bmob query methods, which clear or append to the shared adapter. Tapping a row opens a
 * two-item dialog: the first item runs sendCar, which saves a SendCar record and only on success
 * calls updateQiugou to bump sendNum, and every outcome of that chain finishes the activity.
 */
package com.torbetec.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.SendCar;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class SendCarActivity extends BaseActivity implements
		XListView.IXListViewListener, OnItemClickListener {
	/**
	 * Page size for every query: page n skips 10 * n rows and asks for at most 10, and a page
	 * shorter than 10 is taken as the end of the data.
	 */
	private static int pageCount = 10;
	private Context mContext;
	private ArrayList<CarDetail> cars = null;
	private BuycarAdapter adapter;
	private TextView tvMessage;
	private XListView lv;
	int curPage = 0;
	/**
	 * Static, so shared by every instance of this activity; it is the value matched against the
	 * "flag" column in both queries.
	 */
	private static int flag = 1;
	/**
	 * Target of the send action: filled from the intent in onCreate and read by sendCar and
	 * updateQiugou, which both call methods on it.
	 */
	private BuyCarEndity qiugou = null;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_carinfo);
		mContext = this;
		initTopBarForLeft("投递车辆");
		getIntent().getExtras();
		// With currentUser null the activity shows a short toast (duration 0) and finishes without
		// building the list, since getCarinfo needs currentUser's objectId.
		if(currentUser==null){
			Toast.makeText(this, "请先登录",0).show();
			finish();
		}else{
			try{
				// A ClassCastException from a wrong extra type is caught here, reported with a
				// toast and followed by finish().
				qiugou = (BuyCarEndity) getIntent().getSerializableExtra("qiugou");
			}catch(Exception e){
				e.printStackTrace();
				ShowToast("数据传输错误！");
				finish();
			}
			lv = (XListView) findViewById(R.id.lv_select_car);
			// Load-more starts off and is switched on only once a query returns a full page of 10.
			lv.setPullLoadEnable(false);
			lv.setPullRefreshEnable(true);
			lv.setXListViewListener(this);
			tvMessage = (TextView) findViewById(R.id.tv_not_collect_car);
			cars = new ArrayList<CarDetail>();
			adapter = new BuycarAdapter(mContext, cars, lv);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			// A non-empty userId selects the query on that id; otherwise the list is the current
			// user's own cars.
			if (!StringUtils.isEmpty(userId)) {
				getCarinfoByUserId(0, userId);
			} else {
				getCarinfo(0, flag);
			}
		}
	}
	
	/**
	 * Loads one page of cars whose userId equals id and whose flag matches, newest update first,
	 * with the cUser pointer filled in, and records page as curPage for onLoadMore.
	 */
	public void getCarinfoByUserId(final int page, String id) {
		System.out.println("getCarinfo............");
		curPage = page;
		showDialog(true);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("userId",id);
		carQuery.addWhereEqualTo("flag", flag);
		carQuery.order("-updatedAt");
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		// Example: page 2 gives skip 20 and limit 10, so rows 21 to 30 of the sorted result.
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(this, new FindListener<CarDetail>() {
			@Override
			public void onSuccess(List<CarDetail> results) {
				System.out.println("cars  >>>>>>>>>" + results.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				// Page 0 replaces the list (first load or refresh); any later page is appended to
				// what is already shown.
				if (page == 0) {
					adapter.clearAll();
				}
				if (results == null || results.size() == 0) {
					ShowToast("暂无数据！");
				} else {
					adapter.addAll(results);
					// Example: 7 results are fewer than 10, so load-more is disabled; exactly 10
					// leaves it on for another page.
					if (results.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				ShowToast("暂无数据！");
				System.out.println("queryNearPeopleAdmin   onError" + message);
				// After an error load-more stays off until a later successful full page turns it
				// back on.
				lv.setPullLoadEnable(false);
			}
		});
	}
	
	/**
	 * Same paging and handling as getCarinfoByUserId, but the owner filter is always currentUser's
	 * objectId and the flag comes from the parameter.
	 */
	public void getCarinfo(final int page, int flag) {
		System.out.println("getCarinfo............");
		curPage = page;
		showDialog(true);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("flag", flag);
		carQuery.order("-updatedAt");
		carQuery.setLimit(pageCount);
		carQuery.include("cUser");
		carQuery.addWhereEqualTo("userId",currentUser.getObjectId());
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(this, new FindListener<CarDetail>() {
			@Override
			public void onSuccess(List<CarDetail> results) {
				System.out.println("cars  >>>>>>>>>" + results.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				if (page == 0) {
					adapter.clearAll();
				}
				if (results == null || results.size() == 0) {
					ShowToast("暂无数据！");
				} else {
					adapter.addAll(results);
					if (results.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				ShowToast("暂无数据！");
				System.out.println("queryNearPeopleAdmin   onError" + message);
				lv.setPullLoadEnable(false);
			}
		});
	}
	 
	
	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts at page 0 through getCarinfo, which clears the adapter on
		// success.
		getCarinfo(0, flag);
	}

	@Override
	public void onLoadMore() {
		// curPage is advanced before the request; the fetch method then stores the same value
		// again as its page.
		curPage += 1;
		if (!TextUtils.isEmpty(userId)) {
			getCarinfoByUserId(curPage, userId);
		} else {
			getCarinfo(curPage, flag);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one because XListView's refresh header occupies position 0, so the first car
		// row is adapter item 0.
		final CarDetail car = (CarDetail) adapter.getItem(position - 1);
		if (car != null) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(new String[] { "投递该车辆","查看" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent;
								// which is the index into the items array above: 0 sends the car,
								// 1 opens its details.
								switch (which) {
								case 0: // 投递该车辆
									sendCar(car);
									break;
								case 1: // 查看车辆详情
									String carId = car.getObjectId();
									// CarDetailsActivity is started only with a non-empty
									// objectId; otherwise an error toast is shown.
									if (carId != null && carId.length() > 0) {
										intent = new Intent(mContext,
												CarDetailsActivity.class);
										intent.putExtra("carId", carId);
										startActivity(intent);
									}else{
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
	}
	
	/**
	 * Builds a SendCar linking qiugou (object and id), the chosen car, the current username and
	 * the "android" source, then saves it; the progress dialog stays open until updateQiugou or
	 * the failure branch closes it.
	 */
	private void sendCar(final CarDetail car){
		showDialog(true);
		SendCar send = new SendCar();
		send.setQiugou(qiugou);
		send.setQiugouId(qiugou.getObjectId());
		send.setSendCar(car);
		send.setSendUserName(currentUser.getUsername());
		send.setFrom("android");
		send.save(mContext,new SaveListener() {
			@Override
			public void onSuccess() {
				// The counter on qiugou is changed only after the SendCar record is saved, so a
				// failed save never bumps sendNum.
				updateQiugou();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("投递失败！");
				// On failure the screen still closes, so the user must reopen it to retry.
				SendCarActivity.this.finish();
			}
		});
	}
	
	private void updateQiugou(){
		// Bmob's increment asks the server to add 1 to sendNum when update runs, instead of
		// writing a value computed on the device.
		qiugou.increment("sendNum",1);
		qiugou.update(mContext, new UpdateListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("投递成功！");
				SendCarActivity.this.finish();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("投递失败！");
				SendCarActivity.this.finish();
			}
		});
	}

}
