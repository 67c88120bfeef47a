/*
 * Shows one violation's details. onCreate copies the place, time, content, score and fine strings
 * from the launching intent's extras, and initView writes them into five text views. A missing or
 * empty score or fine falls back to a fixed zero text; otherwise the value is put into a string
 * resource template with String.format.
 */
package com.torbetec.car.weizhang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.torbetec.car.activity.BaseActivity;
import com.torbetec.car.activity.R;

public class WeiZhangDitailActivity extends BaseActivity {

    String diDian;

    String shiJian;

    String neiRong;

    String kouFen;

    String faKuan;

    String lscarNum;

    String lspreFix;

    private TextView diDianContent;

    private TextView shiJianContent;

    private TextView neiRongContent;

    private TextView kouFenContent;

    private TextView faKuanContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weizhang_detail);
        Bundle bundle = getIntent().getExtras();
        // With no extras every field stays null, so the three plain text views receive null and
        // the score and fine take their zero fallbacks.
        if (bundle != null) {

            diDian = bundle.getString("address");
            shiJian = bundle.getString("time");
            neiRong = bundle.getString("content");
            kouFen = bundle.getString("score");
            faKuan = bundle.getString("price");
            lspreFix = bundle.getString("lsprefix");
            lscarNum = bundle.getString("lsnum");
        }

        initView();
    }

    private void initView() {
        initTopBarForLeft(getResources().getString(R.string.ditail_title));
        diDianContent = (TextView) findViewById(R.id.didian_content);
        neiRongContent = (TextView) findViewById(R.id.neirong_content);
        shiJianContent = (TextView) findViewById(R.id.shijian_content);
        kouFenContent = (TextView) findViewById(R.id.koufen_content);
        faKuanContent = (TextView) findViewById(R.id.fakuan_content);
        diDianContent.setText(diDian);
        neiRongContent.setText(neiRong);
        shiJianContent.setText(shiJian);
        // TextUtils.isEmpty is true for both null and "", so either case shows "0分" instead of
        // passing an empty value into the template.
        if (TextUtils.isEmpty(kouFen)) {
            kouFenContent.setText("0分");
        } else {
            String kouFenText = String.format(
                    getResources().getString(R.string.fen), kouFen);
            kouFenContent.setText(kouFenText);
        }

        // The fine follows the same rule, falling back to "0元".
        if (TextUtils.isEmpty(faKuan)) {
            faKuanContent.setText("0元");
        } else {
            String faKuanText = String.format(
                    getResources().getString(R.string.yuan), faKuan);
            faKuanContent.setText(faKuanText);
        }

    }

}
