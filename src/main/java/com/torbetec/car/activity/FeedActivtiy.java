/*
 * Lists Feed records whose flag equals 1, newest first, in pages of 10, and opens one for
 * commenting on tap. Pull-to-refresh resets pageNum to 0 and loads the first page, and load-more
 * fetches the next page. fetchData advances pageNum when it builds the query and steps it back
 * when a page comes back empty or the request fails. Opening an item or publishing a new one needs
 * a logged-in user; otherwise LoginActivity is started.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.R;
import com.torbetec.car.adapter.AIContentAdapter;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.utils.ActivityUtil;
import com.torbetec.car.view.HeaderLayout;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 同行说
 * 
 */
public class FeedActivtiy extends BaseActivity implements XListView.IXListViewListener {

	private Context mContext;
	private AIContentAdapter mAdapter;// 自定义适配器
	/**
	 * Count of pages requested so far; fetchData increments it as it builds the skip, so it is 1
	 * while the first page's result is handled.
	 */
	private int pageNum;
	private ArrayList<Feed> mListItems;// 数据集合
	private XListView actualListView;// listview控件

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_qiangcontent);

		pageNum = 0;
		mContext = this;
		this.initView();
		onRefresh();
	}


	private void initView() {
		initTopBarForBoth("同行说", "发布", new HeaderLayout.onRightImageButtonClickListener(){
			@Override
			public void onClick() {
				if (currentUser != null) {
					// 发布 同行说 内容
					startActivity(new Intent(mContext, PublishFeedActivity.class));
				} else {// 提醒登录
					ShowToast("您没有登录!");
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		
		actualListView = (XListView)findViewById(R.id.list_qiang);
		// Load-more stays off until a full page of 10 has arrived.
		actualListView.setPullLoadEnable(false);
		// 允许下拉
		actualListView.setPullRefreshEnable(true);
		// 设置监听器
		actualListView.setXListViewListener(this);

		mListItems = new ArrayList<Feed>();
		// 添加并且显示
		mAdapter = new AIContentAdapter(mContext, mListItems);
		actualListView.setAdapter(mAdapter);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
				if (currentUser != null) {
					// 查看 同行说 内容，并进行评论
					Intent intent = new Intent();
					intent.setClass(mContext, CommentFeedActivity.class);
					// The click position is shifted down by one before indexing, so position 1
					// maps to the first feed in mListItems.
					intent.putExtra("data", mListItems.get(pos - 1));
					startActivity(intent);
				}else{//用户没登录,提示
					ShowToast("您没有登录!");
					startActivity(new Intent(mContext,LoginActivity.class));
					// For an item click this screen also closes, unlike the publish button's login
					// path.
					finish();
				}
			}
		});
	}
	
	
	public void fetchData(){
		
		// 查询对象
		BmobQuery<Feed> query = new BmobQuery<Feed>();
		
		// 按时间降序查询
		query.order("-createdAt");

		// 每页数据条数
		query.setLimit(10); 
		
		// 查第几页
		query.setSkip(pageNum++ * 10);
		
		// 联合查询作者信息
		query.include("author");
		
		
		query.addWhereEqualTo("flag", 1);
			
		query.findObjects(mContext, new FindListener<Feed>() {
			@Override
			public void onSuccess(List<Feed> users) {
				actualListView.stopLoadMore();
				actualListView.stopRefresh();
				// pageNum of 1 means the first page just arrived, so the old items from before a
				// refresh are dropped.
				if(pageNum == 1){ // 第一页时，清除已经加载好的数据
					mListItems.clear();
				}
				
				System.out.println("pageNum === "+pageNum);
				System.out.println("setSkip === "+(pageNum - 1) * 10);
				
				if (users.size() != 0) {
					// 每页数据显示条数，这里设置为10
					if(users.size() < 10){
						actualListView.setPullLoadEnable(false);
					}else{
						actualListView.setPullLoadEnable(true);
					}
					mListItems.addAll(users);
					mAdapter.notifyDataSetChanged();
				}else{
					actualListView.setPullLoadEnable(false);
					ActivityUtil.show(mContext, "暂无数据~");
					// Rolling back keeps the next load-more asking for the same skip instead of
					// jumping past it.
					pageNum--;
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
				// A failed request rolls the page back in the same way, so the same page is
				// requested again.
				pageNum--;
				actualListView.stopLoadMore();
				actualListView.stopRefresh();
			}
		});
		
	}

	@Override
	public void onRefresh() {
		pageNum = 0;
		fetchData();
	}

	@Override
	public void onLoadMore() {
		fetchData();
	}

}
