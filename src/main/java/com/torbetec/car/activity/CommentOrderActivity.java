/*
 * Shows a reserved car order passed in the intent's "order" extra, collects three star ratings and
 * an optional comment, and submits them as a chain of asynchronous calls. The chain runs saveInfo
 * to save an OrderComment, then updateUserRateInfo to call the "updateSalerRate" cloud endpoint,
 * then updateOrderInfo to store the comment id on the order and finish. Each step starts only from
 * the previous step's success callback, and any failure closes the progress dialog and shows the
 * same failure toast. A shared RatingBar listener writes the three scores into int fields that
 * saveInfo reads.
 */
package com.torbetec.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.R;
import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.OrderComment;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	
	/**
	 * Read again from the intent in initData on every resume; onClick and the submit chain read
	 * the car, seller and id from it.
	 */
	ReserveCar order;
	
	Button btnSave;
	
	private RatingBar rateMainBar;
	private RatingBar rateDes;
	private RatingBar rateServe;
	/**
	 * Whole-star scores written by the onChange listener; they stay 0 until a bar is moved, and
	 * saveInfo refuses to submit while any is 0.
	 */
	private int rateMainNum;
	private int rateDesNum;
	private int rateServeNum;
	
	private ClearEditText etComment;

	
	private BitmapCacheManager carBitmapCacheManager;//图片加载缓存工具
	
	public TextView tvbuycarinfo;
	public TextView tvnuycartime;
	public ImageView ivFlag;
	
	private ImageView ivBaozheng;
	
	public TextView tvbuycardistance;
	public ImageView buycarimg;
	public TextView tvPrice;
	public TextView tvLocation;
	private LinearLayout layoutCarInfo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_order);
		mContext = this;
		// The cache is built and started here, before onResume runs initData, which loads the car
		// picture through it.
		carBitmapCacheManager = new BitmapCacheManager(mContext, true, 0, 0);
		carBitmapCacheManager.generateBitmapCacheWork();
		initView();
	}


	@Override
	protected void onResume() {
		super.onResume();
		/** 获取状态信息 */
		initData();
	}
	
	
	private void initView(){
		initTopBarForLeft("提交评论");
		
		rateMainBar= (RatingBar) findViewById(R.id.rate_bar_main);
		rateDes= (RatingBar) findViewById(R.id.rate_bar_des);
		rateServe= (RatingBar) findViewById(R.id.rate_bar_service);

		// One listener serves all three bars and tells them apart by view id.
		rateMainBar.setOnRatingBarChangeListener(onChange);
		rateDes.setOnRatingBarChangeListener(onChange);
		rateServe.setOnRatingBarChangeListener(onChange);
		
		etComment = (ClearEditText) findViewById(R.id.edit_comment);
		
		tvbuycarinfo = (TextView) findViewById(R.id.tv_info_list_item_car);
		tvnuycartime = (TextView) findViewById(R.id.tv_publish_time_list_item_car);
		ivFlag = (ImageView) findViewById(R.id.iv_car_flag);
		ivBaozheng = (ImageView) findViewById(R.id.iv_baozhang);
		tvbuycardistance = (TextView) findViewById(R.id.tv_distance_list_item_car);
		
		buycarimg = (ImageView) findViewById(R.id.img_list_item_car);
		
		tvPrice = (TextView) findViewById(R.id.tv_price_list_item_car);
		tvLocation = (TextView) findViewById(R.id.tv_publish_location_list_item_car);
		
		layoutCarInfo = (LinearLayout) findViewById(R.id.inc_item_car_info);
		
		btnSave = (Button) findViewById(R.id.btn_save);
		
		btnSave.setOnClickListener(this);
		// Tapping the car summary opens CarDetailsActivity for the ordered car.
		layoutCarInfo.setOnClickListener(this);
	}
	
	
	@SuppressLint("NewApi")
	private void initData() {
		order = (ReserveCar) getIntent().getSerializableExtra("order");
		
		if (order == null) {
			ShowToast("数据传输错误！");
			return ;
		}
		
		// Refreshed here because saveInfo stores this user, and its object id, as the commenting
		// user.
		currentUser = userManager.getCurrentUser(User.class);
	
		CarDetail carSimple = order.getsCar();
		
		// Any exception while filling the card, such as a missing car or seller, replaces the
		// description with an error text; fields already set before it stay as they are.
		try {
			tvbuycarinfo.setText(carSimple.getCarInfo()); // 车型描述
			
			// Flag values 3 and 4 each show their own badge drawable; every other value hides the
			// badge.
			if(carSimple.getFlag() == 3){
				ivFlag.setVisibility(View.VISIBLE);
				ivFlag.setBackgroundResource(R.drawable.ic_yizhuanche);
			}else if(carSimple.getFlag() == 4){
				ivFlag.setVisibility(View.VISIBLE);
				ivFlag.setBackgroundResource(R.drawable.ic_yiyuding);
			}else {
				ivFlag.setVisibility(View.GONE);
			}
			
			// A null HasPayFund is treated the same as false, so the badge is hidden.
			if(carSimple.getcUser().getHasPayFund()!=null && carSimple.getcUser().getHasPayFund() == true){
				ivBaozheng.setVisibility(View.VISIBLE);
			}else {
				ivBaozheng.setVisibility(View.GONE);
			}
			
			tvnuycartime.setText(TimeUtil.getTimeSpan(carSimple.getUpdatedAt(), false));// 发布时间
			tvbuycardistance.setText(carSimple.getCarDistance() + " 万公里"
					+ " / " + StringUtils.prefix(carSimple.getCarYearCheck(), 4)+"年"); // 跑了多少公里，上牌时间
			// The " 万元" suffix belongs only to the else branch, so a price of 0 shows "电议" and
			// 12.5 shows "12.5 万元".
			tvPrice.setText(carSimple.getCarPrice() == 0 ? "电议" : carSimple.getCarPrice()
					+ " 万元"); 
			tvLocation.setText(carSimple.getCarLocation());
			
			String imgUrl = carSimple.getCarPic();
			// With a null or empty picture URL nothing is loaded into the image view.
			if (imgUrl!=null && !imgUrl.equals("")) {
				carBitmapCacheManager.loadFormCache(imgUrl, buycarimg);
			}
		} catch (Exception e) {
			tvbuycarinfo.setText("此条数据有错误");
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			saveInfo();
			break;
			
		case R.id.inc_item_car_info:
			Intent intent = new Intent(mContext, CarDetailsActivity.class);
			intent.putExtra("carId", order.getsCar().getObjectId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void saveInfo() {
		// Every one of the three ratings must be at least one star.
		if (rateMainNum == 0 || rateDesNum == 0 || rateServeNum == 0) {
			ShowToast("请为各项内容打分！谢谢！");
			return;
		}
		
		// The dialog opens before the length check, so the over-length branch must close it again.
		showDialog(true);
		
		final String comment = etComment.getText().toString();
		
		// An empty comment is accepted; only text longer than 100 characters is rejected, so
		// exactly 100 passes.
		if (!TextUtils.isEmpty(comment) && comment.length() > 100) {
			closeDialog();
			ShowToast("请输入小于100字的评论！谢谢！");
			return;
		}
		
		final User tUser = order.getCarUser();  
		
		final OrderComment orderComment = new OrderComment();
		orderComment.settUser(tUser);
		orderComment.setOrderId(order.getObjectId());
		orderComment.setcUser(currentUser);
		orderComment.setCarId(order.getsCar().getObjectId());
		orderComment.settUserId(order.getCarUser().getObjectId());
		orderComment.setcUserId(currentUser.getObjectId());
		orderComment.setMainRate(rateMainNum);
		orderComment.setDesRate(rateDesNum);
		orderComment.setServeRate(rateServeNum);
		orderComment.setComment(comment);
		orderComment.setReserveOrder(order);
		orderComment.setFrom("android");
		// The save runs asynchronously; the comment's object id is read only in onSuccess, after
		// the save has finished.
		orderComment.save(mContext, new SaveListener() {

			@Override
			public void onSuccess() {
				updateUserRateInfo(tUser,orderComment.getObjectId());
			}

			@Override
			public void onFailure(int i, String s) {
				closeDialog();
				ShowToast("信息提交失败，请检查网络！");
				System.out.println("erro orderComment update>>>> " + s);
			}
		});
	}
	
	// 根据 username 调用云端方法更新卖家评分
	private void updateUserRateInfo(final User tUser, final String commentId) {
		
		// The seller is looked up from the order again, and the seller's username is the key the
		// cloud endpoint receives.
		User saler = order.getCarUser(); 
		String phone = saler.getUsername();
		System.out.println("updateUserRateInfo>>>> "+phone);
		
		// Example payload for a 5/4/5 rating: username of the seller, commentNum 1, rateMain 5,
		// rateDes 4, rateServe 5.
		Map map = new HashMap();
		map.put("username", phone);
		map.put("commentNum", 1);
		map.put("rateMain", rateMainNum);
		map.put("rateDes", rateDesNum);
		map.put("rateServe", rateServeNum);

		JSONObject json = new JSONObject(map);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();

		// 执行updateSalerRate方法
		ace.callEndpoint(mContext, "updateSalerRate", json, new CloudCodeListener() {

					@Override
					public void onSuccess(Object object) {
						System.out.println("云端usertest方法返回:" + object.toString());
						String code = object.toString();
						// Only a result whose text is exactly "1" continues the chain; any other
						// reply ends it with the failure toast.
						if (!(TextUtils.isEmpty(code)) && code.equals("1")) {
							updateOrderInfo(commentId);
						} else {
							closeDialog();
							ShowToast("信息提交失败，请检查网络！");
							System.out.println("erro updateUserInfo update>>>> ");
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						closeDialog();
						ShowToast("信息提交失败，请检查网络！");
						System.out.println("erro updateUserInfo update>>>> "+ msg);
					}
		});

	}

	private void updateOrderInfo(final String commentId) {
		// Setting commentId on the order and updating it links the order to the saved comment; the
		// activity closes only after this last step succeeds.
		order.setCommentId(commentId);
		order.update(mContext, new UpdateListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("信息提交成功！");
				finish();
			}

			@Override
			public void onFailure(int i, String s) {
				closeDialog();
				ShowToast("信息提交失败，请检查网络！");
				System.out.println("erro update>>>> " + s);
			}
		});
	}
	
	
	/** 评分事件监听 */
	RatingBar.OnRatingBarChangeListener onChange = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The float rating is truncated, so 2.5 stars becomes 2; fromUser is not checked, so
			// changes made in code also update the fields.
			int appraiselevel = (int) rating;
			switch (ratingBar.getId()) {
			case R.id.rate_bar_main:// 主营
				rateMainNum = appraiselevel;
				break;
			case R.id.rate_bar_des:// 描述
				rateDesNum = appraiselevel;
				break;
			case R.id.rate_bar_service:// 服务
				rateServeNum = appraiselevel;
				break;
			}
		}
	};
	 
	
}
