/*
 * Checks three admin user screens. A locked user with an account-exception record is listed, opens
 * the record, and is unlocked through the confirm dialog. In the all-users list the title carries
 * a count, and tapping a seller recounts cars and trades from stored rows. The ranking lists only
 * users with a noSaledCarNumber set, highest first.
 */
package com.torbetec.car.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.AcountExcetionActivity;
import com.torbetec.car.activity.AllUserFrag;
import com.torbetec.car.activity.LockUserFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SalerInfoActivity;
import com.torbetec.car.activity.UserOrderFrag;
import com.torbetec.car.domain.AcountException;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Locked users and their unlocking, all users and their recount, and the sellers' ranking. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	/**
	 * Updates u's stored row by its objectId with the fields set on values. It then idles so the
	 * write lands before the next step.
	 */
	private static void set(User u, User values) {
		values.update(TestSupport.context(), u.getObjectId(), null);
		TestSupport.idle();
	}

	@Test
	public void aLockedUserIsListedWithTheRecordAndUnlocked() {
		User locked = TestSupport.signUp("13900000021", "123456", 0f);
		TestSupport.signUp("13900000022", "123456", 0f);
		User lock = new User();
		lock.setHasLock(true);
		set(locked, lock);
		AcountException record = new AcountException();
		// The record names the user by the sign-up phone, and its message must later show on the
		// exception screen.
		record.setUserName("13900000021");
		record.setMethod("cancleOrder");
		record.setMessage("余额不足");
		record.setFrom("android");
		TestSupport.save(record);
		Admin.login("13900000023");

		// The controller is kept instead of just the activity so the lock list can be paused and
		// resumed later.
		ActivityController<LockUserFrag> c = Robolectric.buildActivity(LockUserFrag.class, new Intent()).setup();
		TestSupport.idle();
		ListView users = (ListView) c.get().findViewById(R.id.lv_select_car);
		assertEquals(1, Admin.rows(users));
		Admin.tap(users, 0);
		Intent open = Admin.next(c.get());
		assertEquals("13900000021", open.getStringExtra("userName"));

		AcountExcetionActivity exception = Admin.start(AcountExcetionActivity.class, open);
		String shown = ((TextView) exception.findViewById(R.id.tv_acount_erro)).getText().toString();
		assertTrue(shown, shown.contains("余额不足"));
		exception.findViewById(R.id.btn_unlock_user).performClick();
		Admin.ok();
		assertEquals("解锁成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(Admin.stored(locked).getHasLock());
		assertTrue(exception.isFinishing());

		// The test relies on resuming to reload the list; the unlocked user is gone afterwards.
		c.pause().resume();
		TestSupport.idle();
		assertEquals(0, Admin.rows(users));
	}

	@Test
	public void recountingAUserStoresCarsAndTradesAndDropsTheRow() {
		User seller = TestSupport.signUp("13900000024", "123456", 0f);
		User buyer = TestSupport.signUp("13900000025", "123456", 0f);
		Admin.car(seller, "京A", 1);
		Admin.car(seller, "京B", 0);
		// The seller has one car on sale (flag 1) and one waiting (flag 0). Orders in states 2 and
		// 4 count as trades and state 1 does not, so the recount stores 2 and 2.
		int[] states = { 2, 4, 1 }; // a request not yet confirmed (1) is no trade
		for (int state : states) {
			ReserveCar order = new ReserveCar();
			order.setState(state);
			order.setCarUserId(seller.getObjectId());
			order.setSeeUserId(buyer.getObjectId());
			TestSupport.save(order);
		}
		Admin.login("13900000026");
		AllUserFrag all = Admin.start(AllUserFrag.class, new Intent());
		TextView title = (TextView) all.findViewById(R.id.actionbar_title);
		ListView users = (ListView) all.findViewById(R.id.lv_select_car);
		// Seller, buyer and admin make three users at this point.
		assertEquals("所有用户3", title.getText().toString());

		int row = 0;
		// Scans rows by objectId because the test does not fix the list order. It would run past
		// the end and throw if the seller were missing.
		while (!seller.getObjectId().equals(((User) Admin.row(users, row)).getObjectId())) {
			row++;
		}
		Admin.tap(users, row);
		Admin.ok();
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		User stored = Admin.stored(seller);
		assertEquals(Integer.valueOf(2), stored.getNoSaledCarNumber());
		assertEquals(Integer.valueOf(2), stored.getSaledCarNumber());
		// The recounted row is dropped, so the title falls to 2.
		assertEquals("所有用户2", title.getText().toString());
	}

	@Test
	public void theRankingListsSellersWithCarsOnSaleMostFirst() {
		User few = TestSupport.signUp("13900000027", "123456", 0f);
		User many = TestSupport.signUp("13900000028", "123456", 0f);
		int[] counts = { 1, 3 };
		User[] sellers = { few, many };
		for (int i = 0; i < 2; i++) {
			User n = new User();
			n.setNoSaledCarNumber(counts[i]);
			set(sellers[i], n);
		}
		// A third user with no count set is signed up to show that such users are left out,
		// leaving 2 rows.
		TestSupport.signUp("13900000029", "123456", 0f);
		UserOrderFrag ranking = Admin.start(UserOrderFrag.class, new Intent());
		ListView users = (ListView) ranking.findViewById(R.id.lv_select_car);
		assertEquals(2, Admin.rows(users));
		// Row 1 holds the seller with 1 car on sale and row 0 the one with 3, so most comes first.
		assertEquals("13900000027", ((User) Admin.row(users, 1)).getUsername());
		Admin.tap(users, 0);
		Intent open = Admin.next(ranking);
		assertEquals(SalerInfoActivity.class.getName(), open.getComponent().getClassName());
		// The tapped row sends that user as a serializable extra to the seller info screen.
		assertEquals("13900000028", ((User) open.getSerializableExtra("user")).getUsername());
	}
}
