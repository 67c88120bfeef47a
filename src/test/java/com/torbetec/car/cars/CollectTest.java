/*
 * Checks the My Collect screen. A seller's car collected by the user and a feed in the user's
 * favorite relation each appear in their tab and open their detail screens. A collected car can
 * then be deleted once the deletion is confirmed. list() finds the tab fragment of a given class
 * among the fragments currently added and returns its list.
 */
package com.torbetec.car.cars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.datatype.BmobRelation;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CollectCarFragment;
import com.torbetec.car.activity.CollectFeedFragment;
import com.torbetec.car.activity.CommentFeedActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.MyCollectFragment;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.CollectCar;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	/**
	 * Fails when no fragment of that class is added, so the feed tab is looked up only after its
	 * tab is tapped.
	 */
	private static ListView list(MyCollectFragment page, Class<?> tab) {
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.lv_select_car);
			}
		}
		throw new AssertionError(tab + " not shown");
	}

	@Test
	public void myCollectedCarsAndPostsOpenAndACarCanBeRemoved() throws Exception {
		User seller = TestSupport.signUp("13900000009", "pw", 0);
		CarDetail car = Cars.car(seller, "奥迪 A4L", 1);
		TestSupport.logout();
		User me = TestSupport.signUp("13800000001", "pw", 0);
		// The collect row carries both the ids and the user and car objects.
		CollectCar collect = new CollectCar();
		collect.setUserId(me.getObjectId());
		collect.setcUser(me);
		collect.setcCar(car);
		collect.setCarId(car.getObjectId());
		collect.save(TestSupport.context(), null);
		Feed feed = new Feed();
		feed.setAuthor(seller);
		feed.setContent("刚提的新车");
		feed.setLove(0);
		feed.save(TestSupport.context(), null);
		TestSupport.idle();
		// The feed must be saved and idled first so it has an id before it goes into the favorite
		// relation.
		BmobRelation fav = new BmobRelation();
		fav.add(feed);
		me.setFavorite(fav);
		me.update(TestSupport.context(), null);
		TestSupport.idle();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// My Collect is reached from the user tab. The intent it starts is then built into the
		// screen directly.
		main.findViewById(R.id.radio_user).performClick();
		TestSupport.idle();
		main.findViewById(R.id.rl_my_collect).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		MyCollectFragment page = Robolectric.buildActivity(MyCollectFragment.class, start).setup().get();
		TestSupport.idle();

		ListView cars = list(page, CollectCarFragment.class);
		cars.performItemClick(null, 1, 1);
		// Dialog option 0 opens the car details for the collected car's id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(car.getObjectId(), shadowOf(page).getNextStartedActivity().getStringExtra("carId"));

		page.findViewById(R.id.ordertab2).performClick();
		TestSupport.idle();
		ListView feeds = list(page, CollectFeedFragment.class);
		feeds.performItemClick(null, 1, 1);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(CommentFeedActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("刚提的新车", ((Feed) open.getSerializableExtra("data")).getContent());

		// The cars list found earlier is reused after switching tabs.
		cars.performItemClick(null, 1, 1);
		// Option 1 asks for a confirmation, and its positive button deletes the collect row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, BmobStore.all(TestSupport.context(), CollectCar.class).size());
	}
}
