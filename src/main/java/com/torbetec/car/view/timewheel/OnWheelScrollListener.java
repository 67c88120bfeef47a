/*
 * Declares two callbacks, each given the WheelView, for when scrolling starts and when it
 * finishes.
 */
package com.torbetec.car.view.timewheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    
    void onScrollingFinished(WheelView wheel);
}
