/*
 * Renders order comments in a list. Each row shows the reserve order's state text, the commenter's
 * contact name with the comment, an optional seller reply, and a summary of the order's car with
 * its image. Rows come from the comments list, which clearAll, addAll and the setCars overloads
 * change in place or replace; none of them notify the list view, so callers must do that. Car
 * images load through a BitmapCacheManager that is built and started in the constructor, and rows
 * are recycled through a Holder kept in each view's tag.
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
import com.torbetec.car.domain.OrderComment;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentAdapter extends BaseAdapter {
	public Context mcontext;
	private List<OrderComment> comments = new ArrayList<OrderComment>();
	private LayoutInflater mInflater;
	private Handler handler = new Handler();
	private BitmapCacheManager carBitmapCacheManager;

	/**
	 * The comments list is kept by reference, not copied, so changes the caller makes to it show
	 * up here, and clearAll also empties the caller's list.
	 */
	public OrderCommentAdapter(Context context,
			ArrayList<OrderComment> comments,XListView lv) {
		super();
		mcontext = context;
		this.comments = comments;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		carBitmapCacheManager = new BitmapCacheManager(mcontext, true, 0, 0);
		// The cache work is started here, before any row can call loadFormCache in getView.
		carBitmapCacheManager.generateBitmapCacheWork();
	}

	/**
	 * clearAll and addAll act on whichever list is currently held, which may be the one passed to
	 * the constructor or to setCars.
	 */
	public void clearAll() {
		comments.clear();
	}

	public List<OrderComment> getCars() {
		return comments;
	}

	public void setCars(List<OrderComment> cars) {
		this.comments = cars;
	}

	public void addAll(List<OrderComment> carses) {
		comments.addAll(carses);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, but getItem and getView index the list directly.
		return comments == null ? 0 : comments.size();
	}

	public void setCars(ArrayList<OrderComment> cars) {
		this.comments = cars;
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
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
			convertView = mInflater.inflate(R.layout.list_item_order_comment,
					null);
			holder.tvOrderState=(TextView)convertView.findViewById(R.id.tv_order_item_state);
			holder.tvContent=(TextView)convertView.findViewById(R.id.tv_comment_content);
			holder.tvCommentTime=(TextView)convertView.findViewById(R.id.tv_order_item_comment_time);
			holder.tvbuycarinfo = (TextView) convertView
					.findViewById(R.id.tv_info_list_item_car);
			holder.tvnuycartime = (TextView) convertView
					.findViewById(R.id.tv_publish_time_list_item_car);
			holder.ivFlag = (ImageView) convertView
					.findViewById(R.id.iv_car_flag);
			holder.tvbuycardistance = (TextView) convertView
					.findViewById(R.id.tv_distance_list_item_car);
			holder.buycarimg = (ImageView) convertView
					.findViewById(R.id.img_list_item_car);
			holder.ivBaozheng = (ImageView) convertView
					.findViewById(R.id.iv_baozhang);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.tv_price_list_item_car);
			holder.tvLocation = (TextView) convertView
					.findViewById(R.id.tv_publish_location_list_item_car);
			holder.tvReply = (TextView) convertView
					.findViewById(R.id.tv_comment_reply);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		OrderComment comment= comments.get(position);
		User cUser =comment.getcUser();
		String nick=cUser.getContact();
		int state=comment.getReserveOrder().getState();
		// States 12 and 13 both mean the buyer cancelled, and 22 and 23 the seller. Any other
		// state shows no state text.
		switch (state) {
		case 2:
			holder.tvOrderState.setText("买家已付定金,等待商家确认");
			break;
		case 3:
			holder.tvOrderState.setText("商家已确认，等待买家看车");
			break;
		case 4:
			holder.tvOrderState.setText("转车成功");
			break;
		case 12:
			holder.tvOrderState.setText("买家取消订单");
			break;
		case 13:
			holder.tvOrderState.setText("买家取消订单");
			break;
		case 22:
			holder.tvOrderState.setText("卖家取消订单");
			break;
		case 23:
			holder.tvOrderState.setText("卖家取消订单");
			break;

		default:
			holder.tvOrderState.setText("");
			break;
		}
		holder.tvCommentTime.setText(Html.fromHtml(TimeUtil.getTimeSpan(comment.getUpdatedAt(), false)));
		// Both branches set tvContent, so a recycled row never keeps old text; an empty comment
		// shows a placeholder after the contact name.
		if (!StringUtils.isEmpty(comment.getComment())) {
			holder.tvContent.setText(nick+"  :  "+comment.getComment());
		}else {
			holder.tvContent.setText(nick+"  :  "+"无评论内容");
		}
		// The reply view is set to GONE rather than left with old text, so it takes no space in
		// rows without a reply.
		if (!StringUtils.isEmpty(comment.getReply())) {
			holder.tvReply.setVisibility(View.VISIBLE);
			holder.tvReply.setText("卖家回复："+comment.getReply());
		}else {
			holder.tvReply.setVisibility(View.GONE);
		}
		CarDetail carSimple=comment.getReserveOrder().getsCar();
		// Any exception while filling the car fields, for example from a null car, flag or price,
		// is caught, and only tvbuycarinfo is changed to an error message.
		try {
			holder.tvbuycarinfo.setText(carSimple.getCarInfo());
			// flag 3: sold, 4: reserved
			if (carSimple.getFlag().intValue() == 3) {
				holder.ivFlag.setVisibility(View.VISIBLE);
				holder.ivFlag.setBackgroundResource(R.drawable.ic_yizhuanche);
			} else if (carSimple.getFlag().intValue() == 4) {
				holder.ivFlag.setVisibility(View.VISIBLE);
				holder.ivFlag.setBackgroundResource(R.drawable.ic_yiyuding);
			} else {
				holder.ivFlag.setVisibility(View.GONE);
			}

			// The null check must come first because getHasPayFund returns a Boolean object, and
			// unboxing null would throw.
			if (carSimple.getcUser().getHasPayFund() != null
					&& carSimple.getcUser().getHasPayFund()) {
				holder.ivBaozheng.setVisibility(View.VISIBLE);
			} else {
				holder.ivBaozheng.setVisibility(View.GONE);
			}
			holder.tvnuycartime.setText(Html.fromHtml(TimeUtil.getTimeSpan(
					carSimple.getUpdatedAt(), true)));
			holder.tvbuycardistance.setText(carSimple.getCarDistance() + " 万公里"
					+ " / " + StringUtils.prefix(carSimple.getCarYearCheck(), 4) + "年");
			// A price of exactly 0 shows a fixed text instead of a number; any other value is
			// printed followed by its unit.
			holder.tvPrice.setText((carSimple.getCarPrice().floatValue() == 0.00f) ? "电议"
					: carSimple.getCarPrice() + " 万元");
			holder.tvLocation.setText(carSimple.getCarLocation());

			String imgUrl = carSimple.getCarPic();
			// A null or empty URL skips loading and clears the image view.
			if (imgUrl != null && !imgUrl.equals("")) {
				carBitmapCacheManager.loadFormCache(imgUrl, holder.buycarimg);
			} else {
				holder.buycarimg.setImageDrawable(null);
			}
		} catch (Exception e) {
			holder.tvbuycarinfo.setText("此条数据有错误");
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so getView looks each one up only once per inflated row.
	 */
	private class Holder {
		public TextView tvbuycardistance, tvLocation, tvbuycarinfo,
				tvnuycartime, tvPrice, tvOrderState,tvReply,tvContent,tvCommentTime;
		public ImageView buycarimg, ivFlag, ivBaozheng;
	}
}
