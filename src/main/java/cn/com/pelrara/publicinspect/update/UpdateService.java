/*
 * Runs a sticky Android service that checks for update items for the current city and applies them
 * on background threads. Each start command calls getUpdate, whose thread asks UpdateDAO for
 * items, passing the versions recorded in shared preferences. It then stores the rule item's
 * details, runs UpdateBusiness for the eventtype, commonsql and ExtendSQL items, and hands the
 * rule item to a one-shot static listener. A receiver registered in onCreate and removed in
 * onDestroy handles two broadcasts: on APK-downloaded it applies BasicDataService.apkBO and stops
 * the service, and on list-OK it applies every non-apk item. Other components read the public
 * static fields.
 */
package cn.com.pelrara.publicinspect.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.com.pelrara.publicinspect.BasicDataService;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.HttpTransByBreakPoint;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class UpdateService extends Service {
    /**
     * Set by each getUpdate run from the DAO result, read by the list-OK receiver thread, and
     * reset to null once an apk update leaves the APK file on disk.
     */
    public static ArrayList<UpdateItemBO> lstItems = null;
    /**
     * True from the start and again while getUpdate waits on the DAO, then false once the fetch
     * returns.
     */
    public static boolean checking = true;

    public static Hashtable<String, Integer> htProgress = new Hashtable<String, Integer>();

    public static final String BROADCAST_UPDATE_ITEM_PROGRESS = "cn.com.pelrara.publicinspect.update.UPDATE_ITEM_PROGRESS";

    public static final String BROADCAST_UPDATE_LISTITEMS = "cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS";
    public static final String BROADCAST_UPDATE_LISTITEMS_OK = "cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_OK";
    public static final String BROADCAST_UPDATE_LISTITEMS_UNDONE = "cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_UNDONE";
    public static final String BROADCAST_UPDATE_LISTITEMS_DONE = "cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_DONE";

    public static final String BROADCAST_UPDATE_APKITEM_OK = "cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM";
    public static final String BROADCAST_UPDATE_APKITEM_PROGRESS = "cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_PROGRESS";
    public static final String BROADCAST_UPDATE_APKITEM_UNDONE = "cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE";
    public static final String BROADCAST_UPDATE_APKITEM_DONE = "cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE";

    public static final String BROADCAST_UPDATE_RULEITEM = "cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM";
    public static final String BROADCAST_UPDATE_RULEITEM_PROGRESS = "cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_PROGRESS";
    public static final String BROADCAST_UPDATE_RULEITEM_UNDONE = "cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE";
    public static final String BROADCAST_UPDATE_RULEITEM_DONE = "cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE";
    public static final String BROADCAST_UPDATE_HAS_APKITEM = "cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM";
    /**
     * Broadcast by getUpdate when the DAO reports it is not online after fetching.
     */
    public static final String SERVER_CONNECT_REERROR="cn.com.pelrara.publicinspector.SERVER_CONNECT_REERROR";
    public static final String SERVER_CONNECT_RESUCCESS="cn.com.pelrara.publicinspector.SERVER_CONNECT_RESUCCESS";

    private BroadcastReceiver updateReceiver = null;

    private boolean running = false;

    public static HttpTransByBreakPoint ruleDownLoad;
    public static HttpTransByBreakPoint apkDownLoad;
    /**
     * Returned from onBind so that a bound caller can reach this instance through getService.
     */
    private IBinder binder = new updateBinder();
    private int updateCount = 0;
    /**
     * One-shot callback: getUpdate calls it once and then clears it, so a caller must register
     * again before each check.
     */
    private static IGetLawUpdate lawUpdateListener;


    @Override
    public IBinder onBind(Intent intent) {
        Log.d("[UpdateService]", "onBind");
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d("[UpdateService]", "onStart");

    }

    /**
     * The receiver is registered once per service instance, and onDestroy unregisters that same
     * object, so the two calls must stay paired.
     */
    @Override
    public void onCreate() {
        Logger.debug("[UpdateService]", "onCreate");
        super.onCreate();
        //动态注册广播
        registerUpdateReceiver();
    }

    /**
     * 注册广播
     */
    private void registerUpdateReceiver() {
        // Three actions are in the filter, but onReceive acts only on APKITEM_OK and LISTITEMS_OK.
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(BROADCAST_UPDATE_APKITEM_OK);
        updateFilter.addAction(BROADCAST_UPDATE_LISTITEMS);
        updateFilter.addAction(BROADCAST_UPDATE_LISTITEMS_OK);
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //下载APK完成的广播
                if (BROADCAST_UPDATE_APKITEM_OK.equals(intent.getAction())) {
                    // A new thread runs the apk update so that onReceive returns at once.
                    new Thread() {
                        @Override
                        public void run() {
                            //TODO 使用AsyncTask
                            Log.i("[UpdateService]", "cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM");
                            // When apkBO is null nothing happens and the service keeps running.
                            if (BasicDataService.apkBO != null) {
                                UpdateBusiness apkBusiness = new UpdateBusiness(UpdateService.this, BasicDataService.apkBO);
                                boolean apkDone = apkBusiness.update();
                                File file = new File(Directory.getApkLocalPath());
                                // The service stops only when the APK file exists at
                                // Directory.getApkLocalPath(), whether or not update() reported
                                // success.
                                if (file.exists()) {
                                    lstItems = null;
                                    if (apkDone) {
                                        // Looper.prepare gives this worker thread a message queue
                                        // before onUpdateComplete. Calling it twice on one thread
                                        // throws, but each broadcast gets a fresh thread.
                                        Looper.prepare();
                                        onUpdateComplete();
                                    }
                                    Logger.info("[UpdateService]",
                                            "[BROADCAST_UPDATE_LISTITEMS_OK]之后退出");
                                    UpdateService.this.stopSelf();
                                }
                            }
                        }

                    }.start();
                } else if (BROADCAST_UPDATE_LISTITEMS_OK.equals(intent.getAction())) {
                    new Thread() {
                        @Override
                        public void run() {
                            //TODO 使用AsyncTask

                            Log.i("[UpdateService]", "cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_OK");

                            // Nothing runs if no list has been fetched yet. Otherwise the items
                            // are applied one at a time in list order, and comlet stays true only
                            // if every non-apk update returned true.
                            if (lstItems != null) {
                                boolean comlet = true;
                                for (final UpdateItemBO item : lstItems) {
                                    if (!"apk".equals(item.getType())) {
                                        UpdateBusiness business = new UpdateBusiness(UpdateService.this, item);
                                        boolean done = business.update();
                                        comlet = done && comlet;
                                    }
                                }
                            }
                        }
                    }.start();
                }
            }
        };

        registerReceiver(updateReceiver, updateFilter);
    }

    private void onUpdateComplete() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start, including a restart the system may make because of START_STICKY, launches
        // another check thread. A second start during a check therefore writes the same static
        // fields from a second thread.
        Logger.debug("[UpdateService]", "onStart:" + flags + "," + startId);
        getUpdate();
        return Service.START_STICKY;
    }

    public void getUpdate() {
        new Thread() {
            @Override
            public void run() {
                // When isPelraraData is set the whole check is skipped: checking keeps its value,
                // the listener is not called and the service is not stopped.
                if (SysConfig.isPelraraData) {
                    return;
                }

                UpdateBusiness business;
                boolean downLawsuccess = false;
                UpdateDAO updateDAO = new UpdateDAO();
                checking = true;
                UpdateItemBO currentUpdateItem = null;
                // isPelraraData is false at this point because of the early return above.
                lstItems = updateDAO.getUpdateItems(UpdateLocalDAO.getLocalVersionsFromSP(SysConfig.getNowcitycode(),
                        1), SysConfig.isPelraraData);
                checking = false;

                // isOnline is read after the fetch, so an offline broadcast can go out while a
                // returned list is still processed below.
                if (!updateDAO.isOnline) {
                    Intent intent = new Intent(SERVER_CONNECT_REERROR);
                    sendBroadcast(intent);
                }

                // Items are matched by name, ignoring case. A name matching none of the four
                // branches is skipped, yet still sets the web view cache flag.
                if (lstItems != null && lstItems.size() > 0) {
                    String recordVersionId;
                    for (UpdateItemBO item : lstItems) {
                        // The rule item is not downloaded here. Its version, name, size, remark
                        // and url go under SP_NEW_RULE plus the city code, and it becomes the
                        // value passed to the listener; if several items match, the last one wins.
                        if (UpdateItemBO.NAME_RULE.equalsIgnoreCase(item.getName())) {
                            // 只有这一类更新项会作为回调结果
                            currentUpdateItem = item;
                            recordVersionId = "APK_VERSION_ID";
                            String[] keys = {recordVersionId, "APK_VERSION_NAME", "APK_VERSION_SIZE", "APK_VERSION_REMARK", "APK_VERSION_URL"};
                            String[] values = {item.getVersion(), item.getName(), item.getSize() + "", item.getRemark(), item.getUrl()};
                            SharedPrefTool.setValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(), keys, values);
                        } else if ("eventtype".equalsIgnoreCase(item.getName())) {
                            // The version is recorded under SP_CUR_EVENTTYPE_RULE plus the city
                            // code only on success, so a failed update leaves the earlier recorded
                            // version in place.
                            recordVersionId = "APK_VERSION_ID";
                            business = new UpdateBusiness(UpdateService.this, item);
                            downLawsuccess = business.update();
                            if (downLawsuccess) {
                                SharedPrefTool.setValue("SP_CUR_EVENTTYPE_RULE" + SysConfig.getNowcitycode(), recordVersionId,
                                        item.getVersion());
                                Logger.info("[UpdateService]", "更新大小类成功");
                            } else {
                                Logger.info("[UpdateService]", "更新大小类失败");
                            }
                        } else if ("commonsql".equalsIgnoreCase(item.getName())) {
                            // Same pattern as eventtype, recorded under SP_CUR_UPDATESQL_RULE plus
                            // the city code.
                            recordVersionId = "APK_VERSION_ID";
                            business = new UpdateBusiness(UpdateService.this, item);
                            downLawsuccess = business.update();
                            if (downLawsuccess) {
                                SharedPrefTool.setValue("SP_CUR_UPDATESQL_RULE" + SysConfig.getNowcitycode(), recordVersionId,
                                        item.getVersion());
                                Logger.info("[UpdateService]", "");
                            } else {
                                Logger.info("[UpdateService]", "");
                            }
                        } else if ("ExtendSQL".equalsIgnoreCase(item.getName())) {
                            // Applied like the others, but no version is recorded for this item
                            // here.
                            business = new UpdateBusiness(UpdateService.this, item);
                            downLawsuccess = business.update();
                            if (downLawsuccess) {
                                Logger.info("[UpdateService]", "更新扩展字段成功");
                            } else {
                                Logger.info("[UpdateService]", "");
                            }
                        }

                        // Set once for every item in the list, whatever its name or outcome.
                        SysConfig.setIsClearWebViewCache(true);
                    }
                } else {
                    // A null or empty list stops the service, while a non-empty list leaves it
                    // running after processing.
                    Logger.info("[UpdateService]", "stopSelf2");
                    UpdateService.this.stopSelf();
                }

                // The listener runs on this worker thread, not the main thread. It receives null
                // when the list held no rule item or was empty.
                if (lawUpdateListener != null) {
                    lawUpdateListener.onFinish(currentUpdateItem);
                    lawUpdateListener = null;
                }
            }

        }.start();
    }


    @Override
    public void onDestroy() {
        //注销广播
        unregisterReceiver(updateReceiver);
        Logger.debug("[UpdateService]", "onDestroy");
        super.onDestroy();

    }

    /**
     * 用于Activity与Service之间的数据交互
     *
     */
    public class updateBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    /**
     * Replaces any earlier listener; only the next check that reaches the end calls it.
     */
    public static void setGetLawUpdate(IGetLawUpdate listener) {
        lawUpdateListener = listener;
    }

    public static interface IGetLawUpdate {
        void onFinish(UpdateItemBO currentUpdateItem);
    }
}
