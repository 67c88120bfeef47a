package com.torbetec.car.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.BmobChat;
import cn.bmob.im.BmobChatManager;
import cn.bmob.im.bean.BmobInvitation;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.im.inteface.EventListener;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.update.BmobUpdateAgent;

import com.torbetec.car.adapter.FragmentPageAdapter;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.OnRefreshListener;
import com.torbetec.car.domain.SearcheListener;
import com.torbetec.car.fragments.MyFragment1;
import com.torbetec.car.fragments.MyFragment2;
import com.torbetec.car.fragments.MyFragment3;
import com.torbetec.car.fragments.MyFragment4;
import com.torbetec.car.fragments.MyFragment5;
import com.torbetec.car.jilian.SelectProvinceCityActivity;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.Custom_AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 * 
 */
public class MainActivity extends ActivityBase implements View.OnClickListener,EventListener {

	
	public static MainActivity instance = null;

	public static final int REQ_SEARCH_TEXT = 1;
	public static final int REQ_COUNTRY     = 2;
	public static final int REQ_PUBLIC_QIUGOU = 3;

	public static SearcheListener searchListener = null;
	public static OnRefreshListener refreshListener = null;
	
	public static int currentPage = 0;
	public static String serarchCity = null;
	private FragmentPageAdapter adapter;
	ImageView iv_title_logo;
	
	private TextView tvTitle,tvTitleLeft;
	private Button btnRight;
	private RadioGroup mainMenu;
	private RadioButton radioMain,radioQiugou,radioZhuanrang,radioZhoubian,radioUser;
	private ViewPager viewPager;
	private LinearLayout linearSearch;
	private ClearEditText cl_search;
	ImageView iv_user_tips;
	Custom_AlertDialog  mdialog;
	private List<Fragment> listFragment=new ArrayList<Fragment>();
	private int prePage = 1;// 上一个界面的下标
	private ImageView[] imgs = new ImageView[4];
	private TextView[] tvs = new TextView[4];
	private boolean isOnClick = false;
	private Handler handler=new Handler();
	/**
	 * Indexed by page position, so this must keep one entry per pager page in the same order.
	 */
	private String[] titles = {"找车","求购","转车","发现","个人中心"};
	
	/**
	 * Each button sits inside its own wrapper layout, so its grandparent is the RadioGroup.
	 * Checking through the group keeps groupCheck in step. The index is the ViewPager page and the
	 * titles entry, 0 to 4 in menu order.
	 */
	CompoundButton.OnCheckedChangeListener onCheck = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if(isChecked){
				((RadioGroup) buttonView.getParent().getParent()).check(buttonView.getId());
			}
			isOnClick = true;
			int index = 0;
			switch (buttonView.getId()) {
			case R.id.radio_main:
				index = 0;
				if(isChecked){
					tvTitle.setText(titles[index]);
					tvTitleLeft.setVisibility(View.VISIBLE);
					btnRight.setVisibility(View.GONE);
					btnRight.setText("排行榜");
				}
				break;
			case R.id.radio_qiugou:
				index = 1;
				if(isChecked){
					tvTitle.setText(titles[index]);
					tvTitleLeft.setVisibility(View.GONE);
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText("发布");
				}
				break;
			case R.id.radio_zhuanrang:
				index = 2;
				if(isChecked){
					tvTitle.setText(titles[index]);
					tvTitleLeft.setVisibility(View.GONE);
					btnRight.setVisibility(View.GONE);
				}
				break;
			case R.id.radio_zhoubian:
				index = 3;
				if(isChecked){
					tvTitle.setText(titles[index]);
					tvTitleLeft.setVisibility(View.GONE);
					btnRight.setVisibility(View.GONE);
				}
				break;
			case R.id.radio_user:
				index = 4;
				if(isChecked){
					tvTitle.setText(titles[index]);
					tvTitleLeft.setVisibility(View.GONE);
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText("设置");
				}
				break;
			default:
				break;
			}

			// Only a button being checked moves the pager, so unchecking leaves the page alone.
			if(isChecked){
				viewPager.setCurrentItem(index);
			}
			isOnClick = false;
		}
	};
	/**
	 * The RadioGroup only enforces one checked button among direct children, and these buttons are
	 * wrapped. So every sibling wrapper is visited and only the button whose id matches stays
	 * checked. Every direct child must be a ViewGroup or the cast throws.
	 */
	RadioGroup.OnCheckedChangeListener groupCheck = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			for(int i=0; i<group.getChildCount(); i++){
				ViewGroup v = (ViewGroup) group.getChildAt(i);
				if(v.getChildAt(0) instanceof  RadioButton){
					RadioButton btn = (RadioButton) v.getChildAt(0);
					btn.setChecked(btn.getId() == checkedId);
				}
			}
		}
	};

	private void setListener(){
		
		mainMenu.setOnCheckedChangeListener(groupCheck);
		
		radioMain.setOnCheckedChangeListener(onCheck);
		radioQiugou.setOnCheckedChangeListener(onCheck);
		radioZhuanrang.setOnCheckedChangeListener(onCheck);
		radioZhoubian.setOnCheckedChangeListener(onCheck);
		radioUser.setOnCheckedChangeListener(onCheck);
		
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Page 1 publishes a purchase request, which needs a logged-in user. Its result is
				// handled under REQ_PUBLIC_QIUGOU. Page 4 opens settings, and other pages hide
				// this button.
				if(currentPage == 1){
					if(currentUser != null){
						Intent intent = new Intent(instance,QiuGouPublicActivity.class);
						startActivityForResult(intent, REQ_PUBLIC_QIUGOU);
					}else{
						ShowToast("请先登录");
						Intent intent = new Intent(instance,LoginActivity.class);
						startActivity(intent);
					}
				//个人中心
				}else if(currentPage == 4){
					Intent intent = new Intent(instance,SetUpActivity.class);
					startActivity(intent);
				}
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Used as the click handler of a wrapper whose first child is the RadioButton. Checking it
		// routes through onCheck.
		RadioButton button=(RadioButton) ((ViewGroup)v).getChildAt(0);
		button.setChecked(true);
	}
	
	private void findViews(){
		tvTitle = (TextView) findViewById(R.id.tv_title);
		iv_title_logo = (ImageView) findViewById(R.id.iv_title_logo);
		linearSearch = (LinearLayout) findViewById(R.id.linear_search);
		cl_search = (ClearEditText) findViewById(R.id.cl_search);
		tvTitleLeft = (TextView) findViewById(R.id.tv_title_left);
		btnRight = (Button) findViewById(R.id.btn_right);
		
		mainMenu = (RadioGroup) findViewById(R.id.radio_group_bottom);
		radioMain = (RadioButton) findViewById(R.id.radio_main);
		radioZhuanrang = (RadioButton) findViewById(R.id.radio_zhuanrang);
		radioZhoubian = (RadioButton) findViewById(R.id.radio_zhoubian);
		radioUser = (RadioButton) findViewById(R.id.radio_user);
		radioQiugou = (RadioButton) findViewById(R.id.radio_qiugou);
		
		viewPager=(ViewPager) findViewById(R.id.pager);
		
		iv_user_tips=(ImageView) findViewById(R.id.user_tip);
		
		// This runs before setListener, so onCheck does not fire and the pager is not touched yet.
		radioMain.setChecked(true);
		tvTitle.setText(titles[0]);
		
		// currentPage is static, so a recreated activity starts from the last selected page's
		// header. Page 0 shows the search bar and logo, and the other pages show the plain title.
		if(currentPage == 0){
			tvTitle.setVisibility(View.GONE);
			linearSearch.setVisibility(View.VISIBLE);
			iv_title_logo.setVisibility(View.VISIBLE);
		}else{
			tvTitle.setVisibility(View.VISIBLE);
			linearSearch.setVisibility(View.GONE);
			iv_title_logo.setVisibility(View.GONE);
		}
		
		tvTitleLeft.setVisibility(View.VISIBLE);
		btnRight.setText("排行榜");
		btnRight.setVisibility(View.GONE);
		
		
		linearSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,SearchActivity.class);
				startActivity(intent);
			}
		});

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Other handlers in this class use instance as their Context.
		instance = this;
		showNormal();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private void showNormal(){
		
		// findViews must run before setListener and the receivers, since both use the views it
		// binds.
		findViews();
		setListener();
		// ==============Bmob推送
		BmobInstallation.getCurrentInstallation(this).save();
		// Set before the fragments are created below.
		MyFragment1.mContext = this;
		BmobChat.getInstance(this).startPollService(10);
		// 注册消息接收的广播
		initNewMessageBroadCast();
		// 注册标签消息接收广播
		initTagMessageBroadCast();
		BmobUpdateAgent.update(this);
		BmobUpdateAgent.setUpdateOnlyWifi(false);
		
		tvTitleLeft.setText("全国");
		tvTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,SelectProvinceCityActivity.class);
				startActivityForResult(intent, REQ_COUNTRY);
			}
		});
		 // pre and cur differ here so the page-0 header is applied. listFragment is still empty at
		 // this point.
		 changeRadioButton(1, 0);
		
		MyFragment1 myFragment1 = new MyFragment1();
		MyFragment2 myFragment2 = new MyFragment2();
		MyFragment3 myFragment3 = new MyFragment3();
		MyFragment4 myFragment4 = new MyFragment4();
		MyFragment5 myFragment5 = new MyFragment5();
		
		listFragment.add(myFragment1);
		listFragment.add(myFragment2);
		listFragment.add(myFragment3);
		listFragment.add(myFragment4);
		listFragment.add(myFragment5);
		
		adapter=new FragmentPageAdapter(getSupportFragmentManager(), listFragment);
		System.out.println("showNormal   >>   showNormal ");	
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				prePage = currentPage;
				currentPage = position;
				changeRadioButton(prePage ,currentPage);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
		System.out.println("showNormal   >>   showNormal111 ");	
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void shoucang(View view) {
		Toast.makeText(this, " 收藏的车", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, MyCollectFragment.class));
	}

	/**
	 * This needs listFragment to hold MyFragment5 at index 4, which showNormal guarantees.
	 */
	public void register(View view) {
		// 以MyFragment5所在的Activity启动注册页
		Intent intent = new Intent(((MyFragment5) listFragment.get(4))
				.getActivity(), RegisterActivity.class);
		startActivity(intent);
	}

	public void setup(View view) {
	
		Intent intent = new Intent(this, SetUpActivity.class);
		startActivity(intent);

		}
	
	private void changeRadioButton(int pre,int cur) {
		System.out.println("changeRadioButton   >>   pre " + pre + "  currentPage " + currentPage);
		if(pre != cur){
			radioMain.setChecked(false);
			radioZhuanrang.setChecked(false);
			radioZhoubian.setChecked(false);
			radioUser.setChecked(false);
			radioQiugou.setChecked(false);
			switch (cur) {	
			case 0:
				radioMain.setChecked(true);
				tvTitleLeft.setVisibility(View.VISIBLE);
				tvTitle.setVisibility(View.GONE);
				linearSearch.setVisibility(View.VISIBLE);
				iv_title_logo.setVisibility(View.VISIBLE);
				break;

			case 1:
				radioQiugou.setChecked(true);
				tvTitleLeft.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
				linearSearch.setVisibility(View.GONE);
				iv_title_logo.setVisibility(View.GONE);
				break;
			case 2:
				radioZhuanrang.setChecked(true);
				tvTitleLeft.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
				linearSearch.setVisibility(View.GONE);
				iv_title_logo.setVisibility(View.GONE);
				break;
			case 3:
				radioZhoubian.setChecked(true);
				tvTitleLeft.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
				linearSearch.setVisibility(View.GONE);
				iv_title_logo.setVisibility(View.GONE);
				break;
				
			case 4:
				radioUser.setChecked(true);
				
				tvTitleLeft.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
				linearSearch.setVisibility(View.GONE);
				iv_title_logo.setVisibility(View.GONE);
				break;	

			
			default:
				break;
			}
			tvTitle.setText(titles[cur]);
			
			// Tested against the static currentPage rather than cur. These are equal when called
			// from onPageSelected, and with cur 0 at startup no user check runs.
			if(listFragment.size() > 0 && currentPage == 4){
				((MyFragment5)listFragment.get(4)).checkUser();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1, not RESULT_OK, marks a chosen region. An empty province or "全国"
		// clears the filter to null, meaning nationwide. Otherwise province and city are joined
		// with no separator.
		if(requestCode == REQ_COUNTRY && resultCode == 1){
			if(data != null){
				String province = data.getStringExtra("province");
				String city     = data.getStringExtra("city");
				if(!TextUtils.isEmpty(province)){
					if(!province.equals("全国")){
						if(TextUtils.isEmpty(city)){
							serarchCity = province;
							tvTitleLeft.setText(province);
						}else{
							serarchCity = province + city;
							tvTitleLeft.setText(province + city);
						}
					}else{
						serarchCity = null;
						tvTitleLeft.setText("全国");
					}
				}else{
					serarchCity = null;
					tvTitleLeft.setText("全国");
				}
				// searchListener must already be set by a page before a region result arrives.
				searchListener.onSearchCity();
			}
		}
		if(requestCode == REQ_PUBLIC_QIUGOU && resultCode == 1 ){
			// refreshListener must be set before a publish result with code 1 arrives.
			refreshListener.onResultFresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private long time1 = 0;
	private long time2 = 0;
	/**
	 * Back must be pressed twice within 1000 ms to finish. A first press at 5000 ms starts the
	 * window. A second at 5600 ms finishes the activity, while one at 6200 ms only shows the toast
	 * again and restarts the window. Key repeats from a held key are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			time2 = System.currentTimeMillis();
			if((time2 - time1) < 1000){
				finish();
			}else{
				time1 = System.currentTimeMillis();
				time2 = 0;
				Toast.makeText(this, "再按一下退出", Toast.LENGTH_SHORT).show();
			}
			bResult = true;
		}else{
			bResult = false;
		}
		return bResult;
	}




	

	// ==========消息推送
	NewBroadcastReceiver newReceiver;
	TagBroadcastReceiver userReceiver;

	/**
	 * A null message, as sent from the broadcast receiver, only refreshes the unread badge.
	 * Content containing "微信" is neither sounded nor saved. The badge check runs in every case,
	 * after saving so a new message counts.
	 */
	private void refreshNewMsg(BmobMsg message) {
		// 提示新消息
		boolean isAllow = CarApp.getmInstance().getSpUtil().isAllowVoice();
		if (message != null) {
			String content = message.getContent();
			if (!TextUtils.isEmpty(content) && !content.contains("微信")) {
				// 声音响铃提示
				if (isAllow) {
					System.out.println("Main refreshNewMsg  message " + message.getContent());
					CarApp.getmInstance().getMediaPlayer().start();
				}
				System.out.println("Main refreshNewMsg  message " + message.getContent());
				// 保存接收的消息
				BmobChatManager.getInstance(this).saveReceiveMessage(true,message);
			}
		}
		
		checkMesState();
	}

	private void initNewMessageBroadCast() {
		// 注册接收消息广播
		newReceiver = new NewBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"cn.bmob.new_msg");
		// The filter has priority 3 and the receiver aborts the broadcast. For an ordered
		// broadcast, this stops lower-priority receivers from also handling the message while this
		// activity is registered.
		intentFilter.setPriority(3);
		registerReceiver(newReceiver, intentFilter);
	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新界面
			refreshNewMsg(null);
			// 记得把广播给终结掉
			abortBroadcast();
		}
	}

	/**
	 * 标签消息广播接收者
	 * 
	 */
	private class TagBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This swallows tag messages without any other handling while this activity is alive.
			abortBroadcast();
		}
	}
	/**
	 * 注册标签接收广播
	 */
	private void initTagMessageBroadCast() {
		userReceiver = new TagBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"cn.bmob.add_user_msg");
		intentFilter.setPriority(3);
		registerReceiver(userReceiver, intentFilter);
	}

	@Override
	public void onNetChange(boolean isNetConnected) {
		if (isNetConnected) {
			ShowToast(R.string.network_tips);
		}
	}
	
	@Override
	public void onMessage(BmobMsg message) {
		refreshNewMsg(message);
	}
	
	@Override
	public void onReaded(String conversionId, String msgTime) {
		
	}

	@Override
	public void onOffline() {
		
	}

	@Override
	public void onAddUser(BmobInvitation message) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The activity is registered for pushed messages only while in the foreground. This must
		// stay paired with the removal in onPause, or a paused activity keeps receiving onMessage.
		MyMessageReceiver.ehList.add(this);// 监听推送的消息
		checkMesState();
	}

	private void checkMesState(){
		if(BmobDB.create(this).hasUnReadMsg()){
			// A null iv_user_tips skips the badge update instead of throwing.
			if(iv_user_tips != null)
				iv_user_tips.setVisibility(View.VISIBLE);
		}else{
			if(iv_user_tips != null)
				iv_user_tips.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MyMessageReceiver.ehList.remove(this);// 监听推送的消息
	}

	@Override
	protected void onDestroy() {
		System.out.println("<<<<<<main destroy>>>>>>");
		// unregisterReceiver throws if the receiver was never registered. Each call is wrapped
		// separately so one failure does not skip the other or the poll-service stop.
		try {
			unregisterReceiver(newReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(userReceiver);
		} catch (Exception e) {
		}
		// Stops the poll service started in showNormal.
		BmobChat.getInstance(this).stopPollService();
		super.onDestroy();
	}

	private void showRenzhengiIp(){
		
		
		try {
			mdialog = new Custom_AlertDialog(instance);
			mdialog.setTitle("身份认证");
			mdialog.setMessage(" 您需要身份认证后才能发布求购，是否去认证？");
			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
				}
			});
			
			mdialog.setPositiveButton("认证", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					Intent intent = new Intent(instance,SetMyInfoActivity.class);
					startActivity(intent);
				}
			});
			
			
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
		
		

		
	}
}
