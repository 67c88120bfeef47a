/*
 * Covers two pages with fixed content: the badge explanations reached from a seller's page, and
 * the in-app web page opened for an ad link. The web test drives the WebView's clients by hand
 * through Robolectric shadows. It checks the header title and how the back button walks the page
 * history.
 */
package com.torbetec.car.account;

import static com.torbetec.car.account.Screens.click;
import static com.torbetec.car.account.Screens.open;
import static com.torbetec.car.account.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CommenWebActivity;
import com.torbetec.car.activity.LevelInfoActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SalerInfoActivity;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/** A seller's page → the level badges → 认证介绍 with its five texts. */
	@Test
	public void levelInfoExplainsTheBadges() {
		User seller = TestSupport.signUp("13200000001", "secret1", 0);
		Intent toSeller = new Intent(TestSupport.context(), SalerInfoActivity.class).putExtra("user", seller);
		// Opens the seller page with that intent, taps its badge row and opens the screen the tap
		// started.
		LevelInfoActivity info = open(LevelInfoActivity.class, click(open(SalerInfoActivity.class, toSeller), R.id.lin_ic_pic));
		// Each label is compared with its string resource, so the test follows the resource text
		// if that text changes.
		assertEquals(info.getString(R.string.level_fache), text(info, R.id.tv_fache_level_info));
		assertEquals(info.getString(R.string.level_baozheng), text(info, R.id.tv_baozheng_level_info));
		assertEquals(info.getString(R.string.level_jiaoyi), text(info, R.id.tv_jiaoyi_level_info));
		assertEquals(info.getString(R.string.info_baozhang), text(info, R.id.tv_baozhang_info));
		assertEquals(info.getString(R.string.info_renzheng), text(info, R.id.tv_renzheng_info));
	}

	/** An ad's link opens in the app; the title follows the page, back returns to the page before, then closes. */
	@Test
	public void webPageShowsTheUrlAndGoesBack() {
		Intent fromAd = new Intent(TestSupport.context(), CommenWebActivity.class).putExtra("url", "http://carshare.example/ad.html");
		CommenWebActivity web = open(CommenWebActivity.class, fromAd);
		WebView view = (WebView) web.findViewById(R.id.fragment_webview);
		assertEquals("http://carshare.example/ad.html", shadowOf(view).getLastLoadedUrl());
		// Calling the chrome client directly stands in for a page reporting its title, which the
		// header is expected to show.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "活动");
		assertEquals("活动", text(web, R.id.header_htv_subtitle));

		// Simulates tapping a link to car.html. The first back must then return to ad.html and
		// keep the activity open, and only a second back closes it.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://carshare.example/car.html");
		click(web, R.id.header_layout_leftview_container);
		assertEquals("http://carshare.example/ad.html", shadowOf(view).getLastLoadedUrl());
		assertFalse(web.isFinishing());
		click(web, R.id.header_layout_leftview_container);
		assertTrue(web.isFinishing());
	}
}
