/*
 * Lists users in rows of the list_acounts_item layout, each row showing the name with the contact,
 * the balance and the lock state. BaseContentAdapter supplies mInflater and dataList.
 * getConvertView reuses a row's ViewHolder tag when a recycled view arrives.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.User;

import java.util.List;

public class LockUserAdapter extends BaseContentAdapter<User> {

	public LockUserAdapter(Context context, List<User> list) {
		super(context, list);
	}

	public static class ViewHolder {
		public TextView tvMoney; 
		public TextView tvType;
		private TextView tvTime;
	}

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_acounts_item, null);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_account_type);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_acount_time);
			// The lock text goes into tv_acount_money, the view GetMoneyAdapter uses for its state
			// text.
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_acount_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = dataList.get(position);
		holder.tvType.setText(user.getUsername()+"("+user.getContact()+")");
		float money = user.getMoney();
		// The float balance is concatenated directly, so 12.5 shows "账户余额12.5" and 100 shows
		// "账户余额100.0".
		holder.tvTime.setText("账户余额"+money);
		// With a null lock flag the lock text is cleared, so a recycled row does not keep the
		// previous user's lock text.
		if(user.getHasLock()!=null)
		holder.tvMoney.setText(user.getHasLock()?"已锁定":"");
		else
		holder.tvMoney.setText("");
		return convertView;
	}
}
