/*
 * Shows the qd_alert_dialog layout in a window styled with R.style.Custom_Dialog; beyond
 * displaying that layout it has no behavior, and its dismiss override just defers to Dialog.
 */
package com.torbetec.car.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetec.car.activity.R;

public class QQDialog extends Dialog {

    private Context mcontext;
    private View mContentView;

    public QQDialog(Context context, int theme) {
        super(context, R.style.Custom_Dialog);
        mcontext = context;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.qd_alert_dialog, null);
        // The layout was inflated without a parent, so these wrap-content params decide its size.
        addContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public QQDialog(Context context) {
        super(context, R.style.Custom_Dialog);
        mcontext = context;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.qd_alert_dialog, null);
        addContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
