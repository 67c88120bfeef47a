/*
 * Declares one callback, onViewChange, that takes a single int argument.
 */
package com.torbetec.car.view.switchview;

public interface OnViewChangeListener {
	public void onViewChange(int view);
}
