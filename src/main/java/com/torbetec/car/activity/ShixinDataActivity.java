/*
 * Shows one CreditEntity record, passed in the launching Intent under the key "credit", as a
 * read-only page of labelled text fields. onCreate only inflates the layout. onResume then runs
 * initView, which sets the title bar and binds the fourteen TextViews, followed by initData, which
 * copies each entity getter into its matching view. Because this runs on every resume, the views
 * are rebound and refilled whenever the screen returns to the foreground.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torbetec.car.domain.CreditEntity;

public class ShixinDataActivity extends BaseActivity {

	private Context mContext;

	/**
	 * Holds the record read from the Intent; stays null when the extra is absent.
	 */
	private CreditEntity credit = null;

	private TextView tv_shixin_name;
	private TextView tv_shixin_sexy;
	private TextView tv_shixin_age;
	private TextView tv_shixin_orgno;
	private TextView tv_shixin_yiwu;
	private TextView tv_shixin_excute;
	private TextView tv_shixin_action ;
	private TextView tv_shixin_excutegov ;
	private TextView tv_shixin_province ;
	private TextView tv_shixin_excuteno ;
	private TextView tv_shixin_liandate ;
	private TextView tv_shixin_anno ;
	private TextView tv_shixin_excuteunit ;
	private TextView tv_shixin_publish;




	
	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shixin_info);
		mContext = this;
	}

	/**
	 * initView must run before initData, since initData writes into the view fields that initView
	 * assigns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		initData();
	}

	private void initView() {
		initTopBarForLeft("失信信息");
		
		
		tv_shixin_name = (TextView) findViewById(R.id.tv_shixin_name) ; 
		tv_shixin_sexy = (TextView) findViewById(R.id.tv_shixin_sexy) ; 
		tv_shixin_age = (TextView) findViewById(R.id.tv_shixin_age) ; 
		tv_shixin_orgno = (TextView) findViewById(R.id.tv_shixin_orgno) ; 
		tv_shixin_yiwu = (TextView) findViewById(R.id.tv_shixin_yiwu) ; 
		tv_shixin_excute = (TextView) findViewById(R.id.tv_shixin_excute) ; 
		tv_shixin_action = (TextView) findViewById(R.id.tv_shixin_action) ; 
		tv_shixin_excutegov = (TextView) findViewById(R.id.tv_shixin_excutegov) ; 
		tv_shixin_province = (TextView) findViewById(R.id.tv_shixin_province) ; 
		tv_shixin_excuteno = (TextView) findViewById(R.id.tv_shixin_excuteno) ; 
		tv_shixin_liandate = (TextView) findViewById(R.id.tv_shixin_liandate) ; 
		tv_shixin_anno = (TextView) findViewById(R.id.tv_shixin_anno) ; 
		tv_shixin_excuteunit = (TextView) findViewById(R.id.tv_shixin_excuteunit) ; 
		tv_shixin_publish = (TextView) findViewById(R.id.tv_shixin_publish) ; 
} 


	private void initData() {
		// Without the extra nothing is filled in, and the views keep whatever text the layout
		// gives them.
		if (getIntent().hasExtra("credit")) {
			credit = (CreditEntity) getIntent().getSerializableExtra("credit");
			tv_shixin_name.setText(credit.getName());
			tv_shixin_sexy.setText(credit.getSexy());
			// Appending an empty string turns the age into text; if getAge returns an int, passing
			// it straight in would choose setText(int), which treats the number as a string
			// resource id.
			tv_shixin_age.setText(credit.getAge() + "");
			tv_shixin_orgno.setText(credit.getOrgno());
			tv_shixin_yiwu.setText(credit.getYiwu());
			tv_shixin_excute.setText(credit.getExecutestatus());
			tv_shixin_action.setText(credit.getActionremark());
			tv_shixin_excutegov.setText(credit.getExecutegov());
			tv_shixin_province.setText(credit.getProvince());
			tv_shixin_excuteno.setText(credit.getExecuteno());
			tv_shixin_liandate.setText(credit.getLiandate());
			tv_shixin_anno.setText(credit.getAnno());
			tv_shixin_excuteunit.setText(credit.getExecuteunite());
			tv_shixin_publish.setText(credit.getPublicdate());
	}
}
}
