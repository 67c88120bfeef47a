// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: show() opens the system share chooser
// (Intent.ACTION_SEND) with the title and text; the other settings have no platform to go to.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private String title;
	private String text;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, title));
	}

	public void setNotification(int icon, String title) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitleUrl(String url) {
	}

	public void setImagePath(String path) {
	}

	public void setImageUrl(String url) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void setCallback(PlatformActionListener callback) {
	}
}
