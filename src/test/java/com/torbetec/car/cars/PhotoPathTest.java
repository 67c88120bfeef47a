/*
 * Covers the photo paths behind selling a car. One flow goes through the album screen, a fake
 * media store and the multi-select grid, where the album caps the selection at max_num. The other
 * previews a photo already chosen in Bimp.drr, draws on it, saves the result and deletes photos
 * until the preview closes. Bimp.drr is a static list shared by these screens, so it is cleared
 * after each test.
 */
package com.torbetec.car.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CanvasDrawActivity;
import com.torbetec.car.activity.PhotoActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SellCarActivity;
import com.torbetec.car.album.AlbumPhotoActivity;
import com.torbetec.car.utils.Bimp;
import com.yonyou.sns.im.entity.album.YYPhotoItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoPathTest {

	/** The phone's media store: two photos in one album. */
	public static class Media extends ContentProvider {
		/**
		 * Set before the provider is registered. Each query lists these paths.
		 */
		static String[] paths;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			for (int i = 0; i < paths.length; i++) {
				// MatrixCursor needs one value per requested column, so the caller must ask for
				// exactly six columns. Every row has the same trailing values, which puts all
				// photos in one album.
				c.addRow(new Object[] { "p" + i, paths[i], null, String.valueOf(i + 1), "7", "Camera" });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@After
	public void clear() {
		// Bimp.drr is static and would otherwise carry photos into the next test.
		Bimp.drr.clear();
	}

	@Test
	public void albumPicksPhotosUpToTheMaximum() throws Exception {
		Media.paths = new String[] { Cars.photo("a.jpg").getPath(), Cars.photo("b.jpg").getPath() };
		// Registers the fake provider under the authority media.
		Robolectric.setupContentProvider(Media.class, "media");
		// max_num 1 caps how many photos the album screen hands back.
		Intent in = new Intent(TestSupport.context(), AlbumPhotoActivity.class).putExtra("max_num", 1);
		AlbumPhotoActivity album = Robolectric.buildActivity(AlbumPhotoActivity.class, in).setup().get();
		GridView albums = (GridView) album.findViewById(R.id.album_gridview);
		// Both rows share their album values, so the album grid shows one album.
		assertEquals(1, albums.getAdapter().getCount());
		albums.performItemClick(null, 0, 0);
		Intent grid = shadowOf(album).getNextStartedActivity();

		com.torbetec.car.multiselectpic.PhotoActivity pick = Robolectric
				.buildActivity(com.torbetec.car.multiselectpic.PhotoActivity.class, grid).setup().get();
		GridView photos = (GridView) pick.findViewById(R.id.photo_gridview);
		// A view is built for each cell and clicked, which selects both photos. The sure button
		// then counts 2.
		photos.getAdapter().getView(0, null, photos).performClick();
		photos.getAdapter().getView(1, null, photos).performClick();
		TestSupport.idle();
		assertEquals("确定(2)", ((TextView) pick.findViewById(R.id.btn_sure)).getText().toString());
		pick.findViewById(R.id.btn_sure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

		// Given two photos with a cap of 1, the album keeps the first, shows the limit toast and
		// finishes with that one photo as its result.
		shadowOf(album).receiveResult(grid, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertTrue(album.isFinishing());
		assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
		ArrayList<?> chosen = (ArrayList<?>) shadowOf(album).getResultIntent().getSerializableExtra("ALBUM_PHOTOS");
		assertEquals(1, chosen.size());
		assertEquals(Media.paths[0], ((YYPhotoItem) chosen.get(0)).getPhotoPath());
	}

	@Test
	public void aChosenPhotoCanBeMarkedUpOrRemoved() throws Exception {
		TestSupport.signUp("13800000001", "pw", 0);
		String a = Cars.photo("a.jpg").getPath();
		String b = Cars.photo("b.jpg").getPath();
		// Two photos are preloaded as if already chosen for the sell screen.
		Bimp.drr.add(a);
		Bimp.drr.add(b);
		SellCarActivity sell = Robolectric.buildActivity(SellCarActivity.class).setup().get();
		((GridView) sell.findViewById(R.id.noScrollgridview)).performItemClick(null, 1, 1);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.ll_bt_ok).performClick();
		Intent preview = shadowOf(sell).getNextStartedActivity();
		assertEquals(1, preview.getIntExtra("ID", -1));

		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, preview).setup().get();
		photo.findViewById(R.id.photo_bt_tumo).performClick();
		Intent draw = shadowOf(photo).getNextStartedActivity();
		CanvasDrawActivity canvas = Robolectric.buildActivity(CanvasDrawActivity.class, draw).setup().get();
		// Saving the drawing replaces entry 1 with a new file whose name ends in b.JPEG, and entry
		// 0 is left as it was.
		canvas.findViewById(R.id.photo_canvas_bt_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(canvas).getResultCode());
		assertEquals(a, Bimp.drr.get(0));
		assertTrue(Bimp.drr.get(1).endsWith("b.JPEG"));

		// Delete removes the shown photo. The preview stays open while one photo remains and
		// finishes once the last one is deleted.
		photo.findViewById(R.id.photo_bt_del).performClick();
		assertEquals(1, Bimp.drr.size());
		assertFalse(photo.isFinishing());
		photo.findViewById(R.id.photo_bt_del).performClick();
		assertTrue(photo.isFinishing());
	}
}
