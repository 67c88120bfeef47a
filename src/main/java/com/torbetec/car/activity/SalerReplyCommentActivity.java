/*
 * Shows one order comment together with its order state and the car involved, and lets the seller
 * who received it post a single reply. onCreate reads orderId, binds the views, then fetchComment
 * queries Bmob for OrderComment rows with that orderId, pulling in the linked users, the reserve
 * order and its car. On success the last row becomes orderComment and initData fills the screen.
 * The submit button runs commentReply, which asks for confirmation before saveCommentReply writes
 * the reply field and updates the record. The activity finishes whether that update succeeds or
 * fails.
 */
package com.torbetec.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.OrderComment;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.view.Custom_AlertDialog;

import java.util.List;

/**
 * 商家回复评论
 */
public class SalerReplyCommentActivity extends BaseActivity implements
		View.OnClickListener {
	public TextView tvReply, tvnuycartime, tvbuycardistance, tvbuycarinfo,
			tvLocation, tvPrice, tvOrderState, tvContent, tvCommentTime;
	public ImageView buycarimg, ivBaozheng, ivFlag;
	private LinearLayout linearReply;
	private Button commentCommit;
	private TextView btnBack;
	private EditText commentContent;
	/**
	 * Null until fetchComment succeeds; initData and saveCommentReply both read it.
	 */
	private OrderComment orderComment;
	private String orderId;
	private Context mContext;
	private BitmapCacheManager carBitmapCacheManager;
	Custom_AlertDialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		mContext = this;
		// The cache manager is created and its cache work generated here, before initData can ask
		// it to load the car image.
		carBitmapCacheManager = new BitmapCacheManager(mContext, true, 0, 0);
		carBitmapCacheManager.generateBitmapCacheWork();
		Bundle bundle = getIntent().getExtras();
		// When the key is absent, orderId stays null and fetchComment still runs with it.
		if (bundle.containsKey("orderId")) {
			try {
				orderId = bundle.getString("orderId");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
				finish();
			}

		}
		findViews();
		fetchComment();
	}

	protected void findViews() {
		commentContent = (EditText) findViewById(R.id.comment_content);
		commentCommit = (Button) findViewById(R.id.comment_commit);
		btnBack = (TextView) findViewById(R.id.activity_comment_back);
		tvOrderState = (TextView) findViewById(R.id.tv_order_item_state);
		tvContent = (TextView) findViewById(R.id.tv_comment_content);
		tvCommentTime = (TextView) findViewById(R.id.tv_order_item_comment_time);
		linearReply = (LinearLayout) findViewById(R.id.area_commit);
		tvbuycarinfo = (TextView) findViewById(R.id.tv_info_list_item_car);
		tvnuycartime = (TextView) findViewById(R.id.tv_publish_time_list_item_car);
		ivFlag = (ImageView) findViewById(R.id.iv_car_flag);
		tvbuycardistance = (TextView) findViewById(R.id.tv_distance_list_item_car);
		buycarimg = (ImageView) findViewById(R.id.img_list_item_car);
		ivBaozheng = (ImageView) findViewById(R.id.iv_baozhang);
		tvPrice = (TextView) findViewById(R.id.tv_price_list_item_car);
		tvLocation = (TextView) findViewById(R.id.tv_publish_location_list_item_car);
		tvReply = (TextView) findViewById(R.id.tv_comment_reply);

		btnBack.setOnClickListener(this);
		commentCommit.setOnClickListener(this);
	}

	// 获取评论信息
	private void fetchComment() {
		// The progress dialog opened here is closed in both query callbacks.
		showDialog(true);
		BmobQuery<OrderComment> query = new BmobQuery<OrderComment>();
		query.addWhereEqualTo("orderId", orderId);
		// include fetches the pointed-to objects within the same query, so initData can read both
		// users, the order state and the car (reached through the nested reserveOrder.sCar path)
		// without further requests.
		query.include("cUser,tUser,reserveOrder,reserveOrder.sCar");
		// Ascending createdAt order puts the newest comment last, which is the row onSuccess
		// keeps.
		query.order("createdAt");
		query.findObjects(this, new FindListener<OrderComment>() {

			@Override
			public void onError(int arg0, String arg1) {
				closeDialog();
				ShowToast(" 数据查询错误！");

			}

			@Override
			public void onSuccess(List<OrderComment> data) {
				closeDialog();
				if (data.size() == 0) {
					ShowToast("未查询到数据！");
					return;
				}
				// 只取最后一条数据
				if (data.get(data.size() - 1) != null) {
					orderComment = data.get(data.size() - 1);
					initData();
				} else {
					ShowToast("未查询到数据！");
				}
			}
		});
	}

	/**
	 * The reply area stays visible only when the comment's tUser, the seller, has the same
	 * objectId as currentUser.
	 */
	@SuppressLint("NewApi")
	private void initData() {
		User cUser = orderComment.getcUser();
		User saler = orderComment.gettUser();
		if (!saler.getObjectId().equals(currentUser.getObjectId())) {
			linearReply.setVisibility(View.GONE);
		}
		String nick = cUser.getContact();
		int state = orderComment.getReserveOrder().getState();
		// Order state codes map to labels: 12 and 13 both show a buyer cancellation, 22 and 23 a
		// seller cancellation, and any unlisted code leaves the text from the layout.
		switch (state) {
		case 2:
			tvOrderState.setText("买家已付定金,等待商家确认");
			break;
		case 3:
			tvOrderState.setText("商家已确认，等待买家看车");
			break;
		case 4:
			tvOrderState.setText("转车成功");
			break;
		case 12:
			tvOrderState.setText("买家取消订单");
			break;
		case 13:
			tvOrderState.setText("买家取消订单");
			break;
		case 22:
			tvOrderState.setText("卖家取消订单");
			break;
		case 23:
			tvOrderState.setText("卖家取消订单");
			break;

		default:
			break;
		}
		tvCommentTime.setText(Html.fromHtml(TimeUtil.getTimeSpan(
				orderComment.getCreatedAt(), false)));
		if (!StringUtils.isEmpty(orderComment.getComment()))
			tvContent
					.setText(nick + "  :  " + orderComment.getComment());
		else
			tvContent
					.setText(nick + "  :  " + "无评论内容");
        // An existing reply is shown and the input area is hidden, which limits each comment to
        // one reply; with no reply the reply text view is hidden instead.
        if(!StringUtils.isEmpty(orderComment.getReply())){
        	tvReply.setText("卖家回复：" + orderComment.getReply());
        	linearReply.setVisibility(View.GONE);
        	}else{
        		tvReply.setVisibility(View.GONE);
        	}
		CarDetail carSimple = orderComment.getReserveOrder().getsCar();
		// Car fields are read inside a try: any exception replaces the car info text with an error
		// message, and views not yet reached keep their layout defaults.
		try {
			tvbuycarinfo.setText(carSimple.getCarInfo());
			// Flag values 3 and 4 choose between the two status badges; any other value hides the
			// badge.
			if (carSimple.getFlag() == 3) {
				ivFlag.setVisibility(View.VISIBLE);
				ivFlag.setBackgroundResource(R.drawable.ic_yizhuanche);
			} else if (carSimple.getFlag() == 4) {
				ivFlag.setVisibility(View.VISIBLE);
				ivFlag.setBackgroundResource(R.drawable.ic_yiyuding);
			} else {
				ivFlag.setVisibility(View.GONE);
			}
			if (carSimple.getcUser().getHasPayFund() != null) {
				if(carSimple.getcUser().getHasPayFund()){
					ivBaozheng.setVisibility(View.VISIBLE);
				}else{
					ivBaozheng.setVisibility(View.GONE);
				}
			}else{
				ivBaozheng.setVisibility(View.GONE);
			}
			// 车源信息更新时间
			tvnuycartime.setText(Html.fromHtml(TimeUtil.getTimeSpan(
					carSimple.getUpdatedAt(), true)));
			tvbuycardistance.setText(carSimple.getCarDistance() + " 万公里 / "
					+ StringUtils.prefix(carSimple.getCarYearCheck(), 4) + "年");
			// A price of 0 shows a text label instead of a number.
			tvPrice.setText((carSimple.getCarPrice() == 0) ? "电议" : carSimple
					.getCarPrice() + " 万元");
			tvLocation.setText(carSimple.getCarLocation());
			String imgUrl = carSimple.getCarPic();
			// The image is loaded from the cache only for a non-null, non-empty URL; otherwise
			// buycarimg keeps its layout image.
			if (imgUrl != null && !imgUrl.equals("")) {
				carBitmapCacheManager.loadFormCache(imgUrl, buycarimg);
			}
		} catch (Exception e) {
			tvbuycarinfo.setText("此条数据有错误");
		}
		
	}

	/**
	 * Empty input only shows a toast. Otherwise the text is captured as final before the dialog
	 * opens, so the positive button saves the text as it was when submit was tapped.
	 */
	private void commentReply() {
		final String reply = commentContent.getText().toString();
		if (StringUtils.isEmpty(reply)) {
			ShowToast("请输入回复内容！");
		} else {
			try {
				mdialog = new Custom_AlertDialog(mContext);
				mdialog.setTitle("提示");
				mdialog.setMessage("您只能回复一条信息，确认回复？");
				mdialog.setNegativeButton("取消",
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mdialog.dismiss();
							}
						});
				mdialog.setPositiveButton("确定",
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View view) {
								mdialog.dismiss();
								saveCommentReply(reply);
							}
						});

				mdialog.show();
			} catch (Exception e) {
				mdialog.dismiss();
			}

		}
	}

	/**
	 * The reply is set on the local object before update sends it. Both callbacks finish the
	 * activity, so after a failure the user has to reopen the screen to try again.
	 */
	private void saveCommentReply(String replyContent) {
		showDialog(true);
		orderComment.setReply(replyContent);
		orderComment.update(mContext, new UpdateListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("回复成功！");
				finish();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("回复失败！");
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_comment_back:
			finish();
			break;
		case R.id.comment_commit:
			commentReply();
			break;
		default:
			break;
		}
	}

}
