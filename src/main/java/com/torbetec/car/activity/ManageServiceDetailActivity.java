/*
 * Review screen for one service record whose objectId arrives as the "servId" extra. getBuyCar
 * loads the record together with its cUser, and initViewData fills the views with it. The two
 * bottom buttons are relabelled as reject and approve. Approve writes flag 1. Reject first asks
 * for a reason, then writes flag -2 with that reason. After a successful update, a template SMS
 * goes to the seller through the Cloopen REST SDK on a worker thread, and its result is posted
 * back to the main thread through handler. The service field is null until loading finishes, and
 * the actions check for this before doing anything.
 */
package com.torbetec.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.BmobChatManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.UpdateListener;

import com.cloopen.rest.sdk.CCPRestSmsSDK;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.view.StarView;

import java.util.HashMap;

public class ManageServiceDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;

	private ImageView iv_share;
	public TextView tv_back;
	private RelativeLayout rel_seeother;
	private ImageView ivBaozheng;
	private ImageView ivRenzheng;
	private Button btnBuy;
	private Button btnChat;

	public TextView tvNumber;
	public TextView tvInfo;
	public TextView tvbuyNumber;
	public TextView tvPrice;
	private TextView tvNote;
	private TextView tvSalerName;
	private StarView starSaler;

	private String inCarId;

	/**
	 * Set only in getBuyCar's success callback, and null until then.
	 */
	private ServiceEndity service = null;

	/**
	 * SMS response map, written on the worker thread and read inside the runnable that thread
	 * posts afterwards.
	 */
	HashMap<String, Object> result = null;

	BmobChatManager manager;

	/**
	 * Created with the activity on the main thread, so the runnables posted to it run there and
	 * may touch views.
	 */
	private Handler handler = new Handler();

	CCPRestSmsSDK restAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		mContext = this;

		manager = BmobChatManager.getInstance(this);

		// With no extras, getExtras returns null and containsKey throws, so the screen shows a
		// toast and finishes. Extras without "servId" leave inCarId null.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle.containsKey("servId")) {
				inCarId = bundle.getString("servId");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
			finish();
		}

		// Views must exist before getBuyCar, because its callback writes into them.
		initView();
		initSmsSdk();
		getBuyCar();
	}

	private void initSmsSdk() {
		restAPI = new CCPRestSmsSDK();
		// Host and port of the SMS REST service, followed by the account and app credentials from
		// AppConstants.
		restAPI.init("app.cloopen.com", "8883");
		restAPI.setAccount(AppConstants.YTXACOUNTSID, AppConstants.YTXAUTHTOKEN);
		restAPI.setAppId(AppConstants.YTXAPPID);
	}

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
		
		// The chat and buy buttons keep their ids but act as reject and approve here.
		btnChat.setText("不通过");
		btnBuy.setText("通过");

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

	private void getBuyCar() {
		showDialog(true);
		BmobQuery<ServiceEndity> carQuery = new BmobQuery<ServiceEndity>();
		// Including cUser brings the seller's fields back in the same response, and initViewData
		// reads them.
		carQuery.include("cUser");
		carQuery.getObject(mContext, inCarId, new GetListener<ServiceEndity>() {
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("获取数据错误，请检查网络！");
				// Without the record nothing can be reviewed, so a failed load closes the screen.
				finish();
			}

			@Override
			public void onSuccess(ServiceEndity object) {
				closeDialog();
				service = object;
				initViewData();
			}
		});
	}

	private void initViewData() {
		try {
			tvInfo.setText(service.getServiceInfo());
			tvbuyNumber.setText(service.getBuyNum() + "人购买");
			tvNumber.setText(service.getServiceNumber() + "");
			tvPrice.setText(service.getServicePrice() + "/次");
			tvPrice.setTextColor(mContext.getResources().getColor(
					R.color.kColorGreen));
			tvNote.setText(service.getServiceNote());
			User saler = service.getcUser();
			if (saler != null) {
				tvSalerName.setText(service.getcUser().getContact());
				// The Boolean may be null, and null is treated like false: the badge is hidden.
				if (saler.getHasPayFund() != null) {
					if (saler.getHasPayFund()) {
						ivBaozheng.setVisibility(View.VISIBLE);
					} else {
						ivBaozheng.setVisibility(View.GONE);
					}
				} else {
					ivBaozheng.setVisibility(View.GONE);
				}
				if (saler.getHasRenzheng() != null) {
					if (saler.getHasRenzheng()) {
						ivRenzheng.setVisibility(View.VISIBLE);
					} else {
						ivRenzheng.setVisibility(View.GONE);
					}
				} else {
					ivRenzheng.setVisibility(View.GONE);
				}
				int allGoodRate = saler.getRateMain();
				int allComment = saler.getCommentNum();
				// A zero total or zero comment count shows a full 5 stars.
				if (allGoodRate == 0 || allComment == 0) {
					starSaler.setCount(5);
				} else {
					// Integer division drops the fraction, e.g. 23 / 5 gives 4 stars.
					int rate = (allGoodRate / allComment);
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

	@Override
	public void onClick(View view) {
		// service is still null until the query has returned
		User cUser = service != null ? service.getcUser() : null;
		
		switch (view.getId()) {
		case R.id.tv_back_info:
			finish();
			break;
		case R.id.iv_share_info:
			if (service == null) {
				ShowToast("请稍等，正在加载！");
			}
			break;
		case R.id.qiugoufang_layout:
			// Opening the seller profile needs a logged-in currentUser; otherwise the login screen
			// is opened.
			if (cUser != null) {
				if (currentUser != null) {
					Intent intent = new Intent(mContext, SalerInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", cUser);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					ShowToast("请先登录");
					startActivity(LoginActivity.class);
				}
			} else Toast.makeText(mContext, "数据有误！", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.btn_chat_saler: 
			// The reason may be left empty and is then sent as an empty string.
			final EditText et = new EditText(mContext);
			new AlertDialog.Builder(mContext).setTitle("请输入原因")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setView(et)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String mess = et.getText().toString();
					// -2 is the value the reject path writes; approve writes 1. Either way the
					// record leaves the flag-0 list that ManageServiceFrag queries.
					updateServiceState(-2, mess);
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.btn_buy_service :
			updateServiceInfo();
			break;
		}
	}
	
	private void updateServiceState(int state, final String mess) {
		if (service == null) {
			ShowToast("请稍等，正在加载！");
			return;
		}
		showDialog(true);
		// A fresh instance that carries only the new flag and reason is updated against the loaded
		// record's objectId.
		ServiceEndity mService = new ServiceEndity();
		mService.setFlag(state);
		mService.setFailMess(mess);
		mService.update(this, service.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				// The dialog stays open until the SMS result is posted back.
				sendNoPassMesToSaler(mess);
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("更新失败！");
			}
		});
	}
	
	private void updateServiceInfo() {
		if (service == null) {
			ShowToast("请稍等，正在加载！");
			return;
		}
		showDialog(true);
		ServiceEndity mService = new ServiceEndity();
		mService.setFlag(1);
		mService.update(this, service.getObjectId(), new UpdateListener() {
			@Override
			public void onSuccess() {
				sendPassMesToSaler();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("更新失败！");
			}
		});
	}

	/**
	 *  发送审核通过短信
	 */
	private void sendPassMesToSaler() {
		try {
			// Android does not allow network calls on the main thread, so the SMS request runs on
			// a new thread.
			new Thread() {
				public void run() {
					try {
						// The seller's username is used as the SMS phone number.
						String phone = service.getcUser().getUsername();
						result = restAPI.sendTemplateSMS(phone, "63420", new String[]{service.getServiceInfo()});
					} catch (Exception e) {
						e.printStackTrace();
						// Failures are also posted to the main thread, so the dialog is closed and
						// the toast shown there.
						handler.post(new Runnable() {
							@Override
							public void run() {
								closeDialog();
								ShowToast("发送短信失败！");
							}
						});
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeDialog();
							// "000000" is the status code checked for success; any other code
							// shows statusMsg.
							if ("000000".equals(result.get("statusCode"))) {
								ShowToast("审核成功！");
							} else {
								String erro = (String) result.get("statusMsg");
								ShowToast("发送短信失败！" + erro);
								System.out.println("错误码="
										+ result.get("statusCode")
										+ " 错误信息= "
										+ result.get("statusMsg"));
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
		
		}
	}
	
	/**
	 *  发送审核不通过短信
	 */
	private void sendNoPassMesToSaler(final String reson) {
		try {
			new Thread() {
				public void run() {
					String phone = service.getcUser().getUsername();
					// The rejection template gets two parameters: the service info and the entered
					// reason.
					result = restAPI.sendTemplateSMS(phone, "63425", new String[]{service.getServiceInfo(), reson});
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeDialog();
							if ("000000".equals(result.get("statusCode"))) {
								ShowToast("更新成功！");
								// Only a successful rejection closes the screen; a successful
								// approval leaves it open.
								finish();
							} else {
								String erro = (String) result.get("statusMsg");
								ShowToast("发送短信失败！" + erro);
								System.out.println("错误码="
										+ result.get("statusCode")
										+ " 错误信息= "
										+ result.get("statusMsg"));
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
		
		}
	}
}
