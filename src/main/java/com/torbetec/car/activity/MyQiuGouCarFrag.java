/*
 * Lists the signed-in user's own purchase requests (BuyCarEndity rows whose userName matches) from
 * Bmob, newest update first, ten per page. A tapped row opens a menu to view the cars sent for it,
 * view its details, or mark it finished. Marking it finished runs a chain of asynchronous
 * callbacks. updateQiugou sets flag 3; for rows with a paid order, updateBuyerMoney then
 * increments the current user's money, and saveBuyerAccount writes an AcountBean record. Each end
 * of the chain closes the progress dialog, shows a toast and reloads page 0 through getCarinfo,
 * which shares curPage and the adapter with the list's refresh callbacks.
 */
package com.torbetec.car.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torbetec.car.adapter.QiuGouAdapter;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.User;
import com.torbetec.car.utils.UI_Helper;
import com.torbetec.car.view.xlist.XListView;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的求购
 * 
 */
public class MyQiuGouCarFrag extends BaseFragment implements
	XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Page size, used both as the query limit and as the unit of the skip offset.
     */
    private static int pageCount = 10;
    public static int flag = 1;
    private View view;
    private Context mContext;
    private XListView lv;
    private ArrayList<BuyCarEndity> cars = null;
    private QiuGouAdapter adapter;
    private View loadingView;
    private LinearLayout linear_qiugou;
    /**
     * Request whose refund is in progress; it is set before updateBuyerMoney so that call's
     * failure branch knows which row to write back.
     */
    private BuyCarEndity refundBuy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.frag_qiugou_list, container, false);
	mContext = getActivity();
	// Without a signed-in user the view is returned before lv, adapter and loadingView are
	// assigned, so no query runs and those fields stay null.
	if (currentUser == null) {
	    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
	    return view;
	}

	loadingView = view.findViewById(R.id.load_view);
	lv = (XListView) view.findViewById(R.id.lv_select_car);
	linear_qiugou = (LinearLayout) view.findViewById(R.id.rel_search_qiugou);
	linear_qiugou.setVisibility(View.GONE);
	cars = new ArrayList<BuyCarEndity>();
	adapter = new QiuGouAdapter(mContext, cars, lv);
	lv.setAdapter(adapter);
	lv.setOnItemClickListener(this);
	// Both pull gestures start disabled and this class only ever passes false to
	// setPullLoadEnable, so loads come from this first call, the reload listener and the update
	// chain.
	lv.setPullLoadEnable(false);
	lv.setPullRefreshEnable(false);
	lv.setXListViewListener(this);
	getCarinfo(0);
	return view;

    }

    @Override
    public void onResume() {
	super.onResume();
    }
    /**
     * Last page number requested; onLoadMore counts forward from it.
     */
    int curPage = 0;

    public void getCarinfo(final int page) {
	System.out.println("getCarinfo............");
	// Recorded before the query starts, so curPage holds the requested page even if the request
	// fails.
	curPage = page;
	UI_Helper.showLoading(loadingView, mContext);
	BmobQuery<BuyCarEndity> carQuery = new BmobQuery<BuyCarEndity>();
	carQuery.addWhereEqualTo("userName", currentUser.getUsername());
	carQuery.order("-updatedAt");
	carQuery.include("cUser");
	carQuery.setLimit(pageCount); // 每页限制
	// Skip is page times page size, so page 2 skips 20 rows and returns rows 21 to 30.
	carQuery.setSkip(pageCount * page);
	carQuery.findObjects(mContext, new FindListener<BuyCarEndity>() {

	    @Override
	    public void onSuccess(List<BuyCarEndity> arg0) {

		lv.stopLoadMore();
		lv.stopRefresh();
		UI_Helper.hideLoad_Helper(loadingView);
		// Page 0 replaces the list contents; any other page appends.
		if (page == 0)
		    adapter.clearAll();
		if (arg0 != null && arg0.size() != 0) {
		    adapter.addAll(arg0);
		} else {
		    // An empty result shows the empty state with the reload listener, on whatever page was
		    // asked for.
		    UI_Helper.showIsEmpty(loadingView, reload);
		}
		adapter.notifyDataSetChanged();

	    }

	    @Override
	    public void onError(int arg0, String arg1) {
		lv.stopLoadMore();
		lv.stopRefresh();
		UI_Helper.hideLoad_Helper(loadingView);
		// The failure state's click handler is reload, which restarts from page 0.
		UI_Helper.showFaild(loadingView, reload);
		lv.setPullLoadEnable(false);
	    }
	});
    }

    /**
     * 点击重新加载
     */
    View.OnClickListener reload = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    onRefresh();

	}
    };

    @Override
    public void onRefresh() {
	getCarinfo(0);
    }

    @Override
    public void onLoadMore() {
	curPage = curPage + 1;
	getCarinfo(curPage);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	    long arg3) {
	// The adapter is indexed with one less than the clicked list position.
	final BuyCarEndity car = (BuyCarEndity) adapter.getItem(position - 1);
	final String carId = car.getObjectId();

	// Without an objectId there is nothing to pass as carId, so only an error toast is shown.
	if (!TextUtils.isEmpty(carId)) {
	    // Flag 3 is the value updateQiugou writes, so a finished request gets a menu without the
	    // finish item. The item indices differ between the two dialogs: here index 1 opens the
	    // details, in the other dialog index 2 does.
	    if (car.getFlag() == 3) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(new String[] { "查看投递车辆", "查看" },
			new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				switch (which) {
				case 0:
				    Intent intent1 = new Intent(mContext,
					    ShowSendCarActivity.class);
				    intent1.putExtra("carId", carId);
				    startActivity(intent1);
				    break;
				case 1:
				    Intent intent2 = new Intent(mContext,
					    QiugouDetailActivity.class);
				    intent2.putExtra("carId", carId);
				    startActivity(intent2);
				    break;
				default:
				    break;
				}
			    }
			});
		builder.create().show();
	    } else {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(new String[] { "查看投递车辆", "设置为已完成", "查看" },
			new DialogInterface.OnClickListener() {

			    @Override
			    public void onClick(DialogInterface dialog,
				    int which) {
				switch (which) {
				case 0:
				    Intent intent1 = new Intent(mContext,
					    ShowSendCarActivity.class);
				    intent1.putExtra("carId", carId);
				    startActivity(intent1);
				    break;
				case 1:
				    updateQiugou(car);
				    break;
				case 2:
				    Intent intent2 = new Intent(mContext,
					    QiugouDetailActivity.class);
				    intent2.putExtra("carId", carId);
				    startActivity(intent2);
				    break;
				default:
				    break;
				}
			    }
			});
		builder.create().show();
	    }
	} else {
	    ShowToast("系统出现错误！");
	}

    }

    private void updateQiugou(final BuyCarEndity buy) {

	// Every callback that ends the chain below calls closeDialog to match this showDialog.
	showDialog();
	// The update is sent through a new object that has only flag set, addressed by buy's objectId.
	BuyCarEndity qiugou = new BuyCarEndity();
	qiugou.setFlag(3);
	qiugou.update(mContext, buy.getObjectId(), new UpdateListener() {

	    @Override
	    public void onSuccess() {
		// getHasPayOrdder returns a Boolean; null counts the same as false.
		if (buy.getHasPayOrdder() != null && buy.getHasPayOrdder()) {
		    // 把求购者定金返还
		    refundBuy = buy;
		    // refundBuy is stored first so a failed money update can write the row's flag back;
		    // 1000.0F is the amount added and 13 is the account record type.
		    updateBuyerMoney(1000.0F, 13);
		} else {
		    closeDialog();
		    ShowToast("更新成功！，定金已返还！");
		    getCarinfo(0);
		}
	    }

	    @Override
	    public void onFailure(int arg0, String arg1) {
		closeDialog();
		ShowToast("更新失败！");
		// The list is reloaded on failure too, so it reflects what the server holds.
		getCarinfo(0);
	    }
	});
    }

    /*
     * 更新用户的Money 字段 +money
     */

    private void updateBuyerMoney(final float buyerMoney, final int updateAcountType) {

	// As in updateQiugou, a blank User carries only the increment and is updated by the current
	// user's objectId, adding buyerMoney to the stored money.
	User newUser = new User();
	newUser.increment("money", buyerMoney);
	newUser.update(mContext, currentUser.getObjectId(),
		new UpdateListener() {

		    // The account record is written only after the money increment has succeeded.
		    @Override
		    public void onSuccess() {
			// 保存记录
			saveBuyerAccount(buyerMoney, updateAcountType);
		    }

		    @Override
		    public void onFailure(int arg0, String arg1) {
			// If a refund was pending, refundBuy's loaded flag is written back to the row, and
			// both outcomes reload page 0. Together with the reload below, getCarinfo(0) can run
			// twice.
			if (refundBuy != null) {
			    // 定金返还失败，恢复求购状态以便重新设置
			    BuyCarEndity restore = new BuyCarEndity();
			    restore.setFlag(refundBuy.getFlag());
			    restore.update(mContext, refundBuy.getObjectId(),
				    new UpdateListener() {

					@Override
					public void onSuccess() {
					    getCarinfo(0);
					}

					@Override
					public void onFailure(int code, String msg) {
					    getCarinfo(0);
					}
				    });
			}
			closeDialog();
			ShowToast("更新失败！");
			getCarinfo(0);
		    }
		});
    }

    /*
     * 保存求购者账户记录
     * 
     * type=13(取消求购定金返还)
     */

    private void saveBuyerAccount(float money, int type) {

	// The record links to the current user both by id string and by object, together with the
	// amount and the type code.
	AcountBean acount = new AcountBean();
	acount.setUserId(currentUser.getObjectId());
	acount.setaUser(currentUser);
	acount.setType(type);
	acount.setMoney(money);
	acount.save(mContext, new SaveListener() {

	    @Override
	    public void onSuccess() {
		// This is the successful end of the refund chain.
		closeDialog();
		ShowToast("更新成功！，定金已返还！");
		getCarinfo(0);

	    }

	    @Override
	    public void onFailure(int arg0, String arg1) {
		closeDialog();
		ShowToast("更新失败！");
		getCarinfo(0);
	    }
	});

    }
}
