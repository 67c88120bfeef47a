/*
 * Shows a paged, searchable list of buy requests fetched from Bmob and opens different actions for
 * each row depending on who is logged in. getCarinfo is the single loader: search,
 * pull-to-refresh, load-more, the reload button and outside refresh requests all funnel into it.
 * It fills the shared cars list through the adapter. Tapping a row picks a menu or screen from
 * currentUser's admin flag and ownership. For an owner, "mark complete" chains updateQiugou, then
 * updateBuyerMoney, then saveBuyerAccount. The progress dialog stays up until the chain's last
 * callback, and every ending reloads page 0.
 */
package com.torbetec.car.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.activity.BaseFragment;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.QiugouDetailActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ShowSendCarActivity;
import com.torbetec.car.adapter.QiuGouAdapter;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.OnRefreshListener;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyFragment2 extends BaseFragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, OnRefreshListener {

	private View view;
	private XListView lv;
	private View loadingView;
	private LinearLayout relSearch;
	private Button btnSearch;
	private ClearEditText cl_search;
	

	private QiuGouAdapter adapter;
	/**
	 * Backing list handed to QiuGouAdapter at creation; later changes go through adapter.addAll
	 * and clearAll.
	 */
	private ArrayList<BuyCarEndity> cars = null;

	/**
	 * Zero-based index of the last page requested; getCarinfo overwrites it with whatever page it
	 * is asked for.
	 */
	int curPage = 0;
	/**
	 * Page size, used both as the query limit and as the threshold for deciding whether another
	 * page may exist.
	 */
	private static int pageCount = 10;

	private Context mContext;
	/**
	 * Substring filter on carInfo; null or empty means no filter.
	 */
	private String nameKey = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.frag_qiugou_list, container, false);
		mContext = getActivity();
		// Registers this fragment on MainActivity's static field so the activity can call back
		// into it.
		MainActivity.refreshListener = this;

		relSearch = (LinearLayout) view.findViewById(R.id.rel_search_qiugou);
		relSearch.setVisibility(View.VISIBLE);

		loadingView = view.findViewById(R.id.load_view);
		lv = (XListView) view.findViewById(R.id.lv_select_car);
		btnSearch = (Button) view.findViewById(R.id.btn_search);
		cl_search = (ClearEditText) view.findViewById(R.id.cl_search);

		cars = new ArrayList<BuyCarEndity>();
		adapter = new QiuGouAdapter(mContext, cars,lv);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// Load-more stays off until a first full page arrives; onSuccess turns it on or off from
		// the page size.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeInputPanel();
				String name= cl_search.getText().toString();
				// A filter is only used for input of two or more characters; for example "a"
				// clears nameKey and reloads the unfiltered first page.
				if(!TextUtils.isEmpty(name)){
					if(name.length()>1){
						nameKey = name;
						getCarinfo(0);
					}else{
						nameKey = null;
						getCarinfo(0);
					}
				}else{
					nameKey = null;
					getCarinfo(0);
				}
			}
		});
		
		// Initial load of page 0, which also shows the loading view.
		getCarinfo(0);


		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void closeInputPanel() {
		try {
			
			InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {

		}
	}
	
	
	public void getCarinfo(final int page) {
		System.out.println("getCarinfo............");
		// onLoadMore increments curPage before calling here, so this assignment keeps it equal to
		// the page actually loaded.
		curPage = page;
		if (page == 0) {
			UI_Helper.showLoading(loadingView, mContext);
		}

		BmobQuery<BuyCarEndity> carQuery = new BmobQuery<BuyCarEndity>();
		carQuery.order("-updatedAt");
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		// Skip is page times 10, so page 2 skips 20 rows and returns rows 21 to 30, newest update
		// first.
		carQuery.setSkip(pageCount * page);
		
		// When a filter is set, results are limited to rows whose carInfo contains the filter
		// text.
		if(!TextUtils.isEmpty(nameKey)){
			carQuery.addWhereContains("carInfo", nameKey);
		}

		carQuery.findObjects(mContext, new FindListener<BuyCarEndity>() {

			@Override
			public void onSuccess(List<BuyCarEndity> carList) {
				lv.stopLoadMore();
				lv.stopRefresh();

				if (page == 0) {
					UI_Helper.hideLoad_Helper(loadingView);
				}
				// Page 0 replaces the list contents, while later pages append to them.
				if (page == 0)
					adapter.clearAll();
				// A short page (fewer than 10 rows) means the end has been reached, so load-more
				// is disabled. An empty first page shows the empty view with a reload button, and
				// an empty later page only disables load-more.
				if (carList != null && carList.size() != 0) {

					adapter.addAll(carList);
					if (carList.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				} else if (page == 0)
					UI_Helper.showIsEmpty(loadingView, reload);
				else
					lv.setPullLoadEnable(false);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {

				lv.stopLoadMore();
				lv.stopRefresh();
				// On failure the failure view replaces the list area whatever page was requested,
				// and load-more is turned off.
				UI_Helper.hideLoad_Helper(loadingView);
				UI_Helper.showFaild(loadingView, reload);
				lv.setPullLoadEnable(false);
			}
		});

	}

	/**
	 * Shared by the empty and failure views: it clears the search and reloads from page 0.
	 */
	View.OnClickListener reload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	@Override
	public void onRefresh() {
		// A pull-to-refresh drops any active search, clearing both the stored filter and the
		// visible text.
		nameKey = null;
		cl_search.setText("");
		getCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfo(curPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

		// Treats list position 1 as adapter index 0, so row positions are offset by one from
		// adapter indices.
		final BuyCarEndity car = (BuyCarEndity) adapter.getItem(position - 1);
		final String carId = car.getObjectId();
		if(currentUser != null){
			// Admins always get the two-item menu; index 0 opens the submitted cars screen and
			// index 1 opens the request detail, both keyed by carId.
			if (currentUser.getIsAdmin()!=null &&currentUser.getIsAdmin()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setItems(new String[] { "查看投递车辆", "查看求购信息" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								switch (which) {

								case 0:
									Intent intent1 = new Intent(mContext,
											ShowSendCarActivity.class);
									intent1.putExtra("carId", carId);
									startActivity(intent1);
									break;
								case 1:
									Intent intent2 = new Intent(mContext,
											QiugouDetailActivity.class);
									intent2.putExtra("carId", carId);
									startActivity(intent2);
									break;
								default:
									break;
								}
							}
						});

				builder.create().show();
			}else {
				/**是自己的求购**/
				if(car.getUserId().equals(currentUser.getObjectId())){
					
					/**已设置为完成的求购**/
					if(car.getFlag()==3){
						// This branch covers the owner's own request. Flag 3 is the value
						// updateQiugou writes on completion, so a completed request shows only the
						// two view options.
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setItems(new String[] { "查看投递车辆", "查看求购信息" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										switch (which) {

										case 0:
											Intent intent1 = new Intent(mContext,
													ShowSendCarActivity.class);
											intent1.putExtra("carId", carId);
											startActivity(intent1);
											break;
										case 1:
											Intent intent2 = new Intent(mContext,
													QiugouDetailActivity.class);
											intent2.putExtra("carId", carId);
											startActivity(intent2);
											break;
										default:
											break;
										}
									}
								});

						builder.create().show();
					}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					// An open request owned by the user gets a three-item menu, in which index 1
					// marks it complete and the detail option moves to index 2.
					builder.setItems(new String[] { "查看投递车辆", "设置为已完成", "查看求购信息" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									switch (which) {

									case 0:
										Intent intent1 = new Intent(mContext,
												ShowSendCarActivity.class);
										intent1.putExtra("carId", carId);
										startActivity(intent1);
										break;
									case 1:
										updateQiugou(car);
										break;
									case 2:
										Intent intent2 = new Intent(mContext,
												QiugouDetailActivity.class);
										intent2.putExtra("carId", carId);
										startActivity(intent2);
										break;
									default:
										break;
									}
								}
							});

					builder.create().show();
					}
				}else{
					// Non-owners go straight to the detail screen, provided the row has an object
					// id.
					if(carId!=null&&carId.length()>0){
						Intent intent2 = new Intent(mContext,QiugouDetailActivity.class);
						intent2.putExtra("carId", carId);
						startActivity(intent2);
					}else{
						ShowToast("系统出现错误！");
					}
				}
				
			}
		}else{
			// Without a logged-in user, the same direct-to-detail path is used.
			if(carId!=null&&carId.length()>0){
				Intent intent2 = new Intent(mContext,QiugouDetailActivity.class);
				intent2.putExtra("carId", carId);
				startActivity(intent2);
			}else{
				ShowToast("系统出现错误！");
			}
		}

	}

	/**
	 * 将求购设置为已完成，已付定金时返还定金
	 */
	private void updateQiugou(final BuyCarEndity buy) {
		// The dialog shown here is closed by whichever callback ends the chain: this one's
		// failure, updateBuyerMoney's failure, or saveBuyerAccount's result.
		showDialog();
		// A fresh object carrying only the flag, updated by the listing's object id.
		final BuyCarEndity qiugou = new BuyCarEndity();
		qiugou.setFlag(3);
		qiugou.update(mContext, buy.getObjectId(), new UpdateListener() {

			@Override
			public void onSuccess() {
				// A null deposit flag counts as unpaid, and the chain ends here with a reload.
				if (buy.getHasPayOrdder() != null && buy.getHasPayOrdder()) {
					// Passes a fixed amount of 1000 and record type 13 into the account update.
					updateBuyerMoney(1000f, 13);

				} else {
					closeDialog();
					ShowToast("更新成功！，定金已返还！");
					getCarinfo(0);

				}
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("更新失败！");
				getCarinfo(0);
			}
		});

	}
	/**
	 * 更新购买用户的账户并添加资金记录
	 */
	private void updateBuyerMoney(final float buyerMoney,
			final int updateAcountType) {
		final User newUser = new User();
		// Atomically increments the money field of currentUser (not the listing's user) by the
		// given amount.
		newUser.increment("money", buyerMoney);
		newUser.update(mContext, currentUser.getObjectId(),
				new UpdateListener() {

					@Override
					public void onSuccess() {

						// The account record is written only after the balance update succeeds, so
						// a failed increment leaves no record.
						saveBuyerAccount(buyerMoney, updateAcountType);
					}

					@Override
					public void onFailure(int code, String msg) {
						closeDialog();
						ShowToast("更新失败！");
						getCarinfo(0);
					}
				});

	}
	/**
	 * 添加账户资金流动记录
	 */
	private void saveBuyerAccount(float money, int type) {
		// The record stores both the user id and the user object together with the amount and type
		// that were passed through.
		final AcountBean acount = new AcountBean();
		acount.setUserId(currentUser.getObjectId());
		acount.setaUser(currentUser);
		acount.setType(type);
		acount.setMoney(money);
		acount.save(mContext, new SaveListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("更新成功！，定金已返还！");
				getCarinfo(0);
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("更新失败！");
				getCarinfo(0);
			}
		});
	}

	/**
	 * 更新数据
	 */
	@Override
	public void onResultFresh() {
		// Outside refresh requests reload page 0 but, unlike onRefresh, keep the current search
		// filter.
		getCarinfo(0);
	}

}
