/*
 * A Robolectric test that walks one reservation through seller confirmation, buyer purchase,
 * rating and the seller's reply. It switches the logged-in user with Orders.login between steps
 * and opens the order page with Orders.detail, using flag 1 for the buyer and 2 for the seller.
 * The text of btn_reserve_3 changes from step to step. After each step the stored order state, the
 * car flag, the seller's balance, the comment and the ledger are checked.
 */
package com.torbetec.car.reserve;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CommentOrderActivity;
import com.torbetec.car.activity.MyReservedCarFrag;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.ReserveFragment;
import com.torbetec.car.activity.SalerReplyCommentActivity;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.OrderComment;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.bmob.v3.BmobStore;

@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

	@Test
	public void sellerConfirmsBuyerBuysRatesAndSellerReplies() {
		User seller = Orders.user("13800000001", 2000f);
		User buyer = Orders.user("13900000002", 500f);
		// The fixture order starts at state 2 with no ledger row for the buyer's deposit, so only
		// the seller's two later movements show up in the ledger.
		ReserveCar order = Orders.order(buyer, seller, 2);

		Orders.login("13800000001");
		FragmentActivity orders = Robolectric.buildActivity(ReserveFragment.class).setup().get();
		// ordertab2 shows the MyReservedCarFrag tab, where the seller sees orders on their own
		// cars.
		orders.findViewById(R.id.ordertab2).performClick();
		TestSupport.idle();
		Button confirm = (Button) Orders.firstRow(orders, MyReservedCarFrag.class).findViewById(R.id.btn_reserve_3);
		assertEquals("确认订单", confirm.getText().toString());
		confirm.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		// Confirming sets state 3 and takes 1000 from the seller: 2000 - 1000 = 1000.
		assertEquals(3, Orders.row(ReserveCar.class, order.getObjectId()).getState().intValue());
		assertEquals(1000f, Orders.money(seller), 0f);

		Orders.login("13900000002");
		// The page is opened again after each step so its button reflects the stored state.
		Activity buy = Orders.detail(1, order);
		Button buyBtn = (Button) buy.findViewById(R.id.btn_reserve_3);
		assertEquals("确认购车", buyBtn.getText().toString());
		buyBtn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		// Buying sets state 4 and car flag 3, and credits the seller 1600: 1000 + 1600 = 2600; the
		// buyer's balance is not checked.
		assertEquals(4, Orders.row(ReserveCar.class, order.getObjectId()).getState().intValue());
		assertEquals(3, Orders.row(CarDetail.class, order.getsCar().getObjectId()).getFlag().intValue());
		assertEquals(2600f, Orders.money(seller), 0f);

		Activity done = Orders.detail(1, order);
		Button rate = (Button) done.findViewById(R.id.btn_reserve_3);
		assertEquals("评价", rate.getText().toString());
		rate.performClick();
		Activity comment = Orders.next(done, CommentOrderActivity.class);
		((RatingBar) comment.findViewById(R.id.rate_bar_main)).setRating(5);
		((RatingBar) comment.findViewById(R.id.rate_bar_des)).setRating(4);
		((RatingBar) comment.findViewById(R.id.rate_bar_service)).setRating(3);
		((EditText) comment.findViewById(R.id.edit_comment)).setText("车况好");
		comment.findViewById(R.id.btn_save).performClick();
		TestSupport.idle();
		User rated = Orders.row(User.class, seller.getObjectId());
		// The rating is counted on the seller's stored User row: one comment, with a main rating
		// of 5.
		assertEquals(1, rated.getCommentNum().intValue());
		assertEquals(5, rated.getRateMain().intValue());
		OrderComment saved = BmobStore.all(TestSupport.context(), OrderComment.class).get(0);
		// The order keeps the id of its comment, which the seller's 查看评价 button leads to.
		assertEquals(saved.getObjectId(), Orders.row(ReserveCar.class, order.getObjectId()).getCommentId());

		Orders.login("13800000001");
		Activity see = Orders.detail(2, order);
		Button view = (Button) see.findViewById(R.id.btn_reserve_3);
		assertEquals("查看评价", view.getText().toString());
		view.performClick();
		Activity reply = Orders.next(see, SalerReplyCommentActivity.class);
		((EditText) reply.findViewById(R.id.comment_content)).setText("谢谢");
		reply.findViewById(R.id.comment_commit).performClick();
		// The reply is only sent after its confirmation dialog is accepted.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_bt_ok).performClick();
		TestSupport.idle();
		assertEquals("谢谢", Orders.row(OrderComment.class, saved.getObjectId()).getReply());

		List<AcountBean> ledger = BmobStore.all(TestSupport.context(), AcountBean.class);
		// The ledger holds exactly the seller's two movements, in order: type 7 for -1000 on
		// confirmation, then type 2 for +1600 on purchase.
		assertEquals(2, ledger.size());
		assertEquals(7, ledger.get(0).getType().intValue());
		assertEquals(-1000f, ledger.get(0).getMoney(), 0f);
		assertEquals(2, ledger.get(1).getType().intValue());
		assertEquals(1600f, ledger.get(1).getMoney(), 0f);
	}
}
