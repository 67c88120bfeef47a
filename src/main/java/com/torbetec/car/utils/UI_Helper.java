/*
 * Switches a shared helper container between loading, load-failed and empty-data states by
 * toggling three child views found by id, and adjusts their texts, images and buttons. The
 * container's tag holds a Boolean that acts as a cancel flag. The delayed variants set it true and
 * post a one-second Runnable that applies its state only if the tag is still true.
 * hideLoad_Helper, showFaild and showIsEmpty set it false, so calling one of them within that
 * second cancels the pending display. showLoading also starts a SceneAnimation over twenty frames,
 * keeping the views in static fields.
 */
package com.torbetec.car.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.view.SceneAnimation;

public class UI_Helper {
	/**
	 * Static fields hold the views of the last helper passed to showLoading and are overwritten on
	 * every call, so they only refer to the most recent container.
	 */
	private static FrameLayout fram_loading;
	private static ImageView mImageView;
	static int[] images;

	/**
	 * 显示加载loading
	 * 
	 * @param context
	 */
	public static void showLoading(View helperView, Context context) {
		View loadingView = helperView.findViewById(R.id.helper_loading);
		View failedView = helperView.findViewById(R.id.helper_load_failed);
		View isEmptyView = helperView.findViewById(R.id.helper_is_empty);

		fram_loading = (FrameLayout) helperView.findViewById(R.id.fram_load);

		mImageView = (ImageView) helperView.findViewById(R.id.loading_img);

		// Frame ids in playback order, preloader_1 through preloader_20; the array is rebuilt on
		// each call.
		images = new int[20];
		images[0] = R.drawable.preloader_1;
		images[1] = R.drawable.preloader_2;
		images[2] = R.drawable.preloader_3;
		images[3] = R.drawable.preloader_4;
		images[4] = R.drawable.preloader_5;
		images[5] = R.drawable.preloader_6;
		images[6] = R.drawable.preloader_7;
		images[7] = R.drawable.preloader_8;
		images[8] = R.drawable.preloader_9;
		images[9] = R.drawable.preloader_10;
		images[10] = R.drawable.preloader_11;
		images[11] = R.drawable.preloader_12;
		images[12] = R.drawable.preloader_13;
		images[13] = R.drawable.preloader_14;
		images[14] = R.drawable.preloader_15;
		images[15] = R.drawable.preloader_16;
		images[16] = R.drawable.preloader_17;
		images[17] = R.drawable.preloader_18;
		images[18] = R.drawable.preloader_19;
		images[19] = R.drawable.preloader_20;
		// The animation is constructed with the image view, the frames, the value 5, the context
		// and the frame layout, and the instance is not kept here.
		new SceneAnimation(mImageView, images, 5, context, fram_loading);

		helperView.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.GONE);
		isEmptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示加载loading(延迟1s显示)
	 */
	public static void showLoading_Delayed(final View helperView) {
		// Arms the delayed display; any later call that sets the tag to false disarms it before
		// the Runnable runs.
		helperView.setTag(true);
		final View loadingView = helperView.findViewById(R.id.helper_loading);
		final View failedView = helperView.findViewById(R.id.helper_load_failed);
		final View isEmptyView = helperView.findViewById(R.id.helper_is_empty);

		// A Handler created with no arguments binds to the calling thread's Looper, so this must
		// be called from a thread that has one, such as the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Example: showLoading_Delayed at 0 ms, then hideLoad_Helper at 500 ms sets the
				// tag false, so at 1000 ms this check fails and nothing is shown.
				if ((Boolean) helperView.getTag()) {
					helperView.setVisibility(View.VISIBLE);
					failedView.setVisibility(View.GONE);
					isEmptyView.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
				}
			}

		}, 1000);
	}

	/**
	 * 隐藏加载loading
	 */
	public static void hideLoad_Helper(View helperView) {
		ImageView view = (ImageView) helperView.findViewById(R.id.loading_img);
		// Clearing the tag cancels any delayed loading or failure display still pending.
		helperView.setTag(false);
		helperView.setVisibility(View.GONE);

	}

	/**
	 * 显示加载未加载成功
	 * 
	 * @param listener
	 */
	public static void showFaild(View helperView, View.OnClickListener listener) {
		View loadingView = helperView.findViewById(R.id.helper_loading);
		View failedView = helperView.findViewById(R.id.helper_load_failed);
		View isEmptyView = helperView.findViewById(R.id.helper_is_empty);

		ImageView image = (ImageView) helperView.findViewById(R.id.is_faild);

		// Here the retry listener goes on the failure image, whereas showLoadFaild_Delayed
		// attaches it to the refresh button.
		image.setOnClickListener(listener);
		helperView.setTag(false);
		helperView.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		isEmptyView.setVisibility(View.GONE);

	}

	public static void changeFailText(View helperView,String tip){
		
		TextView tv = (TextView)helperView.findViewById(R.id.txt_orderstate);
		tv.setText(tip);
	}
	/**
	 * 显示加载未加载成功(延迟1s显示)
	 */
	public static void showLoadFaild_Delayed(final View helperView,
			View.OnClickListener listener) {
		helperView.setTag(true);
		final View loadingView = helperView.findViewById(R.id.helper_loading);
		final View failedView = helperView.findViewById(R.id.helper_load_failed);
		final View isEmptyView = helperView.findViewById(R.id.helper_is_empty);
		// The button is looked up inside the failed view and its listener is set immediately, even
		// if the delayed display is later cancelled.
		Button bt_Refresh = (Button) failedView
				.findViewById(R.id.bt_connect_refresh);
		bt_Refresh.setOnClickListener(listener);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if ((Boolean) helperView.getTag()) {
					helperView.setVisibility(View.VISIBLE);
					failedView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					isEmptyView.setVisibility(View.GONE);
				}
			}

		}, 1000);

	}

	/**
	 * 显示没有数据
	 */
	public static void showIsEmpty(View helperView, View.OnClickListener listerner) {
		View loadingView = helperView.findViewById(R.id.helper_loading);
		View failedView = helperView.findViewById(R.id.helper_load_failed);
		View isEmptyView = helperView.findViewById(R.id.helper_is_empty);

		ImageView image = (ImageView) helperView.findViewById(R.id.iv_is_empty);
		image.setOnClickListener(listerner);
		// Setting the tag false also cancels a pending delayed display, so the empty state wins
		// over it.
		helperView.setTag(false);

		helperView.setVisibility(View.VISIBLE);
		failedView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		isEmptyView.setVisibility(View.VISIBLE);
		System.out.println("showIsEmpty>>>>>>>>>>..");
	}

	/**
	 * 改变Empty View的图片和文字
	 * 
	 * @param imgId
	 * @param msg
	 */
	public static void changeEmptyView(View helperView, Integer imgId,
			String msg) {
		ImageView iv_IsEmptyView = (ImageView) helperView
				.findViewById(R.id.iv_is_empty);
		TextView tv_isEmptyView = (TextView) helperView
				.findViewById(R.id.tv_is_empty);

		// A null argument leaves the current image or text unchanged, so either one can be updated
		// alone.
		if (imgId != null) {
			iv_IsEmptyView.setImageResource(imgId);
		}
		if (msg != null) {
			tv_isEmptyView.setText(msg);
		}
	}

	/**
	 * 显示跳转到优惠券界面
	 * 
	 * @param btnText
	 * @param listener
	 */
	public static void showShipToCoupon(View helperView, String btnText,
			View.OnClickListener listener) {
		Button skipToCoupon = (Button) helperView
				.findViewById(R.id.bt_skip_to_coupon);

		// This only ever makes the button visible; nothing in this class hides it again.
		skipToCoupon.setVisibility(View.VISIBLE);
		if (btnText != null) {
			skipToCoupon.setText(btnText);
		}
		if (listener != null) {
			skipToCoupon.setOnClickListener(listener);
		}

	}

	/**
	 * 改变Loading界面文字内容
	 * 
	 * @param msg
	 */
	public static void changeLoadingText(View helperView, String msg) {
		TextView tv_LoadingText = (TextView) helperView
				.findViewById(R.id.tv_loading_text);
		if (msg != null) {
			tv_LoadingText.setText(msg);
		}
	}

	/**
	 * 改变背景的r.drawable
	 * 
	 * @param res
	 */
	public static void changeBacground(View helperView, int res) {
		// Applies to the whole helper container, behind all three state views.
		helperView.setBackgroundResource(res);
	}

}
