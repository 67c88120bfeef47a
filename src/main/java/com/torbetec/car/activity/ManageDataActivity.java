/*
 * Admin statistics screen that fills each TextView from its own asynchronous Bmob count or sum
 * query. Every onResume re-binds the views and fires all queries, and results appear in whatever
 * order callbacks return. Two figures are chained: the type 1 money sum is handed to
 * loadTotolTixian, which adds the type -1 sum to show the account total, and getTotalGain hands an
 * order-based amount to getTotalQueryOrder, which adds amounts from grouped account records. Date
 * filters come from todayDate (midnight today) and getOverDate (a date string seven days back).
 * Several rows open other management screens.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindStatisticsListener;

import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.AppException;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 后台数据统计界面
 * 
 */
public class ManageDataActivity extends BaseActivity {

	private Context mContext;
	private TextView tvAllUsers;	private TextView tvNewUser;	
	private TextView tvAllCar;	private TextView tvNewCar;	
	private TextView tvTotalOrder;	private TextView tvNewOrder;	
	private TextView tvTotalMoney; private TextView tvTotalMoney1;	
	private TextView tvUserTixian;	private TextView tvTotalUserMoney;
	private TextView tvAcountMoney;
	private TextView tvTotalGaim;
	private TextView tvLockUser;
	private int lockUser = 0;
	private LinearLayout layoutLockUsers;
	private ArrayList<User> lockUsers  = new ArrayList<User>();
	private TextView tvOverOrders;
	private LinearLayout layoutAllCar;
	private LinearLayout layoutUserMoney;
	private LinearLayout layoutOrders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_info);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both run on every resume, so the views are looked up again before any callback writes to
		// them and every figure is re-queried whenever the screen returns to the front.
		initView();
		initData();
	}
	
	private void initData() {
		loadTotalUser();
		loadNewUser();
		loadTotalCar();
		loadNewCar();
		loadTotalOrder();
		loadNewOrder();
		loadTotolMoney();
		loadTotalUserMoney();
		loadTotalOverOrders();
		getLockUsers();
		getTotalGain();
	}

	private void initView() {
		initTopBarForLeft("数据统计");
		tvAllUsers = (TextView) findViewById(R.id.tv_data_all_user);
		tvNewUser = (TextView) findViewById(R.id.tv_data_new_user);
		tvAllCar = (TextView) findViewById(R.id.tv_data_all_car);
		layoutOrders = (LinearLayout) findViewById(R.id.linear_orders);
		tvNewCar = (TextView) findViewById(R.id.tv_data_new_car);
		tvTotalUserMoney = (TextView) findViewById(R.id.tv_data_total_user_money);
		tvTotalOrder = (TextView) findViewById(R.id.tv_data_total_order);
		tvUserTixian = (TextView) findViewById(R.id.tv_data_total_user_get);
		tvAcountMoney = (TextView) findViewById(R.id.tv_data_acount_money);
		tvNewOrder = (TextView) findViewById(R.id.tv_data_new_order);
		tvTotalMoney = (TextView) findViewById(R.id.tv_data_total_money);
		tvTotalMoney1 = (TextView) findViewById(R.id.tv_data_total_money1);
		tvTotalGaim =(TextView) findViewById(R.id.tv_data_total_gain);
		tvLockUser =(TextView) findViewById(R.id.tv_data_lock_users);
		layoutLockUsers = (LinearLayout) findViewById(R.id.layout_lock_user);
		tvOverOrders =(TextView) findViewById(R.id.tv_total_over_orders);
		tvAllUsers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(AllUserFrag.class);
			}
		});
		layoutAllCar = (LinearLayout) findViewById(R.id.layout_all_car);
		layoutAllCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ManageSearchActivity.class);
			}
		});
		layoutUserMoney = (LinearLayout) findViewById(R.id.layout_user_money);
		layoutUserMoney.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ManageFillActivity.class);
			}
		});
		layoutOrders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(OverReserveOrderFrag.class);
			}
		});
		layoutLockUsers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ManageDataActivity.this, LockUserFrag.class);
				startActivity(intent);
			}
		});
	}
		
	private void loadTotalUser(){
		BmobQuery<User> query = new BmobQuery<User>();
		query.count(this, User.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
				tvAllUsers.setText(String.valueOf(arg0));
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	private void loadNewUser(){
		BmobQuery<User> query = new BmobQuery<User>();
		// Counts only users created after local midnight today, using the BmobDate built by
		// todayDate.
		query.addWhereGreaterThan("createdAt", todayDate());
		query.count(this, User.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
				tvNewUser.setText(String.valueOf(arg0));
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	private void loadTotalCar(){
		BmobQuery<CarDetail> query = new BmobQuery<CarDetail>();
		query.addWhereGreaterThanOrEqualTo("flag", 1);//1+
		query.count(this, CarDetail.class, new CountListener() {
			@Override
			public void onSuccess(int arg0) {
				tvAllCar.setText(String.valueOf(arg0));
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	private void loadNewCar(){
		BmobQuery<CarDetail> query = new BmobQuery<CarDetail>();
		query.addWhereGreaterThan("createdAt", todayDate());
		query.count(this, CarDetail.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
				tvNewCar.setText(String.valueOf(arg0));
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	private void loadTotalOrder(){
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		query.addWhereGreaterThanOrEqualTo("state", 2);//>=2
		query.count(this, ReserveCar.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
				tvTotalOrder.setText(String.valueOf(arg0));
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	private void loadNewOrder(){
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		query.addWhereGreaterThanOrEqualTo("state", 2);//>=2
		// Both conditions apply together, so only orders with state at least 2 that were also
		// created after midnight today are counted.
		query.addWhereGreaterThan("createdAt", todayDate());
		query.count(this, ReserveCar.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
				tvNewOrder.setText(String.valueOf(arg0));
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	private void loadTotolMoney(){
		BmobQuery<AcountBean> query = new BmobQuery<>();
		// The statistics result is a JSONArray whose first object holds the total under
		// "_sumMoney".
		query.sum(new String[]{"money"});
		query.addWhereEqualTo("type", 1);
		query.findStatistics(this, AcountBean.class, new FindStatisticsListener() {

		      @Override
		      public void onSuccess(Object object) {
		    	  JSONArray ary = (JSONArray)object;
		  		if(ary!=null){
			    	  float sum = 0;
			    	  try {
			    		  sum = (float) ary.getJSONObject(0).getDouble("_sumMoney");
				    	  tvTotalMoney.setText(""+sum);
				    	  tvTotalMoney1.setText(""+sum);
				    	  // The balance needs both sums, so the second query starts only after
				    	  // this one succeeds; if parsing throws, it never starts and tvUserTixian
				    	  // and tvAcountMoney keep their earlier text.
				    	  loadTotolTixian(sum);
			    	  } catch (JSONException e) {
			    		  tvTotalMoney.setText("erro");
			    		  tvTotalMoney1.setText("erro");
			    	}
			    	  
		  		}else{
			    	  // A null result is shown as zero and the chain still continues with 0.
			    	  tvTotalMoney.setText("0");
			    	  tvTotalMoney1.setText("0");
			    	  loadTotolTixian(0);
		  		}
		      }

		      @Override
		      public void onFailure(int code, String msg) {
		      }
		  });
	}
	/**
	 * money is the type 1 total from loadTotolMoney, added to this query's type -1 total.
	 */
	private void loadTotolTixian(final float money){
		BmobQuery<AcountBean> query = new BmobQuery<>();
		query.sum(new String[]{"money"});
		query.addWhereEqualTo("type", -1);
		query.findStatistics(this, AcountBean.class, new FindStatisticsListener() {
		      @Override
		      public void onSuccess(Object object) {
		    	  JSONArray ary = (JSONArray)object;
		  		if(ary!=null){
			    	  float sum = 0;
			    	  try {
			    		  sum = (float) ary.getJSONObject(0).getDouble("_sumMoney");
				    	  tvUserTixian.setText(""+sum);
				    	  // The account figure is the plain sum of both totals, e.g. 500.0 and
				    	  // 120.0 show 620.0.
				    	  tvAcountMoney.setText(""+(money+sum));
			    	  } catch (JSONException e) {
			    		  tvUserTixian.setText("erro");
			    		  tvAcountMoney.setText("erro");
			    	}
		  		}else{
			    	  tvUserTixian.setText("0");
			    	  // With no type -1 result, the account figure equals the type 1 total alone.
			    	  tvAcountMoney.setText(""+money);
		  		}
		      }
		      @Override
		      public void onFailure(int code, String msg) {

		      }
		  });
	}
	private void loadTotalUserMoney(){
		BmobQuery<User> query = new BmobQuery<>();
		query.sum(new String[]{"money"});
		query.findStatistics(this, User.class, new FindStatisticsListener() {
			@Override
			public void onSuccess(Object object) {
				JSONArray ary = (JSONArray)object;
				if(ary!=null){
					float sum = 0;
					try {
						// Sums money across every user; a parse error here leaves the text
						// unchanged instead of showing "erro".
						sum = (float) ary.getJSONObject(0).getDouble("_sumMoney");
						tvTotalUserMoney.setText(""+sum);
					} catch (JSONException e) {
						
					}
				}else{
					tvTotalUserMoney.setText("0");
				}
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				tvTotalUserMoney.setText("erro");
				System.out.println(" loadTotalUserMoney onFailure"+arg1);
			}
		});
	}
	private void loadTotalBugs(){
		BmobQuery<AppException> query = new BmobQuery<AppException>();
		query.count(this, AppException.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	private void loadTotalOverOrders(){
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		query.addWhereEqualTo("state", 3);//state=3
		// sDate is compared against the yyyy-MM-dd string from getOverDate, so only state 3 orders
		// whose sDate sorts before that day are counted.
		query.addWhereLessThan("sDate", getOverDate());//早于七天前
		System.out.println("sDate >>>　"+getOverDate()+"  3");
		query.count(this, ReserveCar.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
				tvOverOrders.setText(String.valueOf(arg0));
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	private void getLockUsers(){
		BmobQuery<User> query = new BmobQuery<User>();
		// Counts users whose hasLock field is true.
		query.addWhereEqualTo("hasLock", true);
		query.count(this, User.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
				tvLockUser.setText(String.valueOf(arg0));
			}
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	/**
	 * 总收益=订单数*400+账户记录收益
	 */
	private void getTotalGain(){
		/**
		 * state为23、13或4的订单
		 */
		BmobQuery<ReserveCar> query1 = new BmobQuery<ReserveCar>();
		// Three single-condition queries joined with or, so an order is counted once when its
		// state matches any of the three values.
		BmobQuery<ReserveCar> bQuery1 = new BmobQuery<ReserveCar>();
		bQuery1.addWhereEqualTo("state", 23);
		BmobQuery<ReserveCar> bQuery2 = new BmobQuery<ReserveCar>();
		bQuery2.addWhereEqualTo("state", 13);
		BmobQuery<ReserveCar> bQuery3 = new BmobQuery<ReserveCar>();
		bQuery3.addWhereEqualTo("state", 4);
		List<BmobQuery<ReserveCar>> aQueries = new ArrayList<BmobQuery<ReserveCar>>();
		aQueries.add(bQuery1);
		aQueries.add(bQuery2);
		aQueries.add(bQuery3);
		query1.or(aQueries);
		query1.count(this, ReserveCar.class, new CountListener() {
			
			@Override
			public void onSuccess(int arg0) {
				// Each matching order adds 400, e.g. 5 orders give 2000.0, which is passed on to
				// be added to the account-record gain.
				float money = arg0*400;
				getTotalQueryOrder(money);
			}
			@Override
			public void onFailure(int arg0, String arg1) {
				
			}
		});
	}
	/**
	 * orderMoney is the order-based amount from getTotalGain; the shown gain is that plus the
	 * amounts computed here.
	 */
	private void getTotalQueryOrder(final float orderMoney){
		/**
		 * type为10或9的账户记录，按type分组计数
		 */
		BmobQuery<AcountBean> bQuery1 = new BmobQuery<AcountBean>();
		bQuery1.addWhereEqualTo("type", 10);
		BmobQuery<AcountBean> bQuery2 = new BmobQuery<AcountBean>();
		bQuery2.addWhereEqualTo("type", 9);
		List<BmobQuery<AcountBean>> aQueries = new ArrayList<BmobQuery<AcountBean>>();
		aQueries.add(bQuery1);
		aQueries.add(bQuery2);
		
		BmobQuery<AcountBean> query = new BmobQuery<AcountBean>();
		query.or(aQueries);
		// Grouping by type with setHasGroupCount makes each returned object carry its "type" and a
		// "_count" of records.
		query.groupby(new String[]{"type"});
		query.order("-createdAt");//-:降序
		query.setHasGroupCount(true);
		query.findStatistics(this, AcountBean.class, new FindStatisticsListener() {
		      @Override
		      public void onSuccess(Object object) {
		    	  JSONArray ary = (JSONArray)object;
		    	  float totalGain = 0;
		    	  if(ary!=null){
		    		  JSONObject obj;
						try {
							for(int i=0;i<ary.length();i++){
								obj = ary.getJSONObject(i);
					    		  int type = obj.getInt("type");
					    		  int count = obj.getInt("_count");
					    		  // Each type 10 record adds 1000 and each type 9 record adds 20,
					    		  // e.g. 2 and 3 records give 2060, and with orderMoney 2000 the
					    		  // screen shows 4060.0.
					    		  if(type==10) totalGain += count*1000;
					    		  if(type==9)	totalGain += count*20;
					    	  }
						} catch (JSONException e) {
							e.printStackTrace();
							// Returning here skips setText, so a malformed group leaves
							// tvTotalGaim with its earlier text rather than a partial total.
							return;
						}
						tvTotalGaim.setText(""+(orderMoney+totalGain));
		    	  }else{
		    		  // With no grouped records, only the order-based amount is shown.
		    		  tvTotalGaim.setText(""+(orderMoney+totalGain));
		    	  }
		      }
		      @Override
		      public void onFailure(int code, String msg) {
		    	  tvTotalGaim.setText("erro");
		      }
		  });
	}
	/**
	 * Formats the current time as yyyy-MM-dd and parses it back, which drops the time and yields
	 * local midnight today; on a parse error it returns null, and that null is what the callers
	 * pass to the createdAt filter.
	 */
	private BmobDate todayDate(){
		BmobDate bDate;
	 try {
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		 String dateString = df.format(new Date());
		 Date today = df.parse(dateString);
		 bDate = new BmobDate(today);
	 } catch (ParseException e) {
		 System.out.println("获取当前日期错误");
		 bDate = null;
	 }
	 return bDate;
	}
	/**
	 * Moves the calendar back seven days and returns only the formatted day as a String, not a
	 * BmobDate, so the sDate filter compares against text; on any exception it returns null.
	 */
	private String getOverDate(){
		String bDate;
	 try {
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		 Calendar c = Calendar.getInstance();
		 c.add(Calendar.DATE,-7);
		bDate = df.format(c.getTime());
	 } catch (Exception e) {
		 System.out.println("获取当前日期错误");
		 bDate = null;
	 }
	 return bDate;
	}
}
