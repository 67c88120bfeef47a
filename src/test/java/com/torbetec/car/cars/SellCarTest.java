/*
 * Drives the sell-car screen. One test publishes a car from the main screen's sell tab with two
 * album photos, a brand, a location, a price and an inspection date, then reads the saved car and
 * its images back from the local store. The other taps publish after each field is filled and
 * checks the toast that stops it. Photo paths pass through the static Bimp.drr list, which
 * publishing empties. Waits poll the main looper for up to 100 rounds of 50 ms, because the
 * uploads finish on other threads.
 */
package com.torbetec.car.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SellCarActivity;
import com.torbetec.car.album.AlbumPhotoActivity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.CarImg;
import com.torbetec.car.jilian.SelectCarBrandActivity;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SellCarTest {

	@After
	public void clear() {
		// Bimp.drr is static and outlives the activity, so paths left by one test would otherwise
		// count as photos in the next.
		Bimp.drr.clear();
	}

	@Test
	public void publishesACarWithPhotosThatWaitsForReview() throws Exception {
		TestSupport.signUp("13800000001", "pw", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_zhuanrang).performClick();
		TestSupport.idle();
		main.findViewById(R.id.gerenzhuanche).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(SellCarActivity.class.getName(), start.getComponent().getClassName());

		SellCarActivity sell = Robolectric.buildActivity(SellCarActivity.class, start).setup().get();
		GridView grid = (GridView) sell.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, 0, 0);
		Intent album = shadowOf(sell).getNextStartedActivity();
		assertEquals(AlbumPhotoActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(8, album.getIntExtra("max_num", 0));
		ArrayList<YYPhotoItem> photos = new ArrayList<YYPhotoItem>();
		photos.add(new YYPhotoItem(Cars.photo("a.jpg").getPath()));
		photos.add(new YYPhotoItem(Cars.photo("b.jpg").getPath()));
		shadowOf(sell).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("ALBUM_PHOTOS", photos));
		// Two photos come back, so the grid reaches 3 cells, the two photos plus one more, once
		// they have loaded off the main thread.
		for (int i = 0; i < 100 && grid.getAdapter().getCount() < 3; i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		assertEquals(3, grid.getAdapter().getCount());

		sell.findViewById(R.id.ed_carinfo).performClick();
		Intent brand = shadowOf(sell).getNextStartedActivity();
		assertEquals(SelectCarBrandActivity.class.getName(), brand.getComponent().getClassName());
		// The result code is 0, yet the brand extra is still expected to be taken; the car saved
		// below carries this brand.
		shadowOf(sell).receiveResult(brand, 0, new Intent().putExtra("brand", "大众 速腾"));
		sell.findViewById(R.id.ed_location).performClick();
		((ViewGroup) sell.findViewById(R.id.inc_select_locaiton_1)).getChildAt(0).performClick();
		((EditText) sell.findViewById(R.id.ed_price)).setText("6.8");
		sell.findViewById(R.id.ll_year_check_sellcar).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		date.findViewById(R.id.btnOK).performClick();
		// Confirming the date dialog without changing it gives a date ending in 年1月.
		assertTrue(((TextView) sell.findViewById(R.id.tv_year_check_time_sellcar)).getText().toString().endsWith("年1月"));

		// the photos upload in the background: until they are done a submit only says so
		for (int i = 0; i < 100 && "图片上传中，请稍等...".equals(submit(sell)); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		// Once the photos are up, a successful publish finishes the activity, so this waits for
		// that before reading the store.
		for (int i = 0; i < 100 && !sell.isFinishing(); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		assertEquals("发布成功,请等待审核~", ShadowToast.getTextOfLatestToast());
		List<CarDetail> cars = BmobStore.all(TestSupport.context(), CarDetail.class);
		assertEquals(1, cars.size());
		CarDetail car = cars.get(0);
		assertEquals("大众 速腾", car.getCarInfo());
		assertEquals(0, car.getFlag().intValue());
		assertEquals(6.8f, car.getCarPrice(), 0.001f);
		// The location comes from the first entry of the location picker opened above.
		assertEquals("北京", car.getCarLocation());
		assertEquals("TX9999", car.getCarNumber());
		// Each of the two photos is stored as its own CarImg row, and publishing leaves Bimp.drr
		// empty.
		assertEquals(2, BmobStore.all(TestSupport.context(), CarImg.class).size());
		assertEquals(0, Bimp.drr.size());
	}

	private static void set(SellCarActivity sell, int id, String text) {
		((TextView) sell.findViewById(id)).setText(text);
	}

	/**
	 * Toasts are reset first so the text returned is the one this click produced.
	 */
	private static String submit(SellCarActivity sell) {
		ShadowToast.reset();
		sell.findViewById(R.id.btn_zhuanche).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachMissingOrWrongFieldStopsPublishing() throws Exception {
		TestSupport.signUp("13800000001", "pw", 0);
		SellCarActivity sell = Robolectric.buildActivity(SellCarActivity.class).setup().get();
		assertEquals("请上传车辆图片...", submit(sell));
		// a photo edited in the preview comes back and is uploaded
		Bimp.drr.add(Cars.photo("a.jpg").getPath());
		((GridView) sell.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		// Confirming the dialog starts the next screen; its RESULT_OK with no data is what starts
		// the upload of the path put in Bimp.drr.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		shadowOf(sell).receiveResult(shadowOf(sell).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Right after the result the upload is still running, so publish answers with the wait
		// message.
		assertEquals("图片上传中，请稍等...", submit(sell));
		for (int i = 0; i < 100 && "图片上传中，请稍等...".equals(submit(sell)); i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		assertEquals("请输入车辆信息", submit(sell));
		set(sell, R.id.ed_carinfo, "大众 速腾");
		assertEquals("请输入车辆所在地", submit(sell));
		set(sell, R.id.ed_location, "上海");
		assertEquals("请输入转让价格", submit(sell));
		set(sell, R.id.ed_price, "六万");
		set(sell, R.id.ed_phone, "1380000000");
		// The phone is checked before the price: with 六万 still in the price box, the ten-digit
		// number is what gets rejected first.
		assertEquals("请输入正确的联系人手机号码", submit(sell));
		set(sell, R.id.ed_phone, "13800000001");
		// Only once the phone is a valid eleven-digit number does the non-numeric price 六万 get
		// rejected.
		assertEquals("转让价格不正确", submit(sell));
		set(sell, R.id.ed_price, "6");
		assertEquals("请输入上牌日期", submit(sell));
		assertEquals(0, BmobStore.all(TestSupport.context(), CarDetail.class).size());
	}
}
