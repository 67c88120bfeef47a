/*
 * Adapts a list of CarDetail records to rows of the list_item_car layout for a list view, reusing
 * each row's views through a Holder kept in the view tag. getView fills in the text, price, year
 * and location, then sets status badges from the car's flag and its owner user, and loads the main
 * picture through a bitmap cache manager. The list can be replaced with setCars or changed in
 * place with clearAll and addAll; none of these refresh the view.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class BuycarAdapter extends BaseAdapter {

	private class Holder {
		public TextView tvbuycarinfo;
		public TextView tvnuycartime;// 发布时间
		public TextView tvbuycardistance;// 行驶公里数 目前暂时用这个字段显示 年检年份。
		public TextView tvPrice;// 价格
		public TextView tvLocation;// 发布地点
		public ImageView buycarimg;// 车辆首页图片
		public ImageView ivFlag;
		public ImageView ivRenzheng;
		public ImageView ivBaozheng;
		public ImageView ivFacheLevel;
	}

	/**
	 * setCars and the constructor store the caller's list itself. clearAll and addAll then change
	 * that same list, so the caller sees those changes too.
	 */
	private List<CarDetail> cars = new ArrayList<CarDetail>();

	public List<CarDetail> getCars() {
		return cars;
	}

	public void setCars(List<CarDetail> cars) {
		this.cars = cars;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getCount doesn't throw after setCars(null).
		return cars == null ? 0 : cars.size();
	}

	/**
	 * This overload also just stores the reference; it matches calls that pass an ArrayList
	 * exactly.
	 */
	public void setCars(ArrayList<CarDetail> cars) {
		this.cars = cars;
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int idx) {
		// Every row reports id 0.
		return 0;
	}

	public Context mcontext;
	private LayoutInflater mInflater;

	private Handler handler = new Handler();
	private BitmapCacheManager carBitmapCacheManager;

	public BuycarAdapter(Context context, ArrayList<CarDetail> names, XListView lv) {
		super();
		mcontext = context;
		this.cars = names;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		carBitmapCacheManager=new BitmapCacheManager(mcontext,true,0,0);
		carBitmapCacheManager.generateBitmapCacheWork();
	}
	/**
	 * 清空所有的数据列表
	 */
	public void clearAll() {
		cars.clear();
	}

	public void addAll(List<CarDetail> carses) {
		cars.addAll(carses);
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		View view;
		if (convertView == null) {
			holder = new Holder();
			view = mInflater.inflate(R.layout.list_item_car, null);
			holder.tvbuycarinfo = (TextView) view
					.findViewById(R.id.tv_info_list_item_car);
			holder.tvnuycartime = (TextView) view
					.findViewById(R.id.tv_publish_time_list_item_car);
			holder.ivFlag = (ImageView) view
					.findViewById(R.id.iv_car_flag);
			// 暂时使用 里程数这个字段显示年检年份。
			holder.tvbuycardistance = (TextView) view
					.findViewById(R.id.tv_distance_list_item_car);
			holder.ivRenzheng = (ImageView) view
					.findViewById(R.id.iv_renzheng);
			holder.buycarimg = (ImageView) view
					.findViewById(R.id.img_list_item_car);
			holder.tvPrice = (TextView) view
					.findViewById(R.id.tv_price_list_item_car);
			holder.ivBaozheng = (ImageView) view
					.findViewById(R.id.iv_baozhang);
			holder.ivFacheLevel = (ImageView)  view
					.findViewById(R.id.iv_fache_level);
			holder.tvLocation = (TextView) view
					.findViewById(R.id.tv_publish_location_list_item_car);

			view.setTag(holder);

		} else {

			view = convertView;
			holder = (Holder) view.getTag();
		}

		
		CarDetail carSimple = cars.get(position);
		
		// Any exception while binding replaces the info text with an error message. The badges
		// and time keep what was set, and the year, price, location and image are cleared.
		try {
			holder.tvbuycarinfo.setText(carSimple.getCarInfo());
			// Flags 3, 4 and -2 each show their own drawable: ic_yizhuanche, ic_yiyuding and
			// ic_not_pass. Any other value hides the badge.
			if(carSimple.getFlag()==3){
				holder.ivFlag.setVisibility(View.VISIBLE);
				holder.ivFlag.setBackgroundResource(R.drawable.ic_yizhuanche);
			} else 	if(carSimple.getFlag()==4){
				holder.ivFlag.setVisibility(View.VISIBLE);
				holder.ivFlag.setBackgroundResource(R.drawable.ic_yiyuding);
			} else if(carSimple.getFlag()==-2){
				holder.ivFlag.setVisibility(View.VISIBLE);
				holder.ivFlag.setBackgroundResource(R.drawable.ic_not_pass);
			}else {
				holder.ivFlag.setVisibility(View.GONE);
			}
			
			
			
			// Hidden first so a recycled row never keeps the badge from an earlier car.
			holder.ivBaozheng.setVisibility(View.GONE);

			// The badge shows only when the owner exists, hasPayFund is true and fundMoney isn't
			// null. For example, hasPayFund true with fundMoney null leaves it hidden.
			if(carSimple.getcUser()!=null&&carSimple.getcUser().getHasPayFund()!=null ){
				 if(carSimple.getcUser().getHasPayFund()){
					 if(carSimple.getcUser().getFundMoney()!=null){//交纳了 
						 holder.ivBaozheng.setVisibility(View.VISIBLE);
						 holder.ivBaozheng.setImageResource(R.drawable.ic_baozhang);  
					 }
					 else{
						 holder.ivBaozheng.setVisibility(View.GONE);
					 }
				 }
				 else{
					 //没有交保证金
					 holder.ivBaozheng.setVisibility(View.GONE);
				 }
			 }
			 else{
				 holder.ivBaozheng.setVisibility(View.GONE);
			 }
			
			
			holder.ivRenzheng.setVisibility(View.GONE);

			// A null hasRenzheng counts as false, and the badge shows only for true.
			if(carSimple.getcUser()!=null&&carSimple.getcUser().getHasRenzheng()!=null ){
				 if(carSimple.getcUser().getHasRenzheng()){
					 holder.ivRenzheng.setVisibility(View.VISIBLE);
				 }
				 else{
					 holder.ivRenzheng.setVisibility(View.GONE);
				 }
			 }
			 else{
				 holder.ivRenzheng.setVisibility(View.GONE);
			 }
			
			
			
			
			// The level badge is hidden for every row.
			holder.ivFacheLevel.setVisibility(View.GONE);

		
			// The time shown is the last update time, not the creation time.
			holder.tvnuycartime.setText(Html.fromHtml(TimeUtil.getTimeSpan(
					carSimple.getUpdatedAt(), true)));
			// Only the first four characters are kept, so "2015-06" shows as "2015年". A shorter
			// string is shown whole; a null one throws and is caught below.
			holder.tvbuycardistance.setText(StringUtils.prefix(carSimple.getCarYearCheck(), 4)+"年");
			// A price of exactly 0.0f shows the text 电议. Any other price is shown as a float with
			// the unit, so 12.5 shows as "12.5 万元".
			holder.tvPrice.setText((carSimple.getCarPrice()==0.0f ? "电议" : (carSimple.getCarPrice()+" 万元")));
			holder.tvLocation.setText(carSimple.getCarLocation());

			String imgUrl = carSimple.getCarPic();
			// A null or empty URL skips the load and clears the image view.
			if (imgUrl != null && !imgUrl.equals("")) {
				carBitmapCacheManager.loadFormCache(imgUrl, holder.buycarimg);
			} else {
				holder.buycarimg.setImageDrawable(null);
			}

		} catch (Exception e) {
			System.out.println("Exception  >>.  "+e.toString());
			// The row still shows, with an error text, so one bad record doesn't stop the rest of
			// the list from displaying.
			holder.tvbuycarinfo.setText("此条数据有错误");
			holder.tvbuycardistance.setText("");
			holder.tvPrice.setText("");
			holder.tvLocation.setText("");
			holder.buycarimg.setImageDrawable(null);
			e.printStackTrace();
		}

		return view;
	}
}
