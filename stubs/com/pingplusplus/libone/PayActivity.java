// Stand-in for Ping++'s com.pingplusplus.libone.PayActivity: posts the bill to the caller's billing URL
// and always answers unpaid: result 101 with "code" 0 (cancelled) when the billing server answered,
// -1 (failed) when it could not be reached. No payment channel exists here.
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PayActivity extends Activity {
	public static boolean SHOW_CHANNEL_WECHAT;
	public static boolean SHOW_CHANNEL_UPMP;
	public static boolean SHOW_CHANNEL_BFB;
	public static boolean SHOW_CHANNEL_ALIPAY;

	public static void CallPayActivity(Activity activity, String bill, String url) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("bill", bill);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String bill = getIntent().getStringExtra("bill");
		final String url = getIntent().getStringExtra("url");
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int code;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(bill.getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 0 : -1;
					conn.disconnect();
				} catch (IOException e) {
					code = -1;
				}
				final int result = code;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						setResult(101, new Intent().putExtra("code", result));
						finish();
					}
				});
			}
		}.start();
	}
}
