// Stand-in for the yonyou IM SDK's YYIMChat: only the application context is asked of it.
package com.yonyou.sns.im.core;

import android.app.ActivityThread;
import android.content.Context;

public class YYIMChat {
	private static final YYIMChat INSTANCE = new YYIMChat();

	public static YYIMChat getInstance() {
		return INSTANCE;
	}

	public Context getAppContext() {
		return ActivityThread.currentApplication();
	}
}
