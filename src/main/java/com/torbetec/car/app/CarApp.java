/*
 * Application object that, on process start, publishes itself and common handles through static
 * fields. These are the context, default preferences, files folder and image temp folder. onCreate
 * also configures Universal Image Loader and copies the bundled car database if it is absent. The
 * static fields are set only in onCreate, so they read null before it runs. The class keeps the
 * remembered login in default preferences, holds the contact list in memory, and lazily creates a
 * preference helper and the notification sound player.
 */
package com.torbetec.car.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import cn.bmob.im.bean.BmobChatUser;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbetec.car.activity.R;
import com.torbetec.car.utils.ImageLoadOptions;
import com.torbetec.car.utils.SharePreferenceUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class CarApp extends Application {

	public static CarApp mInstance;
	public static Context appContext;
	public static SharedPreferences mSharedPreferences;
	public static File baseDir;
	public static File imgTmpDir;
	public static String cityName;

	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";

	private SharePreferenceUtil mSpUtil;
	private MediaPlayer mMediaPlayer;
	/**
	 * Held in memory only; logout sets it to null.
	 */
	private Map<String, BmobChatUser> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		appContext = getApplicationContext();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		baseDir = getFilesDir();
		// tmp/imgs under the files folder; mkdirs has no effect when it already exists.
		imgTmpDir = new File(baseDir, "tmp/imgs");
		imgTmpDir.mkdirs();
		ImageLoader.getInstance().init(ImageLoadOptions.getImageLoaderConfig(this));
		// Runs on the main thread during startup, so a launch that needs the copy waits for it.
		copyCarDb();
	}

	public static CarApp getmInstance() {
		return mInstance;
	}

	/** Copies the brand database (res/raw/car) to car.db on first start; DBHelper opens it. */
	private void copyCarDb() {
		File db = getDatabasePath("car.db");
		// An existing car.db is kept as is, even if its contents differ from the bundled resource.
		if (db.exists()) {
			return;
		}
		// Creates the databases folder, which may not exist before any database has been opened.
		db.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getResources().openRawResource(R.raw.car);
			out = new FileOutputStream(db);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Closed inside the try so write errors reach the catch; closeQuietly closes again,
			// which has no effect on a closed stream.
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is deleted so the next start copies again rather than opening a
			// truncated file.
			db.delete();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void rememberMe(String username, String password) {
		mSharedPreferences.edit().putString(KEY_USERNAME, username)
				.putString(KEY_PASSWORD, password).commit();
	}

	public String getCUserName() {
		// Returns null when no username was stored.
		return mSharedPreferences.getString(KEY_USERNAME, null);
	}

	public String getCUserPass() {
		return mSharedPreferences.getString(KEY_PASSWORD, null);
	}

	/** Clears the app-level login: the remembered password and the contact list. */
	public void logout() {
		// Only the password is removed, so getCUserName still returns the username after logout.
		mSharedPreferences.edit().remove(KEY_PASSWORD).commit();
		contactList = null;
	}

	public void setContactList(Map<String, BmobChatUser> contactList) {
		this.contactList = contactList;
	}

	/**
	 * Created once on first use; synchronized so concurrent first calls share one instance.
	 */
	public synchronized SharePreferenceUtil getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, getPackageName() + "_sharedinfo");
		}
		return mSpUtil;
	}

	public synchronized MediaPlayer getMediaPlayer() {
		if (mMediaPlayer == null) {
			// MediaPlayer.create returns null when creation fails; a null result is retried on the
			// next call.
			mMediaPlayer = MediaPlayer.create(this, R.raw.notify);
		}
		return mMediaPlayer;
	}
}
