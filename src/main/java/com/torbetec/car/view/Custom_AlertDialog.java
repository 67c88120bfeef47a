/*
 * Reusable alert dialog built on the widget_alert_dialog layout; its title, message and buttons
 * are set through chained setters before show(). There are two button rows: the row linear_two,
 * holding ll_bt_ok and ll_bt_cancel, and the single row ll_bt_single. The positive and negative
 * setters show the first row and hide the second, and the single setters do the reverse, so the
 * last such call decides which row appears. The setSucess family hides the standard title and
 * shows one of the alternative title views. dismiss restores the default title and centered
 * message so the same instance can be shown again.
 */
package com.torbetec.car.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetec.car.activity.R;

public class Custom_AlertDialog extends Dialog {
	
	/**
	 * Used to resolve the string resource ids passed to the setters.
	 */
	private Context mcontext;
	private View mContentView;
	
	public Custom_AlertDialog(Context context, boolean cancelable,
								DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mcontext = context;
		mContentView = LayoutInflater.from(context).inflate(R.layout.widget_alert_dialog,null);
		addContentView(mContentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)); 
	}

	public Custom_AlertDialog(Context context, int theme) {
		super(context, theme);
		mcontext = context;
		mContentView = LayoutInflater.from(context).inflate(R.layout.widget_alert_dialog,null);
		addContentView(mContentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)); 
	}

	public Custom_AlertDialog(Context context) {
		super(context, R.style.Custom_Dialog);
		mcontext = context;
		mContentView = LayoutInflater.from(context).inflate(R.layout.widget_alert_dialog,null);
		addContentView(mContentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)); 
	}
	
	public Custom_AlertDialog setPositiveButton(String okStr,View.OnClickListener positiveListener) {
		initOkBtn(positiveListener, okStr);
		return this;
	}
	
	public Custom_AlertDialog setPositiveButton(int StringId,View.OnClickListener positiveListener) {
		// StringId must name a string resource, otherwise getString throws
		// Resources.NotFoundException.
		String okStr = mcontext.getResources().getString(StringId);
		initOkBtn(positiveListener, okStr);
		return this;
	}

	public Custom_AlertDialog setNegativeButton(String cancelStr,View.OnClickListener negativeListener) {
		initCancelBtn(negativeListener, cancelStr);
		return this;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// 对话框消失后 重新设置dialog的样式
		setTitle("提示");
		setMessageGravity(Gravity.CENTER);
	}

	// 用于显示一个OK按钮所用
	public Custom_AlertDialog setSingleButton(String singleStr,View.OnClickListener singleListener) {
		initSinglesBtn(singleListener, singleStr);
		return this;
	}

	public Custom_AlertDialog setSingleButton(int StringId,View.OnClickListener singleListener) {
		String singleStr = mcontext.getResources().getString(StringId);
		initSinglesBtn(singleListener, singleStr);
		return this;
	}
	
	//去掉Cancel上诉的Line
	public void goneLine(){
		// Found through the dialog rather than mContentView; this works because the constructor
		// already added the layout as content.
		LinearLayout line = (LinearLayout)findViewById(R.id.line);
		line.setVisibility(View.GONE);
	}

//	setSucess: 设置成功或者失败
//	setNobitmap 只设置中间部分文字
	public void setSucess(boolean useTitle1,int id){
		// Hides both the message and the standard title, leaving only the chosen alternative title
		// and the buttons; useTitle1 picks title1, otherwise title2, and both branches give
		// ll_bt_cancel the same background.
		TextView message=(TextView)mContentView.findViewById(R.id.message); 
		message.setVisibility(View.GONE);
		TextView title=(TextView)mContentView.findViewById(R.id.title);
		title.setVisibility(View.GONE);

		if(!useTitle1){
			LinearLayout line = (LinearLayout)findViewById(R.id.ll_bt_cancel);
			line.setBackgroundResource(R.drawable.button_dialog_left_both);
			TextView title2=(TextView)mContentView.findViewById(R.id.title2);
			title2.setText(id);
			title2.setVisibility(View.VISIBLE);
			
		}else{
			LinearLayout line = (LinearLayout)findViewById(R.id.ll_bt_cancel);
			line.setBackgroundResource(R.drawable.button_dialog_left_both);
			TextView title1=(TextView)mContentView.findViewById(R.id.title1);
			title1.setVisibility(View.VISIBLE);
			title1.setText(id);
		}
	}
	/**
	 * Same as setSucess, except that the message stays visible and the true branch writes to
	 * title_assure instead of title1.
	 */
	public void setMsgSucess(boolean useTitle1,int id){
		TextView message=(TextView)mContentView.findViewById(R.id.message); 
		message.setVisibility(View.VISIBLE);
		TextView title=(TextView)mContentView.findViewById(R.id.title);
		title.setVisibility(View.GONE);

		if(!useTitle1){
			LinearLayout line = (LinearLayout)findViewById(R.id.ll_bt_cancel);
			line.setBackgroundResource(R.drawable.button_dialog_left_both);
			TextView title2=(TextView)mContentView.findViewById(R.id.title2);
			title2.setText(id);
			title2.setVisibility(View.VISIBLE);
			
		}else{
			LinearLayout line = (LinearLayout)findViewById(R.id.ll_bt_cancel);
			line.setBackgroundResource(R.drawable.button_dialog_left_both);
			TextView title1=(TextView)mContentView.findViewById(R.id.title_assure);
			title1.setVisibility(View.VISIBLE);
			title1.setText(id);
		}
	}
	/**
	 * Shows only title3 with the given text, hides message and title, and restyles the cancel
	 * area's background.
	 */
	public void setNobitmap(int id){
		TextView message=(TextView)mContentView.findViewById(R.id.message); 
		message.setVisibility(View.GONE);
		TextView title=(TextView)mContentView.findViewById(R.id.title);
		LinearLayout line = (LinearLayout)findViewById(R.id.ll_bt_cancel);
		line.setBackgroundResource(R.drawable.button_dialog_left_both);
		title.setVisibility(View.GONE);
		TextView title3=(TextView)mContentView.findViewById(R.id.title3);
		title3.setVisibility(View.VISIBLE);

		title3.setText(id);
	}

	//只设置中间部分文字和黑线条
	public void setTwoNobitmap(int id){
		// Unlike setNobitmap, leaves the cancel area's background unchanged.
		TextView title=(TextView)mContentView.findViewById(R.id.title);
		TextView message=(TextView)mContentView.findViewById(R.id.message); 
		message.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
		TextView title3=(TextView)mContentView.findViewById(R.id.title3);
		title3.setVisibility(View.VISIBLE);

		title3.setText(id);
	}

	
	public Custom_AlertDialog setNegativeButton(int StringId,View.OnClickListener negativeListener) {
		String cancelStr = mcontext.getResources().getString(StringId);
		initCancelBtn(negativeListener, cancelStr);
		return this;
	}

	public void setMessage(CharSequence msg){
		TextView message=(TextView)mContentView.findViewById(R.id.message); 
		message.setText(msg);
	}
	
	public void setMessageGravity(int gravity) {
		TextView message = (TextView) mContentView.findViewById(R.id.message);
		message.setGravity(gravity);
	}
	
	public void setMessage(int msgId){
		// Resolves the id through the stored context and reuses the CharSequence overload.
		setMessage(mcontext.getString(msgId));
	}
	
	/**
	 * For String arguments Java picks this overload over the platform's setTitle(CharSequence),
	 * and it writes to the title view inside the layout, not to the window title.
	 */
	public void setTitle(String msg){
		TextView title=(TextView)mContentView.findViewById(R.id.title);
		title.setText(msg);
	}

	@Override
	public void setTitle(int msgId){
		// Routes the resolved string through setTitle(String), so setTitle(R.string.x) also lands
		// in the layout's title view.
		setTitle(mcontext.getString(msgId));
	}

	private void initOkBtn(View.OnClickListener positiveListener,String okStr){
		// Listeners go on the surrounding containers, not the text views, so a tap anywhere in a
		// container fires them; nothing here dismisses the dialog, so the listener must call
		// dismiss itself.
		View llOK=(View)mContentView.findViewById(R.id.ll_bt_ok);
		View llOkAndCancle=(View)mContentView.findViewById(R.id.linear_two);
		// Showing linear_two and hiding ll_bt_single undoes an earlier setSingleButton call.
		llOkAndCancle.setVisibility(View.VISIBLE);
		View llSingle=(View)mContentView.findViewById(R.id.ll_bt_single);
		llSingle.setVisibility(View.GONE);
		
		TextView btOK=(TextView)mContentView.findViewById(R.id.bt_ok);
		TextView btCancel = (TextView) mContentView.findViewById(R.id.bt_cancel);
		btOK.setText(okStr);
		llOK.setVisibility(View.VISIBLE);
		btOK.setVisibility(View.VISIBLE);
		
		llOK.setOnClickListener(positiveListener);
		
		if(btOK.getVisibility() == View.VISIBLE){
			if(btCancel.getVisibility() == View.VISIBLE){
			}
		}
	}
	
	private void initCancelBtn(View.OnClickListener negativeListener,String cancelStr){
		View llCancel=(View)mContentView.findViewById(R.id.ll_bt_cancel);
		View llOkAndCancle=(View)mContentView.findViewById(R.id.linear_two);
		llOkAndCancle.setVisibility(View.VISIBLE);
		View llSingle=(View)mContentView.findViewById(R.id.ll_bt_single);
		llSingle.setVisibility(View.GONE);
		
		TextView btOK=(TextView)mContentView.findViewById(R.id.bt_ok);
		TextView btCancel = (TextView) mContentView.findViewById(R.id.bt_cancel);
		// Only the cancel side is filled in; an ok button still shows whatever an earlier
		// setPositiveButton call or the layout gave it.
		btCancel.setText(cancelStr);
		llCancel.setVisibility(View.VISIBLE);
		btCancel.setVisibility(View.VISIBLE);
		
		llCancel.setOnClickListener(negativeListener);
		
		if(btOK.getVisibility() == View.VISIBLE){
			if(btCancel.getVisibility() == View.VISIBLE){
			}
		}

	}
	
	private void initSinglesBtn(View.OnClickListener singleListener,String singleStr){
		View llOkAndCancle=(View)mContentView.findViewById(R.id.linear_two);
		// Hides the two-button row; a later setPositiveButton or setNegativeButton brings it back
		// and hides the single row again.
		llOkAndCancle.setVisibility(View.GONE);
		View llSingle=(View)mContentView.findViewById(R.id.ll_bt_single);
		TextView btSingle=(TextView)mContentView.findViewById(R.id.bt_single);
		btSingle.setText(singleStr);
		llSingle.setVisibility(View.VISIBLE);
		llSingle.setOnClickListener(singleListener);
	}
	

	public void setOKBtnVisable(boolean isVisable) {
		// Toggles only the ok container, and linear_two stays visible, so hiding ok leaves just
		// the cancel container in that row.
		View llOK = (View) mContentView.findViewById(R.id.ll_bt_ok);
		if (isVisable) {
			llOK.setVisibility(View.VISIBLE);
		} else {
			llOK.setVisibility(View.GONE);
		}
	}

	public void setCancleBtnVisable(boolean isVisable) {
		View llCancel = (View) mContentView.findViewById(R.id.ll_bt_cancel);
		if (isVisable) {
			llCancel.setVisibility(View.VISIBLE);
		} else {
			llCancel.setVisibility(View.GONE);
		}
	}
}
