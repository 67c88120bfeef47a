/*
 * Admin screen that finds a user by an 11-character phone number typed in the search box and lists
 * that user's car records from Bmob, most recently updated first. Each text change of exactly 11
 * characters runs getUserId, which stores the first matching user's objectId in the static userId
 * and then calls getCarinfoByUserId(0). Results come in pages of pageCount; curPage remembers the
 * last page asked for, so onLoadMore continues from it and onRefresh starts again at page 0 for
 * the same userId. Tapping a row opens CarDetailsActivity with that car's objectId as "carId".
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class ManageSearchActivity extends BaseActivity implements XListView.IXListViewListener {
	public static Context mContext;
	private LinearLayout llBack;
	private LinearLayout layoutSearch;
	private RelativeLayout rlOrder;
	/**
	 * Page size, used both as the query limit and as the skip multiplier.
	 */
	private static int pageCount = 10;

	private TextView tvOrderby;
	private XListView lv;
	private BuycarAdapter adapter;

	private ClearEditText cl_search;// 搜索条件

	private volatile ArrayList<CarDetail> cars = null;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mContext = this;
		llBack = (LinearLayout) findViewById(R.id.linear_back);
		layoutSearch = (LinearLayout) findViewById(R.id.title_main);
		// The title search bar is hidden here; searching goes through cl_search only.
		layoutSearch.setVisibility(View.GONE);
		cl_search = (ClearEditText) findViewById(R.id.cl_search);
		cl_search.setHint("请输入用户电话");
		rlOrder = (RelativeLayout) findViewById(R.id.rl_order_title);
		tvOrderby = (TextView) findViewById(R.id.tv_orderby_title);

		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		cl_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phone = s.toString();
				if (!TextUtils.isEmpty(phone)) {
					// Only a length of exactly 11 starts a lookup, so 10 or 12 characters do
					// nothing. Each edit that leaves 11 characters starts a new lookup.
					if (phone.length() == 11) {
						getUserId(phone);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tvOrderby.setText("默认排序");

		lv = (XListView) findViewById(R.id.listview_all_car_info);
		// Load-more stays off until a full page has arrived.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.pullRefreshing();
		cars = new ArrayList<CarDetail>();
		adapter = new BuycarAdapter(mContext, cars, lv);
		lv.setAdapter(adapter);
		// 点击跳转到车详情页面
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of the adapter's list, so the row at position 1
				// reads element 0.
				String carId = adapter.getCars().get(position - 1)
						.getObjectId();
				if (carId != null && carId.length() > 0) {
					Intent intent = new Intent(mContext,
							CarDetailsActivity.class);
					intent.putExtra("carId", carId);
					startActivity(intent);
				} else {
					Toast.makeText(mContext, "服务器睡着了...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Last page requested; set on every query and advanced by onLoadMore.
	 */
	int curPage = 0;
	/**
	 * Static and written only by getUserId, so it is null until the first successful lookup.
	 */
	private static String userId;
	/**
	 * The leading minus sorts by updatedAt in descending order.
	 */
	private String orderBy = "-updatedAt";

	public void getCarinfoByUserId(final int page) {
		System.out.println("getCarinfo............");
		curPage = page;

		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.addWhereEqualTo("userId", userId);
		carQuery.order(orderBy);
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		// Skip grows by one page each time, e.g. page 3 skips 30 and returns rows 31 to 40.
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(ManageSearchActivity.this,
				new FindListener<CarDetail>() {
					@Override
					public void onSuccess(List<CarDetail> carList) {
						System.out.println("cars  >>>>>>>>>" + carList.size());
						closeDialog();
						lv.stopLoadMore();
						lv.stopRefresh();
						// Page 0 replaces the list; later pages append to it.
						if (page == 0) {
							adapter.clearAll();
						}
						if (carList != null) {
							if (carList.size() != 0) {
								adapter.addAll(carList);
								// A short page means the end was reached, e.g. 7 results turn
								// load-more off. A page of exactly 10 turns it on, and the next
								// load may then come back empty and show the no-data toast.
								if (carList.size() < pageCount) {
									lv.setPullLoadEnable(false);
								} else {
									lv.setPullLoadEnable(true);
								}
							} else if (carList.size() == 0) {
								ShowToast("暂无数据！");
							}
						} else {
							ShowToast("暂无数据！");
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(int code, String msg) {
						closeDialog();
						lv.stopLoadMore();
						lv.stopRefresh();
						ShowToast("暂无数据！");
						System.out.println("queryNearPeopleAdmin   onError"
								+ msg);
						// After an error only pull-to-refresh can start a new query.
						lv.setPullLoadEnable(false);
					}

				});
	}

	private void getUserId(String phone) {
		showDialog(true);
		BmobQuery<User> query = new BmobQuery<User>();
		// The phone number is matched against the username field.
		query.addWhereEqualTo("username", phone);
		query.findObjects(mContext, new FindListener<User>() {
			@Override
			public void onError(int arg0, String msg) {
				closeDialog();
				ShowToast("网络出错 :" + msg);
			}

			@Override
			public void onSuccess(List<User> userList) {
				if (userList.size() > 0) {
					userId = userList.get(0).getObjectId();
					// The dialog opened above stays up through the car query and is closed in its
					// callbacks.
					getCarinfoByUserId(0);
				} else {
					closeDialog();
					ShowToast("没有该用户！");
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		lv.pullRefreshing();
		getCarinfoByUserId(0);

	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfoByUserId(curPage);
	}

	@Override
	protected void onDestroy() {
		// Clears the static context only if it still points to this instance, so a newer
		// instance's value is left alone.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
}
