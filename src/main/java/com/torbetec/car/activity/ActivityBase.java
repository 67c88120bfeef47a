package com.torbetec.car.activity;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.bmob.im.BmobUserManager;

import com.torbetec.car.domain.User;

/** Base of the main screen: browsing needs no login, and the user is read again on each return. */
public class ActivityBase extends BaseFragmenActivity {

	@Override
	protected void onResume() {
		super.onResume();
		currentUser = BmobUserManager.getInstance(this).getCurrentUser(User.class);
	}

	public void ShowToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void ShowToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/** The screen size in pixels, read as MainActivity.getScreenSize(). */
	public static Point getScreenSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}
