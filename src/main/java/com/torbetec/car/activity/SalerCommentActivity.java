/*
 * Lists the comments addressed to one user, whose id comes in the intent extra "userId", in a
 * pull-to-refresh list paged ten at a time. getCarinfoByUserId runs each query, and both refresh
 * and load-more go through it with a page number. Tapping a comment opens the details of the car
 * on that comment's reservation order.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.OrderCommentAdapter;
import com.torbetec.car.domain.OrderComment;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class SalerCommentActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private ArrayList<OrderComment> comments = null;
	private OrderCommentAdapter adapter;
	// 界面元素
	private XListView lv;
	Toast mToast;
	private Context mContext;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_list);
		initTopBarForLeft("评论消息");
		mContext = this;
		// 获取传递消息
		Bundle bundle = getIntent().getExtras();
		// Without a logged-in user the screen closes before any view or query is set up.
		if (currentUser == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (bundle != null && bundle.containsKey("userId")) {
				try {
					userId = bundle.getString("userId");
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			lv = (XListView) findViewById(R.id.lv_select_car);
			comments = new ArrayList<OrderComment>();
			lv.setOnItemClickListener(this);
			lv.setPullLoadEnable(false);
			lv.setPullRefreshEnable(true);
			lv.setXListViewListener(this);
			adapter = new OrderCommentAdapter(mContext, comments, lv);
			lv.setAdapter(adapter);
			// A missing or empty userId leaves the list empty and only shows a toast.
			if (!StringUtils.isEmpty(userId)) {
				getCarinfoByUserId(0, userId);
			} else {
				ShowToast("数据传输错误！");
			}

		}

	}

	/**
	 * Page last requested; onLoadMore advances it and a refresh resets it to 0 via
	 * getCarinfoByUserId.
	 */
	int curPage = 0;

	public void getCarinfoByUserId(final int page, String id) {
		System.out.println("OrderComment............");
		curPage = page;
		showDialog(false);
		BmobQuery<OrderComment> carQuery = new BmobQuery<OrderComment>();
		carQuery.addWhereEqualTo("tUserId", id);
		carQuery.order("-updatedAt");
		// Newest first, pageCount rows per page: page 2 skips 20 and takes up to 10.
		carQuery.setLimit(pageCount);
		// Loads the linked users, the order and the order's car with each comment, so onItemClick
		// can read the car id.
		carQuery.include("tUser,cUser,reserveOrder,reserveOrder.sCar");
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(this, new FindListener<OrderComment>() {
			@Override
			public void onSuccess(List<OrderComment> list) {
				System.out.println("cars  >>>>>>>>>" + list.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				// A refresh (page 0) clears old rows first; later pages append.
				if (page == 0) {
					adapter.clearAll();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
					// A short page ends paging: 7 rows disables pull-up, while exactly 10 leaves
					// it enabled even if nothing more exists.
					if (list.size() < pageCount)
						lv.setPullLoadEnable(false);
					else {
						lv.setPullLoadEnable(true);
					}
				} else {
					ShowToast("暂无数据！");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {
				closeDialog();
				ShowToast("暂无数据！");
				System.out.println("queryNearPeopleAdmin   onError" + msg);
				lv.stopLoadMore();
				lv.stopRefresh();
				lv.setPullLoadEnable(false);
			}
		});
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		getCarinfoByUserId(0, userId);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfoByUserId(curPage, userId);
	}

	@Override
	public void ShowToast(String text) {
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
		// The code treats list position 1 as adapter item 0, so the first comment is read from
		// index 0.
		OrderComment reserve = (OrderComment) adapter.getItem(position - 1);
		String carId = reserve.getReserveOrder().getsCar().getObjectId();
		if (!StringUtils.isEmpty(carId)) {
			// 打开详情界面
			Intent intent = new Intent(mContext, CarDetailsActivity.class);
			intent.putExtra("carId", carId);
			startActivity(intent);
		} else {
			Toast.makeText(mContext, "数据错误...", Toast.LENGTH_SHORT).show();
		}
	}
	private static int pageCount = 10;
}
