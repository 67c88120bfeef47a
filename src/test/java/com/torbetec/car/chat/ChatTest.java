/*
 * Exercises chat and push handling through the Bmob IM classes. Messages are sent as if from
 * another device, and broadcast pushes are fed in as JSON. The test then reads back list rows,
 * badges, the stored message database and the notifications kept by the NotificationManager
 * shadow. The user signed up last is the one logged in here, and login switches to another user.
 * The receiver keeps static state, a list of listening screens and a new-message count, which is
 * reset before each test because screens from earlier tests still sit in it.
 */
package com.torbetec.car.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.im.db.BmobDB;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.ChatActivity;
import com.torbetec.car.activity.MainActivity;
import com.torbetec.car.activity.MyMessageReceiver;
import com.torbetec.car.activity.NewFriendActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void fresh() {
		// Any data source gets empty media info, so the message sound can play on the MediaPlayer
		// shadow.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		MyMessageReceiver.ehList.clear(); // static: screens of earlier tests were never paused
		MyMessageReceiver.mNewNum = 0;
	}

	static void login(String phone) {
		BmobUser u = new BmobUser();
		u.setUsername(phone);
		u.setPassword("pw");
		u.login(TestSupport.context(), (SaveListener) null);
		TestSupport.idle();
	}

	/**
	 * Checks that the last started intent targets cls, then builds that activity from it and idles
	 * so its loads complete.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		TestSupport.idle();
		return a;
	}

	static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Chat rows carry tv_message and contact rows carry name; the view is checked for the
		// first and falls back to the second.
		TextView t = (TextView) v.findViewById(v.findViewById(R.id.tv_message) != null ? R.id.tv_message : R.id.name);
		return t.getText().toString();
	}

	/** What another device does: user from sends text to user to, who is logged in here. */
	static void sendFrom(User from, User to, String text) {
		// The message time is given as seconds since the epoch, as a string.
		BmobMsg msg = BmobMsg.create(from.getObjectId(), from.getUsername(), null, null, to.getObjectId(), text,
				String.valueOf(System.currentTimeMillis() / 1000));
		BmobChatManager.getInstance(TestSupport.context()).sendTextMessage(to, msg);
		TestSupport.idle();
	}

	/**
	 * The broadcast is limited to this app's package so its own push receiver gets it; idling then
	 * runs that receiver.
	 */
	static void push(String json) {
		TestSupport.context().sendBroadcast(new Intent("cn.bmob.push.action.MESSAGE")
				.setPackage(TestSupport.context().getPackageName()).putExtra("msg", json));
		TestSupport.idle();
	}

	static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	static String target(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void messageReachesTheOtherUsersBadgeAndChat() {
		// The buyer signs up last, so the buyer is the sender of the message typed below,
		// addressed to the seller named in the intent.
		User seller = TestSupport.signUp("13800000001", "pw", 0f);
		User buyer = TestSupport.signUp("13900000002", "pw", 0f);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("user", seller)).setup().get(); // as CarDetailsActivity opens it
		((EditText) chat.findViewById(R.id.edit_user_comment)).setText("车还在吗？");
		chat.findViewById(R.id.btn_chat_send).performClick();
		TestSupport.idle();
		ListView sent = (ListView) chat.findViewById(R.id.mListView);
		assertEquals(1, sent.getAdapter().getCount());
		assertEquals("车还在吗？", row(sent, 0));

		login("13800000001");
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		TestSupport.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_tip).getVisibility());
		main.findViewById(R.id.radio_user).performClick();
		TestSupport.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_chat_tip).getVisibility());
		main.findViewById(R.id.rl_car_chat_my).performClick();
		// Pausing takes the main screen out of the receiver's listening screens, so the chat
		// opened next is the one that handles new messages.
		home.pause();
		NewFriendActivity friends = next(main, NewFriendActivity.class);
		ListView people = (ListView) friends.findViewById(R.id.list_newfriend);
		assertEquals("13900000002", row(people, 0));
		people.performItemClick(null, 0, 0);
		ChatActivity reply = next(friends, ChatActivity.class);
		ListView received = (ListView) reply.findViewById(R.id.mListView);
		assertEquals("车还在吗？", row(received, 0));
		// Opening the conversation marks its stored messages as read.
		assertEquals(false, BmobDB.create(TestSupport.context()).hasUnReadMsg());

		sendFrom(buyer, seller, "今天能看车吗？"); // arrives while the chat is open
		// The open chat adds the new message at once, keeps it read and raises no notification.
		assertEquals(2, received.getAdapter().getCount());
		assertEquals(false, BmobDB.create(TestSupport.context()).hasUnReadMsg());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void newMessageOnTheMainScreenSoundsAndShowsTheBadge() {
		User buyer = TestSupport.signUp("13900000002", "pw", 0f);
		User seller = TestSupport.signUp("13800000001", "pw", 0f);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idle();
		assertEquals(View.GONE, main.findViewById(R.id.user_tip).getVisibility());
		sendFrom(buyer, seller, "你好");
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_tip).getVisibility());
		// With the main screen listening, a new message lights the badge and plays the sound
		// instead of posting a notification.
		assertTrue(CarApp.getmInstance().getMediaPlayer().isPlaying());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushesBecomeNotificationsThatOpenTheirScreens() {
		User buyer = TestSupport.signUp("13900000002", "pw", 0f);
		User seller = TestSupport.signUp("13800000001", "pw", 0f);
		sendFrom(buyer, seller, "你好"); // no main screen listening
		Notification n = notifications().get(0);
		// The title names the sender and a count of one new message; the text joins the sender and
		// the message.
		assertEquals("13900000002 (1条新消息)", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("13900000002:你好", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), target(n));

		// Each row holds the JSON key of an offline push, the expected notification title and the
		// class its intent opens.
		String[][] pushes = { { "admin", "管理员消息", MainActivity.class.getName() },
				{ "chadang", "查档消息", "com.torbetec.car.activity.QueryCarInfoHistoryActivity" },
				{ "service", "服务消息", "com.torbetec.car.activity.ReserveFragment" } };
		for (String[] p : pushes) {
			push("{\"" + p[0] + "\":\"请查看\",\"tag\":\"offline\"}");
			n = notifications().get(0);
			assertEquals(p[1], n.extras.getString(Notification.EXTRA_TITLE));
			assertEquals(p[2], target(n));
		}

		// The buyer sends the friend request, then the seller logs in to receive its pushes.
		login("13900000002");
		BmobChatManager.getInstance(TestSupport.context()).sendTagMessage("add", seller.getObjectId());
		login("13800000001");
		String ids = "\"fId\":\"" + buyer.getObjectId() + "\",\"tId\":\"" + seller.getObjectId() + "\",\"fu\":\"13900000002\"";
		// The add push's notification shows the mc text and opens the new-friend screen, while the
		// agree push below builds its own text from fu.
		push("{\"tag\":\"add\"," + ids + ",\"mc\":\"13900000002请求添加好友\",\"ft\":\"1\"}");
		n = notifications().get(0);
		assertEquals("13900000002请求添加好友", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(NewFriendActivity.class.getName(), target(n));
		push("{\"tag\":\"agree\"," + ids + ",\"mc\":\"agree\",\"ft\":\"2\"}");
		n = notifications().get(0);
		assertEquals("13900000002同意添加您为好友", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), target(n));

		// The conversation id is the seller's id, an ampersand, then the buyer's id.
		BmobMsg unread = BmobDB.create(TestSupport.context()).queryMessages(seller.getObjectId() + "&" + buyer.getObjectId(), 0).get(0);
		// The receipt names the message by its time in ft and its conversation in mId; afterwards
		// that message reads 1 in isReaded.
		push("{\"tag\":\"readed\"," + ids + ",\"mc\":\"r\",\"ft\":\"" + unread.getMsgTime() + "\",\"mId\":\""
				+ unread.getConversationId() + "\"}"); // read receipt
		unread = BmobDB.create(TestSupport.context()).queryMessages(unread.getConversationId(), 0).get(0);
		assertEquals(1, unread.getIsReaded().intValue());
	}

	@Test
	public void notifySwitchOffKeepsChatPushesSilent() {
		User buyer = TestSupport.signUp("13900000002", "pw", 0f);
		User seller = TestSupport.signUp("13800000001", "pw", 0f);
		// The notify flag lives in the preferences file named after the package plus _sharedinfo;
		// false keeps chat messages from posting notifications.
		TestSupport.context().getSharedPreferences(TestSupport.context().getPackageName() + "_sharedinfo", 0).edit()
				.putBoolean("notify", false).commit();
		sendFrom(buyer, seller, "你好");
		assertTrue(notifications().isEmpty());
		assertTrue(BmobDB.create(TestSupport.context()).hasUnReadMsg());
	}

	@Test
	public void acceptingAnInvitationMakesBothContacts() {
		User seller = TestSupport.signUp("13800000001", "pw", 0f);
		User buyer = TestSupport.signUp("13900000002", "pw", 0f);
		BmobChatManager.getInstance(TestSupport.context()).sendTagMessage("add", seller.getObjectId());
		login("13800000001");
		NewFriendActivity friends = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		TestSupport.idle();
		ListView list = (ListView) friends.findViewById(R.id.list_newfriend);
		assertEquals("13900000002 请求添加您为好友", row(list, 0));
		// The button is found on a freshly made row view, then the row is made again so its new
		// text can be read.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add).performClick();
		TestSupport.idle();
		assertEquals("已同意", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_add)).getText().toString());
		// After accepting, the buyer also appears as a contact in the next row.
		assertEquals("13900000002", row(list, 1));
		assertEquals(buyer.getObjectId(), BmobDB.create(TestSupport.context()).getContactList().get(0).getObjectId());
		// BmobDB opened with the buyer's id reads the buyer's side, which now lists the seller.
		assertEquals(seller.getObjectId(), BmobDB.create(TestSupport.context(), buyer.getObjectId()).getContactList().get(0).getObjectId());
	}
}
