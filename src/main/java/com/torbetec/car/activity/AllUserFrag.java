/*
 * Lists all users, most recently updated first, in pages of 300, and lets an operator recompute
 * one user's car counts on the server. Tapping a row opens a confirmation dialog, and confirming
 * starts a chain of three asynchronous steps, each started from the previous step's success
 * callback. The chain counts the user's CarDetail rows, then counts matching ReserveCar rows, then
 * sends both counts to the updateUserCount cloud function. One progress dialog spans the whole
 * chain and is closed by whichever step ends it. Pull-to-refresh reloads from page 0, and
 * load-more appends the next page to the same adapter list.
 */
package com.torbetec.car.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.AllUserAdapter;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.xlist.XListView;
import com.yonyou.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AllUserFrag extends FragmentActivity implements
		XListView.IXListViewListener {
	public static int flag = 1;
	private Context mContext;
	ProgressDialog proDialog;
	/**
	 * This is the page size for the user query; a page that returns fewer rows than this is
	 * treated as the last one.
	 */
	private static int pageCount = 300;
	private AllUserAdapter adapter;
	private TextView back;
	private TextView tvTitle;
	private View loadingView;
	private ArrayList<User> users = new ArrayList<User>();
	private XListView lv;
	int curPage = 0;
	Custom_AlertDialog mdialog = null;

	/**
	 * This handler is given to the empty and failure views so the user can reload from the first
	 * page.
	 */
	View.OnClickListener reload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_over_reserve);
		mContext = this;

		lv = (XListView) findViewById(R.id.lv_select_car);
		lv.setXListViewListener(this);
		back = (TextView) findViewById(R.id.tv_collect_back);

		tvTitle = (TextView) findViewById(R.id.actionbar_title);

		tvTitle.setText("所有用户");

		loadingView = findViewById(R.id.load_view);

		adapter = new AllUserAdapter(mContext, users);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				System.out.println("onItemClick >>>>" + position);
				// The list position is shifted down by one before indexing the adapter, so
				// position 1 maps to the first user.
				User user = (User) adapter.getItem(position - 1);
				if (user != null)
				{
					System.out.println("onItemClick user != null  >>>>" + position);
					showChose(user);
				}

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AllUserFrag.this.finish();
			}
		});

		getCarinfo(0);
	}

	/**
	 * 确认更新用户车辆数目dialog
	 */
	private void showChose(final User user) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("提示");
			// With cancelling and outside touches disabled, only the two buttons can close the
			// dialog.
			mdialog.setCanceledOnTouchOutside(false);
			mdialog.setCancelable(false);

			mdialog.setMessage("更新用户车辆数目");
			mdialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					mdialog.dismiss();

				}
			});

			mdialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();
					getNoSaleNum(user);

				}
			});

			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
			e.printStackTrace();
			System.out.println("onItemClick user != null  >>>>" + e.toString());
		}

	}

	/**
	 * 统计该用户发布的车辆数
	 * 
	 * @param user
	 */
	private void getNoSaleNum(final User user) {
		// The progress dialog opened here stays up on success because the next step continues the
		// chain; it is closed in every failure callback and when updateCount gets its result.
		showDialog();
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		// Cars are matched on the userId column against the user's objectId, and this count later
		// becomes the noSaledCount value.
		carQuery.addWhereEqualTo("userId", user.getObjectId());

		carQuery.count(this, CarDetail.class, new CountListener() {

			@Override
			public void onSuccess(int count) {

				getSaleNum(count, user);
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ToastUtil.showLong(getApplicationContext(), "获取已转车数量错误！");
			}
		});

	}

	/**
	 * 统计该用户作为看车人或车主、state大于1的预约记录数
	 * 
	 * @param noSaleNum
	 * @param user
	 */
	private void getSaleNum(final int noSaleNum, final User user) {

		BmobQuery<ReserveCar> reserveQuery = new BmobQuery<ReserveCar>();
		// Combined with the OR below, the count covers rows with state above 1 where the user is
		// either the viewer or the car owner; for example, a row with state 2 whose carUserId
		// matches is counted, and one with state 1 is not.
		reserveQuery.addWhereGreaterThan("state", 1);

		BmobQuery<ReserveCar> seeUserId = new BmobQuery<ReserveCar>();
		// addWhereStartsWith matches by prefix rather than by equality.
		seeUserId.addWhereStartsWith("seeUserId", user.getObjectId());

		BmobQuery<ReserveCar> saller = new BmobQuery<ReserveCar>();
		saller.addWhereStartsWith("carUserId", user.getObjectId());

		List<BmobQuery<ReserveCar>> ors = new ArrayList<BmobQuery<ReserveCar>>();
		ors.add(seeUserId);
		ors.add(saller);

		reserveQuery.or(ors);

		reserveQuery.count(this, ReserveCar.class, new CountListener() {

			@Override
			public void onSuccess(int count) {
				updateCount(noSaleNum, count, user);
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ToastUtil.showLong(getApplicationContext(), "获取交易数量错误！");
			}
		});

	}

	/**
	 * 更新数量
	 * 
	 * @param saleNum
	 */
	private void updateCount(int noSaledNum, int saleNum, final User user) {

		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		Map miap = new HashMap();
		miap.put("userid", user.getObjectId());
		miap.put("noSaledCount", noSaledNum);
		miap.put("saledCount", saleNum);
		JSONObject json = new JSONObject(miap);

		ace.callEndpoint(getApplicationContext(), "updateUserCount", json,
				new CloudCodeListener() {

					@Override
					public void onSuccess(Object object) {
						System.out.println("云端usertest方法返回:" + object.toString());
						String code = object.toString();
						// On a reply of "1" the user is removed from the list and the title is
						// rebuilt from the list size, so it shows one fewer user; a refresh from
						// page 0 loads that user again.
						if (!TextUtils.isEmpty(code) && code.equals("1")) {
							closeDialog();

							adapter.removeItem(user);

							adapter.notifyDataSetChanged();

							tvTitle.setText("所有用户" + adapter.getDataList().size());
							ToastUtil.showLong(getApplicationContext(), "更新成功！");

						} else {
							closeDialog();
							ToastUtil.showLong(getApplicationContext(),
									"更新失败！！！");
						}

					}

					@Override
					public void onFailure(int code, String msg) {
						closeDialog();
						ToastUtil.showLong(getApplicationContext(),
								"更新失败！！！");

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public void getCarinfo(final int page) {
		System.out.println("getMycollectionCarInfo............");
		curPage = page;

		BmobQuery<User> userQuery = new BmobQuery<User>();

		userQuery.order("-updatedAt");
		userQuery.setLimit(pageCount);

		// Skip is the page number times the page size: page 0 starts at row 0, and page 2 skips
		// 600 rows.
		userQuery.setSkip(pageCount * page);

		userQuery.findObjects(mContext, new FindListener<User>() {

			@Override
			public void onSuccess(List<User> arg0) {
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);

				// A first-page load replaces the list, and later pages append to it.
				if (page == 0) {
					adapter.getDataList().clear();
				}

				if (arg0 != null && arg0.size() != 0) {

					adapter.getDataList().addAll(arg0);

					// A short page turns load-more off; a full page of 300 leaves it on even if no
					// rows remain, and the next, empty result then turns it off.
					if (arg0.size() < pageCount)
						lv.setPullLoadEnable(false);
					else
						lv.setPullLoadEnable(true);
				} else {
					// With no rows, pull-to-load-more is turned off. If the list is left empty, the
					// empty view is shown with a reload handler that restarts from page 0.
					lv.setPullLoadEnable(false);
					if (adapter.getDataList().isEmpty())
						UI_Helper.showIsEmpty(loadingView, reload);
				}

				tvTitle.setText("所有用户" + adapter.getDataList().size());
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onError(int arg0, String arg1) {
				lv.stopLoadMore();
				lv.stopRefresh();

				UI_Helper.hideLoad_Helper(loadingView);
				// On error the list keeps what it already held, load-more is turned off, and the
				// failure view offers the reload handler.
				UI_Helper.showFaild(loadingView, reload);

				lv.setPullLoadEnable(false);

			}
		});
	}

	@Override
	public void onRefresh() {
		getCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getCarinfo(curPage);
	}

	public void showDialog() {
		try {

			// ProgressDialog.show creates and shows an indeterminate dialog that cannot be
			// cancelled; its content is then replaced with the custom layout, and the second show
			// call acts on a dialog that is already showing.
			proDialog = ProgressDialog.show(this, "上传", "正在上传,请稍等...", true,
					false);
			proDialog.setContentView(R.layout.progressdialog);
			proDialog.setCanceledOnTouchOutside(false);
			proDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("showdialog eroo >>" + e.toString());
		}

	}

	public void closeDialog() {
		// The check lets this method be called before showDialog has ever created a dialog.
		if (proDialog != null) {
			proDialog.dismiss();
		}

	}
}
