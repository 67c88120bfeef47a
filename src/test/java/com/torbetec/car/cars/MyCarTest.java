/*
 * Checks the My Cars screen. Cars are split into tabs by flag, an on-sale car can be marked
 * transferred, a checking car opens its details, and a rejected car shows its reason and can be
 * deleted. The sold tab reloads on a pull-down. list() finds a tab's list among the added
 * fragments, and rows() counts its data rows.
 */
package com.torbetec.car.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.MyCarFragment;
import com.torbetec.car.activity.MyChekedNoPassCarFrag;
import com.torbetec.car.activity.MyChekingCarFrag;
import com.torbetec.car.activity.MySaledCarFrag;
import com.torbetec.car.activity.MySalingCarFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.User;
import com.torbetec.car.view.xlist.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

	private static ListView list(MyCarFragment page, Class<?> tab) {
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.lv_select_car);
			}
		}
		throw new AssertionError(tab + " not shown");
	}

	/**
	 * The adapter count includes the list's header and footer rows, so subtracting them leaves the
	 * cars. The first car therefore sits at position 1.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void myCarsByStateMarkTransferredAndDeleteARejectedCar() throws Exception {
		User me = TestSupport.signUp("13900000009", "pw", 0);
		// Flags 1, 3, 0 and -2 put one car each in the on-sale, sold, checking and rejected tabs,
		// and the rejected car carries a fail message.
		CarDetail onSale = Cars.car(me, "别克 君威", 1);
		Cars.car(me, "别克 英朗", 3);
		CarDetail checking = Cars.car(me, "别克 昂科威", 0);
		CarDetail rejected = Cars.car(me, "别克 GL8", -2);
		rejected.setFailMess("照片不清晰");
		rejected.update(TestSupport.context(), null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_user).performClick();
		TestSupport.idle();
		main.findViewById(R.id.rl_my_car).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		MyCarFragment page = Robolectric.buildActivity(MyCarFragment.class, start).setup().get();
		TestSupport.idle();

		ListView saling = list(page, MySalingCarFrag.class);
		assertEquals(1, rows(saling));
		saling.performItemClick(null, 1, 1);
		// Option 0 marks the car transferred. It leaves the on-sale tab and its stored flag
		// becomes 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.idle();
		assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(saling));
		// Index 0 is the first car saved, the on-sale one.
		assertEquals(3, BmobStore.all(TestSupport.context(), CarDetail.class).get(0).getFlag().intValue());

		page.findViewById(R.id.ordertab3).performClick();
		TestSupport.idle();
		ListView cheking = list(page, MyChekingCarFrag.class);
		cheking.performItemClick(null, 1, 1);
		// Tapping a checking car opens the details screen for its id.
		assertEquals(checking.getObjectId(), shadowOf(page).getNextStartedActivity().getStringExtra("carId"));

		page.findViewById(R.id.ordertab4).performClick();
		TestSupport.idle();
		ListView noPass = list(page, MyChekedNoPassCarFrag.class);
		noPass.performItemClick(null, 1, 1);
		// Option 0 shows the rejection reason, built from the stored fail message.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TextView reason = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		assertEquals("您发布的车辆未通过审核,原因：\n照片不清晰", reason.getText().toString());
		noPass.performItemClick(null, 1, 1);
		// Option 1 deletes the car, leaving three cars in the store, none of them the rejected
		// one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.idle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(noPass));
		List<CarDetail> left = BmobStore.all(TestSupport.context(), CarDetail.class);
		assertEquals(3, left.size());
		for (CarDetail car : left) {
			assertTrue(!car.getObjectId().equals(rejected.getObjectId()));
		}
		page.findViewById(R.id.ordertab2).performClick();
		ListView saled = list(page, MySaledCarFrag.class);
		// Calls the list's refresh listener the way a pull-down does. The sold tab then lists two
		// cars: the one marked above and the car saved with flag 3.
		ReflectionHelpers.<XListView.IXListViewListener> getField(saled, "mListener").onRefresh(); // pulled down
		TestSupport.idle();
		assertEquals(2, rows(saled));
	}
}
