/*
 * Shows a seller's profile, passed in as the "user" intent extra, and sends taps to related
 * screens. The profile includes the avatar, nickname, badges, good-rate percentage, two star
 * scores and registration date. onCreate reads the extra and wires the click listeners, and
 * onResume refills the views from that same saleUser each time the screen comes back. onClick
 * dispatches by view id to going back, sharing through OnekeyShare, the seller's car lists,
 * comments or chat. Comments and chat need a logged-in currentUser from BaseActivity and otherwise
 * open LoginActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torbetec.car.domain.User;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.UtilTools;
import com.torbetec.car.view.StarView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Keeps the displayed seller in saleUser, which each handler that opens another screen passes on,
 * either as its objectId or as the whole object.
 */
public class SalerInfoActivity extends BaseActivity implements
		View.OnClickListener {


	TextView tv_back, tv_saler_nick, tv_saler_location, tv_good_rate,
			tv_regist_date, tv_yizhuan_num, tv_weizhaun_num;
	ImageView iv_share, iv_set_avator, iv_set_baozheng, ivFacheLevel,
			ivRenzheng, ivJiaoyi;
	StarView starDes, starServe;
	RelativeLayout layout_weizhaun, layout_yizhuan, layout_comment;
	User saleUser;
	private Button btnChat;
	private Context mContext;
	LinearLayout layout_all, layout_level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saler_info);
		mContext = this;
		// If the extra cannot be read or cast to User, a toast is shown and finish is called;
		// finish only schedules the close, so initView still runs afterwards.
		try {
			saleUser = (User) getIntent().getSerializableExtra("user");
		} catch (Exception e) {
			e.printStackTrace();
			ShowToast("数据传输错误！");
			finish();
		}
		initView();
	}

	/**
	 * Looks up every view once and registers this activity as the click listener for the back
	 * text, share icon, both car-list rows, comments row, level strip and chat button.
	 */
	private void initView() {
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		iv_set_avator = (ImageView) findViewById(R.id.iv_set_avator);
		iv_set_baozheng = (ImageView) findViewById(R.id.iv_baozhang);
		ivFacheLevel = (ImageView) findViewById(R.id.iv_fache_level);
		ivRenzheng = (ImageView) findViewById(R.id.iv_renzheng);
		ivJiaoyi = (ImageView) findViewById(R.id.iv_jiaoyi);
		iv_share = (ImageView) findViewById(R.id.iv_share_info);
		tv_saler_nick = (TextView) findViewById(R.id.tv_saler_nick);
		tv_back = (TextView) findViewById(R.id.tv_back_info);
		tv_good_rate = (TextView) findViewById(R.id.tv_good_rate);
		tv_saler_location = (TextView) findViewById(R.id.tv_user_location);
		tv_regist_date = (TextView) findViewById(R.id.tv_regist_time);
		tv_yizhuan_num = (TextView) findViewById(R.id.tv_saled_num);
		tv_weizhaun_num = (TextView) findViewById(R.id.tv_no_sale_num);
		btnChat = (Button) findViewById(R.id.btn_chat);
		starDes = (StarView) findViewById(R.id.star_des_score);
		starServe = (StarView) findViewById(R.id.star_serve_score);
		layout_weizhaun = (RelativeLayout) findViewById(R.id.layout_weizhuanche);
		layout_yizhuan = (RelativeLayout) findViewById(R.id.layout_yizhuanche);
		layout_comment = (RelativeLayout) findViewById(R.id.layout_comments);
		layout_level = (LinearLayout) findViewById(R.id.lin_ic_pic);
		tv_back.setOnClickListener(this);
		layout_weizhaun.setOnClickListener(this);
		layout_yizhuan.setOnClickListener(this);
		layout_comment.setOnClickListener(this);
		layout_level.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	/**
	 * Fills the views from saleUser inside one try block, so any exception is only printed to
	 * standard output and views not yet reached keep their layout defaults.
	 */
	@SuppressLint("NewApi")
	private void initData() {
		try {
			// 商家头像
			String avator = saleUser.getAvatar();
			String contact = saleUser.getContact();
			// The guarantee badge is shown only when hasPayFund is non-null and true and fundMoney
			// is non-null; every other combination hides it.
			if (saleUser.getHasPayFund() != null) {
				if (saleUser.getHasPayFund()) {
					if (saleUser.getFundMoney() != null) {
						iv_set_baozheng.setVisibility(View.VISIBLE);
						iv_set_baozheng.setImageResource(R.drawable.ic_baozhang);
					} else {
						iv_set_baozheng.setVisibility(View.GONE);
					}
				} else {
					iv_set_baozheng.setVisibility(View.GONE);
				}
			} else {
				iv_set_baozheng.setVisibility(View.GONE);
			}

			if (saleUser != null && saleUser.getHasRenzheng() != null) {
				if (saleUser.getHasRenzheng()) {
					ivRenzheng.setVisibility(View.VISIBLE);
				} else {
					ivRenzheng.setVisibility(View.GONE);
				}
			} else {
				ivRenzheng.setVisibility(View.GONE);
			}
			// The level icon is hidden in every case.
			ivFacheLevel.setVisibility(View.GONE);
			// The three ratings are treated as totals over all comments: each is divided by
			// commentNum below to get a per-comment average.
			int allGoodRate = saleUser.getRateMain();
			int allDesRate = saleUser.getRateDes();
			int allServeRate = saleUser.getRateServe();
			int allComment = saleUser.getCommentNum();
			ImageLoader.getInstance().displayImage(avator, iv_set_avator,
					UtilTools.options);
			tv_saler_nick.setText(StringUtils.isEmpty(contact) ? "昵称未设置"
					: contact);
			System.out.println("allDesRate>>>>" + allDesRate + "allGoodRate>>>>"
					+ allGoodRate + "allServeRate>>>>" + allServeRate
					+ "  allcomment >>>>> " + allComment);
			// With no good ratings or no comments the rate reads 100%. Otherwise the float average
			// is scaled by 20, mapping a 0–5 average to a percentage: 45 over 10 comments gives
			// 4.5, which becomes 90%. The int cast truncates, so an average of 4.46 shows 89%.
			if (allGoodRate == 0 || allComment == 0) {
				tv_good_rate.setText("100%");
			} else {
				float rate = (float) allGoodRate / (float) allComment;
				int goodrate = (int) (rate * 20);
				tv_good_rate.setText(goodrate + "%");
			}
			// A zero total falls back to five stars. Integer division truncates the average, so 47
			// over 10 comments gives 4 stars.
			if (allDesRate == 0 || allComment == 0) {
				starDes.setCount(5);
			} else {
				int rate = allDesRate / allComment;
				System.out.println("desRate>>>>" + allDesRate
						+ "  allcomment >>>>> " + allComment + "  rate >>> "
						+ rate);
				starDes.setCount(rate);
			}

			// The service score follows the same rule: five stars when there is no data, otherwise
			// the truncated integer average.
			if (allServeRate == 0 || allComment == 0) {
				starServe.setCount(5);
			} else {
				int rate = allServeRate / allComment;
				starServe.setCount(rate);
				System.out.println("allServeRate>>>>" + allServeRate
						+ "  allcomment >>>>> " + allComment + "  rate >>> "
						+ rate);
			}

			// 注册时间
			tv_regist_date.setText(saleUser.getCreatedAt());
		} catch (Exception e) {
			System.out.println("salerinfo >>> " + e.toString());
		}
	}

	/**
	 * Views are filled on every resume rather than once in onCreate, so they are redrawn whenever
	 * the activity returns to the foreground; initView must already have bound them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_info:
			finish();
			break;
		case R.id.iv_share_info:
			// Sharing reads several saleUser fields, so it runs only when the seller is set and
			// otherwise asks the user to wait.
			if (saleUser != null) {
				showShare();
			} else {
				ShowToast("请稍等，商家资料正在加载！");
			}
			break;
		case R.id.tv_info_baozhengjin:
		case R.id.layout_baozhengjin:
			Intent mmmintent = new Intent(mContext, BaozhengjinActivity.class);
			mmmintent.putExtra("userId", saleUser.getObjectId());
			startActivity(mmmintent);
			break;
		case R.id.lin_ic_pic:
			startActivity(LevelInfoActivity.class);
			break;
		// Both car-list rows open MyCarInfoActivity with the seller's objectId and differ only in
		// flag, 1 here and 3 below.
		case R.id.layout_weizhuanche:
			Intent mintent = new Intent(mContext, MyCarInfoActivity.class);
			mintent.putExtra("userId", saleUser.getObjectId());
			mintent.putExtra("flag", 1);
			startActivity(mintent);
			break;
		case R.id.layout_yizhuanche:
			Intent mmintent = new Intent(mContext, MyCarInfoActivity.class);
			mmintent.putExtra("userId", saleUser.getObjectId());
			mmintent.putExtra("flag", 3);
			startActivity(mmintent);
			break;
		case R.id.layout_comments:
			// Without a logged-in user a toast is shown and LoginActivity is started on top,
			// leaving this screen on the back stack.
			if (currentUser == null) {
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}else{
				Intent ctintent = new Intent(mContext, SalerCommentActivity.class);
				ctintent.putExtra("userId", saleUser.getObjectId());
				startActivity(ctintent);
			}
			break;
		case R.id.btn_chat:
			if (currentUser == null) {
				Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}else{
				// Chat receives the whole User under the same "user" key that this activity reads
				// its own seller from.
				Intent intent = new Intent(mContext, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", saleUser);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Initializes ShareSDK on every call, then builds a one-key share. Its title, text and
	 * notification embed the seller's contact name, and its title link, content link and site link
	 * each end with the seller's objectId.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo, saleUser.getContact() + "的同行车商铺");
		oks.setTitle("欢迎光临同行车" + saleUser.getContact() + "的商铺，同行有你，一路同行！");
		oks.setTitleUrl("http://www.dealer-shop.example/m/salerinfo.html?userid="
				+ saleUser.getObjectId());
		oks.setText("来自同行车APP  " + saleUser.getContact() + "商铺，同行有你，一路同行！");
		// Without an avatar URL a local share icon path from AppConstants is used; otherwise the
		// avatar is shared by URL.
		if (TextUtils.isEmpty(saleUser.getAvatar())) {
			oks.setImagePath(AppConstants.ShareIcon);
		} else {
			oks.setImageUrl(saleUser.getAvatar());
		}
		oks.setUrl("http://www.dealer-shop.example/m/salerinfo.html?userid="
				+ saleUser.getObjectId());
		oks.setComment("同行有你，一路同行！");
		// 分享内容的网站名称
		oks.setSite("同行车");
		// 分享内容的网站地址
		oks.setSiteUrl("http://www.dealer-shop.example/m/salerinfo.html?userid="
				+ saleUser.getObjectId());
		oks.show(this);
	}
}
