/*
 * Drives the 同行说 feed screens under Robolectric. A signed-up user publishes a post through
 * PublishFeedActivity, and the post is stored with flag 0. It stays off the list until a direct
 * Feed update sets flag 1. Tapping it then opens CommentFeedActivity, where a comment is saved
 * against the current user. A second case checks that tapping a post while logged out sends the
 * user to LoginActivity and finishes the feed.
 */
package com.torbetec.car.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.CommentFeedActivity;
import com.torbetec.car.activity.FeedActivtiy;
import com.torbetec.car.activity.LoginActivity;
import com.torbetec.car.activity.PublishFeedActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.domain.Feed;
import com.torbetec.car.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 同行说 from 发现: publish a post, which lists once approved, and comment on it. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void publishedPostListsOnceApprovedAndTakesComments() {
		User user = TestSupport.signUp("13800000031", "123456", 0);
		FeedActivtiy feeds = open();
		feeds.findViewById(R.id.header_ib_imagebutton).performClick();
		// The first tap of the header button, with the message still empty, must be refused with a
		// toast; only the tap after text is entered publishes.
		PublishFeedActivity publish = Discover.start(PublishFeedActivity.class, shadowOf(feeds).getNextStartedActivity());
		publish.findViewById(R.id.header_ib_imagebutton).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_msg_message)).setText("收一台二手帕萨特");
		publish.findViewById(R.id.header_ib_imagebutton).performClick();
		TestSupport.idle();
		assertEquals("发布成功，请等待审核", ShadowToast.getTextOfLatestToast());
		JsonObject post = Discover.row(Feed.class, "content", "收一台二手帕萨特");
		assertEquals(0, post.get("flag").getAsInt());
		// A freshly opened feed still has no rows, since the stored post's flag is 0.
		assertEquals(0, rows(open()).getCount());

		Feed approve = new Feed();
		approve.setFlag(1);
		// Approval is done here by updating only the flag on a new Feed bound to the stored
		// objectId, not through any screen.
		approve.update(TestSupport.context(), post.get("objectId").getAsString(), null);
		TestSupport.idle();
		feeds = open();
		ListAdapter rows = rows(feeds);
		// rows() reads the wrapped adapter, so its row 0 is the first post; the click below uses
		// position 1 on the ListView itself, whose adapter is a HeaderViewListAdapter.
		assertEquals("收一台二手帕萨特", text(rows.getView(0, null, null), R.id.content_text));
		((ListView) feeds.findViewById(R.id.list_qiang)).performItemClick(null, 1, 0);
		CommentFeedActivity comment = Discover.start(CommentFeedActivity.class, shadowOf(feeds).getNextStartedActivity());
		// The comment screen's heading joins the author's username, a full-width colon and the
		// post text, e.g. "13800000031" + "：" + "收一台二手帕萨特".
		assertEquals("13800000031：收一台二手帕萨特", ((TextView) comment.findViewById(R.id.comment_item)).getText().toString());
		((EditText) comment.findViewById(R.id.comment_content)).setText("车况如何？");
		comment.findViewById(R.id.comment_commit).performClick();
		TestSupport.idle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) comment.findViewById(R.id.comment_list);
		assertEquals("车况如何？", text(list.getAdapter().getView(0, null, list), R.id.content_comment));
		// The stored Comment's user pointer must carry the objectId of the signed-up user; this is
		// checked on the saved JSON, not on the screen.
		assertEquals(user.getObjectId(), Discover.row(com.torbetec.car.domain.Comment.class, "content", "车况如何？")
				.getAsJsonObject("user").get("objectId").getAsString());
	}

	@Test
	public void withoutLoginAPostAsksToLogIn() {
		User author = TestSupport.signUp("13800000032", "123456", 0);
		Feed feed = new Feed();
		feed.setAuthor(author);
		feed.setContent("出一台车");
		feed.setFlag(1);
		TestSupport.save(feed);
		// Logging out after the save leaves the approved post in the store but no current user for
		// the tap below.
		TestSupport.logout();
		FeedActivtiy feeds = open();
		((ListView) feeds.findViewById(R.id.list_qiang)).performItemClick(null, 1, 0);
		assertEquals("您没有登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(feeds).getNextStartedActivity().getComponent().getClassName());
		// The feed closes itself when it redirects to login.
		assertTrue(feeds.isFinishing());
	}

	private static FeedActivtiy open() {
		// Builds FeedActivtiy from the intent that the 发现 row R.id.rl_car_feed starts, then idles
		// so the feed's load completes before callers read the list.
		FeedActivtiy feeds = Discover.start(FeedActivtiy.class, Discover.row(R.id.rl_car_feed));
		TestSupport.idle();
		return feeds;
	}

	private static ListAdapter rows(FeedActivtiy feeds) {
		// Unwraps the HeaderViewListAdapter, so counts and positions exclude header and footer
		// views.
		return ((HeaderViewListAdapter) ((ListView) feeds.findViewById(R.id.list_qiang)).getAdapter()).getWrappedAdapter();
	}

	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
