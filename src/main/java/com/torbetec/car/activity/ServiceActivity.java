/*
 * Shows the service listing as a paged, pull-to-refresh list with an optional keyword search and a
 * publish button. Every load goes through getCarinfo, which queries ServiceEndity rows with flag
 * 1, filters on serviceInfo when nameKey is set, and drives the shared loading view through its
 * loading, empty and failed states. The search button sets or clears nameKey, while refresh,
 * onResume and a successful publish result all reload page 0; load-more appends the next page.
 * Tapping a row opens ServiceDetailActivity with the row's objectId.
 */
package com.torbetec.car.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.adapter.ServiceAdapter;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.HeaderLayout;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class ServiceActivity extends BaseActivity implements
		XListView.IXListViewListener, OnItemClickListener {
	/**
	 * Request code for the publish screen, matched in onActivityResult.
	 */
	public static final int REQ_PUBLIC_SERVICE = 3;
	private static int pageCount = 10;
	private Context mContext;
	private ArrayList<ServiceEndity> cars = null;
	private ServiceAdapter adapter;
	private XListView lv;
	int curPage = 0;
	private View loadingView;
	private LinearLayout relSearch;
	/**
	 * Retry action handed to the empty and failed views; it goes through onRefresh, so it also
	 * clears any active search.
	 */
	View.OnClickListener reload = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onRefresh();
		}
	};
	private ClearEditText cl_search;
	private Button btnSearch;
	private String nameKey = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_list);
		initTopBarForBoth("服务商城", "发布", new HeaderLayout.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				// 发布服务
				Intent intent = new Intent(MainActivity.instance,
						ServicePublicActivity.class);
				startActivityForResult(intent, REQ_PUBLIC_SERVICE);

			}
		});
		
		mContext = this;
		relSearch = (LinearLayout) findViewById(R.id.rel_search_qiugou);
		loadingView = findViewById(R.id.load_view);
		lv = (XListView) findViewById(R.id.lv_select_car);
		btnSearch = (Button) findViewById(R.id.btn_search);
		cl_search = (ClearEditText) findViewById(R.id.cl_search);
		cars = new ArrayList<ServiceEndity>();
		adapter = new ServiceAdapter(mContext, cars, lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				closeInputPanel();
				String name = cl_search.getText().toString();
				// Only text of two or more characters becomes the filter: "a" clears nameKey and
				// lists everything, "ab" filters on "ab".
				if(!TextUtils.isEmpty(name) && name.length() > 1){
					nameKey = name;
					getCarinfo(0);
				}else{
					nameKey = null;
					getCarinfo(0);
				}
			}
		});
	}
	
	@Override
	public void onResume () {
		super.onResume();
		// Reloads page 0 each time the screen comes to the front, including the first start after
		// onCreate.
		getCarinfo(0);
	}
	
	private void closeInputPanel() {
        // Any exception is ignored, for example when no view has focus and getCurrentFocus returns
        // null, so a search still runs.
        try {
            InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(
                    ((Activity) mContext).getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {

        }
    }

	public void getCarinfo(final int page) {
		System.out.println("getCarinfo............");
		curPage = page;
		// The full-screen loading view is shown only for page 0; load-more relies on the list
		// footer.
		if (page == 0) {
			UI_Helper.showLoading(loadingView, mContext);
		}
		BmobQuery<ServiceEndity> carQuery = new BmobQuery<ServiceEndity>();
		carQuery.addWhereEqualTo("flag", 1);
		carQuery.order("-updatedAt");
		carQuery.include("cUser");
		carQuery.setLimit(pageCount);
		carQuery.setSkip(pageCount * page);
		// Without a keyword the query returns every flag-1 service; with one it keeps rows whose
		// serviceInfo contains nameKey.
		if (!TextUtils.isEmpty(nameKey)) {
			carQuery.addWhereContains("serviceInfo", nameKey);
		}
		carQuery.findObjects(mContext, new FindListener<ServiceEndity>() {
			@Override
			public void onSuccess(List<ServiceEndity> results) {
				lv.stopLoadMore();
				lv.stopRefresh();
				if (page == 0) {
					UI_Helper.hideLoad_Helper(loadingView);
				}
				if (page == 0) {
					adapter.clearAll();
				}
				// An empty page 0 shows the empty state with the reload action, while an empty
				// later page only turns load-more off.
				if (results == null || results.size() == 0) {
					if (page == 0) {
						UI_Helper.showIsEmpty(loadingView, reload);
					}
					lv.setPullLoadEnable(false);
				} else {
					adapter.addAll(results);
					if (results.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
				lv.stopLoadMore();
				lv.stopRefresh();
				// On error the failed state with the reload action is shown whatever page was
				// requested.
				UI_Helper.hideLoad_Helper(loadingView);
				UI_Helper.showFaild(loadingView, reload);
				lv.setPullLoadEnable(false);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Clearing both nameKey and the text box keeps the next query and the visible search text
		// in step.
		this.nameKey = null;
		this.cl_search.setText("");
		getCarinfo(0);
	}

	@Override
	public void onLoadMore() {
		curPage += 1;
		getCarinfo(curPage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// One is subtracted because XListView's header row sits at position 0.
		ServiceEndity car = (ServiceEndity) adapter.getItem(position - 1);
		String carId = car.getObjectId();
		Intent intent2 = new Intent(mContext, ServiceDetailActivity.class);
		intent2.putExtra("servId", carId);
		startActivity(intent2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the publish screen triggers a reload here.
		if (requestCode == REQ_PUBLIC_SERVICE && resultCode == 1) {
			getCarinfo(0);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
