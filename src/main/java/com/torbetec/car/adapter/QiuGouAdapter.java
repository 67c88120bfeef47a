/*
 * Shows BuyCarEndity requests in rows of item_qiugou: the car year and info, price, colour, two
 * locations, send count, car number, notes, and a status text with an optional badge. The list is
 * held by reference and changed through clearAll, addAll and setCars, and the caller refreshes the
 * view. getView reuses rows through a Holder in the tag and derives the status from getFlag and
 * getHasPayOrdder. The context is the application context, stored in a static field that all
 * instances share.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class QiuGouAdapter extends BaseAdapter {
	public static Context mcontext;
	private List<BuyCarEndity> cars = new ArrayList<BuyCarEndity>();
	private LayoutInflater mInflater;

	public QiuGouAdapter(Context context, ArrayList<BuyCarEndity> cars,XListView lv) {
		super();
		// Each construction overwrites the static mcontext, so every instance reads resources
		// through the context of the most recently built one.
		mcontext = context.getApplicationContext();
		this.cars = cars;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clearAll() {
		cars.clear();
	}

	public List<BuyCarEndity> getCars() {
		return cars;
	}

	public void setCars(List<BuyCarEndity> cars) {
		this.cars = cars;
	}

	public void addAll(List<BuyCarEndity> carses) {
		cars.addAll(carses);
	}

	@Override
	public int getCount() {
		return cars == null ? 0 : cars.size();
	}

	public void setCars(ArrayList<BuyCarEndity> cars) {
		this.cars = cars;
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_qiugou,
					null);
			holder.tvbuycarinfo = (TextView) convertView.findViewById(R.id.tv_qiugou_car_name);
			holder.tvPrice  = (TextView) convertView.findViewById(R.id.qiugou_jiage_text);
			holder.tvbuycarColor  = (TextView) convertView.findViewById(R.id.tv_car_color);
			holder.tvYuanji  = (TextView) convertView.findViewById(R.id.yuanji_text);
			holder.ivFlag  = (ImageView) convertView.findViewById(R.id.wancheng_img);
			holder.tvbuycarNumber=(TextView) convertView.findViewById(R.id.tv_buy_car_number);
			 holder.tvLocation   = (TextView) convertView.findViewById(R.id.qiugou_location_text);
			 holder.tvState = (TextView) convertView.findViewById(R.id.xuqiu_wancheng);
			 holder.tvSendNum = (TextView)convertView.findViewById(R.id.num_text);
			holder.tvBuyNote=(TextView) convertView.findViewById(R.id.tv_buy_tip);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		BuyCarEndity carSimple = cars.get(position);
		try {
			holder.tvbuycarinfo.setText(carSimple.getCarInfo());
			holder.tvState.setTextColor(mcontext.getResources().getColor(R.color.kColorGreen));
	       System.out.println("carinfo >>>> "+carSimple.getCarInfo()+" flag == "+carSimple.getFlag()  );
			// The badge, status text and colour are first reset to the default open state, so a
			// recycled row that showed a finished request does not keep that look; the branch
			// below then overrides them.
			holder.ivFlag.setVisibility(View.GONE);
			holder.tvState.setText("可投递车辆");
			holder.tvState.setTextColor(mcontext.getResources().getColor(R.color.kColorGreen));
			// flag 3: request fulfilled
			if (carSimple.getFlag().intValue()==3){
				System.out.println("STATE_SALED carinfo >>>> "+carSimple.getCarInfo()+" flag == "+carSimple.getFlag()  );
					holder.ivFlag.setVisibility(View.VISIBLE);
					holder.ivFlag.setBackgroundResource(R.drawable.ic_qiugou_finish);
					holder.tvState.setTextColor(mcontext.getResources().getColor(R.color.text_gray));
					holder.tvState.setText("需求已完成");
			}else{
				// getHasPayOrdder is checked for null before unboxing, and null counts as not
				// paid.
				if(carSimple.getHasPayOrdder()!=null &&carSimple.getHasPayOrdder()){
					holder.ivFlag.setVisibility(View.VISIBLE);
					holder.ivFlag.setBackgroundResource(R.drawable.ic_qiugou_has_pay);	
				}else{
					holder.ivFlag.setVisibility(View.GONE);
				}
				
			}
			
			// The title becomes the year and the car info joined by a space; for example, year
			// 2015 and info X give "2015 X".
			holder.tvbuycarinfo.setText( carSimple.getCarYear()+" "
					+carSimple.getCarInfo());
			holder.tvPrice.setText(carSimple.getCarPrice());			
			holder.tvbuycarColor.setText(carSimple.getCarColor());	
			holder.tvYuanji.setText(carSimple.getCarLocation());
			holder.tvLocation.setText(carSimple.getUserLocation());
			// Prefixing "" makes both values strings, so setText takes a CharSequence even if the
			// getter returns a number.
			holder.tvSendNum.setText(""+carSimple.getSendNum());
			holder.tvbuycarNumber.setText(""+carSimple.getCarNumber());
			holder.tvBuyNote.setText(carSimple.getCarNotes());
		} catch (Exception e) {
			// On any exception, the title is replaced by error text and the stack trace is
			// printed; the fields set before the failure keep their values.
			System.out.println("Exception  >>.  "+e.toString());
			holder.tvbuycarinfo.setText("此条数据有错误");
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so each lookup runs only once per inflated row.
	 */
	private class Holder {
		public TextView tvbuycarinfo,tvPrice, tvbuycarColor,tvYuanji,  tvLocation  ,tvbuycarNumber ,tvBuyNote,tvState;
		private TextView tvSendNum;
		public ImageView  ivFlag;
	}
}
