/*
 * Shows the dialog_contact_kefu layout in a window styled with R.style.Custom_Dialog. When the
 * dialog is built with only a context, a tap on its button calls joinQQGroup, which tries to open
 * a link. The layout is inflated without a parent and added at wrap-content size, so the dialog
 * sizes itself to its content.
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

import com.torbetec.car.activity.R;

public class ContactKefuDialog extends Dialog {

    private Context mcontext;
    private View mContentView;

    private Button btnCallSeer;

    public ContactKefuDialog(Context context, int theme) {
        super(context, R.style.Custom_Dialog);
        mcontext = context;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_contact_kefu, null);
        addContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ContactKefuDialog(final Context context) {
        super(context, R.style.Custom_Dialog);
        mcontext = context;
        mContentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_contact_kefu, null);
        addContentView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only this constructor looks up btn_see_car_call and attaches a click handler; the
        // two-argument constructor leaves the button without one.
        btnCallSeer = (Button) mContentView.findViewById(R.id.btn_see_car_call);

        btnCallSeer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The boolean result is discarded, so a failed launch leaves the dialog open with
                // nothing visibly changed.
                joinQQGroup(context);
            }
        });
    }

    /****************
     *
     * 发起添加群流程，呼起手Q客户端申请加群
     *
     * @param context
     *            用于启动手Q的上下文
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(Context context) {
        String key = "YOUR_QQ_GROUP_KEY";
        // The intent carries only a data URI and no action, so the platform resolves it to an
        // installed app that handles that URI scheme.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // When no app can handle the URI, startActivity throws, and the catch below turns that
            // into false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
