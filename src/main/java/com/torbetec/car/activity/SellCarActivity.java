/*
 * Collects a used-car listing, uploads its photos in the background, and publishes it to Bmob,
 * optionally as an offer against a buyer's request. Photos chosen in the album picker are shrunk
 * if large and appended to the static Bimp.drr path list, and then the whole list is
 * batch-uploaded. The resulting file names and URLs are kept in two parallel arrays. Submitting
 * validates the form and builds a CarDetail, then chains these steps: upload the first photo as a
 * cover, count existing cars to assign a number, save the car, and batch-insert one CarImg per
 * uploaded photo. Every outcome reaches the UI through the handler's message codes. When a buy
 * request came in the intent, success goes on to save a SendCar and bump the request's sendNum.
 */
package com.torbetec.car.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.bmob.BmobProFile;
import com.bmob.btp.callback.UploadBatchListener;
import com.torbetec.car.adapter.GridAdapter;
import com.torbetec.car.album.AlbumPhotoActivity;
import com.torbetec.car.app.CarApp;
import com.torbetec.car.domain.BuyCarEndity;
import com.torbetec.car.domain.CarDetail;
import com.torbetec.car.domain.CarImg;
import com.torbetec.car.domain.SendCar;
import com.torbetec.car.jilian.SelectCarBrandActivity;
import com.torbetec.car.utils.Bimp;
import com.torbetec.car.utils.yongyouutil.FileUtils;
import com.torbetec.car.view.BaseDateTimeDialog;
import com.torbetec.car.view.Custom_AlertDialog;
import com.torbetec.car.view.HeaderLayout;
import com.torbetec.car.view.NumberProgressBar;
import com.torbetec.car.view.SimpleDateTimeDialog;
import com.yonyou.sns.im.core.YYIMChat;
import com.yonyou.sns.im.entity.album.YYPhotoItem;
import com.yonyou.sns.im.util.common.LocalBigImageUtil;
import com.yonyou.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SellCarActivity extends BaseActivity {
	
	/**
	 * Request codes matched in onActivityResult. REQ_OLDLOCATION has the same value as MES_UPLOAD,
	 * but request codes and handler message codes never meet, so they cannot collide.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final int REQ_CAR_BRAND = 3;
	public static final int REQ_PHOTO_PATH_CODE = 4;
	public static final int REQ_OLDLOCATION = 5; // 转让车辆 所在地选择
	public static final int REQ_LOCATION = 0; // 当前车辆 所在地选择
	public static final int REQUEST_IMAGE = 7;

	
	private static String DEFAULT_FILENAME="carshop";

	/**
	 * Handler codes for the photo batch upload. The handler also receives the plain codes 1, 0 and
	 * 2 for the outcome of publishing.
	 */
	private static final int MES_UPLOAD = 5;
	private static final int MES_UPLOAD_SUCCED = 6;
	private static final int MES_UPLOAD_FAILD = -5;

	private Context mContext;

	private TextView ed_sell_carinfo,ed_sell_carlocation,ed_sell_car_old_city;
	private EditText ed_sell_carprice,ed_sell_personname,ed_sell_personphone,ed_sell_cardistance,ed_sell_introduce;
	private Button btn_sell_submit;
	private TextView tvYearCheck,tvPicSure;

	private LinearLayout layoutImgBtn;
	
	/**
	 * Parallel arrays filled only when a batch upload completes. An empty array tells publishCar
	 * that the upload is still running, and updatePhoto pairs name i with URL i.
	 */
	private String carImgeFileNames[] = new String[0];
	private String carImgUrls[] = new String[0];
	private String carNumber;
	private ArrayList<CarImg> imgs = new ArrayList<CarImg>();
	

	Custom_AlertDialog mdialog = null;
	
	private SimpleDateTimeDialog timeDialog = null;

	private GridView gvShowPic;
	private GridAdapter adapter;
	private LinearLayout llLocation1,llLocation2;
	
	/**
	 * Set as soon as any upload starts. publishCar and checkIsEdit read it to tell "no photos
	 * chosen" apart from "photos in progress".
	 */
	private boolean uploadPic = false;
	/**
	 * Incremented by each uploadFiles call and captured by its callback, so a batch that finishes
	 * after a newer one has started is ignored. It is volatile because the callback reads it off
	 * the UI thread.
	 */
	private volatile int uploadSeq = 0;
	private RelativeLayout btnSubmit;
	private NumberProgressBar numberPro;
	 /**
	  * Holds the car saved by saveCarInfo so that sendCar can attach it to the buy request after
	  * the handler reports success.
	  */
	 private  static CarDetail uploadedCar;
	 /**
	  * Buy request passed in the intent. When it is non-null, a successful publish is followed by
	  * delivering the car to this request instead of simply closing.
	  */
	 private BuyCarEndity qiugou = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_car);
		layoutImgBtn = (LinearLayout) findViewById(R.id.ll_bt_single);
		tvPicSure = (TextView) findViewById(R.id.bt_single);
		mContext = this;
		initTopBarForLeft("转车",new HeaderLayout.onLeftImageButtonClickListener() {
			@Override
			public void onClick() {
				if(checkIsEdit()){
					showBackTIp();
				}else {
					clearPicAndBack();
				}
			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		llLocation1 = (LinearLayout) findViewById(R.id.inc_select_locaiton_1);
		llLocation2 = (LinearLayout) findViewById(R.id.inc_select_locaiton_2);
		ed_sell_carinfo = (TextView) findViewById(R.id.ed_carinfo);
		ed_sell_carlocation = (TextView) findViewById(R.id.ed_location);
		ed_sell_cardistance = (EditText) findViewById(R.id.ed_distance);
		ed_sell_car_old_city = (TextView) findViewById(R.id.ed_car_old_city);
		ed_sell_carprice = (EditText) findViewById(R.id.ed_price);
		ed_sell_personname = (EditText) findViewById(R.id.ed_name);
		ed_sell_personphone = (EditText) findViewById(R.id.ed_phone);
		ed_sell_carlocation.setText(CarApp.cityName);
		// The location text is already set at this point. The finish and return stop the
		// currentUser reads below from running with no logged-in user.
		if(currentUser == null){
			Toast.makeText(SellCarActivity.this, "请先登录", 0).show();
			finish();
			return;
		}
		// The buy request extra is optional. A failed cast shows an error toast and ends the
		// screen.
		if(getIntent().getExtras() != null){
			if(getIntent().hasExtra("qiugou")){
				try {
					qiugou = (BuyCarEndity) getIntent().getSerializableExtra("qiugou");	
				} catch (Exception e) {
					e.printStackTrace();
					ShowToast("数据传输错误！");
					finish();
				}
			}
		}
		
		ed_sell_personname.setText(currentUser.getContact());
		ed_sell_personphone.setText(currentUser.getUsername());
		tvYearCheck = (TextView) findViewById(R.id.tv_year_check_time_sellcar);
		ed_sell_introduce = (EditText) findViewById(R.id.ed_cell_introduce);
		numberPro = (NumberProgressBar) findViewById(R.id.nb_progress);
		btnSubmit = (RelativeLayout) findViewById(R.id.btn_zhuanche);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				publishCar();
			}
		});


		LinearLayout llYearCheck = (LinearLayout) findViewById(R.id.ll_year_check_sellcar);
		llYearCheck.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// A new dialog is built on every click. The chosen date goes into tvYearCheck, and
				// publishCar later requires that text to differ from its placeholder.
				timeDialog = new SimpleDateTimeDialog(SellCarActivity.this.mContext, "上牌日期", 2, false);
				timeDialog.init(null);
				timeDialog.setOnDateTimeChanged(new BaseDateTimeDialog.DateTimeChange() {
					@Override
					public void onDateTimeChange(String dateTime) {
						tvYearCheck.setText(dateTime);
					}
				});
			}
		});

		
		gvShowPic = (GridView) findViewById(R.id.noScrollgridview);
		gvShowPic.setSelector(new ColorDrawable(Color.TRANSPARENT));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int sunWidth = (int) (80 * density);
		adapter = new GridAdapter(this);
		adapter.update();
		// Bimp.drr is static, so it can still hold paths when the screen opens. The confirm bar is
		// shown whenever any paths are present.
		if (Bimp.drr.size() > 0) {
			layoutImgBtn.setVisibility(View.VISIBLE);
		}
		gvShowPic.setAdapter(adapter);
		gvShowPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The cell just past the last photo is the add button, which opens the picker with
				// a cap of 8. Any other cell, or that cell when 8 photos already exist, offers to
				// edit the photo at that position.
				if (position == Bimp.drr.size() && Bimp.drr.size()!=8 ) { // 点击末尾的添加按钮，选择图片
					Intent photoIntent = new Intent(SellCarActivity.this,AlbumPhotoActivity.class);
					photoIntent.putExtra("max_num", 8);
					startActivityForResult(photoIntent, REQUEST_IMAGE);
				} else {
					showPicChose(position);
				}
			}
		});
		
		ed_sell_carinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SellCarActivity.this,SelectCarBrandActivity.class);
				startActivityForResult(intent, REQ_CAR_BRAND);
			}
		});
		
		//转让车车里地选择
		ed_sell_car_old_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llLocation2.setVisibility(View.VISIBLE);
			}
		});
		ed_sell_carlocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llLocation1.setVisibility(View.VISIBLE);
			}
		});
		
	}
	
	/**
	 * Checks run in order and stop at the first failure: photos chosen, upload finished, then each
	 * text field. Only when every check passes does sendSellCarinfo start the server chain.
	 */
	private void publishCar() {
		if(!uploadPic){
			Toast.makeText(SellCarActivity.this, "请上传车辆图片...", 1000).show();
		}else if(carImgeFileNames.length==0){
			Toast.makeText(SellCarActivity.this, "图片上传中，请稍等...", 1000).show();
		}else{
			String carInfo = ed_sell_carinfo.getText().toString();
			String carLocation = ed_sell_carlocation.getText().toString();
			String carNotes = ed_sell_introduce.getText().toString();
			String contactName = ed_sell_personname.getText().toString();
			String contactPhone = ed_sell_personphone.getText().toString();
			String carprice = ed_sell_carprice.getText().toString();
			float carPrice = 0.0f;
			String yearCheck = tvYearCheck.getText().toString();
			if(TextUtils.isEmpty(carInfo)){
				Toast.makeText(SellCarActivity.this, "请输入车辆信息", 0).show();
			}else if(TextUtils.isEmpty(carLocation)){
				Toast.makeText(SellCarActivity.this, "请输入车辆所在地", 0).show();
			}else  if(TextUtils.isEmpty(carprice)){
				Toast.makeText(SellCarActivity.this, "请输入转让价格", 0).show();
			}
			else  if(TextUtils.isEmpty(contactName)){
				Toast.makeText(SellCarActivity.this, "请输入联系人", 0).show();
			}
			else  if(TextUtils.isEmpty(contactPhone) || contactPhone.length() != 11){
				Toast.makeText(SellCarActivity.this, "请输入正确的联系人手机号码", 0).show();
			}else {
				// The price is parsed only after every required text field is non-empty. "12.5"
				// becomes 12.5f, while "abc" shows a toast and stops.
				try {
					carPrice = Float.valueOf(carprice);
				} catch (Exception e) {
					Toast.makeText(SellCarActivity.this, "转让价格不正确", 0).show();
					return;
				}

				// "选择时间" is the date view's unpicked text, so it counts as empty here.
				if(TextUtils.isEmpty(yearCheck) || yearCheck.equals("选择时间")){
					Toast.makeText(SellCarActivity.this, "请输入上牌日期", 0).show();
				}else {
					
					// Distance, color, flag and state are fixed here whatever the form holds. Only
					// the text fields and the date come from the user.
					CarDetail car = new CarDetail();
					car.setCarInfo(carInfo);
					car.setcUser(currentUser);
					car.setCarLocation(carLocation);
					car.setCarDistance(0.0f);
					car.setCarColor("全国");
					car.setCarPrice(carPrice);
					car.setCarNotes(carNotes);
					car.setContactPhone(contactPhone);
					car.setContactName(contactName);
					car.setCarYearCheck(yearCheck);
					car.setUserId(currentUser.getObjectId());
					car.setFlag(0);
					car.setCarState("selling");
					sendSellCarinfo(car);
				}
			}
		}
	}
	
	/**
	 * Click handler bound from the layout. The clicked view's tag holds the place name. Each
	 * visible panel is hidden and fills its own field, so if both panels are open, both fields get
	 * the same value.
	 */
	public void getLocation(View v){
		if (llLocation1.getVisibility() == View.VISIBLE) {
			llLocation1.setVisibility(View.GONE);
			ed_sell_carlocation.setText(String.valueOf(v.getTag()));
		}
		if (llLocation2.getVisibility() == View.VISIBLE) {
			llLocation2.setVisibility(View.GONE);
			ed_sell_car_old_city.setText(String.valueOf(v.getTag()));
		}
	}

		
	/**
	 * Clearing both arrays makes publishCar report "uploading" until this batch finishes. The
	 * progress maximum is 100 per photo, so 3 photos give 300.
	 */
	private void uploadFiles() {
		uploadPic = true;
		carImgeFileNames = new String[0];
		carImgUrls = new String[0];
		final int seq = ++uploadSeq;
		numberPro.setMax(Bimp.drr.size()*100);
		// The upload call runs on a worker thread, and results reach the UI only through handler
		// messages.
		new Thread() {
		public void run() {
			 // The current Bimp.drr paths are copied into an array, so later additions to the list
			 // do not change this batch.
			 int num = Bimp.drr.size();
			 System.out.println("tempfilePaths.size() >>>>> "+num);
			 String fileStrPaths[] = new String[num];
			 for (int i = 0; i < num; i++) 
				 fileStrPaths[i] = Bimp.drr.get(i); // 批量上传
			 BmobProFile.getInstance(mContext).uploadBatch(fileStrPaths,
					 new UploadBatchListener() {

						@Override
						public void onSuccess(boolean isFinish, String[] fileNames, String[] urls, BmobFile[] files) {
							// Only a finished callback whose seq still matches the latest upload
							// stores the names and URLs, so stale batches cannot overwrite newer
							// results.
							if (isFinish && seq == uploadSeq) {
								carImgeFileNames = new String[0];
								carImgUrls = new String[0];
								carImgeFileNames = fileNames;
								carImgUrls = urls;
								Message message = new Message();
								message.what = MES_UPLOAD_SUCCED;
								handler.sendMessage(message);
							}
						}

						@Override
						public void onProgress(int curIndex, int curPercent, int total,
								int totalPercent) {
							// Cumulative progress out of the maximum, counting curIndex from 1.
							// For example, the second of 3 files at 40% gives 100 + 40 = 140 out
							// of 300.
							float curTotalper = (curIndex-1)*100+curPercent;
							Message message = new Message();
							message.arg1 = (int) curTotalper;
							message.what = MES_UPLOAD;
							handler.sendMessage(message);
						}

						// uploadPic stays true and the arrays stay empty, so publishCar keeps
						// reporting "uploading" while tvPicSure asks the user to re-enter.
						@Override
						public void onError(int statuscode, String errormsg) {
							Message message = new Message();
							message.what = MES_UPLOAD_FAILD;
							handler.sendMessage(message);
							System.out.println("上传失败："+errormsg);
						}
					});
			}
		}.start();

	}

	/**
	 * Builds one CarImg per URL, reading the name at the same index, and links each to the saved
	 * car's objectId. The URL is signed before it is stored.
	 */
	private void updatePhoto(String[] carImgeFileNames,String carImgUrls[],String carId) {
		List<BmobObject> photos = new ArrayList<BmobObject>();
		for (int i = 0; i < carImgUrls.length; i++) {
			CarImg photo = new CarImg();
			String url = carImgUrls[i];
			String name = carImgeFileNames[i];

			// 对已生成的URL进行签名
			String avibelUrl = BmobProFile.getInstance(mContext).signURL(
					name, url,
					"YOUR_BMOB_ACCESS_KEY", 0L, null);
			photo.setImgName(name);
			photo.setCarId(carId);
			photo.setUrl(avibelUrl);
			photos.add(photo);
		}
		// All photo rows go in a single batch insert. Success sends code 1, which ends the publish
		// chain in the handler.
		new BmobObject().insertBatch(this, photos, new SaveListener() {
			@Override
			public void onSuccess() {
				handler.sendEmptyMessage(1);

			}

			@Override
			public void onFailure(int code, String msg) {
				System.out.println("insertBatch  >>>>>>>>>" + msg);
				handler.sendEmptyMessage(0);
			}
		});

	}

	/**
	 * The first local photo is uploaded again as its own BmobFile to serve as the cover. Then
	 * getCarNumber, saveCarInfo and updatePhoto run in turn, each from the previous step's success
	 * callback.
	 */
	private void sendSellCarinfo(final CarDetail car) {
		showDialog(true);
		try {
			String path = Bimp.drr.get(0);
			final BmobFile figureFile = new BmobFile(new File(path));
			figureFile.upload(mContext, new UploadFileListener() {
				@Override
				public void onSuccess() {
					getCarNumber(car, figureFile);

				}
				@Override
				public void onFailure(int code, String msg) {
					System.out.println("sendSellCarinfo  onFailure>>>>>>>>>"+msg);
					handler.sendEmptyMessage(0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Reached when the upload cannot even start, for example when Bimp.drr is empty and
			// get(0) throws. Code 2 shows the "server resting" toast.
			handler.sendEmptyMessage(2);
		}
		
	}
	/**
	 * Stores the cover file's URL on the car before saving. The objectId needed by updatePhoto
	 * exists only after save succeeds.
	 */
	private void saveCarInfo(final CarDetail car, BmobFile figureFile) {
		
		car.setCarPic(figureFile.getFileUrl(mContext));
		car.setFrom("android");
		car.save(mContext, new SaveListener() {
			@Override
			public void onSuccess() {
				uploadedCar = car;
				// 添加多张图片
				updatePhoto(carImgeFileNames, carImgUrls, car.getObjectId());
			}

			@Override
			public void onFailure(int arg0, String msg) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	public void btnCancel(View v){
		finish();
	}
	
	
	/**
	 * Editing opens PhotoActivity with the photo's position. Its result, REQ_PHOTO_PATH_CODE,
	 * refreshes the grid and uploads the whole set again.
	 */
	private void showPicChose(final int pos) {
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("提示");
			mdialog.setCanceledOnTouchOutside(false);
			mdialog.setCancelable(false);
			mdialog.setMessage("是否编辑图片？");
			mdialog.setNegativeButton("不编辑",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mdialog.dismiss();
						}
					});
			mdialog.setPositiveButton("编辑",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mdialog.dismiss();
							Intent intent = new Intent(SellCarActivity.this,
									PhotoActivity.class);
							intent.putExtra("ID", pos);
							startActivityForResult(intent,REQ_PHOTO_PATH_CODE);
						}
					});
			mdialog.show();
		} catch (Exception e) {
			// Any failure while building or showing the dialog just dismisses it.
			mdialog.dismiss();
		}
	}
	
	/**
	 * The branches are separate ifs rather than else-ifs, and each one matches its own request
	 * code and expected result code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After editing, every remaining photo is uploaded again as a new batch, and older results
		// are discarded through uploadSeq.
		if (requestCode == REQ_PHOTO_PATH_CODE) {
			adapter.update();
			if(Bimp.drr.size()>0){
				layoutImgBtn.setVisibility(View.VISIBLE);
				uploadFiles();
			}
		}
		// Region pickers return resultCode 1. Province and city are joined with no separator, or
		// the province is used alone when there is no city.
		if (requestCode == REQ_OLDLOCATION && resultCode == 1 && data != null) {
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			if (!TextUtils.isEmpty(province)) {
				if (TextUtils.isEmpty(city)) {
					ed_sell_car_old_city.setText(province);
				} else {
					ed_sell_car_old_city.setText(province + city);
				}
			}
		}
		
		if (requestCode == REQ_LOCATION && resultCode == 1 && data != null) {
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			if (!TextUtils.isEmpty(province)) {
				if (TextUtils.isEmpty(city)  ) {
					ed_sell_carlocation.setText(province);
				} else {
					ed_sell_carlocation.setText(province + city);
				}
			}
		}
		if(requestCode==REQUEST_IMAGE){
			if (data == null || "".equals(data)) {
				return;
			} 
			ArrayList<String> pathList=new ArrayList<String>();;
			// 99 表示拍照返回，其余为相册选择返回
			if(99!=resultCode){
				// Album results arrive as a list of YYPhotoItem, and only their paths are kept for
				// thumbnailing.
				ArrayList<YYPhotoItem> photoList= (ArrayList<YYPhotoItem>)data.getSerializableExtra("ALBUM_PHOTOS");
			    pathList.clear();
				for(YYPhotoItem photo:photoList){
					pathList.add(photo.getPhotoPath());
				}
				doThumbImage(pathList);
			}else{
				pathList.clear();
				String cameraFilePath=data.getStringExtra("CAMERA_FILE_PATH");
				pathList.add(cameraFilePath);
				doThumbImage(pathList);
			}
		}
		
		
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			adapter.update();
			if(Bimp.drr.size()>0){
				layoutImgBtn.setVisibility(View.VISIBLE);
				uploadFiles();
			}
		}
		// The brand picker returns resultCode 0, and a null brand leaves the field unchanged.
		if (requestCode == REQ_CAR_BRAND && resultCode == 0 && data != null) {
			String brand = data.getStringExtra("brand");
			if (brand != null) {
				ed_sell_carinfo.setText(brand);
			}
		}
	}

	private boolean checkFileLength(String filePath){
		File picture = new File(filePath);
		// length() / 1024 is integer division before the widening to double, so 153,600 bytes
		// gives 150 (kept as is) and 154,624 bytes gives 151 (shrunk).
		double filesize = picture.length() / 1024;
		System.out.println("size >>>>  "+ filesize);
		if (filesize > 150.0) {
			return true;
		}
		return false;
	}


	/**
	 * Runs on a worker thread and appends to Bimp.drr rather than replacing it, so new picks join
	 * earlier ones. Afterwards the UI thread refreshes the grid and uploads the full list.
	 */
	private void doThumbImage(final List<String> imageUrls){
		showDialog(true);
		new Thread() {
			public void run() {
				for (int i=0;i<imageUrls.size();i++) {
					String imagePath = imageUrls.get(i);
					if(!TextUtils.isEmpty(imagePath)) {
						if(checkFileLength(imagePath)){
							// The extension after the last dot is reused for the cache file. A
							// path with no dot yields the whole path, since lastIndexOf returns -1
							// and adding 1 gives 0.
							int index = imagePath.lastIndexOf(".") + 1;
							String suffix = imagePath.substring(index);
							File cachefile = new File(YMStorageUtil.getImagePath(YYIMChat.getInstance().getAppContext()), UUID.randomUUID().toString() + "." + suffix);
							// Large files are decoded with bounds 640 and 320, turned by the
							// stored rotation degree, and written to a new UUID-named file in the
							// image cache, which takes the original's place in the list.
							Bitmap curImageBitmap = LocalBigImageUtil.getBitmapFromFile(imagePath,640, 320);
							int degree = LocalBigImageUtil.readPictureDegree(imagePath);
							if (degree > 0) {
								// 旋转bitmap保持图片方向一致
								curImageBitmap = LocalBigImageUtil.rotateBitmap(curImageBitmap, degree);
							}
							FileUtils.compressBmpToFile(curImageBitmap, cachefile);

							// The bitmap is recycled only after it has been written, to release
							// its memory straight away.
							if(curImageBitmap!=null){
								curImageBitmap.recycle();
							}
							Bimp.drr.add(cachefile.getPath());
						}else {
							Bimp.drr.add(imagePath);
						}

					}
				}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeDialog();
					adapter.update();
					if (Bimp.drr.size() > 0) {
						layoutImgBtn.setVisibility(View.VISIBLE);
						uploadFiles();
					}
				}
			 });
			}
		}.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Closes the progress dialog on every message, progress updates included, before acting on the
	 * code. Code 1 means the photos and details were saved, 0 means failure, and 2 means the
	 * upload could not start.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeDialog();
			if (msg.what==1) { // 图片 + 基本信息上传成功
				// With a buy request present, success goes on to the delivery step instead of
				// showing the review toast and leaving.
				if(null!=qiugou){ // 投递
					sendCar();
				}else {
					Toast.makeText(SellCarActivity.this, "发布成功,请等待审核~", 0).show();
					clearPicAndBack();
				}
			} else if (msg.what == 0) {
				Toast.makeText(SellCarActivity.this, "发布失败", 0).show();
			}  else if (msg.what == 2) {
				Toast.makeText(SellCarActivity.this, "服务器正在休息中...",
						0).show();
			} else if (msg.what == MES_UPLOAD) {
				numberPro.setProgress(msg.arg1);
			} else if (msg.what == MES_UPLOAD_FAILD) {
				tvPicSure.setVisibility(View.VISIBLE);
				tvPicSure.setText("上传失败! 请退出后重新进入");
			}
		}

	};
	/**
	 * The count is taken before this car is saved. For example, 42 existing rows give "TX" +
	 * (10000 + 42 - 1) = "TX10041".
	 */
	private void getCarNumber(final CarDetail car, final BmobFile figureFile)
	{
		BmobQuery<CarDetail> carQuery = new BmobQuery<CarDetail>();
		
		carQuery.count(this, CarDetail.class, new CountListener() {
			
			@Override
			public void onSuccess(int count) {
				carNumber = "TX"+(10000+count-1);
				car.setCarNumber(carNumber);
				saveCarInfo(car, figureFile);
			}
			
			@Override
			public void onFailure(int code, String msg) {
				System.out.println("all getCarNumber onFailure = "+msg);
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if(checkIsEdit()){
			showBackTIp();
		}else {
			clearPicAndBack();
		}
	}

	/**
	 * Bimp's list and max are static, so they are cleared and the cache directory is deleted to
	 * start the next visit empty.
	 */
	private  void clearPicAndBack(){
		Bimp.drr.clear();
		Bimp.max = 0;
		FileUtils.deleteDir();
		finish();
	}

	/**
	 * Any upload that has started counts as an edit. Otherwise the form counts as edited only if
	 * one of these five fields is non-empty, and the fields that onCreate prefills are not
	 * examined.
	 */
	private boolean checkIsEdit(){
		boolean isEdit = true;
		if(!uploadPic){
			String carInfo = ed_sell_carinfo.getText().toString();
			String carDistance = ed_sell_cardistance.getText().toString();
			String carOldCity = ed_sell_car_old_city.getText().toString();
			String carprice = ed_sell_carprice.getText().toString();
			String yearCheck = tvYearCheck.getText().toString();
			if(TextUtils.isEmpty(carInfo)
					&& TextUtils.isEmpty(carDistance)
					&& TextUtils.isEmpty(carOldCity)
					&& TextUtils.isEmpty(carprice)
					&& TextUtils.isEmpty(yearCheck)){
				isEdit = false;
			}
		}
		return isEdit;
	}
	private void showBackTIp(){
		try {
			mdialog = new Custom_AlertDialog(mContext);
			mdialog.setTitle("提示");
			mdialog.setCanceledOnTouchOutside(false);
			mdialog.setCancelable(false);
			mdialog.setMessage("您尚未提交车辆信息，确认返回？");
			mdialog.setNegativeButton("取消",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mdialog.dismiss();
						}
					});
			mdialog.setPositiveButton("确定",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mdialog.dismiss();
							clearPicAndBack();
						}
					});
			mdialog.show();
		} catch (Exception e) {
			mdialog.dismiss();
		}
	}
	
	
	
	
	
	// 投递信息
	private void sendCar() {
		// Runs from handler code 1 only when qiugou is set. It links the saved uploadedCar to the
		// buy request, and only after that save succeeds is the request's counter bumped.
		showDialog(true);
		final SendCar send = new SendCar();
		send.setQiugou(qiugou);
		send.setQiugouId(qiugou.getObjectId());
		send.setSendCar(uploadedCar);
		send.setSendUserName(currentUser.getUsername());
		send.setFrom("android");
		send.save(mContext, new SaveListener() {
			
			@Override
			public void onSuccess() {
				updateQiugou();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				closeDialog();
				ShowToast("投递失败！");
				finish();
				
			}
		});
		
	}
	private void updateQiugou() {
		// Asks the server to add 1 to sendNum rather than writing back a locally computed count.
		qiugou.increment("sendNum", 1);
		qiugou.update(mContext, new UpdateListener() {
			
			@Override
			public void onSuccess() {
				closeDialog();
				ShowToast("投递成功！");
				clearPicAndBack();
				finish();
			}
			
			@Override
			public void onFailure(int arg0, String arg1) {
				// A failed counter update still leaves the SendCar row saved, but the user sees
				// the failure toast and the screen closes.
				closeDialog();
				ShowToast("投递失败！");
				finish();
			}
		});
	}
}
