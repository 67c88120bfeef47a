/*
 * Shows a name, time and phone number in the dialog_see_car_info layout, with a button that calls
 * that number unless isSelf is set. Both constructors bind the views; setInfo fills them and wires
 * the button to dial the given phone from the constructor's context.
 */
package com.torbetec.car.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torbetec.car.activity.R;

public class SeeCarInfoDialog extends Dialog {

    private Context mcontext;
    private View mContentView;

    private TextView tvSeeCarName;
    private TextView tvSeeCarTime;
    private TextView tvSeeCarPhone;
    private Button btnCallSeer;

    public SeeCarInfoDialog(Context context, int theme) {
        super(context, R.style.Custom_Dialog);
        mcontext = context;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_see_car_info, null);
        addContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvSeeCarName = (TextView) mContentView.findViewById(R.id.tv_see_car_name);
        tvSeeCarTime = (TextView) mContentView.findViewById(R.id.tv_see_car_time);
        tvSeeCarPhone = (TextView) mContentView.findViewById(R.id.tv_see_car_phone);
        btnCallSeer = (Button) mContentView.findViewById(R.id.btn_see_car_call);
    }

    public SeeCarInfoDialog(Context context) {
        super(context, R.style.Custom_Dialog);
        mcontext = context;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_see_car_info, null);
        addContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Bind the views that setInfo uses.
        tvSeeCarName = (TextView) mContentView.findViewById(R.id.tv_see_car_name);
        tvSeeCarTime = (TextView) mContentView.findViewById(R.id.tv_see_car_time);
        tvSeeCarPhone = (TextView) mContentView.findViewById(R.id.tv_see_car_phone);
        btnCallSeer = (Button) mContentView.findViewById(R.id.btn_see_car_call);

    }

    public void setInfo(String name, final String phone, String time, boolean isSelf){
        tvSeeCarName.setText(name);
        tvSeeCarTime.setText(time);
        tvSeeCarPhone.setText(phone);
        // isSelf only hides the button; the click handler below is attached in both cases.
        if(isSelf){
            btnCallSeer.setVisibility(View.GONE);
        }else{
            btnCallSeer.setVisibility(View.VISIBLE);
        }


        // Each setInfo call replaces the previous handler, so the button dials the phone passed in
        // the latest call.
        btnCallSeer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent dial = new Intent();
                 // ACTION_CALL places the call directly instead of opening the dialer, and the
                 // platform requires the CALL_PHONE permission for it; without that permission
                 // startActivity throws SecurityException.
                 dial.setAction(Intent.ACTION_CALL);
                 // The phone string follows the tel: prefix exactly as given, so "12345" becomes
                 // tel:12345.
                 dial.setData(Uri.parse("tel:"+phone));
                 mcontext.startActivity(dial);
            }
        });
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }

}
