/*
 * Lists Feed records whose flag is 0, newest first and ten per page, in a pull-to-refresh
 * XListView, and lets a manager approve, reject or delete any entry. getCarinfo is the single
 * loading path: resume, pull-down, the reload button and refresh all fetch page 0, which replaces
 * the list, while onLoadMore fetches the next page and appends it. Tapping a row opens a
 * three-choice dialog. Each choice sends one update or delete and then reloads page 0. An approved
 * or rejected feed no longer has flag 0, so it drops out of the reloaded list.
 */
package com.torbetec.car.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.adapter.AIContentAdapter;
import com.torbetec.car.adapter.ReserveCarAdapter;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class ManageFeedFrag extends BaseFragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, ReserveCarAdapter.refreshCallBack {
	/**
	 * Page size used for both the query limit and the skip offset, and to decide whether another
	 * page may exist.
	 */
	private static int pageCount = 10;
	private AIContentAdapter adapter;
	private XListView lv;
	private ArrayList<Feed> feeds = null;
	private Context mContext;
	private View loadingView;
	private View view;
	public static int flag = 1;
	ProgressDialog proDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_my_reserve, container, false);
		mContext = getActivity();

		if (currentUser == null) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView) view.findViewById(R.id.lv_select_car);
		feeds = new ArrayList<Feed>();
		adapter = new AIContentAdapter(mContext, feeds);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page each time the fragment becomes visible, so changes made
		// elsewhere show up on return.
		getCarinfo(0, flag);
	};

	
	/**
	 * Last page requested; onLoadMore advances it, and any page-0 load resets it.
	 */
	int curPage = 0;

	public void getCarinfo(final int page,int flag) {
		System.out.println("getCarinfo............");
		curPage = page;
		UI_Helper.showLoading(loadingView, mContext);

		BmobQuery<Feed> query = new BmobQuery<Feed>();
		query.order("-createdAt");
		query.setLimit(pageCount);
		query.include("author");
		query.addWhereEqualTo("flag", 0);
		// Skips whole pages already loaded: page 2 gives skip 20, so rows 21 to 30 of the ordered
		// result are returned.
		query.setSkip(pageCount * page);
		query.findObjects(mContext, new FindListener<Feed>() {

			@Override
			public void onSuccess(List<Feed> list) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// A page-0 result replaces the list instead of being appended to it.
				if (page == 0)
					feeds.clear();
				if (list != null) {
					if (list.size() != 0) {
						feeds.addAll(list);
						// A full page of 10 may mean more rows exist, so load-more is enabled; a
						// short page such as 7 means the end was reached.
						if (list.size() < pageCount) {
							lv.setPullLoadEnable(false);
						} else {
							lv.setPullLoadEnable(true);
						}
					} else if (list.size() == 0) {
						lv.setPullLoadEnable(false);
						// The empty view only appears when nothing at all is shown, not when a
						// later page simply comes back empty.
						if (feeds.isEmpty())
							UI_Helper.showIsEmpty(loadingView, reload);
					}
				}
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onError(int code, String msg) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// The failure view carries the reload listener, so the user can retry from page 0.
				UI_Helper.showFaild(loadingView, reload);
				lv.setPullLoadEnable(false);
			}
		});

	}

	/**
	 * Shared by the empty and failure views; clicking it runs a full refresh from page 0.
	 */
	View.OnClickListener reload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	@Override
	public void onRefresh() {
		getCarinfo(0, flag);
	}

	@Override
	public void onLoadMore() {
		// Advances first, so after page 0 this requests page 1, which skips the first 10 rows.
		curPage++;
		getCarinfo(curPage, flag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

		// the list view has a header row, so positions are shifted by one
		final Feed feed = adapter.getItem(position - 1);
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String[] items = new String[] { "通过", "不通过", "删除" };
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The cases follow the order of the items array: 0 approves (flag 1), 1
					// rejects (flag -1), 2 deletes.
					switch (which) {
					case 0:
						updateFeedState(feed, 1);
						break;
					case 1:
						updateFeedState(feed, -1);
						break;
					case 2:
						deleteFeed(feed);
						break;
					default:
						break;
					}

				}
			});
			builder.create().show();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("  erro >>>>>>" + e.toString());
		}

	}

	@Override
	public void refresh() {
		getCarinfo(0, flag);
	}
	private void updateFeedState(Feed feed,int flag){
		showProgress();
		// The flag is set on the local object before the update call, so the update sends the new
		// value.
		feed.setFlag(flag);
    	feed.update(mContext, new UpdateListener() {

			@Override
			public void onSuccess() {
				dissmissProgress();
				Toast.makeText(mContext, "处理成功", 1000).show();
				// Success and failure both reload page 0, so the list always matches the server
				// afterwards.
				refresh();

			}

			@Override
			public void onFailure(int code, String msg) {
				dissmissProgress();
				Toast.makeText(mContext, "处理失败", 1000).show();
				refresh();
			}
		});
	}
	
	private void deleteFeed(Feed feed){
		showProgress();
		// Deleting follows the same pattern as updateFeedState: the progress dialog shows, the
		// call runs, then the dialog closes, a toast appears and page 0 reloads.
		feed.delete(mContext, new DeleteListener() {

			@Override
			public void onSuccess() {
				dissmissProgress();
				Toast.makeText(mContext, "处理成功", 1000).show();
				refresh();

			}

			@Override
			public void onFailure(int code, String msg) {
				dissmissProgress();
				Toast.makeText(mContext, "处理失败", 1000).show();
				refresh();

			}
		});
	}
	private void showProgress() {
		try {
			// The dialog can be cancelled with the back key but not by touching outside it; its
			// content is replaced by the custom progressdialog layout.
			proDialog = ProgressDialog.show(mContext, "上传", "正在上传,请稍等...",
					true, true);
			proDialog.setContentView(R.layout.progressdialog);
			proDialog.setCanceledOnTouchOutside(false);
			proDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("showdialog eroo >>" + e.toString());
		}

	}
	
	private void dissmissProgress() {
		// proDialog stays null if showProgress failed before any dialog was created, so the
		// dismiss is guarded.
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	@Override
	public void finishActivity() {
	}

}
