package com.torbetec.car.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Opens screens the way a user reaches them, types, clicks, and reads the SMS outbox. */
class Screens {

	/** A new main screen showing its 个人中心 tab. */
	static MainActivity myPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		((RadioButton) main.findViewById(R.id.radio_user)).setChecked(true);
		TestSupport.idle();
		return main;
	}

	/** Clicks the view and answers the activity that the click starts, if any. */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		TestSupport.idle();
		return a;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits (at most 5 s) for the code texted to phone, as a person reads it in the outbox. */
	static String smsCode(String phone) throws Exception {
		File outbox = new File(TestSupport.context().getFilesDir(), "sms_outbox.txt");
		for (int i = 0; i < 100; i++) {
			TestSupport.idle();
			if (outbox.exists() && "发送验证码成功！".equals(toast())) {
				List<String> lines = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8);
				String[] f = lines.get(lines.size() - 1).split("\t");
				if (f[1].equals(phone)) {
					return f[3].split(",")[0];
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no code texted to " + phone);
	}
}
