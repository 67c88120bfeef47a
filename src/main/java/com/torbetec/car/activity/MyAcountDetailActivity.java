/*
 * Lists account entries whose userId matches either the signed-in user or a userId passed in the
 * intent, newest first, with pageCount rows per Bmob query. Pull-to-refresh reloads page 0 and
 * replaces the rows, while load-more asks for the next page and appends it. curPage holds the last
 * page requested, so onLoadMore can step forward from it. Load-more is switched on only after a
 * full page arrives.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.MyAcountAdapter;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户明细列表
 */
public class MyAcountDetailActivity extends BaseActivity implements XListView.IXListViewListener{

	private Context mContext;//上下文对象
	private XListView lv;
	private TextView tvMessage;
	/**
	 * The page size serves as the query limit and also sets the skip offset.
	 */
	private static int pageCount = 10;
	private MyAcountAdapter adapter;
	private ArrayList<AcountBean> acounts = null;
	private String userId;// 用户id
	int curPage = 0; // 当前页的编号，从0开始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount_list);

		mContext = this;// 初始化上下文

		initTopBarForLeft("账户明细");
		lv = (XListView) findViewById(R.id.lv_select_car);
		tvMessage = (TextView) findViewById(R.id.tv_not_collect_car);
		acounts = new ArrayList<AcountBean>();
		adapter = new MyAcountAdapter(mContext, acounts);
		lv.setAdapter(adapter);
		
		currentUser = userManager.getCurrentUser(User.class);
		userId = currentUser.getObjectId();
		
		// 从传过来的intent中取出userId
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// An intent extra replaces the signed-in user's id, so the same screen can list
			// another user's entries.
			if (bundle.containsKey("userId")) {
				userId = getIntent().getStringExtra("userId");
			}
		}
		
		// 设置XListView的相关属性
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(this);
		getAcountInfo(0, userId);
	}

	/**
	 * 获取用户的账户明细,分页(每页pageCount条数据)加载,点击加载更多获取
	 * @param pager 页的编号，从0开始
	 * @param userId 用户id
	 */
	public void getAcountInfo(final int pager, final String userId) {
		System.out.println("AcountBean............");
		// 这个地方获取当前页面的page给curPage，当点击加载更多的时候用
        curPage = pager;

		showDialog(true);
		BmobQuery<AcountBean> carQuery = new BmobQuery<AcountBean>();
		carQuery.addWhereEqualTo("userId", userId);
		carQuery.order("-createdAt");// 排序
		carQuery.setLimit(pageCount); // 获取指定查询条数
		carQuery.include("aUser");// 获取关联的表的数据
		// Skip is pageCount times the page number, so page 2 skips 20 rows and returns rows 21 to
		// 30 in newest-first order.
		carQuery.setSkip(pageCount * pager); // 获取第pager页的数据
		carQuery.findObjects(this, new FindListener<AcountBean>() {

			@Override
			public void onSuccess(List<AcountBean> list) {
				closeDialog();
				// 停止加载更多
	            lv.stopLoadMore();
	            lv.stopRefresh();
	            // 如果是刷新数据，清空数据列表
	            if(pager == 0){
	            	acounts.clear();
	            }
				
				if (list != null && list.size() != 0) {
					// 注意这儿必须使用addAll
					adapter.getDataList().addAll(list);
					// 如果查询到的数据条数等于每页可以展示的数据的个数就设置上拉加载更多
					if (list.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				} else {
					ShowToast("暂无数据！");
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

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onRefresh() {
		getAcountInfo(0, userId);
	}

	@Override
	public void onLoadMore() {
		// curPage is advanced here and written back inside getAcountInfo. A refresh sets it to 0,
		// so load-more then continues from page 1.
		curPage ++;
		getAcountInfo(curPage, userId);
		
	}
}
