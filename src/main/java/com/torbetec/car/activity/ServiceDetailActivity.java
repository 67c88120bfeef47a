/*
 * Shows one service listing and lets a signed-in user share it, open the seller's profile, chat
 * with the seller or buy the service. The listing is fetched by the id passed in the intent, with
 * its seller user included, and stored in `service`, which every later step reads. Buying is a
 * chain of asynchronous calls, each started only from the previous one's success callback: balance
 * check, confirm dialog, buyer debit, buyer ledger entry, seller credit via a cloud endpoint,
 * seller ledger entry, sales count increment, purchase record, seller notification, SMS, then
 * chat. Any failure closes the progress dialog, shows a toast and stops the chain.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.BmobChatManager;
import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cloopen.rest.sdk.CCPRestSmsSDK;
import com.torbetec.car.R;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.BuyService;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.StarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 
 * 服务详细页面
 */
public class ServiceDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	BmobChatManager manager;
	public TextView tv_back;
	private ImageView iv_share;
	/**
	 * Object id of the service record to load; stays null if the intent has no "servId" extra.
	 */
	private String inCarId;// 传入的服务信息ID
	public TextView tvInfo, tvbuyNumber, tvNumber, tvPrice;// 服务信息，出售次数，剩余数量，价格
	private ImageView ivBaozheng, ivRenzheng;// 赔偿保证金图标、认证图标
	private StarView starSaler;// 卖家的评价星级
	private TextView tvNote;// 备注信息

	private RelativeLayout rel_seeother;// 卖家信息区域
	private TextView tvSalerName;// 卖家姓名
	private Button btnChat;// 联系卖家
	private Button btnBuy;// 购买服务

	private Custom_AlertDialog mdialog;
	/**
	 * Null until the query in getBuyCar succeeds, so click handlers must check it before use.
	 */
	private ServiceEndity service = null;

	/**
	 * Written by the SMS background thread with the SDK's response map.
	 */
	HashMap<String, Object> result = null;
	/**
	 * Created while the activity is constructed on the UI thread, so its posted runnables run on
	 * that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Built and configured by initSmsSdk before any SMS is sent.
	 */
	CCPRestSmsSDK restAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		mContext = this;
		manager = BmobChatManager.getInstance(this);
		// Missing extras make getExtras return null, which throws here and lands in the catch.
		try {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle.containsKey("servId")) {
				inCarId = bundle.getString("servId");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
			finish();
		}
		// The SMS client and the views must exist before getBuyCar, whose callback fills those
		// views.
		initSmsSdk();
		initView();
		getBuyCar();
	}
	
	// 初始化短信SDK
	private void initSmsSdk() {
		restAPI = new CCPRestSmsSDK();
		restAPI.init("app.cloopen.com", "8883");
		restAPI.setAccount(AppConstants.YTXACOUNTSID, AppConstants.YTXAUTHTOKEN);
		restAPI.setAppId(AppConstants.YTXAPPID);
	}

	// 初始化界面控件
	private void initView() {
		iv_share = (ImageView) findViewById(R.id.iv_share_info);
		tv_back = (TextView) findViewById(R.id.tv_back_info);

		tvInfo = (TextView) findViewById(R.id.tv_service);
		tvbuyNumber = (TextView) findViewById(R.id.tv_buy_number);
		tvNumber = (TextView) findViewById(R.id.tv_buy_car_number);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		rel_seeother = (RelativeLayout) findViewById(R.id.qiugoufang_layout);
		ivBaozheng = (ImageView) findViewById(R.id.iv_saler_baozheng);
		starSaler = (StarView) findViewById(R.id.star_saler_score);
		tvNote = (TextView) findViewById(R.id.tv_buy_tip);
		tvSalerName = (TextView) findViewById(R.id.tv_detail_saler_name);
		ivRenzheng = (ImageView) findViewById(R.id.iv_saler_renzheng);
		btnChat = (Button) findViewById(R.id.btn_chat_saler);
		btnBuy = (Button) findViewById(R.id.btn_buy_service);

		iv_share.setOnClickListener(this);
		rel_seeother.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		btnBuy.setOnClickListener(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	// 查询服务的详细信息
	private void getBuyCar() {
		// The progress dialog opened here is closed in both callbacks.
		showDialog(true);
		BmobQuery<ServiceEndity> carQuery = new BmobQuery<ServiceEndity>();
		// Loads the seller user along with the service, so getcUser returns a filled user rather
		// than only a pointer.
		carQuery.include("cUser");
		carQuery.getObject(mContext, inCarId, new GetListener<ServiceEndity>() {

			@Override
			public void onSuccess(ServiceEndity object) {
				closeDialog();
				// The fetched service is stored before initViewData, which reads it.
				service = object;
				initViewData();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("获取数据错误，请检查网络！");
				finish();
			}
		});
	}

	// 初始化界面
	private void initViewData() {
		try {
			tvInfo.setText(service.getServiceInfo());// 服务信息
			tvbuyNumber.setText(service.getBuyNum() + "人购买");// 出售次数
			// Prefixing "" makes the number display as text rather than be taken as a string
			// resource id.
			tvNumber.setText("" + service.getServiceNumber());// 剩余数量
			tvPrice.setText(service.getServicePrice() + "元/次");// 价格
			tvPrice.setTextColor(mContext.getResources().getColor(
					R.color.kColorGreen));
			// The note is set first so that a flag of -2, checked just below, can replace it with
			// the failure message in red.
			tvNote.setText(service.getServiceNote());// 备注信息

			// 如果服务信息状态为不合法状态
			if (service.getFlag() != null && service.getFlag() == -2) {
				tvNote.setText(service.getFailMess());// 备注信息
				tvNote.setTextColor(getResources().getColor(R.color.kColorRed));
			}

			User saler = service.getcUser();
			if (saler != null) {
				tvSalerName.setText(service.getcUser().getContact());// 显示姓名
				// 显示赔偿保证金
				if (saler.getHasPayFund() != null && saler.getHasPayFund())
					ivBaozheng.setVisibility(View.VISIBLE);
				else
					ivBaozheng.setVisibility(View.GONE);

				// 显示认证卖家
				if (saler.getHasRenzheng() != null && saler.getHasRenzheng())
					ivRenzheng.setVisibility(View.VISIBLE);
				else
					ivRenzheng.setVisibility(View.GONE);

				// 显示星级评分
				int allGoodRate = saler.getRateMain();
				// Stars are total rating divided by comment count in integer division, so 23 / 5
				// gives 4; a zero total or zero count shows 5 stars and never divides by zero.
				int allComment = saler.getCommentNum();
				if (allGoodRate == 0 || allComment == 0) {
					starSaler.setCount(5);
				} else {
					int rate = allGoodRate / allComment;
					starSaler.setCount(rate);
				}
			} else {
				tvSalerName.setText("此条数据有问题");
				ivBaozheng.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			System.out.println("Exception  >>.  " + e.toString());
			tvInfo.setText("此条数据有错误");
			e.printStackTrace();
		}
	}

	/**
	 * Routes every click; cUser is read once up front and is null while the service is still
	 * loading or has no seller.
	 */
	@Override
	public void onClick(View v) {
		// 服务信息可能尚未加载完成
		final User cUser = service != null ? service.getcUser() : null;
		switch (v.getId()) {
		case R.id.tv_back_info:
			finish();
			break;
		case R.id.iv_share_info:// 分享
			if (service == null) {
				ShowToast("请稍等，正在加载！");
			} else {
				showShare1();
			}
			break;
		case R.id.qiugoufang_layout: // 进入卖家
			
			if (cUser == null) {
				Toast.makeText(mContext, "数据有误！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (currentUser != null) {
				Intent goodDetail = new Intent(mContext,
						SalerInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", cUser);
				goodDetail.putExtras(bundle);
				startActivity(goodDetail);
			} else {
				ShowToast("请先登录");
				startActivity(LoginActivity.class);
			}
			break;
		case R.id.btn_chat_saler:// 联系卖家
			if (currentUser != null) {
				if (cUser != null) {
					// Comparing usernames stops a user from chatting with themselves.
					if (cUser.getUsername().equals(currentUser.getUsername())) {
						ShowToast("不能和自己聊天！");
						return;
					}
					Intent intent = new Intent(mContext, ChatActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("user", cUser);
					intent.putExtras(bundle1);
					startActivity(intent);
				} else {
					ShowToast("数据有误！");
				}
			} else {
				ShowToast("请先登录");
				startActivity(LoginActivity.class);
			}
			break;
		case R.id.btn_buy_service:// 购买服务
			if (currentUser != null) {
				if (cUser != null) {
					if (cUser.getUsername().equals(currentUser.getUsername())) {
						ShowToast("不能购买自己的服务！");
						return;
					}
					// Starts the purchase chain; everything after this runs from network
					// callbacks.
					checkAccountMoney();// 查询账户余额
				} else {
					ShowToast("数据有误！");
				}
			} else {
				ShowToast("请先登录");
				startActivity(LoginActivity.class);
			}
			break;
		default:
			break;
		}
	}

	// 查询账户余额和缴纳费用方式
	private void checkAccountMoney() {
		showDialog(false);
		BmobQuery<User> query = new BmobQuery<User>();
		// Fetches the buyer fresh from the server so the balance checked is current, not the
		// cached currentUser value.
		query.getObject(ServiceDetailActivity.this, currentUser.getObjectId(),
				new GetListener<User>() {
					@Override
					public void onSuccess(User user) {
						closeDialog();
						System.out.println("账户余额：user "
								+ user.getRateDes());
						float money = user.getMoney();
						// For example, a balance of 50 against a price of 30 offers payment; a
						// balance of 20 offers a top-up instead.
						if (money >= service.getServicePrice())
							showPayByAccount(money);
						else
							showAccountLessMoney(money);
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						System.out.println("账户余额：erro " + arg1);
						closeDialog();
						ShowToast("查询账户余额失败！");
					}
				});
	}
	
	// 用账户缴纳缴纳费用
	private void showPayByAccount(float money) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("缴纳保证金");
			mdialog.setMessage(Html.fromHtml(" 您需要支付" + service.getServicePrice()
					+ "元服务费用，您的账户余额<font color='#279701'>" + money
					+ "</font> 元，是否支付？"));
			mdialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("支付", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					// The price is negated because the buyer's balance is changed by adding a
					// delta: a price of 30 gives -30.
					float incrementMoney = 0 - service.getServicePrice();
					// Ledger type 14 is also the type saveSalerAccount writes for the seller's
					// side.
					updateBuyerMoney(incrementMoney, 14);
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}

	// 账户余额不足，弹出窗口
	private void showAccountLessMoney(float money) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("账户余额不足");
			mdialog.setMessage(Html
					.fromHtml(" 您的账户余额<font color='#279701'>" + money
							+ "</font> 元，余额不足，请充值账户？"));
			mdialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("去充值", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					startActivity(MyAccountActivity.class);
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}

	// 更新买家账户，并保存账户信息
	private void updateBuyerMoney(final float buyerMoney,
			final int updateAcountType) {
		showDialog(false);
		User newUser = new User();
		// The delta is sent as an increment, so the server adds it to its stored balance rather
		// than receiving a balance computed here.
		newUser.increment("money", buyerMoney);
		newUser.update(ServiceDetailActivity.this, currentUser.getObjectId(),
				new UpdateListener() {
					@Override
					public void onSuccess() {
						// The buyer's ledger entry is saved only after the debit has succeeded.
						saveBuyerAccount(buyerMoney, updateAcountType);
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						closeDialog();
						ShowToast("支付失败！");
						System.out.println("updateBuyerMoney>>erro" + arg1);
					}
				});
	}

	// 保存买家流水
	private void saveBuyerAccount(float money, int type) {
		// Records the same signed amount as the debit, so a price of 30 is logged as -30 for the
		// buyer.
		AcountBean acount = new AcountBean();
		acount.setUserId(currentUser.getObjectId());
		acount.setaUser(currentUser);
		acount.setType(type);
		acount.setMoney(money);
		acount.save(mContext, new SaveListener() {

			@Override
			public void onSuccess() {
				// Crediting the seller comes next in the chain.
				updateSalerMoney();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveBuyerAccount>>erro" + arg1);
			}
		});
	}

	// 更新服务信息
	private void updateServiceInfo() {
		// Runs after the seller's ledger entry is saved.
		showDialog(false);
		ServiceEndity mService = new ServiceEndity();
		// Raises the listing's purchase count by one on the server; initViewData shows this as the
		// buyer count.
		mService.increment("buyNum", 1);
		mService.update(mContext, service.getObjectId(),
				new UpdateListener() {
					@Override
					public void onSuccess() {
						// The purchase record is saved only once the count has been raised.
						saveBuyUser();
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						closeDialog();
						ShowToast("抱歉！购买失败！请联系客服！");
					}
				});
	}

	// 保存购买详情
	private void saveBuyUser() {
		// Links the buyer, their username, the service and its id in one purchase record.
		final BuyService buy = new BuyService();
		buy.setBuyUser(currentUser);
		buy.setBuyUserName(currentUser.getUsername());
		buy.setService(service);
		buy.setServiceId(service.getObjectId());
		buy.setFrom("android");
		buy.save(mContext, new SaveListener() {

			@Override
			public void onSuccess() {
				// With payment and records done, the remaining steps only notify the seller.
				sendNotifyToSaler();// 发送消息至卖家
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("抱歉！购买失败！请联系客服！");
			}
		});
	}

	// 更新卖家的账户
	private void updateSalerMoney() {
		// The seller's username identifies them to the cloud endpoint; the SMS step sends to the
		// same value as a phone number.
		User saler = service.getcUser();
		String phone = saler.getUsername();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("username", phone);
		map.put("money", service.getServicePrice());
		JSONObject json = new JSONObject(map);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		// The endpoint gets the seller's username and the price; the chain goes on only when its
		// reply, as a string, is exactly "1".
		ace.callEndpoint(mContext, "updateSalerMoney", json,
				new CloudCodeListener() {
					@Override
					public void onSuccess(Object object) {
						System.out.println("云端usertest方法返回:" + object.toString());
						String code = object.toString();
						if (!TextUtils.isEmpty(code) && code.equals("1"))
							saveSalerAccount();
						else {
							closeDialog();
							Toast.makeText(mContext, "系统出现故障，请联系客服！", 1000)
									.show();
						}
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						closeDialog();
						Toast.makeText(mContext, "系统出现故障，请联系客服！", 1000).show();
					}
				});
	}

	// 保存卖家流水
	private void saveSalerAccount() {
		// Writes the credit side of the sale: the seller's id, the positive price and ledger type
		// 14.
		User user = service.getcUser();
		AcountBean acount = new AcountBean();
		acount.setUserId(user.getObjectId());
		acount.setaUser(user);
		acount.setType(14);
		acount.setMoney(service.getServicePrice());
		acount.setFrom("android");
		acount.save(mContext, new SaveListener() {

			@Override
			public void onSuccess() {
				// The sales count update follows the seller's ledger entry, keeping both account
				// writes ahead of the listing changes.
				updateServiceInfo();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveSalerAccount>>erro" + arg1);
			}
		});
	}

	// 发送消息至卖家，服务购买结果
	private void sendNotifyToSaler() {
		// The cloud endpoint receives only the seller's object id.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", service.getcUser().getObjectId());
		System.out.println("sendNotifyToSaler >>>"
				+ service.getcUser().getObjectId());
		JSONObject json = new JSONObject(map);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		ace.callEndpoint(mContext, "serviceResult", json,
				new CloudCodeListener() {
					@Override
					public void onSuccess(Object object) {
						System.out.println("云端usertest方法返回:" + object.toString());
						String code = object.toString();
						if (!TextUtils.isEmpty(code) && code.equals("1"))
							sendMesToSaler();
						else {
							// By this point the purchase is recorded, so a failed notification
							// still reports success and asks the buyer to contact the seller.
							closeDialog();
							ShowToast(" 购买成功！请主动联系卖家！");
						}
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						// Same as above: the purchase stands even though notifying the seller
						// failed.
						closeDialog();
						ShowToast(" 购买成功！请主动联系卖家！");
					}
				});
	}


	// 发送短信通知卖家
	private void sendMesToSaler() {
		try {
			// The SMS request is a network call, so it runs off the UI thread, where Android
			// forbids network access.
			new Thread() { // 发送短信
				@Override
				public void run() {
					// The seller's username is used as the destination phone number, with the
					// service info filled into the message template.
					String phone = service.getcUser().getUsername();
					result = restAPI
							.sendTemplateSMS(phone, "63201",
									new String[] { service.getServiceInfo() });
					// Returns to the UI thread to open the chat, whatever the SMS result was.
					handler.post(new Runnable() {
						@Override
						public void run() {
							gotoChat();
						}
					});
				}
			}.start();
		} catch (Exception e) {
			// Only a failure to start the thread reaches here; the chat still opens.
			gotoChat();
		}
	}
	
	// 跳转到与卖家的聊天界面
	private void gotoChat() {
		// Last step of the purchase chain, so the progress dialog is closed here.
		closeDialog();
		User targetUser = service.getcUser();
		Intent intent = new Intent(mContext, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", targetUser);
		// The service info is passed along with the seller so the chat screen receives which
		// service was bought.
		bundle.putString("serviceInfo", service.getServiceInfo());
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing removes this screen, so going back from the chat skips the service just
		// bought.
		finish();
	}


	// 分享功能
	private void showShare1() { // 分享
		ShareSDK.initSDK(this); // 程序入口处调用
		// Reads service for the title and links; onClick calls this only after checking that
		// service is loaded.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 通知栏图标
		oks.setNotification(R.drawable.logo, "同行车服务");
		// 分享标题
		oks.setTitle(service.getServiceInfo() + "  " + service.getServicePrice()
				+ "/次 ");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://www.carshare.example/m/buy_detail.html?objectId="
				+ service.getObjectId());
		// 分享描述
		oks.setText("来自同行车APP  同行有你，一路同行！");
		// Every share link built here carries the service's object id.
		oks.setImagePath(AppConstants.ShareIcon);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.carshare.example/m/buy_detail.html?objectId="
				+ service.getObjectId());
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("同行有你，一路同行！");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("同行车");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.carshare.example/m/buy_detail.html?objectId="
				+ service.getObjectId());
		// 启动分享GUI
		oks.show(this);
	}
}
