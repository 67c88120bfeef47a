/*
 * Searches court records by a person's name and province. Each query must pass a per-user free
 * quota or be paid from the account balance. Pressing search stores the name and shows a province
 * picker. Picking a province, pulling to refresh and loading more all run checkUserCount. It reads
 * the user's stored search count from Bmob, then offers a free query or checks the balance.
 * Confirming the dialog sends the HTTP query; on Status 200, updateUserCount records the use, a
 * paid query deducts 1 and logs an account entry, and then setDataToAdapter fills the list.
 */
package com.torbetec.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torbetec.car.adapter.SearchShixinAdapter;
import com.torbetec.car.domain.AcountBean;
import com.torbetec.car.domain.CreditEntity;
import com.torbetec.car.domain.User;
import com.torbetec.car.domain.UserSearchCount;
import com.torbetec.car.weizhang.activity.HttpHelper;
import com.torbetec.car.view.ClearEditText;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.xlist.XListView;
import com.torbetec.car.view.xlist.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 执行信息查询
 */
public class SearchShiXinActivity extends BaseActivity implements
		IXListViewListener {

	/**
	 * Number of free searches per user; checkUserCount compares the stored count with it, e.g. a
	 * stored count of 1 leaves 2 - 1 = 1 free search.
	 */
	private static final int canSearchCount = 2;
	/**
	 * Static so listeners and dialogs can reach the activity; onDestroy clears it.
	 */
	public static Context mContext;
	// 每次查询的结果条数 默认10
	private static int pageCount = 10;
	// 记录本人的已查询的次数
	private static int searchedCount = 0;
	/**
	 * Object id of the user's UserSearchCount record, set by checkUserCount and used by
	 * updateUserCount to increment that record.
	 */
	private static String userCountId = null;
	private XListView lv;
	private ArrayList<CreditEntity> credits = null;
	private LinearLayout llBack,llLocation;
	private Button btnSearch;
	// 查询内容
	private static String nameKey = null,province = null;
	private ClearEditText cl_search;
	private SearchShixinAdapter adapter;
	/**
	 * Page index sent as pageIndex, starting at 1; onLoadMore advances it and cancelSearch steps
	 * it back.
	 */
	int curPage = 1;
	private Custom_AlertDialog mdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_shixin);
		mContext = this;
		llBack = (LinearLayout) findViewById(R.id.linear_back);
		llLocation = (LinearLayout) findViewById(R.id.inc_shixin_locaiton);
		btnSearch = (Button) findViewById(R.id.btn_search);
		cl_search = (ClearEditText) findViewById(R.id.cl_search);
		cl_search.setHint("请输入查询姓名");
		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeInputPanel();
				String name = cl_search.getText().toString();
				// An empty name only shows a toast; a non-empty one is stored and the province
				// picker appears, and choosing a province there (getLocation) starts the query.
				if (!TextUtils.isEmpty(name)) {
					nameKey = name;
					llLocation.setVisibility(View.VISIBLE);
				} else {
					ShowToast("查询内容不能为空！");
				}
			}
		});

		lv = (XListView) findViewById(R.id.listview_all_car_info);
		// Paging and pull refresh start disabled; setDataToAdapter turns load-more on only after a
		// full page arrives.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		lv.setXListViewListener(this);
		lv.pullRefreshing();
		credits = new ArrayList<CreditEntity>();
		adapter = new SearchShixinAdapter(mContext, credits, lv);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of the adapter's items, hence position - 1; type 1
				// opens ShixinDataActivity under key credit, any other type opens
				// SusongDataActivity under key susong.
				CreditEntity credit = adapter.getCreditItem(position - 1);
				if (credit.getType() == 1) {// 失信
					Intent mIntent = new Intent(mContext,
							ShixinDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("credit", credit);
					mIntent.putExtras(bundle);
					mContext.startActivity(mIntent);
				} else {// 被执行
					Intent mIntent = new Intent(mContext,
							SusongDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("susong", credit);
					mIntent.putExtras(bundle);
					mContext.startActivity(mIntent);
				}
			}
		});

	}

	/**
	 * 关闭键盘
	 */
	private void closeInputPanel() {
		// 关闭键盘
		InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
				2);

	}

	/**
	 * 查询失信及被执行信息
	 */
	public void getCarinfoByUserId() {
		showDialog(false);
		System.out.println("getCarinfoByUserId >>>" + curPage + "  province = " + province);
		RequestParams parmar = new RequestParams();
		parmar.addQueryStringParameter("keyWord", nameKey);
		parmar.addQueryStringParameter("key", "YOUR_API_KEY");
		// Page index and size go out as strings; with curPage 3 and pageCount 10 the request asks
		// for the third block of 10 records.
		parmar.addQueryStringParameter("pageIndex", new StringBuilder(String.valueOf(curPage)).toString());
		parmar.addQueryStringParameter("province", province);
		parmar.addQueryStringParameter("pageSize", new StringBuilder(String.valueOf(pageCount)).toString());
		HttpHelper.doHttpGetRequest(
				"http://eci.yjapi.com/Court/SearchCourt",
				parmar, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Success stops both loading indicators before the body is parsed.
						lv.stopLoadMore();
						lv.stopRefresh();
						String result = responseInfo.result;
						System.out.println("getCarinfoByUserId >>>>>>>>>>>>>> "
								+ result);
						// Page 1 replaces the list, so it is cleared before parsing; later pages
						// are appended by setDataToAdapter.
						if (curPage == 1) {
							adapter.clearAll();
						}
						try {
							JSONObject temp = new JSONObject(result);
							int code = temp.getInt("Status");
							String resultdata = temp.getString("Result");
							// Only Status 200 goes on to count the use, and charge if needed,
							// before anything is displayed; the Result text is passed along
							// unparsed.
							if (code == 200) {
								updateUserCount(resultdata);
							} else if (code == -1) {
								closeDialog();
								ShowToast("查询失败，请检查网络！");
							} else {
								closeDialog();
								ShowToast("没有数据..");
							}
						} catch (Exception e) {
							// Reached when the body is not JSON or lacks Status or Result.
							closeDialog();
							e.printStackTrace();
							System.out.println(" Exception == " + e.toString());
							ShowToast("没有数据..");
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						closeDialog();
						System.out.println(" onFailure == " + arg1);
						ShowToast("没有数据..");
					}
				});
	}

	/** 可能有失信或被执行 */
	private void setDataToAdapter(String resultdata) {
		// Result must hold ShiXinResult and ZhiXingResult, each an object whose Items is a JSON
		// array; any missing or mistyped field throws and ends in the toast below.
		try {
			JSONObject tempResult = new JSONObject(resultdata);
			String shixinResult = tempResult.getString("ShiXinResult");
			String items = new JSONObject(shixinResult).getString("Items");
			JSONArray infos = new JSONArray(items);
			int i;
			for (i = 0; i < infos.length(); i++) {
				JSONObject obj = infos.getJSONObject(i);
				CreditEntity credit = new CreditEntity();
				// Type 1 marks a ShiXinResult item; the item click handler uses it to choose the
				// detail screen.
				credit.setType(1);
				credit.setId(obj.getString("Id"));
				credit.setSourceid(obj.getInt("Sourceid"));
				credit.setUniqueno(obj.getString("Uniqueno"));
				credit.setName(obj.getString("Name"));
				credit.setLiandate(obj.getString("Liandate"));
				credit.setAnno(obj.getString("Anno"));
				credit.setOrgno(obj.getString("Orgno"));
				credit.setOwnername(obj.getString("Ownername"));
				credit.setExecutegov(obj.getString("Executegov"));
				credit.setProvince(obj.getString("Province"));
				credit.setExecuteunite(obj.getString("Executeunite"));
				credit.setYiwu(obj.getString("Yiwu"));
				credit.setExecutestatus(obj.getString("Executestatus"));
				credit.setActionremark(obj.getString("Actionremark"));
				credit.setPublicdate(obj.getString("Publicdate"));
				credit.setFollows(obj.getInt("Follows"));
				credit.setAge(obj.getInt("Age"));
				credit.setSexy(obj.getString("Sexy"));
				credit.setCreatedate(obj.getString("Createdate"));
				credit.setUpdatedate(obj.getString("Updatedate"));
				credit.setIsperson(obj.getInt("Isperson"));
				credit.setExecuteno(obj.getString("Executeno"));
				credit.setPerformedpart(obj.getString("Performedpart"));
				credit.setUnperformpart(obj.getString("Unperformpart"));
				adapter.add(credit);
			}

			// 被执行(ZhiXingResult)
			String susongResult = tempResult.getString("ZhiXingResult");
			String suSongitems = new JSONObject(susongResult)
					.getString("Items");
			JSONArray susongInfos = new JSONArray(suSongitems);
			for (i = 0; i < susongInfos.length(); i++) {
				JSONObject obj = susongInfos.getJSONObject(i);
				CreditEntity susong = new CreditEntity();
				// Type 2 marks a ZhiXingResult item, which fills a smaller set of fields.
				susong.setType(2);
				susong.setId(obj.getString("Id"));
				susong.setSourceid(obj.getInt("Sourceid"));
				susong.setName(obj.getString("Name"));
				susong.setLiandate(obj.getString("Liandate"));
				susong.setAnno(obj.getString("Anno"));
				susong.setFollows(obj.getInt("Follows"));
				susong.setExecutegov(obj.getString("ExecuteGov"));
				susong.setBiaodi(obj.getString("Biaodi"));
				susong.setStatus(obj.getString("Status"));
				susong.setPartyCardNum(obj.getString("PartyCardNum"));
				susong.setCreatedate(obj.getString("Createdate"));
				susong.setUpdatedate(obj.getString("Updatedate"));
				adapter.add(susong);
			}
			// Load-more depends on the combined count: 6 + 4 = 10 equals pageCount and enables it,
			// 6 + 1 = 7 disables it, and 0 also shows a no-data toast.
			int dataSize = (infos.length() + susongInfos.length());
			System.out.println("<<<<dataSize>>>>" + dataSize);
			// 控制上拉加载
			if (dataSize == 0) {
				lv.setPullLoadEnable(false);
				ShowToast("该人没有相关失信和被执行数据！ ");
			} else if (dataSize < pageCount) {
				lv.setPullLoadEnable(false);
			} else {
				lv.setPullLoadEnable(true);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			ShowToast("没有数据..");
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Refresh restarts from page 1 and passes through the same quota check as a new search.
		lv.pullRefreshing();
		curPage = 1;
		checkUserCount();
	}

	public void getLocation(View view){
		// Toggles the picker and takes the province from the clicked view's tag, so each
		// selectable view carries its province as its tag.
		llLocation.setVisibility(llLocation.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
		province = String.valueOf(view.getTag());
		curPage = 1;
		checkUserCount();
	}
	
	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// Each further page is a separate query that goes through the quota and payment checks
		// again.
		curPage++;
		checkUserCount();
	}

	/** 取消查询时恢复页码并停止加载 */
	private void cancelSearch() {
		// Undoes the increment from onLoadMore so the next attempt asks for the same page; page 1
		// is left unchanged.
		if (curPage > 1) {
			curPage--;
		}
		lv.stopLoadMore();
		lv.stopRefresh();
	}

	/*****************************************
	 * 更新用户查询次数
	 *******************************************/
	private void updateUserCount(final String resultData) {
		// searchedCount holds the value read by checkUserCount before this search; 0 means no
		// record was found, so a new record starting at 1 is saved, otherwise the existing record
		// is incremented by 1 through Bmob's increment.
		if (searchedCount == 0) {
			UserSearchCount user = new UserSearchCount();
			user.setUserId(currentUser.getObjectId());
			user.setShixinCount(1);
			user.setUsername(currentUser.getUsername());
			user.save(mContext, new SaveListener() {
				@Override
				public void onSuccess() {
					// The free or paid choice uses the count from before this search: with count 1
					// the results show directly, with 2 or more updateBuyerMoney deducts 1 first.
					if (searchedCount < canSearchCount) {
						closeDialog();
						setDataToAdapter(resultData);
					} else {
						updateBuyerMoney(-1, 11, resultData);
					}
				}

				@Override
				public void onFailure(int arg0, String arg1) {
					closeDialog();
					System.out.println("updateUserCount >>>>onFailure" + arg1);
					ShowToast("系统出错，请联系客服！");
				}
			});

		} else {
			UserSearchCount user = new UserSearchCount();
			user.increment("shixinCount", 1);
			user.update(this, userCountId, new UpdateListener() {

				@Override
				public void onSuccess() {
					if (searchedCount < canSearchCount) {
						closeDialog();
						setDataToAdapter(resultData);
					} else {
						updateBuyerMoney(-1, 11, resultData);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					closeDialog();
					System.out.println("updateUserCount >>>>onFailure msg"
							+ msg);
					ShowToast("系统出错，请联系客服！");
				}
			});
		}
	}

	/**
	 * 查询用户已查询次数
	 */
	private void checkUserCount() {
		showDialog(true);
		BmobQuery<UserSearchCount> search = new BmobQuery<UserSearchCount>();
		search.addWhereEqualTo("userId", currentUser.getObjectId());
		search.findObjects(mContext, new FindListener<UserSearchCount>() {
			@Override
			public void onSuccess(List<UserSearchCount> users) {
				closeDialog();
				// Only the first matching record is used; with none found the user is treated as
				// having 0 searches and offered both free ones.
				if (users != null && users.size() > 0) {
					UserSearchCount user = users.get(0);
					userCountId = user.getObjectId();
					searchedCount = user.getShixinCount();
					if (searchedCount < canSearchCount) {
						showFreeDialog(canSearchCount - searchedCount);
					} else {
						checkUserMoney();
					}
				} else {
					searchedCount = 0;
					showFreeDialog(canSearchCount);
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
				closeDialog();
				// A failed lookup is handled like a missing record, offering the full free quota.
				searchedCount = 0;
				showFreeDialog(canSearchCount);
			}
		});
	}

	/**
	 * 显示次数剩余
	 */
	private void showFreeDialog(int count) {
		try {
			// Each dialog replaces mdialog, which its buttons dismiss; cancelling rolls the page
			// back through cancelSearch, confirming runs the HTTP query.
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("免费查询");
			mdialog.setMessage(Html.fromHtml(" 您还有" + count + "次免费查询机会，是否查询？"));
			mdialog.setNegativeButton("取消",
					new View.OnClickListener() {
						public void onClick(View view) {
							mdialog.dismiss();
							cancelSearch();
						}
					});
			mdialog.setPositiveButton("确定",
					new View.OnClickListener() {
						public void onClick(View view) {
							mdialog.dismiss();
							getCarinfoByUserId();
						}
					});
			mdialog.show();
		} catch (Exception e1) {
			mdialog.dismiss();
		}
	}

	/**
	 * Reached once the free quota is used up; reads the current user's object from Bmob to get the
	 * money balance.
	 */
	private void checkUserMoney() {
		showDialog(true);
		BmobQuery<User> query = new BmobQuery<User>();
		query.getObject(this, currentUser.getObjectId(), new GetListener<User>() {
					@Override
					public void onSuccess(User user) {
						closeDialog();
						System.out.println("账户余额：user "+user.getRateDes());
						float money = user.getMoney();
						// The fee is 1, so a balance of exactly 1 is enough; anything lower leads
						// to the top-up prompt.
						if (money >= 1) {
							showPayByAccount(money);
						} else {
							showAccountLessMoney(money);
						}
					}

					@Override
					public void onFailure(int code, String arg0) {
						System.out.println("账户余额：erro "+arg0);
						closeDialog();
						ShowToast("查询账户余额失败！");
					}
				});
	}

	/**
	 * 余额支付查询费用提醒
	 */
	private void showPayByAccount(float money) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("支付查询费用");
			mdialog.setMessage(Html.fromHtml("您的账户余额<font color='#279701'>"
					+ money + "</font> 元，是否支付" + 1f
					+ "元查询费用？ <br/><font color='#279701'>注:(每次查询仅显示10条数据，查看更多需再次付费)</font>"));
			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				public void onClick(View view) {
					mdialog.dismiss();
					cancelSearch();
				}
			});
			// Paying only starts the query; the money is deducted later, in updateUserCount, after
			// the server returns Status 200.
			mdialog.setPositiveButton("支付", new View.OnClickListener() {
				public void onClick(View view) {
					mdialog.dismiss();
					 getCarinfoByUserId();
				}
			});
			mdialog.show();
		} catch (Exception e1) {
			mdialog.dismiss();
		}
	}

	/**
	 * 余额不足支付提醒
	 */
	private void showAccountLessMoney(float money) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("账户余额不足");
			mdialog.setMessage(Html.fromHtml(" 您的账户余额<font color='#279701'>"
					+ money + "</font> 元，不足以支付查询费用(1元/次)，请充值账户？"));
			mdialog.setNegativeButton("取消", new View.OnClickListener() {
				public void onClick(View view) {
					mdialog.dismiss();
				}
			});
			mdialog.setPositiveButton("去充值",
					new View.OnClickListener() {
						public void onClick(View view) {
							mdialog.dismiss();
							// Opens the account screen for topping up; the search is not retried
							// from here.
							startActivity(MyAccountActivity.class);
						}
					});
			mdialog.show();
		} catch (Exception e1) {
			mdialog.dismiss();
		}
	}

	
	/**
	 * 扣除账户查询费用
	 */
	private void updateBuyerMoney(final float buyerMoney, final int updateAcountType, final String resultdata) {
		// A blank User carries just the increment of buyerMoney (here -1) and is sent as an update
		// to the current user's object.
		User newUser = new User();
		newUser.increment("money", buyerMoney);
		newUser.update(mContext, currentUser.getObjectId(),new UpdateListener() {
					@Override
					public void onSuccess() {
						// The account entry is written only after the deduction succeeds, with the
						// same amount and type.
						saveBuyerAccount(buyerMoney, updateAcountType, resultdata);
					}

					@Override
					public void onFailure(int arg0, String arg1) {
						closeDialog();
						ShowToast("操作失败！");
						// On failure the user is locked through lockUser with a tag and the server
						// message, and the screen closes without showing results.
						lockUser("chadang updateBuyerMoney"," updateBuyerMoney onFailure>> msg "+arg1);
						finish();
						System.out.println("updateBuyerMoney>>erro" + arg1);
					}
				});
	}

	/**
	 * 账户扣款成功后, 记录账户流水
	 */
	private void saveBuyerAccount(final float money, final int type, final String resultdata) {
		// Stores the signed amount, so a query charge is recorded as -1 with the type passed from
		// updateUserCount.
		AcountBean acount = new AcountBean();
		acount.setUserId(currentUser.getObjectId());
		acount.setaUser(currentUser);
		acount.setType(type);
		acount.setMoney(money);
		acount.save(mContext, new SaveListener() {
			@Override
			public void onSuccess() {
				closeDialog();
				// Results appear only once both the deduction and this record are saved.
				setDataToAdapter(resultdata);
			}

			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("抱歉！系统出现问题！请联系客服！");
				lockUser("chadang saveBuyerAccount"," saveBuyerAccount onFailure>> msg "+arg1);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if no newer instance has replaced it.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
}
