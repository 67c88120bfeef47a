/*
 * A list adapter that shows reserved-car orders and runs the buyer's purchase confirmation, plus a
 * seller deposit path, through Bmob backend calls. getView binds each ReserveCar and its CarDetail
 * into a recycled Holder row, and only orders in state 3 show buttons: one opens the viewing info
 * and one confirms the purchase. Confirming purchase is a chain of asynchronous callbacks:
 * re-fetch the order and compare its state, set the car flag to 3, set the order state to 4,
 * credit the seller 1600 through the cloud endpoint, save an AcountBean record, then call
 * refreshCall. The seller path checks for a balance of at least 1000, checks the state, sets state
 * 3, messages the buyer and debits 1000 the same way. One shared ProgressDialog field is opened at
 * the start of a chain and closed wherever the chain ends.
 */
package com.torbetec.car.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.torbetec.car.activity.MyAccountActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.domain.AcountBean;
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

public class OverReserveCarAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial list with the caller's list, so clearAll and addAll
	 * change the caller's list directly. getCount treats a null list as zero rows.
	 */
	private List<ReserveCar> cars = new ArrayList<ReserveCar>();
	/**
	 * Called after each successful account save and after a state mismatch or failed order update,
	 * so the host can reload the orders from the server.
	 */
	private refreshOverCallBack refreshCall;
	private LayoutInflater mInflater;
	private BitmapCacheManager carBitmapCacheManager;
	private Handler handler = new Handler();
	public Context mcontext;
	BmobUserManager userManager;
	BmobChatManager manager;
	/**
	 * Read once at construction. showSeeCarInfo compares its object id with the order's buyer.
	 */
	public User currentUser;

	/**
	 * Implemented by the host to reload the list after this adapter has changed data on the
	 * server.
	 */
	public interface refreshOverCallBack {
		void refresh();
	}

	/**
	 * The bitmap cache is built and its work generated here, before any getView call asks it to
	 * load a car picture.
	 */
	public OverReserveCarAdapter(Context context, ArrayList<ReserveCar> cars,
			refreshOverCallBack callBack) {

		this.mcontext = context;
		this.cars = cars;
		userManager = BmobUserManager.getInstance(mcontext);
		manager = BmobChatManager.getInstance(mcontext);
		currentUser = userManager.getCurrentUser(User.class);
		refreshCall = callBack;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		carBitmapCacheManager = new BitmapCacheManager(mcontext, true, 0, 0);
		carBitmapCacheManager.generateBitmapCacheWork();
	}

	/**
	 * Only empties the list. The caller must still call notifyDataSetChanged for the view to
	 * update.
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
		cars.addAll(carses);
	}

	@Override
	public int getCount() {
		return cars == null ? 0 : cars.size();
	}

	/**
	 * Overload for ArrayList. It replaces the reference just as the List version does.
	 */
	public void setCars(ArrayList<ReserveCar> cars) {
		this.cars = cars;
	}

	@Override
	public Object getItem(int position) {
		return cars.get(position);
	}

	/**
	 * Returns 0 for every position, so rows are told apart only by position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		View rowView = convertView;

		if (rowView == null) {
			holder = new Holder();
			rowView = mInflater.inflate(R.layout.list_item_reserve_car, null);
			holder.tvSalerName = (TextView) rowView
					.findViewById(R.id.tv_order_item_saler_name);
			holder.tvOrderState = (TextView) rowView
					.findViewById(R.id.tv_order_item_order_state);
			holder.tvbuycarinfo = (TextView) rowView
					.findViewById(R.id.tv_info_list_item_car);
			holder.tvnuycartime = (TextView) rowView
					.findViewById(R.id.tv_publish_time_list_item_car);
			holder.ivFlag = (ImageView) rowView.findViewById(R.id.iv_car_flag);
			holder.tvbuycardistance = ((TextView) rowView
					.findViewById(R.id.tv_distance_list_item_car));
			holder.buycarimg = (ImageView) rowView
					.findViewById(R.id.img_list_item_car);
			holder.tvPrice = ((TextView) rowView
					.findViewById(R.id.tv_price_list_item_car));
			holder.tvLocation = ((TextView) rowView
					.findViewById(R.id.tv_publish_location_list_item_car));
			holder.ivBaozheng = ((ImageView) rowView
					.findViewById(R.id.iv_baozhang));
			holder.ivState = (ImageView) rowView
					.findViewById(R.id.iv_pro_state);
			holder.viewLine = rowView.findViewById(R.id.v_state_line);
			holder.ivBaozheng = ((ImageView) rowView
					.findViewById(R.id.iv_baozhang));
			holder.btnReserve1 = (Button) rowView
					.findViewById(R.id.btn_reserve_1);
			holder.btnReserve2 = (Button) rowView
					.findViewById(R.id.btn_reserve_2);
			holder.btnReserve3 = (Button) rowView
					.findViewById(R.id.btn_reserve_3);
			holder.layoutBtns = (RelativeLayout) rowView
					.findViewById(R.id.rel_reserve_btns);
			holder.layoutCarInfo = (LinearLayout) rowView
					.findViewById(R.id.rel_item_car_info);
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}

		final ReserveCar order = cars.get(position);
		order.getCommentId();
		final CarDetail carSimple = cars.get(position).getsCar();

		holder.tvSalerName.setText(carSimple.getContactName());

		// Any exception while binding, such as a car with no cUser, replaces the info text with an
		// error message instead of breaking the list. The row is still returned.
		try {
			holder.ivFlag.setVisibility(View.GONE);

			// Checks the Boolean for null before unboxing it, so a missing value hides the
			// guarantee icon instead of throwing.
			if (carSimple.getcUser().getHasPayFund() != null
					&& carSimple.getcUser().getHasPayFund()) {
				holder.ivBaozheng.setVisibility(View.VISIBLE);
			} else {
				holder.ivBaozheng.setVisibility(View.GONE);
			}
			holder.tvbuycarinfo.setText(carSimple.getCarInfo());
			holder.tvnuycartime
					.setText(Html.fromHtml(TimeUtil.getTimeSpan(
							carSimple.getUpdatedAt(), true)));
			holder.tvbuycardistance.setText(carSimple.getCarDistance() + " 万公里"
					+ " / " + StringUtils.prefix(carSimple.getCarYearCheck(), 4)
					+ "年");
			// A price of exactly 0 shows the negotiable text; any other value is shown with the 万元
			// unit, e.g. 12.5 becomes "12.5 万元".
			holder.tvPrice.setText((carSimple.getCarPrice()) == 0 ? "电议"
					: carSimple.getCarPrice() + " 万元");
			holder.tvLocation.setText(carSimple.getCarLocation());

			String imgUrl = carSimple.getCarPic();
			if (imgUrl != null && !imgUrl.equals("")) {
				carBitmapCacheManager.loadFormCache(imgUrl, holder.buycarimg);
			}
			int state = order.getState();

			// Backgrounds and visibilities are reset on every bind because a recycled row may
			// still carry the gray button and hidden views from an earlier state-3 order.
			holder.btnReserve1.setBackground(mcontext.getResources()
					.getDrawable(R.drawable.bg_public_button));
			holder.btnReserve2.setBackground(mcontext.getResources()
					.getDrawable(R.drawable.bg_public_button));
			holder.btnReserve3.setBackground(mcontext.getResources()
					.getDrawable(R.drawable.bg_public_button));

			holder.btnReserve1.setVisibility(View.VISIBLE);
			holder.btnReserve2.setVisibility(View.VISIBLE);
			holder.btnReserve3.setVisibility(View.VISIBLE);
			holder.layoutBtns.setVisibility(View.VISIBLE);
			holder.ivState.setVisibility(View.VISIBLE);

			// Only state 3 gets actions. Every other state hides the whole button bar, so the
			// listeners left on recycled buttons cannot be reached.
			switch (state) {

			case 3:

				// 3 商家确认预定单
				holder.tvOrderState.setText("商家已确认，等待买家看车");
				holder.ivState.setImageDrawable(mcontext.getResources()
						.getDrawable(R.drawable.iv_state_3));
				holder.btnReserve1.setVisibility(View.GONE);
				holder.btnReserve2.setText("看车信息");
				holder.btnReserve2.setBackground(mcontext.getResources()
						.getDrawable(R.drawable.bg_gray_tixian_button));
				holder.btnReserve3.setText("确认购车");
				holder.btnReserve2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showSeeCarInfo(order);
					}
				});
				// Starts the purchase chain through a confirmation dialog, not directly.
				holder.btnReserve3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showBuyOrder(order);
					}
				});

				break;
			default:
				holder.layoutBtns.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
			holder.tvbuycarinfo.setText("此条数据有错误");
			e.printStackTrace();
			System.out.println("reserve  adapter  exception >>>>>> "
					+ e.toString());
		}
		return rowView;
	}

	/**
	 * The last argument is true only when the signed-in user is the order's buyer (sUser), which
	 * lets the dialog show different text for the buyer.
	 */
	private void showSeeCarInfo(ReserveCar order) {

		SeeCarInfoDialog dialog = new SeeCarInfoDialog(mcontext);
		dialog.setInfo(order.getsContact(), order.getsPhone(),
				order.getsDate(), order.getsUser().getObjectId()
						.equals(currentUser.getObjectId()));
		dialog.show();
	}

	/***
	 * 通过云端方法更新买家余额，成功后保存账户变动记录
	 */
	private void updateBuyerMoney(final ReserveCar order,
			final int buyerMoney, final int updateAcountType,
			final boolean isFromUpdatedSaler) {

		User buyder = order.getsUser();
		String phone = buyder.getUsername();

		// The raw map becomes a JSONObject with the keys username and money, which is the body the
		// cloud endpoint receives.
		final Map map = new HashMap();
		map.put("username", phone);
		map.put("money", buyerMoney);
		final JSONObject json = new JSONObject(map);
		final AsyncCustomEndpoints ace = new AsyncCustomEndpoints();

		ace.callEndpoint(mcontext, "updateSalerMoney", json,
				new CloudCodeListener() {

					@Override
					public void onSuccess(Object object) {
						System.out.println("云端usertest方法返回:" + object.toString());

						String code = object.toString();

						if (TextUtils.isEmpty(code) || !code.equals("1")) {
							closeDialog();
							Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000)
									.show();
							System.out.println("incrementSalerMoney>>erro");
							return;
						} else {

							saveBuyerAccount(order, buyerMoney, updateAcountType);
						}
					}

					@Override
					public void onFailure(int code, String msg) {

						closeDialog();
						Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
						System.out
								.println("incrementSalerMoney  onFailure>>erro"
										+ msg);
					}
				});

	}

	/**
	 * 在后台保存账户变动记录
	 */
	private void saveBuyerAccount(final ReserveCar order, final float money,
			final int type) {

		User user = order.getsUser();

		AcountBean acount = new AcountBean();

		acount.setUserId(user.getObjectId());
		acount.setaUser(user);
		acount.setType(type);
		acount.setMoney(money);
		acount.setFrom("android");

		acount.save(mcontext, new SaveListener() {

			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("操作成功！请及时查看您的账户！");
				refreshCall.refresh();
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveBuyerAccount>>erro" + arg1);
			}
		});
	}

	/**
	 * 
	 * @param order
	 * @param salerMoney
	 *            1.通过云端方法更新卖家余额 2.成功后保存账户变动记录
	 */
	private void updateSalerMoney(final ReserveCar order, final float salerMoney,
			final int updateAcountType) {

		User saler = order.getCarUser();
		String phone = saler.getUsername();
		System.out.println(" updateSalerMoney >>" + phone + "  "+ salerMoney);

		final Map map = new HashMap();
		map.put("username", phone);
		map.put("money", salerMoney);
		final JSONObject json = new JSONObject(map);
		final AsyncCustomEndpoints ace = new AsyncCustomEndpoints();

		ace.callEndpoint(mcontext, "updateSalerMoney", json,
				new CloudCodeListener() {

					@Override
					public void onSuccess(Object object) {
						System.out.println("云端usertest方法返回:" + object.toString());

						String code = object.toString();

						if (TextUtils.isEmpty(code) || !code.equals("1")) {
							closeDialog();
							Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000)
									.show();
							System.out.println("incrementSalerMoney>>erro");
							return;
						} else {

							saveSalerAccount(order, salerMoney, updateAcountType);
						}
					}

					@Override
					public void onFailure(int code, String msg) {

						closeDialog();
						Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
						System.out.println("incrementSalerMoney>>erro" + msg);
					}
				});

	}

	/**
	 * 在后台保存账户变动记录
	 */
	private void saveSalerAccount(final ReserveCar order, final float money,
			final int type) {

		User user = order.getCarUser();

		AcountBean acount = new AcountBean();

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
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveBuyerAccount>>erro" + arg1);
			}
		});
	}

	/**
	 * Updates the seller's balance, saves the seller record, then goes through updateBuyerMoney
	 * and saveBuyerAccount: four asynchronous steps. Each step starts only after the previous one
	 * succeeds. A failure closes the dialog and stops the chain, and nothing already written is
	 * undone here.
	 */
	private void updateSalerAndBurderMoney(final ReserveCar order,
			final int salerMoney, final int buyerMoney,
			final int updateSalerAcountType, final int updateBuyerAcountType) {

		User saler = order.getCarUser();
		String phone = saler.getUsername();

		final Map map = new HashMap();
		map.put("username", phone);
		map.put("money", salerMoney);
		final JSONObject json = new JSONObject(map);
		final AsyncCustomEndpoints ace = new AsyncCustomEndpoints();

		ace.callEndpoint(mcontext, "updateSalerMoney", json,
				new CloudCodeListener() {

					@Override
					public void onSuccess(Object object) {
						System.out.println("云端usertest方法返回:" + object.toString());

						String code = object.toString();

						if (TextUtils.isEmpty(code) || !code.equals("1")) {
							closeDialog();
							Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000)
									.show();
							System.out.println("incrementSalerMoney>>erro"
									+ code);
							return;
						} else {

							saveSalerAndBuyerAccount(order, salerMoney,
									buyerMoney, updateSalerAcountType,
									updateBuyerAcountType);
						}
					}

					@Override
					public void onFailure(int code, String msg) {

						closeDialog();
						Toast.makeText(mcontext, "系统出现故障，请联系客服！", 1000).show();
						System.out.println("incrementSalerMoney>>erro" + msg);
					}
				});

	}

	/**
	 * 在后台保存账户变动记录
	 */
	private void saveSalerAndBuyerAccount(final ReserveCar order, float salerMoney, final int buyerMoney,
			final int updateSalerAcountType, final int updateBuyerAcountType) {

		User user = order.getCarUser();

		AcountBean acount = new AcountBean();

		acount.setUserId(user.getObjectId());
		acount.setaUser(user);
		acount.setType(updateSalerAcountType);
		acount.setMoney(salerMoney);
		acount.setFrom("android");

		acount.save(mcontext, new SaveListener() {

			@Override
			public void onSuccess() {
				updateBuyerMoney(order, buyerMoney, updateBuyerAcountType,
						true);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				System.out.println("saveSalerAccount>>erro" + arg1);
			}
		});
	}

	/***
	 * 显示是否确认买车
	 */
	private void showBuyOrder(final ReserveCar order) {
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
	 * Opens the progress dialog and then re-fetches the order. The purchase goes ahead only if the
	 * server's state still equals the state this row was drawn with. For example, a row drawn with
	 * state 3 whose server copy is now 4 gets a toast and a refresh instead of a second purchase.
	 */
	private void checkSureBuyState(final ReserveCar order) {

		showDialog();

		final int state = order.getState();
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		// Includes sCar, sUser and carUser so the fetched order has the car and both users filled
		// in. sureBuyCar and updateSalerMoney read these from it.
		query.include("sCar,sUser,carUser");
		query.getObject(mcontext, order.getObjectId(),
				new GetListener<ReserveCar>() {

					@Override
					public void onSuccess(ReserveCar order) {
						final int serverState = order.getState();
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
						refreshCall.refresh();
					}
				});
	}

	/**
	 * 更新车辆状态为3
	 */
	private void sureBuyCar(final ReserveCar order) {
		// Flag 3 is written on the car first. The order state changes only after this update
		// succeeds.
		final CarDetail car = order.getsCar();
		car.setFlag(3);
		car.update(mcontext, new UpdateListener() {
			@Override
			public void onSuccess() {
				buyReserveOrder(order);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("更新车辆状态失败！");
			}
		});
	}

	/**
	 * 更新订单状态为4
	 */
	private void buyReserveOrder(final ReserveCar order) {
		// After state 4 is saved, the seller is credited 1600 with account type 2.
		order.setState(4);
		order.update(mcontext, new UpdateListener() {
			@Override
			public void onSuccess() {
				updateSalerMoney(order, 1600.00f, 2);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("更新订单状态失败！");
			}
		});
	}

	/***
	 * 显示是否确认订单
	 */
	private void showSureOrder(final ReserveCar order) {
		// The seller's confirmation prompt. The positive button starts the balance check, which
		// must pass before any state changes.
		final Custom_AlertDialog mdialog = new Custom_AlertDialog(mcontext);
		try {
			mdialog.setTitle("提示");
			mdialog.setMessage("为了保障买家定金安全和车辆信息属实，您需要缴纳1000.0元保证金，待交易完毕后返还到您的账户，是否确认订单？");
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

	/***
	 * 检查订单状态是否与服务器一致
	 */
	private void checkSureReserveState(final ReserveCar order) {

		final int state = order.getState();
		BmobQuery<ReserveCar> query = new BmobQuery<ReserveCar>();
		query.include("sCar,sUser,carUser");
		query.getObject(mcontext, order.getObjectId(),
				new GetListener<ReserveCar>() {

					@Override
					public void onSuccess(ReserveCar order) {
						final int serverState = order.getState();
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
						closeDialog();
						ShowToast("订单有误，请刷新后重新操作！");
						refreshCall.refresh();
					}
				});
	}

	/**
	 * 确认预定订单
	 */
	private void sureReserveOrder(final ReserveCar order) {

		order.setState(3);
		order.update(mcontext, new UpdateListener() {
			@Override
			public void onSuccess() {
				sendOrderMess(order);// 发消息
				updateSalerMoney(order, -1000.00f, 7);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("订单更新失败！");
				refreshCall.refresh();
				System.out.println("sureReserveOrder>>erro" + arg1);
			}
		});
	}

	/***
	 * 检查卖家账户余额是否充足
	 */
	private void checkSalerAcountMore(final ReserveCar order) {

		showDialog();

		User saler = order.getCarUser();

		BmobQuery<User> query = new BmobQuery<User>();

		query.getObject(mcontext, saler.getObjectId(), new GetListener<User>() {

			@Override
			public void onSuccess(User object) {

				if (object.getMoney() >= 1000.0f) {

					checkSureReserveState(order);

				} else {
					closeDialog();
					showMoneyLess();// 充值
				}
			}

			@Override
			public void onFailure(int code, String arg0) {

				closeDialog();
				Toast.makeText(mcontext, "抱歉！系统出现问题！请联系客服！", 1000).show();
				System.out.println("checkSalerAcountMore>>erro" + arg0);
			}
		});
	}

	/***
	 * 显示余额不足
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
	 * One field shared by every chain. showDialog overwrites it, and closeDialog dismisses
	 * whichever dialog was created last.
	 */
	ProgressDialog proDialog;

	/***
	 * 显示动画正在处理
	 */
	private void showDialog() {
		// ProgressDialog.show already displays the dialog. The custom layout then replaces its
		// content, and the dialog can be dismissed with Back but not by touching outside it.
		try {
			proDialog = ProgressDialog.show(mcontext, "上传", "正在上传,请稍等...",
					true, true);
			proDialog.setContentView(R.layout.progressdialog);
			proDialog.setCanceledOnTouchOutside(false);
			proDialog.setCancelable(true);
			proDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("showdialog eroo >>" + e.toString());
		}
	}

	/***
	 * 关闭动画处理
	 */
	private void closeDialog() {
		// Can be called when no dialog was ever created, and can be called again after a dismiss.
		if (proDialog != null)
			proDialog.dismiss();
	}

	/**
	 * 显示电话弹框
	 * 
	 * @param mess
	 * @param phone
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
					if (phone == null || phone.equals("")) {
						Toast.makeText(mcontext, "电话号码有误！", 1000).show();

					} else {

						Intent dial = new Intent();
						dial.setAction(Intent.ACTION_CALL);

						dial.setData(Uri.parse("tel:" + phone));
						mcontext.startActivity(dial);
					}
				}
			});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}

	/***
	 * 显示提示
	 * 
	 * @param mess
	 */
	private void ShowToast(String mess) {
		Toast.makeText(mcontext, mess, Toast.LENGTH_LONG).show();
	}

	/**
	 * flag 1 selects the first set of texts and flag 2 the other, with state 2 or 3 choosing
	 * within each. For example, flag 2 with state 3 gives the text about the 200 deduction from
	 * the deposit. Any other combination returns an empty string.
	 */
	private String getDialogMessage(int state, int flag) {
		String message = "";
		if (flag == 1) {

			if (state == 2) {
				message = "您的定金将返还到您的同行车账户，确认取消订单？";
			}
			if (state == 3) {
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
	 * 确认预定消息
	 * 
	 * @param order
	 */
	private void sendOrderMess(ReserveCar order) {
		try {
			String msg = "您好，我已确认了您的  " + order.getsCar().getCarInfo()
					+ "  订单，期望尽快看车！合作愉快！";

			User targetUser = order.getsUser();
			String targetId = targetUser.getObjectId();

			BmobMsg message = BmobMsg.createTextSendMsg(mcontext, targetId,
					msg);
			message.setExtra("Bmob");

			manager.sendTextMessage(targetUser, message);
		} catch (Exception e) {
			ShowToast("发送消息失败！");
		}
	}

	/**
	 * Caches the row's views in the row tag so that recycled rows skip findViewById.
	 */
	private class Holder {

		TextView tvSalerName, tvOrderState;
		TextView tvbuycarinfo;
		TextView tvnuycartime;
		TextView tvbuycardistance;
		TextView tvPrice, tvLocation;
		ImageView buycarimg;
		ImageView ivFlag, ivBaozheng, ivState;
		View viewLine;
		RelativeLayout layoutBtns;
		LinearLayout layoutCarInfo;

		Button btnReserve1, btnReserve2, btnReserve3;
	}

}
