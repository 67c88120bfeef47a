package com.torbetec.car.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.bmob.im.BmobUserManager;

import com.torbetec.car.domain.User;

/** Base of the screens that hold fragments; currentUser is null for a guest. */
public class BaseFragmenActivity extends FragmentActivity {

	protected User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentUser = BmobUserManager.getInstance(this).getCurrentUser(User.class);
	}
}
