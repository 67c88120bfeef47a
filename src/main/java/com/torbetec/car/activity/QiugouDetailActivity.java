/*
 * Shows one purchase request fetched from Bmob by the object id passed in the launching Intent's
 * "carId" extra, and lets the user share it, offer a car for it, or open the requester's profile.
 * onCreate reads the id, binds the views, then getBuyCar queries the record with its cUser
 * relation included; on success the record is kept in carSimple and initViewData fills the screen.
 * carSimple is the state that the click handlers, the offer dialog and the share sheet all read,
 * so they depend on that query having succeeded. Opening the requester's profile first re-reads
 * the logged-in user from the server and checks listed car count, verification and deposit.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torbetec.car.R;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.StarView;

public class QiugouDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button btnSend = null;
	private TextView tvbuycarinfo = null;
	private TextView tvPrice = null;
	private TextView tvYuanji = null;
	private TextView tvLocation = null;
	private TextView tvbuycarColor = null;
	private TextView tvbuycarNumber = null;
	private TextView tvSendNum = null;
	private TextView tvBuyNote = null;
	private TextView tv_back = null;
	private TextView tvSalerName = null;
	private TextView tvState = null;
	private ImageView ivBaozheng = null;

	private StarView starSaler = null;

	/**
	 * Object id of the purchase request to load; stays null when the extras lack the "carId" key.
	 */
	private String inCarId;

	/**
	 * Null until the query in getBuyCar succeeds; every later screen action reads the request from
	 * here.
	 */
	private BuyCarEndity carSimple = null;
	/**
	 * Shared by showChose and showSeeTip; each call replaces it with a new dialog, and its button
	 * listeners dismiss whichever one is current.
	 */
	Custom_AlertDialog mdialog = null;
	public ImageView ivFlag;
	public ImageView iv_share;
	public ImageView ivRenzheng;
    private RelativeLayout rel_seeother;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiugou_detail);
		mContext = this;

		// If the Intent carries no extras, getExtras() returns null and the containsKey call
		// throws, which lands in the catch below.
		try {
			Bundle extra = getIntent().getExtras();
			if (extra.containsKey("carId")) {
				inCarId = extra.getString("carId");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
			finish();
		}

		// Views are bound before the query starts so the success callback can fill them.
		initView();
		getBuyCar();
	}

	private void initView() {

		iv_share = (ImageView) findViewById(R.id.iv_share_info);

		tv_back = (TextView) findViewById(R.id.tv_back_info);
		tvbuycarinfo = (TextView) findViewById(R.id.tv_qiugou_car_name);
		tvPrice = (TextView) findViewById(R.id.qiugou_jiage_text);
		tvbuycarColor = (TextView) findViewById(R.id.tv_car_color);
		tvYuanji = (TextView) findViewById(R.id.yuanji_text);
		tvLocation = (TextView) findViewById(R.id.qiugou_location_text);
		ivFlag = (ImageView) findViewById(R.id.wancheng_img);
		ivRenzheng = (ImageView) findViewById(R.id.iv_saler_renzheng);
		tvbuycarNumber = (TextView) findViewById(R.id.tv_buy_car_number);
        rel_seeother = (RelativeLayout) findViewById(R.id.detail_ll_othersrc);
		tvState = (TextView) findViewById(R.id.xuqiu_wancheng);
		tvSendNum = (TextView) findViewById(R.id.num_text);
		tvBuyNote = (TextView) findViewById(R.id.tv_buy_tip);
		tvSalerName = (TextView) findViewById(R.id.tv_detail_saler_name);
		ivBaozheng = (ImageView) findViewById(R.id.iv_saler_baozheng);
		starSaler = (StarView) findViewById(R.id.star_saler_score);
        // onClick matches this layout's id, qiugoufang_layout, to open the requester's profile.
        rel_seeother = (RelativeLayout) findViewById(R.id.qiugoufang_layout);

		btnSend = (Button) findViewById(R.id.btn_send_car);

		iv_share.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		btnSend.setOnClickListener(this);
        rel_seeother.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getBuyCar() {
		// The dialog is closed in both callbacks below, whichever way the query ends.
		showDialog(false);

		BmobQuery<BuyCarEndity> carQuery = new BmobQuery<BuyCarEndity>();
		// Including the cUser relation returns the requester as a full User, so initViewData can
		// read its contact, badges and rating fields.
		carQuery.include("cUser");
		carQuery.getObject(mContext, inCarId, new GetListener<BuyCarEndity>() {

			@Override
			public void onSuccess(BuyCarEndity arg0) {
				closeDialog();
				carSimple = arg0;
				initViewData();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("获取数据错误，请检查网络！");
				// A failed load closes the screen instead of leaving empty fields.
				finish();
			}
		});
	}

	/**
	 * Fills every view from carSimple; any exception thrown on the way is caught and only the
	 * title is replaced with an error text.
	 */
	private void initViewData() {
		try {

			tvbuycarinfo.setText(carSimple.getCarInfo());
			// Green is the default status color; only the completed branch switches it to gray.
			tvState.setTextColor(mContext.getResources().getColor(R.color.kColorGreen));
			// Flag 3 is checked before the paid-order state, so a completed request shows the
			// completed icon and a disabled button even if it also has a paid order.
			if (carSimple.getFlag() == 3) {
				ivFlag.setVisibility(View.VISIBLE);
				ivFlag.setBackgroundResource(R.drawable.ic_qiugou_finish);
				tvState.setTextColor(mContext.getResources().getColor(R.color.text_gray));
				tvState.setText("需求已完成");
				btnSend.setEnabled(false);
				btnSend.setBackgroundColor(mContext.getResources().getColor(R.color.text_gray));
				btnSend.setText("已结束投递");
			} else if (carSimple.getHasPayOrdder()) {
				ivFlag.setVisibility(View.VISIBLE);
				ivFlag.setBackgroundResource(R.drawable.ic_qiugou_has_pay);
				btnSend.setEnabled(true);
				btnSend.setText("投递车辆");
				btnSend.setBackgroundColor(mContext.getResources().getColor(R.color.kColorGreen));
			} else {
				ivFlag.setVisibility(View.GONE);
				btnSend.setEnabled(true);
				btnSend.setText("投递车辆");
				btnSend.setBackgroundColor(mContext.getResources().getColor(R.color.kColorGreen));
			}

			// Overwrites the title set above with the year prepended, for example year "2015" and
			// info "Sedan" give "2015 Sedan".
			tvbuycarinfo.setText(carSimple.getCarYear() + " " + carSimple.getCarInfo());
			tvPrice.setText(carSimple.getCarPrice());
			tvbuycarColor.setText(carSimple.getCarColor());
			tvYuanji.setText(carSimple.getCarLocation());
			tvLocation.setText(carSimple.getUserLocation());
			// Appending "" turns the value into text; an int passed straight to setText would be
			// taken as a string resource id.
			tvSendNum.setText(carSimple.getSendNum() + "");
			tvbuycarNumber.setText(carSimple.getCarNumber() + "");
			tvBuyNote.setText(carSimple.getCarNotes());

			User saler = carSimple.getcUser();
			if ( saler != null ) {
				tvSalerName.setText(carSimple.getcUser().getContact());

				// Checking for null before unboxing the Boolean hides the badge when the field is
				// unset instead of throwing.
				if (carSimple.getcUser().getHasPayFund()!=null&&carSimple.getcUser().getHasPayFund()) {
					ivBaozheng.setVisibility(View.VISIBLE);
				} else {
					ivBaozheng.setVisibility(View.GONE);
				}

				if (carSimple.getcUser().getHasRenzheng()!=null&&carSimple.getcUser().getHasRenzheng()) {
					ivRenzheng.setVisibility(View.VISIBLE);
				} else {
					ivRenzheng.setVisibility(View.GONE);
				}

				int allGoodRate = saler.getRateMain();
				int allComment = saler.getCommentNum();
				// With no ratings the requester shows a full 5 stars; otherwise the integer
				// average is used, for example rateMain 23 over 5 comments gives 4 because the
				// division truncates. The zero check also keeps the division from dividing by
				// zero.
				if (allGoodRate == 0 || allComment == 0) {
					starSaler.setCount(5);
				} else {
					int rate = allGoodRate / allComment;
					starSaler.setCount(rate);
				}
			} else {
				// Without a requester only the deposit badge is hidden; the verification badge
				// keeps its layout state.
				tvSalerName.setText("此条数据有问题");
				ivBaozheng.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			System.out.println("Exception  >>.  " + e.toString());
			tvbuycarinfo.setText("此条数据有错误");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_info:
			finish();
			break;

		case R.id.iv_share_info:
			// The share text is built from carSimple's fields, so sharing waits until the record
			// has loaded.
			if (carSimple != null) {
				showShare();
			} else {
				ShowToast("请稍等，正在加载！");
			}
			break;

		case R.id.btn_send_car:
			// A user who is not logged in is sent to login; a logged-in user whose username equals
			// the requester's cannot offer a car to their own request.
			User cUser = carSimple.getcUser();
			if (currentUser == null) {
				ShowToast("请先登录");
				startActivity(LoginActivity.class);
			} else if (cUser != null) {
				if ( cUser.getUsername().equals(currentUser.getUsername()) ) {
					ShowToast("不能投递自己的车辆！");
				}else{
					showChose();
				}
			} else {
				ShowToast("数据有误！");
			}
			break;

        case R.id.qiugoufang_layout:
            // Both a loaded requester and a logged-in user are needed before the access checks in
            // getUserInfo can run.
            if ( carSimple.getcUser() != null ) {
                if (currentUser != null ) {
                    getUserInfo();
                } else {
                    ShowToast("请先登录");
                    startActivity(LoginActivity.class);
                }
            } else {
                Toast.makeText(mContext, "数据有误！",
                        Toast.LENGTH_SHORT).show();
            }
            break;

		default:
			break;
		}
	}

    // The buyer's info is only opened for users with more than 5 cars, verified identity or a paid deposit
    private void getUserInfo() {
        // The logged-in user is re-read by object id, so the checks below use the values stored on
        // the server.
        showDialog(true);
        BmobQuery<User> query = new BmobQuery<User>();
        query.getObject(mContext, currentUser.getObjectId(), new GetListener<User>() {

            @Override
            public void onSuccess(User arg0) {
                closeDialog();
                System.out.println("getNoSaledCarNumber >>> "+arg0.getNoSaledCarNumber()
                    +"  renzehng = "+ arg0.getHasRenzheng() +"  foud = "+arg0.getHasPayFund());
                // The count must exceed 5: a user with 5 unsold cars falls through to the next
                // check, one with 6 opens the profile.
                if (arg0.getNoSaledCarNumber()!=null&&arg0.getNoSaledCarNumber()>5) {
                    Intent intent = new Intent(mContext,
                            SalerInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The requester from the loaded record, not the logged-in user, is passed to
                    // SalerInfoActivity under the "user" key.
                    bundle.putSerializable("user", carSimple.getcUser());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return;
                }

                // Verification is checked next; a null value counts as not verified and falls
                // through.
                if (arg0.getHasRenzheng()!=null){
                    boolean hasRenzheng = arg0.getHasRenzheng();
                    if (hasRenzheng){
                        Intent intent = new Intent(mContext,
                                SalerInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", carSimple.getcUser());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }
                }

                // Paid deposit is the last check; the first condition that holds opens the profile
                // and returns.
                if (arg0.getHasPayFund()!=null){
                    boolean hasPayBaozheng = arg0.getHasPayFund();
                    if (hasPayBaozheng){
                        Intent intent = new Intent(mContext,
                                SalerInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", carSimple.getcUser());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return;
                    }
                }
                // Reached only when none of the three conditions hold.
                showSeeTip();
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                System.out.println("账户余额：erro " + arg1);
                closeDialog();
                ShowToast("查询失败！");
                // A failed lookup closes this screen as well, not just the dialog.
                QiugouDetailActivity.this.finish();
            }

        });
    }

	/**
	 * Offers two ways to answer the request; both pass the loaded request under the "qiugou" key,
	 * to SendCarActivity for an existing car or to SellCarActivity for a new one.
	 */
	private void showChose() {
		try {
			mdialog = new Custom_AlertDialog(mContext);

			mdialog.setTitle("选择投递车辆");
			mdialog.setCanceledOnTouchOutside(true);
			mdialog.setCancelable(true);
			mdialog.setMessage("您可以投递您的在转车辆，也可新建车辆进行投递，新建车辆审核通过以后会在车辆列表显示,请知悉。");
			mdialog.setNegativeButton("我的转车", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();

					Intent intent = new Intent(QiugouDetailActivity.this, SendCarActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("qiugou", carSimple);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});

			mdialog.setPositiveButton("新车辆", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();

					Intent intent = new Intent(QiugouDetailActivity.this, SellCarActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("qiugou", carSimple);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});
			mdialog.show();
		} catch (Exception e) {
			// If building or showing the dialog throws, the partly built dialog is dismissed.
			mdialog.dismiss();
		}
	}

    /**
     * Tells the user which conditions unlock the requester's contact details and offers a shortcut
     * to listing a car.
     */
    private void showSeeTip(){
        try {
			mdialog = new Custom_AlertDialog(mContext);

			mdialog.setTitle("提示");
			mdialog.setCanceledOnTouchOutside(false);
			// Neither touching outside nor back closes this tip, so it ends only through one of
			// its two buttons.
			mdialog.setCancelable(false);
			// Html.fromHtml renders the line breaks and green-colored list items in the message.
			mdialog.setMessage(Html.fromHtml("为保证信息质量，您需满足以下任一条件即可联系求购方！<br><font color='#279701'>1、缴纳保证金 </font><br><font color='#279701'> 2、进行身份认证</font><br><font color='#279701'> 3、发布5辆车辆以上</font><br>"));
			mdialog.setNegativeButton("知道了", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();

				}

			});
			mdialog.setPositiveButton("去发车", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();

					// Unlike showChose, no "qiugou" extra is passed here, so SellCarActivity
					// starts without a linked request.
					Intent intent = new Intent(mContext , SellCarActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					startActivity(intent);
				}

			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
    }

	private void showShare() {
		// ShareSDK is initialised before the OnekeyShare sheet is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 通知
		oks.setNotification(R.drawable.logo, "求购车辆");
		// 分享时标题
		oks.setTitle("求购" + carSimple.getCarYear() + "  " + carSimple.getCarPrice() + "  " + carSimple.getCarInfo());
		// 分享的网址
		oks.setTitleUrl("http://www.carshare.example/m/buy_detail.html?objectId=" + carSimple.getObjectId());
		// 分享的文字
		oks.setText("来自车友汇APP  同行有你，一路同行！");
		// The shared image comes from the local path held in AppConstants.ShareIcon.
		oks.setImagePath(AppConstants.ShareIcon);
		oks.setUrl("http://www.carshare.example/m/buy_detail.html?objectId=" + carSimple.getObjectId());
		oks.setComment("同行有你，一路同行！");
		oks.setSite("车友汇");
		oks.setSiteUrl("http://www.carshare.example/m/buy_detail.html?objectId=" + carSimple.getObjectId());
		// 启动分享页面
		oks.show(this);
	}
}
