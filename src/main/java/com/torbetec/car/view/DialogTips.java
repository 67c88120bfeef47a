/*
 * A question dialog on the CustomDialog layout, filled directly instead of through the Builder.
 * The success listener can be set after construction, because the click reads it at click time.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.torbetec.car.activity.R;

/** A question dialog: its button calls the success listener, "取消" cancels it. */
public class DialogTips extends CustomDialog {

	private DialogInterface.OnClickListener onSuccessListener;

	public DialogTips(Context context, String title, String message, String buttonText,
			boolean hasNegative, boolean isCancel) {
		super(context);
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		// autoDismiss is false so a success listener, once set, decides when to close; with none
		// set, the click dismisses here.
		bindButton(R.id.dialog_positivebutton, buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onSuccessListener != null) {
					onSuccessListener.onClick(dialog, which);
				} else {
					dismiss();
				}
			}
		}, DialogInterface.BUTTON_POSITIVE, false);
		// When hasNegative is false the null text hides this button. cancel, unlike dismiss, also
		// runs any cancel listener.
		bindButton(R.id.dialog_negativebutton, hasNegative ? "取消" : null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();
					}
				}, DialogInterface.BUTTON_NEGATIVE, false);
		// Decides whether the back key closes the dialog.
		setCancelable(isCancel);
	}

	public void SetOnSuccessListener(DialogInterface.OnClickListener listener) {
		onSuccessListener = listener;
	}

	public void setCancel(boolean cancelable) {
		setCancelable(cancelable);
	}
}
