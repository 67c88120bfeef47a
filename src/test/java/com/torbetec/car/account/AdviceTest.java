/*
 * Drives the feedback screen reached from settings as a signed-up user and checks the Suggest rows
 * in the local store. suggestions reads those rows as JSON so each field can be checked by name,
 * and submit presses the send control and runs the posted main-thread work before any assertion.
 */
package com.torbetec.car.account;

import static com.torbetec.car.account.Screens.click;
import static com.torbetec.car.account.Screens.open;
import static com.torbetec.car.account.Screens.toast;
import static com.torbetec.car.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import cn.bmob.v3.BmobStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.torbetec.car.TestSupport;
import com.torbetec.car.activity.AdviceActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SetUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdviceTest {

	/** 设置 → 用户反馈: empty text sends nothing; typed text is saved with the user's name and phone. */
	@Test
	public void savesTheSuggestion() {
		TestSupport.signUp("13500000001", "secret1", 0);
		SetUpActivity set = open(SetUpActivity.class, new Intent(TestSupport.context(), SetUpActivity.class));
		AdviceActivity advice = open(AdviceActivity.class, click(set, R.id.rl_set_procedure));
		submit(advice);
		// No row and an activity that is still open show that the empty text was refused before it
		// reached the store.
		assertEquals(0, suggestions().size());
		assertFalse(advice.isFinishing());

		type(advice, R.id.edit_advice, "希望增加按价格排序");
		submit(advice);
		assertEquals("您的建议已提交，谢谢您的宝贵建议！", toast());
		assertTrue(advice.isFinishing());
		// Index 0 is this submission, because the store held no Suggest row after the first, empty
		// attempt.
		JsonObject s = suggestions().get(0).getAsJsonObject();
		assertEquals("13500000001", s.get("phone").getAsString());
		assertEquals("13500000001", s.get("userName").getAsString());
		assertEquals("希望增加按价格排序", s.get("content").getAsString());
	}

	private static JsonArray suggestions() {
		return BmobStore.load(TestSupport.context(), "Suggest");
	}

	private static void submit(AdviceActivity advice) {
		((ViewGroup) advice.findViewById(R.id.edit_advice).getParent()).getChildAt(2).performClick();
		TestSupport.idle();
	}
}
