/*
 * Binds a list of CollectCar entries to list rows, each row showing the wrapped CarDetail:
 * description, status badge, a badge when the user's HasPayFund is true, update time, the first
 * four characters of the year-check field, price, location and a picture. The constructor keeps
 * the caller's list by reference, so clearAll, addAll and the caller all see the same entries, and
 * setCars swaps in another list. getView reuses rows through the private Holder tag and loads
 * pictures through a BitmapCacheManager prepared once in the constructor. None of the methods that
 * change the list call notifyDataSetChanged, so the caller must call it after a change.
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
import com.torbetec.car.domain.CollectCar;
import com.torbetec.car.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CollectCarAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's list, and getCount treats a
	 * null list as empty.
	 */
	private List<CollectCar> cars = new ArrayList<CollectCar>();
	private LayoutInflater mInflater;
	private BitmapCacheManager carBitmapCacheManager;
	private Handler handler = new Handler();
	public Context mcontext;

	public CollectCarAdapter(Context context, ArrayList<CollectCar> list) {
		mcontext = context;
		this.cars = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// generateBitmapCacheWork runs here, once, before any getView call reaches loadFormCache.
		carBitmapCacheManager = new BitmapCacheManager(mcontext, true, 0, 0);
		carBitmapCacheManager.generateBitmapCacheWork();
	}

	// 清空list
	public void clearAll() {
		// Clears the shared list in place, so the caller's list is emptied as well.
		cars.clear();
	}

	public List<CollectCar> getCars() {
		return cars;
	}

	public void setCars(List<CollectCar> lists) {
		this.cars = lists;
	}

	public void addAll(List<CollectCar> carses) {

		cars.addAll(carses);
	}

	@Override
	public int getCount() {
		return cars == null ? 0 : cars.size();
	}

	/**
	 * An ArrayList argument selects this overload and any other List selects the one above; both
	 * only replace the reference.
	 */
	public void setCars(ArrayList<CollectCar> list) {
		this.cars = list;
	}

	@Override
	public Object getItem(int position) {

		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder viewHod = null;
		// A row is inflated only when no recycled view is offered; the Holder stored as the tag
		// saves the findViewById lookups on reuse.
		if (convertView == null) {
			viewHod = new Holder();
			convertView = mInflater.inflate(R.layout.list_item_car, null);
			viewHod.tvbuycarinfo = (TextView) convertView
					.findViewById(R.id.tv_info_list_item_car);
			viewHod.tvnuycartime = (TextView) convertView
					.findViewById(R.id.tv_publish_time_list_item_car);
			viewHod.ivFlag = (ImageView) convertView
					.findViewById(R.id.iv_car_flag);
			viewHod.tvbuycardistance = (TextView) convertView
					.findViewById(R.id.tv_distance_list_item_car);
			viewHod.buycarimg = (ImageView) convertView
					.findViewById(R.id.img_list_item_car);
			viewHod.ivBaozheng=(ImageView)convertView.findViewById(R.id.iv_baozhang);
			viewHod.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price_list_item_car);
			viewHod.tvLocation = (TextView) convertView
					.findViewById(R.id.tv_publish_location_list_item_car);
			convertView.setTag(viewHod);
		} else {
			viewHod = (Holder) convertView.getTag();
		}
		CarDetail buycar = cars.get(position).getcCar();

		// Any exception while binding is caught below, so one bad entry does not stop the rest of
		// the list from drawing.
		try {
			viewHod.tvbuycarinfo.setText(buycar.getCarInfo());
			// Flag values 3, 4 and -2 each show their own badge drawable; any other value hides
			// the badge, which also clears a badge left on a recycled row.
			if (buycar.getFlag() == 3) {
				viewHod.ivFlag.setVisibility(View.VISIBLE);
				viewHod.ivFlag.setBackgroundResource(R.drawable.ic_yizhuanche);
			} else if (buycar.getFlag() == 4) {
				viewHod.ivFlag.setVisibility(View.VISIBLE);
				viewHod.ivFlag.setBackgroundResource(R.drawable.ic_yiyuding);
			} else if (buycar.getFlag() == -2) {
				viewHod.ivFlag.setVisibility(View.VISIBLE);
				viewHod.ivFlag.setBackgroundResource(R.drawable.ic_not_pass);
			} else {
				viewHod.ivFlag.setVisibility(View.GONE);
			}
			// getHasPayFund gives a Boolean, so the user and the value are both checked for null
			// before unboxing; the badge shows only for true.
			if(buycar.getcUser()!=null && buycar.getcUser().getHasPayFund()!=null){
				if(buycar.getcUser().getHasPayFund()){
					viewHod.ivBaozheng.setVisibility(View.VISIBLE);
				}else{
					viewHod.ivBaozheng.setVisibility(View.GONE);
				}
			}else{
				viewHod.ivBaozheng.setVisibility(View.GONE);
			}
			// The result of getTimeSpan with true is parsed by Html.fromHtml, so markup in the
			// returned string styles this text.
			viewHod.tvnuycartime.setText(Html.fromHtml(TimeUtil.getTimeSpan(
					buycar.getUpdatedAt(), true)));
			// Only the first four characters are kept, e.g. "2015-06" shows "2015年". A shorter or
			// null string shows an empty text.
			String yearCheck = buycar.getCarYearCheck();
			viewHod.tvbuycardistance
					.setText(yearCheck != null && yearCheck.length() >= 4 ? yearCheck.substring(0, 4) + "年" : "");
			// A price of 0 shows "电议"; any other price is followed by " 万元".
			viewHod.tvPrice.setText((buycar.getCarPrice() == 0 ? "电议"
					: buycar.getCarPrice() + " 万元"));
			viewHod.tvLocation.setText(buycar.getCarLocation());
			String imgUrl = buycar.getCarPic();
			if (imgUrl != null && !imgUrl.equals("")) {
				carBitmapCacheManager.loadFormCache(imgUrl, viewHod.buycarimg);
			}
		} catch (Exception e) {
			// Only the info text is replaced; fields set before the exception keep their new
			// values, and the rest keep what the recycled row held.
			viewHod.tvbuycarinfo.setText("此条数据有错误");
			System.out.println("collet car >>>>" + e.toString());
			e.printStackTrace();
		}
		return convertView;
	}

	private class Holder {
		public TextView tvbuycarinfo;
		public TextView tvbuycardistance;
		public TextView tvnuycartime;
		public TextView tvPrice;
		public TextView tvLocation;
		public ImageView ivFlag;
		public ImageView buycarimg;
		public ImageView ivBaozheng;
	}

	@SuppressWarnings("unused")
	private String getTime(String time) {
		String todySDF = "今天 HH:mm";
		String yesterDaySDF = "昨天 HH:mm";
		String otherSDF = "M月d日 HH:mm";
		SimpleDateFormat sfd = null;
		String retime = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			java.util.Date times = sdf.parse(time);
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTime(times);
			Date now = new Date();
			Calendar targetCalendar = Calendar.getInstance();
			targetCalendar.setTime(now);
			// Zeroing hour and minute moves the target to the start of today, so a later time
			// shows as, for example, "今天 09:05".
			targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
			targetCalendar.set(Calendar.MINUTE, 0);
			if (dateCalendar.after(targetCalendar)) {
				sfd = new SimpleDateFormat(todySDF);
				retime = "<font color='#fc4c7e'>" + sfd.format(times)
						+ "</font>";
			} else {
				// One day back gives the start of yesterday, shown as "昨天 HH:mm"; anything earlier
				// shows month, day and time.
				targetCalendar.add(Calendar.DAY_OF_MONTH, -1);
				if (dateCalendar.after(targetCalendar)) {
					sfd = new SimpleDateFormat(yesterDaySDF);
					retime = "<font color='#849099'>" + sfd.format(times)
							+ "</font>";
				} else {
					sfd = new SimpleDateFormat(otherSDF);
					retime = "<font color='#849099'>" + sfd.format(times)
							+ "</font>";
				}
			}
		} catch (Exception e) {
		}
		return retime;
	}
}
