/*
 * Starts the main screen under Robolectric and checks its five bottom tabs. Each tab must carry
 * the expected label, and once checked it must put that same label in the title bar.
 */
package com.torbetec.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbetec.car.app.CarApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsThroughTheManifestWithFiveTabs() {
		// The application built from the manifest is CarApp, so the screen is created inside the
		// app's own Application object.
		assertTrue(RuntimeEnvironment.getApplication() instanceof CarApp);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		int[] ids = { R.id.radio_main, R.id.radio_qiugou, R.id.radio_zhuanrang, R.id.radio_zhoubian, R.id.radio_user };
		String[] titles = { "找车", "求购", "转车", "发现", "个人中心" };
		for (int i = 0; i < ids.length; i++) {
			RadioButton tab = (RadioButton) main.findViewById(ids[i]);
			assertEquals(titles[i], tab.getText().toString());
			// Checking a tab and then idling the main looper lets posted tab-change work run
			// before the title is read. Without the idle, the title could still show the previous
			// tab.
			tab.setChecked(true);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(titles[i], ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		}
	}
}
