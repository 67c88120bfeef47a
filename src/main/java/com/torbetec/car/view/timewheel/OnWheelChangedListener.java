/*
 * Declares a callback that gets the WheelView and its old and new int values.
 */
package com.torbetec.car.view.timewheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
