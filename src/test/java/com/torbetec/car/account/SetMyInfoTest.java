/*
 * Checks the personal info screen for a signed-up user. The screen shows the phone number and
 * unverified status, its verify row opens the ID upload screen, and its nick and contact rows both
 * open the same edit screen. The info screen is built through a kept controller, so pausing and
 * resuming it afterwards can prove the saved values appear on return.
 */
package com.torbetec.car.account;

import static com.torbetec.car.account.Screens.click;
import static com.torbetec.car.account.Screens.open;
import static com.torbetec.car.account.Screens.text;
import static com.torbetec.car.account.Screens.toast;
import static com.torbetec.car.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SetMyInfoActivity;
import com.torbetec.car.activity.ShenFenRZActivity;
import com.torbetec.car.activity.UpdateInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetMyInfoTest {

	/** 个人中心 → 个人资料 → 昵称/联系人: empty or too long names are refused, a short one is saved and shown. */
	@Test
	public void changesNickAndContact() {
		TestSupport.signUp("13400000001", "secret1", 0);
		Intent toInfo = click(Screens.myPage(), R.id.tv_set_my_info);
		// Unlike Screens.open, this keeps the ActivityController so the test can replay pause and
		// resume later.
		ActivityController<SetMyInfoActivity> ctl = Robolectric.buildActivity(SetMyInfoActivity.class, toInfo).setup();
		TestSupport.idle();
		SetMyInfoActivity info = ctl.get();
		assertEquals("13400000001", text(info, R.id.tv_info_phone));
		assertEquals("未认证", text(info, R.id.tv_info_renzheng));
		assertEquals(ShenFenRZActivity.class.getName(), click(info, R.id.layout_renzheng).getComponent().getClassName());

		UpdateInfoActivity nick = open(UpdateInfoActivity.class, click(info, R.id.layout_nick));
		click(nick, R.id.header_ib_imagebutton);
		assertEquals("请填写内容!", toast());
		// Six characters trip the five-character limit, while the two-character name below passes.
		type(nick, R.id.edit_nick, "一二三四五六");
		click(nick, R.id.header_ib_imagebutton);
		assertEquals("请设置五个字之内昵称！", toast());
		assertFalse(nick.isFinishing());
		type(nick, R.id.edit_nick, "小王");
		click(nick, R.id.header_ib_imagebutton);
		assertEquals("修改成功!", toast());
		assertTrue(nick.isFinishing());

		// The contact row reuses UpdateInfoActivity and its edit_nick field; only the row clicked
		// differs.
		UpdateInfoActivity contact = open(UpdateInfoActivity.class, click(info, R.id.layout_connect));
		type(contact, R.id.edit_nick, "王先生");
		click(contact, R.id.header_ib_imagebutton);
		assertTrue(contact.isFinishing());

		// Pausing and then resuming mimics coming back from the edit screens, and the labels must
		// refresh on resume for the next checks to pass.
		ctl.pause().resume();
		TestSupport.idle();
		assertEquals("小王", text(info, R.id.tv_info_nick));
		assertEquals("王先生", text(info, R.id.tv_info_connect));
	}
}
