/*
 * Binds reserved-car orders to list rows and runs the order actions a buyer or seller can take on
 * them. getView reads each order's state and sets the status text, the progress icon and up to
 * three action buttons. What it shows depends on whether the list is the buyer's (flag 1) or the
 * seller's (flag 2). Each button opens a confirmation dialog, then starts a chain of asynchronous
 * Bmob calls in which each success callback starts the next step: re-read the order to check its
 * state, update the car, update the order, move money through the cloud endpoint
 * "updateSalerMoney", and save an AcountBean record. The shared progress dialog is opened at the
 * start of a chain and closed at each of its ends. Failures generally call lockUser on the current
 * user and finishActivity on the callback, while success or a stale state calls refresh.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.im.BmobChatManager;
import cn.bmob.im.BmobUserManager;
import cn.bmob.im.bean.BmobMsg;
import cn.bmob.v3.AsyncCustomEndpoints;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CloudCodeListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.activity.CommentOrderActivity;
import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.activity.SalerReplyCommentActivity;
import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.AcountException;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.ReserveCar;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.SeeCarInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//预约订单
public class ReserveCarAdapter extends BaseAdapter {
    /**
     * Context used to inflate rows, build every dialog, start activities and pass to every Bmob
     * call; it is public, so code outside the adapter can read or replace it.
     */
    public Context mcontext;
    /**
     * Backing list for the rows. The constructor and setCars store the caller's list itself, with
     * no copy, so clearAll and addAll change the caller's list as well.
     */
    private List<ReserveCar> cars = new ArrayList<ReserveCar>();
    private Handler handler = new Handler();
    /**
     * Besides choosing the row layout in getView, this value picks which state changes
     * updateOrderState applies and which warning getDialogMessage returns.
     */
    private int flag;//1 买家订单  2 卖家订单
    /**
     * Chat manager used only by sendOrderMess to message the buyer after a seller confirms.
     */
    BmobChatManager manager;
    BmobUserManager userManager;
    /**
     * Read once in the constructor; lockUser and saveAcountException use its username, and
     * showSeeCarInfo compares its object id with the order's sUser.
     */
    public User currentUser;
    /**
     * Host callbacks: refresh is called after a chain succeeds or when the server state differs
     * from the list, finishActivity after most failures.
     */
    private refreshCallBack refreshCall;
    /**
     * Single progress dialog shared by all chains; each showDialog call replaces this reference
     * and closeDialog dismisses whichever dialog was stored last.
     */
    ProgressDialog proDialog;
    private LayoutInflater mInflater;
    /**
     * Thumbnail loader; the constructor calls generateBitmapCacheWork on it before getView ever
     * calls loadFormCache.
     */
    private BitmapCacheManager carBitmapCacheManager;

    /**
     * Stores the list as given, so a null list makes getCount return 0 but makes clearAll and
     * addAll throw. The current user is fetched here once and is not re-read later.
     */
    public ReserveCarAdapter(Context context, ArrayList<ReserveCar> cars, int type, refreshCallBack callBack) {
        this.mcontext = context;
         this.cars = cars;
        flag = type;
        manager = BmobChatManager.getInstance(mcontext);
        userManager = BmobUserManager.getInstance(mcontext);
        currentUser = userManager.getCurrentUser(User.class);
        refreshCall = callBack;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        carBitmapCacheManager = new BitmapCacheManager(mcontext, true, 0, 0);
        // Runs after the manager is built and before any row is bound, so every loadFormCache call
        // in getView comes after this setup.
        carBitmapCacheManager.generateBitmapCacheWork();
    }

    /**
     * Neither this nor addAll or the setCars overloads calls notifyDataSetChanged, so the caller
     * must do that for the list to redraw.
     */
    public void clearAll() {
        this.cars.clear();
    }

    public List<ReserveCar> getCars() {
        return cars;
    }

    public void setCars(List<ReserveCar> cars) {
        this.cars = cars;
    }


    public void addAll(List<ReserveCar> carses) {
        this.cars.addAll(carses);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing, so the list can be shown before data
        // arrives.
        return cars == null ? 0 : cars.size();
    }

    public void setCars(ArrayList<ReserveCar> cars) {
        this.cars = cars;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list, as List.get
        // does.
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row; nothing in this adapter looks rows up by id.
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;//结构暂存
        // A new row is inflated only when the ListView offers no recycled view; the Holder caches
        // the findViewById lookups in the view's tag so reused rows skip them.
        if (convertView == null) {
            holder = new Holder();
            view = mInflater.inflate(R.layout.list_item_reserve_car, null);
            holder.tvSalerName = (TextView) view.findViewById(R.id.tv_order_item_saler_name);
            holder.tvOrderState = (TextView) view.findViewById(R.id.tv_order_item_order_state);
            holder.tvbuycarinfo = (TextView) view.findViewById(R.id.tv_info_list_item_car);
            holder.tvnuycartime = (TextView) view.findViewById(R.id.tv_publish_time_list_item_car);
            holder.ivFlag = (ImageView) view.findViewById(R.id.iv_car_flag);
            holder.tvbuycardistance = (TextView) view.findViewById(R.id.tv_distance_list_item_car);
            holder.buycarimg = (ImageView) view.findViewById(R.id.img_list_item_car);
            holder.tvPrice = (TextView) view.findViewById(R.id.tv_price_list_item_car);
            holder.tvLocation = (TextView) view.findViewById(R.id.tv_publish_location_list_item_car);
            holder.ivBaozheng = (ImageView) view.findViewById(R.id.iv_baozhang);
            holder.ivState = (ImageView) view.findViewById(R.id.iv_pro_state);
            holder.viewLine = (View) view.findViewById(R.id.v_state_line);
            holder.ivBaozheng = (ImageView) view.findViewById(R.id.iv_baozhang);
            holder.btnReserve1 = (Button) view.findViewById(R.id.btn_reserve_1);
            holder.btnReserve2 = (Button) view.findViewById(R.id.btn_reserve_2);
            holder.btnReserve3 = (Button) view.findViewById(R.id.btn_reserve_3);
            holder.layoutBtns = (RelativeLayout) view.findViewById(R.id.rel_reserve_btns);
            holder.layoutCarInfo = (LinearLayout) view.findViewById(R.id.rel_item_car_info);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        // The order and its car are both read from the same position; the order's comment id later
        // decides whether the comment buttons appear.
        final ReserveCar order = cars.get(position);
        String commentId = order.getCommentId();
        final CarDetail carSimple = cars.get(position).getsCar();

        // This call is outside the try block, so an order with a null car throws here instead of
        // showing the error row.
        holder.tvSalerName.setText(carSimple.getContactName());//卖家姓名
        // Any exception in the steps below, such as a null user, price or year-check string, jumps
        // to the catch block, which marks the row as bad data.
        try {
            holder.ivFlag.setVisibility(View.GONE);
            // A null getHasPayFund is treated like false, so the guarantee badge shows only when
            // the value is explicitly true.
            if (carSimple.getcUser().getHasPayFund() != null && carSimple.getcUser().getHasPayFund()) {
                holder.ivBaozheng.setVisibility(View.VISIBLE);
            } else {
                holder.ivBaozheng.setVisibility(View.GONE);
            }
            holder.tvbuycarinfo.setText(carSimple.getCarInfo());//信息，车名
            // The time span string is passed through Html.fromHtml, so any markup in it is
            // rendered rather than shown as text.
            holder.tvnuycartime.setText(Html.fromHtml(TimeUtil.getTimeSpan(carSimple.getUpdatedAt(), true)));//上架 updateAt
            // Builds the distance and year text. For example, a distance of 3.5 gives "3.5 万公里 / "
            // followed by the first four characters of the year-check string and "年". A year-check
            // string shorter than four characters throws and produces the error row. The price
            // line below shows "电议" when the price's float value is exactly 0; otherwise it shows
            // the price and " 万元", so 12.5 gives "12.5 万元".
            holder.tvbuycardistance.setText(carSimple.getCarDistance() + " 万公里 / " + carSimple.getCarYearCheck().substring(0, 4) + "年");
            //车价为0时显示电议
            holder.tvPrice.setText(carSimple.getCarPrice().floatValue() == 0.0F ? "电议" : carSimple.getCarPrice() + " 万元");
            holder.tvLocation.setText(carSimple.getCarLocation());
            String imgUrl = carSimple.getCarPic();
            // No image request is made when the car has a null or empty picture URL.
            if (imgUrl != null && !imgUrl.equals("")) {
                carBitmapCacheManager.loadFormCache(imgUrl, holder.buycarimg);
            }
            // Recycled rows keep whatever buttons, backgrounds and visibility the previous order
            // left behind. These lines put all three buttons, the button bar and the state icon
            // back to their default look before each state case hides or restyles them.
            int state = order.getState();
            holder.btnReserve1.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_button));
            holder.btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_button));
            holder.btnReserve3.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_button));
            holder.btnReserve1.setVisibility(View.VISIBLE);
            holder.btnReserve2.setVisibility(View.VISIBLE);
            holder.btnReserve3.setVisibility(View.VISIBLE);
            holder.layoutBtns.setVisibility(View.VISIBLE);
            holder.ivState.setVisibility(View.VISIBLE);
            // Buyer view: each state case sets the status text, the state icon, the button labels
            // and new click listeners. Listeners are reassigned on every bind so a recycled button
            // never acts on another row's order.
            if (flag == 1) {//买家
                switch (state) {
                    // While the deposit waits for seller confirmation the buyer can view the
                    // viewing details, cancel (grey button, leading to the cancel chain), or call
                    // the seller.
                    case 2://买家已付定金，等待卖家确认
                        holder.tvOrderState.setText("买家已付定金,等待商家确认");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
                        holder.btnReserve1.setText("看车信息");
                        holder.btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_gray_tixian_button));
                        holder.btnReserve2.setText("取消预约");
                        holder.btnReserve3.setText("联系卖家");
                        holder.btnReserve1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showSeeCarInfo(order);
                            }
                        });
                        holder.btnReserve2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showCancleOrder(order);
                            }
                        });
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The phone number comes from the car's contact phone;
                                // showCallDialog refuses null or empty numbers with a toast.
                                String phone = order.getsCar().getContactPhone();
                                showCallDialog("是否联系卖家？", phone);
                            }
                        });
                        break;
                    // After the seller confirms, the third button becomes purchase confirmation,
                    // which leads to showBuyOrder and the chain that ends by paying the seller.
                    case 3://卖家已确认 待看车
                        holder.tvOrderState.setText("商家已确认，等待买家看车");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
                        holder.btnReserve1.setText("看车信息");
                        holder.btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_gray_tixian_button));
                        holder.btnReserve2.setText("取消预约");
                        holder.btnReserve3.setText("确认购车");
                        holder.btnReserve1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showSeeCarInfo(order);
                            }
                        });
                        holder.btnReserve2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showCancleOrder(order);
                            }
                        });
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showBuyOrder(order);
                            }
                        });
                        break;
                    // Completed trade: only the third button can remain. For example, an order
                    // with no comment id shows a red "评价" button that opens CommentOrderActivity;
                    // once a comment id exists, the button and the whole button bar are hidden.
                    case 4://交易成功，流程结束
                        holder.tvOrderState.setText("转车成功，双方交易成功！");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_4));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        if (!StringUtils.isEmpty(commentId)) {//已被评论过
                            holder.btnReserve3.setVisibility(View.GONE);
                            holder.layoutBtns.setVisibility(View.GONE);
                        } else {
                            holder.btnReserve3.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_red_button));
                            holder.btnReserve3.setText("评价");
                        }
                        // The listener is attached in both branches, but it can only fire when the
                        // button is visible, that is, when no comment exists yet.
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent mmintent = new Intent();
                                mmintent.setClass(mcontext, CommentOrderActivity.class);
                                Bundle bundle = new Bundle();
                                // The whole order is passed as a Serializable extra under the key
                                // "order", so CommentOrderActivity receives a copy of it, not this
                                // list's instance.
                                bundle.putSerializable("order", order);
                                mmintent.putExtras(bundle);
                                mcontext.startActivity(mmintent);
                            }
                        });
                        break;
                    // A buyer cancel before confirmation leaves no action for the buyer, so the
                    // whole button bar is hidden.
                    case 12://买家在卖家确认前取消
                        holder.tvOrderState.setText("买家已取消订单");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        holder.btnReserve3.setVisibility(View.GONE);
                        holder.layoutBtns.setVisibility(View.GONE);
                        break;
                    // A buyer cancel after confirmation follows the same comment rule as the
                    // completed case: the "评价" button shows only while the comment id is empty.
                    case 13://卖家确认后买家取消
                        holder.tvOrderState.setText("买家已取消订单");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        if (!StringUtils.isEmpty(commentId)) {//已被评论过
                            holder.btnReserve3.setVisibility(View.GONE);
                            holder.layoutBtns.setVisibility(View.GONE);
                        } else {
                            holder.btnReserve3.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_red_button));
                            holder.btnReserve3.setText("评价");
                        }
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent mmintent = new Intent();
                                mmintent.setClass(mcontext, CommentOrderActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("order", order);
                                mmintent.putExtras(bundle);
                                mcontext.startActivity(mmintent);
                            }
                        });
                        break;
                    // After a seller cancel, the buyer keeps only the call-seller button, using
                    // the same car contact phone as state 2.
                    case 22://卖家在确认前取消
                        holder.tvOrderState.setText("卖家已取消订单");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        holder.btnReserve3.setText("联系卖家");
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                String phone = order.getsCar().getContactPhone();
                                showCallDialog("是否联系卖家？", phone);
                            }
                        });
                        break;
                    case 23://卖家在确认后取消
                        holder.tvOrderState.setText("卖家已取消订单");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        holder.btnReserve3.setText("联系卖家");
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                String phone = order.getsCar().getContactPhone();
                                showCallDialog("是否联系卖家？", phone);
                            }
                        });
                        break;
                    default:
                        break;
                }
            } else if (flag == 2) {//卖家
                switch (state) {
                    // A new paid order: the third button confirms it through showSureOrder, which
                    // first checks the seller's balance for the 1000 deposit.
                    case 2:
                        holder.tvOrderState.setText("买家已预付定金，等待卖家确认");
                        holder.btnReserve1.setText("看车信息");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
                        holder.btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_gray_tixian_button));
                        holder.btnReserve2.setText("取消订单");
                        holder.btnReserve3.setText("确认订单");
                        holder.btnReserve1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showSeeCarInfo(order);
                            }
                        });
                        holder.btnReserve2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showCancleOrder(order);
                            }
                        });
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showSureOrder(order);
                            }
                        });
                        break;
                    // After confirmation the third button calls the buyer, using the order's
                    // getsPhone value instead of the car contact phone used on the buyer side.
                    case 3:
                        holder.tvOrderState.setText("卖家已确认，等待买家看车");
                        holder.btnReserve1.setText("看车信息");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
                        holder.btnReserve2.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_gray_tixian_button));
                        holder.btnReserve2.setText("取消订单");
                        holder.btnReserve3.setText("联系买家");
                        holder.btnReserve1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showSeeCarInfo(order);
                            }
                        });
                        holder.btnReserve2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showCancleOrder(order);
                            }
                        });
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {//   联系买家
                            @Override
                            public void onClick(View arg0) {
                                String phone = order.getsPhone();
                                showCallDialog("是否联系买家？", phone);
                            }
                        });
                        break;
                    // This is the buyer's rule inverted: the seller sees "查看评价" only when a
                    // comment id exists, and the whole bar is hidden when none exists.
                    case 4:
                        holder.tvOrderState.setText("转车成功，双方交易成功！");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_4));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        if (StringUtils.isEmpty(commentId)) {//如果没有评论
                            holder.btnReserve3.setVisibility(View.GONE);
                            holder.layoutBtns.setVisibility(View.GONE);
                        } else {
                            holder.btnReserve3.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_red_button));
                            holder.btnReserve3.setText("查看评价");
                        }
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent mmintent = new Intent();
                                mmintent.setClass(mcontext, SalerReplyCommentActivity.class);
                                Bundle bundle = new Bundle();
                                // Only the order's object id is passed, under the key "orderId",
                                // so SalerReplyCommentActivity must load the order itself.
                                bundle.putSerializable("orderId", order.getObjectId());
                                mmintent.putExtras(bundle);
                                mcontext.startActivity(mmintent);
                            }
                        });
                        break;
                    case 12:
                        holder.tvOrderState.setText("买家已取消订单");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        holder.btnReserve3.setText("联系买家");
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                String phone = order.getsPhone();
                                showCallDialog("是否联系买家？", phone);
                            }
                        });
                        break;
                    // Button 2 is reused here as call-buyer and made visible again, so the button
                    // bar stays visible even when button 3 is hidden for a missing comment.
                    case 13:
                        holder.tvOrderState.setText("买家已取消订单");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.VISIBLE);
                        holder.btnReserve2.setText("联系买家");
                        holder.btnReserve2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                String phone = order.getsPhone();
                                showCallDialog("是否联系买家？", phone);
                            }
                        });
                        if (StringUtils.isEmpty(commentId)) {//如果没有评论
                            holder.btnReserve3.setVisibility(View.GONE);
                        } else {
                            holder.btnReserve3.setBackground(mcontext.getResources().getDrawable(R.drawable.bg_public_red_button));
                            holder.btnReserve3.setText("查看评价");
                        }
                        holder.btnReserve3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent mmintent = new Intent();
                                mmintent.setClass(mcontext, SalerReplyCommentActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("orderId", order.getObjectId());
                                mmintent.putExtras(bundle);
                                mcontext.startActivity(mmintent);
                            }
                        });
                        break;
                    // After the seller's own cancellation, before or after confirmation, the
                    // seller has no remaining action, so the whole bar is hidden.
                    case 22:
                        holder.tvOrderState.setText("卖家已取消订单");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_2));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        holder.btnReserve3.setVisibility(View.GONE);
                        holder.layoutBtns.setVisibility(View.GONE);
                        break;
                    case 23:
                        holder.tvOrderState.setText("卖家已取消订单");
                        holder.ivState.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.iv_state_3));
                        holder.btnReserve1.setVisibility(View.GONE);
                        holder.btnReserve2.setVisibility(View.GONE);
                        holder.btnReserve3.setVisibility(View.GONE);
                        holder.layoutBtns.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            holder.tvbuycarinfo.setText("此条数据有错误");
            holder.tvOrderState.setText("");
            holder.layoutBtns.setVisibility(View.GONE);
            e.printStackTrace();
            System.out.println("reserve  adapter  exception >>>>>> " + e.toString());
        }
        return view;
    }

    //查看看车联系信息
    private void showSeeCarInfo(ReserveCar order) {
        // The last argument is true when the order's sUser is the current user, which tells the
        // dialog the viewer is the buyer side of the order; a null sUser or currentUser throws
        // here.
        SeeCarInfoDialog dialog = new SeeCarInfoDialog(mcontext);
        dialog.setInfo(order.getsContact(), order.getsPhone(), order.getsDate(), order.getsUser().getObjectId().equals(currentUser.getObjectId()));
        dialog.show();
    }

    //取消预约
    private void showCancleOrder(final ReserveCar order) {
        // The warning text depends on both the order state and flag; for pairs that
        // getDialogMessage does not cover, the message is an empty string.
        String mess = getDialogMessage(order.getState(), flag);
        final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
        try {
            mdialog.setTitle("提示");
            mdialog.setMessage(mess);
            mdialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                }
            });
            // The dialog is dismissed before the chain starts, so the progress dialog opened in
            // checkCancleOrderState is the only one showing while the network steps run.
            mdialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                    checkCancleOrderState(order);
                }
            });
            mdialog.show();
        } catch (Exception e) {
            mdialog.dismiss();
        }
    }

    //保证 当前数据库中的订单状态和listview中是一样的
    private void checkCancleOrderState(final ReserveCar order) {
        // Opens the progress dialog that stays up through every later step of the cancel chain
        // until an end point calls closeDialog.
        showDialog();
        final int state = order.getState();
        BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
        // Including these pointers fills in the car, sUser and carUser on the fetched order. The
        // later steps use the car's flag and the buyer and seller usernames from it.
        query.include("sCar,sUser,carUser");
        query.getObject(mcontext, order.getObjectId(), new GetListener<ReserveCar>() {

            @Override
            public void onSuccess(ReserveCar order) {
                int serverState = order.getState();
                // Guards against acting on a stale row. For example, if the list shows state 2 but
                // the server already holds 12, no car, order or money change is made; the user is
                // told to refresh and the list is reloaded.
                if (state == serverState) {
                    updateCancleCarState(order);
                } else {
                    closeDialog();
                    ShowToast("订单有误，请刷新后重新操作！");
                    refreshCall.refresh();
                }
            }

            @Override
            public void onFailure(int code, String arg0) {
                lockUser("checkCancleOrderState", " checkCancleOrderState onFailure>> msg " + arg0);
                closeDialog();
                ShowToast("订单有误，请刷新后重新操作！");
                refreshCall.finishActivity();
            }
        });
    }

    //修改车辆状态
    private void updateCancleCarState(final ReserveCar order) {
        CarDetail car = order.getsCar();
        // Sets the car's flag back to 1 before touching the order; the order update starts only
        // after this car update succeeds, so a failure here leaves the order and all balances
        // unchanged.
        car.setFlag(1);
        car.update(mcontext, new UpdateListener() {
            @Override
            public void onSuccess() {
                updateOrderState(order);
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                lockUser("updateCancleCarState", " updateCancleCarState onFailure>> msg " + arg1);
                closeDialog();
                refreshCall.finishActivity();
                ShowToast("订单更新失败！");
            }
        });
    }

    //取消订单
    private void updateOrderState(final ReserveCar order) {
        // The state here is the server state already checked against the list. Only 2 and 3 lead
        // to an update; any other state makes no change.
        final int state = order.getState();
        if (flag == 1) {
            // Buyer cancels before confirmation: the order becomes 12 and the full 1000 goes to
            // the buyer with an account record of type 3; the seller is not involved.
            if (state == 2) {
                order.setState(12);//买家取消
                order.update(mcontext, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        updateBuyerMoney(order, 1000.0F, 3, false);
                    }

                    @Override
                    public void onFailure(int arg0, String arg1) {
                        lockUser("updateOrderState", " updateOrderState state RESERVE_PAYED onFailure>> msg " + arg1);
                        closeDialog();
                        ShowToast("订单更新失败！");
                        refreshCall.finishActivity();
                    }
                });
            }
            // Buyer cancels after confirmation: the order becomes 13, then
            // updateSalerAndBurderMoney credits 800 to the seller (record type 6) and, only after
            // that succeeds, 800 to the buyer (record type 5).
            if (state == 3) {//卖家已确认后买家取消
                order.setState(13);
                order.update(mcontext, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        float backMoney = 800.0F;
                        updateSalerAndBurderMoney(order, backMoney, backMoney, 6, 5);
                    }

                    @Override
                    public void onFailure(int arg0, String arg1) {
                        lockUser("updateOrderState", " updateOrderState state RESERVE_BUYER_CANCLE_SEE onFailure>> msg " + arg1);
                        closeDialog();
                        ShowToast("订单更新失败！");
                        refreshCall.finishActivity();
                    }
                });
            }
        } else if (flag == 2) {
            if (state == 2) {
                order.setState(22);
                order.update(mcontext, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        updateBuyerMoney(order, 1000.0F, 3, false);
                    }

                    @Override
                    public void onFailure(int arg0, String arg1) {
                        lockUser("updateOrderState", " updateOrderState flag == 2 state RESERVE_PAYED onFailure>> msg " + arg1);
                        closeDialog();
                        ShowToast("订单更新失败！");
                        refreshCall.finishActivity();
                    }
                });
            }
            if (state == 3) {
                order.setState(23);
                order.update(mcontext, new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        float backMoney = 800.0F;
                        updateSalerAndBurderMoney(order, backMoney, backMoney, 6, 5);
                    }

                    @Override
                    public void onFailure(int arg0, String arg1) {
                        lockUser("updateOrderState", " updateOrderState flag == 2 state RESERVE_SALER_SURE onFailure>> msg " + arg1);
                        closeDialog();
                        ShowToast("订单更新失败！");
                        refreshCall.finishActivity();
                    }
                });
            }
        }
    }

    //买家账户打款
    private void updateBuyerMoney(final ReserveCar order, final float buyerMoney, final int updateAcountType, final boolean isFromUpdatedSaler) {
        // Sends the buyer's username and the amount to the cloud endpoint "updateSalerMoney", the
        // same endpoint used for seller credits. The last argument is passed in but not read here.
        User buyder = order.getsUser();
        String phone = buyder.getUsername();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", phone);
        map.put("money", buyerMoney);
        JSONObject json = new JSONObject(map);
        AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
        ace.callEndpoint(mcontext, "updateSalerMoney", json, new CloudCodeListener() {
            @Override
            public void onSuccess(Object object) {
                System.out.println("云端usertest方法返回:" + object.toString());
                String code = object.toString();
                // Only a result whose string form is exactly "1" counts as success and leads to
                // the account record. Any other result locks the current user, closes the progress
                // dialog, shows a toast and finishes the host.
                if (!TextUtils.isEmpty(code) && code.equals("1")) {
                    saveBuyerAccount(order, buyerMoney, updateAcountType);
                } else {
                    lockUser("updateBuyerMoney", " updateBuyerMoney>> code " + code);
                    closeDialog();
                    Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
                    refreshCall.finishActivity();
                    System.out.println("incrementSalerMoney>>erro");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                lockUser("updateBuyerMoney", " updateBuyerMoney onFailure>> msg " + msg);
                closeDialog();
                Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
                refreshCall.finishActivity();
                System.out.println("incrementSalerMoney  onFailure>>erro" + msg);
            }
        });
    }

    //添加买家账户记录
    private void saveBuyerAccount(final ReserveCar order, float money, final int type) {
        // Last step of the buyer-refund chains. It records the credit as an AcountBean for the
        // buyer with the given type and from "android"; on success it closes the progress dialog
        // and refreshes the list.
        final User user = order.getsUser();
        final AcountBean acount = new AcountBean();
        acount.setUserId(user.getObjectId());
        acount.setaUser(user);
        acount.setType(type);
        acount.setMoney(money);
        acount.setFrom("android");
        acount.save(mcontext, new SaveListener() {
            @Override
            public void onSuccess() {
                closeDialog();
                ShowToast("操作成功！");
                refreshCall.refresh();
            }

            // If the record cannot be saved, the balance change made in the step before stays in
            // place; only the lock, the dialog close and finishActivity follow.
            @Override
            public void onFailure(int arg0, String arg1) {
                lockUser("saveBuyerAccount", " saveBuyerAccount onFailure>> msg " + arg1);
                closeDialog();
                refreshCall.finishActivity();
                System.out.println("saveBuyerAccount>>erro" + arg1);
            }
        });
    }

    //卖家账户打款
    private void updateSalerMoney(final ReserveCar order, float salerMoney, final int updateAcountType) {
        // Credits carUser, the seller, through the same endpoint. The amount is sent as given, so
        // sureReserveOrder's -1000 is passed on as a negative money value.
        User saler = order.getCarUser();
        final String phone = saler.getUsername();
        System.out.println(" updateSalerMoney >>" + phone + "  " + salerMoney);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", phone);
        map.put("money", salerMoney);
        JSONObject json = new JSONObject(map);
        AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
        ace.callEndpoint(mcontext, "updateSalerMoney", json, new CloudCodeListener() {
            @Override
            public void onSuccess(Object object) {
                System.out.println("云端usertest方法返回:" + object.toString());
                String code = object.toString();
                // Success again means the result string "1". The else branch locks the user,
                // closes the dialog and finishes the host without a toast, unlike onFailure below.
                if (!TextUtils.isEmpty(code) && code.equals("1")) {
                    saveSalerAccount(order, salerMoney, updateAcountType);
                } else {
                    lockUser("updateSalerMoney", " updateSalerMoney >>" + phone + "  " + salerMoney + " code = " + code);
                    closeDialog();
                    refreshCall.finishActivity();
                    System.out.println("incrementSalerMoney>>erro");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                lockUser("updateSalerMoney", " updateSalerMoney onFailure>>" + phone + " msg " + msg);
                closeDialog();
                Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
                refreshCall.finishActivity();
                System.out.println("incrementSalerMoney>>erro" + msg);
            }
        });
    }

    //添加卖家账户记录
    private void saveSalerAccount(final ReserveCar order, float money, final int type) {
        // Last step of the seller-only chains: after confirming a purchase, it records 1600 with
        // type 2; after confirming an order, it records -1000 with type 7. On success it closes
        // the dialog and refreshes.
        final User user = order.getCarUser();
        final AcountBean acount = new AcountBean();
        acount.setUserId(user.getObjectId());
        acount.setaUser(user);
        acount.setType(type);
        acount.setMoney(money);
        acount.setFrom("android");
        acount.save(mcontext, new SaveListener() {
            @Override
            public void onSuccess() {
                closeDialog();
                ShowToast("操作成功！");
                refreshCall.refresh();
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                lockUser("saveSalerAccount", " saveSalerAccount onFailure>> msg " + arg1);
                closeDialog();
                ShowToast("抱歉！系统出现问题！请联系客服！");
                refreshCall.finishActivity();
                System.out.println("saveBuyerAccount>>erro" + arg1);
            }
        });
    }

    //先给卖家打款，再给买家打款
    private void updateSalerAndBurderMoney(final ReserveCar order, float salerMoney, final float buyerMoney, final int updateSalerAcountType, final int updateBuyerAcountType) {
        // First half of a two-party payout: the seller's balance is changed first, and the buyer's
        // transfer is only reached through saveSalerAndBuyerAccount after the seller's record
        // saves.
        User saler = order.getCarUser();
        final String phone = saler.getUsername();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", phone);
        map.put("money", salerMoney);
        JSONObject json = new JSONObject(map);
        AsyncCustomEndpoints ace = new AsyncCustomEndpoints();
        ace.callEndpoint(mcontext, "updateSalerMoney", json, new CloudCodeListener() {
            @Override
            public void onSuccess(Object object) {
                System.out.println("云端usertest方法返回:" + object.toString());
                String code = object.toString();
                if (!TextUtils.isEmpty(code) && code.equals("1")) {
                    // The amounts and both record types are passed on, so the buyer half can run
                    // with its own type once the seller record exists.
                    saveSalerAndBuyerAccount(order, salerMoney, buyerMoney, updateSalerAcountType, updateBuyerAcountType);
                } else {
                    lockUser("updateSalerAndBurderMoney", " updateSalerAndBurderMoney >>" + phone + "  " + salerMoney + " code = " + code);
                    closeDialog();
                    Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
                    refreshCall.finishActivity();
                    System.out.println("incrementSalerMoney>>erro" + code);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                lockUser("updateSalerAndBurderMoney", " updateSalerAndBurderMoney onFailure>>" + phone + "  " + salerMoney + "  msg = " + msg);
                closeDialog();
                Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
                refreshCall.finishActivity();
                System.out.println("incrementSalerMoney>>erro" + msg);
            }
        });
    }

    //添加卖家账户记录后给买家打款
    private void saveSalerAndBuyerAccount(final ReserveCar order, float salerMoney, final float buyerMoney, final int updateSalerAcountType, final int updateBuyerAcountType) {
        // Saves the seller's record, then calls updateBuyerMoney. Its saveBuyerAccount step ends
        // the whole chain, so this method never closes the progress dialog on success.
        final User user = order.getCarUser();
        AcountBean acount = new AcountBean();
        acount.setUserId(user.getObjectId());
        acount.setaUser(user);
        acount.setType(updateSalerAcountType);
        acount.setMoney(salerMoney);
        acount.setFrom("android");
        acount.save(mcontext, new SaveListener() {
            @Override
            public void onSuccess() {
                updateBuyerMoney(order, buyerMoney, updateBuyerAcountType, true);
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                lockUser("saveSalerAndBuyerAccount", " saveSalerAndBuyerAccount onFailure>> msg " + arg1);
                closeDialog();
                ShowToast("抱歉！系统出现问题！请联系客服！");
                refreshCall.finishActivity();
                System.out.println("saveSalerAccount>>erro" + arg1);
            }
        });
    }

    //确认购车
    private void showBuyOrder(final ReserveCar order) {
        // Purchase confirmation for the buyer in state 3; confirming starts checkSureBuyState,
        // which re-checks the server state before anything changes.
        final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
        try {
            mdialog.setTitle("提示");
            mdialog.setMessage("是否确认购车？\n 确认后定金将抵扣车款将打入卖家账户！");
            mdialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                }
            });
            mdialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                    checkSureBuyState(order);
                }
            });
            mdialog.show();
        } catch (Exception e) {
            mdialog.dismiss();
        }
    }

    /**
     * Same server-state check as the cancel chain, leading to sureBuyCar. On a mismatch it
     * refreshes; on a fetch failure it closes and finishes the host.
     */
    private void checkSureBuyState(final ReserveCar order) {
        showDialog();
        final int state = order.getState();
        BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
        query.include("sCar,sUser,carUser");
        query.getObject(mcontext, order.getObjectId(), new GetListener<ReserveCar>() {

            @Override
            public void onSuccess(ReserveCar order) {
                int serverState = order.getState();
                if (state == serverState) {
                    sureBuyCar(order);
                } else {
                    closeDialog();
                    ShowToast("订单有误，请刷新后重新操作！");
                    refreshCall.refresh();
                }
            }

            @Override
            public void onFailure(int code, String arg0) {
                closeDialog();
                ShowToast("订单有误，请刷新后重新操作！");
                refreshCall.finishActivity();
            }
        });
    }

    /**
     * Marks the car with flag 3 before the order changes; the order moves to state 4 only after
     * this update succeeds.
     */
    private void sureBuyCar(final ReserveCar order) {
        CarDetail car = order.getsCar();
        car.setFlag(3);
        car.update(mcontext, new UpdateListener() {
            @Override
            public void onSuccess() {
                buyReserveOrder(order);
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                lockUser("sureBuyCar", " sureBuyCar onFailure>> msg " + arg1);
                closeDialog();
                ShowToast("更新车辆状态失败！");
                refreshCall.finishActivity();
            }
        });
    }

    /**
     * Sets the order to 4, then credits the seller 1600 (record type 2) through updateSalerMoney,
     * whose account save ends the chain.
     */
    private void buyReserveOrder(final ReserveCar order) {
        order.setState(4);
        order.update(mcontext, new UpdateListener() {
            @Override
            public void onSuccess() {
                updateSalerMoney(order, 1600.0F, 2);
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                closeDialog();
                ShowToast("更新订单状态失败！");
                refreshCall.finishActivity();
            }
        });
    }

    //确认订单
    private void showSureOrder(final ReserveCar order) {
        // The seller's confirmation dialog. Confirming runs the balance and lock check first, then
        // the state check, so a seller with less than 1000 is stopped before the order is touched.
        final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
        try {
            mdialog.setTitle("提示");
            mdialog.setMessage("为了保障买家定金安全和车辆信息属实，您需要缴纳1000.0元保证金，" +
                    "待交易完毕后返还到您的账户，是否确认订单？" +
                    "\n 注意：买方定金中的600元将转入您的账户，同时抵扣1000元购车款，请注意查收!");
            mdialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                }
            });
            mdialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                    checkSalerAcountMore(order);
                }
            });
            mdialog.show();
        } catch (Exception e) {
            mdialog.dismiss();
        }
    }

    /**
     * Called only from checkSalerAcountMore after that method opened the progress dialog, so this
     * method opens none of its own but still closes it on every end.
     */
    private void checkSureReserveState(final ReserveCar order) {
        final int state = order.getState();
        BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
        query.include("sCar,sUser,carUser");
        query.getObject(mcontext, order.getObjectId(), new GetListener<ReserveCar>() {
            @Override
            public void onSuccess(ReserveCar order) {
                int serverState = order.getState();
                if (state == serverState) {
                    sureReserveOrder(order);
                } else {
                    closeDialog();
                    ShowToast("订单有误，请刷新后重新操作！");
                    refreshCall.refresh();
                }
            }

            @Override
            public void onFailure(int code, String arg0) {
                lockUser("checkSureReserveState", " checkSureReserveState onFailure>> msg " + arg0);
                closeDialog();
                ShowToast("订单有误，请刷新后重新操作！");
                refreshCall.finishActivity();
            }
        });
    }

    /**
     * Sets the order to 3, then messages the buyer and debits the seller 1000 (record type 7). The
     * message is sent without waiting for a result; if it throws, only a toast appears and the
     * debit still runs.
     */
    private void sureReserveOrder(final ReserveCar order) {
        order.setState(3);
        order.update(mcontext, new UpdateListener() {
            @Override
            public void onSuccess() {
                sendOrderMess(order);
                updateSalerMoney(order, -1000.0F, 7);
            }

            @Override
            public void onFailure(int arg0, String arg1) {
                lockUser("sureReserveOrder", " sureReserveOrder onFailure>> msg " + arg1);
                closeDialog();
                ShowToast("订单更新失败！");
                refreshCall.finishActivity();
                System.out.println("sureReserveOrder>>erro" + arg1);
            }
        });
    }

    //检查卖家账户
    private void checkSalerAcountMore(final ReserveCar order) {
        // Fetches the seller's user record fresh from the server, so the lock flag and balance
        // checked below are current, not the copies in the list.
        showDialog();
        User saler = order.getCarUser();
        BmobQuery<User> query = new BmobQuery<User>();
        query.getObject(mcontext, saler.getObjectId(), new GetListener<User>() {
            @Override
            public void onSuccess(User user) {
                // A null lock flag is treated the same as locked, so a seller whose flag was never
                // set cannot confirm orders.
                if (user.getHasLock() == null || user.getHasLock()) {
                    closeDialog();
                    ShowToast("您的账户已被锁定，请联系客服或等待处理！");
                } else {
                    // The balance must be at least the 1000 deposit. For example, 999.5 leads to
                    // showMoneyLess, while exactly 1000 goes on to the state check.
                    if (user.getMoney() >= 1000.0F) {
                        checkSureReserveState(order);
                    } else {
                        closeDialog();
                        showMoneyLess();
                    }
                }
            }

            @Override
            public void onFailure(int code, String arg0) {
                lockUser("checkSalerAcountMore", " checkSalerAcountMore onFailure>> msg " + arg0);
                closeDialog();
                Toast.makeText(mcontext, "抱歉！系统出现问题！请联系客服！", 1000).show();
                System.out.println("checkSalerAcountMore>>erro" + arg0);
                refreshCall.finishActivity();
            }
        });
    }

    /**
     * Shown when the seller's balance is below 1000; "去充值" opens MyAccountActivity and otherwise
     * nothing changes.
     */
    private void showMoneyLess() {
        final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
        try {
            mdialog.setTitle("提示");
            mdialog.setMessage("您的账户不足1000.0元，无法缴纳保证金并确认订单，请进入账户中心充值！");
            mdialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                }
            });
            mdialog.setPositiveButton("去充值", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                    Intent intent = new Intent(mcontext, MyAccountActivity.class);
                    mcontext.startActivity(intent);
                }
            });
            mdialog.show();
        } catch (Exception e) {
            mdialog.dismiss();
        }
    }

    /**
     * Any exception while showing is caught and printed, so the chain that called this goes on
     * with no progress dialog visible. The dialog can be cancelled with the back key but not by
     * touching outside it.
     */
    private void showDialog() {
        try {
            // ProgressDialog.show already displays the dialog. The custom layout is set on the
            // shown dialog, and the later show call does nothing new for a dialog that is already
            // showing.
            proDialog = ProgressDialog.show(mcontext, "上传", "正在上传,请稍等...", true, true);
            proDialog.setContentView(R.layout.progressdialog);
            proDialog.setCanceledOnTouchOutside(false);
            proDialog.setCancelable(true);
            proDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("showdialog eroo >>" + e.toString());
        }
    }

    /**
     * The null check covers closeDialog being called before any showDialog has run.
     */
    private void closeDialog() {
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    /**
     * Shared by every call button. It asks first, then starts a direct call to the given number.
     */
    private void showCallDialog(String mess, final String phone) {
        final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
        try {
            mdialog.setTitle("提示");
            mdialog.setMessage(mess);
            mdialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                }
            });
            mdialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mdialog.dismiss();
                    // A null or empty number gives a toast and no intent.
                    if (phone != null && !phone.isEmpty()) {
                        Intent dial = new Intent();
                        // "android.intent.action.CALL" places the call at once rather than opening
                        // the dialer, and Android allows this only when the app holds the
                        // CALL_PHONE permission.
                        dial.setAction("android.intent.action.CALL");
                        dial.setData(Uri.parse("tel:" + phone));
                        mcontext.startActivity(dial);
                    } else {
                        Toast.makeText(mcontext, "电话号码有误！", 1000).show();
                    }
                }
            });
            mdialog.show();
        } catch (Exception e) {
            mdialog.dismiss();
        }
    }

    private void ShowToast(String mess) {
        Toast.makeText(mcontext, mess, Toast.LENGTH_LONG).show();
    }

    /**
     * Warning text for the cancel dialog. Only (flag 1 or 2, state 2 or 3) have messages; any
     * other pair returns the empty string.
     */
    private String getDialogMessage(int state, int flag) {
        String message = "";
        if (flag == 1) {
            if (state == 2) {
                message = "您的定金将返还到您的同行车账户，确认取消订单？";
            }
            if (state == 3) {
                // The 200 mentioned here matches the money moves in updateOrderState: after
                // confirmation, 800 of the buyer's 1000 returns to the buyer and 800 goes to the
                // seller.
                message = "您的定金将扣除200元后返还到您的同行车账户，确认取消订单？";
            }
        } else if (flag == 2) {
            if (state == 2) {
                message = "您现在取消订单将会影响您的信誉和排名，确认取消订单？";
            }
            if (state == 3) {
                message = "您现在取消订单将会影响您的信誉和排名，您的保证金将扣除200元后返还到您的同行车账户，确认取消订单？";
            }
        }
        return message;
    }

    /**
     * Sends the buyer (the order's sUser) a text chat message naming the car; any exception,
     * including a null car or buyer, only produces a toast.
     */
    private void sendOrderMess(ReserveCar order) {
        try {
            String msg = "您好，我已确认了您的" + "  " + order.getsCar().getCarInfo() + "  " + "订单，期望尽快看车！合作愉快！";
            User targetUser = order.getsUser();
            String targetId = targetUser.getObjectId();
            BmobMsg message = BmobMsg.createTextSendMsg(mcontext, targetId, msg);
            message.setExtra("Bmob");
            manager.sendTextMessage(targetUser, message);
        } catch (Exception e) {
            ShowToast("发送消息失败！");
        }
    }

    /**
     * Public so other code can call it as well. It asks the cloud endpoint "lockUser" to lock the
     * current user; only the result "1" leads to saving an AcountException with the calling
     * method's name and message. It never closes the progress dialog; each caller does that.
     */
    public void lockUser(final String method, final String mes) {
        System.out.println(" lockUser >>" + currentUser.getUsername() + " method " + method + " mes " + mes);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("username", currentUser.getUsername());
        map.put("isLock", 1);
        JSONObject json = new JSONObject(map);
        AsyncCustomEndpoints ace = new AsyncCustomEndpoints();

        ace.callEndpoint(mcontext, "lockUser", json, new CloudCodeListener() {
            @Override
            public void onSuccess(Object object) {
                System.out.println("云端usertest方法返回:" + object.toString());
                String code = object.toString();
                if (!TextUtils.isEmpty(code) && code.equals("1")) {
                    saveAcountException(method, mes);
                } else {
                    System.out.println("lockUser>>erro");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed lock request is only printed; no record is saved and the user sees
                // nothing.
                System.out.println("incrementSalerMoney>>erro" + msg);
            }
        });
    }

    /**
     * Stores which method failed and why for the locked user. Only a successful save shows the
     * lock notice; a failed save is ignored.
     */
    private void saveAcountException(String method, String mes) {
        AcountException acount = new AcountException();
        acount.setUserName(currentUser.getUsername());
        acount.setMethod(method);
        acount.setMessage(mes);
        acount.setFrom("android");
        acount.save(mcontext, new SaveListener() {
            @Override
            public void onSuccess() {
                ShowToast("系统出现故障,为保障您的财产安全，您的账户已被锁定，请等待处理！");
            }

            @Override
            public void onFailure(int arg0, String arg1) {
            }
        });
    }

    /**
     * Interface implemented by the host of this adapter. The adapter calls refresh to reload
     * orders after a finished or stale action, and finishActivity to close the host after most
     * failures.
     */
    public interface refreshCallBack {
        /**
         *  finish Activity
         */
        public void finishActivity();

        /**
         * refresh listview
         */
        public void refresh();
    }

    /**
     * Caches each row's child views in the row's tag so getView looks them up only once per
     * inflated row.
     */
    private class Holder {
        public TextView tvSalerName;
        public TextView tvOrderState;

        public TextView tvbuycarinfo;
        public TextView tvnuycartime;
        public TextView tvbuycardistance;
        public TextView tvLocation;
        public TextView tvPrice;

        public ImageView ivBaozheng;
        public ImageView ivFlag;

        public LinearLayout layoutCarInfo;
        public RelativeLayout layoutBtns;

        public Button btnReserve1;
        public Button btnReserve2;
        public Button btnReserve3;

        public View viewLine;
        public ImageView buycarimg;
        public ImageView ivState;//流程 图标
    }

}
