package com.torbetec.car.view;

/**
 * Progress callback. Both values are passed so the implementer can work out the ratio.
 */
public interface OnProgressBarListener {
    /**
     * 进度变化时调用
     * @param progress 当前进度
     * @param maxProgress 最大进度
     */
	 void onProgressChange(int progress, int maxProgress);
}
