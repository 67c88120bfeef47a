/*
 * Opens one photo from the shared Bimp.drr path list for freehand red drawing, and writes the
 * edited image back into that same list. The "index" extra picks the photo. Each way of finishing
 * with a save (header button, save button, dialog confirm) writes the new file, swaps its path
 * into the list and returns RESULT_OK with the same index. Back and the left header button ask
 * first, and declining returns RESULT_CANCELED without writing anything.
 */
package com.torbetec.car.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.torbetec.car.utils.Bimp;
import com.torbetec.car.utils.yongyouutil.FileUtils;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.HandWrite;
import com.torbetec.car.view.HeaderLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CanvasDrawActivity extends BaseActivity implements OnClickListener {
	private HandWrite handWrite = null;
	private RelativeLayout btnSave, btnClear;

	private int count;
	private Custom_AlertDialog mdialog;
	private static final String TAG = "CanvasDrawActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_draw);

		initTopBarForBoth("涂抹", "完成", new HeaderLayout.onLeftImageButtonClickListener() {

			@Override
			public void onClick() {
				showIfSaveDialog();
			}
		}, new HeaderLayout.onRightImageButtonClickListener() {
			@Override
			public void onClick() {
				saveNewBitmap();
				Intent intent = new Intent();
				// The caller gets back the index it sent, so it knows which list entry was
				// replaced.
				intent.putExtra("index", count);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btnClear = (RelativeLayout) findViewById(R.id.photo_canvas_bt_clear);
		btnSave = (RelativeLayout) findViewById(R.id.photo_canvas_bt_save);
		btnClear.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		count = getIntent().getIntExtra("index", 0);
		System.out.println("index>>>>>" + count);
		handWrite = (HandWrite) findViewById(R.id.handwriteview);
		BitmapFactory.Options op = new BitmapFactory.Options();
		// 压缩图片:通过设定采样率进行压缩
		op.inSampleSize = 2;
		// With inSampleSize 2 each side is halved, so a 4000x3000 photo is loaded as 2000x1500.
		Bitmap bm = BitmapFactory.decodeFile(Bimp.drr.get(count), op);

		handWrite.setOriginalBitmap(bm);
		handWrite.color = Color.RED;
		handWrite.strokeWidth = 29;

	}

	/**
	 * 将图片以JPEG格式保存到文件
	 * 
	 * @param f
	 *            图片文件
	 * @param mBitmap
	 *            修改后图片
	 * @throws IOException
	 */
	public void saveMyBitmap(File f, Bitmap mBitmap) throws IOException {
		FileOutputStream fOut = null;
		try {
			// createNewFile does nothing if the file already exists, and the stream then
			// overwrites it. JPEG quality 100 is the highest setting.
			f.createNewFile();
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fOut != null) {
				fOut.close();
			}
		}
	}

	@Override
	public void onBackPressed() {
		showIfSaveDialog();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.photo_canvas_bt_clear:
			handWrite.clear();
			break;

		case R.id.photo_canvas_bt_save:
			saveNewBitmap();
			Intent intent = new Intent();
			intent.putExtra("index", count);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}

	private void saveNewBitmap() {
		String oldPath = Bimp.drr.get(count);
		// Takes the file name without directory or extension, for example "/sd/pics/img_3.jpg"
		// gives "img_3", which is then the name for the saved drawing.
		String newStr1 = Bimp.drr.get(count).substring(
				Bimp.drr.get(count).lastIndexOf("/") + 1,
				Bimp.drr.get(count).lastIndexOf("."));

		String newPath = FileUtils.saveBitmap(handWrite.new1Bitmap, newStr1);
		if (newPath != null) {
			// 用新图片路径替换列表中的原路径
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// 路径是否与当前路径相同
				String nowPath = Bimp.drr.get(i);
				if (nowPath.equals(oldPath)) {
					System.out.println("nowPath >>> " + nowPath + "  index >>"
							+ i);
					// remove(Object) drops the first matching entry and add puts the new path at
					// the same index. For [a, old, c] at i=1 this gives [a, new, c], so the list
					// order is kept.
					Bimp.drr.remove(oldPath);
					Bimp.drr.add(i, newPath);
					System.out.println("add after >>> " + Bimp.drr.get(i));
				}
			}
		}
	}

	private void showIfSaveDialog() {
		try {
			mdialog = new Custom_AlertDialog(CanvasDrawActivity.this);
			mdialog.setTitle("提示");
			mdialog.setMessage("是否保存已修改图片？");
			mdialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					// The result carries no index, so the caller keeps the original photo.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			mdialog.setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					saveNewBitmap();
					Intent intent = new Intent();
					intent.putExtra("index", count);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
}
