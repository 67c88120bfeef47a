/*
 * Shows the static consultation-record layout; back(View), with the signature a layout onClick
 * attribute needs, only closes the screen.
 */
package com.torbetec.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.torbetec.car.R;

////我的咨询记录
public class ConsultRecordActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultrecord);
	}
	public void back(View view) {
		finish();
	}

}
