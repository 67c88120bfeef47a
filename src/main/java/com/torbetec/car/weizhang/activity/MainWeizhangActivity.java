/*
 * Lets the user enter a vehicle plate, engine number and frame number, then opens
 * CheckResultActivity with them for a violation query. On start, a background thread loads plate
 * prefixes from the local DatabaseUtil into a custom grid keyboard. If none are stored, getData
 * downloads the agency list over HTTP, inserts each record and reloads the prefixes. Choosing a
 * prefix, or a letter from the A–Z grid, calls isShowWhichOne. It looks up the agency record for
 * the shown prefix into mCarOrg and uses its frameno and engineno values to show, hide or hint the
 * two number fields. The check button copies mCarOrg and the typed fields into the intent extras.
 */
package com.torbetec.car.weizhang.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.torbetec.car.activity.BaseActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.jilian.SelectProvinceCityActivity;
import com.torbetec.car.utils.AppConstants;
import com.torbetec.car.view.HeaderLayout;
import com.torbetec.car.weizhang.bean.CarOrgResponse;
import com.torbetec.car.weizhang.db.DatabaseUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 查询违章信息主页面
 * 
 */
public class MainWeizhangActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout selectEnLayout;

	private EditText carLicenceEt;

	private EditText cheJiaEt;

	private EditText motoNoEt;

	private Button checkBtn;

	/**
	 * Panel holding the prefix grid; onClick hides it before any action, so only one keyboard
	 * panel is visible at a time.
	 */
	private RelativeLayout softKeyBord;

	private RelativeLayout softEnKeyBord;

	private GridView mGridView;

	private GridView mEnGridView;

	/**
	 * Plate prefixes read from the database; the reference is replaced, not filled in place, by
	 * initCityData and getData, and GridAdapter reads whatever list it currently points to.
	 */
	private List<String> gridList = new ArrayList<String>();
	/**
	 * Fixed-size list of the 26 letters from Arrays.asList, so it cannot be added to or removed
	 * from.
	 */
	private List<String> enGridList = new ArrayList<String>();

	private GridAdapter mGridAdapter;
	
	private EnGridAdapter mEnGridAdapter = null;

	private DatabaseUtil dbUtil;
	
	private List<CarOrgResponse> mCarOrgList = new ArrayList<CarOrgResponse>();
	
	private String citySelect = null;
	
	/**
	 * Agency record matching the prefix currently shown; while it is null the check button only
	 * shows the province error toast.
	 */
	private CarOrgResponse mCarOrg = null;
	
	private List<String> proListArray = new ArrayList<String>();

	private TextView provenceText;

	private TextView enNumText;

	private RelativeLayout locationLayout;

	private TextView locationText;

	private RelativeLayout cheJiaLayout;

	private RelativeLayout motoNoLayout;
	
	private ImageButton selectProvenceImgBtn;
	
	private ImageButton selectCityImgBtn;
	
	private RelativeLayout selectCityLayout;
	
	private ImageButton selectEnImgBtn;
	
	/**
	 * Built once when the class loads, with the key from AppConstants appended as the appkey query
	 * parameter.
	 */
	private static String url = "https://api.jisuapi.com/illegal/carorg?appkey=" + AppConstants.WEIZHANGKEY;
	
	
	/**
	 * Request code passed to startActivityForResult for the location picker and checked again in
	 * onActivityResult.
	 */
	public static final int REQ_LOCATION = 0x01;
	
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the main
	 * thread and may touch views.
	 */
	Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weizhang);
		// Must be created before initView, because initView ends with isShowWhichOne, which
		// queries dbUtil.
		dbUtil = new DatabaseUtil(this);
		initView();
		initCityData();

	}

	private void initCityData() {
		new Thread(){
		
		public void run(){
			try{
				// Runs off the main thread, so the database read does not block the UI; the
				// assignment swaps in a new list that the adapter sees on its next refresh.
				gridList = dbUtil.queryAllLsprefix();
				// views may only be touched on the main thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						mGridAdapter.notifyDataSetChanged();
					}
				});
				System.out.println("gridList size >>>>" + gridList.size());
				// nothing cached locally yet: fetch the list from the server
				if(gridList.size()==0){
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Posted rather than called here because getData shows a dialog and
							// its callbacks update views.
							getData();						
						}
					});
					
				}
			}catch (Exception e) {
				// Any failure here only prints the error; the grid then keeps its empty list and
				// no download is started.
				e.printStackTrace();
				System.out.println("gridList >>>>Exception" + e.toString());

			}
		}
		}.start();
	}

	public void initView() {
		// The right-hand header button opens the query history screen.
		initTopBarForBoth(getResources().getString(R.string.car_ditail),"历史",new HeaderLayout.onRightImageButtonClickListener(){

			@Override
			public void onClick(){
				startActivity(QueryHistoryActivity.class);
			}
		});
		
		provenceText = (TextView) findViewById(R.id.city_name_text);
		enNumText = (TextView) findViewById(R.id.en_name_text);
		carLicenceEt = (EditText) findViewById(R.id.car_licence_ed);
		locationText = (TextView) findViewById(R.id.city_name_ed);
		motoNoEt = (EditText) findViewById(R.id.moto_no_ed);
		locationLayout = (RelativeLayout)findViewById(R.id.rel_city);
		cheJiaEt = (EditText) findViewById(R.id.chejia_ed);

		checkBtn = (Button) findViewById(R.id.btn_check);
		
		selectProvenceImgBtn = (ImageButton) findViewById(R.id.select_provence_img);
		selectCityImgBtn = (ImageButton) findViewById(R.id.select_city_img);
		selectCityLayout = (RelativeLayout) findViewById(R.id.select_city_layout);
		selectEnImgBtn = (ImageButton) findViewById(R.id.select_en_img);
		selectEnLayout = (RelativeLayout) findViewById(R.id.select_en_layout);
		motoNoLayout = (RelativeLayout)findViewById(R.id.moto_no);
		cheJiaLayout = (RelativeLayout)findViewById(R.id.chejia);
		softKeyBord = (RelativeLayout)findViewById(R.id.soft_keybord);

		mGridView = (GridView) findViewById(R.id.key_content);
		softEnKeyBord = (RelativeLayout)findViewById(R.id.soft_en_keybord);
		mEnGridView = (GridView) findViewById(R.id.key_en_content);


		checkBtn.setOnClickListener(this);
		selectProvenceImgBtn.setOnClickListener(this);
		selectCityImgBtn.setOnClickListener(this);
		selectCityLayout.setOnClickListener(this);
		selectEnImgBtn.setOnClickListener(this);
		selectEnLayout.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		
		// Only afterTextChanged does any work; the other two callbacks are required by
		// TextWatcher.
		carLicenceEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// convert a lowercase letter typed last into uppercase
				try {
					final String temp = s.toString();
					// On empty text this substring throws, and the catch below swallows it, so
					// clearing the field does nothing.
					String lastChar = temp.substring(temp.length() - 1, temp.length());
					int num = lastChar.toCharArray()[0];
					// 97..122 are the ASCII codes of 'a'..'z'. Example: typing "京a" gives 'a' =
					// 97, so after 100 ms the text becomes "京A" with the cursor at 2.
					if (num >= 97) {
						if (num <= 122) {
							new Handler().postDelayed(new Runnable() {
								@SuppressLint("DefaultLocale")
								@Override
								public void run() {
									// setText fires afterTextChanged again, but the last character
									// is now uppercase (e.g. 'A' = 65), so it does not loop.
									carLicenceEt.setText(temp.toUpperCase());
									carLicenceEt.setSelection(temp.length());
								}

							}, 100);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		
		mGridAdapter = new GridAdapter();
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // The chosen prefix becomes the lookup key for isShowWhichOne, which reads it back
                // from provenceText.
                citySelect = gridList.get(position);
                provenceText.setText(citySelect);
                // Re-evaluates which number fields apply for the new prefix before the keyboard
                // closes.
                isShowWhichOne();
				
				if (softKeyBord.getVisibility() == View.VISIBLE){
					softKeyBord.setVisibility(View.GONE);
				}
				
				
			}
			
		});
		String[] s = {"A","B","C","D","E","F","G", "H","I", "J", "K",
				"L","M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
		enGridList = Arrays.asList(s);
		mEnGridAdapter = new EnGridAdapter();
		mEnGridView.setAdapter(mEnGridAdapter);
		mEnGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String select = enGridList.get(position);
				enNumText.setText(select);
				// The letter is only displayed; the agency lookup still uses provenceText alone.
				isShowWhichOne();
                if (softEnKeyBord.getVisibility() == View.VISIBLE){
                	softEnKeyBord.setVisibility(View.GONE);
				}
				
			}
			
		});
		
		// With no prefix chosen yet the lookup normally finds nothing, so mCarOrg stays null and
		// the layout defaults remain.
		isShowWhichOne();

	}

	/**
	 * 获取对应城市的具体信息
	 */
	public void isShowWhichOne() {
		/*
		 * 查询车机号，车架号是否显示
		 */
		checkBtn.setEnabled(true);
		mCarOrg = dbUtil.queryByLsprefix(provenceText.getText().toString());
		if (mCarOrg != null)
			System.out.println("isShowWhichOne >>>>>>>" + provenceText.getText().toString() + "    " +  enNumText.getText().toString() + " mCarOrg " + mCarOrg.getLsprefix() + "  " + mCarOrg.getLsnum() );
		if (mCarOrg != null) {
			// frameno drives the frame field: "0" hides it, "100" asks for the full number, and
			// any other value is formatted into the hint. For example, "6" fills the
			// chejia_ed_hint placeholder with 6. A null value also hides the field.
			if (mCarOrg.getFrameno() != null){		
				if (mCarOrg.getFrameno().equals("0")){
					cheJiaLayout.setVisibility(View.GONE);
				}else if(mCarOrg.getFrameno().equals("100")){
					cheJiaEt.setHint("请输入完整车架号");
					cheJiaLayout.setVisibility(View.VISIBLE);
				}else{
					String chejiaHintStr = String.format(MainWeizhangActivity.this.getResources().getString(R.string.chejia_ed_hint), mCarOrg.getFrameno() );
					cheJiaEt.setHint(chejiaHintStr);
					cheJiaLayout.setVisibility(View.VISIBLE);
				}
				
			}else{
				cheJiaLayout.setVisibility(View.GONE);
			}
			
			// engineno follows the same rules as frameno for the engine number field.
			if (mCarOrg.getEngineno() != null){
				if (mCarOrg.getEngineno().equals("0")){
					motoNoLayout.setVisibility(View.GONE);
				} else if (mCarOrg.getEngineno().equals("100")) {
					motoNoEt.setHint("请输入完整的发动机号");
					motoNoLayout.setVisibility(View.VISIBLE);
				} else{
					String motoNoHintStr = String.format(
							MainWeizhangActivity.this.getResources().getString(
									R.string.moto_no_ed_hint),
							mCarOrg.getEngineno());
					motoNoEt.setHint(motoNoHintStr);
					motoNoLayout.setVisibility(View.VISIBLE);
				}
			}else{
				motoNoLayout.setVisibility(View.GONE);
			}
			// Only when both values are the literal text "null" is the region treated as
			// unsupported: both fields are hidden, the check button is disabled and a toast is
			// shown.
			if(mCarOrg.getEngineno()!=null && mCarOrg.getFrameno()!=null && mCarOrg.getEngineno().equals("null") && mCarOrg.getFrameno().equals("null")){
				cheJiaLayout.setVisibility(View.GONE);
				motoNoLayout.setVisibility(View.GONE);
				checkBtn.setEnabled(false);
				ShowToast("暂不支持该区域！");
			}

		}
	}
	
	
	private void getData(){

		// The dialog is closed on both success and failure paths below.
		showDialog(true);
		RequestParams parmar = new RequestParams();
		HttpHelper.doHttpGetRequest(url,parmar,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonResult = new JSONObject(result);
					String status = jsonResult.optString("status");
					jsonResult.optString("msg");
					String resultData = jsonResult.optString("result");
					jsonResult.optString("updtetime");
					Gson gson = new Gson();
					Type listType = new TypeToken<ArrayList<CarOrgResponse>>() {
						 } .getType();
					// Records are stored only when status is "0"; any other status falls through
					// to closing the dialog with nothing inserted.
					if (status.equals("0")) {
						// The result field is itself a JSON string whose data member holds the
						// array that Gson parses into CarOrgResponse objects.
						String data = new JSONObject(resultData).optString("data");
						ArrayList<CarOrgResponse> dataList = gson.fromJson(data,
								 listType);
						Iterator<CarOrgResponse> iterator = dataList.iterator();
						while (iterator.hasNext()) {
							  final CarOrgResponse mCarOrgResponse = iterator
							    .next();
							System.out.println("result  iterator.next()  .>>>>>>" + String.valueOf(mCarOrgResponse));
							// Each agency record is written to the local database, so later starts
							// find prefixes there and skip this download.
							dbUtil.Insert(mCarOrgResponse);
						}
						// The grid is not refreshed here; the new prefixes appear when
						// showLsPrefixDlg calls notifyDataSetChanged.
						gridList = dbUtil.queryAllLsprefix();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors are reported, but the dialog is still closed and the field
					// layout is still refreshed below.
					Toast.makeText(MainWeizhangActivity.this, "数据格式不正确", Toast.LENGTH_LONG).show();
				}
				closeDialog();
				// Re-runs the lookup in case the shown prefix now has a stored record.
				isShowWhichOne();
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				System.out.println("查询交管局数据失败  >>>> " + msg);
				closeDialog();
				Toast.makeText(MainWeizhangActivity.this, "查询交管局数据失败,请重新进入", Toast.LENGTH_LONG).show();
				// Without agency data the screen cannot run a query, so a network failure closes
				// it.
				MainWeizhangActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both keyboards are hidden first, so opening one closes the other, and any other click
		// also dismisses them.
		closeLsPrefixDlg();
		closeLsNumPrefixDlg();
		switch (v.getId()) {
		case R.id.select_city_layout:
		case R.id.select_provence_img:
			showLsPrefixDlg();
			break;
		case R.id.select_en_img:
		case R.id.select_en_layout:
			showLsNumPrefixDlg();
			break;
		case R.id.rel_city:
			Intent intent = new Intent(this,SelectProvinceCityActivity.class);
			startActivityForResult(intent, REQ_LOCATION);
			break;
		case R.id.btn_check:
			// mCarOrg is non-null only after a prefix with a stored record was chosen.
			if (mCarOrg != null){
				if (carLicenceEt.getText().toString() == null
						|| carLicenceEt.getText().toString().equals("")) {

					Toast.makeText(MainWeizhangActivity.this, "车牌号信息不全", Toast.LENGTH_LONG).show();
				} else {
					if (mCarOrg != null && carLicenceEt.getText().toString() != null && !carLicenceEt.getText().toString().equals(""))
					{
						Intent intentCheck = new Intent(MainWeizhangActivity.this,CheckResultActivity.class);
						// framenolen and enginenolen carry the required-length codes from the
						// record, while frameno and engineno carry what the user typed.
						intentCheck.putExtra("carorg", mCarOrg.getCarorg());
						intentCheck.putExtra("lsprefix", mCarOrg.getLsprefix());
						intentCheck.putExtra("framenolen", mCarOrg.getFrameno());
						intentCheck.putExtra("enginenolen", mCarOrg.getEngineno());
						intentCheck.putExtra("lsnum", carLicenceEt.getText().toString());
						intentCheck.putExtra("engineno", motoNoEt.getText().toString());
						intentCheck.putExtra("frameno", cheJiaEt.getText().toString());
						// cityname is whatever text locationText shows, whether or not a city was
						// picked.
						intentCheck.putExtra("cityname", locationText.getText().toString());
						startActivity(intentCheck);
					}
				}
			} else {
				Toast.makeText(MainWeizhangActivity.this, "选择查询的省份错误", Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	private void showLsPrefixDlg(){
		// Refreshing here lets the grid pick up a gridList reference replaced by getData or the
		// loading thread since it was last drawn.
		mGridAdapter.notifyDataSetChanged();
		if (softKeyBord.getVisibility() == View.GONE){
			softKeyBord.setVisibility(View.VISIBLE);
		}
		
	}

	private void closeLsPrefixDlg() {
		if (softKeyBord.getVisibility() == View.VISIBLE){
			softKeyBord.setVisibility(View.GONE);
		}

	}

	private void showLsNumPrefixDlg(){
		mEnGridAdapter.notifyDataSetChanged();
		if (softEnKeyBord.getVisibility() == View.GONE){
			softEnKeyBord.setVisibility(View.VISIBLE);
		}

	}

	private void closeLsNumPrefixDlg() {
		if (softEnKeyBord.getVisibility() == View.VISIBLE){
			softEnKeyBord.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 with non-null data is handled; any other result leaves
		// locationText unchanged.
		if (requestCode == REQ_LOCATION && resultCode == 1 && data != null) {
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			// An empty or missing province leaves the shown location unchanged.
			if (!TextUtils.isEmpty(province)) {
				if (TextUtils.isEmpty(city)) {
					locationText.setText(province);
				} else {
					locationText.setText(province);

				}
			}

		}
	}


	/**
	 * Adapter for the prefix keyboard; every call reads the current gridList field.
	 */
	class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			System.out.println("GridAdapter >>>>>>>" + gridList.size());
			return gridList == null ? 0 : gridList.size();
		}

		@Override
		public Object getItem(int position) {
			return gridList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// indexOf returns the first match, so duplicate prefixes share an id. For example, in
			// ["A","B","A"] position 2 gives id 0.
			return gridList.indexOf(gridList.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(MainWeizhangActivity.this);
			ViewHolder holder;
			// Row views are reused: a new item_soft_key row is inflated only when no recycled view
			// is given, and its TextView is cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_soft_key, null);
				holder.keyText = (TextView) convertView.findViewById(R.id.key_text);
				convertView.setTag(holder);
			} else {  
				holder = (ViewHolder) convertView.getTag();
			}
			holder.keyText.setText(gridList.get(position));
			return convertView;
		}
		class ViewHolder{
			TextView keyText;
		}
	}
	
	/**
	 * Same row layout and view reuse as GridAdapter, but backed by the fixed letter list.
	 */
	class EnGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return enGridList == null ? 0 : enGridList.size();
		}

		@Override
		public Object getItem(int position) {
			return enGridList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The letters are all distinct, so this id always equals the position.
			return enGridList.indexOf(enGridList.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(MainWeizhangActivity.this);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_soft_key, null);
				holder.keyText = (TextView) convertView.findViewById(R.id.key_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.keyText.setText(enGridList.get(position));
			return convertView;
		}
		class ViewHolder{
			TextView keyText;
		}
	}

}
