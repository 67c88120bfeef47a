/*
 * Shows a paged list of car listings fetched with BmobQuery, topped by an ad banner, and lets the
 * user narrow it by price, sort order, brand, region and keyword. Every listing query keeps only
 * rows whose flag is 1 or 4 (flag 1 alone for the sold-only order) and pages ten rows at a time
 * with setSkip. On success the adapter is cleared for page 0 before the rows are appended. The
 * filter state kept in fields (priceTop, priceBelow, orderBy, brand, onlySaled) is replayed by
 * doAction on each filter change, pull-to-refresh and load-more, while curPage tracks the last
 * page requested. MainActivity passes keyword and city changes in through the SearcheListener
 * callbacks, and the banner is rebuilt through the handler after the ad list is downloaded on a
 * worker thread.
 */
package com.torbetec.car.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torbetec.car.activity.BaseFragment;
import com.torbetec.car.activity.CarDetailsActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.adapter.BuycarAdapter;
import com.torbetec.car.adapter.DropdownListAdapter;
import com.torbetec.car.db.DBHelper;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.SearcheListener;
import com.torbetec.car.jilian.SelectCarBrandActivity;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.RefreshableView;
import com.torbetec.car.view.banner.AdInfo;
import com.torbetec.car.view.banner.BannerView;
import com.torbetec.car.view.xlist.XListView;
import com.torbetec.car.weizhang.activity.HttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFragment1 extends BaseFragment implements XListView.IXListViewListener,
		SearcheListener {

	/**
	 * Assigned from getActivity() in onCreateView; every query, adapter and dialog here uses it,
	 * so none of them may run before the view is created.
	 */
	public static Context mContext;
	private View view;
	/**
	 * Holds the car rows, the banner and the pull-to-refresh and load-more controls; load-more is
	 * switched off whenever a page comes back short or fails.
	 */
	private XListView lv;
	private BuycarAdapter adapter;

	private RefreshableView refreshView;
	
	private BannerView bannerView;

	/**
	 * Handed to BuycarAdapter at creation; rows are then added and cleared through the adapter.
	 */
	private volatile ArrayList<CarDetail> cars = null;
	
	/**
	 * Zero-based index of the last page requested; a query for page n skips pageCount * n rows,
	 * and onLoadMore increments it before asking for the next page.
	 */
	int curPage = 0;

	private RelativeLayout rlDropdownList;
	private Button btnCloseDropdown;
	private TextView tvPriceSelected, tvOrderby;
	private RelativeLayout rlPriceSelect, rlOrder, rlBrand;
	private TextView tvBrand;
	private View loadingView;
	private ListView lvDropdownList;
	private DropdownListAdapter dlAdapter;

	private int curFirst = -1;
	private boolean isSrolling = false;

	// 1 是选择价格 ， 0是选择排序 2是品牌
	private int action = 0;

	/**
	 * Upper and lower price bounds for doAction; a priceTop of 0 means no price filter, which is
	 * the state after choosing the first price entry.
	 */
	private float priceTop;
	private float priceBelow;
	/**
	 * Sort key passed to doAction; a leading minus sorts descending, so the default lists the most
	 * recently updated cars first.
	 */
	private String orderBy = "-updatedAt";
	/**
	 * Substring matched against carInfo by doAction; null applies no brand filter.
	 */
	private String brand = null;
	/**
	 * Page size: each query asks for at most this many rows and skips this many per page, so page
	 * 2 starts at row 20.
	 */
	private static int pageCount = 10;

	private static final int REQ_CAR_BRAND = 1;
	public static final int REQ_SEARCH_TEXT = 2;

	/**
	 * Last keyword searched; getCarinfo and the dropdown choices reset it to null, and an empty
	 * first page of a keyword search clears it too.
	 */
	public static String searchText = null;

	/**
	 * Set only by the last order entry; when true, doAction keeps flag 1 rows instead of flag 1 or
	 * 4. It is static, so the choice outlives this fragment instance.
	 */
	private static boolean onlySaled = false;
	/**
	 * Ad entries filled by getAdInfoData and passed to each new BannerView.
	 */
	private List<AdInfo> adinfos = new ArrayList<AdInfo>();
	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructed the
	 * fragment; getAdInfoData sends 1001 once adinfos has been refilled.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 广告数据已获取
			case 1001:
				// The old banner gets onStop before a new one is built from the refreshed adinfos
				// and added to the list.
				if(bannerView != null){
					bannerView.onStop();
				}
				// The banner is built on MainActivity.instance rather than this fragment's
				// context; with no instance, the ads are not shown.
				if(MainActivity.instance != null){
					bannerView = new BannerView(MainActivity.instance, adinfos);
					lv.addBanner(bannerView);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.buycar, container, false);
		mContext = getActivity();
		// Registers as MainActivity's search listener so keyword and city changes arrive through
		// onSearchText and onSearchCity.
		MainActivity.searchListener = this;

		loadingView = (View) view.findViewById(R.id.load_view);
		rlDropdownList = (RelativeLayout) view
				.findViewById(R.id.rl_dropdown_list);
		rlPriceSelect = (RelativeLayout) view
				.findViewById(R.id.rl_priceselect1_buycar);

		rlOrder = (RelativeLayout) view.findViewById(R.id.rl_order_title);

		rlBrand = (RelativeLayout) view.findViewById(R.id.rl_brand_buycar);

		btnCloseDropdown = (Button) view
				.findViewById(R.id.btn_close_dropdown_list);
		tvPriceSelected = (TextView) view
				.findViewById(R.id.tv_price_select_buycar);
		tvOrderby = (TextView) view.findViewById(R.id.tv_orderby_title);
		tvBrand = (TextView) view.findViewById(R.id.tv_brand_buycar);
		lvDropdownList = (ListView) view.findViewById(R.id.lv_dropdown_list);

		// One dropdown adapter serves both the price and the order menus; each touch handler loads
		// its own string array into it before showing the list.
		dlAdapter = new DropdownListAdapter(mContext);
		lvDropdownList.setAdapter(dlAdapter);

		// Texts for the empty and failure states that the query callbacks show, each paired with
		// the reload listener.
		UI_Helper.changeEmptyView(loadingView, null, "没有最新数据,可点击图片刷新");
		UI_Helper.changeFailText(loadingView, "加载失败，请检查网络后，点击图片重新加载");

		// action is set on every touch event, before the ACTION_DOWN check, so the dropdown item
		// handler knows the list came from the price menu. Returning true on ACTION_DOWN consumes
		// the press, and each press toggles the dropdown.
		rlPriceSelect.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				action = 1;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (rlDropdownList.getVisibility() == View.INVISIBLE) {
						rlDropdownList.setVisibility(View.VISIBLE);
						dlAdapter.setDataList(getResources().getStringArray(
								R.array.price));
						dlAdapter.notifyDataSetChanged();
					} else {
						rlDropdownList.setVisibility(View.INVISIBLE);
					}
					return true;
				}
				return false;
			}
		});

		// Same toggle as the price menu, but it loads the order array and sets action to 0.
		rlOrder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				action = 0;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (rlDropdownList.getVisibility() == View.INVISIBLE) {
						rlDropdownList.setVisibility(View.VISIBLE);
						dlAdapter.setDataList(getResources().getStringArray(
								R.array.order));
						dlAdapter.notifyDataSetChanged();
					} else {
						rlDropdownList.setVisibility(View.INVISIBLE);
					}
					return true;
				}
				return false;
			}
		});

		// Sets action to 2 and opens SelectCarBrandActivity; the chosen brand comes back in
		// onActivityResult under REQ_CAR_BRAND.
		rlBrand.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				action = 2;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					Intent intent = new Intent(mContext,
							SelectCarBrandActivity.class);
					startActivityForResult(intent, REQ_CAR_BRAND);
					return true;
				}
				return false;
			}
		});

		lvDropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Any dropdown choice leaves keyword mode; action 2 matches neither branch because
				// the brand menu never fills this list.
				searchText = null;
				if (action == 1) {
					priceSelcted(position);

				} else if (action == 0) {
					orderBy(position);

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

		// The initial labels match the default state: no price filter and the default sort.
		tvPriceSelected.setText("价格不限");
		tvOrderby.setText("默认排序");

		lv = (XListView) view.findViewById(R.id.listview_all_car_info);
		// Load-more starts disabled and is enabled only when a page comes back full.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);

		cars = new ArrayList<CarDetail>();

		adapter = new BuycarAdapter(mContext, cars, lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The row position is shifted by one before indexing the adapter's cars, so
				// position 1 opens the first car; a missing or empty objectId shows a toast
				// instead of opening the details screen.
				String carId = adapter.getCars().get(position - 1).getObjectId();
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
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Only a current user whose isAdmin is non-null and true gets the delete dialog;
				// the null check comes before the value is used as a boolean. Returning true in
				// every case consumes the long press.
				if (currentUser != null && currentUser.getIsAdmin()!=null && currentUser.getIsAdmin()) {
					CarDetail car = (CarDetail) adapter.getItem(position - 1);
					carDeleteDialog(car);
				}
				return true;
			}
		});
		// Both loads start only after lv, adapter and loadingView exist, because their callbacks
		// use them.
		getAdInfoData();
		getCarinfo(0);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a REQ_CAR_BRAND result with result code 0 and non-null data is handled.
		if (requestCode == REQ_CAR_BRAND && resultCode == 0 && data != null) {
			brand = data.getStringExtra("brand");
			System.out.println("REQ_CAR_BRAND >>>>" + brand);
			// A non-null brand goes through brandSelect, which turns 不限 into null. A null brand
			// shows 全部品牌 and leaves no brand filter. The current filters are then queried from
			// page 0.
			if (brand != null) {
				tvBrand.setText(brand);
				brandSelect(brand);
			} else {
				tvBrand.setText("全部品牌");
			}
			doAction(priceTop, priceBelow, orderBy, brand, 0, onlySaled);
		}
	}

	 /**
	  * Loads one page with only the region and flag filters, sorted by newest update, without
	  * reading the price, order or brand fields; the delete flow reloads through it. It resets
	  * searchText, shows the loading view, and wraps query building in a catch that only logs.
	  */
	 @SuppressWarnings("unchecked")
	public void getCarinfo(final int page) {
		System.out.println("getCarInfo............" + page);
		 try {
			 searchText = null;
				curPage = page;
				
				UI_Helper.showLoading(loadingView, mContext);
				
				BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
				carQuery.order("-updatedAt");

				// With no city selected, or with "全国", there is no location filter. Any other
				// non-region city is applied here as a substring match.
				if (MainActivity.serarchCity != null) {
					
					// Each region value becomes one or() of four subqueries: carLocation starting
					// with any of three place names, or containing the region's short name. For
					// example, 大区江浙沪 matches a location starting with 江苏, 浙江 or 上海, or one
					// containing 江浙沪.
					if(MainActivity.serarchCity.equals("大区京津冀")){
						
						BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
						q1.addWhereStartsWith("carLocation", "北京");
						BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
						q2.addWhereStartsWith("carLocation", "天津");
						BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
						q3.addWhereStartsWith("carLocation", "河北");
						BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
						q4.addWhereContains("carLocation", "京津冀");
						List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
						ands.add(q1);
						ands.add(q2);
						ands.add(q3);
						ands.add(q4);
						carQuery.or(ands);
					
					}else if(MainActivity.serarchCity.equals("大区晋鲁豫")){
						
						BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
						q1.addWhereStartsWith("carLocation", "山西");
						BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
						q2.addWhereStartsWith("carLocation", "山东");
						BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
						q3.addWhereStartsWith("carLocation", "河南");
						BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
						q4.addWhereContains("carLocation", "晋鲁豫");
						List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
						ands.add(q1);
						ands.add(q2);
						ands.add(q3);
						ands.add(q4);
						carQuery.or(ands);
					
					}else if(MainActivity.serarchCity.equals("大区黑吉辽")){
						
						BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
						q1.addWhereStartsWith("carLocation", "黑龙江");
						BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
						q2.addWhereStartsWith("carLocation", "吉林");
						BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
						q3.addWhereStartsWith("carLocation", "辽宁");
						BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
						q4.addWhereContains("carLocation", "黑吉辽");
						List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
						ands.add(q1);
						ands.add(q2);
						ands.add(q3);
						ands.add(q4);
						carQuery.or(ands);
					
					}else if(MainActivity.serarchCity.equals("大区江浙沪")){
						
						BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
						q1.addWhereStartsWith("carLocation", "江苏");
						BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
						q2.addWhereStartsWith("carLocation", "浙江");
						BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
						q3.addWhereStartsWith("carLocation", "上海");
						BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
						q4.addWhereContains("carLocation", "江浙沪");
						List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
						ands.add(q1);
						ands.add(q2);
						ands.add(q3);
						ands.add(q4);
						carQuery.or(ands);
					
					}else if(MainActivity.serarchCity.equals("大区广深")){
						
						BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
						q1.addWhereStartsWith("carLocation", "广东");
						BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
						q2.addWhereStartsWith("carLocation", "广西");
						BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
						q3.addWhereStartsWith("carLocation", "深圳");
						BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
						q4.addWhereContains("carLocation", "广深");
						List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
						ands.add(q1);
						ands.add(q2);
						ands.add(q3);
						ands.add(q4);
						carQuery.or(ands);
					
					}else if(MainActivity.serarchCity.equals("大区云贵川")){
						
						BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
						q1.addWhereStartsWith("carLocation", "云南");
						BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
						q2.addWhereStartsWith("carLocation", "贵州");
						BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
						q3.addWhereStartsWith("carLocation", "四川");
						BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
						q4.addWhereContains("carLocation", "云贵川");
						List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
						ands.add(q1);
						ands.add(q2);
						ands.add(q3);
						ands.add(q4);
						carQuery.or(ands);
						
					}else if(!MainActivity.serarchCity.equals("全国")){
						carQuery.addWhereContains("carLocation", MainActivity.serarchCity);
					}
				}

				// Rows pass only with flag 1 or 4.
				BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
				q1.addWhereEqualTo("flag", 1);
				BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
				q2.addWhereEqualTo("flag", 4);
				List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
				ands.add(q1);
				ands.add(q2);
				// A second or() would replace the region's, so the flags go in through and().
				BmobQuery<CarDetail> flags = new BmobQuery<CarDetail>();
				flags.or(ands);
				carQuery.and(Collections.singletonList(flags));
				
				carQuery.include("cUser");
				// With pageCount 10, page 3 skips 30 rows and fetches rows 30 to 39 in update
				// order.
				carQuery.setLimit(pageCount);
				carQuery.setSkip(pageCount * page);
				carQuery.findObjects(mContext, new FindListener<CarDetail>() {
					
					@Override
					public void onSuccess(List<CarDetail> list) {
						System.out.println("cars  >>>>>>>>>" + list.size());
						UI_Helper.hideLoad_Helper(loadingView);
						
						lv.stopLoadMore();
						lv.stopRefresh();
						// Same paging rules as doAction.
						if(page == 0){
							adapter.clearAll();
						}
						// A full page enables load-more and a short one disables it. Unlike
						// doAction, an empty later page turns load-more off without a toast, and
						// an empty page 0 shows the empty state with reload.
						if (null != list && list.size() != 0) {
							adapter.addAll(list);
							if (list.size() < pageCount) {
								lv.setPullLoadEnable(false);
							} else {
								lv.setPullLoadEnable(true);
							}

						} else if (page == 0) {
							UI_Helper.showIsEmpty(loadingView, reload);
						} else {
							lv.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}
					
					@Override
					public void onError(int code, String msg) {
						// Shows the failure state, whose reload runs onRefresh, and disables
						// load-more.
						UI_Helper.hideLoad_Helper(loadingView);
						UI_Helper.showFaild(loadingView, reload);
						System.out.println("queryNearPeopleAdmin   onError"
								+ msg);
						lv.setPullLoadEnable(false);
						System.out.println("queryCarlise   onError" + msg);
					}
				});
		} catch (Exception e) {
			System.out.println("queryCarlise   Exception" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * @Title: getCarInfoBySearchText
	 * @Description: 按关键字从服务器获取车
	 * @param
	 */
	public void getCarInfoBySearchText(String searchWord,final int page) {
		System.out.println("getCarInfoBySearchText............" + page);
		// Stores searchWord and the page, then matches the word as a substring of carInfo among
		// flag 1 or 4 rows; a null searchWord drops the text filter. No region or() is added here,
		// so the flags can use or() directly.
		searchText = searchWord;
		curPage = page;
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		carQuery.setLimit(pageCount);
		carQuery.order("-updatedAt");
		if (searchWord != null) {
			carQuery.addWhereContains("carInfo", searchWord);
		}
		BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
		q1.addWhereEqualTo("flag", 1);
		BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
		q2.addWhereEqualTo("flag", 4);
		List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
		ands.add(q1);
		ands.add(q2);
		carQuery.or(ands);
		
		carQuery.include("cUser");
		carQuery.setSkip(pageCount * page);
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {

			@Override
			public void onSuccess(List<CarDetail> list) {
				System.out.println("cars  >>>>>>>>>" + list.size());
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				if(page == 0){
					adapter.clearAll();
				}
				if (null != list && list.size() != 0) {
					adapter.addAll(list);
					if (list.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}
				} else if (page == 0) {
					// An empty first page ends keyword mode by clearing searchText before the
					// empty state is shown.
					searchText = null;
					UI_Helper.showIsEmpty(loadingView, reload);
				} else {
					lv.setPullLoadEnable(false);
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {
				// The failure view's reload goes through onRefresh and doAction, so it reruns the
				// filtered list rather than this keyword search.
				UI_Helper.showFaild(loadingView, reload);
				System.out.println("getCarInfoBySearchText   onError" + msg);
				lv.setPullLoadEnable(false);
			}
		});
	}

	/**
	 * 排序
	 * 
	 * @param position
	 */
	private void orderBy(int position) {
		// Shows the chosen label, then maps the position to a sort key: 0 and 3 put the newest
		// update first, 1 sorts by price ascending, 2 by price descending, 4 by carDistance
		// ascending, and 5 puts the newest first with sold-only. Every choice clears onlySaled
		// first, so only position 5 keeps it, and the list restarts at page 0.
		String tmpArray[] = getResources().getStringArray(R.array.order);
		tvOrderby.setText(tmpArray[position]);
		onlySaled = false;
		switch (position) {
		case 0:
			orderBy = "-updatedAt";
			break;
		case 1:
			orderBy = "carPrice";
			break;
		case 2:
			orderBy = "-carPrice";

			break;
		case 3:
			orderBy = "-updatedAt";
			break;
		case 4:

			orderBy = "carDistance";
			break;
		case 5:
			onlySaled = true;
			orderBy = "-updatedAt";
			break;
		}

		doAction(priceTop, priceBelow, orderBy, brand, 0, onlySaled);
	}

	/**
	 * 价格选择
	 * 
	 * @param position
	 */
	private void priceSelcted(int position) {
		// Both bounds are reset to 0 first, so position 0, or any position missing from the
		// switch, leaves no price filter. Each other position sets a closed range: position 3
		// keeps carPrice from 5 to 8, and position 10 uses 1000000000 as a ceiling far above 100.
		String tmpArray[] = getResources().getStringArray(R.array.price);
		tvPriceSelected.setText(tmpArray[position]);
		priceTop = 0;
		priceBelow = 0;

		switch (position) {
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
			priceTop = 1000000000f;
			priceBelow = 100;
			break;

		}

		doAction(priceTop, priceBelow, orderBy, brand, 0, onlySaled);
	}

	/**
	 * 排序，品牌，价格
	 * 
	 * @param priceTop
	 * @param priceBelow
	 * @param order
	 * @param brand
	 */
	private void doAction(float priceTop, float priceBelow, String order,
			String brand, final int page, boolean isSaled) {
		// The central filtered query, used by price, order and brand changes, refresh, load-more
		// and the SearcheListener callbacks. It builds the query from its parameters plus
		// MainActivity.serarchCity and pages by page. On failure it rolls curPage back so the next
		// load-more asks for the same page again.
		System.out.println("doAction............priceTop = " + priceTop
				+ "  priceBelow = " + priceBelow + " order = " + order
				+ " brand = " + brand + " page = " + page);

		if (page == 0) {
			// Only the first page shows the full loading view; later pages load without it.
			UI_Helper.showLoading(loadingView, mContext);
		}

		this.curPage = page;

		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		// Set to -updatedAt here; when order is non-null, it is set again before the query runs.
		carQuery.order("-updatedAt");

		// Sold-only narrows the rows to flag 1. Otherwise flag 1 or 4 is required through and(),
		// so the region or() below can still be added.
		if (!isSaled) {
			BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
			q1.addWhereEqualTo("flag", 1);
			BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
			q2.addWhereEqualTo("flag", 4);
			List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
			ands.add(q1);
			ands.add(q2);
			// A second or() would replace this one, so the flags go in through and().
			BmobQuery<CarDetail> flags = new BmobQuery<CarDetail>();
			flags.or(ands);
			carQuery.and(Collections.singletonList(flags));
		} else {
			carQuery.addWhereEqualTo("flag", 1);
		}

		// isEmpty covers both null and "", so those and 全国 apply no location filter. The region
		// values build the same four-way or() as getCarinfo, and any other city is a substring
		// match on carLocation.
		if (!TextUtils.isEmpty(MainActivity.serarchCity) && !MainActivity.serarchCity.equals("全国")) {
			System.out.println("doAction............serarchCity = "
					+ MainActivity.serarchCity);
		
			if(MainActivity.serarchCity.equals("大区京津冀")){
				BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
				q1.addWhereStartsWith("carLocation", "北京");
				BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
				q2.addWhereStartsWith("carLocation", "天津");
				BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
				q3.addWhereStartsWith("carLocation", "河北");
				BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
				q4.addWhereContains("carLocation", "京津冀");
				List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
				ands.add(q1);
				ands.add(q2);
				ands.add(q3);
				ands.add(q4);
				carQuery.or(ands);
			
			}else if(MainActivity.serarchCity.equals("大区晋鲁豫")){
				
				BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
				q1.addWhereStartsWith("carLocation", "山西");
				BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
				q2.addWhereStartsWith("carLocation", "山东");
				BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
				q3.addWhereStartsWith("carLocation", "河南");
				BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
				q4.addWhereContains("carLocation", "晋鲁豫");
				List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
				ands.add(q1);
				ands.add(q2);
				ands.add(q3);
				ands.add(q4);
				carQuery.or(ands);
			
			}else if(MainActivity.serarchCity.equals("大区黑吉辽")){
				
				BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
				q1.addWhereStartsWith("carLocation", "黑龙江");
				BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
				q2.addWhereStartsWith("carLocation", "吉林");
				BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
				q3.addWhereStartsWith("carLocation", "辽宁");
				BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
				q4.addWhereContains("carLocation", "黑吉辽");
				List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
				ands.add(q1);
				ands.add(q2);
				ands.add(q3);
				ands.add(q4);
				carQuery.or(ands);
			
			}else if(MainActivity.serarchCity.equals("大区江浙沪")){
				
				BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
				q1.addWhereStartsWith("carLocation", "江苏");
				BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
				q2.addWhereStartsWith("carLocation", "浙江");
				BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
				q3.addWhereStartsWith("carLocation", "上海");
				BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
				q4.addWhereContains("carLocation", "江浙沪");
				List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
				ands.add(q1);
				ands.add(q2);
				ands.add(q3);
				ands.add(q4);
				carQuery.or(ands);
			
			}else if(MainActivity.serarchCity.equals("大区广深")){
				
				BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
				q1.addWhereStartsWith("carLocation", "广东");
				BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
				q2.addWhereStartsWith("carLocation", "广西");
				BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
				q3.addWhereStartsWith("carLocation", "深圳");
				BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
				q4.addWhereContains("carLocation", "广深");
				List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
				ands.add(q1);
				ands.add(q2);
				ands.add(q3);
				ands.add(q4);
				carQuery.or(ands);
			
			}else if(MainActivity.serarchCity.equals("大区云贵川")){
				
				BmobQuery<CarDetail> q1 = new BmobQuery<CarDetail>();
				q1.addWhereStartsWith("carLocation", "云南");
				BmobQuery<CarDetail> q2 = new BmobQuery<CarDetail>();
				q2.addWhereStartsWith("carLocation", "贵州");
				BmobQuery<CarDetail> q3 = new BmobQuery<CarDetail>();
				q3.addWhereStartsWith("carLocation", "四川");
				BmobQuery<CarDetail> q4 = new BmobQuery<CarDetail>();
				q4.addWhereContains("carLocation", "云贵川");
				List<BmobQuery<CarDetail>> ands = new ArrayList<BmobQuery<CarDetail>>();
				ands.add(q1);
				ands.add(q2);
				ands.add(q3);
				ands.add(q4);
				carQuery.or(ands);
				
			}else{
				carQuery.addWhereContains("carLocation", MainActivity.serarchCity);
			}
		}
		carQuery.include("cUser");
		
		carQuery.setLimit(pageCount);
		// A zero priceTop skips the price filter. Otherwise both bounds are inclusive, so a car
		// priced exactly 5 appears under both the 3 to 5 and the 5 to 8 ranges.
		if (priceTop != 0) {
			carQuery.addWhereLessThanOrEqualTo("carPrice", priceTop);
			carQuery.addWhereGreaterThanOrEqualTo("carPrice", priceBelow);
		}
		if (order != null) {
			carQuery.order(order);
		}
		// brand is a substring match on carInfo, so keyword text passed by onSearchText filters
		// the same way.
		if (brand != null) {
			carQuery.addWhereContains("carInfo", brand);
		}

		// Skips pageCount * page rows: page 0 starts at row 0 and page 1 at row 10.
		carQuery.setSkip(pageCount * page);
		carQuery.include("cUser");
		carQuery.findObjects(mContext, new FindListener<CarDetail>() {

			@Override
			public void onSuccess(List<CarDetail> list) {
				System.out.println("cars  >>>>>>>>>" + list.size());
				lv.stopLoadMore();
				lv.stopRefresh();
				UI_Helper.hideLoad_Helper(loadingView);
				// Page 0 replaces the list; later pages append to it.
				if(page == 0){
					adapter.clearAll();
				}
				// Load-more stays on only after a full page: 10 rows keep it on and 4 rows turn it
				// off. An empty first page shows the empty state with reload, while an empty later
				// page shows a toast and leaves load-more unchanged.
				if (null != list && list.size() != 0) {
					adapter.addAll(list);
					if (list.size() < pageCount) {
						lv.setPullLoadEnable(false);
					} else {
						lv.setPullLoadEnable(true);
					}

				} else {
					if (page == 0) {
						UI_Helper.showIsEmpty(loadingView, reload);
					} else {
						ShowToast("无更多数据");
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String msg) {
				UI_Helper.hideLoad_Helper(loadingView);
				UI_Helper.showFaild(loadingView, reload);
				lv.stopLoadMore();
				lv.stopRefresh();
				// Undoes onLoadMore's increment: a failed page 2 sets curPage back to 1, so the
				// next load-more requests page 2 again.
				if (page > 0) {
					curPage = page - 1;
				}
				lv.setPullLoadEnable(false);
				System.out.println("doAction  >onError>>>>>>>>" + msg);
			}
		});
	}

	private ArrayList<String> getAllBrand() {
		ArrayList<String> list = DBHelper.getInstance(mContext).getAllBrand();
		return list;
	}

	/**
	 * Shows the chosen label, including 不限, but stores null for 不限 so no brand filter is applied,
	 * then requeries from page 0.
	 */
	private void brandSelect(String inbrand) {
		this.brand = inbrand;
		tvBrand.setText(brand);
		if (brand.equals("不限")) {
			brand = null;
		}
		doAction(priceTop, priceBelow, orderBy, brand, 0, onlySaled);
	}

	public void setCurFirst(int cur) {
		this.curFirst = cur;
	}

	/**
	 * Pull-to-refresh restarts at page 0 with all the stored filters.
	 */
	@Override
	public void onRefresh() {
		curPage = 0;
		doAction(priceTop, priceBelow, orderBy, brand, curPage, onlySaled);

	}

	/**
	 * Advances curPage before the request; doAction's error path moves it back.
	 */
	@Override
	public void onLoadMore() {
		curPage += 1;
		doAction(priceTop, priceBelow, orderBy, brand, curPage, onlySaled);
	}

	/**
	 * The typed text is kept in brand, so later refreshes, load-more and filter changes keep
	 * matching it against carInfo until a brand result replaces it.
	 */
	@Override
	public void onSearchText(String text) {
		this.brand = text;
		curPage = 0;
		doAction(priceTop, priceBelow, orderBy, text, curPage, onlySaled);
	}

	/**
	 * doAction reads MainActivity.serarchCity at query time, so this requeries from page 0 with
	 * the stored filters.
	 */
	@Override
	public void onSearchCity() {
		curPage = 0;
		doAction(priceTop, priceBelow, orderBy, brand, curPage, onlySaled);

	}

	/**
	 * Handed to the empty and failure states. A tap runs onRefresh, so it retries with the stored
	 * filters rather than a keyword search or getCarinfo.
	 */
	View.OnClickListener reload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("reload  >>>>>>>>> onClick");
			onRefresh();
		}
	};

	/**
	 * A one-item dialog: choosing item 0 deletes the car, and any other index does nothing.
	 */
	private void carDeleteDialog(final CarDetail car) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(new String[] { "删除" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							delMyCarinfo(car);
							break;
						default:
							break;
						}
					}
				});

		builder.create().show();
	}

	private void delMyCarinfo(CarDetail car) {
		// The progress dialog is closed in both callbacks. Success reloads page 0 through
		// getCarinfo, so the list comes back with only the region and flag filters; failure leaves
		// the list as it is.
		showDialog();
		car.delete(mContext, new DeleteListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("删除成功");
				getCarinfo(0);
			}

			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("删除失败");
			}
		});
	}
	
	/**
	 * Posts an empty-parameter request on a new thread. On a response with code 1, it parses the
	 * data string as a JSON array of objects, each with clickable, hrefUrl and imgUrl.
	 */
	private void getAdInfoData(){
		Thread T = new Thread() {
			@Override
			public void run() {
				try {
					RequestParams parmar = new RequestParams();

					HttpHelper.doHttpPostRequest("https://carmarket.example/system/mobile/getAllAdInfo",
							parmar, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									String result = responseInfo.result;
									try {
										JSONObject jsonResult = new JSONObject(result);
										int code = jsonResult.getInt("code");
										System.out.println(" code == " + code);
										if (code == 1) {
											String data = jsonResult.getString("data");
											JSONArray infos = new JSONArray(
													data);
											if (infos.length() > 0) {
												// adinfos is cleared only when the array has
												// entries, so an empty array keeps the previous ads
												// and sends no message. A missing key in any entry
												// throws and is caught below, leaving adinfos partly
												// filled with no message sent.
												adinfos.clear();
												for (int i = 0; i < infos.length(); i++) {
													JSONObject obj = infos
															.getJSONObject(i);
													boolean isClickable = obj
															.getBoolean("clickable");
													String hrefUrl = obj
															.getString("hrefUrl");
													String imgUrl = obj
															.getString("imgUrl");

													AdInfo ad1 = new AdInfo();
													ad1.setClickable(isClickable);
													ad1.setHrefUrl(hrefUrl);
													ad1.setImgUrl(imgUrl);

													adinfos.add(ad1);
												}
												// The banner is rebuilt through the handler only
												// after the list is complete.
												handler.sendEmptyMessage(1001);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										System.out.println("查询广告数据 错误 >>>> "+ e.toString());
									}
								}

								@Override
								public void onFailure(HttpException exception,
										String msg) {
									System.out.println("查询广告数据  >>>> "+ msg);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		};
		T.start();
	}
	
	@Override
	public void onDestroy() {
		System.out.println("<<<<<<frag1 onDestroy>>>>>>");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		System.out.println("<<<<<<frag1 onDestroyView>>>>>>");
		super.onDestroyView();
	}
	
}
