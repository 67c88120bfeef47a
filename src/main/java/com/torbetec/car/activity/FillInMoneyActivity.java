/*
 * Lets the user recharge their account balance with a whole-number amount paid through the Ping++
 * PayActivity. onResume loads the current user and their balance via a BmobQuery, and the balance
 * is shown as the input hint. The commit button validates the input, stores it in getMoney and
 * builds the bill JSON passed to PayActivity.CallPayActivity. The payment screen's result comes
 * back through onActivityResult to doPayResultAction. On success, updateUserInfo increments the
 * server-side balance and then saveAccountInfo writes a ledger record before the activity
 * finishes.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.Custom_AlertDialog;
import com.pingplusplus.android.PingppLog;
import com.pingplusplus.libone.PayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */
public class FillInMoneyActivity extends BaseActivity {
    /**
     * Holds this activity so the save callback in saveAccountInfo has a context to pass to the
     * Bmob save call.
     */
    private Context mContext;
    private LinearLayout layoutCall;

    private Custom_AlertDialog mdialog;
    /**
     * Amount in whole yuan, set only after the click handler's validation passes; payForOrder
     * reads it for the bill, and doPayResultAction reads it again later to credit the account once
     * payment returns.
     */
    float getMoney;

    /**
     * Balance from the latest initData query; it is only displayed in the input hint and is not
     * used in any check.
     */
    float money;// 账户金额
    private boolean succedPayed = false;// 是否支付成功过,true 代表成功支付过

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_money);
        mContext = this;
        initView();

        // These are static flags on PayActivity and are set in every onCreate before any payment
        // call, so the payment screen lists only the WeChat and Alipay channels.
        PayActivity.SHOW_CHANNEL_WECHAT = true;// 显示微信
        PayActivity.SHOW_CHANNEL_UPMP = false;// 不显示银联
        PayActivity.SHOW_CHANNEL_BFB = false;// 不显示百度
        PayActivity.SHOW_CHANNEL_ALIPAY = true;// 显示支付宝

        PingppLog.DEBUG = true;// 设置下 log
    }

    /**
     * 界面初始化
     */
    private Button btnCommit;
    ClearEditText edit_money;

    private void initView() {
        initTopBarForLeft("充值");

        edit_money = (ClearEditText) findViewById(R.id.edit_money);

        btnCommit = (Button) findViewById(R.id.btn_save_money);
        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty, longer than 6 characters, not all digits, then
                // range; for example "120" passes every check and becomes getMoney 120, "-5" fails
                // the digit pattern, and "0" fails the range check.
                String value = edit_money.getText().toString();
                if (StringUtils.isEmpty(value)) {
                    ShowToast("请填写金额！");
                } else if (value.length() > 6) {
                    ShowToast("请填写小于6位数金额！");
                } else {
                    Pattern pattern = Pattern.compile("[0-9]*");
                    if (pattern.matcher(value).matches() == false) {
                        ShowToast("请填写大于0的整数金额！");
                    } else {
                        int etMoney = Integer.valueOf(value);
                        if (etMoney >= 1 && etMoney <= 9999999) {
                            getMoney = etMoney;
                            payForOrder();
                        } else {
                            ShowToast("请填写大于0的整数金额！");
                        }
                    }
                }

            }
        });

        layoutCall = (LinearLayout) findViewById(R.id.linear_call);
        layoutCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactKefu();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the balance hint whenever the user returns here,
        // including after the payment screen closes.
        initData();
    }

    /**
     * 获取账户余额
     */
    private void initData() {
        // currentUser is set here and is later read by payForOrder and updateUserInfo, which run
        // only after the activity has resumed.
        currentUser = userManager.getCurrentUser(User.class);
        BmobQuery<User> query = new BmobQuery<User>();
        query.getObject(this, currentUser.getObjectId(), new GetListener<User>() {

            @Override
            public void onSuccess(User object) {
                money = object.getMoney();
                edit_money.setHint("您的余额：" + money + "元");
            }

            @Override
            public void onFailure(int code, String msg) {
                // If the balance cannot be loaded, the activity closes rather than allowing a
                // recharge.
                closeDialog();
                ShowToast("查询账户余额失败！");
                finish();
            }
        });
    }

    /**
     * 支付订单
     */
    private void payForOrder() {
        if (getMoney <= 0) {
            ShowToast("请填写大于0的金额！");
            return;
        }

        // Order number is the minute-resolution timestamp (12 digits) followed by the user's
        // username.
        String order_no = new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + currentUser.getUsername();// 订单号
        JSONArray billList = new JSONArray();// 商品列表
        billList.put("账户充值");

        JSONObject extras = new JSONObject();
        try {
            // Extras carry the user's object id and phone alongside the payment, so the pay
            // request identifies whose account it belongs to.
            extras.put("userId", currentUser.getObjectId());
            extras.put("userPhone", currentUser.getUsername());
            extras.put("subject", getResources().getString(R.string.str_pay_subject));
            extras.put("body", getResources().getString(R.string.str_pay_body));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject bill = new JSONObject();
        JSONObject displayItem = new JSONObject();
        try {
            displayItem.put("name", "充值");
            displayItem.put("contents", billList);
            JSONArray display = new JSONArray();
            display.put(displayItem);
            bill.put("order_no", order_no);
            // The amount is getMoney scaled by 100; for example, entering 50 sends 5000.0.
            bill.put("amount", getMoney * 100);
            bill.put("display", display);
            bill.put("extras", extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // call pay activity
        PayActivity.CallPayActivity(this, bill.toString(), "http://carshare.example/system/mobile/pay");
    }

    /**
     * 充值账户
     * 
     * @param gmoney
     */
    private void updateUserInfo(final float gmoney) {
        // Sends an increment of the money field rather than a computed new balance; the ledger
        // record is written only after the increment succeeds.
        showDialog(false);
        User newUser = new User();
        newUser.increment("money", gmoney);
        newUser.update(this, currentUser.getObjectId(), new UpdateListener() {

            @Override
            public void onSuccess() {
                saveAccountInfo(currentUser, gmoney);
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                closeDialog();
                ShowToast("抱歉！系统出现问题！请联系客服！");
            }
        });
    }

    /**
     * 保存操作流水
     * 
     * @param user
     * @param money
     */
    private void saveAccountInfo(User user, final float money) {
        AcountBean acount = new AcountBean();
        acount.setUserId(user.getObjectId());
        acount.setaUser(user);
        // Type 1 marks a recharge, while GetMoneyActivity records withdrawals with type -1 and a
        // negative amount.
        acount.setType(1);// 充值操作
        acount.setMoney(money);
        acount.setFrom("android");
        acount.save(mContext, new SaveListener() {

            @Override
            public void onSuccess() {
                closeDialog();
                // The success toast appears only for a positive amount, and the activity then
                // closes either way.
                if (money > 0) {
                    ShowToast("操作成功！");
                }
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                closeDialog();
                ShowToast("抱歉！系统出现问题！请联系客服！");
            }
        });
    }

    /**
     * 处理支付SDK返回的支付结果
     * 
     * @param code
     */
    private void doPayResultAction(int code) {
        // The code comes from the payment result extra: 1 shows success and credits getMoney, 0
        // means the user cancelled, -1 means failure, and any other value is ignored.
        switch (code) {
            case 1:
                ShowToast("支付成功！");
                succedPayed = true;
                updateUserInfo(getMoney);
                break;

            case 0:
                ShowToast("您取消了支付！");
                break;

            case -1:
                ShowToast("抱歉，支付失败，请检查网络！");
                break;

            default:
                break;
        }
    }

    /**
     * Only request code 100 with result code 101 is handled; in that case the intent's extras must
     * contain the integer "code".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 支付页面返回处理 */
        if (requestCode == 100) {
            // code 值 1 为成功，0 为取消，-1 为失败
            if (resultCode == 101) {
                int code = data.getExtras().getInt("code");

                doPayResultAction(code);
            }
        }
    }

}
