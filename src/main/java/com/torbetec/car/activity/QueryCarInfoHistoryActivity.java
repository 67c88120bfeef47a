/*
 * Shows the signed-in user's past query requests as a paginated list with pull-to-refresh.
 * onResume and onRefresh ask for page 1, and onLoadMore raises curPage and asks for the next page.
 * The POST callback parses the JSON reply into QueryCarInfo rows in the adapter's list, replacing
 * the list on page 1 and appending to it on later pages. Tapping a row opens an image browser over
 * that row's semicolon-separated picture paths. The "from" intent extra decides whether Back just
 * closes the screen or also opens MainActivity.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torbetec.car.R;
import com.torbetec.car.adapter.MyQueryCarAdapter;
import com.torbetec.car.domain.QueryCarInfo;
import com.torbetec.car.domain.User;
import com.torbetec.car.weizhang.activity.HttpHelper;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;

public class QueryCarInfoHistoryActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private Context mContext;

	private ArrayList<QueryCarInfo> acounts = null;

	private String userId;

	/**
	 * Expected page size. A reply with fewer rows than this is treated as the last page and turns
	 * load-more off, while a full page of 10 turns it on.
	 */
	private static int pageCount = 10;
	/**
	 * Page most recently requested. onLoadMore raises it before fetching, and onFailure lowers it
	 * again.
	 */
	int curPage = 1;
	private MyQueryCarAdapter adapter;
	private TextView tvMessage;
	private XListView lv;
	/**
	 * True only when the starting intent carried a "from" extra. onBackPressed reads it to decide
	 * where Back goes.
	 */
	private boolean isFromQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount_list);
		mContext = this;
		initTopBarForLeft("查档历史");

		// An intent with no extras, or with extras but no "from" key, counts as not coming from
		// the query page.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("from")) {
			isFromQuery = true;
			System.out.println("来自查档页面");
		} else {
			isFromQuery = false;
			System.out.println("来自推送");
		}

		lv = (XListView) findViewById(R.id.lv_select_car);
		tvMessage = (TextView) findViewById(R.id.tv_not_collect_car);
		acounts = new ArrayList<QueryCarInfo>();
		// The adapter wraps acounts, and setDataToAdapter edits that list through getDataList(),
		// so the list and the adapter stay in step.
		adapter = new MyQueryCarAdapter(mContext, acounts);
		lv.setAdapter(adapter);
		currentUser = userManager.getCurrentUser(User.class);
		// With no signed-in user, userId stays null and onResume skips loading, so the list stays
		// empty.
		if (currentUser != null) {
			userId = currentUser.getObjectId();
		} else {
			Toast.makeText(mContext, "您没有登录，请先登录！", 10000).show();
		}

		// Load-more stays off until a full page has arrived.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page 1 is reloaded on every resume, so coming back from another screen refreshes the
		// list.
		if (!TextUtils.isEmpty(userId)) {
			getAcountInfo(1, userId);
		}
	}

	/**
	 * The reply's "code" picks the branch: 1 means rows in "data", -1 and any other value show
	 * different error toasts. The progress dialog is closed on every branch.
	 */
	public void getAcountInfo(final int page, String userId) {
		curPage = page;
		showDialog(true);
		RequestParams parmar = new RequestParams();
		System.out.println("page >>>> " + page);
		parmar.addQueryStringParameter("userId", userId);
		parmar.addQueryStringParameter("pageNo", String.valueOf(page));
		HttpHelper.doHttpPostRequest("http://carserver.example/system/mobile/queryInfoByUserId", parmar,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both indicators are stopped because the request may have started from
						// either pull-to-refresh or load-more.
						lv.stopLoadMore();
						lv.stopRefresh();
						String result = responseInfo.result;
						try {
							JSONObject temp = JSONObject.parseObject(result);
							int code = temp.getIntValue("code");
							System.out.println(" code == " + code);

							if (code == 1) {
								String data = temp.getString("data");
								JSONArray infos = JSONArray.parseArray(data);
								// An empty "data" array leaves the current rows untouched, even
								// when page 1 was requested.
								if (infos.size() > 0) {
									setDataToAdapter(infos, page);
									closeDialog();
									// Example: a reply of 7 rows turns load-more off, and a reply
									// of 10 rows keeps it on for a further page.
									if (infos.size() < pageCount) {
										lv.setPullLoadEnable(false);
									} else {
										lv.setPullLoadEnable(true);
									}
								} else {
									closeDialog();
									ShowToast("暂无数据！");
								}
							} else if (code == -1) {
								closeDialog();
								ShowToast("查询失败，请检查网络！");
							} else {
								closeDialog();
								ShowToast("服务器繁忙请重试...");
							}
						} catch (Exception e) {
							// A reply that fails to parse or lacks expected fields lands here and
							// is reported like a busy server.
							closeDialog();
							ShowToast("服务器繁忙请重试...");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoes the increment made by onLoadMore, so the next load-more asks for
						// the same page again. Page 1 is never lowered.
						if (page > 1) {
							curPage = page - 1;
						}
						closeDialog();
						ShowToast("服务器繁忙请重试...");
					}

				});

	}

	private void setDataToAdapter(JSONArray infos, int page2) {
		// Page 1 replaces the list and later pages append to it.
		if (page2 == 1) {
			adapter.getDataList().clear();
		}
		for (int i = 0; i < infos.size(); i++) {
			JSONObject obj = infos.getJSONObject(i);
			String jsonStr = obj.toString();
			System.out.println("setDataToAdapter   >>>>" + jsonStr);
			QueryCarInfo car = new QueryCarInfo();
			String carNumber = obj.getString("number");
			String sContact = obj.getString("contact");
			String sPhone = obj.getString("phone");
			String picUrl = obj.getString("picUrl");
			String userId = obj.getString("userId");
			String createTime = obj.getString("createTime");
			String failReason = obj.getString("failReason");
			// getIntValue yields 0 when "state" is missing.
			int state = obj.getIntValue("state");

			car.setCarNumber(carNumber);
			car.setsContact(sContact);
			car.setsPhone(sPhone);
			car.setUserId(userId);
			car.setPicUrl(picUrl);
			car.setCreateTime(createTime);
			car.setFailReason(failReason);
			car.setState(state);

			adapter.getDataList().add(car);

		}
		adapter.notifyDataSetChanged();
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onRefresh() {
		getAcountInfo(1, userId);
	}

	@Override
	public void onLoadMore() {
		curPage++;
		getAcountInfo(curPage, userId);
	}

	Toast mToast;

	@Override
	public void ShowToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are shifted by one against the adapter's rows, so position 1 maps to row
		// 0.
		QueryCarInfo info = adapter.getItem(position - 1);
		ArrayList<String> carImgLists = new ArrayList<String>();
		// Rows without pictures ignore the tap. Example: "a.jpg;b.jpg" becomes two full URLs, and
		// the browser opens at the first one.
		if (!StringUtils.isEmpty(info.getPicUrl())) {
			String[] carUrlArrs = info.getPicUrl().split(";");

			for (String url : carUrlArrs) {
				carImgLists.add("http://carserver.example/system/" + url);
				System.out.println("url >>>　http://carserver.example/system/" + url);
			}
			Intent mIntent = new Intent(mContext, ImageBrowserActivity.class);
			mIntent.putStringArrayListExtra("photos", carImgLists);
			mIntent.putExtra("position", 0);
			mContext.startActivity(mIntent);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When the screen was not opened with "from", MainActivity is started before this screen
		// finishes.
		if (!isFromQuery) {
			Intent mIntent = new Intent(mContext, MainActivity.class);
			mContext.startActivity(mIntent);
		}
		finish();
	}

}
