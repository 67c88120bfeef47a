/*
 * Settings screen that shows the installed version and sends taps on five rows through onClick.
 * The rows lead to profile editing, an update check, feedback, one-click sharing and an about page
 * opened in the browser. The quit button opens a confirmation dialog, and its confirm handler logs
 * the user out of Bmob and the app before finishing. setInfo is the only path here that checks
 * currentUser, and it sends a signed-out user to LoginActivity instead of the profile editor.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torbetec.car.R;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.view.DialogTips;

/**
 * @ClassName: SetUpActivity
 * @Description:个人信息(设置)
 * 
 */
public class SetUpActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout relMyInfo;
	private RelativeLayout rl_set_renew, rl_set_procedure, rl_share_app,
			rl_set_aboutus;
	private TextView tvVersion;
	Button btn_quit;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set);
		mContext = this;
		initTopBarForLeft("设置");

		tvVersion = (TextView) findViewById(R.id.tv_version_num);
		// getVersion reads mContext, so this call must stay after the assignment above.
		tvVersion.setText("version:" + getVersion());

		relMyInfo = (RelativeLayout) findViewById(R.id.rl_set_info);
		rl_set_renew = (RelativeLayout) findViewById(R.id.rl_set_renew);
		rl_set_procedure = (RelativeLayout) findViewById(R.id.rl_set_procedure);
		rl_share_app = (RelativeLayout) findViewById(R.id.rl_share_app);
		rl_set_aboutus = (RelativeLayout) findViewById(R.id.rl_set_aboutus);
		relMyInfo.setOnClickListener(this);
		rl_set_renew.setOnClickListener(this);
		rl_set_procedure.setOnClickListener(this);
		rl_share_app.setOnClickListener(this);
		rl_set_aboutus.setOnClickListener(this);
		btn_quit = (Button) findViewById(R.id.btn_quit);
		btn_quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showBackDialog();
			}
		});
	}

	/**
	 * Looks up this app's own package in the package manager and returns its versionName. If the
	 * lookup throws, the label shows a not-available text instead of onCreate failing.
	 */
	public String getVersion() {
		String info = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(
					mContext.getPackageName(), 0);
			info = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			info = "没有获取到";
		}
		return info;
	}

	// 退出
	private void showBackDialog() {
		final DialogTips dialog = new DialogTips(SetUpActivity.this, "退出",
				"是否退出该账户？", "确定", true, true);
		dialog.setCancel(false);
		dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dialog.dismiss();

				// The Bmob session is logged out first, then CarApp's logout runs, and only after
				// both calls does the screen finish.
				BmobUser.logOut(SetUpActivity.this);
				CarApp.getmInstance().logout();
				Toast.makeText(SetUpActivity.this, "退出成功", 1000).show();
				SetUpActivity.this.finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 分享给好友
	public void shareToFriend() {
		// ShareSDK is initialised on every share tap, before OnekeyShare is built. The title link,
		// text link, share URL and site URL all point to the same download page, and the share
		// text is the title followed by that link.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		String title = "同行车，同行有你，一路同行！";
		// 通知栏图标和文字
		oks.setNotification(R.drawable.logo, title);
		// title标题
		oks.setTitle(title);
		oks.setTitleUrl("http://www.carapp.example/m/weixinqq.html");
		// text是分享文本
		String url = "http://www.carapp.example/m/weixinqq.html";
		String text = title + " 下载地址：" + url;
		oks.setText(text);

		oks.setImagePath(AppConstants.ShareIcon);// 本地图片地址

		// 分享链接
		oks.setUrl(url);
		// comment是对这条分享的评论
		oks.setComment("同行车，同行有你，一路同行！！！");
		// site是分享此内容的网站名称
		oks.setSite("同行车讯");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
	}

	// 个人信息
	public void setInfo() {
		// currentUser comes from BaseActivity. When it is null, the user is told to log in and
		// LoginActivity opens on top of this screen, which stays on the back stack.
		if (currentUser == null) {
			Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		} else {
			startAnimActivity(SetMyInfoActivity.class);
		}
	}

	// 消息提醒
	public void message() {
		Toast.makeText(this, "暂无消息", Toast.LENGTH_SHORT).show();
	}

	// 清理
	public void qingli() {
		Toast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
	}

	// 检查更新
	public void update() {
		BmobUpdateAgent.forceUpdate(this);
	}

	// 用户反馈
	public void yonghufankui() {
		Intent intent = new Intent(this, AdviceActivity.class);
		startActivity(intent);
	}

	// 关于我们
	public void aboutus() {
		// The about row opens the same page used for sharing, through an ACTION_VIEW intent that
		// the installed browser handles.
		Uri uri = Uri.parse("http://www.carapp.example/m/weixinqq.html");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		// Each clickable row id maps to one action, and any other id does nothing; the quit button
		// has its own listener.
		switch (v.getId()) {
		case R.id.rl_set_info:
			setInfo();
			break;
		case R.id.rl_set_renew:
			update();
			break;
		case R.id.rl_set_procedure:
			yonghufankui();
			break;
		case R.id.rl_share_app:
			shareToFriend();
			break;
		case R.id.rl_set_aboutus:
			aboutus();
			break;
		default:
			break;
		}
	}

}
