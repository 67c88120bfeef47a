/*
 * Provides a base for fragments that need the logged-in user, a shared toast, a blocking progress
 * dialog and helpers for switching threads. onCreate stores the application context in a static
 * field, and the static ShowToast depends on it, so it must run before any toast is shown.
 * currentUser is read again on each resume to pick up changes made elsewhere.
 */
package com.torbetec.car.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import cn.bmob.im.BmobUserManager;

import com.torbetec.car.domain.User;

public abstract class BaseFragment extends Fragment {

	protected View contentView;
	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper, normally the
	 * main thread.
	 */
	private Handler handler = new Handler();
	public void runOnWorkThread(Runnable action) {
		// Each call starts a new thread, with no pooling or queue.
		new Thread(action).start();
	}

	public void runOnUiThread(Runnable action) {
		handler.post(action);
	}

	ProgressDialog proDialog;

	/**
	 * A static field shared by every subclass, filled with the application context so it stays
	 * valid after a fragment's activity is gone.
	 */
	private static Context mcontext;
	public BmobUserManager userManager;
	public User currentUser;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = getActivity().getApplicationContext();
		userManager = BmobUserManager.getInstance(mcontext);
		currentUser = userManager.getCurrentUser(User.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		currentUser = userManager.getCurrentUser(User.class);
	}

	/**
	 * One Toast is shared by all fragments. Later calls only change its text, so the duration
	 * chosen when it was first created stays in effect.
	 */
	static Toast mToast;

	public static void ShowToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mcontext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}

		mToast.show();
	}

	public void ShowToast(int text) {
		if (mToast == null) {
			mToast = Toast.makeText(mcontext, text, Toast.LENGTH_LONG);
		} else {
			mToast.setText(text);
		}

		mToast.show();
	}

	public void showDialog() {
		try {
			// The dialog cannot be cancelled by the user, so it stays up until closeDialog is
			// called.
			proDialog = ProgressDialog.show(getActivity(), "上传", "正在上传,请稍等...",
					true, false);
			proDialog.setContentView(R.layout.progressdialog);
			proDialog.setCanceledOnTouchOutside(false);
			proDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("showdialog eroo >>" + e.toString());
		}

	}

	public void closeDialog() {
		if (proDialog != null) {
			proDialog.dismiss();
		}

	}

	public void startAnimActivity(Intent intent) {
		startActivity(intent);
	}

	public void startAnimActivity(Class<?> cla) {
		getActivity().startActivity(new Intent(getActivity(), cla));
	}

}
