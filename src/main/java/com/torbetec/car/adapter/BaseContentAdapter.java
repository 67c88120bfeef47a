/*
 * Adapts a list held by reference and passes each getView call to the subclass's getConvertView.
 * It also reads the signed-in user once at construction, for subclasses to use.
 */
package com.torbetec.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.bmob.im.BmobUserManager;

import com.torbetec.car.domain.User;

import java.util.List;

/** A list adapter over dataList; subclasses build each row in getConvertView. */
public abstract class BaseContentAdapter<T> extends BaseAdapter {

	protected Context mContext;
	/**
	 * The caller's own list, not a copy, so the caller may change it and then call
	 * notifyDataSetChanged.
	 */
	protected List<T> dataList;
	protected LayoutInflater mInflater;
	/**
	 * Read once here; it does not follow later logins or logouts.
	 */
	protected User currentUser;

	public BaseContentAdapter(Context context, List<T> dataList) {
		mContext = context;
		this.dataList = dataList;
		mInflater = LayoutInflater.from(context);
		currentUser = BmobUserManager.getInstance(context).getCurrentUser(User.class);
	}

	public List<T> getDataList() {
		return dataList;
	}

	/**
	 * Removes the first equal item and redraws at once.
	 */
	public void removeItem(T item) {
		dataList.remove(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getConvertView(position, convertView, parent);
	}

	public abstract View getConvertView(int position, View convertView, ViewGroup parent);
}
