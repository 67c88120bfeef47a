/*
 * Supplies a wheel's item count, the string at each index and a maximum length.
 */
package com.torbetec.car.view.timewheel;

public interface WheelAdapter {
	int getItemsCount();
	String getItem(int index);
	int getMaximumLength();

}
