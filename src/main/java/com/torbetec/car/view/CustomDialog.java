/*
 * Builds dialogs on one layout. The Builder collects a title, a message, an optional custom view
 * and two button texts with listeners, then build creates a CustomDialog and fills its views.
 * bindButton wires each button, hides any button without text, and decides whether a click also
 * dismisses. Subclasses can call bindButton right after the constructor, because the layout is set
 * there.
 */
package com.torbetec.car.view;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbetec.car.activity.R;

/** A dialog with a title, a message or a custom view, and up to two buttons. */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// The content view is set here, so findViewById works as soon as construction ends.
		super(context, R.style.Custom_Dialog);
		setContentView(R.layout.custom_dialog);
	}

	/** Shows the button with its text and listener, or hides it when text is null. */
	void bindButton(int id, CharSequence text, final DialogInterface.OnClickListener listener,
			final int which, final boolean autoDismiss) {
		Button button = (Button) findViewById(id);
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(CustomDialog.this, which);
				}
				// A button without a listener always dismisses. A button with a listener dismisses
				// only when autoDismiss is set; otherwise the listener must close the dialog
				// itself.
				if (autoDismiss || listener == null) {
					dismiss();
				}
			}
		});
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private View contentView;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The overloads that take an int resolve a string resource through the builder's context
		 * and delegate to the String versions.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		/** Each button closes the dialog after its listener runs. */
		public CustomDialog create() {
			return build(true);
		}

		/** A button with a listener leaves the dialog open; the listener closes it. */
		public CustomDialog createNotAutoDismiss() {
			return build(false);
		}

		private CustomDialog build(boolean autoDismiss) {
			CustomDialog dialog = new CustomDialog(context);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			TextView msg = (TextView) dialog.findViewById(R.id.dialog_message);
			msg.setText(message);
			msg.setVisibility(message == null ? View.GONE : View.VISIBLE);
			// The custom view fills the panel's width and wraps its height. A view that already
			// has a parent cannot be added, so one view serves one built dialog.
			if (contentView != null) {
				((FrameLayout) dialog.findViewById(R.id.dialog_customPanel)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Listeners receive the standard DialogInterface button constants, so one listener can
			// tell the two buttons apart.
			dialog.bindButton(R.id.dialog_positivebutton, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE, autoDismiss);
			dialog.bindButton(R.id.dialog_negativebutton, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE, autoDismiss);
			return dialog;
		}
	}
}
