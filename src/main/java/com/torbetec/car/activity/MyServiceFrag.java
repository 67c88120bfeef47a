/*
 * Lists service records whose userName equals the logged-in user's username, ten per query with
 * the most recently updated first. The owner can view a service's buyers, view the service or
 * delete it. onCreateView hides the search bar, turns both pull gestures off and loads page 0 only
 * when a user is logged in. getCarinfo runs the Bmob query, and its callback clears the list on
 * page 0 and appends results. A row tap opens a three-item dialog, and a successful delete reloads
 * page 0.
 */
package com.torbetec.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.ServiceAdapter;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyServiceFrag extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private static int pageCount = 10;
	private ServiceAdapter adapter;
	private ArrayList<ServiceEndity> cars = null;
	private XListView lv;
	private LinearLayout linear_qiugou;
	private View view, loadingView;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_qiugou_list, container, false);
		mContext = getActivity();
		if (currentUser == null) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
		}
		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView) view.findViewById(R.id.lv_select_car);
		linear_qiugou = (LinearLayout) view
				.findViewById(R.id.rel_search_qiugou);
		// The shared layout includes a search bar that this screen hides.
		linear_qiugou.setVisibility(View.GONE);
		cars = new ArrayList<ServiceEndity>();
		adapter = new ServiceAdapter(mContext, cars,lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setPullLoadEnable(false);
		// Neither gesture is turned on anywhere in this class, so reloads come from the reload
		// button and from a successful delete.
		lv.setPullRefreshEnable(false);
		lv.setXListViewListener(this);
		// getCarinfo uses currentUser without checking it, so the first load is guarded here.
		if (currentUser != null) {
			getCarinfo(0);
		}
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	int curPage = 0;

	public void getCarinfo(final int page) {
		System.out.println("getCarinfo............");
		curPage = page;
		UI_Helper.showLoading(loadingView, mContext);
		BmobQuery<ServiceEndity> carQuery = new BmobQuery<ServiceEndity>();

		// Matches on the username string, not on a user object id.
		carQuery.addWhereEqualTo("userName", currentUser.getUsername());
		carQuery.order("-updatedAt");
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		// Skip is pageCount * page, so page 1 starts at record 11.
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(mContext, new FindListener<ServiceEndity>() {

			@Override
			public void onSuccess(List<ServiceEndity> result) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				if (page == 0)
					adapter.clearAll();
				if (result != null && result.size() != 0) {
					adapter.addAll(result);
				} else {
					// Any empty result, whatever the page, shows the empty view with a reload
					// button.
					UI_Helper.showIsEmpty(loadingView, reload);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int arg0, String arg1) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				UI_Helper.showFaild(loadingView, reload);
				// After a failure load-more is off, and only the reload button fetches again.
				lv.setPullLoadEnable(false);
			}
		});
	}

	View.OnClickListener reload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	@Override
	public void onRefresh() {
		getCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfo(curPage);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The code treats list position 1 as adapter item 0, so one is subtracted.
		final ServiceEndity service = (ServiceEndity) adapter.getItem(arg2 - 1);
		final String carId = service.getObjectId();
		// TextUtils.isEmpty rejects both null and an empty id.
		if (!TextUtils.isEmpty(carId)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			String state[];
			// Label order fixes which: 0 views buyers, 1 views the service and 2 deletes it.
			state = new String[] { "查看购买用户", "查看服务", "删除"};
			builder.setItems(state, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intent1 = new Intent(mContext,
								BuyServiceUserFrag.class);
						// Both view actions pass the service's object id under the key servId.
						intent1.putExtra("servId", carId);
						startActivity(intent1);
						break;
					case 1:
						// Reads the same object id that the outer carId already holds.
						String carId = service.getObjectId();
						Intent intent2 = new Intent(mContext,
								ServiceDetailActivity.class);
						intent2.putExtra("servId", carId);
						startActivity(intent2);
						break;
					case 2:
						// Passes the service object itself, so the delete does not depend on list
						// positions.
						deleteService(service);
						break;
					default:
						break;
					}
				}
			});
			builder.create().show();
		} else {
			ShowToast("系统出现错误！");
		}

	}

	private void deleteService(final ServiceEndity service) {
		// The progress dialog opened here is closed in both delete callbacks.
		showDialog();
		service.delete(mContext, new DeleteListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("删除成功！");
				// Reloads from page 0 so the deleted row disappears.
				getCarinfo(0);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("删除失败！");
			}
		});
	}

}
