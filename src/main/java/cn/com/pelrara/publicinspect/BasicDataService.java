/*
 * Runs the app's start-up in ordered stages on background threads: resource setup, a server check
 * for versions, city list and system config, then home data. Each advance of currentStage is
 * broadcast as BC_STAGE_CHANGE, and other steps report through further broadcasts. onCreate
 * targets only STAGE_INITIAL, and clients that bind through ServiceBinder call requestStage to go
 * further. Results land in static fields shared with other classes, such as SysConfig,
 * HomeFragment and MainActivity, and in shared preferences. Destroying the service terminates the
 * app and kills its process.
 */
package cn.com.pelrara.publicinspect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.home.HomeFragment;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.report.ReportDAO;
import cn.com.pelrara.publicinspect.update.UpdateItemBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;

public class BasicDataService extends Service {
	/**
	 * Local binding: a client gets the service object itself and calls its methods directly.
	 */
	public class ServiceBinder extends Binder {
		public BasicDataService getService() {
			return BasicDataService.this;
		}
	}

	private final static String TAG = "[BasicDataService]";
	private IBinder binder = new ServiceBinder();

	public final static String BC_STAGE_CHANGE = "cn.com.pelrara.publicinspect.BasicDataService.STAGE_CHANGE";
	public final static String BC_UPDATE_IMG = "cn.com.pelrara.publicinspect.BasicDataService.UPDATE_IMG";
	public final static String BC_INITIAL_END = "cn.com.pelrara.publicinspect.BasicDataService.INITIAL_END";
	public final static String BC_LOGIN_END = "cn.com.pelrara.publicinspect.BasicDataService.LOGIN_END";
	public final static String BC_LOGIN_ERROR = "cn.com.pelrara.publicinspect.BasicDataService.BC_LOGIN_ERROR";
	public final static String BC_CITYINFO_ERROR = "cn.com.pelrara.publicinspect.BasicDataService.BC_CITYINFO_ERROR";
	public final static String BC_CONNECT_ERROR = "cn.com.pelrara.publicinspect.BasicDataService.BC_CONNECT_ERROR";
	public final static String BC_LOCATE_END = "cn.com.pelrara.publicinspect.BasicDataService.BC_LOCATE_END";

	public static boolean initialSysResult = false, loginResult = false,
			isForceLogin = false;
	public static boolean isCheckApkInfo = false;
	/**
	 * Holds the last update entry named "apk" from the server answer. It is set to null when the
	 * update list comes back empty, and kept as it was when the answer has no "updateList" key.
	 */
	public static UpdateItemBO apkBO=null;

	public final static String SERVICE_STAGE = "ServiceStage";

	/**
	 * The pass loop and setCurrentStage compare stages numerically, so their order 0 < 1 < 2 < 3
	 * carries meaning.
	 */
	public final static int STAGE_INITIAL = 1, STAGE_APKINFO = 2,
			STAGE_BASICDATA = 3;

	/**
	 * Rises only, unless a forced set lowers it. Reads and writes go through synchronized methods
	 * on the service.
	 */
	private int currentStage = 0;
	private int requestedStage;

	/**
	 * Each proccess call starts its own thread, but they take this lock, so passes run one at a
	 * time. A waiting pass re-checks the stage against requestedStage once it gets in.
	 */
	public Object lock = new Object();
	public boolean isRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");

		return binder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		// Set before proccess, so the first pass runs only initRes. From 0 it reaches
		// STAGE_INITIAL and stops.
		requestedStage = BasicDataService.STAGE_INITIAL;

		super.onCreate();
		proccess();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d(TAG, "onStart");
	}

	public synchronized int getCurrentStage() {
		return currentStage;
	}

	public void setCurrentStage(int stage) {
		setCurrentStage(stage, false);
	}

	/**
	 * Without force, an equal or lower stage changes nothing and sends no broadcast. For example,
	 * with the stage at 2, setCurrentStage(1) is ignored, while setCurrentStage(1, true) lowers
	 * the stage to 1 and broadcasts 1.
	 */
	public synchronized void setCurrentStage(int stage, boolean force) {
		if (force || stage > currentStage) {
			currentStage = stage;
			Intent intent = new Intent(BasicDataService.BC_STAGE_CHANGE);
			intent.putExtra("result", stage);
			this.sendBroadcast(intent);
		}
		Log.i(TAG, "currentStage:" + currentStage);
	}

	/**
	 * Starts a pass when a higher stage is asked for, or when the target is not reached, as after
	 * a step returned false. requestedStage is never lowered.
	 */
	public synchronized void requestStage(int stage) {
		// Example: with requestedStage 1 and currentStage 1, requestStage(2) raises the target to
		// 2 and starts a pass. A second requestStage(2) made after a failed check starts another
		// pass, because currentStage is still 1.
		if (requestedStage < stage||currentStage < stage) {
			requestedStage = Math.max(requestedStage, stage);

			proccess();
		}
	}

	public void proccess() {
		new Thread() {
			public void run() {
				synchronized (lock) {
					isRunning = true;

					boolean goOn = true;

					// The stage is re-read on each turn. For a target of 3 starting from 0:
					// initRes gives 1, checkAPKInfo gives 2 when a city is chosen, and
					// startRequestBasicData gives 3, which ends the loop.
					while (goOn && (getCurrentStage() < requestedStage)) {
						switch (getCurrentStage()) {
						case 0:
							goOn = initRes();
							break;
						case BasicDataService.STAGE_INITIAL:
							// The static flag makes checkAPKInfo run once per process after a server answer.
							if (!isCheckApkInfo) {
								checkAPKInfo();
							}
							// Without a city or a server answer the stage stays here: the pass ends.
							goOn = getCurrentStage() > BasicDataService.STAGE_INITIAL;
							break;
						case BasicDataService.STAGE_APKINFO:
							goOn = startRequestBasicData();
							break;
						}
					}

					isRunning = false;
				}
			}
		}.start();
	}
	/**
	 * The stage is raised to BASICDATA and broadcast before the home counts are refreshed and
	 * failed reports are cleared. It always returns true, so the outcome of those two steps never
	 * halts the loop.
	 */
	protected boolean startRequestBasicData() {
		Log.i("basicData", "获取数据");
		stopRequestBasicData();

		setCurrentStage(BasicDataService.STAGE_BASICDATA);
		updateHomeReportNum();
		deleteFailedReports();
		return true;
	}

	protected void stopRequestBasicData() {
		ImageLoader.release();
	}

	protected boolean startRequestPersonalData() {
		stopRequestPersonalData();
		return true;
	}

	protected void stopRequestPersonalData() {

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		// After the loaders are released and the app is terminated, the process is killed, so the
		// service ending takes the whole app down.
		stopRequestBasicData();
		stopRequestPersonalData();
		
		PublicInspectApp.getInstance().doTerminate();
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}

	/**
	 * Writes the report and reply counts into static HomeFragment fields. The local database is
	 * used when isDBdata is set. Otherwise the counts come from the server, a step skipped when
	 * isZY is set, followed by a publicLogin call that fetches official contact data.
	 */
	public void updateHomeReportNum() {
		PublicReportBO pData = new PublicReportBO();
		if (SysConfig.isDBdata()) {
			HomeFragment.totalNum = CaseDAO.getReportCount();
			HomeFragment.totalBackNum = CaseDAO.getReplyCount();
		} else {
			if(!SysConfig.isZY()){
			pData= CaseDAO.getReportNumData("");
			if(pData!=null){
			HomeFragment.totalNum = pData.getTotalNum();
			HomeFragment.totalBackNum = pData.getTotalBackNum();
			}
			}
			// The stored OfficialDataVer, empty on first use, is passed in; a successful answer
			// with data replaces it for the next call.
			HashMap<String, Object> map=LoginDao.publicLogin("", "", "", "", SharedPrefTool.getValue(SPKeys.SP_CITY_ODATA, "OfficialDataVer", ""));
			if(map.containsKey("nCode")&& ((Integer)map.get("nCode"))==CommonResult.CODE_SUCCESS){
				if (map.containsKey("oDataList")) {
					if(map.containsKey("data")&&map.get("data")!=null){
					SharedPrefTool.setValue(SPKeys.SP_CITY_ODATA, "OfficialDataVer", map.get("data").toString());
					}
					// Only the first map of oDataList is read. Its keys are parsed as integers:
					// "1" goes to the dial list and "2" to the weibo list, while a key like "x"
					// parses to -1 and is skipped.
					List<HashMap<String, Object>> tempList=(List<HashMap<String, Object>>) map.get("oDataList");
					 if(tempList!=null&&tempList.size()>0){
						 HashMap<String, Object> tempHashMap= tempList.get(0);
						 if(tempHashMap.size()>0){
							    Iterator<String> it=tempHashMap.keySet().iterator();
								 while (it.hasNext()) {
										String key=it.next();
										int mode=TypeConvert.parseInt(key, -1);
										switch(mode){
										case 1:
											SharedPrefTool.setValueList(SPKeys.SP_CITY_ODATA_DAIL, "OfficialDataDail", (List)tempHashMap.get(key));
											continue;
										case 2:
											SharedPrefTool.setValueList(SPKeys.SP_CITY_ODATA_WEIBO, "OfficialDataWeiBo", (List)tempHashMap.get(key));
											continue;
										}
								 }
						 }
					 }
				}
			}
		}
	}

	/**
	 * Runs only when a current personal record exists with a name and a phone that is not empty.
	 * The failed reports for that phone are read with flag 1 and deleted one by one on a separate
	 * thread, so the stage pass does not wait.
	 */
	private void deleteFailedReports() { // 删除失败列表

		InfoPersonalBO curInfo = null;
		InfoPersonalDAO infoDao = new InfoPersonalDAO();
		curInfo = infoDao.queryCurinfoPersonal();
		if (curInfo != null && curInfo.getName() != null
				&& !"".equalsIgnoreCase(curInfo.getTelPhone())) {
			CaseDAO reportDao = new CaseDAO();
			final List<PublicReportBO> failedReports = reportDao
					.getFailedListFromDB(curInfo.getTelPhone(), 1); // 当前用户上次上报失败的事件列表
			if (failedReports != null && failedReports.size() > 0) {
				new Thread() {
					public void run() { // 在子线程删除
						for (PublicReportBO report : failedReports) {
							ReportDAO reportDao = new ReportDAO();
							reportDao.delReport(report);
						}
					}
				}.start();
			}
		}
	}

	/**
	 * The stage moves to STAGE_INITIAL only on success, but BC_INITIAL_END is sent in both cases
	 * with a boolean "result". A false return ends the pass at stage 0, and a later requestStage
	 * tries again.
	 */
	public boolean initRes() {
		Log.i("basicData", "initRes");
		initialSysResult = LoginActivity.initAssets();

		if (initialSysResult) {
			setCurrentStage(BasicDataService.STAGE_INITIAL);
		}

		Intent intent = new Intent(BasicDataService.BC_INITIAL_END);
		intent.putExtra("result", initialSysResult);
		this.sendBroadcast(intent);

		return initialSysResult;
	}

	/**
	 * Reports the user, phone, device id and current apk, system-config and city-list versions to
	 * the server, then applies what comes back. The stage advances to APKINFO only when the apk is
	 * current, setup has run before and a city is chosen. Any other outcome leaves it at INITIAL
	 * and announces the reason by broadcast.
	 */
	public void checkAPKInfo() {
        // Set first so a later pass does not repeat a check that got a server answer.
        isCheckApkInfo = true;
        UpdateItemBO cityListBO[] = new UpdateItemBO[1];
        UpdateItemBO sysCfgBO[] = new UpdateItemBO[1];
        // 获取用户信息
        InfoPersonalDAO personalDao = new InfoPersonalDAO();
        InfoPersonalBO curInfo = personalDao.queryCurinfoPersonal();

        String userId = "", phoneNum = "";
        if (curInfo != null && curInfo.getName() != null && !"".equalsIgnoreCase(curInfo.getName())) {
            userId = curInfo.getName();
        }
        if (curInfo != null && curInfo.getTelPhone() != null && !"".equalsIgnoreCase(curInfo.getTelPhone())) {
            phoneNum = curInfo.getTelPhone();
        }
        String customId = "";
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception while reading the device id, for example a missing phone permission,
            // falls back to an empty id.
            customId = tm.getDeviceId();
        } catch (Exception e) {
            customId = "";
        }
        HashMap<String, Object> loginRes = LoginDao.getLoginRes(userId, phoneNum, customId, "", SysConfig.curAPKVersion, SysConfig.getVerByKey("curSysCfgVer"), SysConfig.getVerByKey("curCityListVer")); // 添加用户信息

        if (loginRes != null) {
            int errorCode = (Integer) loginRes.get("errorCode");
            /**
             * 根据errorCode判断处理可用城市列表,可选城市列表,系统配置
             */
            if (errorCode == CommonResult.CODE_NET_ERROR) {// 网络错误 错误码-999
                // A network error keeps any city list already in memory and falls back to the
                // cache only when none is loaded. Clearing isCheckApkInfo lets the next pass ask
                // the server again.
                if (SysConfig.supportedCityList == null) {
                    SysConfig.supportedCityList = LoginDao.getCachedCityList();
                    Logger.info(TAG, "网络连接错误，使用缓存的支持城市列表");
                }
                isCheckApkInfo = false;
                this.sendBroadcast(new Intent(BasicDataService.BC_CONNECT_ERROR));
                return;
            }

            else {
                /**
                 * 获取更新列表中的版本信息
                 */
                if (loginRes.containsKey("updateList")) {
                    // Names are compared ignoring case, and a later entry with the same name
                    // replaces an earlier one. The one-element arrays only hold the entries found
                    // for use below.
                    List<UpdateItemBO> updateList = (List<UpdateItemBO>) loginRes.get("updateList");
                    if (updateList != null && updateList.size() > 0) {
                        for (int i = 0; i < updateList.size(); i++) {
                            UpdateItemBO tempBO = updateList.get(i);

                            if (tempBO.getName().equalsIgnoreCase("apk")) {// 判断apk
                                apkBO=tempBO;
                            } else if (tempBO.getName().equalsIgnoreCase("CityList")) {// 判断城市列表
                                cityListBO[0] = tempBO;
                            } else if (tempBO.getName().equalsIgnoreCase("SysCfg")) {// 判断系统配置
                                sysCfgBO[0] = tempBO;
                            }
                        }
                    } else {
                        apkBO=null;
                    }
                }

                /**
                 * 更新城市配置
                 */
                if (cityListBO[0] != null && cityListBO[0].getVersion() != null) {
                    // The version number is stored only after a successful save, so a failed save
                    // keeps the old version. The in-memory list is replaced either way.
                    boolean saveOK = LoginDao.saveCityList((List) loginRes.get("cityList"));
                    if (saveOK) {
                        SysConfig.setVer("curCityListVer", cityListBO[0].getVersion());
                    } else {
                        Logger.warn(TAG, "保存城市列表缓存失败");
                    }
                    SysConfig.supportedCityList = (List) loginRes.get("cityList");
                }
                if (SysConfig.supportedCityList == null || SysConfig.supportedCityList.size() == 0) {
                    SysConfig.supportedCityList = LoginDao.getCachedCityList();
                    Logger.info(TAG, "获取城市列表为空，使用缓存的支持城市列表");
                }

                /**
                 * 更新系统配置
                 */
                if (loginRes.containsKey(LoginDao.SYSCONFIG_MAP)) {
                    // The server's configuration is applied whenever it is present, but its
                    // version is recorded only when a SysCfg entry with a version came in the
                    // update list.
                    SysConfig.iniServerSysconfig((Map) loginRes.get(LoginDao.SYSCONFIG_MAP));
                    if (sysCfgBO[0] != null && sysCfgBO[0].getVersion() != null) {
                        SysConfig.setVer("curSysCfgVer", sysCfgBO[0].getVersion());
                    }
                }

                /**
                 * 判断是否有新的apk版本
                 */
                if (apkBO!=null && !apkBO.getVersion().equalsIgnoreCase(SysConfig.curAPKVersion)) {// 保存apk版本信息
                    SharedPrefTool.setValueArray("SP_APK",
                            new String[] { "APK_VERSION_ID", "APK_VERSION_SIZE", "APK_VERSION_REMARK" },
                            new String[] { !"".equalsIgnoreCase(apkBO.getVersion()) ? apkBO.getVersion() : "",
                                    !"".equals(apkBO.getSize()) ? (apkBO.getSize() + "") : "",
                                    !"".equalsIgnoreCase(apkBO.getRemark()) ? apkBO.getRemark() : "" });
                    Intent updateIntent = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM");
                    updateIntent.putExtra("apkVersion", apkBO.getVersion());
                    updateIntent.putExtra("forceUpdate", apkBO.getIsForce());
                    this.sendBroadcast(updateIntent);
                }

                else {
                    // 版本没问题，则进行下一步操作
                    // 已初始化且已选城市时，直接加载该城市的功能按钮
                    if (TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_FIRST_TIME", "-1"), -1) > 0
                            && SysConfig.getNowcitycode()!=null
                            && !SysConfig.getNowcitycode().equals("")) {
                        List<MainFunctionBtnBO> btnConfig = MainFunctionDAO
                                .getPelraraBtns(SysConfig.getNowcitycode());

                        SysConfig.isPelraraData = false;
                        if (btnConfig != null) {
                            MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) btnConfig;
                        } else {
                            Intent intent = new Intent(BasicDataService.BC_CITYINFO_ERROR);
                            this.sendBroadcast(intent);
                        }

                        // The stage advances even when no button config was found, in which case
                        // BC_CITYINFO_ERROR has already been broadcast.
                        setCurrentStage(STAGE_APKINFO);
                    }
                    /**
                     * 否则通知登录界面获取或选择城市
                     */
                    else {
                        if (SysConfig.isForOther()) {
                            this.sendBroadcast(new Intent("cn.com.pelrara.publicinspect.loginactivity.getNeedCityInfo"));
                        } else {
                            this.sendBroadcast(new Intent("cn.com.pelrara.publicinspect.loginactivity.choosecity"));
                        }
                    }
                }
            }
        } else {
            // A null answer uses the same fallback as a network error, but broadcasts
            // BC_LOGIN_ERROR instead.
            if (SysConfig.supportedCityList == null || SysConfig.supportedCityList.size() == 0) {
                SysConfig.supportedCityList = LoginDao.getCachedCityList();
                Logger.info(TAG, "登录失败，使用缓存的支持城市列表");
            }
            isCheckApkInfo = false;
            this.sendBroadcast(new Intent(BasicDataService.BC_LOGIN_ERROR));
            return;
        }
    }
	
	/**
	 * Asynchronous variant of the city step in checkAPKInfo. It loads the current city's buttons
	 * on an AsyncTask and returns true at once, before the task finishes. The callback raises the
	 * stage to APKINFO but starts no pass, so reaching BASICDATA still needs a requestStage call.
	 */
	public boolean getCityInfo(){
		MainFunctionDAO.GetCityConfigAsyTask task = new MainFunctionDAO.GetCityConfigAsyTask();
		
		task.setCaller(new MainFunctionDAO.IGetPelraraBtnList(){
			
			@Override
			public void onFinish(List<MainFunctionBtnBO> btnConfig) {
				SysConfig.isPelraraData = false;
				if (btnConfig != null) {
					MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) btnConfig;
				} else {
					Intent intent = new Intent(
							BasicDataService.BC_CITYINFO_ERROR);
					BasicDataService.this.sendBroadcast(intent);
				}

				setCurrentStage(BasicDataService.STAGE_APKINFO);

			}});
		
		task.execute(new String[] { SysConfig.getNowcitycode() });
		return true;
	}
}
