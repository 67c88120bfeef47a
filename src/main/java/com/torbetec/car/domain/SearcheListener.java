/*
 * Two callbacks: one passes the search text, the other takes no argument.
 */
package com.torbetec.car.domain;

/**
 * @描述: activity，调用fragment的搜索
 */
public interface SearcheListener {
	public void onSearchText(String text);

	public void onSearchCity();
}
