/*
 * Tests the ID verification upload. Submitting without photos is refused; then two photos picked
 * through the album flow are uploaded, and a UserCredit row with state 0 is stored for the current
 * user. pick builds a real image in the media store and walks the row, popup, album and photo
 * grid. answer hands each finished screen's result back to its caller, innermost first. A second
 * user then sees an empty status and gets a separate row, appended after the first.
 */
package com.torbetec.car.account;

import static com.torbetec.car.account.Screens.click;
import static com.torbetec.car.account.Screens.open;
import static com.torbetec.car.account.Screens.text;
import static com.torbetec.car.account.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.widget.GridView;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ShenFenRZActivity;
import com.torbetec.car.album.AlbumPhotoActivity;
import com.torbetec.car.domain.User;
import com.torbetec.car.multiselectpic.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ShenFenRZTest {

	/**
	 * 个人中心 → 认证: both photos are needed; picked from the album they are uploaded and the record
	 * waits for review. A user who logs in next on the phone gets a record of their own.
	 */
	@Test
	public void uploadsBothPhotosForReview() throws Exception {
		User first = TestSupport.signUp("13300000001", "secret1", 0);
		ShenFenRZActivity rz = open(ShenFenRZActivity.class, click(Screens.myPage(), R.id.layout_renzheng));
		click(rz, R.id.wancheng_btn);
		assertEquals("请上传相关认证材料", toast());
		submit(rz);
		assertEquals("上传成功，请等待审核！", toast());
		assertTrue(rz.isFinishing());
		JsonObject credit = credits().get(0).getAsJsonObject();
		assertEquals(first.getObjectId(), credit.get("userId").getAsString());
		assertEquals(0, credit.get("state").getAsInt());
		// The local store records both photos as file: URLs.
		assertTrue(credit.get("urlCard").getAsString().startsWith("file:"));
		assertTrue(credit.get("urlPaper").getAsString().startsWith("file:"));
		ShenFenRZActivity again = open(ShenFenRZActivity.class, new Intent(rz, ShenFenRZActivity.class));
		// Reopening the screen for the same user shows the pending status stored in the row.
		assertEquals("审核中", text(again, R.id.tip_up));

		TestSupport.logout();
		User second = TestSupport.signUp("13300000002", "secret2", 0);
		ShenFenRZActivity other = open(ShenFenRZActivity.class, new Intent(rz, ShenFenRZActivity.class));
		// The pending status belongs to the first user; the second user, with no row yet, sees an
		// empty tip.
		assertEquals("", text(other, R.id.tip_up));
		submit(other);
		assertEquals(2, credits().size());
		assertEquals(first.getObjectId(), credits().get(0).getAsJsonObject().get("userId").getAsString());
		// Rows keep insertion order, so index 1 belongs to the second user.
		assertEquals(second.getObjectId(), credits().get(1).getAsJsonObject().get("userId").getAsString());
	}

	private static JsonArray credits() {
		return BmobStore.load(TestSupport.context(), "UserCredit");
	}

	/** Picks a photo for each slot through the album, then taps 完成. */
	private static void submit(ShenFenRZActivity rz) throws Exception {
		pick(rz, R.id.shouchi_layout, "card.png");
		assertEquals("已添加", text(rz, R.id.shanchuan_tip1));
		pick(rz, R.id.tonghang_layout, "paper.png");
		assertEquals("已添加", text(rz, R.id.shanchuan_tip2));
		click(rz, R.id.wancheng_btn);
	}

	/** Row → popup → album (the photo added to the media store) → the photo → 确定, answered back as the album does. */
	private static void pick(ShenFenRZActivity rz, int row, String name) throws Exception {
		ContentValues v = new ContentValues();
		v.put(Media.DISPLAY_NAME, name);
		v.put(Media.MIME_TYPE, "image/png");
		// Inserting into the media store gives a row whose DATA column is a file path; a real 40
		// by 30 PNG is written there so the album has an image to show.
		Uri photo = rz.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
		Cursor c = rz.getContentResolver().query(photo, new String[] { Media.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		// The path's folder may not exist yet, and FileOutputStream would throw without it.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		rz.findViewById(row).performClick();
		// The row opens a popup window, and its item_popupwindows_camera entry is the one that
		// leads to the album, started for a result with max_num 1.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		TestSupport.idle();
		IntentForResult toAlbum = shadowOf(rz).getNextStartedActivityForResult();
		assertEquals(1, toAlbum.intent.getIntExtra("max_num", 0));
		AlbumPhotoActivity album = open(AlbumPhotoActivity.class, toAlbum.intent);
		GridView albums = (GridView) album.findViewById(R.id.album_gridview);
		// Position 0 is the first album in the grid.
		albums.performItemClick(null, 0, 0);
		IntentForResult toPhotos = shadowOf(album).getNextStartedActivityForResult();
		PhotoActivity photos = open(PhotoActivity.class, toPhotos.intent);
		GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
		// getView builds a fresh cell from the adapter rather than using the one on screen.
		// Clicking that cell selects the first photo, so the adapter must attach its click handler
		// while it builds the cell.
		grid.getAdapter().getView(0, null, grid).performClick();
		TestSupport.idle();
		photos.findViewById(R.id.btn_sure).performClick();
		// Robolectric does not deliver results on its own, so they are passed back by hand,
		// innermost first: photos to album, then album to the upload screen.
		answer(album, toPhotos, photos);
		answer(rz, toAlbum, album);
	}

	/**
	 * Asserts that the callee has finished, then gives the caller the callee's result code and
	 * intent, matched to the original request, and runs the main-thread work that follows.
	 */
	private static void answer(Activity caller, IntentForResult request, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(),
				shadowOf(callee).getResultIntent());
		TestSupport.idle();
	}
}
