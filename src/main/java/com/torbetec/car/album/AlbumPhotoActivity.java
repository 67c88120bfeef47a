/*
 * Adds a camera shortcut to the multi-select album screen. The menu item inserts an empty
 * MediaStore image row and hands its URI to the camera app as the output. That URI is kept across
 * recreation through the saved state. When the camera returns, the file path is read back from the
 * row, or the row is deleted if the shot was cancelled. Album results with request code 4 are
 * trimmed to max_num and wrapped as YYPhotoItem; other results go to PhotoAlbumActivity.
 */
package com.torbetec.car.album;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.torbetec.car.activity.R;
import com.torbetec.car.multiselectpic.PhotoAlbumActivity;
import com.yonyou.sns.im.entity.album.YYPhotoItem;

import java.util.ArrayList;

/**
 * The album picker (PhotoAlbumActivity) as its callers read it: extra max_num caps the photos;
 * chosen photos come back as ALBUM_PHOTOS (ArrayList of YYPhotoItem), a photo taken with the
 * camera (menu 拍照) as result code 99 with CAMERA_FILE_PATH.
 */
public class AlbumPhotoActivity extends PhotoAlbumActivity {
	public static final int RESULT_CAMERA = 99;
	/**
	 * onActivityResult handles album picks only for results arriving with this request code.
	 */
	private static final int REQ_ALBUM = 4;
	private static final int REQ_CAMERA = 5;
	/**
	 * The MediaStore row the camera writes into. It is saved in onSaveInstanceState because the
	 * activity can be recreated while the camera app is in front.
	 */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
		setTitle(R.string.album_title);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An empty row is inserted first so the camera app has a content URI to write the
		// full-size picture into.
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, REQ_CAMERA);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CAMERA) {
			if (resultCode == RESULT_OK) {
				// Reads the file path MediaStore recorded for the row the camera filled.
				Cursor c = getContentResolver().query(cameraUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				String path = c.moveToFirst() ? c.getString(0) : null;
				c.close();
				setResult(RESULT_CAMERA, new Intent().putExtra("CAMERA_FILE_PATH", path));
				finish();
			} else if (cameraUri != null) {
				// A cancelled shot leaves an empty row behind, so it is removed.
				getContentResolver().delete(cameraUri, null, null);
			}
			// Camera results stop here and are not passed to the parent.
			return;
		}
		// Guards against a result that carries no Intent, such as a cancelled pick.
		ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("paths");
		if (requestCode == REQ_ALBUM && resultCode == RESULT_OK && paths != null) {
			// Without max_num the limit is the number of paths, so nothing is dropped. With
			// max_num 3 and 5 paths, the toast shows and the first 3 are returned.
			int max = getIntent().getIntExtra("max_num", paths.size());
			if (paths.size() > max) {
				Toast.makeText(this, getString(R.string.album_max_toast, max), Toast.LENGTH_SHORT).show();
			}
			ArrayList<YYPhotoItem> photos = new ArrayList<YYPhotoItem>();
			for (int i = 0; i < paths.size() && i < max; i++) {
				photos.add(new YYPhotoItem(paths.get(i)));
			}
			setResult(RESULT_OK, new Intent().putExtra("ALBUM_PHOTOS", photos));
			finish();
			return;
		}
		// Results not handled above reach PhotoAlbumActivity, including album results that were
		// cancelled or carry no paths.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
