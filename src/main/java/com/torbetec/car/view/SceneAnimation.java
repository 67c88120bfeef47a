package com.torbetec.car.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Plays frames on an ImageView in a loop, duration ms each, until the frame layout holding it is
 * no longer shown or a newer animation takes the view (kept as its tag).
 */
public class SceneAnimation {
	private ImageView view;
	private int[] frames;
	private int duration;
	private FrameLayout frame;

	public SceneAnimation(ImageView view, int[] frames, int duration, Context context, FrameLayout frame) {
		this.view = view;
		this.frames = frames;
		this.duration = duration;
		this.frame = frame;
		view.setTag(this);
		view.setImageResource(frames[0]);
		play(1);
	}

	private void play(final int index) {
		view.postDelayed(new Runnable() {
			public void run() {
				if (view.getTag() != SceneAnimation.this || (view.getWindowToken() != null && !frame.isShown())) {
					return;
				}
				view.setImageResource(frames[index]);
				play((index + 1) % frames.length);
			}
		}, duration);
	}
}
