/*
 * Binds each QueryCarInfo in the inherited dataList to a row of list_car_query_item, showing the
 * car number, a TimeUtil time span for the creation time, and a label for the state. The base
 * adapter supplies mInflater and dataList and calls getConvertView for each row, and rows reuse
 * their inflated views through a ViewHolder stored as the view's tag.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.domain.QueryCarInfo;
import com.torbetec.car.utils.TimeUtil;

import java.util.List;

public class MyQueryCarAdapter extends BaseContentAdapter<QueryCarInfo>{

	public MyQueryCarAdapter(Context context, List<QueryCarInfo> list) {
		super(context, list);
	}

	@Override
	public View getConvertView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its three TextViews are cached in the tag; later calls read the holder back instead
		// of calling findViewById again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_car_query_item, null);
			viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_query_state);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_acount_time);
			viewHolder.tvNumber = (TextView)convertView.findViewById(R.id.tv_car_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QueryCarInfo carInfo =dataList.get(position);

		viewHolder.tvNumber.setText(carInfo.getCarNumber());
		viewHolder.tvTime.setText(TimeUtil.getTimeSpan(carInfo.getCreateTime(), false));
		int type = carInfo.getState();
		// Only states 1 to 3 have a label. Any other state shows an empty label.
		switch (type) {
		case 1:
			viewHolder.tvState.setText("信息已提交，查档中");
			break;
		case 2:
			viewHolder.tvState.setText("查档成功");
			break;
		case 3:
			viewHolder.tvState.setText("查档失败");
			break;

		default:
			// The empty text is set explicitly because a recycled row may still show the label of
			// the item it held before.
			viewHolder.tvState.setText("");
			break;
		}
		return convertView;
	}
	
	 /**
	  * Caches one row's child views so each lookup runs only once per inflated row.
	  */
	 public static class ViewHolder {
		 	public TextView tvState,tvNumber;
		    private TextView tvTime ;

	    }

}
