/*
 * Lists used-car records fetched from a Bmob backend and lets the user narrow them by price band,
 * sort order, region and free text. Touching the price or order header fills one shared dropdown
 * and records in action which header opened it, so the item click can route to priceSelcted or
 * orderBy. Every filter change, pull-to-refresh, load-more and region result goes through
 * doAction. doAction rebuilds a BmobQuery from the current fields and replaces or extends the
 * adapter's list in its callback. The region string is a static field, so it outlives this
 * activity and is read again in onCreate.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.R;
import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.adapter.DropdownListAdapter;
import com.torbetec.car.db.DBHelper;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.SearcheListener;
import com.torbetec.car.jilian.SelectProvinceCityActivity;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the XListView refresh/load-more listener and as a SearcheListener, so outside code
 * holding it can trigger a region or text search that reuses the current filters.
 */
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener,SearcheListener {
	
	private LinearLayout llBack;
	
	private ClearEditText cl_search;

	private RelativeLayout rlDropdownList;

	private RelativeLayout rlPriceSelect;

	private RelativeLayout rlOrder;

	private RelativeLayout rlBrand;

	private Button btnCloseDropdown;
	
	private TextView tvPriceSelected;
	private TextView tvOrderby;
	private TextView tvBrand;

	private ListView lvDropdownList;

	private DropdownListAdapter dlAdapter;
	
	/**
	 * Region filter shared through a static field; null means no location condition in doAction
	 * and getCarinfo, and onCreate shows it on the region label when non-empty.
	 */
	public static String serarchCity = null;
	
	/**
	 * Static record of the last text query; getCarInfoBySearchText sets it and resets it to null
	 * on an empty result, while getCarinfo and dropdown picks clear it.
	 */
	public static String searchText = null;

	/**
	 * Request code REQ_SEARCH_TEXT, not this one, is what onActivityResult checks for the region
	 * picker.
	 */
	private static final int REQ_CAR_BRAND = 1;
	
	public static final int REQ_SEARCH_TEXT = 2;

	/**
	 * Upper bound of the price band chosen in priceSelcted; 0 means no price condition is added in
	 * doAction.
	 */
	private float priceTop;

	/**
	 * Lower bound of the price band, used only when priceTop is non-zero.
	 */
	private float priceBelow;

	/**
	 * Static so the anonymous listeners and static-style calls can reach a Context; onDestroy
	 * clears it only if it still points at this instance.
	 */
	public static Context mContext;
	private XListView lv;
	private BuycarAdapter adapter;
	/**
	 * Backing list handed to BuycarAdapter; later additions go through the adapter's addAll and
	 * clearAll.
	 */
	private volatile ArrayList<CarDetail> cars = null;
	private Handler handler = new Handler();
	/**
	 * Page index for load-more; doAction resets it to the page it was called with and onError
	 * rolls it back after a failed later page.
	 */
	int curPage = 0;// 当前页卡编号
	private int curFirst = -1;
	private boolean isSrolling = false;
	/**
	 * Page size used both as the query limit and as the multiplier for skip, so page 3 skips 30
	 * records.
	 */
	private static int pageCount = 10;// 每页个数

	/**
	 * Only 0 and 1 are assigned in the shown code, by the order and price touch handlers
	 * respectively.
	 */
	private int action = 0;// 按钮动作。0：排序， 1：价格 ，2：品牌
	/**
	 * @description: 排序
	 */
	private String orderBy = "-updatedAt";

	/**
	 * Substring matched against carInfo in doAction; set both by brandSelect and by typing in the
	 * search box, so the two share one filter.
	 */
	private String brand = null;

	/**
	 * Remembered so onLoadMore keeps the sold-only condition that orderBy position 5 turned on;
	 * onRefresh and the other triggers pass false.
	 */
	private boolean saledOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Stored before any listener or adapter is built, because the adapters and the brand-row
		// intent read mContext.
		mContext = this;
		llBack = (LinearLayout) findViewById(R.id.linear_back);
		cl_search = (ClearEditText) findViewById(R.id.cl_search);
		rlDropdownList = (RelativeLayout) findViewById(R.id.rl_dropdown_list);
		rlPriceSelect = (RelativeLayout) findViewById(R.id.rl_priceselect1_buycar);
		rlOrder = (RelativeLayout) findViewById(R.id.rl_order_title);
		rlBrand = (RelativeLayout) findViewById(R.id.rl_brand_buycar);

		btnCloseDropdown = (Button) findViewById(R.id.btn_close_dropdown_list);
		tvPriceSelected = (TextView) findViewById(R.id.tv_price_select_buycar);
		tvOrderby = (TextView) findViewById(R.id.tv_orderby_title);
		tvBrand = (TextView) findViewById(R.id.tv_brand_buycar);
		// Shows the region carried over from an earlier visit, since serarchCity is static.
		tvBrand.setText(TextUtils.isEmpty(serarchCity) ? "全国地区" : serarchCity);
		
		lvDropdownList = (ListView) findViewById(R.id.lv_dropdown_list);
		dlAdapter = new DropdownListAdapter(mContext);
		lvDropdownList.setAdapter(dlAdapter);
		
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchActivity.this.finish();
			}
		});
		// Every keystroke runs onSearchText, which starts a fresh page-0 query with the typed text
		// as the carInfo filter.
		cl_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				SearchActivity.this.onSearchText(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// Handles only ACTION_DOWN so one tap toggles the dropdown once; other events return false
		// and fall through, but still set action to 1.
		rlPriceSelect.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				action = 1;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// INVISIBLE is the closed state used everywhere here, so the check must match
					// the value the close paths set.
					if (rlDropdownList.getVisibility() == View.INVISIBLE) {
						rlDropdownList.setVisibility(View.VISIBLE);
						dlAdapter.setDataList(getResources().getStringArray(
								R.array.price));
						dlAdapter.notifyDataSetChanged();
					} else {
						rlDropdownList.setVisibility(View.INVISIBLE);
					}
				} else {
					result = false;
				}
				return result;
			}
		});

		// Mirrors the price handler with the order string array; result starts false and only
		// ACTION_DOWN consumes the event.
		rlOrder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;

				action = 0;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					result = true;
					if (rlDropdownList.getVisibility() == View.INVISIBLE) {
						rlDropdownList.setVisibility(View.VISIBLE);
						dlAdapter.setDataList(getResources().getStringArray(
								R.array.order));
						dlAdapter.notifyDataSetChanged();
					} else {
						rlDropdownList.setVisibility(View.INVISIBLE);
					}
				}

				return result;
			}
		});

		// Opens the province/city picker with REQ_SEARCH_TEXT; its result is handled in
		// onActivityResult, not by the dropdown.
		rlBrand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.mContext,
						SelectProvinceCityActivity.class);
				SearchActivity.this.startActivityForResult(intent, REQ_SEARCH_TEXT);
			}
		});

		// Dispatches on action set by whichever header opened the dropdown, then closes the
		// dropdown; position indexes the string array that header loaded.
		lvDropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Cleared because a dropdown filter replaces any earlier text query.
				SearchActivity.searchText = null;
				if (action == 1) {
					priceSelcted(position);
				} else if (action == 0) {
					orderBy(position);
				} else if (action == 2) {
					brandSelect(position);
				}
				rlDropdownList.setVisibility(View.INVISIBLE);
			}
		});

		btnCloseDropdown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlDropdownList.setVisibility(View.INVISIBLE);
			}
		});

		tvPriceSelected.setText("价格不限");
		tvOrderby.setText("默认排序");

		lv = (XListView) findViewById(R.id.listview_all_car_info);
		// Load-more starts off and is enabled only after a full page of 10 comes back in a query
		// callback.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		// Puts the list in its refreshing state at start; no query is started in onCreate itself.
		lv.pullRefreshing();

		cars = new ArrayList<CarDetail>();
		adapter = new BuycarAdapter(mContext, cars, lv);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is offset by the list header
				String carId = adapter.getCars().get(position - 1).getObjectId();
				// An empty or null objectId shows a toast instead of opening CarDetailsActivity
				// with no id.
				if (carId != null && carId.length() > 0) {
					Intent intent = new Intent(mContext,
							CarDetailsActivity.class);
					intent.putExtra("carId", carId);
					startActivity(intent);
				} else {
					Toast.makeText(mContext, "服务器睡着了...", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	/**
	 * Builds a newest-first query limited to flags 1, 3 and 4 and to serarchCity when set, then
	 * pages with skip = 10 × page. Page 0 replaces the list and later pages append.
	 */
	public void getCarinfo(final int page) {
		System.out.println("getCarInfo............");
		SearchActivity.searchText = null;
		showDialog(false);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.order("-updatedAt");
		carQuery.include("cUser");
		carQuery.setLimit(SearchActivity.pageCount);
		// A region label chosen from the fixed set below expands to four alternatives: three
		// province-prefix matches plus a contains match on the label's own short form.
		if (SearchActivity.serarchCity != null) {
			if (SearchActivity.serarchCity.equals("大区京津冀")) {
				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "北京");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "天津");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "河北");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "京津冀");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (SearchActivity.serarchCity.equals("大区晋鲁豫")) {

				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "山西");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "山东");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "河南");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "晋鲁豫");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (SearchActivity.serarchCity.equals("大区黑吉辽")) {

				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "黑龙江");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "吉林");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "辽宁");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "黑吉辽");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (SearchActivity.serarchCity.equals("大区江浙沪")) {

				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "江苏");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "浙江");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "上海");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "江浙沪");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (SearchActivity.serarchCity.equals("大区广深")) {

				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "广东");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "广西");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "深圳");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "广深");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (SearchActivity.serarchCity.equals("大区云贵川")) {
				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "云南");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "贵州");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "四川");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "云贵川");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else {
				// Any other value, such as a province or province+city from the picker, is matched
				// as a substring of carLocation.
				carQuery.addWhereContains("carLocation",
						SearchActivity.serarchCity);
			}

		}
		// Restricts listings to flag values 1, 3 or 4; flag 1 alone is what doAction uses for
		// sold-only.
		BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
		eq1.addWhereEqualTo("flag", 1);
		BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
		eq2.addWhereEqualTo("flag", 3);
		BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
		eq3.addWhereEqualTo("flag", 4);
		List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
		queries.add(eq1);
		queries.add(eq2);
		queries.add(eq3);

		carQuery.or(queries);
		carQuery.include("cUser");
		// Example: page 1 skips 10 and fetches up to 10 more, so rows 11–20 newest-first.
		carQuery.setSkip(SearchActivity.pageCount * page);
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {
			@Override
			public void onSuccess(List<CarDetail> cars) {
				System.out.println("cars  >>>>>>>>>" + cars.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				// Clearing only on page 0 is what lets later pages append rather than replace.
				if (page == 0) {
					adapter.clearAll();
				}
				if (cars != null && cars.size() != 0) {
					adapter.addAll(cars);
					// A short page means no more rows, so load-more is turned off; exactly 10
					// leaves it on, and the next page may come back empty.
					if (cars.size() < SearchActivity.pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				} else {
					lv.setPullLoadEnable(false);
					ShowToast("没有查询到相关数据！");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
				closeDialog();
				System.out.println("queryNearPeopleAdmin   onError" + message);
				lv.setPullLoadEnable(false);
			}

		});
	}
	
	/**
	 * Like getCarinfo but filters by carInfo containing text instead of by location, and records
	 * text in searchText; a null text drops the text condition.
	 */
	public void getCarInfoBySearchText(String text,final int page) {
		System.out.println("getCarInfoBySearchText............");
		showDialog(false);
		searchText = text;
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.setLimit(SearchActivity.pageCount);
		carQuery.order("-updatedAt");
		if (text != null) {
			carQuery.addWhereContains("carInfo",
					text);
		}
		BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
		eq1.addWhereEqualTo("flag", 1);
		BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
		eq2.addWhereEqualTo("flag", 3);
		BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
		eq3.addWhereEqualTo("flag", 4);
		List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
		queries.add(eq1);
		queries.add(eq2);
		queries.add(eq3);

		carQuery.or(queries);
		carQuery.setSkip(SearchActivity.pageCount * page);
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {
			@Override
			public void onSuccess(List<CarDetail> cars) {
				System.out.println("cars  >>>>>>>>>" + cars.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				if (page == 0) {
					adapter.clearAll();
				}
				if (cars != null && cars.size() != 0) {
					adapter.addAll(cars);
					if (cars.size() < SearchActivity.pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				} else {
					// No match forgets the stored text, so searchText holds only a query that
					// found rows.
					SearchActivity.searchText = null;
					lv.setPullLoadEnable(false);
					ShowToast("没有查询到相关数据！");
					
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
				closeDialog();
				ShowToast("没有查询到相关数据！");
				System.out.println("queryNearPeopleAdmin   onError" + message);
				lv.setPullLoadEnable(false);
			}

		});
	}

	/**
	 * Maps the tapped order item to a Bmob sort key, where a leading minus means descending, and
	 * reruns the query from page 0. Positions 0, 3 and 5 all sort by -updatedAt.
	 */
	private void orderBy(int position) {

		String[] tmpArray = getResources().getStringArray(R.array.order);
		tvOrderby.setText(tmpArray[position]);
		boolean onlySaled = false;

		switch (position) {
		case 0:
			orderBy = "-updatedAt";// 默认排序
			break;
		case 1:
			orderBy = "carPrice";// 价格由低到高
			break;
		case 2:
			orderBy = "-carPrice";// 价格由高到低
			break;
		case 3:
			orderBy = "-updatedAt";// 最近更新

			break;
		case 4:
			orderBy = "carDistance";// 里程由低到高

			break;
		case 5:
			orderBy = "-updatedAt";// 只看已售

			// Only this position sets sold-only, which doAction turns into flag == 1 and stores in
			// saledOnly for load-more.
			onlySaled = true;

			break;
		default:
			break;
		}
		doAction(priceTop, priceBelow, orderBy, brand, 0, onlySaled);
	}

	/**
	 * Turns a price item index into an inclusive [priceBelow, priceTop] band and reruns from page
	 * 0 with the current order and brand. Example: position 3 gives 5 ≤ carPrice ≤ 8. Position 1
	 * gives 0–3, and position 0 leaves priceTop 0, which means no price filter.
	 */
	private void priceSelcted(int position) {
		String[] tmpArray = getResources().getStringArray(R.array.price);
		tvPriceSelected.setText(tmpArray[position]);
		// Reset first so an index outside 0–10 falls to the default case and ends up unfiltered.
		priceTop = 0;
		priceBelow = 0;
		switch (position) {
		case 0:
			priceTop = 0;
			priceBelow = 0;
			break;
		case 1:
			priceTop = 3;
			priceBelow = 0;
			break;
		case 2:
			priceTop = 5;
			priceBelow = 3;
			break;
		case 3:
			priceTop = 8;
			priceBelow = 5;
			break;
		case 4:
			priceTop = 10;
			priceBelow = 8;
			break;
		case 5:
			priceTop = 15;
			priceBelow = 10;
			break;
		case 6:
			priceTop = 20;
			priceBelow = 15;
			break;
		case 7:
			priceTop = 30;
			priceBelow = 20;
			break;
		case 8:
			priceTop = 50;
			priceBelow = 30;
			break;
		case 9:
			priceTop = 100;
			priceBelow = 50;
			break;
		case 10:
			// The top band uses a very large ceiling so only the lower bound of 100 limits
			// results.
			priceTop = 1000000000;
			priceBelow = 100;
			break;
		default:
			break;
		}
		doAction(priceTop, priceBelow, orderBy, brand, 0, false);
	}

	/**
	 * Builds the main query from the passed filters, not the fields, so callers choose page and
	 * sold-only. Status, region, price, sort and carInfo conditions are combined, and the page is
	 * fetched with skip = 10 × page. The callback replaces or appends adapter rows and toggles
	 * load-more.
	 */
	private void doAction(final float priceTop, final float priceBelow,
			final String order, final String brand, final int page,
			final boolean isSaled) {
		// Recorded before the request so onLoadMore increments from the page actually requested
		// and onError can roll it back.
		curPage = page;
		saledOnly = isSaled;
		System.out.println("doAction............priceTop = " + priceTop
				+ "  priceBelow = " + priceBelow + " order = " + order
				+ " brand = " + brand);
		showDialog(false);
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		// Normal listings accept flags 1, 3 or 4; sold-only narrows to flag 1 alone.
		if (!isSaled) {
			BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
			eq1.addWhereEqualTo("flag", 1);
			BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
			eq2.addWhereEqualTo("flag", 3);
			BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
			eq3.addWhereEqualTo("flag", 4);
			List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
			queries.add(eq1);
			queries.add(eq2);
			queries.add(eq3);

			// The flag alternatives go through addOrCondition, which nests them in an AND clause,
			// while the region alternatives below are set with carQuery.or directly.
			addOrCondition(carQuery, queries);
		} else {
			carQuery.addWhereEqualTo("flag", 1);
		}

		// Both an empty region and the nationwide label skip the location filter.
		if (!TextUtils.isEmpty(serarchCity) && !serarchCity.equals("全国")) {

			System.out.println("doAction............serarchCity = "
					+ serarchCity);
			if (serarchCity.equals("大区京津冀")) {
				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "北京");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "天津");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "河北");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "京津冀");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (serarchCity.equals("大区晋鲁豫")) {

				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "山西");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "山东");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "河南");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "晋鲁豫");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (serarchCity.equals("大区黑吉辽")) {

				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "黑龙江");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "吉林");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "辽宁");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "黑吉辽");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (serarchCity.equals("大区江浙沪")) {

				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "江苏");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "浙江");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "上海");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "江浙沪");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (serarchCity.equals("大区广深")) {

				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "广东");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "广西");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "深圳");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "广深");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else if (serarchCity.equals("大区云贵川")) {
				BmobQuery<CarDetail> eq1 = new BmobQuery<CarDetail>();
				eq1.addWhereStartsWith("carLocation", "云南");

				BmobQuery<CarDetail> eq2 = new BmobQuery<CarDetail>();
				eq2.addWhereStartsWith("carLocation", "贵州");

				BmobQuery<CarDetail> eq3 = new BmobQuery<CarDetail>();
				eq3.addWhereStartsWith("carLocation", "四川");

				BmobQuery<CarDetail> eq4 = new BmobQuery<CarDetail>();
				eq4.addWhereContains("carLocation", "云贵川");

				List<BmobQuery<CarDetail>> queries = new ArrayList<BmobQuery<CarDetail>>();
				queries.add(eq1);
				queries.add(eq2);
				queries.add(eq3);
				queries.add(eq4);

				carQuery.or(queries);
			} else {
				carQuery.addWhereContains("carLocation", serarchCity);
			}
		}
		carQuery.include("cUser");

		carQuery.setLimit(SearchActivity.pageCount);
		// priceTop 0 is the no-filter marker from priceSelcted position 0; when non-zero both
		// bounds are inclusive.
		if (priceTop != 0) {
			carQuery.addWhereLessThanOrEqualTo("carPrice", priceTop);
			carQuery.addWhereGreaterThanOrEqualTo("carPrice", priceBelow);
		}
		if (order != null) {
			carQuery.order(order);
		}

		// A null brand adds no carInfo condition; brandSelect and onSearchText both write this
		// value.
		if (brand != null) {
			carQuery.addWhereContains("carInfo", brand);
		}
		// Example: onLoadMore on page 2 skips 20 and asks for at most 10.
		carQuery.setSkip(SearchActivity.pageCount * page);
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {
			@Override
			public void onSuccess(List<CarDetail> cars) {
				System.out.println("cars  >>>>>>>>>" + cars.size());
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				if (page == 0) {
					adapter.clearAll();
				}
				if (cars != null && cars.size() != 0) {
					adapter.addAll(cars);
					if (cars.size() < SearchActivity.pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				} else {
					// An empty later page is silent and only an empty first page shows the no-data
					// toast; load-more state is left as it was.
					if (page == 0) {
						ShowToast("没有查询到相关数据！");
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
				closeDialog();
				lv.stopLoadMore();
				lv.stopRefresh();
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again. Example: page 2 fails, curPage goes back to 1, and the next pull
				// requests page 2 again.
				if (page > 0 && curPage == page) {
					curPage = page - 1;
				}
				ShowToast("没有查询到相关数据！");
			}

		});
	}

	/**
	 * Reads the brand list from the local database through DBHelper's shared instance.
	 */
	private ArrayList<String> getAllBrand() {
		ArrayList<String> list = DBHelper.getInstance(mContext).getAllBrand();
		return list;
	}

	/**
	 * Takes the label from the dropdown adapter, shows it on the region/brand label, and filters
	 * carInfo by it. The label compared below clears the filter while its text stays displayed.
	 */
	private void brandSelect(int position) {

		brand = dlAdapter.getItem(position);
		tvBrand.setText(brand);
		if (brand.equals("全部品牌")) {
			brand = null;
		}
		doAction(priceTop, priceBelow, orderBy, brand, 0, false);
	}

	/**
	 * Wraps the given alternatives in one OR query and adds that as the single element of an AND
	 * on carQuery, so they form one grouped clause.
	 */
	private void addOrCondition(BmobQuery<CarDetail> carQuery,
			List<BmobQuery<CarDetail>> queries) {
		BmobQuery<CarDetail> orQuery = new BmobQuery<CarDetail>();
		orQuery.or(queries);
		List<BmobQuery<CarDetail>> andQueries = new ArrayList<BmobQuery<CarDetail>>();
		andQueries.add(orQuery);
		carQuery.and(andQueries);
	}

	/**
	 * Only stores the value; nothing in this class reads curFirst.
	 */
	public void setCurFirst(int cur) {
		curFirst = cur;
	}

	/**
	 * Refresh always restarts at page 0 without sold-only, even if sold-only was chosen earlier.
	 */
	@Override
	public void onRefresh() {
		lv.pullRefreshing();
		doAction(priceTop, priceBelow, orderBy, brand, 0, false);
	}

	/**
	 * Advances the page and keeps sold-only, so appended rows match the listing already shown.
	 */
	@Override
	public void onLoadMore() {
		curPage++;
		doAction(priceTop, priceBelow, orderBy, brand, curPage, saledOnly);
	}

	/**
	 * Reruns page 0 with whatever serarchCity holds now, for callers that changed the static
	 * region first.
	 */
	@Override
	public void onSearchCity() {
		doAction(priceTop, priceBelow, orderBy, brand, 0, false);
	}
	
	/**
	 * Typed text overwrites any dropdown brand, since both use the brand field for the carInfo
	 * filter.
	 */
	@Override
	public void onSearchText(String text) {
		brand = text;
		doAction(priceTop, priceBelow, orderBy, brand, 0, false);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static only if it still points here, so a newer SearchActivity that already
		// replaced it keeps its reference.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	/**
	 * Handles only the region picker's result with resultCode 1 and non-null data. It updates
	 * serarchCity and the label, then requeries page 0 with the current filters.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_SEARCH_TEXT && resultCode == 1) {// 搜索所在城市数据
			if (data != null) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				// An empty province and the nationwide label both reset to no region filter.
				if (!TextUtils.isEmpty(province)) {
					if (!province.equals("全国")) {
						if (TextUtils.isEmpty(city)) {
							SearchActivity.serarchCity = province;
							tvBrand.setText(province);
						} else {
							// Province and city are concatenated with no separator, so doAction
							// matches carLocation containing both together.
							SearchActivity.serarchCity = province + city;
							tvBrand.setText(province + city);
						}
					}
					else{
						SearchActivity.serarchCity = null;
						tvBrand.setText("全国");
					}
				}
				else{
					SearchActivity.serarchCity = null;
					tvBrand.setText("全国");
				}
				doAction(priceTop, priceBelow, orderBy, brand, 0, false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
