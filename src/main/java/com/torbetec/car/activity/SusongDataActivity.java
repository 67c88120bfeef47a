/*
 * Shows one CreditEntity record, passed in the Intent under "susong", in six TextViews. onResume
 * calls initView to set the title and bind the views, then initData to fill them, so the content
 * is refreshed on every resume.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torbetec.car.domain.CreditEntity;

public class SusongDataActivity extends BaseActivity {

	private Context mContext;

	private CreditEntity susong = null;

	private TextView tv_susong_name ; 
	private TextView tv_susong_partyno ;
	private TextView tv_susong_bodi ;
	private TextView tv_susong_excutegov ;
	private TextView tv_susong_liandate ;
	private TextView tv_susong_anno ;



	
	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_susong_info);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
		initData();
	}

	private void initView() {
		
		initTopBarForLeft("诉讼信息");
		
		tv_susong_name = (TextView) findViewById(R.id.tv_susong_name) ; 
		tv_susong_partyno = (TextView) findViewById(R.id.tv_susong_partyno) ; 
		tv_susong_bodi = (TextView) findViewById(R.id.tv_susong_bodi) ; 
		tv_susong_excutegov = (TextView) findViewById(R.id.tv_susong_excutegov) ;
		tv_susong_liandate = (TextView) findViewById(R.id.tv_susong_liandate) ;
		tv_susong_anno = (TextView) findViewById(R.id.tv_susong_anno) ;
	 



}




	private void initData() {
		
		if (getIntent().hasExtra("susong")) {
			susong = (CreditEntity) getIntent().getSerializableExtra("susong");
			tv_susong_name.setText(susong.getName());
			tv_susong_partyno.setText(susong.getPartyCardNum());
			// The biaodi value is shown with a yuan suffix appended.
			tv_susong_bodi.setText(susong.getBiaodi()+"元");
			tv_susong_excutegov.setText(susong.getExecutegov());
			// Keeps only the first ten characters of liandate, so the value must be at least ten
			// characters long.
			tv_susong_liandate.setText(susong.getLiandate().subSequence(0,10));
			tv_susong_anno.setText(susong.getAnno());
			
	}
}
}
