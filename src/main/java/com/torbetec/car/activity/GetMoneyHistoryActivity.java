/*
 * Shows the current user's withdrawal history as a paged list that supports pull-to-refresh.
 * onCreate binds the XListView to an adapter backed by acounts, reads the user's object id and
 * requests page 1. onRefresh asks for page 1 again and onLoadMore asks for curPage + 1.
 * getAcountInfo posts userId and pageNo; when the response code is 1 and the array is non-empty,
 * setDataToAdapter clears the list for page 1 or appends to it for later pages. Tapping a row
 * opens a dialog with that record's state, type, account, money and failure reason.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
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
import com.torbetec.car.adapter.GetMoneyAdapter;
import com.torbetec.car.domain.GetMoneyBean;
import com.torbetec.car.domain.User;
import com.torbetec.car.weizhang.activity.HttpHelper;
import com.torbetec.car.view.QueryCarInfoDialog;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;

public class GetMoneyHistoryActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private GetMoneyAdapter adapter;
	private XListView lv;
	private TextView tvMessage;
	private ArrayList<GetMoneyBean> acounts = null;
	/**
	 * Expected page size: a page with fewer rows than this turns load-more off, and a full page
	 * turns it on.
	 */
	private static int pageCount = 10;
	Toast mToast;
	/**
	 * Object id of the signed-in user, read once in onCreate and sent with every page request.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount_list);
		mContext = this;
		initTopBarForLeft("提现历史");
		lv = (XListView) findViewById(R.id.lv_select_car);
		tvMessage = (TextView) findViewById(R.id.tv_not_collect_car);
		acounts = new ArrayList<GetMoneyBean>();
		adapter = new GetMoneyAdapter(mContext, acounts);
		lv.setAdapter(adapter);
		// currentUser and userManager are inherited from BaseActivity, and currentUser must be set
		// here before userId is read on the next line.
		currentUser = userManager.getCurrentUser(User.class);
		userId = currentUser.getObjectId();
		// Load-more starts disabled and is only enabled after a page of at least pageCount rows
		// arrives, so an empty or short first page never offers a next page.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(this);
		getAcountInfo(1, userId);
	}

	/**
	 * Last page received. onLoadMore requests the one after it, and getAcountInfo sets it once a
	 * non-empty page has been received.
	 */
	int curPage = 1;

	/**
	 * Shows the progress dialog, then sends the request asynchronously; each branch of the
	 * callback, including the parse-exception and network-failure paths, closes the dialog and
	 * shows a toast or fills the list.
	 */
	public void getAcountInfo(final int page, String id) {
		showDialog(true);
		RequestParams parmar = new RequestParams();
		System.out.println("page >>>> " + page);
		parmar.addQueryStringParameter("userId", id);
		parmar.addQueryStringParameter("pageNo", String.valueOf(page));
		HttpHelper.doHttpPostRequest("http://carservice.example/system/mobile/queryGetMoneyByUserId",
				parmar, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Both spinners are stopped first because either a refresh or a load-more
						// gesture may have started this request.
						lv.stopLoadMore();
						lv.stopRefresh();
						String result = responseInfo.result;
						try {
							com.alibaba.fastjson.JSONObject temp = com.alibaba.fastjson.JSONObject
									.parseObject(result);
							int code = temp.getIntValue("code");
							System.out.println(" code == " + code);
							// Code 1 is success, -1 gets a network-check message, and any other
							// code or a parse exception gets the busy-server message.
							if (code == 1) {
								String data = temp.getString("data");

								JSONArray infos = JSONArray.parseArray(data);
								if (infos.size() > 0) {
									setDataToAdapter(infos, page);
									// curPage advances only on a non-empty page. For example,
									// after pages 1 and 2 curPage is 2; if page 3 comes back
									// empty, curPage stays 2 and load-more keeps its previous
									// setting, so the next pull asks for page 3 again.
									curPage = page;
									closeDialog();
									// 当获取的提现小于10条的时候就不加载跟多啦，讲加载更多按钮隐藏，大于10条的时候就显示显示加载更多按钮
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
							closeDialog();
							ShowToast("服务器繁忙请重试...");
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						lv.stopLoadMore();
						lv.stopRefresh();
						closeDialog();
						ShowToast("服务器繁忙请重试...");
					}

				});
	}

	/**
	 * Copies each JSON object into a new GetMoneyBean field by field. Replacing the list on page 1
	 * keeps a refresh from duplicating rows, while later pages append. Fastjson's getFloatValue
	 * and getIntValue yield 0 for absent keys, so missing money or state shows as 0.
	 */
	private void setDataToAdapter(JSONArray infos, int page) {
		if (page == 1) {
			adapter.getDataList().clear();
		}
		for (int i = 0; i < infos.size(); i++) {
			JSONObject obj = infos.getJSONObject(i);
			String jsonStr = obj.toString();
			System.out.println("setDataToAdapter   >>>>" + jsonStr);
			GetMoneyBean getAccount = new GetMoneyBean();
			String type = obj.getString("type");
			String sContact = obj.getString("contact");
			String sPhone = obj.getString("phone");
			String account = obj.getString("account");
			String userId = obj.getString("userId");
			float money = obj.getFloatValue("money");
			String createTime = obj.getString("createTime");
			String failReason = obj.getString("failReason");
			int state = obj.getIntValue("state");
			getAccount.setType(type);
			getAccount.setContact(sContact);
			getAccount.setAccount(account);
			getAccount.setPhone(sPhone);
			getAccount.setState(state);
			getAccount.setUserId(userId);
			getAccount.setMoney(money);
			getAccount.setCreateTime(createTime);
			getAccount.setFailReason(failReason);
			adapter.getDataList().add(getAccount);
		}
		// A single notify after the loop redraws the list once per page rather than once per row.
		adapter.notifyDataSetChanged();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		getAcountInfo(1, userId);
	}

	@Override
	public void onLoadMore() {
		getAcountInfo(curPage + 1, userId);
	}

	/**
	 * Reuses one Toast, so a new message replaces the text on screen instead of queuing behind the
	 * previous toast.
	 */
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
		// the list has a header row, so item positions are shifted by one
		GetMoneyBean info = adapter.getItem(position - 1);
		// The dialog is built per tap and shows only the fields passed to setInfo.
		QueryCarInfoDialog dialog = new QueryCarInfoDialog(mContext);
		dialog.setInfo(info.getState(), info.getType(), info.getAccount(),
				info.getMoney(), info.getFailReason());
		dialog.show();
	}

}
