/*
 * Runs the app's launch screen. On a first launch of a regular build it shows a four-page guide;
 * otherwise it shows a login layout and checks the network at once. Once the network is up,
 * startLoginFlow starts the update and basic-data services, binds them and registers a receiver.
 * From then on the receiver drives the flow: each service broadcast either opens HomeActivity,
 * opens city selection, prompts for an APK update or reports an error. The dialog callbacks and
 * onResume come back through requestCityInfo, and the steps share the static service references,
 * progressDialog, and the city values held in SysConfig and SharedPrefTool.
 */
package cn.com.pelrara.publicinspect;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.generalsearch.MySearchListener;
import cn.com.pelrara.publicinspect.home.ChooseCityActivity;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.SendPersonDataAsyncTask;
import cn.com.pelrara.publicinspect.multimedia.MultimediaTools;
import cn.com.pelrara.publicinspect.update.ApkUpdateActivity;
import cn.com.pelrara.publicinspect.update.UpdateBusiness;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.ConnectionDetector;
import cn.com.pelrara.publicinspect.util.CrashExceptionHandler;
import cn.com.pelrara.publicinspect.util.DES3;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.ActivityHelper;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity{	   
	/**
	 * isServiceRunning compares this string with running service class names, so it must equal
	 * UpdateService's fully qualified class name.
	 */
	public static final String UPDAATE_SERVICE = "cn.com.pelrara.publicinspect.update.UpdateService";
	/**
	 * requestCityInfo broadcasts this in regular builds, and the receiver answers it by opening
	 * ChooseCityActivity in first-time mode.
	 */
	public static final String GET_CITY = "cn.com.pelrara.publicinspect.loginactivity.choosecity";
	/**
	 * Registered only in builds where SysConfig.isForOther() is true; the receiver answers it by
	 * choosing city code "180" from the supported list.
	 */
	public static final String GET_NEED_CITY_INFO = "cn.com.pelrara.publicinspect.loginactivity.getNeedCityInfo";
	
	private static final String TAG = "LoginActivity";
	
	/**
	 * Read from the "PassportSSORequestValue" intent extra and may be null; initPersonInfo ignores
	 * null or empty values.
	 */
	private String ssoRequestValue;
	/**
	 * Created by the guide button and by selectCity, and dismissed on the stage, error and
	 * city-config paths; it stays null when neither has run.
	 */
	private XProgressDialog progressDialog;
	private BasicDataService basicDataService;
    
	/** 基础服务建立连接 */
	private ServiceConnection basicDataConnection = new ServiceConnection() 
	{
	   public void onServiceDisconnected(ComponentName name) 
	   {
		   basicDataService=null;
	   }
	   public void onServiceConnected(ComponentName name, IBinder service)
	   {
		   basicDataService = ((BasicDataService.ServiceBinder)service).getService();	
		   // Asking for the APK-info stage here is what later makes the service send the
		   // STAGE_CHANGE broadcasts the receiver waits for.
		   basicDataService.requestStage(BasicDataService.STAGE_APKINFO);
	   }
    };
  
	/** 定位服务连接 */
    private static LocateService  locateService;
    private ServiceConnection locateConnection = new ServiceConnection() 
    {
 	   	public void onServiceDisconnected(ComponentName name) 	
 	   	{
 	   		locateService = null;
 	   	}
    	public void onServiceConnected(ComponentName name, IBinder service){ 
    		locateService = ((LocateService.MyBinder)service).getService();
    		
    	}
    };
    
    /**更新服务连接*/
    private static UpdateService  updateService;
    private ServiceConnection updateConnection = new ServiceConnection() 
    {
	   	public void onServiceDisconnected(ComponentName name) 
	   	{
	   		updateService = null;
	   	}
	   	public void onServiceConnected(ComponentName name, IBinder service)
	   	{
	   		updateService = ((UpdateService.updateBinder)service).getService();	
	   	}
    };

	private ImageView curDot;
	private ViewPager contentPager;
	/**
	 * Set by the pre-draw listener and 0 until the dot has been drawn once, so an earlier page
	 * change animates over zero distance.
	 */
	private int dotWidth;
	private ImageView openButton;
	private int[] guideImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4};
	private List<View> guideViews = new ArrayList<View>();
	/**
	 * Holds the previously selected page so onPageSelected can tell when the user is leaving the
	 * last page.
	 */
	private int currentPage = 0;
	/**
	 * Cleared in onCreate when the stored APK_FIRST_TIME value parses to a number above 0.
	 */
	boolean firstLaunch = true;
	/**
	 * exitApp unbinds the update and basic-data services only when this is set, because only
	 * startLoginFlow binds them.
	 */
	boolean loginStarted = false;
	boolean networkUnavailable = false;
	/**
	 * Counts trips to the network settings screen; onResume rechecks the connection only when this
	 * is above 0 and the network was unavailable.
	 */
	private int settingsVisits = 0;
	/**
	 * Keeps the receiver from starting HomeActivity a second time when onResume or applyCity has
	 * already started it.
	 */
	private boolean homeStarted = false;
	
	/**
	 * Message 0 shows the open button and message 1 hides it; sending them delayed lets the page
	 * settle first, and callers remove the pending opposite message so only the latest change
	 * takes effect.
	 */
	Handler openButtonHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				openButton.setVisibility(View.VISIBLE);
			}
			else if (msg.what == 1) {
				openButton.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// 启动LocateService服务
        Intent intent=new Intent();
        intent.setClass(this, LocateService.class);
        startService(intent);
        bindService(intent, locateConnection, BIND_AUTO_CREATE);
        
		CrashExceptionHandler.getInstance().init(getApplicationContext());
		ActivityHelper.configHelper(this);
		// The cast needs the extra to be a String or absent; absent gives null.
		ssoRequestValue = (String)getIntent().getSerializableExtra("PassportSSORequestValue");
		SysConfig.curAPKVersion = UpdateBusiness.getVersionName(this);
		Logger.info(TAG,"CURAPKVERSION" + SysConfig.curAPKVersion);
		// Restores the city that applyCity saved; "" is the default when no city has been chosen.
		SysConfig.setNowcitycode(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_CITY_CODE", ""));
		SysConfig.setNowcityName(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_CITY_NAME", ""));
		SysConfig.setNowLocateCitycode(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_LOCATECITY_CODE", ""));
		SysConfig.setNowLocateCityName(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_LOCATECITY_NAME", ""));
		Logger.info(TAG, "获取到的字符串为：" + (ssoRequestValue == null ? 0 : ssoRequestValue.length()));
		// The default "-1" and the parse fallback -1 both count as a first launch. onResume and
		// applyCity store "1", so on the next start 1 > 0 clears firstLaunch.
		int firstTimeNumber = TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_FIRST_TIME", "-1"), -1);
		if (firstTimeNumber > 0) {
			firstLaunch = false;
		}
		// Builds for which isForOther() is true skip the guide even on their first launch.
		if (!firstLaunch || SysConfig.isForOther()) {
			// The null check comes first because getNowcitycode() is dereferenced by equals; city
			// code "188" gets its own layout.
			if (SysConfig.getNowcitycode() != null && SysConfig.getNowcitycode().equals("188")) {
				setContentView(R.layout.login_188);	
			}
			else {
				setContentView(R.layout.login);
				if (SysConfig.isForOther() && "180".equals("163")) {
					LinearLayout iv=(LinearLayout)findViewById(R.id.ll_login);
					iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_163));
					}
				else if (SysConfig.isForOther() && "180".equals("2950")) {
					LinearLayout iv=(LinearLayout)findViewById(R.id.ll_login);
					iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_2950));
				}
			}
			this.checkConnection();
		}
		else {
			setContentView(R.layout.login_guide);
			// Builds one full-screen ImageView per guide drawable, four in all, stretched with
			// FIT_XY to fill the pager page.
			for (int i = 0; i < guideImages.length; i++) {
				ImageView temp = new ImageView(this);
				temp.setImageResource(guideImages[i]);
				temp.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				temp.setScaleType(ImageView.ScaleType.FIT_XY);
				guideViews.add(temp);
			}
			curDot = (ImageView) this.findViewById(R.id.cur_dot);
			openButton = (ImageView) this.findViewById(R.id.open);
			// Returning true lets drawing go on; the listener stays registered and re-reads the
			// width on every pre-draw.
			curDot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					dotWidth = curDot.getWidth();
					return true;
				}
			});
			GuidePageAdapter adapter = new GuidePageAdapter(guideViews);
			contentPager = (ViewPager) this.findViewById(R.id.contentPager);
			contentPager.setAdapter(adapter);
			contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
			{
				@Override
				public void onPageSelected(int position) {
					moveCurDot(position);
					// Entering the last page cancels a pending hide and shows the button after 500
					// ms. Leaving it cancels a pending show and hides it after 100 ms. For
					// example, going from page 3 to page 2 gives position 2, which is not 3, while
					// currentPage 3 equals 3, so the button hides.
					if (position == guideImages.length - 1) {
						openButtonHandler.removeMessages(1);
						openButtonHandler.sendEmptyMessageDelayed(0, 500);
					}
					else if (currentPage == guideImages.length - 1) {
						openButtonHandler.removeMessages(0);
						openButtonHandler.sendEmptyMessageDelayed(1, 100);
					}
    				// This must be updated after the comparisons above, which depend on the
    				// previous page.
    				currentPage = position;
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			openButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// On the guide path the connection is checked only when the user taps the open
					// button, not in onCreate.
					if (!ConnectionDetector.isConnectingToInternet(LoginActivity.this)) {
						networkUnavailable = true;
						setNetworkMethod(LoginActivity.this);
					}
					else {
						networkUnavailable = false;
						startLoginFlow();
						// The dialog is shown after startLoginFlow, and the STAGE_CHANGE,
						// login-error or city-info-error handling dismisses it.
						progressDialog = new XProgressDialog(LoginActivity.this,R.style.xprogressdialog);
						progressDialog.setMessage("正在获取信息，请稍后");
						progressDialog.show();
					}
				}
			});
		}
		MultimediaTools.mediaContext=getApplicationContext();
	}


	/**
	 * When there is no network, the settings dialog leaves networkUnavailable set so onResume can
	 * retry after the user comes back from settings.
	 */
	private void checkConnection() {
		if (!ConnectionDetector.isConnectingToInternet(this)) {
			networkUnavailable = true;
			setNetworkMethod(this);
		}
		else {
			networkUnavailable = false;
			startLoginFlow();
		}
	}
	
	private void startLoginFlow() {
		loginStarted = true;
		if(!SysConfig.isDBdata())
		{
			// The running check keeps a second UpdateService start and bind from happening; builds
			// where isDBdata() is true never start it.
			if(!isServiceRunning(LoginActivity.this,UPDAATE_SERVICE)){//检测新版本APK
				Intent intent=new Intent();
				intent.setClass(this, UpdateService.class);
				startService(intent); 
	        	bindService(intent, updateConnection, BIND_AUTO_CREATE);
			}
		}	  
        // Removing a downloaded APK that matches the installed version before any update broadcast
        // arrives keeps it from being offered for install.
        deleteSameVersionApk();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.publicinspect.BasicDataService.STAGE_CHANGE");
        filter.addAction("cn.com.pelrara.publicinspect.BasicDataService.BC_LOCATE_END");
        filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM");
        // Builds where isForOther() is true listen for the need-city action; the others listen for
        // the choose-city actions.
        if(SysConfig.isForOther())
        {
        	filter.addAction(LoginActivity.GET_NEED_CITY_INFO);
        }
        else
        {
        	filter.addAction(LoginActivity.GET_CITY);
        	filter.addAction("cn.com.pelrara.publicinspect.home.ChooseCityActivity.cityend");
        }
        filter.addAction("cn.com.pelrara.publicinspect.BasicDataService.BC_CONNECT_ERROR");
        filter.addAction("cn.com.pelrara.publicinspect.BasicDataService.BC_LOGIN_ERROR"); 
        filter.addAction("cn.com.pelrara.publicinspect.BasicDataService.BC_CITYINFO_ERROR"); 
        broadcastReceiver  = new BroadcastReceiver(){
        	@Override
    		public void onReceive(final Context context, final Intent intent) {
    			String Action = intent.getAction();
            	if("cn.com.pelrara.publicinspect.BasicDataService.STAGE_CHANGE".equals(Action))
            	{
            		Log.i("AMapActivity", "BC_STAGE_CHANGE");
    				if(basicDataService != null)
    				{
    					// Once the service reaches at least the APK-info stage, loading counts as
    					// done: the dialog closes, the locate city is searched if it changed,
    					// person info is sent for other builds, home is opened once, and this
    					// screen finishes.
    					if (basicDataService.getCurrentStage() >= BasicDataService.STAGE_APKINFO) 
    					{	
    						if(progressDialog != null)
    						{
    							progressDialog.dismiss();
    						}
    						// A search runs only when the chosen locate city code differs from the
    						// one stored under SP_LOCATE_CITY.
    						if(!SysConfig.getNowLocateCitycode().equals(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "")))
    						{
    							locateService.getSearchListener().setGetSearchPointCaller(new MySearchListener.GetSearchPoinImpl());
    							locateService.getmMKSearch().poiSearchInCity(SysConfig.getNowLocateCityName(), "市政府");
    						}
    						if(SysConfig.isForOther())
    						{
    							if(ssoRequestValue != null && !"".equals(ssoRequestValue))
    							{
    								initPersonInfo(ssoRequestValue);
    							}
    						}
                        if (!homeStarted)
                        {
        		            startActivity(new Intent(LoginActivity.this, HomeActivity.class));      
        		            homeStarted = true;
                        }
        		            // finish runs even when home was already started elsewhere, so this
        		            // screen never stays behind HomeActivity.
        		            Logger.info(TAG, "finish LoginActivity");
        		            finish();
    					}
    				}
            	}
            	else if(LoginActivity.GET_CITY.equals(Action))
				{
					Logger.info(TAG,"首次登录");
					Intent intent2 = new Intent(LoginActivity.this, ChooseCityActivity.class);
					intent2.putExtra(ChooseCityActivity.IS_FIRST_TIME, true);
		            startActivity(intent2);
		            finish();
				}
            	else if(LoginActivity.GET_NEED_CITY_INFO.equals(Action))
            	{
            		// Picks the entry with code "180". If none matches, city ends as the last
            		// entry, which is still in the list that selectCity checks against.
            		if(SysConfig.supportedCityList != null && SysConfig.supportedCityList.size() > 0)
            		{
            			Logger.info(TAG, "获取到城市支持列表");
            			ChooseCityActivity.CityBo city = null;
            			for(int i=0; i < SysConfig.supportedCityList.size();i++)
            			{
            				city = SysConfig.supportedCityList.get(i);
            				if(city.getCityCode().equals("180"))
            				{
            					break;
            				}
            			}
            			LoginActivity.this.selectCity(city);
            		}
            		else
            		{
            			Logger.info(TAG, "未获取到城市支持列表");
            		}
            	}
            	else if("cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM".equals(intent.getAction()))
            	{
                	// When a downloaded file exists and its version equals the broadcast
                	// "apkVersion", installation is offered; otherwise any stale file is deleted
                	// and a download is offered.
                	final String localPath = Directory.getApkLocalPath();
                	final String versionName=UpdateBusiness.getVersionName(LoginActivity.this);
                	final File file = new File(localPath);
        			String compareVersion = intent.getStringExtra("apkVersion");
                	if(file.exists() && compareVersion != null && 
                			compareVersion.equalsIgnoreCase(UpdateBusiness.getApkVersionName(LoginActivity.this,localPath)))
                	{
                		promptInstall(versionName,localPath,file);
                	}
                	else
                	{
                		if(file.exists())
	                	{
	                		file.delete();
	                	}
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("");
                        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        	
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The received intent is reused, now aimed at ApkUpdateActivity.
								// The stored size is multiplied by 1024; for example, a stored
								// "512" gives 524288, and a size that does not parse gives 0.
								Intent updateIntent = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM");
				            	sendBroadcast(updateIntent);
								intent.setClass(context, ApkUpdateActivity.class);
								intent.putExtra("apkName", SharedPrefTool.getValue("SP_APK", "APK_VERSION_NAME",""));
		            			int apkSize = TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_VERSION_SIZE","0"),0);
	        		            intent.putExtra("IntentUpdateSize", apkSize * 1024);
	        		            startActivity(intent);
	        		            arg0.dismiss();
							}
						});
                        
                        //如果后台要求强制升级
                        if (intent.getExtras().containsKey("forceUpdate")){
                            if(intent.getExtras().getInt("forceUpdate") == 0){
                                builder.setMessage("检测到客户端有更新，是否下载?");
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.dismiss();
                                        requestCityInfo();
                                    }
                                });
                            }else{
                                builder.setMessage("您的客户端需升级才能继续使用，是否下载?");
                                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        stopService(new Intent(LoginActivity.this,UpdateService.class));
                                        exitApp();
                                    }
                                });
                            }
                        }else{
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    requestCityInfo();
                                }
                            });
                        }
                        // The dialog cannot be cancelled, so the flow resumes only through one of
                        // its buttons.
                        builder.setCancelable(false);
						builder.create().show();
                	}
            	}
            	else if("cn.com.pelrara.publicinspect.BasicDataService.BC_CONNECT_ERROR".equals(Action))
				{
					Toast.makeText(PublicInspectApp.getInstance(),"连接服务器失败，请检查您的网络是否开启！",Toast.LENGTH_LONG).show();
					// The error path depends on whether this is a first launch; see
					// handleLoginFailure.
					handleLoginFailure();
				}
            	else if("cn.com.pelrara.publicinspect.BasicDataService.BC_LOGIN_ERROR".equals(Action))
				{
					Toast.makeText(PublicInspectApp.getInstance(),"登录失败，请稍候重试！",Toast.LENGTH_LONG).show();
					handleLoginFailure();
				}
				else if("cn.com.pelrara.publicinspect.BasicDataService.BC_CITYINFO_ERROR".equals(Action))
				{
					// Only the dialog and a toast respond here; no further request is started from
					// this branch.
					if(progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					Toast.makeText(PublicInspectApp.getInstance(),"获取城市配置信息失败，使用默认配置",Toast.LENGTH_SHORT).show();
				}
    		}
        };
		// The receiver is unregistered in onDestroy, or earlier by exitApp and handleLoginFailure,
		// which also null the field so it is not unregistered twice.
		registerReceiver(broadcastReceiver , filter);
		
		Intent intent = new Intent();
		intent.setClass(this, BasicDataService.class);
		// Started as well as bound, so the service can outlive this screen; onDestroy stops it
		// only if it has not reached the APK-info stage.
		bindService(intent, basicDataConnection, BIND_AUTO_CREATE);
		startService(intent);
		BasicDataService.isCheckApkInfo = false;
	}

	/**
	 * Animates the dot from the old page's offset to the new one. For example, with dotWidth 20,
	 * going from page 0 to page 2 moves it from 0 to 40 px, and fillAfter keeps it there.
	 */
	private void moveCurDot(int position) {
		TranslateAnimation animation = new TranslateAnimation(dotWidth * currentPage, dotWidth * position, 0, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		curDot.startAnimation(animation);
	}
	
	/**
	 * Static set-up called from elsewhere. Each directory is made with mkdir, so its parent must
	 * already exist, and the database asset is copied only when no file is there. It returns true
	 * on every path, and failures are only logged.
	 */
	public static boolean initAssets() {
		AssetManager assetManager = PublicInspectApp.getInstance().getAssets();
		if (!new File(Directory.FILE_DB.toString()).exists()) {
			FileUtil.copyAssetToSDCard(assetManager, "database.db", Directory.FILE_DB.toString());
		}
		if (!new File(Directory.FILE_CONFIG.toString()).exists()) {
			new File(Directory.FILE_CONFIG.toString()).mkdir();
		}
		if (!new File(Directory.ROOT_PATH.toString()+".nomedia").exists()) {
			new File(Directory.ROOT_PATH.toString()+".nomedia").mkdir();
		}
		if (!new File(Directory.CACHE_PATH.toString()).exists()) {
			if (!new File(Directory.CACHE_PATH.toString()).mkdir()){
				Logger.info(TAG, "创建缓存目录失败！");
			}
		}
		if (!new File(Directory.CACHE_VIEWSIMAGE.toString()).exists()) {
			if (!new File(Directory.CACHE_VIEWSIMAGE.toString()).mkdir()){
				Logger.info(TAG, "创建新闻缓存文件目录失败");
			}
		}
		if (!new File(Directory.CACHE_HEADIMAGE.toString()).exists()) {
			if (!new File(Directory.CACHE_HEADIMAGE.toString()).mkdir()){
				Logger.info(TAG, "创建头像缓存目录失败！");
			}
		}
		// A failed configuration load is logged, and set-up continues.
		if (!SysConfig.initinalize()) {
			Logger.error(TAG, "系统配置初始化失败，退出程序");
		}
		
		MyTool.alertDB();
		return true;
	}
	
	@Override
	protected void onDestroy(){
		if (progressDialog != null){
			progressDialog.dismiss();
		}
		
		try{
			// A service that has finished loading keeps running for the home screen; one that is
			// still unconnected or still early is stopped along with this screen.
			if(basicDataService == null || basicDataService.getCurrentStage()<BasicDataService.STAGE_APKINFO)
			{
				Intent intent=new Intent();
				intent.setClass(this, BasicDataService.class);
				stopService(intent);//关闭连接
			}
			// Unbinding something never bound throws, and the catch logs the exception.
			unbindService(basicDataConnection);
			if(isServiceRunning(this,UPDAATE_SERVICE))
			{
				unbindService(updateConnection);
			}
		}catch(Exception e){
			Log.d(TAG, "unbind:"+e.getMessage());
		}
		
		// This is a separate try so that the location service is still unbound if the unbinding
		// above threw.
		try{
			if(isServiceRunning(this,"cn.com.pelrara.publicinspect.generalsearch.LocateService"))
			{
				unbindService(locateConnection);
			}
		}catch(Exception e){
			Log.d(TAG, "unbind:"+e.getMessage());
		}
			
		if(broadcastReceiver != null)
		{
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	private BroadcastReceiver broadcastReceiver;
	/**
	 * 退出系统,若处于初始化阶段
	 */
	private void exitApp() {
		try 
		{
			if (locateService != null)
			{
				unbindService(locateConnection);
				Intent intent=new Intent();
				intent.setClass(this, LocateService.class);
				stopService(intent);
			}
			if(loginStarted)
			{
				if(updateService != null)
		    	{
		    		unbindService(updateConnection);
		    	}
		    	if(basicDataService != null)
		    	{
		    		unbindService(basicDataConnection);
		    	}
	    	}
	   	 	if(isServiceRunning(this,UPDAATE_SERVICE))
	   	 	{
		    	Intent intent=new Intent();
				intent.setClass(this, UpdateService.class);
				stopService(intent);
			}
	   	 	if(isServiceRunning(this,"cn.com.pelrara.publicinspect.BasicDataService"))
	   	 	{
	   	 		Intent intent=new Intent();
	   	 		intent.setClass(this, BasicDataService.class);
	   	 		stopService(intent);
	   	 	}
	   	 	if(broadcastReceiver != null)
			{
	   	 		unregisterReceiver(broadcastReceiver);
	   	 		broadcastReceiver = null;
			}
		}catch (Exception ex)
		{
			Logger.error(TAG, "exit注销服务出错:", ex);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		switch (keyCode)
		{
			// Back always goes through exitApp, so it stops the services instead of only closing
			// this screen.
			case KeyEvent.KEYCODE_BACK:
				exitApp();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	private void deleteSameVersionApk(){
		try
		{
			final String localPath = Directory.getApkLocalPath();
			final String versionName = UpdateBusiness.getVersionName(this);
			final File file = new File(localPath);
			if (file.exists())
			{
				String fileVersion = UpdateBusiness.getApkVersionName(this, localPath);
				Logger.debug(TAG,"当前版本号为：" + versionName);
				Logger.debug(TAG, "APK版本号为：" + fileVersion);
				// An empty version string on either side skips deletion. The comparison ignores
				// case, so "2.1" and "2.1" delete the file, while "2.1" and "2.2" keep it.
				if (!"".equals(versionName) && !"".equals(fileVersion) && versionName.equalsIgnoreCase(fileVersion))
				{
					file.delete();
					Logger.info(TAG, "apk文件和当前运行的版本相同，直接删除掉");
				}
			}
		}catch(Exception  e){
			Log.e(TAG, "检查APK版本时出错：", e);
		}
	}
	
	/**
	 * With a positive first-time flag and a saved city code, city info is fetched through the
	 * service. Otherwise other-client builds ask for their city (GET_NEED_CITY_INFO, as
	 * BasicDataService does), and the others broadcast GET_CITY, which the receiver turns into
	 * ChooseCityActivity, and this screen finishes.
	 */
	public void requestCityInfo(){
		int firstTimeNumber = TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_FIRST_TIME", "-1"), -1);
		// For example, a stored "1" with city code "188" asks the service for city info. If the
		// service is not yet connected, nothing happens here, and onResume may call this again
		// later.
		if (firstTimeNumber > 0 && SysConfig.getNowcitycode() != null && !SysConfig.getNowcitycode().equals(""))
		{
			if(basicDataService != null)
			{
				basicDataService.getCityInfo();
			}
		}
		else if (SysConfig.isForOther())
		{
			sendBroadcast(new Intent(GET_NEED_CITY_INFO));
		}
		else
		{
			Intent intent = new Intent(GET_CITY);
			intent.putExtra(ChooseCityActivity.IS_FIRST_TIME, true);
			sendBroadcast(intent);
	        finish();
		}
	}
	
	//弹出安装dialog
	private void promptInstall(final String versionName,final String localPath, final File file)
	{
		// The version is rechecked here. If the downloaded APK matches the installed one, the file
		// is deleted and the flow goes straight on to city info with no prompt.
		final String fileVersion = UpdateBusiness.getApkVersionName(this, localPath);
		Logger.debug(TAG,"当前版本号为：" + versionName);
		Logger.debug(TAG, "APK版本号为：" + fileVersion);
		if (!"".equals(versionName) && !"".equals(fileVersion) && versionName.equalsIgnoreCase(fileVersion))
		{
			file.delete();
			requestCityInfo();
            Logger.info(TAG, "apk文件和当前运行的版本相同，直接删除掉");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("");
        builder.setMessage("您已下载新版本软件，是否安装?");
        builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				Logger.info(TAG, "install new version apk.");
				UpdateBusiness.installApk(LoginActivity.this,file);
				arg0.dismiss();
			}
		});
        // Despite its label, this button dismisses the dialog and goes on with city info instead
        // of exiting.
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				requestCityInfo();
			}
		});
        builder.setCancelable(false);
		builder.create().show();
	}
	
	@Override
    protected void onResume() 
	{	
		// The first branch handles a return from network settings after the check failed.
		// Otherwise the service must already be bound, which on the first onResume it usually is
		// not.
		if(networkUnavailable && settingsVisits > 0)
		{
			checkConnection();
		}
		else if(basicDataService != null)
		{
			
			// Writing "1" is what makes onCreate treat the next start as a normal launch.
			SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");//将“第一次启动”置位
			// At the initial stage the city info has not been requested yet; at the APK-info stage
			// or later, loading is done and home is brought forward.
			if(basicDataService.getCurrentStage()==BasicDataService.STAGE_INITIAL)
			{
				requestCityInfo();//请求城市信息
			}
			else if (basicDataService.getCurrentStage()>=BasicDataService.STAGE_APKINFO) {
		    	if(progressDialog != null)
				{
					progressDialog.dismiss();
				}
				Intent i = new Intent(this, HomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				homeStarted = true;
	            this.startActivity(i);						

	            Logger.info(TAG, "finish LoginActivity");
	            finish();
			}
		}
		super.onResume();
	}
	
	
	/**
	 *检测服务是否运行着
	 */		
	public static boolean isServiceRunning(Context context, String serviceName)
	{
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the platform reports.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if(!(serviceList.size()>0))
		{
			return false;
		}
		for(int i=0; i<serviceList.size(); i++)
		{
			// The match needs the exact fully qualified class name.
			if(serviceList.get(i).service.getClassName().equals(serviceName)==true)
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * On a first launch of a regular build, the wait simply ends: the dialog closes and the
	 * receiver is dropped, so no later broadcast is handled. Otherwise the flow goes on with the
	 * saved city through requestCityInfo.
	 */
	private void handleLoginFailure() {
		if (firstLaunch && !SysConfig.isForOther()) {
			if(progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			if(broadcastReceiver != null)
			{
				unregisterReceiver(broadcastReceiver);
				broadcastReceiver = null;
			}
		}
		else {
			requestCityInfo();
		}
	}

	public void setNetworkMethod(final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置提示")
				.setMessage("您的网络连接不可用,无法使用"+SysConfig.getTitle()+"。是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
			            Intent intent = null;
			            // On SDK levels above GINGERBREAD_MR1 the public wireless-settings action
			            // is used; older ones target the settings component directly.
			            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ){  
			            	intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			            } else {  
			            	intent = new Intent();
			            	ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");  
			            	intent.setComponent(comp);  
			            	intent.setAction("android.intent.action.VIEW");  
			           }
						// Counted before the launch, so onResume rechecks the connection when the
						// user returns.
						settingsVisits++;
						context.startActivity(intent);    
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitApp();
					}
				}).show();
	}
	
	/**
	 * isPelraraData stays true while the city config request runs, and onFinish resets it.
	 */
	private void selectCity(final ChooseCityActivity.CityBo city)
    {
    	SysConfig.isPelraraData = true;
    	// An empty list or a null city returns here before any request is made.
    	if(SysConfig.supportedCityList == null || SysConfig.supportedCityList.size() <= 0 || city == null)
    	{
    		Logger.info(TAG, "未获取到支持的城市信息列表");
    		return;
    	}
    	Logger.info(TAG, "获取到支持的城市信息列表");
    	// contains uses CityBo's equals to find the city in the list.
    	if(!SysConfig.supportedCityList.contains(city))
    	{
    		Toast.makeText(this, "对不起，你选择的城市暂时不支持",Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		MainFunctionDAO.GetCityConfigAsyTask asyTask = new MainFunctionDAO.GetCityConfigAsyTask();
    		asyTask.setCaller(new MainFunctionDAO.IGetPelraraBtnList(){

				@Override
				public void onFinish(List<MainFunctionBtnBO> list) {
					SysConfig.isPelraraData = false;
					try
					{
						if(progressDialog != null && progressDialog.isShowing())
			    		{
			    			progressDialog.dismiss();
			    		}
					}
					catch(Exception e)
					{
						
					}
					// Only a non-empty button list completes the selection: it is stored globally,
					// person info is sent, the city is applied and this screen finishes. A null or
					// empty list only shows a toast, and the screen stays.
					if(list != null && list.size() != 0)
		    		{
						//将btnList放到全局中
						MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) list;
		    			initPersonInfo(ssoRequestValue);
		    			applyCity(city);
		    			finish();
		    		}
		    		else
		    		{
		    			Toast.makeText(LoginActivity.this,"获取城市配置信息失败，请稍候重试！",Toast.LENGTH_SHORT).show();
		    		}
				}
				// Sets the four city values in SysConfig and saves the same four values, marks the
				// first-time flag, and forces the service to the APK-info stage so later stage
				// checks treat loading as done.
				private void applyCity(ChooseCityActivity.CityBo city)
				{
					//设置服务城市
		            SysConfig.setNowcitycode(city.getCityCode());
		            SysConfig.setNowcityName(city.getCityName());
		            SysConfig.setNowLocateCitycode(city.getLocateCode());
		            SysConfig.setNowLocateCityName(city.getLocateName());
		            SharedPrefTool.setValueArray("SP_CHOOSED_CITY",
		            		new String[]{"CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME", "CHOOSED_LOCATECITY_CODE", "CHOOSED_LOCATECITY_NAME"},
		    				new String[]{city.getCityCode(), city.getCityName(), city.getLocateCode(), city.getLocateName()});
		            SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
		            basicDataService.setCurrentStage(BasicDataService.STAGE_APKINFO);
		            if (!city.getLocateCode().equals(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "")))
					{
						locateService.getSearchListener().setGetSearchPointCaller(new MySearchListener.GetSearchPoinImpl());
					    locateService.getmMKSearch().poiSearchInCity(city.getLocateName(), "市政府");
					}
		            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
		            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            homeStarted = true;
		            LoginActivity.this.startActivity(i);
				}
    		});
    		asyTask.execute(city.getCityCode());
    		// A dialog may already be showing from the guide button, so a new one is made only
    		// when none is visible.
    		if(progressDialog == null || !progressDialog.isShowing())
    		{
	    		progressDialog = new XProgressDialog(this,R.style.xprogressdialog);
    			progressDialog.setMessage("正在获取城市配置信息，请稍候...");
    			progressDialog.show();
    		}
    	}
	}	
	private SendPersonDataAsyncTask sendPersonDataTask;
	/**
	 * Decodes the SSO value and uses only the first result. That result is split on "&" and must
	 * have exactly four fields; any other count sends nothing.
	 */
	public void initPersonInfo(String s)
	{
		if(s != null && !"".equals(s))
		{
			try
			{			
				String[] results = DES3.decode(s);
				if (results == null || results.length == 0)
				{
					Logger.info(TAG, "未获取到解析的用户信息");
					return;
				}
				String info = results[0];
				Logger.info(TAG, "解析后获取的串为：" + info.length());
				String[] infos = info.split("&");
				Logger.info(TAG, "解析后获取的串为：" + infos.length);
				//暂时只向个人信息服务器传入手机号码
				if(infos.length == 4)
				{
					// The part after the first "=" is kept; for example, "tel=123" gives index 3
					// and then "123". A field with no "=" gives index -1, so the whole field is
					// kept.
					int index = infos[0].indexOf("=");
					String name = infos[0].substring(index + 1);
					
					index = infos[1].indexOf("=");
					String mail = infos[1].substring(index + 1);
					
					index = infos[2].indexOf("=");
					String tel = infos[2].substring(index + 1);
					
					InfoPersonalBO bo = new InfoPersonalBO();
					Logger.info(TAG, "获取的电话号码为：" + tel);
					// The third field's value is set as both the name and the phone number sent to
					// the person-data task.
					bo.setName(tel);
					bo.setTelPhone(tel);
					sendPersonDataTask = new SendPersonDataAsyncTask(this,bo);
					sendPersonDataTask.setShowToast(false);
					sendPersonDataTask.execute();
				}
			}
			catch (Exception e)
			{
				// Decoding or parsing failures are logged and nothing is sent.
				Logger.error(TAG, "解析传入参数时发生异常，" + e.getMessage(), e);
			}
		}
	}
}
