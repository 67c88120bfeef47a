/*
 * Shows the current user's collected cars as a paged pull-to-refresh list, ten per page, fetched
 * from Bmob with the referenced car included. Page 0 replaces the adapter's contents and later
 * pages append to it. Load-more stays enabled only while a full page comes back. Tapping an item
 * offers view or delete; deleting asks for confirmation, removes the record and reloads from page
 * 0.
 */
package com.torbetec.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.R;
import com.torbetec.car.adapter.CollectCarAdapter;
import com.torbetec.car.domain.CollectCar;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class CollectCarFragment extends BaseFragment implements XListView.IXListViewListener {
	/**
	 * Page size and skip step, so page n starts at item 10·n.
	 */
	private static int pageCount = 10;
	private View view;
	private View loadingView; // 加载页面
	private XListView lv;
	private Context mContext;
	private CollectCarAdapter adapter;
	private ArrayList<CollectCar> orders = null;
	Toast mToast;
	/**
	 * Last page requested; onLoadMore increments it before fetching.
	 */
	int curPage = 0;
	public static int flag=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.collectcar, container, false);
		
		this.mContext = getActivity();
		
		this.loadingView = view.findViewById(R.id.load_view);
		
		this.lv = (XListView) view.findViewById(R.id.lv_select_car);
		this.orders = new ArrayList<CollectCar>();
		this.adapter = new CollectCarAdapter(mContext, orders);
		this.lv.setAdapter(adapter);
		
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
				
				// The list position is shifted down by one to index the adapter; a null item shows
				// a toast instead of the menu.
				final CollectCar collect = (CollectCar) adapter.getItem(position-1);
				if(collect != null){
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);

						String[] items = 
									new String[] { "查看", "删除" };
						
						builder.setItems(items, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(mContext,CarDetailsActivity.class);
											// Passes the referenced car's object id, which is
											// available because the query includes "cCar".
											intent.putExtra("carId", collect.getcCar().getObjectId());
											startActivity(intent);
											break;
										case 1:
											AlertDialog.Builder dgDialog = new AlertDialog.Builder(mContext);
											dgDialog.setTitle("删除对话框");
											dgDialog.setMessage("确认删除吗？");
											dgDialog.setPositiveButton("确认", new DialogInterface.OnClickListener(){
												public void onClick(
														DialogInterface dialog,
														int which) {
													delMyCollectionCarinfo(collect);
												}
											});
											dgDialog.setNegativeButton("取消", new DialogInterface.OnClickListener(){
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											});
											dgDialog.create();
											dgDialog.show();
											
											break;
										}
									}
								});
						builder.create().show();
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("collect  erro >>>>>>"+e.toString());
					}
				}else{
					Toast.makeText(MainActivity.instance,"服务器睡着了...",Toast.LENGTH_SHORT).show();
				}
			}
		});

		this.getMycollectionCarinfo(0);
		return view;
	}

	/**
	 * Records the page, shows the loading view and queries the collections whose userId is the
	 * current user's objectId; for example page 2 skips 20 records and takes up to 10.
	 */
	public void getMycollectionCarinfo(final int page) {
		System.out.println("getMycollectionCarInfo............");
		this.curPage= page;
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<CollectCar> carQuery = new BmobQuery<CollectCar>();
		carQuery.addWhereEqualTo("userId", currentUser.getObjectId());
		carQuery.setLimit(pageCount);
		carQuery.include("cCar");
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(mContext, new FindListener<CollectCar>() {

			@Override
			public void onSuccess(List<CollectCar> cars) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);

				// The adapter is cleared only for page 0 and only inside the callback, so the old
				// list stays visible until new data arrives.
				if (page == 0) {
					adapter.clearAll();
				}

				// An empty page stops further loading; the empty view with a reload action appears
				// only for page 0, so an empty later page leaves the list as it is.
				if (cars == null || cars.size() == 0) {
					lv.setPullLoadEnable(false);
					if (page == 0)
						UI_Helper.showIsEmpty(loadingView, reload);
				} else {
					adapter.addAll(cars);
					// A short page, for example 7 of 10, is taken as the last one.
					if(cars.size()<pageCount){
						lv.setPullLoadEnable(false);
					}else{
						lv.setPullLoadEnable(true);

					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				UI_Helper.showFaild(loadingView, reload);
				lv.setPullLoadEnable(false);
			}
		});
	}
	
	private void delMyCollectionCarinfo(CollectCar collectCar){
		showDialog();
		collectCar.delete(mContext,new DeleteListener (){

			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("删除成功");
				// Reloads from page 0 so the deleted item disappears and paging starts over.
				onRefresh();
			}
			
			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("删除失败");
			}
		});
	}

	/**
	 * Shared by the empty and failure views so either one can retry from page 0.
	 */
	View.OnClickListener reload = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	@Override
	public void onRefresh() {
		// Ends a running pull-refresh animation before reloading; the callback also stops it.
		if (lv.getPullRefreshing()) {
			lv.stopRefresh();
		}
		getMycollectionCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		// Advances the page, then fetches it; the callback appends the results to the list.
		curPage++;
		getMycollectionCarinfo(curPage);
	}



}
