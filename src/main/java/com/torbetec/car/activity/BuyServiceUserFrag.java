/*
 * Shows a paged, pull-to-refresh list of the purchase records for a single service, newest first,
 * each with its buying user. The service id arrives as the "servId" extra. getCarinfo loads one
 * page of ten and either replaces the list or appends to it. Refresh, load-more and the reload
 * button on the empty or failure view all go back through getCarinfo, and curPage records which
 * page was asked for last. Tapping a row opens the buyer's profile.
 */
package com.torbetec.car.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.ServiceUserAdapter;
import com.torbetec.car.domain.BuyService;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买某项服务的用户列表
 */
public class BuyServiceUserFrag extends FragmentActivity implements
		XListView.IXListViewListener {

	/**
	 * flag is not read or written anywhere in this class.
	 */
	public static int flag = 1; 
	private ArrayList<BuyService> users = new ArrayList<BuyService>();
	private XListView lv;
	private View loadingView;
	private ServiceUserAdapter adapter;
	ProgressDialog proDialog;
	/**
	 * Also serves as the end-of-data test: a page shorter than this turns off load-more.
	 */
	private static int pageCount = 10;
	private TextView back, tvTitle;
	private String servId;

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_over_reserve);
		mContext = this;

		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("servId")) {
			try {
				servId = extras.getString("servId");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

		lv = (XListView) findViewById(R.id.lv_select_car);
		lv.setXListViewListener(this);

		back = (TextView) findViewById(R.id.tv_collect_back);
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
		tvTitle.setText("购买用户");
		loadingView = findViewById(R.id.load_view);
		adapter = new ServiceUserAdapter(mContext, users);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("onItemClick >>>>" + position);
				// List positions are offset by one from adapter indices, so tapping position 1
				// shows adapter item 0.
				User user = ((BuyService) adapter.getItem(position - 1))
						.getBuyUser();
				if (user != null) {
					Intent intent = new Intent();
					intent.setClass(mContext, SalerInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getCarinfo(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	int curPage = 0;
	/**
	 * Used as the retry action on the empty and failure views. It reloads from page 0.
	 */
	View.OnClickListener reload = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			onRefresh();

		}
	};

	/** 分页获取购买该服务的用户 */
	public void getCarinfo(final int page) {
		System.out.println("getMycollectionCarInfo............");
		curPage = page;

		BmobQuery<BuyService> userQuery = new BmobQuery<BuyService>();
		// The "-" prefix sorts by updatedAt in descending order, so the newest purchases come
		// first.
		userQuery.order("-updatedAt");
		userQuery.addWhereEqualTo("serviceId", servId);
		userQuery.setLimit(pageCount);
		// Fetches the referenced buyUser object along with each record, so getBuyUser returns a
		// filled-in user for the detail screen.
		userQuery.include("buyUser");
		// For example, page 2 skips 20 rows and returns rows 21 to 30.
		userQuery.setSkip(pageCount * page);

		userQuery.findObjects(mContext, new FindListener<BuyService>() {

			@Override
			public void onSuccess(List<BuyService> list) {

				lv.stopLoadMore();
				lv.stopRefresh();

				// Page 0 replaces the list. Later pages append to what is already loaded.
				if (page == 0) {
					adapter.getDataList().clear();
				}
				if (list != null && list.size() != 0) {

					adapter.getDataList().addAll(list);
					if (list.size() < pageCount) {
						lv.setPullLoadEnable(false);

					} else {
						lv.setPullLoadEnable(true);

					}
				} else {
					// The empty view appears only when nothing is loaded at all. An empty later
					// page just ends paging.
					if (adapter.getDataList().isEmpty()) {
						UI_Helper.showIsEmpty(loadingView, reload);
					}
					lv.setPullLoadEnable(false);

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

	@Override
	public void onRefresh() {
		getCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		// curPage is advanced before the request, and getCarinfo assigns it again, so successive
		// load-more calls ask for pages 1, 2, 3 and so on.
		curPage += 1;
		getCarinfo(curPage);
	}

	public void showDialog() {
		try {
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
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}
}
