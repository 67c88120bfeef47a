/*
 * Displays one car listing, loaded by the id in the launching intent's "carId" extra, with a
 * swipeable photo gallery, seller details and actions to favourite, book, chat, call, share and
 * open the seller's deposit page. Each onResume calls getCarDetail, which starts three Bmob
 * queries: the car's photos, the current user's favourite record, and the car with its seller
 * included. The photo callback feeds the gallery adapter directly, while the other two post
 * message codes to handler, which updates the views. The loaded car is kept in cd and its seller
 * in tUser; the click handlers read both and treat a null objectId on cd as "not loaded yet". The
 * favourite icon's tag, "1" or "0", carries the saved state between handler and collectionCar.
 */
package com.torbetec.car.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.BmobUserManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.torbetec.car.R;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.CarImg;
import com.torbetec.car.domain.CollectCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.VolleyBitmapCache;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.StarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * NewApi lint warnings are suppressed for the whole class, so API-level checks on calls made here
 * are not reported.
 */
@SuppressLint("NewApi")
public class CarDetailsActivity extends Activity {

	private ImageView tvShare;

	/**
	 * Favourite toggle whose tag is "1" once the car is known to be saved for this user and "0"
	 * after a failed save or a cancel; collectionCar reads this tag to avoid saving the same car
	 * twice.
	 */
	private ImageView tvCollection;

	private TextView tvBack;
	private TextView tvCarName;
	private TextView tvPrePrice;
	private ImageView ivCarState;
	private TextView tvCity;
	private TextView tvDistance;
	private TextView tvCarColor;
	private TextView tvSalerName;
	private ImageView ivBaozheng;
	private StarView starSaler;
	private ImageView ivRenzheng;

	private TextView tvYearCheckTime;
	private TextView tvSalerDescribe;

	private Gallery mGallery;
	private RequestQueue queue;
	private ImageLoader imageLoader;
	MyGarrayAdapter adapter;

	/**
	 * Photo records for the car, replaced as a whole by the photo query result and passed to the
	 * adapter by setImgs.
	 */
	private ArrayList<CarImg> carImgs = new ArrayList<CarImg>();
	/**
	 * Photo URLs in the same order as the adapter's list, rebuilt by setImgs, so a gallery
	 * position indexes the same photo when this list is handed to the image browser.
	 */
	private ArrayList<String> carImgLists = new ArrayList<String>();
	private Context mContext;

	private RelativeLayout rel_baozheng, rel_no_baozheng;
	private RelativeLayout rel_seeother;

	private LinearLayout lin_favorate;
	private LinearLayout linearPay;
	private LinearLayout LinearChat, LinearCall;
	private RelativeLayout rel_price;
	private TextView tvPriceTalkTip;

	private TextView tvIndex;
	private boolean isAdmin = false;
	private float galleryHeight;
	/**
	 * Starts as an empty CarDetail so views and click handlers can call its getters before the
	 * query returns; the car query's callback replaces it with the fetched object.
	 */
	private CarDetail cd = new CarDetail();
	/**
	 * Seller of the loaded car, set together with cd; the chat action needs it and shows an error
	 * toast while it is still null.
	 */
	private User tUser;
	private Custom_AlertDialog mdialog;
	BmobUserManager userManager;
	/**
	 * Re-read from the user manager on every onResume, so a login completed in LoginActivity
	 * counts as soon as the user comes back here.
	 */
	public User currentUser;

	BmobChatManager manager;

	ProgressDialog proDialog;

	private TextView tvPublishTime;

	// 消息类型
	private static final int GET_DATA_ERROR = 0;
	/**
	 * Codes that the Bmob callbacks post to handler. Each failure code is the negative of its
	 * success code, except GET_DATA_ERROR, which is 0.
	 */
	private static final int GET_DATA_SUCCESS = 1;
	private static final int COLLECTION_SUCCESS = 2;

	private static final int DATA_CAR_NOTIFY = 3;
	private static final int COLLECTION_CANCEL_SUCCESS = 4;

	private static final int COLLECTION_CANCEL_ERROR = -4;
	private static final int COLLECTION_ERROR = -2;
	/**
	 * No case in handler matches this code, so a failed favourite lookup falls through to default
	 * and changes nothing.
	 */
	private static final int DATA_CAR_NOTIFY_ERROR = -3;
	private String inCarId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardetails);

		mContext = this;

		queue = Volley.newRequestQueue(mContext);

		imageLoader = new ImageLoader(queue, new VolleyBitmapCache());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		// 180 dp converted to pixels; on a screen with density 2.0 this gives 360.
		galleryHeight = 180 * density;

		Bundle bundle;
		// getExtras returns null when the intent has no extras, so containsKey then throws, and
		// the catch shows the lost-data toast and finishes the activity.
		try {
			bundle = getIntent().getExtras();
			if (bundle.containsKey("carId"))
				inCarId = bundle.getString("carId");
			if (bundle.containsKey("isAdmin"))
				// 判断是不是管理员
				isAdmin = bundle.getBoolean("isAdmin");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
			// finish does not end this method, so initView below still runs even after the catch.
			finish();
		}

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		userManager = BmobUserManager.getInstance(this);
		manager = BmobChatManager.getInstance(this);
		currentUser = userManager.getCurrentUser(User.class);

		// Also covers the case where extras were present but had no "carId" key, because inCarId
		// then stays null.
		if (StringUtils.isEmpty(inCarId)) {
			Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
			finish();
		} else
			getCarDetail(inCarId);
	}

	/**
	 * Binds every view once and gives each clickable view its own ClickEvent; they all dispatch on
	 * the view id, so sharing one instance would behave the same.
	 */
	private void initView() {
		tvCarName = (TextView) findViewById(R.id.tv_carname_details);
		ivCarState = (ImageView) findViewById(R.id.iv_detail_car_state);
		tvPrePrice = (TextView) findViewById(R.id.tv_preprice_details);
		tvCity = (TextView) findViewById(R.id.tv_incity_details);
		tvDistance = (TextView) findViewById(R.id.tv_distance_details);
		rel_seeother = (RelativeLayout) findViewById(R.id.detail_ll_othersrc);
		rel_price = (RelativeLayout) findViewById(R.id.rel_car_detail_price);

		tvCarColor = (TextView) findViewById(R.id.tv_color_details);
		tvSalerName = (TextView) findViewById(R.id.tv_detail_saler_name);
		ivBaozheng = (ImageView) findViewById(R.id.iv_saler_baozheng);
		starSaler = (StarView) findViewById(R.id.star_saler_score);
		ivRenzheng = (ImageView) findViewById(R.id.iv_renzheng);
		tvYearCheckTime = (TextView) findViewById(R.id.tv_caryearchecktime_carlicenseinfo);
		tvSalerDescribe = (TextView) findViewById(R.id.tv_salerDescribe_salerdescribe);
		tvBack = (TextView) findViewById(R.id.tv_back_cardetails);

		tvShare = (ImageView) findViewById(R.id.tv_share_cardetails);
		tvCollection = (ImageView) findViewById(R.id.tv_collect_cardetails);

		lin_favorate = (LinearLayout) findViewById(R.id.liner_favorate);
		linearPay = (LinearLayout) findViewById(R.id.liner_pay_order);
		LinearChat = (LinearLayout) findViewById(R.id.liner_chat);
		LinearCall = (LinearLayout) findViewById(R.id.liner_call);
		tvPriceTalkTip = (TextView) findViewById(R.id.tv_preprice2_can_talk);

		rel_baozheng = (RelativeLayout) findViewById(R.id.rel_baozheng);
		rel_no_baozheng = (RelativeLayout) findViewById(R.id.rel_no_baozheng);
		// Until the seller is loaded, the no-deposit panel is shown by default; initViewData swaps
		// the two panels if the seller has paid.
		rel_baozheng.setVisibility(View.GONE);
		rel_no_baozheng.setVisibility(View.VISIBLE);

		linearPay.setOnClickListener(new ClickEvent());
		LinearChat.setOnClickListener(new ClickEvent());
		LinearCall.setOnClickListener(new ClickEvent());
		rel_price.setOnClickListener(new ClickEvent());

		tvIndex = (TextView) findViewById(R.id.tv_pic_index);
		rel_seeother.setOnClickListener(new ClickEvent());

		tvBack.setOnClickListener(new ClickEvent());
		tvShare.setOnClickListener(new ClickEvent());
		tvCollection.setOnClickListener(new ClickEvent());
		lin_favorate.setOnClickListener(new ClickEvent());

		rel_baozheng.setOnClickListener(new ClickEvent());
		rel_no_baozheng.setOnClickListener(new ClickEvent());

		tvPublishTime = (TextView) findViewById(R.id.tv_pulishitime_pictureandtime);

		// The adapter starts with no list, so getCount returns 0 and the gallery stays empty until
		// setImgs is called.
		adapter = new MyGarrayAdapter(this);
		mGallery = (Gallery) findViewById(R.id.gallery_car_img_cardetail);
		mGallery.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The full URL list and the tapped position are passed on, along with the
				// serialized car, so the browser can open on the same photo.
				Intent mIntent = new Intent(mContext,
						ImageBrowserActivity.class);
				mIntent.putStringArrayListExtra("photos", carImgLists);
				mIntent.putExtra("position", position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("cd", cd);
				mIntent.putExtras(bundle);
				mContext.startActivity(mIntent);
			}
		});

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Positions are zero-based, so selecting the first of five photos shows "1/5".
				tvIndex.setText(position + 1 + "/" + adapter.getCount());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	/**
	 * Fills the views from cd, and runs only when handler receives GET_DATA_SUCCESS. Any exception
	 * inside the seller block is caught, and the seller name is replaced by the bad-data message
	 * while the rest of the car fields are still filled.
	 */
	private void initViewData() {
		tvCarName.setText(cd.getCarInfo());

		// 车辆颜色
		tvCarColor.setText(cd.getCarColor());

		// 卖家信息
		try {
			User saler = cd.getcUser();
			if (saler != null) {
				tvSalerName.setText(cd.getcUser().getContact());

				// The deposit panels and badge depend only on getHasPayFund being true; a null
				// value is treated the same as false.
				if (cd.getcUser().getHasPayFund() != null
						&& cd.getcUser().getHasPayFund()) {
					ivBaozheng.setVisibility(View.VISIBLE);
					rel_baozheng.setVisibility(View.VISIBLE);
					rel_no_baozheng.setVisibility(View.GONE);
				} else {
					ivBaozheng.setVisibility(View.GONE);
					rel_baozheng.setVisibility(View.GONE);
					rel_no_baozheng.setVisibility(View.VISIBLE);
				}
				// Refines the badge set just above: a seller who has paid but has a null
				// getFundMoney ends up with no badge, although the paid panel chosen above stays
				// visible.
				if (cd.getcUser() != null
						&& cd.getcUser().getHasPayFund() != null) {
					if (cd.getcUser().getHasPayFund()) {
						if (cd.getcUser().getFundMoney() != null) {
							ivBaozheng.setVisibility(View.VISIBLE);
							ivBaozheng
									.setImageResource(R.drawable.ic_baozhang);
						} else
							ivBaozheng.setVisibility(View.GONE);

					} else
						ivBaozheng.setVisibility(View.GONE);

				} else {
					ivBaozheng.setVisibility(View.GONE);
				}

				if (cd.getcUser() != null
						&& cd.getcUser().getHasRenzheng() != null) {
					if (cd.getcUser().getHasRenzheng())
						ivRenzheng.setVisibility(View.VISIBLE);
					else
						ivRenzheng.setVisibility(View.GONE);

				} else {
					ivRenzheng.setVisibility(View.GONE);
				}

				// If either count is 0 the stars default to 5, which also avoids dividing by zero.
				// Otherwise integer division truncates, so a rate total of 23 over 5 comments
				// gives 4 stars.
				int allGoodRate, allComment;
				allGoodRate = saler.getRateMain();
				allComment = saler.getCommentNum();
				if (allGoodRate == 0 || allComment == 0)
					starSaler.setCount(5);
				else {
					int rate = allGoodRate / allComment;
					starSaler.setCount(rate);
				}
			} else {
				tvSalerName.setText("此条数据有问题");
				ivBaozheng.setVisibility(View.GONE);
				rel_baozheng.setVisibility(View.GONE);
				rel_no_baozheng.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			tvSalerName.setText("此条数据有问题");
		}
		// 车辆状态

		int state = cd.getFlag();
		if (state == 3) {
			ivCarState.setVisibility(View.VISIBLE);
			ivCarState.setBackgroundResource(R.drawable.ic_yizhuanche_big);
			ivCarState.bringToFront();
		} else if (state == 4) {
			ivCarState.setVisibility(View.VISIBLE);
			ivCarState.setBackgroundResource(R.drawable.ic_yiyuding_big);
			ivCarState.bringToFront();
		} else if (state == -2) {
			ivCarState.setVisibility(View.VISIBLE);
			ivCarState.setBackgroundResource(R.drawable.ic_not_pass_big);
			ivCarState.bringToFront();
		} else {
			ivCarState.setVisibility(View.GONE);
		}

		tvCity.setText(cd.getCarLocation());
		// Concatenating with an empty string turns the price into a String before it is passed to
		// setText.
		tvPrePrice.setText(cd.getCarPrice() + "");
		// The unit suffix is added here, so a distance of 3.5 is displayed as "3.5万公里".
		tvDistance.setText(cd.getCarDistance() + "万公里");

		tvSalerDescribe.setText(cd.getCarNotes());
		tvYearCheckTime.setText(cd.getCarYearCheck());

		tvPublishTime.setText(cd.getCarNumber());
		// Reapplies the current photo list. If the photo query has not answered yet, the gallery
		// stays empty until its callback calls setImgs.
		adapter.setImgs(carImgs);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Each call creates a new dialog and overwrites proDialog, so closeDialog can dismiss only the
	 * most recent one. Any exception while building or showing the dialog is only printed, and the
	 * caller carries on.
	 */
	private void showDialog() {
		try {

			proDialog = ProgressDialog.show(mContext, "上传", "正在上传,请稍等...",
					true, false);

			proDialog.setContentView(R.layout.progressdialog);
			proDialog.setCanceledOnTouchOutside(false);
			proDialog.setCancelable(true);
			proDialog.show();

		} catch (Exception e) {

			e.printStackTrace();
			System.out.println("showdialog eroo >>" + e.toString());
		}

	}

	/**
	 * proDialog is null if showDialog has never managed to assign it.
	 */
	private void closeDialog() {
		if (proDialog != null)
			proDialog.dismiss();

	}

	/**
	 * The background thread only starts the three asynchronous queries; their callbacks arrive
	 * later and in no fixed order. The progress dialog opened here is closed only by the car
	 * query's GET_DATA_SUCCESS or GET_DATA_ERROR message.
	 */
	private void getCarDetail(final String carId) {
		showDialog();
		Thread getThread = new Thread() {
			public void run() {
				try {

					BmobQuery<CarImg> carImgQuery = new BmobQuery<CarImg>();
					// Photos are matched to the car through their "carId" string field, not
					// through a pointer.
					carImgQuery.addWhereEqualTo("carId", carId);
					carImgQuery.findObjects(CarDetailsActivity.this,
							new FindListener<CarImg>() {
								@Override
								public void onSuccess(List<CarImg> arg0) {
									// This replaces the list as a whole and hands it to the gallery
									// at once, so images arriving after the car are shown too.
									carImgs = (ArrayList<CarImg>) arg0;
									adapter.setImgs(carImgs);
									adapter.notifyDataSetChanged();
									System.out.println("carimgs >>>> "
											+ arg0.size());
								}

								@Override
								public void onError(int arg0, String arg1) {
								}
							});

					// The favourite lookup runs only for a logged-in user. Any non-empty result
					// marks the car as collected, while an empty result leaves the icon as it was.
					if (currentUser != null) {
						BmobQuery<CollectCar> collectQuery = new BmobQuery<CollectCar>();
						collectQuery.addWhereEqualTo("carId", carId);
						collectQuery.addWhereEqualTo("userId",
								currentUser.getObjectId());
						collectQuery
								.findObjects(
										CarDetailsActivity.this,
										new FindListener<CollectCar>() {
											@Override
											public void onSuccess(
													List<CollectCar> arg0) {
												if (arg0 != null
														&& arg0.size() > 0)
													handler.sendEmptyMessage(DATA_CAR_NOTIFY);

											}

											@Override
											public void onError(int arg0,
													String arg1) {
												handler.sendEmptyMessage(DATA_CAR_NOTIFY_ERROR);
											}
										});
					}
					BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
					// Including "cUser" returns the seller's full record with the car, which
					// initViewData relies on for the seller name, deposit, verification and rating
					// fields.
					carQuery.include("cUser");
					carQuery.getObject(CarDetailsActivity.this, carId,
							new GetListener<CarDetail>() {
								@Override
								public void onSuccess(CarDetail object) {
									// cd and tUser are assigned before the message is posted, so
									// initViewData reads the new car when handler runs.
									cd = object;
									tUser = cd.getcUser();
									handler.sendEmptyMessage(GET_DATA_SUCCESS);

								}

								@Override
								public void onFailure(int code, String arg0) {
									handler.sendEmptyMessage(GET_DATA_ERROR);
								}
							});
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_DATA_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_DATA_ERROR);
				}
			}
		};
		getThread.start();
	}

	/**
	 * Needs a non-null currentUser; the favourite click handler guarantees this by sending users
	 * who are not logged in to LoginActivity instead.
	 */
	private void collectionCar() {
		// cd starts as a blank car, so a car not loaded yet has no objectId.
		if (cd.getObjectId() == null) {
			Toast.makeText(getBaseContext(), "请稍等！", Toast.LENGTH_SHORT).show();
			return;
		}
		String collectTag = (String) tvCollection.getTag();
		if (!TextUtils.isEmpty(collectTag) && collectTag.equals("1")) {
			Toast.makeText(getBaseContext(), "已收藏", Toast.LENGTH_SHORT).show();

		} else {
			// The favourite record stores both the user and the car twice, as plain id strings and
			// as objects; the "carId" and "userId" strings are the fields that getCarDetail's
			// favourite lookup filters on.
			String userid = currentUser.getObjectId();
			CollectCar car = new CollectCar();
			car.setUserId(userid);
			car.setcUser(currentUser);
			car.setcCar(cd);
			car.setCarId(cd.getObjectId());
			sendCollectionCar(car);
		}

	}

	/**
	 * Shows the progress dialog and saves the record; the result reaches handler as
	 * COLLECTION_SUCCESS or COLLECTION_ERROR, which closes the dialog and sets the icon and tag.
	 */
	private void sendCollectionCar(CollectCar car) {
		showDialog();
		car.save(CarDetailsActivity.this, new SaveListener() {

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(COLLECTION_SUCCESS);
			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("sendCollectionCar  erro >>> " + msg);
				handler.sendEmptyMessage(COLLECTION_ERROR);
			}
		});

	}

	/**
	 * Deletes the given favourite record, and handler then turns the icon to uncollected on
	 * success or back to collected on failure.
	 */
	private void deleteMyCollect(CollectCar car) {
		showDialog();
		car.delete(mContext, new DeleteListener() {

			@Override
			public void onSuccess() {

				handler.sendEmptyMessage(COLLECTION_CANCEL_SUCCESS);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				System.out.println("onFailure >>>>" + arg1);
				handler.sendEmptyMessage(COLLECTION_CANCEL_ERROR);
			}

		});
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and can safely touch views for the Bmob callbacks.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				closeDialog();
				initViewData();
				break;
			case GET_DATA_ERROR:
				closeDialog();
				Toast.makeText(CarDetailsActivity.this, "获取数据错误！", 1000).show();
				break;
			case COLLECTION_SUCCESS:
				closeDialog();
				Toast.makeText(CarDetailsActivity.this, "收藏成功！", 1000).show();
				tvCollection.setBackgroundResource(R.drawable.icon_collected);
				tvCollection.setTag("1");
				break;
			// A failed save resets the tag to "0", so the next tap tries saving again.
			case COLLECTION_ERROR:
				closeDialog();
				Toast.makeText(CarDetailsActivity.this, "收藏失败！", 1000).show();
				tvCollection.setBackgroundResource(R.drawable.icon_collection);
				tvCollection.setTag("0");
				break;
			// This case leaves the progress dialog open, because the dialog belongs to the car
			// query, whose own message closes it.
			case DATA_CAR_NOTIFY:
				tvCollection.setBackgroundResource(R.drawable.icon_collected);
				tvCollection.setTag("1");
				break;
			case COLLECTION_CANCEL_SUCCESS:
				closeDialog();
				Toast.makeText(CarDetailsActivity.this, "取消收藏！", 1000).show();
				tvCollection.setBackgroundResource(R.drawable.icon_collection);
				tvCollection.setTag("0");
				break;
			// A failed cancel puts back the collected icon and tag, since the record still exists.
			case COLLECTION_CANCEL_ERROR:
				closeDialog();
				Toast.makeText(CarDetailsActivity.this, "取消收藏失败！", 1000).show();
				tvCollection.setBackgroundResource(R.drawable.icon_collected);
				tvCollection.setTag("1");
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Keeps its own photo list, separate from the activity's field of the same name, and setImgs
	 * also rebuilds the activity's URL list so the two stay in the same order.
	 */
	class MyGarrayAdapter extends BaseAdapter {

		private ArrayList<CarImg> carImgs;

		public MyGarrayAdapter(Context context) {
			super();
		}

		/**
		 * imgs must not be null, because the loop iterates it directly. The URL list is cleared
		 * and refilled in the same order, so index i refers to the same photo in both lists.
		 */
		private void setImgs(ArrayList<CarImg> imgs) {
			carImgs = imgs;
			carImgLists.clear();
			for (CarImg img : imgs) {
				carImgLists.add(img.getUrl());
			}
		}

		@Override
		public int getCount() {
			return carImgs == null ? 0 : carImgs.size();
		}

		/**
		 * Returns the position itself rather than the CarImg, as does getItemId.
		 */
		@Override
		public Object getItem(int postion) {
			return postion;
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		/**
		 * Reuses convertView when the Gallery supplies one. When the URL is null or empty, the
		 * NetworkImageView is not touched, so it keeps whatever the layout or a previous use left
		 * in it.
		 */
		@Override
		public View getView(int postion, View convertView, ViewGroup group) {
			View view = null;
			if (convertView == null) {
				view = View.inflate(CarDetailsActivity.this,
						R.layout.gallery_item, null);
			} else {
				view = convertView;
			}
			NetworkImageView iv = (NetworkImageView) view
					.findViewById(R.id.img_gallery_item);

			String imgUrl = carImgs.get(postion).getUrl();
			if (imgUrl != null && !imgUrl.equals("")) {
				// The placeholder and error images are set before the load starts, so the banner
				// shows while loading and stays if the load fails.
				iv.setDefaultImageResId(R.drawable.raiders_banner);
				iv.setErrorImageResId(R.drawable.raiders_banner);
				iv.setImageUrl(imgUrl, imageLoader);
			}
			return view;
		}

	}

	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tv_back_cardetails:
				finish();
				break;
			case R.id.tv_share_cardetails:
				showShare();
				break;
			case R.id.detail_ll_othersrc:
				// The seller page gets the whole seller object serialized, so it only works once
				// the car and its included seller have loaded.
				if (cd.getcUser() != null) {
					Intent intent = new Intent(mContext, SalerInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", cd.getcUser());
					intent.putExtras(bundle);
					startActivity(intent);
				} else
					Toast.makeText(CarDetailsActivity.this, "数据有误！",
							Toast.LENGTH_SHORT).show();
				break;
			// Favouriting needs a login; users who are not logged in go to LoginActivity, and the
			// new user is picked up by the next onResume.
			case R.id.liner_favorate:
				if (currentUser == null) {
					Toast.makeText(CarDetailsActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CarDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else
					collectionCar();
				break;

			// Booking checks, in order: logged in, car loaded, not the user's own car, and flag
			// not 3 or 4. Only then is the whole car serialized to ReserveStepOneActivity.
			case R.id.liner_pay_order:
			case R.id.rel_car_detail_price:
			// 支付预定车费
			{

				if (currentUser == null) {
					Toast.makeText(CarDetailsActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CarDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					if (cd.getObjectId() == null)
						Toast.makeText(CarDetailsActivity.this,
								"车辆信息未加载完毕，请稍后！", Toast.LENGTH_SHORT).show();
					else if (cd.getcUser() != null
							&& cd.getcUser().getObjectId()
									.equals(currentUser.getObjectId())) {
						Toast.makeText(CarDetailsActivity.this, "您不能预定自己发布的车辆！",
								Toast.LENGTH_SHORT).show();
					} else {
						int state = cd.getFlag();
						if (state == 3)
							Toast.makeText(CarDetailsActivity.this,
									"抱歉，车辆已转出，不能预定！", Toast.LENGTH_SHORT).show();
						else if (state == 4)
							Toast.makeText(CarDetailsActivity.this,
									"抱歉，车辆已被预定！", Toast.LENGTH_SHORT).show();
						else {
							Intent mintent = new Intent();
							mintent.setClass(CarDetailsActivity.this,
									ReserveStepOneActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("car", cd);
							mintent.putExtras(bundle);
							startActivity(mintent);
						}
					}
				}
				break;
			}
			case R.id.liner_chat: {
				if (currentUser == null) {
					Toast.makeText(CarDetailsActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CarDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// tUser is set only by the car query's success callback, so chat is refused
					// until the car has loaded.
					if (tUser != null) {
						Intent mintent = new Intent(CarDetailsActivity.this,
								ChatActivity.class);

						mintent.putExtra("user", tUser);
						startActivity(mintent);
					} else
						Toast.makeText(CarDetailsActivity.this, "账号有误",
								Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.liner_call: {
				if (currentUser == null) {
					Toast.makeText(CarDetailsActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(CarDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {

					try {
						// The confirm dialog names the contact from cd. The actual call uses a
						// separate field, getContactPhone, which is checked only after the user
						// confirms.
						mdialog = new Custom_AlertDialog(
								CarDetailsActivity.this);
						mdialog.setTitle("提示");

						mdialog.setMessage("是否打电话给车主 "
								+ cd.getContactName()
								+ "  ? \n 请说明是在同行车APP中看到的车辆！");
						mdialog.setNegativeButton("取消",
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mdialog.dismiss();
									}
								});
						mdialog.setPositiveButton("确定",
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mdialog.dismiss();
										String phone = cd.getContactPhone();
										if (phone != null && !phone.equals("")) {
											Intent dial = new Intent();

											// The CALL action places the call directly instead of
											// opening the dialer with the number filled in.
											dial.setAction("android.intent.action.CALL");

											dial.setData(Uri.parse("tel:"
													+ phone));
											startActivity(dial);
										} else {
											Toast.makeText(
													getApplicationContext(),
													"卖家没有填写电话号码", 0).show();
										}

									}
								});
						mdialog.show();
					} catch (Exception e2) {
						mdialog.dismiss();
					}

				}
				break;
			}
			// Both deposit panels lead to the same place. Without a login they open the deposit
			// page at once; with a login the current user is fetched fresh from Bmob so the paid
			// flag is current. Unpaid users see showFoundTip, paid users go to the deposit page,
			// and a null flag does nothing.
			case R.id.rel_baozheng:
			case R.id.rel_no_baozheng: {
				if (currentUser == null) {
					Intent mmintent = new Intent();
					mmintent.setClass(CarDetailsActivity.this,
							BaozhengjinActivity.class);
					startActivity(mmintent);
				} else {

					BmobQuery<User> query = new BmobQuery<User>();
					query.getObject(CarDetailsActivity.this,
							currentUser.getObjectId(), new GetListener<User>() {

								@Override
								public void onSuccess(User user) {
									System.out
											.println("baozhengjin：user == null "
													+ user.getRateDes());
									if (user != null
											&& user.getHasPayFund() != null) {
										if (!user.getHasPayFund())
											showFoundTip();
										else {

											Intent mmintent = new Intent();
											mmintent.setClass(
													CarDetailsActivity.this,
													BaozhengjinActivity.class);
											startActivity(mmintent);

										}
									}

								}

								@Override
								public void onFailure(int code, String arg0) {

								}
							});

				}
			}

				break;

			}
		}
	}

	/**
	 * Builds a system share intent. With no image path it is plain text. With a path, the image is
	 * attached only if a file by that name exists under CarApp.imgTmpDir; otherwise no MIME type
	 * is set. The chooser is titled with activityTitle.
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {
			File f = new File(CarApp.imgTmpDir, imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK allows the intent to start from contexts that are not activities; here it is
		// started from the activity itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * Initializes ShareSDK and fills a one-click share with the car's name, distance, price and
	 * photo; its callback calls updateCar when a share completes.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setCallback(new OneKeyShareCallback());
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo, cd.getCarInfo());
		// substring(0, 4) keeps the first four characters of the year-check value, so "2016-05"
		// becomes "2016". A value shorter than four characters is used whole.
		oks.setTitle(cd.getCarInfo() + "_"
				+ StringUtils.prefix(cd.getCarYearCheck(), 4) + "年" + "_"
				+ cd.getCarDistance() + "万公里" + "_" + cd.getCarPrice() + "万元");
		// The title link, text link, url and site url all point to the same web page for this car,
		// keyed by cd's objectId.
		oks.setTitleUrl("http://www.usedcars.example/h5/car_detail.html?objectId="
				+ cd.getObjectId());
		// 分享文本
		oks.setText("来自同行车APP  "
				+ cd.getCarInfo()
				+ "_"
				+ cd.getCarDistance()
				+ "万公里 _"
				+ cd.getCarPrice()
				+ "万元 \n更多详情：http://www.usedcars.example/h5/car_detail.html?objectId="
				+ cd.getObjectId());
		// 分享网络图片
		oks.setImageUrl(cd.getCarPic());
		oks.setUrl("http://www.usedcars.example/h5/car_detail.html?objectId="
				+ cd.getObjectId());
		// 对这条分享的评论
		oks.setComment("同行有你，一路同行！");
		// 分享此内容的网站名称
		oks.setSite("同行车");
		// 分享此内容的网站地址
		oks.setSiteUrl("http://www.usedcars.example/h5/car_detail.html?objectId="
				+ cd.getObjectId());

		// 启动分享GUI
		oks.show(this);

	}

	/**
	 * A completed share triggers updateCar; a cancelled or failed share only shows a toast with
	 * the platform's name.
	 */
	public class OneKeyShareCallback implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Toast.makeText(mContext, "取消分享！ " + arg0.getName(), 1000).show();
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			updateCar();
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Toast.makeText(mContext, "分享失败！ " + arg0.getName(), 1000).show();
		}

	}

	/*
	 * 更新车辆信息（此功能为分享置顶使用）
	 */
	private void updateCar() {
		// A new CarDetail with no fields set is sent as the update for the loaded car's objectId,
		// so cd itself is not sent. A failed update shows nothing.
		if (cd != null) {
			CarDetail car = new CarDetail();
			car.update(mContext, cd.getObjectId(), new UpdateListener() {

				@Override
				public void onSuccess() {
					Toast.makeText(mContext, "成功分享,车辆已置顶！  ", 3000).show();
				}

				@Override
				public void onFailure(int code, String msg) {
				}
			});
		}
	}

	/**
	 * Explains the seller deposit, with its amount highlighted in green through Html.fromHtml. The
	 * pay button goes to the deposit page if the user is logged in and to login otherwise, and any
	 * exception while building the dialog dismisses it.
	 */
	private void showFoundTip() {
		try {
			mdialog = new Custom_AlertDialog(CarDetailsActivity.this);
			mdialog.setTitle("保证金");
			mdialog.setCanceledOnTouchOutside(true);
			mdialog.setCancelable(true);

			mdialog.setMessage(Html
					.fromHtml("商家缴纳<font color='#279701'>200.0</font>元信誉保障金，平台担保，极大程度上提升商家信誉，促进成功转车！"));

			mdialog.setNegativeButton("知道了",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mdialog.dismiss();
						}
					});
			mdialog.setPositiveButton("去缴纳",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							mdialog.dismiss();
							if (currentUser != null) {
								Intent mmintent = new Intent();
								mmintent.setClass(CarDetailsActivity.this,
										BaozhengjinActivity.class);
								startActivity(mmintent);
							} else {
								Toast.makeText(CarDetailsActivity.this, "请先登录",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(
										CarDetailsActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						}
					});
			mdialog.show();
		} catch (Exception e1) {
			mdialog.dismiss();
		}
	}

}
