/*
 * Runs the app's main screen inside Robolectric with the local servers up and waits for background
 * replies to land. It then walks the visible views depth-first, printing their text, and measures,
 * lays out and draws the same view tree into a 720×1280 PNG under target.
 */
package com.torbetec.car;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetec.car.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import server.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The host's part: the manifest's CarApp and MainActivity under Robolectric; prints the screen and saves a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		LocalServers.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Twenty rounds of idling the main looper, with a 100 ms sleep in each, give work on other
		// threads about two seconds to post its results back before the screen is read.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View root = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getSimpleName());
		print(root);
		// EXACTLY specs make the layout independent of the emulated display, and the bitmap below
		// uses the same 720 by 1280 size so the whole tree fits.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder is not there.
		File out = new File("target/start-screen.png");
		FileOutputStream os = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screen saved: " + out.getAbsolutePath());
	}

	/**
	 * A view that is not VISIBLE is skipped along with its whole subtree. Buttons and edit fields
	 * print too, because they extend TextView, and children print in index order.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
		}
	}
}
