/*
 * Binds a list of service entries to item_service rows. Each row shows the service info, its
 * number, how many users bought it, its price per use and a note. The adapter holds the caller's
 * list by reference: clearAll and addAll edit it in place and setServices replaces it, without
 * notifying the list view. Each getView pass sets every text and color it touches, so recycled
 * rows do not carry colors over from an earlier entry.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.ServiceEndity;
import com.torbetec.car.view.StarView;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends BaseAdapter {

	public Context mcontext;
	private List<ServiceEndity> services = new ArrayList<ServiceEndity>();
	private LayoutInflater mInflater;

	public ServiceAdapter(Context context, ArrayList<ServiceEndity> cars,
			XListView lv) {
		mcontext = context;
		this.services = cars;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clearAll() {
		this.services.clear();
	}

	public List<ServiceEndity> getServices() {
		return services;
	}

	public void setServices(List<ServiceEndity> services) {
		this.services = services;
	}

	public void addAll(List<ServiceEndity> carses) {
		this.services.addAll(carses);
	}


	public int getCount() {
		return services == null ? 0 : services.size();
	}


	public Object getItem(int position) {
		return services.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// The six child views are looked up only on inflation; later calls reuse the holder from
		// the view's tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_service, null);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_service);
			holder.tvbuyNumber = (TextView) convertView.findViewById(R.id.tv_buy_number);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_buy_car_number);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvNote = (TextView) convertView.findViewById(R.id.tv_buy_tip);
			holder.relSaler=(RelativeLayout) convertView.findViewById(R.id.qiugoufang_layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ServiceEndity service = services.get(position);

		try {

			holder.tvInfo.setText(service.getServiceInfo());
			// Concatenating with an empty string passes the number to setText as text.
			holder.tvNumber.setText(""+service.getServiceNumber());
			holder.tvbuyNumber.setText(service.getBuyNum()+"人购买");
			// The price gets a "元/次" suffix, so 50 becomes "50元/次", and the next line colors it
			// green on every bind.
			holder.tvPrice.setText(service.getServicePrice()+"元/次");
			holder.tvPrice.setTextColor(mcontext.getResources().getColor(com.torbetec.car.activity.R.color.kColorGreen));
			holder.tvNote.setText(service.getServiceNote());
			// 8 is the value of View.GONE, so the relSaler block is hidden on every row.
			holder.relSaler.setVisibility(8);
			// Flag -2 turns the note red and replaces it with the fail message. A null or any
			// other flag keeps the service note in the hint color. The null check comes first
			// because comparing a null Integer with -2 would throw on unboxing.
			if (service.getFlag()!=null&&service.getFlag()==-2) {
				holder.tvNote.setTextColor(mcontext.getResources().getColor(com.torbetec.car.activity.R.color.kColorRed));
				holder.tvNote.setText((service.getFailMess()));
			}else {
				holder.tvNote.setTextColor(mcontext.getResources().getColor(com.torbetec.car.activity.R.color.hint_text_color));
			}
		} catch (Exception e) {
			System.out.println("Exception  >>.  " + e.toString());

			holder.tvInfo.setText("此条数据有错误");

			e.printStackTrace();
		}

		return convertView;
	}

	private class Holder {
		public TextView tvInfo;
		public TextView tvbuyNumber;
		public TextView tvNumber;
		public TextView tvPrice;
		private TextView tvNote;
		private RelativeLayout relSaler;
		private TextView tvSalerName;
		private ImageView ivBaozheng;
		private ImageView ivRenzheng;
		private StarView starSaler;

	}
}
