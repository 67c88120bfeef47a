/*
 * Shows each User as a row of the list_acounts_item layout, recycling views through a ViewHolder
 * kept in the view tag; each row gives the user name with the contact in brackets, and the unsold
 * and sold car counts.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.User;

import java.util.List;

public class AllUserAdapter extends BaseContentAdapter<User> {
	public AllUserAdapter(Context context, List<User> dataList) {
		super(context, dataList);
	}
	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_acounts_item, null);
			viewHolder.tvType = (TextView) convertView
					.findViewById(R.id.tv_account_type);// 车商号和联系人
			viewHolder.tvTime=(TextView) convertView
					.findViewById(R.id.tv_acount_time);
			viewHolder.tvMoney=(TextView) convertView
					.findViewById(R.id.tv_acount_money);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		

		User user=dataList.get(position);

		// The field names don't match what they hold: tvTime carries the unsold-car count and
		// tvMoney the sold-car count. The type view holds both the user name and the contact.
		viewHolder.tvType.setText(user.getUsername()+"("+user.getContact()+")");
		viewHolder.tvTime.setText("未转车辆" + user.getNoSaledCarNumber());
		viewHolder.tvMoney.setText("已售车辆"+user.getSaledCarNumber());
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvMoney;
		public TextView tvType;
		private TextView tvTime;
	}
}
