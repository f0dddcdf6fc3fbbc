/*
 * Runs the screen where a user verifies an existing public report and submits the check result.
 * onCreate loads the PublicReportBO from saved state or the launching intent, prefills name and
 * phone from stored personal info, and wires every toolbar button to onClick. It then shows a
 * read-only preview grid of the report's existing media and an editable gallery whose positions
 * map to photos, then sounds, then videos. Submission runs through submitCheck, then confirmation
 * dialogs, then checkPhotoSizeAndReport and onReport, which hands the report to CheckDAO. The
 * outcome arrives as a BROADCAST_CHECK_RESULT broadcast, caught by the receiver registered in
 * onCreate.
 */
package cn.com.pelrara.publicinspect.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.report.ChooseLocActivity;
import cn.com.pelrara.publicinspect.report.ReportDAO;
import cn.com.pelrara.publicinspect.report.adapter.ImageAdapter;
import cn.com.pelrara.publicinspect.report.adapter.MediaAdapter;
import cn.com.pelrara.publicinspect.report.util.ReportUtil;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.publicinspect.util.RegularExpression;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Format;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.SwitchButton;
import cn.com.pelrara.publicinspect.widget.XGridView;
import cn.com.pelrara.publicinspect.widget.datetimepicker.WheelMain;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own button clicks through onClick, and keeps all report edits in the shared reportBO
 * field until onReport sends it.
 */
public class CheckTaskActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = "[CheckTaskActivity]";

	/**
	 * Static and shared by every instance; the pattern comes from Format.DATA_FORMAT_YMD_EN.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMD_EN.toString());// 设置日期格式

	// EditView
	EditText descEdit;

	// TextView           
	TextView contentPreview;
	TextView descCountText;

	// Button
	ImageButton locationButton;	// 地图选择
	ImageButton cameraButton;		// 照片
	ImageButton photoButton;		// 从相册添加
	ImageButton soundRecButton;	// 录音
	ImageButton soundAddButton;	// 从本地添加语音
	ImageButton videoRecButton;	// 录像
	ImageButton videoAddButton;	// 从本地添加视频
	TextView locationDesc;			// 地图位置描述
	SwitchButton replySwitch;		// 是否需要回复
	ViewGroup replyView;			// 是否需要回复(viewGroup)
	TextView replyTitle;			// 是否需要回复(TextView)
	Button reportButton;			// 确认上报按钮
	XGridView mediaGallery;		// 含图片、音频、视频
	XGridView mediaGalleryPreview;
	ViewGroup mediaGalleryView;
	ViewGroup mediaPickerView;		// 二选一界面
	Button cancelAddMedia;			// 取消二选一
	ViewGroup mediaView;
	ImageButton mediaButton;		// 图片、音视频 	
	
	ProgressDialog progressDialog;	// 显示进度的对话框
	InputMethodManager inputMethodManager;
	
	private int tempCount = 0;
	private int tempIndex = 0;
	private String emptyText = "";
	/**
	 * Shown by the check-result receiver when the broadcast reports success; its OK button then
	 * finishes the activity.
	 */
	private String successMessage = "核查任务上报成功，谢谢您的参与！";

	private MediaAdapter mediaAdapter = null;	// 显示普通的网格适配器
	private ImageAdapter imageAdapter = null;	// 显示图片的网格适配器
	/**
	 * Set to the tapped position by the gallery item listener and reset to 0 each time
	 * showInfImages rebuilds the gallery.
	 */
	private int selectedPosition = 0;							// 文件在列表中的位置
	// 个人信息
	private InfoPersonalDAO infoPersonalDAO = new InfoPersonalDAO();
	/**
	 * Replaced in onCreate by the DAO's current record, so this initial instance only matters if
	 * that query is never run; initViews allows the replacement to be null.
	 */
	private InfoPersonalBO infoPersonalBO = new InfoPersonalBO();
	public Calendar date = Calendar.getInstance(Locale.CHINA); 
	
	private ReportUtil reportUtil;
	/**
	 * The single report object that views, context menu actions, activity results and submission
	 * all read and modify; it is also saved in onSaveInstanceState.
	 */
	private PublicReportBO reportBO;
	/**
	 * Filled in initViews from the static MainActivity.locateService; the location-insert dialog
	 * treats null as "no address".
	 */
	public LocateService locateService;
	private EditText nameEdit;
	private EditText phoneEdit;
	private Spinner mainTypeSpinner;	// 事件主类
	private Spinner subTypeSpinner;	// 事件子类
	private ToggleButton handledToggle;
	private ImageButton dateButton;
	private LocationManager locationManager;

	/**
	 * Kept in a field so onDestroy can unregister exactly the receiver registered in onCreate.
	 */
	private BroadcastReceiver checkResultReceiver;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check);
		buildTitle("任务核查", true, "");
		// Order matters: reportUtil must exist before initDataAndConfig restores its state,
		// reportBO and infoPersonalBO must be loaded before initViews reads them, and initViews
		// must find mediaGallery before initMediaGallery uses it.
		reportUtil = new ReportUtil();	
		initDataAndConfig(savedInstanceState);		
		infoPersonalBO = infoPersonalDAO.queryCurinfoPersonal();
		initViews();
		initMediaGallery();
		registerCheckResultReceiver();
		// 检查GPS状态
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// When GPS is off, a toast explains why and the system location settings screen is opened;
		// the activity itself keeps running behind it.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, Html.fromHtml(getString(R.string.location_service_gps_disabled)),Toast.LENGTH_LONG).show();
			Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			callGPSSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callGPSSettingIntent);
		}
	}


    protected void initDataAndConfig(Bundle savedInstanceState){	
        // Saved state wins over the intent extra, so a recreated activity keeps the edits made
        // before recreation instead of reloading the original report. If neither source has one,
        // reportBO stays null.
        Serializable obj = (savedInstanceState != null) ? savedInstanceState.getSerializable("reportBO") : null;
        if(obj == null)
        	obj = getIntent().getSerializableExtra("reportBO");
        if(obj != null)	
        	this.reportBO = (PublicReportBO)obj;
        // reportUtil keeps its own state between its capture requests and their results, so it is
        // restored only when there is a saved bundle.
        if(savedInstanceState != null)
        	this.reportUtil.restoreInstanceState(savedInstanceState);
	}
	
	// 注册广播接收器
	private void registerCheckResultReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ReportDAO.BROADCAST_CHECK_RESULT);
		checkResultReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The action is compared case-insensitively, even though the filter already limits
				// delivery to this one action.
				if (ReportDAO.BROADCAST_CHECK_RESULT.equalsIgnoreCase(action)) {
					// A result is acted on only while the progress dialog is still showing; after
					// the user presses its cancel button the dialog is gone and any late result is
					// ignored.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						boolean passed = intent.getBooleanExtra("result", false);
						if (passed) {
							AlertDialog.Builder builder = new AlertDialog.Builder(CheckTaskActivity.this);
							builder.setMessage(successMessage)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								})
								.create()
								.show();
						} else {
							new AlertDialog.Builder(CheckTaskActivity.this)
									.setMessage("提交失败，请重新提交！或者在" + getString(R.string.func_anjian) + "中重新提交")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// After a failed submission the report's state ID is
											// set back to 0 and the activity stays open, so the
											// user can press submit again.
											reportBO.setStateID(0);
										}
									}).create().show();
						}
					}
				}
			}
		};
		registerReceiver(checkResultReceiver, filter);
	}
	
	
	// 标题 buildTitle
	public void buildTitle(String title,boolean isShowBack, String rightBtn){
		// 设置标题
        TextView tvtitle = (TextView) this.findViewById(R.id.report_title_txt);
        Button btnBack = (Button) this.findViewById(R.id.report_title_back);
        tvtitle.setText(title);       
        // The back button finishes the activity directly, bypassing onBackPressed, so an open
        // media picker does not stop it.
        if(isShowBack){
        	btnBack.setVisibility(View.VISIBLE);
        	btnBack.setOnClickListener(new View.OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
	    			finish();
	    		}
        	});
        }else{
        	btnBack.setVisibility(View.GONE);
        }        
	}
	
	// 初始化多媒体网格
	private void initMediaGallery() {
		// 显示图片预览
		showInfImagesPreview(this.reportBO, R.drawable.pic_loading_mini);
		// 显示多媒体
		showInfImages(this.reportBO, R.drawable.add_album);
		
		// 设置长按事件
		registerForContextMenu(mediaGallery);
		mediaGallery.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					CheckTaskActivity.this.getMenuInflater().inflate(R.menu.report_media_gallery, menu);	
				}
			});
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		// With no adapter menu info, the position falls back to 0, which targets the first gallery
		// tile.
		int pos = 0;
		if(info != null){	
			pos = info.position;
		}
		int photoSize = this.reportBO.getPhotoList().size();
		int soundSize = this.reportBO.getSoundList().size();
		int videoSize = this.reportBO.getVideoList().size();
		
		switch (item.getItemId()) {
	        case R.id.report_menuRemoveMedia:
	        	// Gallery positions run photos, then sounds, then videos. Example with 2 photos, 1
	        	// sound and 3 videos: position 1 is photo 1; position 2 is sound 0; position 4
	        	// gives 4-2-1 = 1, video 1.
	        	if( pos < photoSize){
	        		this.reportUtil.removePhoto(this.reportBO, mediaGallery, pos);
	        	}else if(pos < photoSize + soundSize){
	        		pos -= photoSize;
	        		this.reportUtil.removeSound(this.reportBO, mediaGallery, pos);
	        	}else if(pos < photoSize + soundSize + videoSize){
	        		pos = pos - photoSize - soundSize;
	        		// The add-media tile lives in the video list with TYPE_DEFAULT, so it is
	        		// refused here rather than removed; photo and sound entries have no such
	        		// check.
	        		if(this.reportBO.getVideoList().get(pos).getType() == MultimediaBO.TYPE_DEFAULT){
	        			new AlertDialog.Builder(CheckTaskActivity.this)
					    .setMessage("这是一张添加操作图片，您不能执行移除操作！")
					    .setPositiveButton("确定", null)
					    .show();
		        	}else{	
		        		this.reportUtil.removeVideo(this.reportBO, mediaGallery, pos);
		        	}		
	        	}
	        	break;
	        case R.id.report_menuDeleteMedia:
	        	// Same position mapping as removal, but through the delete methods of ReportUtil,
	        	// which also receive this activity.
	        	if( pos < photoSize){
	        		this.reportUtil.deletePhoto(this, this.reportBO, mediaGallery, pos);
	        	}else if(pos < photoSize + soundSize){
	        		pos -= photoSize;
	        		this.reportUtil.deleteSound(this, this.reportBO, mediaGallery, pos);
	        	}else if(pos < photoSize + soundSize + videoSize){
	        		pos = pos - photoSize - soundSize;
		        	if(this.reportBO.getVideoList().get(pos).getType() == MultimediaBO.TYPE_DEFAULT){
		        		new AlertDialog.Builder(CheckTaskActivity.this)
						    .setMessage("这是一张添加多媒体的操作图片，您不能执行删除操作！")
						    .setPositiveButton("确定", null)
						    .show();
		        	}else{	
		        		this.reportUtil.deleteVideo(this, this.reportBO, mediaGallery, pos);
		        	}			
	        	}
				break;
		}
		// Returns the superclass result even when an item was handled above.
		return super.onContextItemSelected(item);
	}
	
	// 控件及事件操作
	private void initViews() {
		// 引用控件
		nameEdit = (EditText) findViewById(R.id.report_name);
		phoneEdit = (EditText) findViewById(R.id.report_phone);
		descEdit = (EditText) findViewById(R.id.report_desc);
		descCountText = (TextView) findViewById(R.id.report_desc_leftno);
		locationButton = (ImageButton) findViewById(R.id.tool_location);
		cameraButton = (ImageButton) findViewById(R.id.tool_camera);
		photoButton = (ImageButton) findViewById(R.id.tool_photo);
		soundRecButton = (ImageButton) findViewById(R.id.tool_soundrec);
		soundAddButton = (ImageButton) findViewById(R.id.tool_soundadd);
		videoRecButton = (ImageButton) findViewById(R.id.tool_videorec);
		videoAddButton = (ImageButton) findViewById(R.id.tool_videoadd);
		reportButton = (Button) findViewById(R.id.report_btn);
		mediaGallery = (XGridView) findViewById(R.id.media_gallery);
		mediaGalleryView = (ViewGroup) findViewById(R.id.media_gallery_view);
		locationDesc = (TextView) findViewById(R.id.location_desc);
		locationDesc.setClickable(false);
		dateButton = (ImageButton) findViewById(R.id.tool_date);
		//选择是否需要回复
		replyView = (ViewGroup) findViewById(R.id.report_reply_view);
		replySwitch = (SwitchButton) findViewById(R.id.report_reply);
		replySwitch.setChecked(true);
		replyTitle = (TextView) findViewById(R.id.report_reply_title);
		replyTitle.setTextColor(Color.GRAY);
		// 图片、音频、视频二选一
		mediaPickerView = (ViewGroup) findViewById(R.id.media_picker_view);
		cancelAddMedia = (Button) findViewById(R.id.cancel_add_media);
		mediaView = (ViewGroup) findViewById(R.id.media_view);
		mediaButton = (ImageButton) findViewById(R.id.tool_meida);
		// 案件事件主类型，子类型
		mainTypeSpinner = (Spinner) findViewById(R.id.event_maintype);
		subTypeSpinner = (Spinner) findViewById(R.id.event_subtype);
		contentPreview = (TextView) findViewById(R.id.report_content_preview);
		mediaGalleryPreview = (XGridView) findViewById(R.id.media_gallery_preview);
		// 处理完毕按钮
		handledToggle = (ToggleButton) findViewById(R.id.check_tglbtnHandlged);
		
		// All these views share onClick, which switches on the view id.
		locationButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		soundRecButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		videoRecButton.setOnClickListener(this);
		locationDesc.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		soundAddButton.setOnClickListener(this);
		videoAddButton.setOnClickListener(this);
		cancelAddMedia.setOnClickListener(this);
		mediaButton.setOnClickListener(this);
		
		// The spinners are filled from the report's own type and then disabled, so the event type
		// cannot be changed during a check.
		reportUtil.initSpinners(this, this.reportBO, null, mainTypeSpinner, subTypeSpinner, "");
		mainTypeSpinner.setEnabled(false);
		subTypeSpinner.setEnabled(false);
		
		// 设置个人信息
		if (infoPersonalBO != null) {
			// Stored personal details prefill the fields only when present and non-empty;
			// otherwise the fields keep their layout defaults.
			if (infoPersonalBO.getName() != null && !"".equalsIgnoreCase(infoPersonalBO.getName())) {
				nameEdit.setText(infoPersonalBO.getName());
			}
			if (infoPersonalBO.getTelPhone() != null && !"".equalsIgnoreCase(infoPersonalBO.getTelPhone())) {
				phoneEdit.setText(infoPersonalBO.getTelPhone());
			}
		}
		
		// onTextChanged keeps the latest text and afterTextChanged shows its length against 200,
		// e.g. 37 characters gives "37/200"; this watcher only displays the count and does not cut
		// the input.
		this.descEdit.addTextChangedListener(new TextWatcher() {
			CharSequence text = "";
			@Override
			public void afterTextChanged(Editable arg0) {
				CheckTaskActivity.this.descCountText.setText(text.length()+"/200");
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {				
			}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				text = arg0;
			}		
		});		
		// 填入地址描述
		locationDesc.setText((this.reportBO.getAnjianAddr()==null)?"未知地址":this.reportBO.getAnjianAddr());
		this.locateService = MainActivity.locateService;
		mediaGallery.clearFocus();
		nameEdit.setFocusableInTouchMode(true);  
		nameEdit.requestFocus(); 		
		// The keyboard is asked for after 300 ms on a Timer thread, after nameEdit has taken
		// focus.
		new Timer().schedule(new TimerTask() {
			public void run() {
				inputMethodManager = (InputMethodManager) nameEdit.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(nameEdit, 0);
			}
		}, 300);

		// 是否需要回复开关设置
		replySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The title turns blue while a reply is requested and gray otherwise; it starts
				// gray even though the switch starts checked, until the first change.
				if(CheckTaskActivity.this.replySwitch.isChecked()){
					CheckTaskActivity.this.replyTitle.setTextColor(Color.BLUE);
				}else{
					CheckTaskActivity.this.replyTitle.setTextColor(Color.GRAY);
				}		
			}
		});
		//提示内容
		contentPreview.setText((this.reportBO.getContent() == null)?"":this.reportBO.getContent());
		// The toggle starts checked when the verify ID is 1 or still unset (negative). Later user
		// changes write 1 or 0 straight into the report.
		handledToggle.setChecked((this.reportBO.getVerifyID() < 0 || this.reportBO.getVerifyID() == 1));
		handledToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				CheckTaskActivity.this.reportBO.setVerifyID((isChecked) ? 1 : 0);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tool_camera:	
				// Each capture or add action first closes the media picker if it is open, then
				// starts the ReportUtil request whose result returns in onActivityResult.
				if(mediaPickerView.getVisibility() == View.VISIBLE){
					mediaPickerView.setVisibility(View.GONE);
				}	
				this.reportUtil.takePhoto(this, ReportUtil.TAKE_PHOTO_FROM_CAMERA); // 拍摄照片
				break;
			case R.id.tool_soundrec:	
				if(mediaPickerView.getVisibility() == View.VISIBLE){
					mediaPickerView.setVisibility(View.GONE);
				}	
				this.reportUtil.recordSound(this); // 录音
				break;
			case R.id.tool_videorec:
				if(mediaPickerView.getVisibility() == View.VISIBLE){
					mediaPickerView.setVisibility(View.GONE);
				}	
				this.reportUtil.takeVideo(this); // 录制视频		
				break;
			case R.id.tool_photo:	
				if(mediaPickerView.getVisibility() == View.VISIBLE){
					mediaPickerView.setVisibility(View.GONE);
				}	
				this.reportUtil.addMedia(this, ReportUtil.ADD_PHOTO, MultimediaBO.TYPE_PHOTO); // 从相册中添加照片
				break;
			case R.id.tool_soundadd:	// 从文件管理中添加声音
				if(mediaPickerView.getVisibility() == View.VISIBLE){
					mediaPickerView.setVisibility(View.GONE);
				}	
				this.reportUtil.addSound(this); 
				break;
			case R.id.tool_videoadd:	// 从文件管理器中添加视频
				if(mediaPickerView.getVisibility() == View.VISIBLE){
					mediaPickerView.setVisibility(View.GONE);
				}	
				this.reportUtil.addMedia(this, ReportUtil.ADD_VIDEO, MultimediaBO.TYPE_VIDEO); 
				break;
			// After the user confirms, an address is appended to the description: the live located
			// address when the configured city matches the located city, otherwise the stored
			// chosen-city address. If neither is available the description is set back unchanged.
			case R.id.tool_location:
				new AlertDialog.Builder(CheckTaskActivity.this)
	            	.setMessage("是否插入位置信息到问题描述中？")
	            	.setPositiveButton("是", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	dialog.dismiss();
	                    	String temp = descEdit.getText().toString();
	                    	String addr = "";
							String rpId = "";
							if(rpId == null || "".equalsIgnoreCase(rpId) || "".equalsIgnoreCase("插入位置")){
								// SysConfig's current city code is compared case-insensitively
								// with the located city code saved in shared preferences under
								// SP_LOCATE_CITY, default empty string.
								if(SysConfig.getNowcitycode().equalsIgnoreCase(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", ""))){
									if(CheckTaskActivity.this.locateService == null
											|| CheckTaskActivity.this.locateService.getLastLocation() == null
												|| CheckTaskActivity.this.locateService.getLastLocation().getAddrStr() == null){
										}
										else{
											addr = CheckTaskActivity.this.locateService.getLastLocation().getAddrStr();
										}		
								}
								else{
									// The chosen city is read as three values, address, latitude
									// and longitude, and only the address at index 0 is used here.
									String choosedCityLocation[] = SharedPrefTool.getValueArray("SP_CHOOSED_CITY", new String[]{
											"CHOOSED_CITY_ADDR",
											"CHOOSED_CITY_LATITUDE",
											"CHOOSED_CITY_LONGITUDE"
									});
									if(choosedCityLocation!= null && choosedCityLocation[0]!= null
											&& !choosedCityLocation[0].equals("")){
										addr = choosedCityLocation[0];
									}
									}
								}
		                    // The address is appended with no separator, e.g. "路面破损" plus "XX路1号"
		                    // gives "路面破损XX路1号".
		                    if (temp != null && !"".equalsIgnoreCase(temp)) {
		                    	temp += addr;
		                    } else {
		                    	temp = addr;
		                    }
		                    descEdit.setText(temp);
	                    }
	                 })
	               .setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
	               .create().show();		
				break;
			case R.id.tool_meida:
				showMediaPickerView();	
				break;
			case R.id.cancel_add_media: 	// 取消二选一
				hideMediaPickerView(mediaView, mediaPickerView);
				break;
			case R.id.report_btn:
				submitCheck();	
				break;
			case R.id.tool_date:
				showDatePicker();	
				break;
			case R.id.location_desc: 	// 位置
				// Latitude and longitude are cast to int before being sent as strings, so any
				// fractional part of the stored scaled value is dropped.
				Intent intentLocated = new Intent(this, ChooseLocActivity.class);
				if(this.reportBO!=null)
					intentLocated.putExtra("location", new String[]{""+(int)this.reportBO.getLatitude(),
						""+(int)this.reportBO.getLongitude(), this.reportBO.getAnjianAddr()});
				startActivityForResult(intentLocated, ReportUtil.REQUEST_LOCATE);	
				break;
		}
	}	
	
	@Override
	public void onBackPressed() {
		// Back first closes an open media picker; only a second press leaves the screen.
		if (mediaPickerView.getVisibility() == View.VISIBLE) {
			mediaPickerView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	// 问题核查提交
	private void submitCheck() {
		// The certificate number from personal info is copied into the report before validation,
		// so it goes with every submission.
		this.reportBO.setCertificateNO(infoPersonalBO.getCertificateNo());
		if (validateInput()) {
			// Files listed in the report but missing on disk are counted first; the user must
			// confirm before submitting with them missing.
			int miss = this.reportBO.getMissMediaCount();
			if (miss > 0) {
				MessageBox.showMessage(CheckTaskActivity.this, "丢失" + String.valueOf(miss) +"个多媒体文件,是否继续上报？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A report already at STAGE_UPLOADED that has newly added media asks
							// whether to append that media. In this missing-media path, the
							// traffic confirmation is skipped and the flow goes straight to the
							// size check.
							if(CheckTaskActivity.this.reportBO.getStage()==PublicReportBO.STAGE_UPLOADED){
								int photoAdd = CheckTaskActivity.this.reportBO.getPhotoAddListCount();
								int soundAdd = CheckTaskActivity.this.reportBO.getSoundAddListCount();
								int videoAdd = CheckTaskActivity.this.reportBO.getVideoAddListCount();
								if(photoAdd+soundAdd+videoAdd>0){
									MessageBox.showMessage(CheckTaskActivity.this, "是否要追加上报多媒体？", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,	int which) {
											CheckTaskActivity.this.checkPhotoSizeAndReport();			
										}
									}, null);					
								}
								else
									CheckTaskActivity.this.checkPhotoSizeAndReport();		
							}
							else
								CheckTaskActivity.this.checkPhotoSizeAndReport();					
						}						
				}, null);			
			}else{
				// Without missing media, an uploaded report with additions gets the append
				// question; every other case goes through the traffic confirmation.
				if(CheckTaskActivity.this.reportBO.getStage()==PublicReportBO.STAGE_UPLOADED){
					int photoAdd = this.reportBO.getPhotoAddListCount();
					int soundAdd = this.reportBO.getSoundAddListCount();
					int videoAdd = this.reportBO.getVideoAddListCount();
					if(photoAdd+soundAdd+videoAdd>0){
						MessageBox.showMessage(CheckTaskActivity.this, "是否要追加上报多媒体？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								CheckTaskActivity.this.checkPhotoSizeAndReport();		
							}
						}, null);					
					}
					else
						confirmTraffic();		
				}
				else
					confirmTraffic();
			}		
		}
	}
	
	// 提示流量消耗并确认提交
	private void confirmTraffic(){
		// The message shows getMediaSize as returned by the report, and only confirmation
		// continues to the size check.
		MessageBox.showMessage(CheckTaskActivity.this, "您本次提交问题大约会消耗流量" + this.reportBO.getMediaSize() + ",是否确认提交？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkPhotoSizeAndReport();			
					}						
				}, 
				null);			
	}
	
	private void checkPhotoSizeAndReport(){
		// 判断文件大小是否超限，可能因为分辨率过高从而导致上传失败
		for (int i = 0; i < reportBO.getPhotoList().size(); i++) {
			if(!FileUtil.checkFileSize(this.reportBO.getPhotoList().get(i).getFile())){
				MessageBox.showMessage(CheckTaskActivity.this,
						"您选择的单张图片大小超过" + SysConfig.getPhotoLimitSize() + "KB，可能导致上传不成功，请调整相机分辨率。点击“确定”继续上传，点击“取消”放弃上传。",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								onReport();
							}
						}, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				// Only the first oversized photo raises a dialog; OK submits anyway, Cancel does
				// nothing, and the remaining photos are not checked.
				return;
			}	
		}
		onReport();
	}
	
	// 输入检查
	private boolean validateInput() {
		// Checks run in a fixed order and stop at the first failure, which shakes the offending
		// view and shows a toast; true is returned only when all pass.
		boolean result = false;
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		if ("".equals(nameEdit.getText().toString().trim())) {
			nameEdit.startAnimation(shake);
			Toast.makeText(this, R.string.report_name_miss, Toast.LENGTH_LONG).show();
		} else if (nameEdit.getText().toString().trim().length() < 2) {
			nameEdit.startAnimation(shake);
			Toast.makeText(this, R.string.report_name_invalid, Toast.LENGTH_LONG)
					.show();
		} else if ("".equals(phoneEdit.getText().toString().trim())) {
			phoneEdit.startAnimation(shake);
			Toast.makeText(this, R.string.report_phone_miss, Toast.LENGTH_LONG)
					.show();
		} else if (!RegularExpression.isTeleNo(phoneEdit.getText().toString().trim())) {
			phoneEdit.startAnimation(shake);
			Toast.makeText(this, R.string.report_phone_invalid,
					Toast.LENGTH_LONG).show();
		} else if ("".equals(descEdit.getText().toString().trim())) {
			descEdit.startAnimation(shake);
			Toast.makeText(this, "请填写核查描述", Toast.LENGTH_LONG).show();
		} else if (this.reportBO.getPhotoList().size() == 0) {
			mediaGalleryView.startAnimation(shake);
			Toast.makeText(this, R.string.report_photo_miss, Toast.LENGTH_LONG).show();
		}else{
			result = true;
		}
		return result;
	}	

	// 上报处理
	public void onReport(){
		// need-delete is cleared here and set to 1 only if the user cancels the progress dialog
		// below.
		this.reportBO.setNeedDelete(0); // 初始状态，不删除。
		this.reportBO.setDesc(descEdit.getText().toString());
		// An unset (negative) verify ID becomes 0, and a checked toggle then raises it to 1, e.g.
		// -1 with the toggle checked ends as 1.
		if (this.reportBO.getVerifyID() < 0) {
			this.reportBO.setVerifyID(0);
		}
		if (handledToggle.isChecked()) {
			this.reportBO.setVerifyID(1);
		}
		
		progressDialog = new ProgressDialog(CheckTaskActivity.this);
		progressDialog.setTitle("请稍候...");
		progressDialog.setMessage("正在上报,请稍候...");
		// Cancelling marks the report for deletion and as STAGE_ERROR; since the dialog is then no
		// longer showing, the result receiver ignores any later broadcast.
		progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reportBO.setNeedDelete(1); // 标记为将要删除
				reportBO.setStage(PublicReportBO.STAGE_ERROR);
				dialog.dismiss();
			}
		});
		progressDialog.show();
		// The report and this activity go to CheckDAO; the progress dialog stays up until the
		// check-result receiver dismisses it.
		new CheckDAO().checkALL(reportBO, this);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results other than RESULT_OK are ignored. Codes 1 and 2 (photo) and 11 (video), which
		// onClick passes to ReportUtil, come back here.
		if (resultCode == RESULT_OK) {
			try {
				// Each request pair is dispatched to the ReportUtil method for that media kind,
				// which updates reportBO and refreshes the gallery views passed in.
				if (requestCode == ReportUtil.TAKE_PHOTO_FROM_CAMERA || requestCode == ReportUtil.ADD_PHOTO) {	// 拍照、从相册取图片
					reportUtil.addPhotoResult(this, requestCode, intent, reportBO, mediaGallery, mediaGalleryView);
				} else if (requestCode == ReportUtil.RECORD_SOUND || requestCode == ReportUtil.ADD_SOUND) { // 录音、从本地添加声音
					reportUtil.addSoundResult(this, requestCode, intent, reportBO, mediaGallery, mediaGalleryView);
				} else if (requestCode == ReportUtil.TAKE_VIDEO_FROM_CAMERA || requestCode == ReportUtil.ADD_VIDEO) { // 摄像、从本地添加视频
					reportUtil.addVideoResult(this, requestCode, intent, reportBO, mediaGallery, mediaGalleryView);
				} else if (requestCode == ReportUtil.REQUEST_LOCATE) {
					// A "delete" result only resets the label; the report's stored coordinates and
					// address are left unchanged.
					if (intent.getBooleanExtra("delete", false)) {
						locationDesc.setText("插入位置");
						} 
					else {
							// Degrees are stored scaled by one million, e.g. 31.2345 becomes
							// 31234500.0; the longitude is read from the extra named "longtitude",
							// and a missing extra gives 0.
							reportBO.setLatitude(intent.getDoubleExtra("latitude", 0) * 1E6);
							reportBO.setLongitude(intent.getDoubleExtra("longtitude", 0) * 1E6);
							reportBO.setAnjianAddr(intent.getStringExtra("addressDesc"));
							locationDesc.setText(intent.getStringExtra("addressDesc"));
							reportBO.setDistrict(intent.getStringExtra("district"));
							reportBO.setStreet(intent.getStringExtra("street"));
							}
					}
				} 
			catch (Exception e) {
				// Any failure while adding a result is logged and shown to the user as a toast.
				Logger.error(TAG, e.getMessage());
				Toast.makeText(this, "添加失败，请重试", Toast.LENGTH_SHORT).show();
				}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "reportBO" key that initDataAndConfig reads first on recreation.
		outState.putSerializable("reportBO", this.reportBO);
		outState.putBoolean("isDisable", true);
		this.reportUtil.saveInstanceState(outState);
	}
	// 弹出输入法
	public void popUpSoftInput(final EditText editText) {
        // Clearing focus before requesting it again makes the request take effect even when the
        // field already had focus; the keyboard is shown 200 ms later.
        editText.clearFocus();
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
		}, 200);
    }
	
	// 显示图片预览
	public void showInfImagesPreview(final PublicReportBO Info, final int loaderImage){		
		// The preview grid is built only when the report has a non-empty media path string;
		// otherwise the preview box is hidden and the content box switches to the setting_full
		// background.
		if(Info.getMediaPathStr() != null && !"".equalsIgnoreCase(Info.getMediaPathStr())){
			this.imageAdapter = new ImageAdapter(CheckTaskActivity.this, Info.getMediaPathStr(), loaderImage);
			this.mediaGalleryPreview.setAdapter(this.imageAdapter);
			this.mediaGalleryPreview.setSelector(new ColorDrawable(Color.TRANSPARENT));

			// The adapter's report is stored as the grid's tag, and setPreviewItemClickListener
			// reads it back from there to map tapped positions to media.
			this.mediaGalleryPreview.setTag(this.imageAdapter.getPublicReportBO());
			setPreviewItemClickListener(mediaGalleryPreview);	// 添加点击事件
		}
		else{
			findViewById(R.id.media_gallery_preview_box).setVisibility(View.GONE);
			findViewById(R.id.report_content_preview_box).setBackgroundResource(R.drawable.setting_full);
		}
	}
	
	// 显示网格多媒体
	public void showInfImages(final PublicReportBO Info, final int loaderImage){	
		// showInfImages reads and changes this.reportBO, while the adapter and the click listener
		// use the Info argument; onCreate passes the same object for both.
		this.selectedPosition = 0;
		MultimediaBO bo = new MultimediaBO("", MultimediaBO.TYPE_DEFAULT, true);
		// Appends the add-media entry (type 100) to the end of the video list, so the last gallery
		// tile opens the media picker. A list that already ends with it, as a report restored from
		// saved state does, keeps the one it has.
		int videoListSize = this.reportBO.getVideoList().size();
		if (videoListSize == 0
				|| this.reportBO.getVideoList().get(videoListSize - 1).getType() != MultimediaBO.TYPE_DEFAULT)
			this.reportBO.getVideoList().add(bo); 	// 添加多媒体的操作项
		// A new adapter is created on each call, so its selected position also starts fresh.
		this.mediaAdapter = new MediaAdapter(CheckTaskActivity.this, Info, loaderImage);
		this.mediaGallery.setAdapter(mediaAdapter);
		this.mediaGallery.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.mediaAdapter.notifyDataSetChanged();
		
		this.mediaGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// Sizes are read on every tap, so the mapping follows additions and removals; the
				// add tile is counted because it sits in the video list.
				int photoSize = Info.getPhotoList().size();
				int soundSize = Info.getSoundList().size();
				int videoSize = Info.getVideoList().size();
				int pos = position;
				CheckTaskActivity.this.selectedPosition = position;
				CheckTaskActivity.this.mediaAdapter.setSelectedPosition(pos);
				CheckTaskActivity.this.mediaAdapter.notifyDataSetChanged();		
				if( pos < photoSize){
					try{
						FileUtil.viewPhoto(CheckTaskActivity.this, CheckTaskActivity.this.reportBO
								.getPhotoList().get(pos).getFile());
					}catch(NullPointerException e){
						Logger.error(CheckTaskActivity.this.TAG, "click photo item", e);
					}			
				}else if(pos < photoSize + soundSize){
					pos -= photoSize;
					try{
						FileUtil.playSound(CheckTaskActivity.this, Info.getSoundList().get(pos).getFile());
					}catch(NullPointerException e){
						Logger.error(CheckTaskActivity.this.TAG, "click sound item", e);
					}
				}else if(pos < photoSize + soundSize + videoSize){
					pos = pos - photoSize - soundSize;
					try{
						// Tapping the add tile opens the media picker instead of playing a file.
						if(CheckTaskActivity.this.reportBO.getVideoList().get(pos).getType() == MultimediaBO.TYPE_DEFAULT){
							showMediaPickerView();
						}else{	
							FileUtil.playVideo(CheckTaskActivity.this, CheckTaskActivity.this.reportBO.getVideoList().get(pos).getFile());
						}		
					}catch(NullPointerException e){
						Logger.error(CheckTaskActivity.this.TAG, "click video item", e);
					}			
				}					
			}	
		});
	}
	
	@Override
	protected void onDestroy() { 
		// Undoes the context-menu and receiver registrations made in onCreate; the receiver field
		// is nulled so it is unregistered only once.
		unregisterForContextMenu(mediaGallery);
		if(this.checkResultReceiver != null){
			unregisterReceiver(checkResultReceiver);
			this.checkResultReceiver = null;
		}	
		super.onDestroy();
	}

	private void hideMediaPickerView(ViewGroup viewOut, final ViewGroup viewIn) {
		// Plays pick_in on the outgoing view and hides the picker only when the animation ends.
		Animation anim = AnimationUtils.loadAnimation(CheckTaskActivity.this, R.anim.pick_in);
		viewOut.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				viewIn.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	private void startPickOutAnimation(ViewGroup viewOut, final ViewGroup viewIn) {
		// Plays pick_out on the media view and makes the target view visible when the animation
		// ends.
		Animation anim = AnimationUtils.loadAnimation(CheckTaskActivity.this, R.anim.pick_out);
		viewOut.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				viewIn.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}
	
	private void showMediaPickerView() {
		startPickOutAnimation(mediaView, mediaPickerView);
		// The picker is also made visible at once, so it appears while the animation is still
		// running.
		mediaPickerView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down events are checked; the event is always passed on to the superclass
		// afterwards, so the tap still reaches its view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (shouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean shouldHideKeyboard(View v, MotionEvent event) {
		// A touch inside the focused EditText keeps the keyboard; any other touch hides it, and
		// when nothing or a non-EditText has focus nothing happens.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside and
			// hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 收起软键盘
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 日期选择 
	 * */
	private void showDatePicker() {
		// The wheel picker starts at the current date and time, and the chosen time is inserted
		// into the description at the cursor.
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(timepickerview,true);
		// The wheel is given the app's screen height.
		wheelMain.screenheight = PublicInspectApp.getScreenHeight();
		Calendar calendar = Calendar.getInstance();
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(this)
			.setTitle("选择时间")
			.setView(timepickerview)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The description is trimmed before inserting, which can shift the cursor past
					// the end of the text.
					String temp = wheelMain.getTime();
					String desc = descEdit.getText().toString();
					int index = descEdit.getSelectionStart();
					String str;
					StringBuffer buffer = new StringBuffer(desc.trim());
					// 去除首尾空白后光标可能越界
					buffer.insert(Math.max(0, Math.min(index, buffer.length())), temp);
					str = buffer.toString();
					descEdit.setText(str);
					descEdit.requestFocus();
					descEdit.setSelection(str.length());
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}
	
	/**
	 * 打开多媒体文件，本地不存在时先下载
	 * @param filePath
	 * @param httpPath
	 * @param context
	 */
	private void openOrDownloadMedia(final String filePath, final String httpPath, final Context context) {
		// A local copy is opened directly; otherwise the file is downloaded from httpPath to
		// filePath and opened once the download succeeds.
		final File file = new File(filePath);
		if (file.exists()) {
			FileUtil.openMedia(context, file);
		} else { // 下载文件
			MediaDownloadTask task = new MediaDownloadTask(context);
			task.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
				@Override
				public void doWhenDownloadSuccess() {
					// 调用系统多媒体打开
					FileUtil.openMedia(context, file);
				}
			});
			task.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
				@Override
				public void doWhenDownloadFail() {
					Toast.makeText(context, "下载多媒体失败", Toast.LENGTH_SHORT).show();
				}
			});
			// The arguments are passed to the task as source path first, then destination path.
			task.execute(httpPath, filePath);
		}
	}
	
	/**
	 * 添加点击事件
	 * @param gridView
	 */
	private void setPreviewItemClickListener(XGridView gridView) {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The report comes from the tag set in showInfImagesPreview, so tap positions map
				// against the media that the grid shows.
				PublicReportBO bo = (PublicReportBO) parent.getTag();		
				int photoSize = bo.getPhotoList().size();
				int soundSize = bo.getSoundList().size();
				int videoSize = bo.getVideoList().size();
				// 设置当前选中的项
				((ImageAdapter)((XGridView) parent).getAdapter()).setSelectPos(position);
				// 标识数据发生变化
				((ImageAdapter)((XGridView) parent).getAdapter()).notifyDataSetChanged();
				
				// Positions map like the editable gallery: photos, then sounds, then videos; every
				// kind is opened through openOrDownloadMedia, so files missing on the device are
				// downloaded first.
				if (position < photoSize) { // 照片
					try {
						String filePath = bo.getPhotoList().get(position).getFile();
						String httpPath = bo.getPhotoList().get(position).getHttpPath();
						openOrDownloadMedia(filePath, httpPath, CheckTaskActivity.this);	
					} catch (NullPointerException e) {
						Logger.error(CheckTaskActivity.this.TAG, "click photo item", e);
					}
				} else if (position < photoSize + soundSize) { // 声音
					int pos = position - photoSize;
					try {
						// 声音先下载再播放
						String filePath = bo.getSoundList().get(pos).getFile();
						String httpPath = bo.getSoundList().get(pos).getHttpPath();
						openOrDownloadMedia(filePath, httpPath, CheckTaskActivity.this);
					} catch (NullPointerException e) {
						Logger.error(CheckTaskActivity.this.TAG, "click sound item", e);
					}
				} else if (position < photoSize + soundSize + videoSize) { // 视频
					int pos = position - photoSize - soundSize;
					try {
						// 视频先下载再播放
						String filePath = bo.getVideoList().get(pos).getFile();
						String httpPath = bo.getVideoList().get(pos).getHttpPath();
						openOrDownloadMedia(filePath, httpPath, CheckTaskActivity.this);
					} catch (NullPointerException e) {
						Logger.error(CheckTaskActivity.this.TAG, "click video item", e);
					}
				}
			}
		});
	}
}
