/*
 * Shows the current user's favourited feeds from Bmob in a pull-to-refresh list, ten at a time.
 * onCreateView builds the list, binds the adapter to the shared feeds list and requests page 0.
 * Pull-to-refresh, the reload button on the empty or failed view, and load-more all go through
 * getMycollectionCarinfo. Its callback replaces or appends rows and decides whether load-more
 * stays on. Tapping a row opens CommentFeedActivity with that Feed.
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
import cn.bmob.v3.datatype.BmobPointer;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.AIContentAdapter;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**我的收藏
 */
public class CollectFeedFragment extends BaseFragment implements XListView.IXListViewListener {
	private View loadingView;
	private View view;
	private Context mContext;
	
	private XListView lv;
	private ArrayList<Feed> feeds = null;
	/**
	 * Page size, used both as the query limit and as the skip step.
	 */
	private static int pageCount = 10;
	private AIContentAdapter adapter;
	Toast mToast;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.collectcar, container, false);
		mContext = getActivity();
		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView)view.findViewById(R.id.lv_select_car);
		feeds = new ArrayList<Feed>();
		// The adapter holds the same feeds list that the query callback fills, so
		// notifyDataSetChanged is enough to show new rows.
		adapter = new AIContentAdapter(MainActivity.instance, feeds);
		lv.setAdapter(adapter);
		// Load-more stays off until a full page has arrived.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position includes the list header
				Feed  collect = (Feed) adapter.getItem(position - 1);
				// A null item shows a toast instead of opening the detail screen.
				if(collect!=null){
					try {
						final Intent intent = new Intent();
						intent.setClass(mContext, CommentFeedActivity.class);
				    	intent.putExtra("data", collect);
				    	mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("collect  erro >>>>>>"+e.toString());
					}

				}else
					Toast.makeText(MainActivity.instance, "服务器睡着了...",	0).show();
			}
		});
		getMycollectionCarinfo(0); 
		return view;
	}
	
	/**
	 * The last page requested, so onLoadMore can ask for the one after it.
	 */
	int curPage = 0;
	public void getMycollectionCarinfo(final int page) {
		System.out.println("getMycollectionCarInfo............");
		curPage = page;
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<Feed> feedQuery = new BmobQuery<Feed>();
		// Selects only feeds that sit in the current user's "favorite" relation.
		feedQuery.addWhereRelatedTo("favorite", new BmobPointer(currentUser)); 
		feedQuery.setLimit(pageCount);
		// For example, page 2 skips 10 × 2 = 20 rows and returns rows 21 to 30.
		feedQuery.setSkip(pageCount * page);
		feedQuery.findObjects(mContext, new FindListener<Feed>() {
			@Override
			public void onSuccess(List<Feed> articles) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// A page-0 result replaces the list, so a refresh never duplicates rows.
				if (page == 0)
					feeds.clear();
				if (articles != null && articles.size() != 0) { 
					feeds.addAll(articles);
					// A short page means the end was reached. For example, 7 rows is less than 10,
					// so load-more is turned off; exactly 10 keeps it on.
					if(articles.size() < pageCount){   
						lv.setPullLoadEnable(false);
					}else{
						lv.setPullLoadEnable(true);
					}
				} else {
					// Nothing more came back, so load-more is turned off; with no rows at all the
					// empty view is shown, and its reload starts again from page 0.
					lv.setPullLoadEnable(false);
					if (feeds.isEmpty())
						UI_Helper.showIsEmpty(loadingView, reload);
				}
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(int errorCode, String msg) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// On failure the failed view is shown, and its button retries from page 0 through
				// reload.
				UI_Helper.showFaild(loadingView, reload);
				lv.setPullLoadEnable(false);
			}
		});
 
	}
	
	android.view.View.OnClickListener reload = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};
	@Override
	public void onRefresh() {
		// Ends any refresh animation still running before the new page-0 request starts.
		if (lv.getPullRefreshing()){
			lv.stopRefresh();
		}
		getMycollectionCarinfo(0);  
	}

	@Override
	public void onLoadMore() {
		// curPage is advanced before the call, which then stores the same value again.
		curPage++;
		getMycollectionCarinfo(curPage);
	}  
}
