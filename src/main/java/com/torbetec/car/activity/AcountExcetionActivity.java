/*
 * Shows a user's account exception record and lets an operator unlock that account through a cloud
 * function. The user name arrives in the launching intent, and onResume reloads the records from
 * the AcountException table each time the activity comes to the foreground. The unlock button
 * opens a confirmation dialog. Its positive button runs unlockUser, which closes the activity once
 * the cloud call returns, whatever the result.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.FindListener;

import com.torbetec.car.domain.AcountException;
import com.torbetec.car.view.Custom_AlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AcountExcetionActivity extends BaseActivity {

	private String userName;
	private TextView tvMess;
	private Button btnUnLock;
	private Context mContext;
	private Custom_AlertDialog mdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount_eception);
		
		mContext=this;
		// This value is used both as the query filter and as the cloud call's username; it is null
		// if the intent carries no such extra.
		userName=getIntent().getStringExtra("userName");
		
		initView();
		
		
	}
	@Override
	protected void onResume() {

		super.onResume();
		
		// Querying here rather than in onCreate refreshes the text every time the activity comes
		// back into view.
		getAcounts();
	}
	private void initView(){
		initTopBarForLeft("错误信息");
		tvMess = (TextView) findViewById(R.id.tv_acount_erro);
		btnUnLock=(Button) findViewById(R.id.btn_unlock_user);
		
		btnUnLock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				showCallDialog();
			}
		});
	}
	private void getAcounts() {
		BmobQuery<AcountException> query = new BmobQuery<AcountException>();

		query.addWhereEqualTo("userName", userName);
		query.order("-createdAt");
		query.setLimit(100);
		query.findObjects(mContext, new FindListener<AcountException>() {
			@Override
			public void onSuccess(List<AcountException> arg0) {
				// Each pass replaces the whole text rather than appending, so with several
				// matching records the last one in the list is what remains shown; an empty list
				// leaves the text as it was.
				for (AcountException acount : arg0) {

					tvMess.setText("username : " + acount.getUserName()
							+ " ; \n method : " + acount.getMethod() +
							" ; \n mess : " + acount.getMessage() + "  ; \n from : " + acount.getFrom()+" ; \n  time : "+acount.getCreatedAt());
				}
			}
			@Override
			public void onError(int arg0, String arg1) {
				tvMess.setText("查询错误！");
			}
		});
	}
	/**
	 * 确认解锁dialog
	 */
	private void showCallDialog() {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("提示");

			mdialog.setMessage("是否解锁该用户？");
			mdialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					mdialog.dismiss();

				}
			});

			mdialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mdialog.dismiss();
					unlockUser();
		
				}
			});

			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}

	}
	/**
	 * 通过云端方法lockUser解锁该用户
	 */
	public void unlockUser()
	{
		// The base class progress dialog opened here is closed first thing in both callbacks
		// below.
		showDialog(false);
		AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
	    Map miap  = new HashMap();
	    miap.put("username", userName);
	    miap.put("isLock", 0);
		 JSONObject json = new JSONObject(miap); 
	        
	 	 ace.callEndpoint(mContext,"lockUser", json, new CloudCodeListener() {
	 		   
	 		@Override
	 		public void onSuccess(Object object) {
	 			closeDialog();
				System.out.println("云端usertest方法返回:"+object.toString());
				String code=object.toString();
				// Only a reply whose string form is exactly "1" counts as success; any other
				// reply, including an empty one, shows the failure toast, and in both cases the
				// activity then finishes.
				if(!TextUtils.isEmpty(code)&&code.equals("1"))
				{
	 			    ShowToast("解锁成功！");
				}
				else
				{
					ShowToast("解锁失败！");
					System.out.println("lockUser>>erro");
				}
				AcountExcetionActivity.this.finish();
			}
			@Override
			public void onFailure(int code, String msg) {
				closeDialog();
				ShowToast("解锁失败！");
				AcountExcetionActivity.this.finish();
				 System.out.println("incrementSalerMoney>>erro"+msg);
			}
		});     		
	}
}
