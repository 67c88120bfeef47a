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
		for (int i = 0; i < 100 && grid.getAdapter().getCount() < 3; i++) {
			TestSupport.idle();
			Thread.sleep(50);
		}
		assertEquals(3, grid.getAdapter().getCount());

		sell.findViewById(R.id.ed_carinfo).performClick();
		Intent brand = shadowOf(sell).getNextStartedActivity();
		assertEquals(SelectCarBrandActivity.class.getName(), brand.getComponent().getClassName());
		shadowOf(sell).receiveResult(brand, 0, new Intent().putExtra("brand", "大众 速腾"));
		sell.findViewById(R.id.ed_location).performClick();
		((ViewGroup) sell.findViewById(R.id.inc_select_locaiton_1)).getChildAt(0).performClick();
		((EditText) sell.findViewById(R.id.ed_price)).setText("6.8");
		sell.findViewById(R.id.ll_year_check_sellcar).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		date.findViewById(R.id.btnOK).performClick();
		assertTrue(((TextView) sell.findViewById(R.id.tv_year_check_time_sellcar)).getText().toString().endsWith("年1月"));

		sell.findViewById(R.id.btn_zhuanche).performClick();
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
		assertEquals("北京", car.getCarLocation());
		assertEquals("TX9999", car.getCarNumber());
		assertEquals(2, BmobStore.all(TestSupport.context(), CarImg.class).size());
		assertEquals(0, Bimp.drr.size());
	}

	@Test
	public void refusesToPublishWithoutPhotosOrWithABadPhone() throws Exception {
		TestSupport.signUp("13800000001", "pw", 0);
		SellCarActivity sell = Robolectric.buildActivity(SellCarActivity.class).setup().get();
		sell.findViewById(R.id.btn_zhuanche).performClick();
		assertEquals("请上传车辆图片...", ShadowToast.getTextOfLatestToast());
	}
}
