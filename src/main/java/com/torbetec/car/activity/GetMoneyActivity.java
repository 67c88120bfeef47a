/*
 * Lets the user withdraw part of their balance to a saved WeChat or Alipay account. The account
 * number and type live in CarApp.mSharedPreferences under GET_ACCOUNT and GET_ACOUNT_TYPE:
 * showModifyDialog edits them, and initData shows them alongside the balance loaded via BmobQuery.
 * A withdrawal runs in a fixed order. checkBeforeSubmit validates the amount against the balance,
 * and showPassDialog checks the login password. submitInfo then posts the request to the server,
 * and only on a success code does updateUserInfo deduct the amount, after which saveAccountInfo
 * records it and opens the history screen.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.User;
import com.torbetec.car.weizhang.activity.HttpHelper;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.CustomDialog;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.HeaderLayout;
import com.torbetec.car.view.MyRadio;

/**
 * 提现界面
 */
public class GetMoneyActivity extends BaseActivity {
    /**
     * Holds this activity so the save callback in saveAccountInfo can pass it as the context.
     */
    private Context mContext;
    private LinearLayout layoutAccount;
    private LinearLayout layoutCall;

    /**
     * tvGetAccount shows the saved account number, and tvGetAccountType shows a label for its
     * type; both are filled in by initData.
     */
    private TextView tvGetAccount;// 提现账户
    private TextView tvGetAccountType;

    private Custom_AlertDialog mdialog;
    /**
     * Whole-yuan amount set by checkBeforeSubmit; submitInfo sends it to the server and negates it
     * for the deduction.
     */
    int getMoney;

    /**
     * Balance from the latest initData query; it stays 0 until the query returns, so
     * checkBeforeSubmit rejects every positive amount until then.
     */
    float userMoney;// 账户金额
    /**
     * dialog is the password prompt and is rebuilt on every showPassDialog call; accountDialog is
     * built once and reused.
     */
    private CustomDialog dialog;
    private CustomDialog accountDialog;

    /**
     * Preference keys for the saved withdrawal account and its type.
     */
    public final static String GET_ACCOUNT = "getAccount";
    public final static String GET_ACOUNT_TYPE = "accountType";

    /**
     * The only type values written under GET_ACOUNT_TYPE.
     */
    public final static String STR_ACCOUNT_ALIPAY = "alipay";
    public final static String STR_ACCOUNT_WEPAY = "wepay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        mContext = this;
        initView();
    }

    /**
     * 界面初始化
     */
    private Button btnCommit;
    ClearEditText edit_money;

    private void initView() {
        // The right header button opens the withdrawal history.
        initTopBarForBoth("提现", "历史", new HeaderLayout.onRightImageButtonClickListener() {

            @Override
            public void onClick() {
                Intent mmintent = new Intent();
                mmintent.setClass(GetMoneyActivity.this, GetMoneyHistoryActivity.class);
                startActivity(mmintent);
            }
        });

        tvGetAccount = (TextView) findViewById(R.id.tv_get_account);
        tvGetAccountType = (TextView) findViewById(R.id.tv_get_account_type);

        edit_money = (ClearEditText) findViewById(R.id.edit_money);

        btnCommit = (Button) findViewById(R.id.btn_save_money);
        btnCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBeforeSubmit();
            }
        });

        layoutAccount = (LinearLayout) findViewById(R.id.linear_account);
        layoutAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showModifyDialog();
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
        // Reloads the saved account and the balance each time the screen returns to the
        // foreground.
        initData();
    }

    /**
     * 获取账户余额
     */
    private void initData() {

        currentUser = userManager.getCurrentUser(User.class);

        // The type label changes only when an account is saved and the type matches one of the two
        // known values; otherwise the label keeps its current text.
        if (!StringUtils.isEmpty(getMoneyAccount())) {
            if (getAccountType().equals(STR_ACCOUNT_ALIPAY)) {
                tvGetAccountType.setText("支付宝");
            }
            if (getAccountType().equals(STR_ACCOUNT_WEPAY)) {
                tvGetAccountType.setText("微信");
            }
        }

        if (!StringUtils.isEmpty(getMoneyAccount())) {
            tvGetAccount.setText(getMoneyAccount());
        }

        BmobQuery<User> query = new BmobQuery<User>();
        // If the balance query fails, the activity closes, because withdrawal checks depend on
        // userMoney.
        query.getObject(this, currentUser.getObjectId(), new GetListener<User>() {

            @Override
            public void onSuccess(User object) {
                userMoney = object.getMoney();
                edit_money.setHint("您的余额：" + userMoney + "元");
            }

            @Override
            public void onFailure(int code, String msg) {
                closeDialog();
                ShowToast("查询账户余额失败！");
                finish();
            }
        });
    }

    /**
     * 提交前校验提现信息
     */
    private void checkBeforeSubmit() {
        // Checks run in order: account saved, type saved, amount entered, amount parses as an int,
        // amount above 0, amount not above balance; any failure shows a toast and stops.
        String account = getMoneyAccount();
        String type = getAccountType();

        if (StringUtils.isEmpty(account)) {
            ShowToast("请完善提现账户信息！");
        } else if (StringUtils.isEmpty(type)) {
            ShowToast("请完善提现账户信息！");
        } else {

            if (StringUtils.isEmpty(edit_money.getText().toString())) {
                ShowToast("请填写提现金额！");
            } else {

                int etMoney;
                try {
                    // Decimal input such as "1.5" throws here and gets the same message as an
                    // empty field.
                    etMoney = Integer.valueOf(edit_money.getText().toString());
                } catch (NumberFormatException e) {
                    ShowToast("请填写提现金额！");
                    return;
                }
                if (etMoney <= 0) {
                    ShowToast("请填写大于0的金额！");
                } else if (etMoney > userMoney) {
                    ShowToast("提现金额不能多于账户余额！");
                } else {
                    getMoney = etMoney;
                    showPassDialog();
                }
            }
        }
    }

    /**
     * 提现账户
     * 
     * @param gmoney
     */
    private void updateUserInfo(final float gmoney) {

        // A negative gmoney lowers the balance, so a withdrawal of 30 arrives here as -30 and the
        // stored balance drops by 30.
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
     * save every operate for user
     * 
     * @param user
     * @param money
     */
    private void saveAccountInfo(User user, final float money) {
        AcountBean acount = new AcountBean();
        acount.setUserId(user.getObjectId());
        acount.setaUser(user);
        // Withdrawals are stored as type -1 with the negative amount passed in, for example -30.
        acount.setType(-1);// 提现操作
        acount.setMoney(money);
        acount.setFrom("android");
        acount.save(mContext, new SaveListener() {

            @Override
            public void onSuccess() {
                closeDialog();
                // Once the record is saved, the history screen opens to show the new entry.
                startActivity(GetMoneyHistoryActivity.class);
            }

            @Override
            public void onFailure(int code, String msg) {
                closeDialog();
                ShowToast("抱歉！系统出现问题！请联系客服！");
            }
        });
    }

    /**
     * 获取用户提现账户设置
     * 
     * @return
     */
    private String getMoneyAccount() {
        // An empty-string default means an unsaved account reads as empty, so every isEmpty check
        // treats it as missing.
        String account = CarApp.mSharedPreferences.getString(GET_ACCOUNT, "");
        return account;
    }

    /**
     * 获取用户提现账户类型
     * 
     * @return
     */
    private String getAccountType() {
        String type = CarApp.mSharedPreferences.getString(GET_ACOUNT_TYPE, "");
        return type;
    }

    /**
     * 设置用户提现账户
     * 
     * @param account
     */
    private void setMoneyAccount(String account) {
        SharedPreferences.Editor editor = CarApp.mSharedPreferences.edit();
        editor.putString(GET_ACCOUNT, account);
        // commit writes synchronously, so getMoneyAccount called right afterwards already sees the
        // new value.
        editor.commit();
    }

    /**
     * 设置用户提现账户类型
     * 
     * @param type
     */
    private void setAccountType(String type) {
        SharedPreferences.Editor editor = CarApp.mSharedPreferences.edit();
        editor.putString(GET_ACOUNT_TYPE, type);
        editor.commit();
    }

    /**
     * 登录密码验证
     */
    private void showPassDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("登录密码");

        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_get_password, null);
        final ClearEditText oldPassword = (ClearEditText) view.findViewById(R.id.edit_old_password);
        oldPassword.setText("");

        builder.setView(view);
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = oldPassword.getText().toString();
                // The typed text must exactly equal the login password held by CarApp; empty input
                // leaves the dialog open.
                String userPass = CarApp.mInstance.getCUserPass();
                if (StringUtils.isEmpty(input)) {
                    ShowToast("请输入同行车登录密码！");
                } else {
                    if (userPass.equals(input)) {
                        dialog.dismiss();
                        submitInfo();
                    } else {
                        dialog.dismiss();
                        ShowToast("登录密码不正确！");
                    }
                }
            }
        });

        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog field refers to the prompt built below, so Cancel closes this
                // instance.
                if (GetMoneyActivity.this.dialog.isShowing()) {
                    GetMoneyActivity.this.dialog.dismiss();
                }
            }

        });

        // Neither button closes the dialog on its own; each handler dismisses it explicitly once
        // its own checks are done.
        dialog = builder.createNotAutoDismiss();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 提现账户设置
     */
    private void showModifyDialog() {
        // Built only on the first call, so the radio listener and the button handlers are attached
        // once.
        if (accountDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("修改提现账户");

            final View view = LayoutInflater.from(this).inflate(R.layout.dialog_set_account_num, null);
            final ClearEditText accountNum = (ClearEditText) view.findViewById(R.id.et_account_num);
            builder.setView(view);

            RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroup);
            final MyRadio wechat = (MyRadio) view.findViewById(R.id.radioWechat);
            final MyRadio alipay = (MyRadio) view.findViewById(R.id.radioAlipay);

            // The selected type is saved as soon as a radio button is checked, before Confirm is
            // pressed.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    final RadioButton rb = (RadioButton) group.findViewById(checkedId);

                    if (rb.getId() == wechat.getId()) {
                        setAccountType(STR_ACCOUNT_WEPAY);
                    }
                    if (rb.getId() == alipay.getId()) {
                        setAccountType(STR_ACCOUNT_ALIPAY);
                    }
                }
            });

            // When no type is saved yet, WeChat is preselected and stored; a saved type then sets
            // the matching radio button.
            if (StringUtils.isEmpty(getAccountType())) {
                wechat.setChecked(true);
                setAccountType(STR_ACCOUNT_WEPAY);
            }
            if (!StringUtils.isEmpty(getAccountType())) {
                if (getAccountType().equals(STR_ACCOUNT_WEPAY)) {
                    wechat.setChecked(true);
                }
                if (getAccountType().equals(STR_ACCOUNT_ALIPAY)) {
                    alipay.setChecked(true);
                }
            }

            builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty account keeps the dialog open; otherwise the account is saved and
                    // initData reruns so the labels show the new values.
                    String input = accountNum.getText().toString();
                    if (StringUtils.isEmpty(input)) {
                        ShowToast("请输入提现账户！");
                    } else {
                        if (accountDialog.isShowing()) {
                            accountDialog.dismiss();
                        }
                        setMoneyAccount(input);
                        initData();
                        accountDialog.dismiss();
                    }
                }
            });

            builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (accountDialog.isShowing()) {
                        accountDialog.dismiss();
                    }
                }

            });

            accountDialog = builder.createNotAutoDismiss();
            accountDialog.setCanceledOnTouchOutside(false);
        }

        accountDialog.show();
    }

    /**
     * 提交提现申请
     */
    private void submitInfo() {
        // Account, type and the user's phone are checked again because the request needs all
        // three.
        showDialog(false);
        String account = getMoneyAccount();
        String type = getAccountType();
        String userPhone = currentUser.getUsername();
        String contact = currentUser.getContact(); // 联系人
        if (StringUtils.isEmpty(account)) {
            ShowToast("请完善提现账户信息！");
        } else if (StringUtils.isEmpty(type)) {
            ShowToast("请完善提现账户信息！");
        } else if (StringUtils.isEmpty(userPhone)) {
            ShowToast("获取当前用户信息！");
        } else {
            // All fields go out as query-string parameters, and money is the whole-yuan int
            // getMoney.
            RequestParams parmar = new RequestParams();
            parmar.addQueryStringParameter("userId", currentUser.getObjectId());
            parmar.addQueryStringParameter("contact", contact);
            parmar.addQueryStringParameter("phone", userPhone);
            parmar.addQueryStringParameter("type", type);
            parmar.addQueryStringParameter("account", account);
            parmar.addQueryStringParameter("money", String.valueOf(getMoney));
            HttpHelper.doHttpPostRequest("http://carshare.example/system/mobile/saveNewGetMoney", parmar,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            String result = responseInfo.result;
                            System.out.println("add order  result == " + result);
                            try {
                                // The response must be JSON with an integer "code".
                                JSONObject jsonObject = JSONObject.parseObject(result);

                                int code = jsonObject.getIntValue("code");
                                // Code 1 triggers the balance deduction; -1, any other code, or a
                                // response that fails to parse closes the activity after a toast.
                                if (code == 1) {
                                    // 成功 : 同时扣款
                                    updateUserInfo(-getMoney);

                                } else if (code == -1) {
                                    closeDialog();
                                    ShowToast("提交失败，请联系客服...");
                                    finish();
                                } else {
                                    closeDialog();
                                    ShowToast("服务器繁忙请重试...");
                                    finish();
                                }

                            } catch (Exception e) {
                                closeDialog();
                                ShowToast("服务器繁忙请重试...");
                                finish();
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                            // A network failure also closes the activity without touching the
                            // balance.
                            closeDialog();
                            ShowToast("服务器繁忙请重试...");
                            finish();
                        }
                    });
        }
    }

}
