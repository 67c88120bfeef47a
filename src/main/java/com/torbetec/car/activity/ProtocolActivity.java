package com.torbetec.car.activity;

import android.os.Bundle;

/**
 * 用户协议, the agreement that registration links to.
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		initTopBarForLeft("用户协议");
	}

}
