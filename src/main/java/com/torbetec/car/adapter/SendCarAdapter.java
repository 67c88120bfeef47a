/*
 * Binds a list of car listings to list_item_car rows. Each row shows the car's info, publish time,
 * mileage with year-check year, price, location, image and two status icons. Each entry wraps a
 * CarDetail, which getView reads for every field. The adapter keeps a reference to the caller's
 * list: clearAll and addAll change it in place, both setCars overloads replace it, and none of
 * them notify the list view. Car images go through one BitmapCacheManager that is created with the
 * adapter and shared by all rows.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetec.car.activity.R;
import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.SendCar;
import com.torbetec.car.utils.StringUtils;
import com.torbetec.car.utils.TimeUtil;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车源列表的适配器
 */
public class SendCarAdapter extends BaseAdapter {

    private BitmapCacheManager carBitmapCacheManager;
    private List<SendCar> cars = new ArrayList<SendCar>();
    private LayoutInflater mInflater;
    private Handler handler = new Handler();

    public Context mcontext;

    /**
     * The image cache manager is built and generateBitmapCacheWork is called once here, before any
     * row can ask it to load an image.
     */
    public SendCarAdapter(Context context, ArrayList<SendCar> cars, XListView lv) {
        mcontext = context;
        this.cars = cars;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        carBitmapCacheManager = new BitmapCacheManager(mcontext, true, 0, 0);
        carBitmapCacheManager.generateBitmapCacheWork();
    }

    public void clearAll() {
        this.cars.clear();
    }

    public List<SendCar> getCars() {
        return cars;
    }

    /**
     * There are two setCars overloads. An ArrayList argument selects the more specific one and any
     * other List selects this one; both only replace the reference.
     */
    public void setCars(List<SendCar> cars) {
        this.cars = cars;
    }

    public void addAll(List<SendCar> carses) {
        this.cars.addAll(carses);
    }

    public int getCount() {
        return cars == null ? 0 : cars.size();
    }

    public void setCars(ArrayList<SendCar> cars) {
        this.cars = cars;
    }

    public Object getItem(int position) {
        return cars.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // The eight child views are looked up only when a row is inflated. Recycled rows get them
        // back from the holder stored in the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.list_item_car, null);
            // 车信息
            holder.tvbuycarinfo = (TextView) convertView.findViewById(R.id.tv_info_list_item_car);
            // 车发布的时间
            holder.tvnuycartime = (TextView) convertView.findViewById(R.id.tv_publish_time_list_item_car);
            // 车在转车中，已预定状态
            holder.ivFlag = (ImageView) convertView.findViewById(R.id.iv_car_flag);
            // 车行驶的距离
            holder.tvbuycardistance = (TextView) convertView.findViewById(R.id.tv_distance_list_item_car);
            // 车的图片
            holder.buycarimg = (ImageView) convertView.findViewById(R.id.img_list_item_car);
            // 车的售价
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price_list_item_car);
            // 是否有保证金图标
            holder.ivBaozheng = (ImageView) convertView.findViewById(R.id.iv_baozhang);
            // 车的位置
            holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_publish_location_list_item_car);

            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }
        CarDetail carSimple = cars.get(position).getSendCar();

        try {
            holder.tvbuycarinfo.setText(carSimple.getCarInfo());
            // Flags 3, 4 and -2 each make the flag view visible with its own drawable. Any other
            // flag hides the view, so a recycled row does not keep a stale icon.
            if (carSimple.getFlag() == 3) {
                holder.ivFlag.setVisibility(View.VISIBLE);
                holder.ivFlag.setBackgroundResource(R.drawable.ic_yizhuanche);
            }
            else if (carSimple.getFlag() == 4) {
                holder.ivFlag.setVisibility(View.VISIBLE);
                holder.ivFlag.setBackgroundResource(R.drawable.ic_yiyuding);
            }
            else if (carSimple.getFlag() == -2) {
                holder.ivFlag.setVisibility(View.VISIBLE);
                holder.ivFlag.setBackgroundResource(R.drawable.ic_not_pass);
            }
            else {
                holder.ivFlag.setVisibility(View.GONE);
            }
            // The deposit icon shows only when the user exists and hasPayFund is true. A null user
            // or a null hasPayFund hides it, the same as false.
            if (carSimple.getcUser() != null && carSimple.getcUser().getHasPayFund() != null) {
                if (carSimple.getcUser().getHasPayFund()) {
                    holder.ivBaozheng.setVisibility(View.VISIBLE);
                }
                else {
                    holder.ivBaozheng.setVisibility(View.GONE);
                }
            }
            else {
                holder.ivBaozheng.setVisibility(View.GONE);
            }
            // The time-span text is parsed as HTML before it is displayed.
            holder.tvnuycartime.setText(Html.fromHtml(TimeUtil.getTimeSpan(carSimple.getUpdatedAt(), true)));
            // Takes the first four characters of the year-check date, e.g. "2012-05" gives "2012".
            // Fewer than four characters are shown whole.
            holder.tvbuycardistance.setText(carSimple.getCarDistance() + " 万公里 / " + StringUtils.prefix(carSimple.getCarYearCheck(), 4) + "年");
            // A price of zero shows the "电议" text instead of a number; a price of 12 shows "12
            // 万元".
            holder.tvPrice.setText(carSimple.getCarPrice() == 0 ? "电议" : (carSimple.getCarPrice() + " 万元"));
            holder.tvLocation.setText(carSimple.getCarLocation());
            String imgUrl = carSimple.getCarPic();
            // A null or empty URL clears the image, so a recycled row does not keep the previous
            // car's picture.
            if (imgUrl != null && !imgUrl.equals("")) {
                carBitmapCacheManager.loadFormCache(imgUrl, holder.buycarimg);// 加载车的图片
            }
            else {
                holder.buycarimg.setImageDrawable(null);
            }
        }
        catch (Exception e) {
            System.out.println("Exception  >>.  " + e.toString());

            // A failed row shows an error text in the info field; distance, price, location and
            // image are cleared so no recycled data remains.
            holder.tvbuycarinfo.setText("此条数据有错误");
            holder.tvbuycardistance.setText("");
            holder.tvPrice.setText("");
            holder.tvLocation.setText("");
            holder.buycarimg.setImageDrawable(null);

            e.printStackTrace();
        }

        return convertView;
    }

    private class Holder {
        // 车信息
        public TextView tvbuycarinfo;
        // 车发布的时间
        public TextView tvnuycartime;
        // 是否有保证金图标
        public ImageView ivBaozheng;
        // 车在转车中，已预定状态
        public ImageView ivFlag;
        // 车的售价
        public TextView tvPrice;
        // 车行驶的距离
        public TextView tvbuycardistance;
        // 车的位置
        public TextView tvLocation;
        // 车的图片
        public ImageView buycarimg;

    }
}
