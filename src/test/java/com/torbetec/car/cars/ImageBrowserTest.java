/*
 * Checks the photo browser. An admin viewing a car's photos can make the shown photo the car's
 * cover, and a long press on a photo saves it into the album folder. browse() packs the photo
 * list, the starting position and the car into the intent the browser reads.
 */
package com.torbetec.car.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.ImageBrowserActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.DownLoadImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

	/**
	 * The photo urls go under photos, the starting page under position, and the car under cd.
	 */
	private static Intent browse(CarDetail car, ArrayList<String> photos, int position) {
		return new Intent(TestSupport.context(), ImageBrowserActivity.class).putStringArrayListExtra("photos", photos)
				.putExtra("position", position).putExtra("cd", car);
	}

	@Test
	public void adminSetsTheShownPhotoAsTheCover() throws Exception {
		User admin = TestSupport.signUp("13900000009", "pw", 0);
		// The admin flag is stored before the browser opens, since the header button is hidden
		// when no car and no admin are present.
		admin.setIsAdmin(true);
		admin.update(TestSupport.context(), null);
		TestSupport.idle();
		CarDetail car = Cars.car(admin, "大众 朗逸", 1);
		ArrayList<String> photos = new ArrayList<String>();
		photos.add("file:/one.jpg");
		photos.add("file:/two.jpg");
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse(car, photos, 1)).setup().get();
		// The browser opened at position 1, so the cover becomes the second url.
		browser.findViewById(R.id.header_ib_imagebutton).performClick();
		TestSupport.idle();
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("file:/two.jpg", BmobStore.all(TestSupport.context(), CarDetail.class).get(0).getCarPic());
	}

	@Test
	public void aLongPressDownloadsThePhoto() throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(Uri.fromFile(Cars.photo("a.jpg")).toString());
		// No car is passed here, and the cover button stays hidden.
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class,
				new Intent().putStringArrayListExtra("photos", photos)).setup().get();
		TestSupport.idle();
		assertTrue(browser.findViewById(R.id.header_ib_imagebutton).getVisibility() != View.VISIBLE);
		ViewGroup pager = (ViewGroup) browser.findViewById(R.id.pagerview);
		// A long press on the first page's photo asks for confirmation, and confirming starts the
		// download.
		pager.getChildAt(0).findViewById(R.id.photoview).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		// The download runs off the main thread, so this polls for its toast the same way
		// CarDetailsTest waits for loading.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast carries the saved path after its prefix. The file at that path must be
		// non-empty.
		assertTrue(toast, toast.startsWith("图片已保存到：" + DownLoadImage.ALBUM_PATH));
		assertTrue(new File(toast.substring("图片已保存到：".length())).length() > 0);
	}
}
