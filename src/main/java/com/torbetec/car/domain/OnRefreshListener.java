/*
 * One-method callback; implementers reload their data inside onResultFresh.
 */
package com.torbetec.car.domain;

/**
 * @描述:fragment，通知activity刷新数据
 */
public interface OnRefreshListener {
	public void onResultFresh();
}
