/*
 * Progress-style dialog that shows a message from the progressdialog layout, lets that message be
 * replaced later and closes itself as soon as its window loses focus.
 */
package com.torbetec.car.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.torbetec.car.activity.R;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		// No content view is set here, so tvMsg stays null and setMess does nothing for dialogs
		// built this way.
		super(context);
	}

	public CustomProgressDialog(Context context, int theme,String strMessage) {
		super(context, theme);
		this.setContentView(R.layout.progressdialog);
		
		tvMsg = (TextView) this.findViewById(R.id.msg);
		tvMsg.setText(strMessage);
		
	}

	public CustomProgressDialog(Context context, String strMessage) {
		super(context);
		this.setContentView(R.layout.progressdialog);
		
		tvMsg = (TextView) this.findViewById(R.id.msg);
		tvMsg.setText(strMessage);
		
		// Edits the window's layout attributes in place to center the dialog.
		this.getWindow().getAttributes().gravity=Gravity.CENTER;
	}

	
	TextView tvMsg;
	// 设置内容
	public void setMess(String mesg) {

		if (tvMsg == null) {
			return;
		}
		tvMsg.setText(mesg);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if(!hasFocus){
			// Any loss of focus, for example another window coming on top, closes the dialog.
			dismiss();
		}
	}
	
	
}
