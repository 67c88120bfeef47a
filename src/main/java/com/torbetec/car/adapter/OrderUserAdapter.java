/*
 * Fills a ranked list of users from list_user_order_item. Each row shows a 1-based rank, the
 * contact name, the getNoSaledCarNumber count, two badges driven by getHasPayFund with
 * getFundMoney and by getHasRenzheng, and a star score. The base class supplies dataList and
 * mInflater and calls getConvertView for each row, and views are reused through a ViewHolder in
 * the tag. mContext is kept to read colours.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.StarView;

import java.util.List;

public class OrderUserAdapter extends BaseContentAdapter<User> {

	private Context mContext;
	public OrderUserAdapter(Context context, List<User> list) {
		super(context, list);
		mContext=context;
	}

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_user_order_item, null);
			
			viewHolder.tvSalerName = (TextView) convertView
					.findViewById(R.id.tv_detail_saler_name);
			viewHolder.tvSalerOrder = (TextView) convertView
					.findViewById(R.id.tv_saler_order);
			viewHolder.tvSalerNumber = (TextView) convertView
					.findViewById(R.id.tv_saler_publish_num);
			viewHolder.ivBaozheng=(ImageView)convertView.findViewById(R.id.iv_saler_baozheng);
			viewHolder.starSaler = (StarView)convertView.findViewById(R.id.star_saler_score);
			viewHolder.ivRenzheng=(ImageView)convertView.findViewById(R.id.iv_renzheng);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		User user = dataList.get(position);

		
		try {
			if (user != null) {
				// The rank is position+1. Positions 0 to 2 are coloured red and the rest gray, and
				// both branches set a colour so a recycled row never keeps the wrong one.
				viewHolder.tvSalerOrder.setText(""+(position+1));
				if(position<3)
					viewHolder.tvSalerOrder.setTextColor(mContext.getResources().getColor(R.color.kColorRed));
				else {
					viewHolder.tvSalerOrder.setTextColor(mContext.getResources().getColor(R.color.kColorGray1));
				}
				viewHolder.tvSalerName.setText(user.getContact());
				viewHolder.tvSalerNumber.setText(user.getNoSaledCarNumber()+"辆");
				// The badge shows only when the pay-fund flag is true and getFundMoney is
				// non-null; a null flag, a false flag or null money hides it.
				if (user!=null&&user.getHasPayFund()!=null) {
					if (user.getHasPayFund()) {
						if (user.getFundMoney() != null) {
							viewHolder.ivBaozheng.setVisibility(View.VISIBLE);
							viewHolder.ivBaozheng
									.setImageResource(R.drawable.ic_baozhang);
						} else {
							viewHolder.ivBaozheng.setVisibility(View.GONE);
						}
					} else {
						viewHolder.ivBaozheng.setVisibility(View.GONE);
					}
				}else {
					viewHolder.ivBaozheng.setVisibility(View.GONE);
				}
				
				// A null getHasRenzheng is treated like false.
				if (user!=null&&user.getHasRenzheng()!=null) {
					if(user.getHasRenzheng()){
						viewHolder.ivRenzheng.setVisibility(View.VISIBLE);
					}else {
						viewHolder.ivRenzheng.setVisibility(View.GONE);
					}
				}else {
					viewHolder.ivRenzheng.setVisibility(View.GONE);
				}
				viewHolder.starSaler.setVisibility(View.VISIBLE);
				// The star count is the integer division of getRateMain by getCommentNum; for
				// example, 23 and 5 give 4. A zero in either value falls back to 5 stars, which
				// also avoids dividing by zero when there are no comments.
				int allGoodRate=user.getRateMain();
				int allComment=user.getCommentNum();
				if(allGoodRate!=0&&allComment!=0){
					int rate = allGoodRate / allComment;
					viewHolder.starSaler.setCount(rate);
				}else {
					viewHolder.starSaler.setCount(5);
				}
			} else {
				viewHolder.tvSalerName.setText("此条数据有问题");
				viewHolder.tvSalerOrder.setText("");
				viewHolder.tvSalerNumber.setText("");
				viewHolder.ivBaozheng.setVisibility(View.GONE);
				viewHolder.ivRenzheng.setVisibility(View.GONE);
				viewHolder.starSaler.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			viewHolder.tvSalerName.setText("此条数据有问题");
		}

		return convertView;
	}
	
	 public static class ViewHolder {
		    public TextView tvSalerOrder,tvSalerName,
		    tvSalerNumber;
		    public StarView starSaler;
		    public ImageView ivBaozheng,ivRenzheng;
		}

}
