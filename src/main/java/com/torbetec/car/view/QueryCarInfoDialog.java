/*
 * Shows the status of a payout request in the dialog_query_car_info layout: state, payment type,
 * account and amount. Both constructors bind four text views. setInfo turns the numeric state and
 * the type string into display text and writes the account and amount into those views as given.
 */
package com.torbetec.car.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbetec.car.activity.R;

public class QueryCarInfoDialog extends Dialog {

    private Context mcontext;
    private View mContentView;

    private TextView tvState;
    private TextView tvType;
    private TextView tvAcount;
    private TextView tvMoney;

    public QueryCarInfoDialog(Context context, int theme) {
        super(context, R.style.Custom_Dialog);
        mcontext = context;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_query_car_info, null);
        addContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvState = (TextView) mContentView.findViewById(R.id.tv_get_money_state);
        tvType = (TextView) mContentView.findViewById(R.id.tv_get_money_type);
        tvAcount = (TextView) mContentView.findViewById(R.id.tv_get_money_account);
        tvMoney = (TextView) mContentView.findViewById(R.id.tv_get_money_money);
    }

    /**
     * Both constructors bind the text views that setInfo writes to.
     */
    public QueryCarInfoDialog(Context context) {
        super(context, R.style.Custom_Dialog);
        mcontext = context;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_query_car_info, null);
        addContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tvState = (TextView) mContentView.findViewById(R.id.tv_get_money_state);
        tvType = (TextView) mContentView.findViewById(R.id.tv_get_money_type);
        tvAcount = (TextView) mContentView.findViewById(R.id.tv_get_money_account);
        tvMoney = (TextView) mContentView.findViewById(R.id.tv_get_money_money);
        
    }

    public void setInfo(int state, String type, String account, float money, String failReson){
        // Only states 1, 2 and 3 have a text; any other value leaves tvState showing what it
        // showed before.
        switch (state) {
        case 1:
            tvState.setText("已提交，待转账");
            break;
        case 2:
            tvState.setText("已转账");
            break;
        case 3:
            // failReson is read only in this case; a null value appears as "null" inside the
            // parentheses.
            tvState.setText("提现失败(" + failReson + ")");
            break;

        default:
            break;
        }
        
        // type must not be null, since equals is called on it; any value other than "alipay",
        // including an empty string, shows the second label.
        if (type.equals("alipay")) {
            tvType.setText("支付宝");
        }else {
            tvType.setText("微信");
        }
        tvAcount.setText(account);
        // String.valueOf(float) always prints a decimal part, so 100f shows as "100.0" and 12.5f
        // as "12.5".
        tvMoney.setText(String.valueOf(money));
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }

}
