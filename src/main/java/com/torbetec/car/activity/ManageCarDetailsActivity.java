/*
 * Shows one car's details to an administrator and lets them approve or reject the listing.
 * onCreate reads the car id and wires the views, then every onResume starts background queries for
 * the car's images, the current user's collect record and the car with its owner. Query callbacks
 * either feed the gallery adapter directly or post codes to handler, which fills the screen
 * through initViewData. The price and pay areas open a reject-reason menu that saves flag -2 with
 * a message, while the call area asks for confirmation, saves flag 1 and then calls a cloud
 * endpoint for the owner. The fields cd, tUser, carImgs and carImgLists are shared between the
 * loaders, the adapter and the click handlers.
 */
package com.torbetec.car.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.BmobUserManager;
import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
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
import java.util.Map;

import org.json.JSONObject;

/**车子详情页
 * 管理员车子审核界面车子详情界面
 */
@SuppressLint("NewApi")
public class ManageCarDetailsActivity extends BaseActivity {

	private Context mContext;
	/**
	 * Volley request queue behind imageLoader; the gallery adapter's NetworkImageViews fetch their
	 * pictures through it.
	 */
	private RequestQueue queue;
	private ImageLoader imageLoader;
	
	private TextView tvCarName;
	private ImageView ivCarState,ivBaozheng,ivRenzheng;
	private TextView tvPrePrice;
	private TextView tvCity,tvDistance;
	private RelativeLayout rel_seeother,rel_price,rel_baozheng,rel_no_baozheng;
	private TextView tvCarColor;
	private TextView tvPay, tvCall;
	private TextView tvSalerName,tvYearCheckTime,tvSalerDescribe;
	private StarView starSaler;
	private TextView tvBack;
	private ImageView tvShare,tvCollection;//分享和添加喜欢
	private LinearLayout lin_favorate, linearPay,LinearChat,LinearCall;//添加喜欢，发送控制请求,聊天，拨打电话
	private TextView tvIndex,tvPublishTime;//展示当前坐标
	private ImageView ivPayTip,ivCallTip;//广场界面控制Pay和Call图标的地方
	private TextView tvPriceTalkTip;//砍价提示
	
	/**
	 * Starts empty and is replaced, not filled, by the image query result.
	 */
	private ArrayList<CarImg> carImgs = new ArrayList<CarImg>();
	/**
	 * Image URLs rebuilt from carImgs in setImgs and passed whole to ImageBrowserActivity on a
	 * tap.
	 */
	private ArrayList<String> carImgLists = new ArrayList<String>();
	private Gallery mGallery;
	MyGarrayAdapter adapter;
	
	/**
	 * Set in onCreate to 180 dp converted to pixels.
	 */
	private float galleryHeight;//广场的高度
	BmobUserManager userManager;
	
	/** 车子id */
	private String inCarId;
	
	private boolean isAdmin = false;
	
	/**
	 * Kept as a field so the confirm dialog's button listeners can dismiss it.
	 */
	private Custom_AlertDialog mdialog;
	/**
	 * Starts as a blank CarDetail, so collectionCar can detect an unloaded car by its null
	 * objectId; replaced by the server object once loaded, and the approve or reject updates are
	 * saved on it.
	 */
	private CarDetail cd = new CarDetail();//车子详情类
	/**
	 * Owner copied from cd when the car loads; stays null until then, which the chat click checks.
	 */
	private User tUser;//本车的车主对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardetails);
		mContext = this;
		queue = Volley.newRequestQueue(mContext);
		imageLoader = new ImageLoader(queue,new VolleyBitmapCache());
		userManager = BmobUserManager.getInstance(this);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		float density = dm.density; 
		// 180 dp in pixels, e.g. density 1.5 gives 270.
		galleryHeight = 180 * density;
		// If there are no extras, containsKey throws and the catch toasts and finishes; a bundle
		// without "carId" leaves inCarId null, which onResume catches.
		try {
			Bundle bundle = this.getIntent().getExtras();
			if(bundle.containsKey("carId")){
				 inCarId = bundle.getString("carId");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Runs even after finish() in the catch, since finish only schedules the close.
		initView();
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the car on every resume, so returning from another screen refreshes everything.
		if(StringUtils.isEmpty(inCarId)){
			Toast.makeText(this, "信息传输丢失", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			getCarDetail(inCarId);
		}
	}


	/**初始化广场界面*/
	private void initView() {
		// Binds all views and gives each clickable view its own ClickEvent instance.
		tvCarName = (TextView) findViewById(R.id.tv_carname_details);
		ivCarState = (ImageView) findViewById(R.id.iv_detail_car_state);
		tvPrePrice = (TextView) findViewById(R.id.tv_preprice_details);
		tvCity = (TextView) findViewById(R.id.tv_incity_details);
		tvDistance = (TextView) findViewById(R.id.tv_distance_details);
		rel_seeother = (RelativeLayout) findViewById(R.id.detail_ll_othersrc);
		rel_price = (RelativeLayout) findViewById(R.id.rel_car_detail_price);
		
		tvCarColor = (TextView) findViewById(R.id.tv_color_details);
		tvCall = (TextView) findViewById(R.id.tv_detail_call);
		tvPay = (TextView) findViewById(R.id.tv_detail_pay);
		ivPayTip = (ImageView) findViewById(R.id.iv_pay_detail);
		ivCallTip = (ImageView) findViewById(R.id.iv_call_detail);
		
		// In this admin screen the call button means approve and the pay button means reject, so
		// their tip icons are hidden and their labels replaced.
		ivPayTip.setVisibility(View.GONE);
		ivCallTip.setVisibility(View.GONE);
		tvCall.setText("通过");
		tvPay.setText("不通过");
		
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
		// The no-deposit panel shows until initViewData knows whether the owner paid a deposit.
		rel_baozheng.setVisibility(View.GONE);
		rel_no_baozheng.setVisibility(View.VISIBLE);
		
		
		rel_baozheng.setOnClickListener(new ClickEvent());
		rel_no_baozheng.setOnClickListener(new ClickEvent());
		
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
		tvPublishTime = (TextView) findViewById(R.id.tv_pulishitime_pictureandtime);
		// The adapter's list is null until setImgs, so getCount reports 0 and the gallery starts
		// empty.
		adapter = new MyGarrayAdapter(ManageCarDetailsActivity.this);
		mGallery = (Gallery) findViewById(R.id.gallery_car_img_cardetail);
		mGallery.setAdapter(adapter);
		adapter.notifyDataSetChanged();
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
        	  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {  
            	// Opens the image browser at the tapped picture with the full URL list and the
            	// loaded car.
            	Intent mIntent = new Intent(mContext,ImageBrowserActivity.class);
            	mIntent.putStringArrayListExtra("photos", carImgLists);
            	mIntent.putExtra("position", position);
            	Bundle bundle = new Bundle();
            	bundle.putSerializable("cd", cd);
            	mIntent.putExtras(bundle);
            	mContext.startActivity(mIntent);
            } });
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// The index is 1-based, e.g. position 0 of 5 images shows "1/5".
				tvIndex.setText(position + 1 + "/"
						+ adapter.getCount());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
	}
	
	/**
	 * Offers four rejection reasons: the first three go straight to updateCarState with flag -2,
	 * and the fourth asks for text and sends whatever was typed, which may be empty.
	 */
	private void showNotPassInfo(){
        try {
        	// mContext is this activity, so the dialog attaches to this window.
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        	builder.setItems(new String[]{"图片不清楚","信息有误","虚假信息","其他"}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0://图片不清楚
						updateCarState(-2, "图片不清楚");
						break;
					case 1://信息有误
						updateCarState(-2, "信息有误");
						break;
					case 2://虚假信息
						updateCarState(-2, "虚假信息");
						break;
					case 3://其他
						final EditText et = new EditText(mContext);
						new AlertDialog.Builder(mContext).setTitle("请输入原因").setIcon(android.R.drawable.ic_dialog_info).setView(et)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String mess = et.getText().toString();
										updateCarState(-2, mess);//如果是其他原因，就把输入内容发送
										}
								}).setNegativeButton("取消", null).show();
						break;

					default:
						break;
					}
				}
			});
        	builder.create().show();
        	
        } catch (Exception e) {
			e.printStackTrace();
			System.out.println("collect  erro >>>>>>" + e.toString());
		}
	}

	/**更新user的未售车数量*/
	private void updateUserCarNum(){
		// Reached only after the car has been saved with flag 1. It sends the owner's username to
		// the "updateUserNoSaledNumber" endpoint and finishes on either reply; a network failure
		// keeps the screen open.
		User saler = cd.getcUser();
		// A car without an owner is approved with no count to update.
		if (saler == null) {
			closeDialog();
			Toast.makeText(mContext, "处理成功", 1000).show();
			finish();
			return;
		}
		String phone = saler.getUsername();
		// Builds the body {"username": phone, "count": 1} for the cloud call.
		Map map = new HashMap();
		map.put("username", phone);
		map.put("count", 1);
		JSONObject json = new JSONObject(map);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
		ace.callEndpoint(ManageCarDetailsActivity.this, "updateUserNoSaledNumber", json, new CloudCodeListener()
		{
			@Override
			public void onSuccess( Object object ){
				closeDialog();
				System.out.println("云端usertest方法返回:"+object.toString());
				String code = object.toString();
				// Success is judged only by the reply's text being exactly "1".
				if (!TextUtils.isEmpty(code) && code.equals("1")) {
					Toast.makeText(mContext, "处理成功", 1000).show();
					finish();//退出
				} else {
					Toast.makeText(mContext, "处理失败", 1000).show();
					finish();//退出
				}
			}
			@Override
			public void onFailure( int code, String msg ){
				// The screen stays open here, but the car is already saved as approved.
				closeDialog();
				Toast.makeText(mContext, "处理失败", 1000).show();
			}
		});
	}
	
	
	/**审核通过*/
	private void updateCarPassState(){
		// Sets flag 1 on the loaded car and saves it; only a successful save goes on to
		// updateUserCarNum, so a failed save leaves the owner untouched.
		showDialog(false);
		cd.setFlag(1);
		cd.update(ManageCarDetailsActivity.this, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				//更新车数量
				updateUserCarNum();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				Toast.makeText(mContext, "处理失败", 1000).show();
				
			}
		});
		
	}
	
	/**
	 * Saves a rejection state and its reason on the loaded car, closing the screen only on
	 * success.
	 */
	private void updateCarState(int state,String mess ){
		showDialog(true);
		cd.setFlag(state);
		cd.setFailMess(mess);
		cd.update(ManageCarDetailsActivity.this, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				closeDialog();
				Toast.makeText(mContext, "处理成功", 1000).show();
				finish();//退出界面
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				Toast.makeText(mContext, "处理失败", 1000).show();
				
			}
		});
		
	}

	/**
	 * 初始化广场界面要展示的数据
	 */
	private void initViewData(){
		// Runs on the UI thread from handler case 1 after cd has been replaced by the loaded car.
		tvCarName.setText(cd.getCarInfo());
		// 车子颜色
		tvCarColor.setText(cd.getCarColor());
		try {
			User saler = cd.getcUser();
			if (saler != null) {
				tvSalerName.setText(cd.getcUser().getContact());
				// 是否已经交过保证金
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
				if(cd.getcUser() != null && cd.getcUser().getHasPayFund() != null ){
									
					// Refines the badge: a paid owner with a null fundMoney has the badge hidden
					// while the deposit panel stays visible.
					if(cd.getcUser().getHasPayFund() ){//如果已交， 那必先查看金额，再到图片

						if (cd.getcUser().getFundMoney() != null) {
							ivBaozheng.setVisibility(View.VISIBLE);
							ivBaozheng.setImageResource(R.drawable.ic_baozhang);
						}else{
							ivBaozheng.setVisibility(View.GONE);
						}
					}else{//如果连交的标签都没有，就更不用看其他了
						ivBaozheng.setVisibility(View.GONE);
					}
				}else{
					ivBaozheng.setVisibility(View.GONE);
				}
				//是否已经认证
				if(cd.getcUser() != null && cd.getcUser().getHasRenzheng() != null ){
									
					if(cd.getcUser().getHasRenzheng() ){//已认证
						ivRenzheng.setVisibility(View.VISIBLE);
					}else{
						ivRenzheng.setVisibility(View.GONE);
					}
				}else{
					ivRenzheng.setVisibility(View.GONE);
				}
				// 卖家选车的评价
				int allGoodRate = saler.getRateMain();
				int allComment = saler.getCommentNum();
				int rate = 0;
				if(allGoodRate == 0 || allComment == 0){
					starSaler.setCount(5);// 默认为5
				}else{
					rate = (allGoodRate / allComment);
					starSaler.setCount(rate);
				}
			
			} else {
				tvSalerName.setText("此条数据有问题");
				ivBaozheng.setVisibility(View.GONE);
				rel_baozheng.setVisibility(View.GONE);
				rel_no_baozheng.setVisibility(View.VISIBLE);	
				System.out.println("此条数据有问题 saler is null>>>");
			}
		} catch (Exception e) {
			// Any exception from the owner's fields leaves the name as an error text, and the car
			// fields below are still filled.
			e.printStackTrace();
			System.out.println("此条数据有问题 >>>" + e.toString());
			tvSalerName.setText("此条数据有问题");
		}
		//设置车的标签
		int state = cd.getFlag() ;
		// Flags 3, 4 and -2 each get a large state badge; any other flag, including approved 1,
		// hides it.
		if (state == 3) {
			ivCarState.setVisibility(View.VISIBLE);
			ivCarState.setBackgroundResource(R.drawable.ic_yizhuanche_big);
			ivCarState.bringToFront();
		} else if (state == 4) {
			ivCarState.setVisibility(View.VISIBLE);
			ivCarState.setBackgroundResource(R.drawable.ic_yiyuding_big);
			ivCarState.bringToFront();
		} else if(state == -2){
			ivCarState.setVisibility(View.VISIBLE);
			ivCarState.setBackgroundResource(R.drawable.ic_not_pass_big);
			ivCarState.bringToFront();
		} else {
			ivCarState.setVisibility(View.GONE);
		}
		tvCity.setText(cd.getCarLocation());
		tvPrePrice.setText(""+cd.getCarPrice());
		// Distance is shown with a 万公里 unit suffix.
		tvDistance.setText(cd.getCarDistance()+ "万公里");
		
		tvSalerDescribe.setText(cd.getCarNotes());
		tvYearCheckTime.setText(cd.getCarYearCheck());
		tvPublishTime.setText(cd.getCarNumber());
		// Reapplies the current image list so the gallery matches it after the car arrives.
		adapter.setImgs(carImgs);
		adapter.notifyDataSetChanged();
		
	}
	
	
	/**
	 * 获取车子详情信息
	 */
	private void getCarDetail(final String carId) {
		// The dialog opened here is closed only by handler cases 0 and 1. The thread only starts
		// three asynchronous queries, whose callbacks can arrive in any order.
		showDialog(true);
		new Thread() {
			public void run() {
				try {
					// 先获取car的imgs
					BmobQuery<CarImg> carImgQuery = new BmobQuery<CarImg>();
					// Images are stored separately and matched to the car by its id.
					carImgQuery.addWhereEqualTo("carId", carId);
					carImgQuery.findObjects(ManageCarDetailsActivity.this,
							new FindListener<CarImg>() {

								@Override
								public void onSuccess(List<CarImg> arg0) {
									// This replaces the list reference rather than filling it, and
									// hands it to the gallery at once, so images arriving after the
									// car (message 1) are shown too.
									carImgs = (ArrayList<CarImg>) arg0;
									adapter.setImgs(carImgs);
									adapter.notifyDataSetChanged();
									System.out.println("carimgs >>>> "
											+ carImgs.size());
								}

								@Override
								public void onError(int arg0, String arg1) {

								}
							});
					// 登录后才查询收藏情况
					if(currentUser != null){
					// 获取喜欢情况
					BmobQuery<CollectCar> collectQuery = new BmobQuery<CollectCar>();
					// Looks up a collect record for this car and the logged-in user; a match posts
					// 3 so the icon shows as collected.
					collectQuery.addWhereEqualTo("carId", carId);
					collectQuery.addWhereEqualTo("userId",currentUser.getObjectId());
					collectQuery.findObjects(ManageCarDetailsActivity.this,
							new FindListener<CollectCar>() {

								@Override
								public void onSuccess(List<CollectCar> arg0) {
									if (arg0 != null && arg0.size() > 0) {// 已喜欢
										handler.sendEmptyMessage(3);
									}
								}

								@Override
								public void onError(int arg0, String arg1) {
									// Code -3 has no case in handler and falls to default.
									handler.sendEmptyMessage(-3);

								}
							});
				}
					// 获取CarDetail
					BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
					// Includes the owner object so initViewData can read its name, deposit,
					// verification and ratings.
					carQuery.include("cUser");
					carQuery.getObject(ManageCarDetailsActivity.this, carId,
							new GetListener<CarDetail>() {

								@Override
								public void onSuccess(CarDetail object) {
									cd = object;
									tUser = cd.getcUser();
									handler.sendEmptyMessage(1);
								}

								@Override
								public void onFailure(int code, String msg) {
									handler.sendEmptyMessage(0);// 表示异常
								}
							});

				} catch (Resources.NotFoundException e) {
					// Any exception while starting the queries posts 0, which closes the dialog
					// and shows an error.
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);// 表示异常
				}
			}
		}.start();
	}
	
	/**
	 * 收藏汽车
	 */
	private void collectionCar() {
		// cd starts as a blank car, so a car not loaded yet has no objectId.
		if (cd.getObjectId() == null) {
			Toast.makeText(getBaseContext(), "请稍等！", Toast.LENGTH_SHORT).show();
		} else {
			// Tag "1" is set by handler cases 2, 3 and -4 and marks the car as already collected.
			String collectTag = (String) tvCollection.getTag();
			if (!TextUtils.isEmpty(collectTag) && collectTag.equals("1")) {// 已喜欢
				Toast.makeText(getBaseContext(), "已收藏", Toast.LENGTH_SHORT).show();
			} else {
				// currentUser is non-null here because the click handler checks login before
				// calling.
				String userid = currentUser.getObjectId();
				CollectCar car = new CollectCar();
				car.setUserId(userid);
				car.setcUser(currentUser);
				car.setcCar(cd);
				car.setCarId(cd.getObjectId());
				sendCollectionCar(car);
			}
		}
	}

	/**
	 * 发送喜欢汽车
	 */
	private void sendCollectionCar(CollectCar car) {
		// Saves the collect record and reports the result to handler as 2 or -2.
		showDialog(true);
		car.save(ManageCarDetailsActivity.this, new SaveListener() {

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				System.out.println("sendCollectionCar  erro >>> " + arg1);
				handler.sendEmptyMessage(-2);// 收藏失败
			}
		});
	}

	/**
	 * 删除收藏汽车
	 */
	private void deleteMyCollect(CollectCar car) {
		// Deletes a collect record and reports the result to handler as 4 or -4.
		showDialog(true);
		car.delete(mContext, new DeleteListener() {

			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				System.out.println("onFailure >>>>" + arg1);
				handler.sendEmptyMessage(-4);
			}
		});
	}

	

	

	
	/**
	 * Created on the main thread, so messages posted from query callbacks update views on the UI
	 * thread. Each collect case keeps the icon and its tag in step, because collectionCar reads
	 * the tag.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:// 异常
				closeDialog();
				Toast.makeText(ManageCarDetailsActivity.this, "获取数据错误！", 1000).show();
				break;
			case 1:// 获取detail信息成功

				closeDialog();
				initViewData();
				break;
			case 2:// 收藏成功
				closeDialog();
				Toast.makeText(ManageCarDetailsActivity.this, "收藏成功！", 1000).show();
				tvCollection.setBackgroundResource(R.drawable.icon_collected);// 收藏成功后把收藏图标变成红色
				tvCollection.setTag("1");
				break;
			case 3:// 已经收藏
				tvCollection.setBackgroundResource(R.drawable.icon_collected);
				tvCollection.setTag("1");
				break;
			case 4:// 取消收藏
				closeDialog();
				Toast.makeText(ManageCarDetailsActivity.this, "取消收藏！", 1000).show();
				tvCollection.setBackgroundResource(R.drawable.icon_collection);
				tvCollection.setTag("0");
				break;
			case -2:// 收藏失败
				closeDialog();
				Toast.makeText(ManageCarDetailsActivity.this, "收藏失败！", 1000).show();
				tvCollection.setBackgroundResource(R.drawable.icon_collection);
				tvCollection.setTag("0");
				break;
			case -4:// 取消收藏失败
				closeDialog();
				Toast.makeText(ManageCarDetailsActivity.this, "取消收藏失败！", 1000).show();
				tvCollection.setBackgroundResource(R.drawable.icon_collected);
				tvCollection.setTag("1");
				break;
			default:
				break;
			}

		}

	};
	
	/**分享msg（短信，email，蓝牙等）
	 * 
	 * @param activityTitle
	 *            Activity的名字
	 * @param msgTitle
	 *            消息标题
	 * @param msgText
	 *            消息内容
	 * @param imgPath
	 *            图片路径，不分享图片则传null
	 */
	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		// Sends plain text when no image name is given; otherwise the name is resolved under
		// CarApp.imgTmpDir, and only an existing file sets the image type and stream.
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
		} else {// 带图像文本
			File f = new File(CarApp.imgTmpDir, imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/*");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK is set on the share intent before it is wrapped in the chooser.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}
	
	/**
	 * Builds a one-key share of the loaded car, e.g. the title joins car info, "_", price and
	 * "万元".
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo, cd.getCarInfo());
		
		// title标题和titleUrl标题的网络链接
		oks.setTitle(cd.getCarInfo() + "_"  + cd.getCarPrice() + "万元");
		// The detail-page link carries the car's objectId.
		oks.setTitleUrl("http://www.carshare.example/h5/car_detail.html?objectId=" + cd.getObjectId());
		// text是分享文本
		oks.setText("来自同行车APP  "+ cd.getCarInfo() + "_"  + cd.getCarDistance() + "万公里 _" + cd.getCarPrice() + "万元 \n更多详情：http://www.carshare.example/h5/car_detail.html?objectId=" + cd.getObjectId());
		oks.setImageUrl(cd.getCarPic());
		oks.setUrl("http://www.carshare.example/h5/car_detail.html?objectId=" + cd.getObjectId());
		// comment是我对这条分享的评论
		oks.setComment("同行车，抵押车转让就是这么简单！！！");
		// site是分享此内容的网站名称
		oks.setSite("同行车");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.carshare.example/h5/car_detail.html?objectId=" + cd.getObjectId());

		// 启动分享GUI
		oks.show(this);
	}
	
	/**
	 * Dispatches on the clicked view's id; one instance is attached to each clickable view.
	 */
	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back_cardetails:
				finish();
				break;
			case R.id.tv_share_cardetails:
				showShare();
				break;
			case R.id.detail_ll_othersrc:
				Intent intent = new Intent(mContext, SalerInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", cd.getcUser());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			// Both the pay area and the price area open the rejection menu.
			case R.id.liner_pay_order://pay现在是不通过的，拒绝理由
			case R.id.rel_car_detail_price:

				showNotPassInfo();

				break;
				
			case R.id.liner_chat:

			   // Chat needs a logged-in user and a loaded owner in tUser.
			   if (currentUser == null) {
					Toast.makeText(ManageCarDetailsActivity.this, "您还没有登陆", Toast.LENGTH_SHORT).show();
					break;
				}
				// 进入chatting页面
				
				if (tUser != null) {
					Intent mintent = new Intent(ManageCarDetailsActivity.this,
							ChatActivity.class);
					mintent.putExtra("user", tUser);
					startActivity(mintent);
				} else {
					Toast.makeText(ManageCarDetailsActivity.this, "账号有误", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.liner_call://call现在是通过

				// Approval also requires login, then a confirmation dialog whose OK calls
				// updateCarPassState.
				if (currentUser == null) {
					Toast.makeText(ManageCarDetailsActivity.this, "您还没有登陆", Toast.LENGTH_SHORT).show();
					break;
				}
				try {
					mdialog = new Custom_AlertDialog(ManageCarDetailsActivity.this);
					mdialog.setTitle("提示");
					mdialog.setMessage("是否通过？");
					mdialog.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mdialog.dismiss();
						}
					});
					mdialog.setPositiveButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							updateCarPassState();
						}
					});
					mdialog.show();

				} catch (Exception e) {
					// mdialog was assigned in the try's first step, so dismiss works unless that
					// constructor is what threw.
					mdialog.dismiss();
				}
				break;
			// Both deposit panels open the same deposit screen whatever the owner's state.
			case R.id.rel_baozheng:
			case R.id.rel_no_baozheng:
				Intent mmintent = new Intent();
				mmintent.setClass(ManageCarDetailsActivity.this,BaozhengjinActivity.class);
				startActivity(mmintent);	
				break;
			case R.id.liner_favorate:
				if (currentUser == null) {
					Toast.makeText(ManageCarDetailsActivity.this, "您还没有登陆", Toast.LENGTH_SHORT).show();
					break;
				}
				collectionCar();
				break;

			default:
				break;
			}
		}

	}
	

	/**
	 * Holds its own reference to the image list; setImgs also rebuilds the shared carImgLists used
	 * by the image browser.
	 */
	class MyGarrayAdapter extends BaseAdapter {

		private ArrayList<CarImg> carImgs;

		public MyGarrayAdapter(Context context) {
		}

		/**
		 * Must be given a non-null list, since the loop iterates it directly.
		 */
		private void setImgs(ArrayList<CarImg> imgs) {
			carImgs = imgs;
			// 每次onResume都会重新加载，先清空旧的图片地址
			carImgLists.clear();
			for (CarImg img : imgs) {
				carImgLists.add(img.getUrl());
			}
		}

		@Override
		public int getCount() {
			if (carImgs == null) {
				return 0;
			}
			System.out.println("getCount ======== " + carImgs.size());
			return carImgs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the CarImg.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled view and inflates the item layout only when none is given.
			if (convertView == null) {
				convertView = View.inflate(ManageCarDetailsActivity.this,
						R.layout.gallery_item, null);
			}
			NetworkImageView iv = (NetworkImageView) convertView
					.findViewById(R.id.img_gallery_item);
			String imgUrl = carImgs.get(position).getUrl();
			System.out.println("imgUrl ======== " + imgUrl);
			if (imgUrl != null && !imgUrl.equals("")) {
				// Placeholder and error images are set before the URL, so the banner shows while
				// loading and if the fetch fails.
				iv.setDefaultImageResId(R.drawable.raiders_banner);
				iv.setErrorImageResId(R.drawable.raiders_banner);
				iv.setImageUrl(imgUrl, imageLoader);

			}
			return convertView;
		}
	}

}
