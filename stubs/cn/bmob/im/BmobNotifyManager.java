// Stand-in for the Bmob IM SDK class BmobNotifyManager: posts the notification through the platform's NotificationManager.
package cn.bmob.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BmobNotifyManager {
	private final Context context;

	private BmobNotifyManager(Context context) {
		this.context = context;
	}

	public static BmobNotifyManager getInstance(Context context) {
		return new BmobNotifyManager(context.getApplicationContext());
	}

	public void showNotify(boolean voice, boolean vibrate, int icon, String ticker, String title, String content, Class<?> target) {
		showNotifyWithExtras(voice, vibrate, icon, ticker, title, content, new Intent(context, target));
	}

	public void showNotifyWithExtras(boolean voice, boolean vibrate, int icon, String ticker, String title, String content, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("bmob", "消息", NotificationManager.IMPORTANCE_DEFAULT));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int defaults = (voice ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
		nm.notify(0, new Notification.Builder(context, "bmob").setSmallIcon(icon).setTicker(ticker).setContentTitle(title)
				.setContentText(content).setContentIntent(pi).setAutoCancel(true).setDefaults(defaults).build());
	}
}
