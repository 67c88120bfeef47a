/*
 * Loads one reservation order by id from Bmob, together with its car, buyer and seller, and shows
 * it to either the buyer (flag 1) or the seller (flag 2). It then sets up three action buttons
 * according to the order state. Each money-moving action runs as a chain of callbacks, and each
 * step starts only inside the success callback of the step before it. The chain re-fetches the
 * order and goes on only if its state has not changed, writes the car flag and the new order
 * state, asks the cloud endpoint "updateSalerMoney" to change a balance, and saves an AcountBean
 * record. Any failure closes the progress spinner and stops the chain. The fields order, flag and
 * proDialog are shared by the renderer, the click handlers and every chain.
 */
package com.torbetec.car.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.bean.BmobMsg;
import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.SeeCarInfoDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

	public TextView tvSalerName;
	public TextView tvOrderState;
	public TextView tvOrderStateItem;
	public TextView tvbuycarinfo;
	public TextView tvnuycartime;
	public ImageView ivFlag,ivBaozheng;
	public TextView tvbuycardistance;
	public ImageView buycarimg;
	public TextView tvPrice, tvLocation, tvOrderDes;
	public ImageView ivState;
	public View viewLine;
	public Button btnReserve1, btnReserve2, btnReserve3;
	public LinearLayout layoutCarInfo;
	private RelativeLayout relSalerInfo;
	private TextView tvOrderCreateDate, tvSeeDate, tvChat, tvCall;
	private LinearLayout layoutCall;
	public RelativeLayout layoutBtns;
	

	/**
	 * Holds the order from the last getOrderData fetch. Every click handler reads it, and initData
	 * redraws from it after each reload.
	 */
	private ReserveCar order;
	private String orderId;
	/**
	 * Any other value, including the default 0 when the extra is missing, matches neither role
	 * branch in initData, getDialogMessage or getOrderDes.
	 */
	private int flag;// 1.买家查看订单, 2.卖家查看订单
	private Context mcontext;
	private BitmapCacheManager carBitmapCacheManager;
	/**
	 * Holds only the latest spinner created by showDialog(). Another call replaces the reference,
	 * and closeDialog dismisses only the one stored here.
	 */
	ProgressDialog proDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mcontext = this;
		// Kept so that showSeeCarInfo can tell whether the viewer is the order's buyer.
		currentUser = userManager.getCurrentUser(User.class);
		carBitmapCacheManager = new BitmapCacheManager(mcontext, true, 0, 0);
		// The cache manager is set up before any order data arrives, because initData passes it
		// the car picture to load.
		carBitmapCacheManager.generateBitmapCacheWork();
		initView();
		checkAcount();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extras are read again and the order is fetched again on every resume. Returning from
		// a child screen such as chat or comment therefore shows the current server state.
		Intent intent = getIntent();
		try {
			orderId = intent.getStringExtra("orderId");
			flag = intent.getIntExtra("flag", 0);
			getOrderData();
		} catch (Exception e) {
			ShowToast("数据传输失败！");
			finish();
		}
	}

	private void getOrderData() {
		// This is the base-class overload that takes a boolean; this class's own showDialog takes
		// no argument. The closeDialog override below dismisses the base spinner and this class's
		// spinner.
		showDialog(false);
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		// include resolves the car, buyer and seller pointers in the same request. getsCar,
		// getsUser and getCarUser then return full objects for rendering and for the money steps.
		query.include("sCar,sUser,carUser");
		query.getObject(this, orderId, new GetListener<ReserveCar>() {

			@Override
			public void onSuccess(ReserveCar reserveOrder) {
				closeDialog();
				order = reserveOrder;
				// A null result is handled like a failed fetch: toast and finish.
				if (order != null) {
					initData();
				} else {
					ShowToast("数据获取失败！");
					finish();
				}

			}

			@Override
			public void onFailure(int arg0, String arg1) {
				System.out.println("数据获取失败！" + arg1);
				closeDialog();
				ShowToast("数据获取失败！");
				finish();
			}
		});
	}

	private void initView() {

		initTopBarForLeft("订单详情");
		tvSalerName = (TextView) findViewById(R.id.tv_order_item_saler_name);
		tvOrderState = (TextView) findViewById(R.id.tv_order_detail_state);
		tvOrderStateItem = (TextView) findViewById(R.id.tv_order_item_order_state);
		tvbuycarinfo = (TextView) findViewById(R.id.tv_info_list_item_car);
		tvnuycartime = (TextView) findViewById(R.id.tv_publish_time_list_item_car);
		
		ivFlag = (ImageView) findViewById(R.id.iv_car_flag);
		tvbuycardistance = (TextView) findViewById(R.id.tv_distance_list_item_car);
		buycarimg = (ImageView) findViewById(R.id.img_list_item_car);
		tvPrice = (TextView) findViewById(R.id.tv_price_list_item_car);
		tvLocation = (TextView) findViewById(R.id.tv_publish_location_list_item_car);
		tvOrderDes = (TextView) findViewById(R.id.tv_order_des);
		ivBaozheng = (ImageView) findViewById(R.id.iv_baozhang);
		ivState = (ImageView) findViewById(R.id.iv_pro_state);
		viewLine = findViewById(R.id.v_state_line);
		ivBaozheng = (ImageView) findViewById(R.id.iv_baozhang);
		btnReserve1 = (Button) findViewById(R.id.btn_reserve_1);
		btnReserve2 = (Button) findViewById(R.id.btn_reserve_2);
		btnReserve3 = (Button) findViewById(R.id.btn_reserve_3);
		layoutBtns = (RelativeLayout) findViewById(R.id.rel_reserve_btns);
		layoutCarInfo = (LinearLayout) findViewById(R.id.rel_item_car_info);
		relSalerInfo = (RelativeLayout) findViewById(R.id.rel_saler_info);
		tvChat = (TextView) findViewById(R.id.tv_order_chat);
		tvCall = (TextView) findViewById(R.id.tv_order_call);
		tvOrderCreateDate = (TextView) findViewById(R.id.tv_order_create_date);
		tvSeeDate = (TextView) findViewById(R.id.tv_order_see_car_date);

		// Everything starts visible. initData later hides whatever a given state does not use.
		btnReserve1.setVisibility(View.VISIBLE);
		btnReserve2.setVisibility(View.VISIBLE);
		btnReserve3.setVisibility(View.VISIBLE);
		ivState.setVisibility(View.VISIBLE);
		layoutBtns.setVisibility(View.VISIBLE);
		viewLine.setVisibility(View.VISIBLE);

		relSalerInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The click handlers read order directly, so they need getOrderData to have
				// succeeded first. Until then order is null.
				String userId = order.getCarUser().getObjectId();
				if (!StringUtils.isEmpty(userId)) {

					Intent intent = new Intent(mcontext, SalerInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", order.getCarUser());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(mcontext, "数据错误...", Toast.LENGTH_SHORT).show();
				}
			}
		});

		tvChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				User tUser = null;
				// The buyer chats with the car owner (carUser). Any other flag value chats with
				// the order's buyer (sUser).
				if (flag == 1) {
					tUser = order.getCarUser();
				} else {
					tUser = order.getsUser();
				}
				if (tUser != null) {

					Intent mintent = new Intent(mcontext, ChatActivity.class);
					mintent.putExtra("user", tUser);
					startActivity(mintent);
				} else {
					Toast.makeText(mcontext, "账号有误", Toast.LENGTH_SHORT).show();
				}

			}
		});

		tvCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phone = null;
				String name = null;
				// The buyer sees the listing's contact name and phone. The seller sees the contact
				// details stored on the order itself.
				if (flag == 1) {
					phone = order.getsCar().getContactPhone();
					name = order.getsCar().getContactName();
				} else {
					phone = order.getsPhone();
					name = order.getsContact();
				}

				showCallDialog("是否联系对方？ \n" + name, phone);

			};
		});

		layoutCarInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String carId = order.getsCar().getObjectId();
				// A null or empty car id shows an error toast instead of opening the car details
				// screen.
				if (carId != null && carId.length() > 0) {
					Intent intent = new Intent(mcontext, CarDetailsActivity.class);
					intent.putExtra("carId", carId);
					startActivity(intent);
				} else {
					Toast.makeText(mcontext, "数据错误...", Toast.LENGTH_SHORT).show();
				}
			};
		});
		tvOrderStateItem.setText("");
		Drawable img_arrow = getResources().getDrawable(R.drawable.ic_order_detail_arrow);
		// 这一步必须要做,否则不会显示.
		img_arrow.setBounds(0, 0, img_arrow.getMinimumWidth(), img_arrow.getMinimumHeight());
		tvOrderStateItem.setCompoundDrawables(null, null, img_arrow, null);
		layoutCall = (LinearLayout) findViewById(R.id.linear_call);
		layoutCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				contactKefu();
			}
		});
	}

	@SuppressLint("NewApi")
	private void initData() {

		tvOrderCreateDate.setText("创建时间：" + order.getCreatedAt());
		// The booking date is wrapped in a font tag and passed through Html.fromHtml, so only the
		// date is shown in the highlight colour.
		tvSeeDate.setText(Html.fromHtml("预约<font color='#fb6840'>" + order.getsDate() + "</font>日看车"));
		int state = order.getState();
		// getOrderDes picks the long description from the same state and role used by the switch
		// below.
		tvOrderDes.setText(getOrderDes(state, flag));
		String commentId = order.getCommentId();
		CarDetail carSimple = order.getsCar();
		tvSalerName.setText(carSimple.getContactName());

		// The try covers all rendering below. Any exception, such as a missing car owner or price,
		// replaces the car info text with an error line and keeps whatever was already set.
		try {
			ivFlag.setVisibility(View.GONE);
			// A null hasPayFund counts as not paid, so the badge stays hidden.
			if(carSimple.getcUser().getHasPayFund()!= null &&carSimple.getcUser().getHasPayFund()){
				ivBaozheng.setVisibility(View.VISIBLE);
			}else{
				ivBaozheng.setVisibility(View.GONE);
			}
			tvbuycarinfo.setText(carSimple.getCarInfo());
			tvnuycartime.setText(Html.fromHtml(TimeUtil.getTimeSpan(carSimple.getUpdatedAt(), true)));
			tvbuycardistance.setText(carSimple.getCarDistance() + " 万公里" + " / "
					+ StringUtils.prefix(carSimple.getCarYearCheck(), 4) + "年");
			// A price of 0 shows a negotiable label in place of a number. A price of 12.5 shows
			// "12.5 万元".
			tvPrice.setText(carSimple.getCarPrice().floatValue() == 0 ? "电议" : carSimple.getCarPrice() + " 万元");
			tvLocation.setText(carSimple.getCarLocation());
			String imgUrl = carSimple.getCarPic();
			// The picture is loaded only for a non-empty URL. Otherwise the image view keeps what
			// it already shows.
			if (imgUrl != null && !imgUrl.equals("")) {
				carBitmapCacheManager.loadFormCache(imgUrl, buycarimg);
			}
			// Backgrounds and visibility are reset on every render. An earlier render, re-run from
			// onResume, may have greyed, reddened or hidden these buttons.
			btnReserve1.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_button));
			btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_button));
			btnReserve3.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_button));

			btnReserve1.setVisibility(View.VISIBLE);
			btnReserve2.setVisibility(View.VISIBLE);
			btnReserve3.setVisibility(View.VISIBLE);
			layoutBtns.setVisibility(View.VISIBLE);
			ivState.setVisibility(View.VISIBLE);
			if (flag == 1) {// 买家查看的订单

				// Buyer layout by state. In 2 the buttons are view, cancel and call seller. In 3
				// they are view, cancel and confirm purchase. States 4 and 13 offer a comment
				// button. State 12 hides everything. States 22 and 23 keep only a call-seller
				// button.
				switch (state) {
				case 2:// 等待确认

					tvOrderState.setText("买家已付定金,等待商家确认");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
					btnReserve1.setText("看车信息");
					btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_gray_tixian_button));
					btnReserve2.setText("取消预约");
					btnReserve3.setText("联系卖家");
					btnReserve1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showSeeCarInfo(order);
						}
					});
					btnReserve2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showCancleOrder(order);
						}
					});
					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String phone = order.getsCar().getContactPhone();
							showCallDialog("是否联系卖家？", phone);
						}
					});
					break;
				case 3:// 等待看车

					tvOrderState.setText("商家已确认，等待买家看车");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
					btnReserve1.setText("看车信息");
					btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_gray_tixian_button));
					btnReserve2.setText("取消预约");
					btnReserve3.setText("确认购车");
					btnReserve1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showSeeCarInfo(order);
						}
					});
					btnReserve2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showCancleOrder(order);
						}
					});
					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showBuyOrder(order);
						}
					});
					break;
				case 4:// 交易完成
					tvOrderState.setText("转车成功，双方交易成功！");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_4));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);

					// When the order already has a commentId, the button and its row are hidden.
					// Otherwise the button becomes red and opens the comment screen. The listener
					// is attached in both cases, but a hidden button cannot be clicked.
					if (!StringUtils.isEmpty(commentId)) {
						btnReserve3.setVisibility(View.GONE);
						layoutBtns.setVisibility(View.GONE);
					} else {
						btnReserve3.setBackground(mcontext.getResources()
								.getDrawable(R.drawable.bg_public_red_button));
						btnReserve3.setText("评价");
					}

					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent mmintent = new Intent();
							mmintent.setClass(mcontext, CommentOrderActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("order", order);
							mmintent.putExtras(bundle);
							mcontext.startActivity(mmintent);
						}
					});
					break;
				// State 12 has no buyer actions, so the whole button row is removed as well as
				// each button.
				case 12:// 买家取消订单
					tvOrderState.setText("买家已取消订单");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);
					btnReserve3.setVisibility(View.GONE);
					layoutBtns.setVisibility(View.GONE);
					break;
				case 13:// 买家取消看车
					tvOrderState.setText("买家已取消订单");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);

					if (!StringUtils.isEmpty(commentId)) {
						btnReserve3.setVisibility(View.GONE);
						layoutBtns.setVisibility(View.GONE);
					} else {
						btnReserve3.setBackground(mcontext.getResources()
								.getDrawable(R.drawable.bg_public_red_button));
						btnReserve3.setText("评价");
					}

					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent mmintent = new Intent();
							mmintent.setClass(mcontext, CommentOrderActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("order", order);
							mmintent.putExtras(bundle);
							mcontext.startActivity(mmintent);
						}
					});
					break;
				// States 22 and 23 differ only in the progress image, and both keep a single
				// call-seller button.
				case 22:// 卖家取消订单
					tvOrderState.setText("卖家已取消订单");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);

					btnReserve3.setText("联系卖家");
					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String phone = order.getsCar().getContactPhone();
							showCallDialog("是否联系卖家？", phone);
						}
					});
					break;
				case 23:// 卖家取消看车
					tvOrderState.setText("卖家已取消订单");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);
					btnReserve3.setText("联系卖家");
					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String phone = order.getsCar().getContactPhone();
							showCallDialog("是否联系卖家？", phone);
						}
					});
					break;
				default:
					break;
				}
			}

			else if (flag == 2) {

				// Seller layout by state. In 2 the seller can view, cancel or confirm; confirming
				// charges a deposit through showSureOrder. In 3 the seller can view, cancel or
				// call the buyer. States 4 and 13 depend on commentId, and states 22 and 23 hide
				// every action.
				switch (state) {
				case 2:
					tvOrderState.setText("买家已预付定金，等待卖家确认");
					btnReserve1.setText("看车信息");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
					btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_gray_tixian_button));
					btnReserve2.setText("取消订单");
					btnReserve3.setText("确认订单");
					btnReserve1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showSeeCarInfo(order);
						}
					});
					btnReserve2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showCancleOrder(order);
						}
					});
					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showSureOrder(order);
						}
					});
					break;
				case 3:

					tvOrderState.setText("卖家已确认，等待买家看车");
					btnReserve1.setText("看车信息");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
					btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_gray_tixian_button));
					btnReserve2.setText("取消订单");
					btnReserve3.setText("联系买家");
					btnReserve1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							showSeeCarInfo(order);
						}
					});
					btnReserve2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							showCancleOrder(order);
						}
					});
					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							String phone = order.getsPhone();

							showCallDialog("是否联系买家？", phone);
						}
					});
					break;
				case 4:
					tvOrderState.setText("转车成功，双方交易成功！");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_4));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);

					// This test is the reverse of the buyer's. The row is hidden when commentId is
					// empty, and a view-comment button appears when one is present.
					if (StringUtils.isEmpty(commentId)) {
						btnReserve3.setVisibility(View.GONE);
						layoutBtns.setVisibility(View.GONE);
					} else {
						btnReserve3.setBackground(mcontext.getResources()
								.getDrawable(R.drawable.bg_public_red_button));
						btnReserve3.setText("查看评价");
					}

					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent mmintent = new Intent();
							mmintent.setClass(mcontext, SalerReplyCommentActivity.class);
							Bundle bundle = new Bundle();
							// Only the order id is passed to the reply screen, not the whole order
							// object as on the buyer side.
							bundle.putSerializable("orderId", order.getObjectId());
							mmintent.putExtras(bundle);
							mcontext.startActivity(mmintent);
						}
					});
					break;
				case 12:
					tvOrderState.setText("买家已取消订单");
					
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);

					btnReserve3.setText("联系买家");
					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String phone = order.getsPhone();
							showCallDialog("是否联系买家？", phone);
						}
					});
					break;
				case 13:
					tvOrderState.setText("买家已取消订单");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
					btnReserve1.setVisibility(View.GONE);
					// Button 2 is shown again explicitly here because it is reused for calling the
					// buyer. Button 3 stays only when a commentId exists.
					btnReserve2.setVisibility(View.VISIBLE);

					btnReserve2.setText("联系买家");
					btnReserve2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String phone = order.getsPhone();
							showCallDialog("是否联系买家？", phone);
						}
					});
					if (StringUtils.isEmpty(commentId)) {
						btnReserve3.setVisibility(View.GONE);
					} else {
						btnReserve3.setBackground(mcontext.getResources()
								.getDrawable(R.drawable.bg_public_red_button));
						btnReserve3.setText("查看评价");
					}

					btnReserve3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent mmintent = new Intent();
							mmintent.setClass(mcontext, SalerReplyCommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("orderId", order.getObjectId());
							mmintent.putExtras(bundle);
							mcontext.startActivity(mmintent);
						}
					});
					break;
				case 22:
					tvOrderState.setText("卖家已取消订单");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);
					btnReserve3.setVisibility(View.GONE);
					layoutBtns.setVisibility(View.GONE);
					break;
				case 23:
					tvOrderState.setText("卖家已取消订单");
					ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
					btnReserve1.setVisibility(View.GONE);
					btnReserve2.setVisibility(View.GONE);
					btnReserve3.setVisibility(View.GONE);
					layoutBtns.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}

		} catch (Exception e) {
			// Car info is replaced with an error line, so a broken record is visible on screen and
			// not left half-empty.
			tvbuycarinfo.setText("此条数据有错误");
			e.printStackTrace();
			System.out.println("reserve  adapter  exception >>>>>> " + e.toString());
		}

	}

	private void showSeeCarInfo(ReserveCar order) {
		SeeCarInfoDialog dialog = new SeeCarInfoDialog(mcontext);
		// The last argument is true only when the order's buyer is the logged-in user.
		dialog.setInfo(order.getsContact(), order.getsPhone(), order.getsDate(), order.getsUser().getObjectId()
				.equals(currentUser.getObjectId()));
		dialog.show();
	}

	private void showCancleOrder(final ReserveCar order) {

		// getDialogMessage picks the warning from the current state and role. Confirming dismisses
		// the dialog and then starts the checked cancel chain.
		String mess = getDialogMessage(order.getState(), flag);
		final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
		try {
			mdialog.setTitle("提示");
			mdialog.setMessage(mess);

			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();

				}
			});

			mdialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();
					checkCancleOrderState(order);

				}
			});

			mdialog.show();

		} catch (Exception e) {
			mdialog.dismiss();
		}

	}

	private void checkCancleOrderState(final ReserveCar order) {
		showDialog();
		// The state is captured from the copy on screen before the fetch. The chain continues with
		// the fresh server copy only if the two states match. For example, if the buyer opened the
		// order in state 2 and the seller confirmed it meanwhile, the server returns 3 and the
		// screen closes with a refresh hint.
		final int state = order.getState();
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		query.include("sCar,sUser,carUser");
		query.getObject(mcontext, order.getObjectId(), new GetListener<ReserveCar>() {

			@Override
			public void onSuccess(ReserveCar order) {
				int serverState = order.getState();
				if (state == serverState) {
					updateCancleCarState(order);
				} else {
					closeDialog();
					ShowToast("订单有误，请刷新后重新操作！");
					finish();
				}

			}

			@Override
			public void onFailure(int arg0, String arg1) {
				lockUser("checkCancleOrderState", " checkCancleOrderState onFailure>> msg " + arg1);
				closeDialog();
				ShowToast("订单有误，请刷新后重新操作！");
				finish();
			}
		});
	}

	/**
	 * The car is set to flag 1 first. Only after that update succeeds does updateOrderState write
	 * the cancelled state and start the refunds.
	 */
	private void updateCancleCarState(final ReserveCar order) {

		CarDetail car = order.getsCar();
		car.setFlag(1);
		car.update(mcontext, new UpdateListener() {

			@Override
			public void onSuccess() {
				updateOrderState(order);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				lockUser("updateCancleCarState", " updateCancleCarState onFailure>> msg " + arg1);
				closeDialog();
				ShowToast("订单更新失败！");
			}
		});
	}

	private void updateOrderState(final ReserveCar order) {
		// Only states 2 and 3 lead to a write, and the cancel buttons are wired only in those two
		// states. The two ifs can never both match, because state is read once before either
		// write.
		final int state = order.getState();
		if (flag == 1) {

			if (state == 2) {
				// Buyer cancel before confirmation: 2 becomes 12, and the buyer gets 1000 recorded
				// with account type 3.
				order.setState(12);
				order.update(mcontext, new UpdateListener() {

					@Override
					public void onSuccess() {
						updateBuyerMoney(order, 1000.0F, 3, false);
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						lockUser("updateOrderState", " updateOrderState state RESERVE_PAYED onFailure>> msg " + arg1);
						closeDialog();
						ShowToast("订单更新失败！");
						finish();
					}
				});
			}
			if (state == 3) {

				// Buyer cancel after confirmation: 3 becomes 13. The seller gets 800 (type 6) and
				// then the buyer gets 800 (type 5).
				order.setState(13);
				order.update(mcontext, new UpdateListener() {

					@Override
					public void onSuccess() {
						float backMoney = 800.0F;
						updateSalerAndBurderMoney(order, backMoney, backMoney, 6, 5);
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						lockUser("updateOrderState",
								" updateOrderState state RESERVE_BUYER_CANCLE_SEE onFailure>> msg " + arg1);
						closeDialog();
						ShowToast("订单更新失败！");
						finish();
					}
				});

			}

		} else if (flag == 2) {
			if (state == 2) {

				// Seller cancel before confirmation: 2 becomes 22 and the buyer gets 1000, as in
				// the buyer-cancel case.
				order.setState(22);
				order.update(mcontext, new UpdateListener() {

					@Override
					public void onSuccess() {
						updateBuyerMoney(order, 1000.0F, 3, false);
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						lockUser("updateOrderState",
								" updateOrderState flag == 2 state RESERVE_PAYED onFailure>> msg " + arg1);
						closeDialog();
						ShowToast("订单更新失败！");
						finish();
					}
				});

			}
			if (state == 3) {

				// Seller cancel after confirmation: 3 becomes 23, with the same 800/800 split and
				// types as state 13.
				order.setState(23);
				order.update(mcontext, new UpdateListener() {

					@Override
					public void onSuccess() {
						float backMoney = 800.0F;
						updateSalerAndBurderMoney(order, backMoney, backMoney, 6, 5);
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						lockUser("updateOrderState",
								" updateOrderState flag == 2 state RESERVE_SALER_SURE onFailure>> msg " + arg1);
						closeDialog();
						ShowToast("订单更新失败！");
						finish();
					}
				});

			}

		}

	}

	private void updateBuyerMoney(final ReserveCar order, float buyerMoney, final int updateAcountType,
			boolean isFromUpdatedSaler) {
		// The buyer is identified to the cloud endpoint by username, with a body like {"username":
		// ..., "money": 1000.0}. Only the reply string "1" counts as success and leads to the
		// account record. Any other reply or failure passes the step name and text to lockUser,
		// closes the spinner and shows a contact-support toast.
		User buyder = order.getsUser();
		final String phone = buyder.getUsername();

		Map map = new HashMap();
		map.put("username", phone);
		map.put("money", buyerMoney);
		JSONObject json = new JSONObject(map);
		final float money = buyerMoney;
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		ace.callEndpoint(mcontext, "updateSalerMoney", json, new CloudCodeListener() {

			@Override
			public void onSuccess(Object object) {
				System.out.println("云端user" + "test" + "方法返回:" + object.toString());
				String code = object.toString();
				if (!TextUtils.isEmpty(code) && code.equals("1")) {

					saveBuyerAccount(order, money, updateAcountType);
				} else {
					lockUser("updateBuyerMoney", " updateBuyerMoney>> code " + code);
					closeDialog();
					Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
					System.out.println("incrementSalerMoney>>erro");
				}
			}

			@Override
			public void onFailure(int arg0, String msg) {
				lockUser("updateBuyerMoney", " updateBuyerMoney onFailure>> msg " + msg);
				closeDialog();
				Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
				System.out.println("incrementSalerMoney  onFailure>>erro" + msg);
			}
		});

	}

	/**
	 * Writes the buyer's ledger entry, marked as coming from android. On success the chain ends:
	 * the spinner closes, a success toast shows and the screen finishes.
	 */
	private void saveBuyerAccount(final ReserveCar order, float money, int type) {
		User user = order.getsUser();
		AcountBean acount = new AcountBean();
		acount.setUserId(user.getObjectId());
		acount.setaUser(user);
		acount.setType(type);
		acount.setMoney(money);
		acount.setFrom("android");
		acount.save(mcontext, new SaveListener() {

			@Override
			public void onSuccess() {

				closeDialog();
				ShowToast("操作成功！");
				finish();
			}

			@Override
			public void onFailure(int code, String arg0) {

				// On failure the screen stays open with the spinner closed and no toast.
				lockUser("saveBuyerAccount", " saveBuyerAccount onFailure>> msg " + arg0);
				closeDialog();
				System.out.println("saveBuyerAccount>>erro" + arg0);
			}
		});
	}

	/**
	 * Same endpoint and reply check as updateBuyerMoney, but for the seller. The amount is sent
	 * with its sign as given: +1600 after a purchase and -1000 when the seller confirms an order.
	 */
	private void updateSalerMoney(final ReserveCar order, final float salerMoney, final int updateAcountType) {

		User saler = order.getCarUser();
		final String phone = saler.getUsername();
		System.out.println(" updateSalerMoney >>" + phone + "  " + salerMoney);

		Map map = new HashMap();
		map.put("username", phone);
		map.put("money", salerMoney);
		JSONObject json = new JSONObject(map);
		final float money = salerMoney;
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		ace.callEndpoint(mcontext, "updateSalerMoney", json, new CloudCodeListener() {

			@Override
			public void onSuccess(Object object) {
				System.out.println("云端user" + "test" + "方法返回:" + object.toString());
				String code = object.toString();
				if (!TextUtils.isEmpty(code) && code.equals("1")) {

					saveSalerAccount(order, money, updateAcountType);
				} else {
					lockUser("updateSalerMoney", " updateSalerMoney >>" + phone + "  " + salerMoney + " code = " + code);
					closeDialog();
					System.out.println("incrementSalerMoney>>erro");
				}
			}

			@Override
			public void onFailure(int arg0, String msg) {
				lockUser("updateSalerMoney", " updateSalerMoney onFailure>>" + phone + " msg " + msg);
				closeDialog();
				Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
				System.out.println("incrementSalerMoney>>erro" + msg);
			}
		});
	}

	/**
	 * Seller ledger entry that ends the seller-only chains. On success it closes the spinner,
	 * shows a toast and finishes.
	 */
	private void saveSalerAccount(final ReserveCar order, float money, int type) {

		User user = order.getCarUser();
		AcountBean acount = new AcountBean();
		acount.setUserId(user.getObjectId());
		acount.setaUser(user);
		acount.setType(type);
		acount.setMoney(money);
		acount.setFrom("android");
		acount.save(mcontext, new SaveListener() {

			@Override
			public void onSuccess() {

				closeDialog();
				ShowToast("操作成功！");
				finish();
			}

			@Override
			public void onFailure(int code, String arg0) {

				lockUser("saveSalerAccount", " saveSalerAccount onFailure>> msg " + arg0);
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveBuyerAccount>>erro" + arg0);
			}
		});

	}

	/**
	 * Two-party settlement. It changes the seller's balance, records the seller entry, and then
	 * runs the buyer's balance update and record through updateBuyerMoney. Each step runs only
	 * after the previous one succeeds.
	 */
	private void updateSalerAndBurderMoney(final ReserveCar order, float salerMoney, final float buyerMoney,
			final int updateSalerAcountType, final int updateBuyerAcountType) {

		User saler = order.getCarUser();
		final String phone = saler.getUsername();

		Map map = new HashMap();
		map.put("username", phone);
		map.put("money", salerMoney);
		JSONObject json = new JSONObject(map);
		final float money = salerMoney;
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		ace.callEndpoint(mcontext, "updateSalerMoney", json, new CloudCodeListener() {

			@Override
			public void onSuccess(Object object) {
				System.out.println("云端user" + "test" + "方法返回:" + object.toString());
				String code = object.toString();
				if (!TextUtils.isEmpty(code) && code.equals("1")) {

					saveSalerAndBuyerAccount(order, money, buyerMoney, updateSalerAcountType, updateBuyerAcountType);
				} else {
					lockUser("updateSalerAndBurderMoney",
							" updateSalerAndBurderMoney >>" + phone + "  " + money + " code = " + code);
					closeDialog();
					Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
					System.out.println("incrementSalerMoney>>erro" + code);
				}
			}

			@Override
			public void onFailure(int arg0, String msg) {
				lockUser("updateSalerAndBurderMoney",
						" updateSalerAndBurderMoney onFailure>>" + phone + "  " + money + "  msg = " + msg);
				closeDialog();
				Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
				System.out.println("incrementSalerMoney>>erro" + msg);
			}
		});
	}

	private void saveSalerAndBuyerAccount(final ReserveCar order, float salerMoney, final float buyerMoney,
			final int updateSalerAcountType, final int updateBuyerAcountType) {

		// The seller's record is saved before the buyer's balance is touched. If the buyer step
		// then fails, the seller side already written stays as it is.
		User user = order.getCarUser();
		AcountBean acount = new AcountBean();
		acount.setUserId(user.getObjectId());
		acount.setaUser(user);
		acount.setType(updateSalerAcountType);
		acount.setMoney(salerMoney);
		acount.setFrom("android");
		acount.save(mcontext, new SaveListener() {

			@Override
			public void onSuccess() {

				updateBuyerMoney(order, buyerMoney, updateBuyerAcountType, true);
			}

			@Override
			public void onFailure(int code, String arg0) {

				lockUser("saveSalerAndBuyerAccount", " saveSalerAndBuyerAccount onFailure>> msg " + arg0);
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveSalerAccount>>erro" + arg0);
			}
		});

	}

	private void showBuyOrder(final ReserveCar order) {
		final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
		try {
			mdialog.setTitle("提示");
			// Confirming dismisses the dialog and starts checkSureBuyState. Cancelling changes
			// nothing.
			mdialog.setMessage("是否确认购车？\n 确认后定金将抵扣车款将打入卖家账户！");

			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();

				}
			});

			mdialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();
					checkSureBuyState(order);

				}
			});

			mdialog.show();

		} catch (Exception e) {
			mdialog.dismiss();
		}

	}

	private void checkSureBuyState(final ReserveCar order) {
		showDialog();
		// Same stale-state guard as checkCancleOrderState. The purchase goes ahead only if the
		// server still holds the state that was shown on screen.
		final int state = order.getState();
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		query.include("sCar,sUser,carUser");
		query.getObject(mcontext, order.getObjectId(), new GetListener<ReserveCar>() {

			@Override
			public void onSuccess(ReserveCar order) {
				int serverState = order.getState();
				if (state == serverState) {

					sureBuyCar(order);
				} else {
					closeDialog();
					ShowToast("订单有误，请刷新后重新操作！");
					finish();
				}

			}

			@Override
			public void onFailure(int arg0, String arg1) {

				closeDialog();
				ShowToast("订单有误，请刷新后重新操作！");
				finish();
			}
		});

	}

	/**
	 * The car is set to flag 3 before the order moves to state 4 in buyReserveOrder.
	 */
	private void sureBuyCar(final ReserveCar order) {

		CarDetail car = order.getsCar();
		car.setFlag(3);
		car.update(mcontext, new UpdateListener() {

			@Override
			public void onSuccess() {

				buyReserveOrder(order);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				lockUser("sureBuyCar", " sureBuyCar onFailure>> msg " + arg1);
				closeDialog();
				ShowToast("更新车辆状态失败！");
			}
		});
	}

	private void buyReserveOrder(final ReserveCar order) {
		// Once state 4 is saved, the seller is credited 1600 with account type 2, and the
		// seller-only chain finishes the screen.
		order.setState(4);
		order.update(mcontext, new UpdateListener() {

			@Override
			public void onSuccess() {
				updateSalerMoney(order, 1600.0F, 2);
			}

			@Override
			public void onFailure(int arg0, String arg1) {

				closeDialog();
				ShowToast("更新订单状态失败！");
			}
		});

	}

	private void showSureOrder(final ReserveCar order) {
		final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
		try {
			mdialog.setTitle("提示");
			// Confirming goes to checkSalerAcountMore first, so the seller's lock and balance are
			// checked before the order state is re-checked.
			mdialog.setMessage("为了保障买家定金安全和车辆信息属实，您需要缴纳1000.0元保证金，待交易完毕后返还到您的账户，是否确认订单？\n"
					+ " 注意：买方定金中的600元将转入您的账户，同时抵扣1000元购车款，请注意查收!");

			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();

				}
			});

			mdialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();
					checkSalerAcountMore(order);
				}
			});

			mdialog.show();

		} catch (Exception e) {
			mdialog.dismiss();
		}

	}

	private void checkSureReserveState(final ReserveCar order) {
		// There is no showDialog call here. checkSalerAcountMore has already opened the spinner
		// and leaves it open on the path that reaches this method.
		final int state = order.getState();
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		query.include("sCar,sUser,carUser");
		query.getObject(mcontext, order.getObjectId(), new GetListener<ReserveCar>() {

			@Override
			public void onSuccess(ReserveCar order) {
				int serverState = order.getState();
				if (state == serverState) {

					sureReserveOrder(order);
				} else {
					closeDialog();
					ShowToast("订单有误，请刷新后重新操作！");
					finish();
				}

			}

			@Override
			public void onFailure(int arg0, String arg1) {
				lockUser("checkSureReserveState", " checkSureReserveState onFailure>> msg " + arg1);
				closeDialog();
				ShowToast("订单有误，请刷新后重新操作！");
				finish();
			}
		});
	}

	private void sureReserveOrder(final ReserveCar order) {

		// The order moves to state 3. Then the buyer gets a chat message and the seller is charged
		// -1000 with account type 7.
		order.setState(3);
		order.update(mcontext, new UpdateListener() {

			@Override
			public void onSuccess() {
				// sendOrderMess catches its own exceptions, so a failed message still lets the
				// charge run.
				sendOrderMess(order);
				updateSalerMoney(order, -1000.0F, 7);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				lockUser("sureReserveOrder", " sureReserveOrder onFailure>> msg " + arg1);
				closeDialog();
				ShowToast("订单更新失败！");
				finish();
				System.out.println("sureReserveOrder>>erro" + arg1);
			}
		});

	}

	private void checkSalerAcountMore(final ReserveCar order) {
		showDialog();

		// The seller is fetched fresh from the server, so the lock flag and balance are current
		// and not taken from the copy cached in the order.
		User saler = order.getCarUser();
		BmobQuery<User> query = new BmobQuery<User>();
		query.getObject(mcontext, saler.getObjectId(), new GetListener<User>() {

			@Override
			public void onSuccess(User user) {

				// A null hasLock is treated the same as locked, and the user is told the account
				// is locked.
				if (user.getHasLock() != null && !user.getHasLock()) {

					// A balance of 999.5 opens the top-up prompt. A balance of 1000.0 or more goes
					// on to the order state check.
					if (user.getMoney() >= 1000.0F) {

						checkSureReserveState(order);
					} else {
						closeDialog();
						showMoneyLess();
					}
				} else {
					closeDialog();
					ShowToast("您的账户已被锁定，请联系客服或等待处理！");
				}

			}

			@Override
			public void onFailure(int arg0, String arg1) {
				lockUser("checkSalerAcountMore", " checkSalerAcountMore onFailure>> msg " + arg1);
				closeDialog();
				Toast.makeText(mcontext, "抱歉！系统出现问题！请联系客服！", 1000).show();
				System.out.println("checkSalerAcountMore>>erro" + arg1);
			}
		});

	}

	private void showMoneyLess() {
		final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
		try {
			mdialog.setTitle("提示");
			mdialog.setMessage("您的账户不足1000.0元，无法缴纳保证金并确认订单，请进入账户中心充值！");

			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();

				}
			});

			// The top-up button opens the account screen. The order is left unchanged and the
			// spinner was already closed.
			mdialog.setPositiveButton("去充值", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();
					Intent intent = new Intent(mcontext, MyAccountActivity.class);
					mcontext.startActivity(intent);

				}
			});

			mdialog.show();

		} catch (Exception e) {
			mdialog.dismiss();
		}

	}

	private void showDialog() {
		try {

			// ProgressDialog.show already displays the dialog, and the custom layout then replaces
			// its content. Back can cancel it, but a touch outside cannot.
			proDialog = ProgressDialog.show(mcontext, "上传", "正在上传,请稍等...", true, true);
			proDialog.setContentView(R.layout.progressdialog);
			proDialog.setCanceledOnTouchOutside(false);
			proDialog.setCancelable(true);
			proDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("showdialog eroo >>" + e.toString());
		}
	}

	// closes the spinner of showDialog() above as well as the base one
	@Override
	public void closeDialog() {
		super.closeDialog();
		// proDialog is null until showDialog() first runs. This override is also reached from
		// getOrderData, which used only the base spinner.
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	/**
	 * The confirm button dials straight away with ACTION_CALL, which needs the CALL_PHONE
	 * permission. A null or empty number shows an error toast instead.
	 */
	private void showCallDialog(String mess, final String phone) {

		final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
		try {
			mdialog.setTitle("提示");
			mdialog.setMessage(mess);

			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();

				}
			});

			mdialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					mdialog.dismiss();
					if (phone != null && !phone.equals("")) {
						Intent dial = new Intent();
						dial.setAction(Intent.ACTION_CALL);
						dial.setData(Uri.parse("tel:" + phone));
						mcontext.startActivity(dial);
					} else {
						Toast.makeText(mcontext, "电话号码有误！", 1000).show();
					}

				}
			});

			mdialog.show();

		} catch (Exception e) {
			mdialog.dismiss();
		}

	}

	private String getDialogMessage(int state, int flag) {
		// Returns an empty message for any state or flag not listed. Only states 2 and 3 reach
		// here, because the cancel buttons are wired only for those states.
		String message = "";

		if (flag == 1) {// 买家

			if (state == 2) {
				message = "您的定金将返还到您的同行车账户，确认取消订单？";
			}
			if (state == 3) {
				message = "您的定金将扣除200元后返还到您的同行车账户，确认取消订单？";
			}
		} else if (flag == 2) {// 卖家
			if (state == 2) {
				message = "您现在取消订单将会影响您的信誉和排名，确认取消订单？";
			}
			if (state == 3) {
				message = "您现在取消订单将会影响您的信誉和排名，您的保证金将扣除200元后返还到您的同行车账户，确认取消订单？";
			}
		}

		return message;
	}

	private String getOrderDes(int state, int flag) {
		// Returns an empty string for unlisted states or flags, such as flag 0. The cases match
		// the state switch in initData.
		String message = "";

		if (flag == 1) {// 买家查看的订单

			switch (state) {
			case 2:// 等待确认

				message = "您已经预付定金，并锁定了该车辆，卖家确认并交纳保证金后你们就可以进行协商看车了，为了尽快看车请您尽快和卖家进行联系！";
				break;

			case 3:

				message = "卖家已确认订单，您可以和卖家协商进行线下看车了，请在看车时仔细查看车况，确认无误后请进入此页面进行确认订单！若有问题可取消订单，看车日期超出7天后若无操作，定金自动打入卖家账户！";
				break;

			case 4:

				message = "恭喜您已转车成功，您可以对卖家服务进行评价！感谢您信任同行车平台！";

				break;
			case 12:

				message = "您已取消了订单，您的定金已经返还到您的同行车账户，请到账户中心查看！";
				break;
			case 13:

				message = "您已取消了订单，您的定金（扣除200元手续费）已经返还到您的同行车账户，请到账户中心查看！";
				break;
			case 22:

				message = "非常抱歉！卖家取消了订单，您的定金（扣除200元手续费）已经返还到您的同行车账户，请到账户中心查看！";
				break;
			case 23:

				message = "非常抱歉！卖家取消了订单，您的定金（扣除200元手续费）已经返还到您的同行车账户，请到账户中心查看！";
				break;

			default:
				break;
			}
		}

		else if (flag == 2) {

			switch (state) {
			case 2:

				message = "买家已预付定金，请您及时确认订单，为了保证买家定金安全和您的信誉，您需要预付200.0元保证金，待交易完毕后系统会自动返还！";
				break;
			case 3:

				message = "您已确认订单，您可以和买家协商进行线下看车了，请在看车时待买家确认购车后务必让买家进行确认购车进行定金转账，买家预付定金将会直接打入您的账户！";
				break;
			case 4:

				message = "恭喜您已转车成功，对方的预付定金将抵扣相当金额的购车款，已打入您的账户！感谢您信任同行车平台！";
				break;
			case 12:

				message = "非常抱歉！买家取消了订单，您的保证金（扣除200元手续费）已经返还到您的同行车账户，请到账户中心查看！";
				break;
			case 13:

				message = "非常抱歉！买家取消了订单，您的保证金（扣除200元手续费）已经返还到您的同行车账户，请到账户中心查看！";
				break;
			case 22:

				message = "您已取消了订单，您的保证金（扣除200元手续费）已经返还到您的同行车账户，请到账户中心查看！";
				break;
			case 23:

				message = "您已取消了订单，您的保证金（扣除200元手续费）已经返还到您的同行车账户，请到账户中心查看！";
				break;
			default:
				break;
			}
		}

		return message;
	}

	private void sendOrderMess(ReserveCar order) {
		
		try {
			// The car description is built into the text. A null car or buyer throws here and ends
			// in the failure toast.
			String msg = "您好，我已确认了您的  " + order.getsCar().getCarInfo() + "  订单，期望尽快看车！合作愉快！";

			User targetUser = order.getsUser();
			String targetId = targetUser.getObjectId();

			BmobMsg message = BmobMsg.createTextSendMsg(mcontext, targetId, msg);
			// A text message is built for the buyer's object id with extra "Bmob", then sent
			// through the base class's message manager to the buyer's User object.
			message.setExtra("Bmob");
			manager.sendTextMessage(targetUser, message);
		} catch (Exception e) {
			ShowToast("发送消息失败！");
		}

	}
}
