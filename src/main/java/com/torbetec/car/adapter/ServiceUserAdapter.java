/*
 * Binds purchase records to list_service_user_item rows. Each row shows the buying user's contact
 * name, deposit and verification icons, a star score and the purchase time. The class builds on
 * BaseContentAdapter, using its mInflater and dataList, and supplies only getConvertView. Each
 * row's user comes from its BuyService entry, and a missing user gives a row with an error text
 * and hidden icons.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.BuyService;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.view.StarView;

import java.util.List;

public class ServiceUserAdapter extends  BaseContentAdapter<BuyService> {
	private Context mContext;
	
	public ServiceUserAdapter(Context context, List<BuyService> list) {
		super(context, list);
		mContext=context;
	}

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The five child views are looked up only on inflation; recycled rows take the holder back
		// from the tag.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.list_service_user_item, null);
			viewHolder.tvSalerName=(TextView) convertView.findViewById(R.id.tv_detail_saler_name);
			viewHolder.ivBaozheng=(ImageView) convertView.findViewById(R.id.iv_saler_baozheng);
			viewHolder.starSaler=(StarView) convertView.findViewById(R.id.star_saler_score);
			viewHolder.ivRenzheng=(ImageView) convertView.findViewById(R.id.iv_renzheng);
			viewHolder.tvnuycartime=(TextView) convertView.findViewById(R.id.tv_publish_time_list_item_car);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		User user=dataList.get(position).getBuyUser();
		BuyService service=dataList.get(position);
		try {
			if (user!=null) {
				viewHolder.tvSalerName.setText(user.getContact());
				if (user != null && user.getHasPayFund() != null) {
					// The deposit icon needs both hasPayFund true and a non-null fund amount;
					// every other case hides it.
					if (user.getHasPayFund()) {
						if (user.getFundMoney() != null) {
							viewHolder.ivBaozheng.setVisibility(View.VISIBLE);
							viewHolder.ivBaozheng.setImageResource(R.drawable.ic_baozhang);
						} else {
							viewHolder.ivBaozheng.setVisibility(View.GONE);
						}

					} else {
						viewHolder.ivBaozheng.setVisibility(View.GONE);
					}

				} else {
					viewHolder.ivBaozheng.setVisibility(View.GONE);
				}
				if (user != null && user.getHasRenzheng() != null) {

					// The verification icon shows only for a true flag; false or null hides it.
					if (user.getHasRenzheng()) {
						viewHolder.ivRenzheng.setVisibility(View.VISIBLE);
					} else {
						viewHolder.ivRenzheng.setVisibility(View.GONE);
					}
				} else {
					viewHolder.ivRenzheng.setVisibility(View.GONE);
				}
				// The stars are made visible again because the no-user branch below hides them,
				// and this row may be a recycled one.
				viewHolder.starSaler.setVisibility(View.VISIBLE);
				int allGoodRate = user.getRateMain();
				int allComment = user.getCommentNum();
				// The star count is the integer quotient of the rating total over the comment
				// count, so 23 over 5 gives 4. When either value is zero, the score defaults to 5
				// stars.
				if (allGoodRate!=0&&allComment!=0) {
					int rate = allGoodRate / allComment;
					viewHolder.starSaler.setCount(rate);
				}else {
					viewHolder.starSaler.setCount(5);
				}
				viewHolder.tvnuycartime.setText(Html.fromHtml(TimeUtil.getTimeSpan(service.getCreatedAt(), true)));
			}else {
				// Without a user, the name is reset and the icons, stars and time are cleared.
				viewHolder.tvSalerName.setText("此条数据有问题");
				viewHolder.ivBaozheng.setVisibility(View.GONE);
				viewHolder.ivRenzheng.setVisibility(View.GONE);
				viewHolder.starSaler.setVisibility(View.GONE);
				viewHolder.tvnuycartime.setText("");
			}

		
		}catch (Exception e){
			viewHolder.tvSalerName.setText("此条数据有问题");
		}
		
		
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvSalerName;
		public StarView starSaler;
		public ImageView ivBaozheng;
		public ImageView ivRenzheng;
		public TextView tvnuycartime;
	}

	
}
