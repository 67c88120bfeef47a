// Stand-in for the Bmob IM SDK class BmobChat: the local JSON store delivers messages as they are sent, so there is nothing to poll.
package cn.bmob.im;

import android.content.Context;

public class BmobChat {
	private static final BmobChat INSTANCE = new BmobChat();

	public static BmobChat getInstance(Context context) {
		return INSTANCE;
	}

	public void startPollService(int seconds) {
	}

	public void stopPollService() {
	}
}
