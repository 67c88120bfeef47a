/*
 * Shows the records from the illegal query endpoint for one plate. If both length rules arrive in
 * the Intent, onCreate sends a query; otherwise it shows the results last stored by DatabaseUtil.
 * When a response has status "0", its list replaces the stored results, a history row for the
 * plate is updated or inserted with the summed points and money, and the screen is redrawn.
 * initView fills the header totals, binds MyAdapter and opens WeiZhangDitailActivity for a tapped
 * row. weiZhangListResp is the state shared by all these steps; the totals, the adapter and the
 * click handler read it directly.
 */
package com.torbetec.car.weizhang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torbetec.car.activity.BaseActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.weizhang.bean.CarOrgResponse;
import com.torbetec.car.weizhang.bean.QueryHistory;
import com.torbetec.car.weizhang.bean.WeiZhangResponse;
import com.torbetec.car.weizhang.db.DatabaseUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckResultActivity extends BaseActivity {
	/**
	 * Only the app key is part of this base URL. requestQuery adds the vehicle parameters, and
	 * HttpHelper adds a random r.
	 */
	private static  String url = "https://api.jisuapi.com/illegal/query?appkey="
			+ AppConstants.WEIZHANGKEY;

	/**
	 * Filled either from the database or from one response. initView shows whatever it holds when
	 * it runs.
	 */
	private List<WeiZhangResponse> weiZhangListResp = new ArrayList<WeiZhangResponse>();
	private ListView weiZhangList;
	private TextView textNum1;
	private TextView textNum2;
	private TextView textNum3;
	private DatabaseUtil dbUtil;
	
	/**
	 * These are copied from the Intent extras and stay null if an extra is absent. lspreFix and
	 * lsCarNum also give the title and go to the detail screen.
	 */
	String carorg = null;
	String lspreFix = null;
	String framenoLen = null;
	String enginenoLen = null;
	String lsCarNum = null;
	String engineNo = null;
	String frameno = null;
	CarOrgResponse carOrg = new CarOrgResponse();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		dbUtil = new DatabaseUtil(this);

		Intent intent = getIntent();
		if (intent != null) {
			carorg = intent.getStringExtra("carorg");
			lspreFix = intent.getStringExtra("lsprefix");
			// A length rule of "0" means the region needs no such number: it is sent empty.
			framenoLen = intent.getStringExtra("framenolen");
			enginenoLen = intent.getStringExtra("enginenolen");
			lsCarNum = intent.getStringExtra("lsnum");
			engineNo = intent.getStringExtra("engineno");
			frameno = intent.getStringExtra("frameno");

		}
		

		// A missing length rule means no query is sent, so stored results are shown instead. For
		// example, framenolen "0" with enginenolen "6" sends frameno "" and the engine number it
		// was given.
		if (framenoLen != null && enginenoLen != null) {
			if (framenoLen.equals("0")) {
				frameno = "";
			}
			if (enginenoLen.equals("0")) {
				engineNo = "";
			}
			requestQuery(carorg, lspreFix, lsCarNum, "02", frameno, engineNo);
		} else {
			weiZhangListResp = dbUtil.queryAllResult();
		}
		
		
		// The query is asynchronous, so on the network path this first draws an empty list;
		// onSuccess draws again.
		initView();
	}

	private void requestQuery(final String carorg, final String lsprefix,
			final String lsnum, final String lstype, final String frameno,
			final String engineno) {
		// Both onSuccess and onFailure close this dialog first.
		showDialog(false);
		RequestParams parmar = new RequestParams();
		parmar.addQueryStringParameter("carorg", carorg);
		parmar.addQueryStringParameter("lsprefix", lsprefix);
		parmar.addQueryStringParameter("lsnum", lsnum);
		parmar.addQueryStringParameter("lstype", lstype);
		parmar.addQueryStringParameter("frameno", frameno);
		parmar.addQueryStringParameter("engineno", engineno);
		HttpHelper.doHttpGetRequest(url, parmar,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDialog();

						String reslut = responseInfo.result;
						String status = null;
						String msg = null;
						System.out.println("weizhang >>>>>reslut =  " + reslut);
						try {
							// If "result" is missing, optString gives "" and new JSONObject
							// throws. Control then goes to the catch, even for a non-"0" status,
							// and that catch shows the server msg.
							JSONObject rootObj = new JSONObject(reslut);
							status = rootObj.optString("status");
							msg = rootObj.optString("msg");
							String resultJson = rootObj.optString("result");

							JSONObject resultObj = new JSONObject(resultJson);
							// These locals shadow the method's lsprefix and carorg. History rows
							// therefore use the prefix and org echoed in the response, while the
							// number, type, frame and engine values come from the request.
							String lsprefix = resultObj.optString("lsprefix");
							String carorg = resultObj.optString("carorg");
							resultObj.optString("usercarid");
							String list = resultObj.optString("list");
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<WeiZhangResponse>>() {
							}.getType();

							if (status.equals("0")) {
								// The list and totals are read before old rows are cleared, so the
								// result table holds only this query's list.
								ArrayList<WeiZhangResponse> parsed = gson.fromJson(list, type);
								// An empty list string makes fromJson return null, so addAll
								// throws and the catch shows the failure toast. On this path the
								// list starts empty, so the totals cover only this response.
								weiZhangListResp.addAll(parsed);
								String totalScore = getTotalScore();
								String totalPrice = getTotalMoney();
								dbUtil.DeleteResult();
								for (WeiZhangResponse wz : parsed) {
									dbUtil.InsertQueryResult(wz);
								}

								// The lookup uses the response prefix and the plate number. Only a
								// row whose stored value equals prefix plus number is updated (for
								// example "A" and "12345" must match "A12345"); otherwise a new
								// history row is inserted.
								QueryHistory mQueryHistory = dbUtil
										.queryHistoryByLspreNum(lsprefix,
												lsCarNum);
								if (mQueryHistory != null
										&& mQueryHistory.getLsprefixNum() != null) {
									Log.e("err", "insert history from_db:"
											+ mQueryHistory.getLsprefixNum()
											+ "  from:" + lsprefix + lsCarNum);

									if (mQueryHistory.getLsprefixNum().equals(
											lsprefix + lsCarNum)) {
										Log.e("err", "insert history from_db:"
												+ mQueryHistory
												+ "  from:" + lsprefix + lsCarNum);
										

										dbUtil.Update(
												totalScore,
												totalPrice,
												lsprefix
														+ lsCarNum);
									} else {
										Log.e("err", "insert history");
										// The record count is stored as a string, such as "3".
										dbUtil.InsertHistory(lsprefix,
												lsCarNum, totalScore,
												totalPrice, carorg, lstype,
												frameno, engineno,
												weiZhangListResp.size() + "");
									}

								} else {
									Log.e("err", "insert history");
									dbUtil.InsertHistory(lsprefix, lsCarNum,
											totalScore, totalPrice, carorg,
											lstype, frameno, engineno,
											weiZhangListResp.size() + "");
								}

								// Builds a new adapter over the list that now holds this response.
								initView();
							} else {
								Toast.makeText(CheckResultActivity.this,
										TextUtils.isEmpty(msg) ? "获取数据失败" : msg,
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("Exception >>>>>>>"
									+ e.toString());
							// Drops any records appended before the failure. The toast shows a
							// fixed failure text when the status was "0", and the server msg
							// otherwise.
							weiZhangListResp.clear();
							Toast.makeText(CheckResultActivity.this,
									"0".equals(status) ? "获取数据失败" : msg,
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						closeDialog();
						Toast.makeText(CheckResultActivity.this, "获取数据失败",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void initView() {

		// The title joins prefix and number without a separator.
		initTopBarForLeft(lspreFix + lsCarNum);

		weiZhangList = (ListView) findViewById(R.id.weizhang_list);
		textNum1 = (TextView) findViewById(R.id.text_num1);
		textNum2 = (TextView) findViewById(R.id.text_num2);
		textNum3 = (TextView) findViewById(R.id.text_num3);
		textNum1.setText(weiZhangListResp.size() + "");
		textNum2.setText(getTotalScore() + "分");
		textNum3.setText(getTotalMoney() + "元");

		// A new adapter is created on each call, so the list reflects weiZhangListResp as it is at
		// this point.
		MyAdapter mAdapter = new MyAdapter();
		weiZhangList.setAdapter(mAdapter);
		weiZhangList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CheckResultActivity.this,
						WeiZhangDitailActivity.class);
				Bundle bundle = new Bundle();
				// The position indexes the shared list directly. The detail screen gets five
				// record fields plus the plate parts.
				WeiZhangResponse weiZhangRes = weiZhangListResp.get(position);
				bundle.putString("address", weiZhangRes.getAddress());
				bundle.putString("time", weiZhangRes.getTime());
				bundle.putString("content", weiZhangRes.getContent());
				bundle.putString("price", weiZhangRes.getPrice());
				bundle.putString("score", weiZhangRes.getScore());
				bundle.putString("lsprefix", lspreFix);
				bundle.putString("lsnum", lsCarNum);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
	}

	/**
	 * Adds up each record's score string; null or blank scores count as 0. For example, "3", ""
	 * and "6" give "9". A non-numeric score throws NumberFormatException, which inside onSuccess
	 * ends in its catch.
	 */
	private String getTotalScore() {
		int score = 0;
		if (weiZhangListResp.size() > 0) {

			for (WeiZhangResponse weizhang : weiZhangListResp) {

				String str_score = weizhang.getScore();
				weizhang.getPrice();

				if (!TextUtils.isEmpty(str_score)) {
					score += Integer.valueOf(str_score);
				}

			}

		}
		return String.valueOf(score);
	}

	/**
	 * Adds up prices in the same way as getTotalScore, for example "100" and "200" give "300".
	 * Blank prices count as 0.
	 */
	private String getTotalMoney() {
		int price = 0;
		if (weiZhangListResp.size() > 0) {
			for (WeiZhangResponse weizhang : weiZhangListResp) {
				String str_price = weizhang.getPrice();

				if (!TextUtils.isEmpty(str_price)) {
					price += Integer.valueOf(str_price);
				}

			}

		}
		return String.valueOf(price);
	}

	private ArrayList<WeiZhangResponse> getData() {
		ArrayList<WeiZhangResponse> dataStrArrayList = new ArrayList<WeiZhangResponse>();
		WeiZhangResponse wz1 = new WeiZhangResponse();
		wz1.setTime("2015");
		wz1.setIllegalid("0");
		dataStrArrayList.add(wz1);
		WeiZhangResponse wz2 = new WeiZhangResponse();
		wz2.setTime("2017");
		wz2.setIllegalid("0");
		dataStrArrayList.add(wz2);
		WeiZhangResponse wz3 = new WeiZhangResponse();
		wz3.setTime("2016");
		wz3.setIllegalid("0");
		dataStrArrayList.add(wz3);
		return dataStrArrayList;
	}

	/**
	 * Reads weiZhangListResp live and keeps no copy, so replacing or clearing the field changes
	 * what later calls return.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty.
			return weiZhangListResp == null ? 0 : weiZhangListResp.size();
		}

		@Override
		public Object getItem(int position) {
			return weiZhangListResp.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Gives the position unless an earlier element equals this one, in which case it gives
			// that earlier index.
			return weiZhangListResp.indexOf(weiZhangListResp.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = LayoutInflater
					.from(CheckResultActivity.this);
			ViewHolder mViewHolder;
			// New rows are inflated once and their views cached in the tag. Recycled rows reuse
			// the holder and only their text is reset.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_result, null);
				mViewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				mViewHolder.address = (TextView) convertView
						.findViewById(R.id.address);

				mViewHolder.reson = (TextView) convertView
						.findViewById(R.id.reson);

				mViewHolder.itemTextNum1 = (TextView) convertView
						.findViewById(R.id.item_text_num1);
				mViewHolder.itemTextNum2 = (TextView) convertView
						.findViewById(R.id.item_text_num2);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.time.setText(weiZhangListResp.get(position).getTime());
			mViewHolder.address.setText(weiZhangListResp.get(position)
					.getAddress());

			mViewHolder.reson.setText(weiZhangListResp.get(position)
					.getContent());

			mViewHolder.itemTextNum1.setText(weiZhangListResp.get(position)
					.getScore());

			mViewHolder.itemTextNum2.setText(weiZhangListResp.get(position)
					.getPrice());

			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView address;
			TextView reson;
			TextView itemTextNum1;
			TextView itemTextNum2;
		}
	}

}
