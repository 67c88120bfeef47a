/*
 * Shows a paged, pull-to-refresh list of the signed-in user's car listings in one review state,
 * fetched from Bmob, with menus to view, delete or change a listing's state. onCreate reads the
 * optional "userId" and "flag" extras, sets the title from flag, wires the XListView to a
 * BuycarAdapter and loads page 0. Refresh and load-more go back through the same two query
 * methods, with the page index kept in curPage. Each query asks for pageCount rows, skipping
 * page*pageCount rows, newest update first. A page 0 result replaces the adapter contents and
 * later pages append to them. Deleting a car or changing its flag reloads page 0.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在售车辆信息，已售车辆信息，未通过车辆信息
 * 
 */
public class MyCarInfoActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView lv;
	private Context mContext; // 上下文引用
	private TextView tvMessage; // 数据为空提示
	private ArrayList<CarDetail> cars = null; // 车辆详情信息
	private BuycarAdapter adapter;
	private String userId; // 用户Id
	// 传递过来的flag
	// flag:0就是审核中 , flag:1 审核通过 , flag:2审核未通过
	// flag:3 已转车
	private static int flag = 0;
	
	/**
	 * Page size for every query, and also the cutoff for paging: a page shorter than this turns
	 * load-more off.
	 */
	private static int pageCount = 10; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_carinfo);
		mContext = this;
		// 获取intent传过来的值
		Bundle bundle = getIntent().getExtras();
		// currentUser comes from BaseActivity; with no signed-in user the activity closes before
		// any view is set up.
		if (currentUser == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			// Both extras are optional. Without userId, the queries fall back to the signed-in
			// user's object id.
			if (bundle.containsKey("userId")) {
				try {
					userId = bundle.getString("userId");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
					this.finish();
				}
			}
			if (bundle.containsKey("flag")) {
				try {
					// flag is static, so all instances of this activity share it, and it keeps its
					// last value when an intent carries no flag extra.
					flag = getIntent().getExtras().getInt("flag");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
					this.finish();
				}
			}
			lv = (XListView) findViewById(R.id.lv_select_car);
			// Load-more stays off until a full page has arrived.
			lv.setPullLoadEnable(false);
			lv.setPullRefreshEnable(true);
			lv.setXListViewListener(this);
			tvMessage = (TextView) findViewById(R.id.tv_not_collect_car);
			cars = new ArrayList<CarDetail>();
			// 初始化标题
			initTitle();
			adapter = new BuycarAdapter(mContext, cars, lv);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			// 通过用户ID在服务器中查询车辆信息
			if (!StringUtils.isEmpty(userId)) {
				getCarinfoByUserId(0, userId);
			} else {
				getCarinfo(0, flag);
			}
		}
	}

	private void initTitle() {
		// Only flag values 0 to 3 set a title; any other value leaves the top bar untouched here.
		switch (flag) {
		case 0:
			initTopBarForLeft("待审核");
			break;
		case 1:
			initTopBarForLeft("在转车");
			break;
		case 2:
			initTopBarForLeft("未通过");
			break;
		case 3:
			initTopBarForLeft("已转车");
			break;
		}
	}
	
	/**
	 * Index of the page last requested. Both query methods set it to their page argument, and
	 * onLoadMore increments it.
	 */
	int curPage = 0;

	/**
	 * 查询信息
	 */
	public void getCarinfoByUserId(final int page, String id) {
		System.out.println("getCarinfo............");
		this.curPage =page;
		showDialog(true);
		// The query is filtered by the given user id and by the current static flag.
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("userId", id);
		carQuery.addWhereEqualTo("flag", flag);
		carQuery.order("-updatedAt");
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		// For page 2 the skip is 2*10 = 20, so rows 21 to 30 are requested.
		carQuery.setSkip(page*pageCount);
		carQuery.findObjects(this, new FindListener<CarDetail>() {
			@Override
			public void onSuccess(List<CarDetail> result) {
				System.out.println("cars  >>>>>>>>>" + result.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				// Page 0 means a fresh load, so the old rows are dropped before the new ones are
				// added.
				if(page==0){
					adapter.clearAll();
				}
				if (result == null || result.size() == 0) {
					ShowToast("暂无数据！");
				} else {
					adapter.addAll(result);
					// For example, 7 rows (7 < 10) turns load-more off, while exactly 10 turns it
					// on even if the next page turns out empty.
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
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				ShowToast("暂无数据！");
				System.out.println("queryNearPeopleAdmin   onError" + message);
				// On error, rows already shown stay in the adapter, but no further pages can be
				// pulled.
				lv.setPullLoadEnable(false);
			}
		});
	}
	
	/**
	 * Works like getCarinfoByUserId, but takes the user id from currentUser; the flag parameter
	 * shadows the static field.
	 */
	public void getCarinfo(final int page, int flag) {
		System.out.println("getCarinfo............");
		this.curPage =page;
		showDialog(true);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("flag", flag);
		carQuery.order("-updatedAt");
		carQuery.setLimit(pageCount);
		carQuery.include("cUser");
		carQuery.addWhereEqualTo("userId", currentUser.getObjectId());
		carQuery.setSkip(page*pageCount);
		carQuery.findObjects(this, new FindListener<CarDetail>() {
			@Override
			public void onSuccess(List<CarDetail> result) {
				System.out.println("cars  >>>>>>>>>" + result.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				if(page==0){
					adapter.clearAll();
				}
				if (result == null || result.size() == 0) {
					ShowToast("暂无数据！");
				} else {
					adapter.addAll(result);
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
		// Reloads page 0 through the same query path onCreate chose, depending on whether a userId
		// was passed.
		if(!TextUtils.isEmpty(userId)){
			getCarinfoByUserId(0, userId);
		}else{
		getCarinfo(0, flag);
		}
	}

	@Override
	public void onLoadMore() {
		// The page index is advanced before the request, and the query method stores the same
		// value back into curPage.
		curPage++;
		if(!TextUtils.isEmpty(userId)){
			getCarinfoByUserId(curPage,userId);
		}else{
		getCarinfo(curPage, flag);
		}
	}
	
	Toast mToast;
	@Override
	public void ShowToast(String text) {

		// A single Toast is reused, so quick successive messages replace its text instead of
		// queuing.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are offset by one for the header row the XListView puts above the items.
		final CarDetail car = (CarDetail) adapter.getItem(position - 1);
		if (car != null) {
			final Intent intent = new Intent(this, CarDetailsActivity.class);
			intent.putExtra("carId", car.getObjectId());
			intent.putExtra("isAdmin", currentUser.getIsAdmin());
			startActivity(intent);
		}
	}

	/**
	 * 已转车底部弹出框
	 */
	private void saledDialog(final CarDetail car) {
		final Intent intent = new Intent(this, CarDetailsActivity.class);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 指定下拉列表的显示数据
		final String[] itemsName = { "查看", "重新置为未转出", "删除" };
		builder.setItems(itemsName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into itemsName: 0 views the car, 1 changes its state, 2
				// deletes it.
				switch (which) {
				case 0: // 查看
					if (car != null) {
						intent.putExtra("carId", car.getObjectId());
						intent.putExtra("isAdmin", currentUser.getIsAdmin());
						startActivity(intent);
					} else {
						Toast.makeText(MainActivity.instance, "服务器睡着了...", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 1:// 更改车辆状态
					if (car.getFlag() == 1) {
						updateCarState(car, 1);
					} else {
						Toast.makeText(MyCarInfoActivity.this,
								" 只有审核通过的帖子才能设置为已转出 ...",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2: // 删除
					delMyCarinfo(car);
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 在售车辆底部弹出框
	 */
	private void salingCarDalog(final CarDetail car) {
		final Intent intent = new Intent(this, CarDetailsActivity.class);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 指定下拉列表的显示数据
		final String[] itemsName = { "查看", "设置为已转出", "删除" };
		builder.setItems(itemsName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // 查看
					if (car != null) {
						intent.putExtra("carId", car.getObjectId());
						intent.putExtra("isAdmin", currentUser.getIsAdmin());
						startActivity(intent);
					} else {
						Toast.makeText(MainActivity.instance, "服务器睡着了...", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 1:// 设置为已转出
					if (car.getFlag() == 1) {
						// Moves an approved listing (flag 1) to flag 3, the state titled 已转车.
						updateCarState(car, 3);
					} else {
						Toast.makeText(MyCarInfoActivity.this,
								" 只有审核通过的帖子才能设置为已转出 ...",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2: // 删除
					delMyCarinfo(car);
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 未通过车底部弹出框
	 * 
	 * @param car
	 */
	private void noPassCarDalog(final CarDetail car) {
		final Intent intent = new Intent(this, CarDetailsActivity.class);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// This menu has only two items, and its view action passes no isAdmin extra.
		final String[] itemsName = { "查看", "删除" };
		builder.setItems(itemsName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if (car != null) {
						intent.putExtra("carId", car.getObjectId());
						startActivity(intent);
					} else {
						Toast.makeText(MainActivity.instance, "服务器睡着了...", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 1: // 删除
					delMyCarinfo(car);
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 刪除我的车辆信息
	 * 
	 * @param car
	 */
	private void delMyCarinfo(CarDetail car) {
		// Both delete callbacks close this progress dialog.
		showDialog(true);
		car.delete(this, new DeleteListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("删除成功");
				// Reloads page 0 for the screen's current flag.
				getCarinfo(0,flag);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("删除失败");
			}
		});
	}

	/**
	 * 更改车辆状态
	 * 
	 * @param car
	 * @param newflag
	 *            新的状态值
	 */
	private void updateCarState(CarDetail car, int newflag) {
		showDialog(true);
		// 设置flag对应值，更新到服务器
		car.setFlag(newflag);
		car.update(this, new UpdateListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				Toast.makeText(MyCarInfoActivity.this, "处理成功", 1000).show();
				// Reloads with the screen's own flag, so a car moved to another state drops out of
				// this list.
				getCarinfo(0, flag);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				Toast.makeText(MyCarInfoActivity.this, "处理失败", 1000).show();
			}
		});
	}

}
