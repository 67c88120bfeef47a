package com.torbetec.car.discover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;

import java.util.function.BooleanSupplier;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The discover tests' steps: open a row of 发现, wait for an HTTP answer, confirm a dialog. */
class Discover {

	/** Shows 发现 on the main screen, taps the row and answers the intent it starts. */
	static Intent row(int rowId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		((RadioButton) main.findViewById(R.id.radio_zhoubian)).setChecked(true);
		TestSupport.idle();
		main.findViewById(rowId).performClick();
		TestSupport.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Idles the main looper until the condition holds (HTTP answers come from a background thread). */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		TestSupport.idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Taps the positive button of the dialog on screen. */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
	}

	static String dialogMessage() {
		return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/** The first row of the table (named by its class) whose key equals the value, as the store keeps it. */
	static JsonObject row(Class<?> table, String key, String value) {
		return BmobStore.row(BmobStore.load(TestSupport.context(), BmobStore.table(table)), key, value);
	}

}
