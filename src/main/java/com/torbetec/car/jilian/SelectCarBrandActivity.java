/*
 * Lets the user pick a car brand, and then optionally one of its departments, and returns the
 * choice to the caller as a "brand" extra with result RES_OK. The brand list lv1 has a header grid
 * of hot brands above the full brand list loaded from DBHelper. Tapping a brand in either place
 * loads its departments into lv2 and shows the panel holding it. A tap on lv2 then builds the
 * result from the shared fields txt, curSelect1 and lv2Flag, so a brand tap must come before any
 * lv2 tap. Brand icons are loaded on a background thread when lv1 stops scrolling.
 */
package com.torbetec.car.jilian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torbetec.car.activity.BaseActivity;
import com.torbetec.car.activity.R;
import com.torbetec.car.adapter.HotBrandGridAdapter;
import com.torbetec.car.album.BitmapCacheManager;
import com.torbetec.car.db.DBHelper;
import com.torbetec.car.view.Sidebar;

import java.util.ArrayList;

public class SelectCarBrandActivity extends BaseActivity {
	private Context mContext;
	public static final int RES_OK = 0;
	private ListView lv1;
	private ListView lv2;

	private ListView1Adapter lv1Adapter;
	private SimpleListViewAdapter slvAdapter2;
	private SimpleListViewAdapter slvAdapter3;
	private BitmapCacheManager carBitmapCacheManager;
	private ArrayList<TextAndImg> values;
	private ArrayList<String> values2;
	private ArrayList<String> values3;
	private GridView gvShowPic;
	private ArrayList<TextAndImg> hotBrandValues;
	private ArrayList<String> hotBrands;
	private HotBrandGridAdapter adapter;
	private RelativeLayout rlLv2;
	private Sidebar sidebar;
	private Handler handler = new Handler();
	private String txt;
	/**
	 * For a full-list tap this is an index into values (header already removed); for a grid tap it
	 * is an index into hotBrandValues. lv2Flag records which one applies.
	 */
	private int curSelect1 = -1; 
	private int curSelect2 = -1;
	private int curSelect3 = -1;
	private int lv2Flag = 0;  //标识lv2选中时以哪个品牌列表为基准（1：全部品牌，2：热门品牌）
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_car_brand);
		// The keyboard is kept hidden because the screen has only lists to tap.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		
		// The cache is built before init() because init() ends by calling loadImage(), which uses
		// it at once.
		carBitmapCacheManager = new BitmapCacheManager(mContext, true, 0, 0);
		carBitmapCacheManager.generateBitmapCacheWork();
		
		init();
	}

	public void init(){
		initTopBarForLeft("选择车型");
		hotBrands = new ArrayList<String>();
		hotBrands.add("大众");
		hotBrands.add("宝马");
		hotBrands.add("奥迪");
		hotBrands.add("丰田");
		hotBrands.add("本田");
		hotBrands.add("奔驰");
		hotBrands.add("别克");
		hotBrands.add("福特");
		
		View headerView = getLayoutInflater().inflate(R.layout.header_hot_brand,null);
		gvShowPic = (GridView) headerView.findViewById(R.id.grid_hot_brand);
		hotBrandValues = getHotBrands();
		adapter = new HotBrandGridAdapter(mContext, hotBrandValues);
		gvShowPic.setAdapter(adapter);
		
		lv1 = (ListView) findViewById(R.id.lv1_duojilian);
		lv2 = (ListView) findViewById(R.id.lv2_duojilian);
		// The header must be added before setAdapter, because older platform versions reject
		// addHeaderView after an adapter is set. It is not selectable, so a tap on it outside the
		// grid is no row click.
		lv1.addHeaderView(headerView, null, false);

		rlLv2 = (RelativeLayout) findViewById(R.id.rl_lv2_duojilian);
		rlLv2.setVisibility(View.INVISIBLE);
		// While the department panel is showing, any touch on lv1 only hides the panel and is
		// consumed by returning true. That tap therefore does not also select a brand. Once the
		// panel is hidden, touches pass through as usual.
		lv1.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rlLv2.getVisibility() == View.VISIBLE) {
					rlLv2.setVisibility(View.INVISIBLE);
					return true;
				}
				return false;
			}
		});




		//查询所有品牌信息
		values = DBHelper.getInstance(this).getAllBrandAndImage(); 
		lv1Adapter = new ListView1Adapter(this,values);
		lv1.setAdapter(lv1Adapter);
		

	
		lv1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				lv2Flag = 1;
				// Position 1 is the "不限" row after the header; it returns "不限" at once instead of
				// opening the department list.
				if(position==1){
					Intent data=new Intent();
					// The list position is one past the values index because of the header, so
					// position 1 reads values[0].
					data.putExtra("brand", values.get(position-1).getText());
					setResult(RES_OK,data);  //带数据返回
					finish();
				}else{
					String selectValue = values.get(position-1).getText();  //去除lv1头部
					System.out.println("selectValue >>>>"+selectValue);
					values2 = getDepartment(selectValue); //获取车型数据
					slvAdapter2 = new SimpleListViewAdapter(SelectCarBrandActivity.this, R.layout.simple_lv_sub_item,values2);
					lv2.setAdapter(slvAdapter2);
					rlLv2.setVisibility(View.VISIBLE);
					
					txt = selectValue;
					// For example, tapping list position 5 stores 4. That index is later used to
					// read values when a department is chosen.
					curSelect1 = position -1;  //去除lv1头部,得到当前选中的brand值
					lv1Adapter.setSelectPosition(position-1);
					// The adapter highlights the chosen row; grid taps do not update this
					// highlight.
					lv1Adapter.notifyDataSetChanged();
				}
			}
		});

		lv1.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Zero is the idle scroll state, so icons are loaded only when scrolling stops,
				// not on every scroll frame.
				if (scrollState == 0) {
					loadImage();
				}	
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		//加载图片
		loadImage();
		
	
		lv2.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {  //lv2头部
					Intent data=new Intent();
					data.putExtra("brand", txt);
					setResult(RES_OK,data);  //带数据返回
					finish();
				}else{
					// The result joins brand and department with one space. For example, brand "A"
					// and department "B" give "A B".
					String selectValue = values2.get(position);
					// After a grid tap, curSelect1 is a grid position, so the brand must be read
					// from hotBrandValues rather than values.
					if(lv2Flag == 2){
						txt = hotBrandValues.get(curSelect1).getText()+" "+selectValue;
					}else{
						txt = values.get(curSelect1).getText()+" "+selectValue;	
					}
					
					Intent data=new Intent();
					data.putExtra("brand", txt);
					setResult(RES_OK,data);  //带数据返回
					finish();
				}
				
			}
		});
		
		gvShowPic.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				lv2Flag = 2;
				// The grid has no header, so its positions index hotBrandValues directly.
				String selectValue = hotBrandValues.get(position).getText();
				System.out.println("selectValue >>>>"+selectValue);
				values2 = getDepartment(selectValue); //获取车型数据
				slvAdapter2 = new SimpleListViewAdapter(SelectCarBrandActivity.this, R.layout.simple_lv_sub_item,values2);
				lv2.setAdapter(slvAdapter2);
				rlLv2.setVisibility(View.VISIBLE);
				txt = selectValue;
				curSelect1 = position;  //记录选中的
				
			}
		});

		sidebar = (Sidebar) findViewById(R.id.sidebar);
		// The sidebar is given both lv1 and its adapter so it can move the brand list.
		sidebar.setListView(lv1, lv1Adapter);
	}
	


	public void loadImage(){
		/**
		 * 加载当前可见项的图片
		 */
			new Thread() {
				@Override
				public void run() {
					// The first visible position and child count are read once, so views that
					// scroll after this point are not updated by this run.
					int startindex = lv1.getFirstVisiblePosition();
					int count = lv1.getChildCount();
					int tmp = 0;
					// If lv1 has no laid-out rows yet, it is rechecked once a second. After the
					// third empty check (about three seconds), the thread gives up.
					while (count == 0) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						count = lv1.getChildCount();
						tmp ++;
						if (tmp > 2) {
							if (count == 0) {
								return;
							} else {
								break;
							}
						}

					}
					for (int i = 0; i < count; i++) {
						// Child i shows list position startindex+i, and subtracting one maps it
						// into values. When the header is visible, position 0 gives index -1; the
						// resulting exception is caught below, so that row is skipped.
						int currentpostion = startindex + i;
						View viewchildren = lv1.getChildAt(i);
						if (viewchildren != null) {
							ImageView iv_icon = (ImageView) viewchildren.findViewById(R.id.iv_icon);
							try {
								String imgUrl = "http://carimages.example"+values.get(currentpostion-1).getImgUri();
								if (imgUrl != null && !imgUrl.equals("")) {
									carBitmapCacheManager.loadFormCache(imgUrl, iv_icon);
								}		
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}

	/**
	 * Each name is looked up once in list order, so hotBrandValues indices line up with hotBrands
	 * and with grid positions.
	 */
	private ArrayList<TextAndImg> getHotBrands(){
		
		ArrayList<TextAndImg> hotBrandLists = new ArrayList<TextAndImg>();
		for (String brand : hotBrands) {
		TextAndImg hot = DBHelper.getInstance(this).getBrandAndImageByBrand(brand);
		hotBrandLists.add(hot);
		}
		
		return hotBrandLists;
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it closes the screen without setting a
	 * result.
	 */
	public void cancel(View view){
		finish();
	}
	
	/**
	 * Supplies the department list for lv2 from DBHelper for the given brand name.
	 */
	private ArrayList<String> getDepartment(String brand){
		ArrayList<String> values = DBHelper.getInstance(this).getDepartmentByBrand(brand);
		
		return values;
	}

	/**
	 * Looks up the types for a brand and department pair through DBHelper.
	 */
	private ArrayList<String> getType(String brand,String department){
		ArrayList<String> values = DBHelper.getInstance(this).getTypeByBrandAndDepartment(brand, department);
		
		return values;
	}

}
