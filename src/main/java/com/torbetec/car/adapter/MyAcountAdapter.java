/*
 * Fills list rows with account transaction records, showing a type label, a signed amount and a
 * time span for each. A row is inflated and its three text views cached in a ViewHolder tag only
 * when the list passes no recycled row; recycled rows reuse the cached holder.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.utils.TimeUtil;

import java.util.List;

public class MyAcountAdapter  extends BaseContentAdapter<AcountBean> {

	public MyAcountAdapter(Context context ,List<AcountBean> datas ) {
		super(context, datas);
	}

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.list_acounts_item, null);
			holder.tvType=(TextView)convertView.findViewById(R.id.tv_account_type);
			holder.tvTime=(TextView)convertView.findViewById(R.id.tv_acount_time);
			holder.tvMoney=(TextView)convertView.findViewById(R.id.tv_acount_money);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		AcountBean am=(AcountBean)dataList.get(position);
		
		// Each known type code picks a fixed label; any code without a case, including 0, falls to
		// the default generic label.
		switch (am.getType()) {
		case -1:
			holder.tvType.setText("提现");
			break;
		case 1:
			holder.tvType.setText("充值");
			break;
		case 2:
			holder.tvType.setText("买家定金和保证金(已扣除400.0手续费)");
			break;
		case 3:
			holder.tvType.setText("定金返还");
			break;
		case 4:
			holder.tvType.setText("保证金返还");
			break;
		case 5:
			holder.tvType.setText("定金返还(已扣除200.0手续费)");
			break;
		case 6:
			holder.tvType.setText("保证金返还(已扣除200.0手续费)");
			break;
		case 7:
			holder.tvType.setText("缴纳保证金");
			break;
		case 8:
			holder.tvType.setText("支付定金");
			break;
		case 9:
			holder.tvType.setText("查档手续费");
			break;
		case 10:
			holder.tvType.setText("缴纳信誉保障金");
			break;
		case 11:
			holder.tvType.setText("失信诉讼查询费");
			break;
		case 12:
			holder.tvType.setText("求购保障金");
			break;
		case 13:
			holder.tvType.setText("求购保障金返还");
			break;
		case 14:
			holder.tvType.setText("支付服务费用");
			break;
			
		default:
			holder.tvType.setText("账户明细");
			break;
		}
		float money = am.getMoney();
		// Only positive amounts get an explicit plus sign. Negatives carry their own minus from
		// float-to-string conversion, and zero prints as 0.0 with no sign: for example, 50.0 gives
		// +50.0 and -20.0 gives -20.0.
		if(money>0){
			holder.tvMoney.setText("+"+money);
		}else{
			holder.tvMoney.setText(""+money);
		}
		holder.tvTime.setText(TimeUtil.getTimeSpan(am.getUpdatedAt(), false));
		
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView tvType;
		private TextView tvTime;
		public TextView tvMoney;
	}
}
