/*
 * Shows withdrawal records from the inherited dataList in rows of the list_acounts_item layout,
 * each row with a state text, an amount and a creation time. BaseContentAdapter supplies mInflater
 * and dataList. Rows come from getConvertView, which reuses a row's ViewHolder tag when a recycled
 * view is passed in.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.GetMoneyBean;
import com.torbetec.car.utils.TimeUtil;

import java.util.List;

@SuppressWarnings("rawtypes")
public class GetMoneyAdapter extends  BaseContentAdapter<GetMoneyBean>{
	 
    public GetMoneyAdapter(Context context, List<GetMoneyBean> list) {
		super(context, list);
	}

 
	public static class ViewHolder {
		public  TextView tvState; 
		private TextView tvTime;  
		public TextView tvMoney;
	}

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_acounts_item, null);
			// The state text goes into the view with id tv_acount_money and the amount into
			// tv_account_type; LockUserAdapter fills the same layout differently.
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_acount_money);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_acount_time);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_account_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetMoneyBean acount = dataList.get(position);
		int state = acount.getState();
		// Only states 1 to 3 set state text. Other values clear it, so a recycled row does not
		// keep the earlier state text.
		switch (state) {
		case 1:
			holder.tvState.setText("已提交，待转账");
			break;
		case 2:
			holder.tvState.setText("已转账");
			break;
		case 3:
			holder.tvState.setText("提现失败("+acount.getFailReason()+")");
			break;
		default:
			holder.tvState.setText("");
			break;
		}
		float money = acount.getMoney();
		// The float is printed as is, so an amount of 50 shows "50.0".
		holder.tvMoney.setText(String.valueOf(money));
		String time = acount.getCreateTime();
		// getTimeSpan is passed false here, and its result is set as plain text, not through
		// Html.fromHtml.
		holder.tvTime.setText(TimeUtil.getTimeSpan(time,false));
		return convertView;
	}
}
