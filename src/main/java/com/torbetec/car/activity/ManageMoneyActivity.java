/*
 * Shows the manage_money layout and adds no behavior of its own.
 */
package com.torbetec.car.activity;

import android.app.Activity;
import android.os.Bundle;

public class ManageMoneyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_money);
	}

}
