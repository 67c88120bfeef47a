/*
 * Checks a seller's shop page end to end against the local store. It saves two cars and a
 * commented order for a seller, opens the shop with that seller, and checks the header. It then
 * follows the car-list, comments, chat and share buttons. Each tap is checked through the intent
 * Robolectric records as the next started activity, and the car and comment pages are built from
 * those intents so they load the stored data.
 */
package com.torbetec.car.cars;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.ChatActivity;
import com.torbetec.car.activity.MyCarInfoActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SalerCommentActivity;
import com.torbetec.car.activity.SalerInfoActivity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.OrderComment;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalerPagesTest {

	@Test
	public void shopPageListsTheSellersCarsAndCommentsAndOpensChat() throws Exception {
		// The two rates set here are what the shop page is expected to show as the 90% good rate
		// asserted below.
		User seller = CarDetailsTest.seller();
		seller.setRateDes(10);
		seller.setRateServe(6);
		CarDetail onSale = Cars.car(seller, "丰田 凯美瑞", 1);
		Cars.car(seller, "丰田 汉兰达", 3);
		// Logging out and then signing up makes the buyer the current user, so the order and
		// comment below are saved as the buyer rather than the seller.
		TestSupport.logout();
		User buyer = TestSupport.signUp("13800000001", "pw", 0);
		ReserveCar order = new ReserveCar();
		order.setsCar(onSale);
		order.setState(4);
		order.save(TestSupport.context(), null);
		// The save is asynchronous and has no listener; idling lets it finish, so the order is
		// stored before the comment links to it.
		TestSupport.idle();
		OrderComment comment = new OrderComment();
		comment.settUserId(seller.getObjectId());
		comment.settUser(seller);
		comment.setcUser(buyer);
		comment.setReserveOrder(order);
		comment.setComment("车况很好");
		comment.save(TestSupport.context(), null);
		TestSupport.idle();

		Intent in = new Intent(TestSupport.context(), SalerInfoActivity.class).putExtra("user", seller);
		SalerInfoActivity shop = Robolectric.buildActivity(SalerInfoActivity.class, in).setup().get();
		assertEquals("老王", ((TextView) shop.findViewById(R.id.tv_saler_nick)).getText().toString());
		assertEquals("90%", ((TextView) shop.findViewById(R.id.tv_good_rate)).getText().toString());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.iv_renzheng).getVisibility());

		shop.findViewById(R.id.layout_weizhuanche).performClick();
		Intent cars = shadowOf(shop).getNextStartedActivity();
		assertEquals(1, cars.getIntExtra("flag", 0));
		MyCarInfoActivity list = Robolectric.buildActivity(MyCarInfoActivity.class, cars).setup().get();
		TestSupport.idle();
		ListView lv = (ListView) list.findViewById(R.id.lv_select_car);
		// Header and footer rows are taken off the adapter count; of the seller's two cars, only
		// one is expected on this page opened with flag 1.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		// The click at position 1 must land on the on-sale car, as the carId of the next started
		// intent shows.
		lv.performItemClick(null, 1, 1);
		assertEquals(onSale.getObjectId(), shadowOf(list).getNextStartedActivity().getStringExtra("carId"));

		shop.findViewById(R.id.layout_comments).performClick();
		Intent comments = shadowOf(shop).getNextStartedActivity();
		assertEquals(SalerCommentActivity.class.getName(), comments.getComponent().getClassName());
		SalerCommentActivity page = Robolectric.buildActivity(SalerCommentActivity.class, comments).setup().get();
		TestSupport.idle();
		lv = (ListView) page.findViewById(R.id.lv_select_car);
		lv.performItemClick(null, 1, 1);
		assertEquals(onSale.getObjectId(), shadowOf(page).getNextStartedActivity().getStringExtra("carId"));

		shop.findViewById(R.id.btn_chat).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		shop.findViewById(R.id.iv_share_info).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(shop).getNextStartedActivity().getAction());
	}
}
