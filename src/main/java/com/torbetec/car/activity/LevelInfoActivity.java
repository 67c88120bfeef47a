/*
 * Shows a fixed explanation screen titled 认证介绍, filling five labels with text from string
 * resources.
 */
package com.torbetec.car.activity;

import android.os.Bundle;
import android.widget.TextView;

public class LevelInfoActivity extends BaseActivity {
    private TextView tvFache;
    private TextView tvBaozheng;
    private TextView tvJiaoyi;
    private TextView tvRenzheng;
    private TextView tvBaozhang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_info);
        initTopBarForLeft("认证介绍");
        initView();
    }

    /**
     * Binds the five labels and sets each one from its own string resource, so the content never
     * depends on user data or the intent.
     */
    private void initView() {
        tvFache = (TextView) findViewById(R.id.tv_fache_level_info);
        tvBaozheng = (TextView) findViewById(R.id.tv_baozheng_level_info);
        tvJiaoyi = (TextView) findViewById(R.id.tv_jiaoyi_level_info);
        tvBaozhang = (TextView ) findViewById(R.id.tv_baozhang_info);
        tvRenzheng = (TextView) findViewById(R.id.tv_renzheng_info);
        
        tvBaozhang.setText(getResources().getString(R.string.info_baozhang));
        tvRenzheng.setText(getResources().getString(R.string.info_renzheng));
        
        tvFache.setText(getResources().getString(R.string.level_fache));
        tvBaozheng.setText(getResources().getString(R.string.level_baozheng));
        tvJiaoyi.setText(getResources().getString(R.string.level_jiaoyi));
    }

}
