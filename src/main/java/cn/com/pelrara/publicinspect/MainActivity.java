/*
 * Hosts the app's single main screen: a tab bar built from the configured function buttons, an
 * overflow "more" list, and three fragment frames (left, right, full) whose content changes as
 * tabs are switched and the back key is pressed. onCreate binds the location, update and
 * basic-data services, registers broadcast receivers and builds the tab UI through initResources,
 * which rebuilds everything after a city change has cleared topBar. switchTab unwinds any pushed
 * screens and then posts a task that creates the chosen tab's fragment by reflection. showFragment
 * pushes screens onto both the fragment back stack and a parallel entryStack, and popBackStack
 * unwinds them after first letting back buttons and back listeners consume the key. The static
 * btnList and service references are shared with other classes, and the volatile isBusy flag keeps
 * tab switches from overlapping.
 */
package cn.com.pelrara.publicinspect;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.generalsearch.LocateService;
import cn.com.pelrara.publicinspect.generalsearch.MySearchListener;
import cn.com.pelrara.publicinspect.home.ChooseCityActivity;
import cn.com.pelrara.publicinspect.update.UpdateBusiness;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.ActivityHelper;
import cn.com.pelrara.publicinspect.util.config.AppSetting;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.config.ThemeUtils;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class MainActivity extends FragmentActivity {
    
    public static final int RESULT_INSTALL = 1;
    /**
     * Function buttons in display order; a button's position here is also its tab view's id and
     * its index in tabViews. initViews fills it with defaults when it is null or empty.
     */
    public static ArrayList<MainFunctionBtnBO> btnList = null;
    // main功能菜单类型。
    public static enum TYPE_FUN {
        /**
         * FRAGMENT tabs get a fragment built from their class name when switched to; for FUNCTION
         * tabs the pending task in switchTab creates nothing.
         */
        FRAGMENT,
        FUNCTION
    };
    
    /**
     * Frame positions; they index frameTags and frameIds, and they double as uiHandler message
     * codes that choose which container is brought to the front.
     */
    public static final int POS_LEFT = 0;
    public static final int POS_RIGHT = 1;
    public static final int POS_FULL = 2;
    
    // tab的标签，className用于反射创建对应的fragment
    class TabTag {
        /**
         * Position of the tab view in tabViews, copied from the view's id.
         */
        public int id;
        public TYPE_FUN type;
        /**
         * Class name below the app package; switchTab adds the package prefix to load the fragment
         * class, and tabClickListener treats the value "share" as a share action instead.
         */
        public String className;
        
        TabTag(int id, TYPE_FUN type, String className) {
            this.id = id;
            this.type = type;
            this.className = className;
        }
    }
    
    /** 内容配置 */
    public static HashMap<String, ArrayList<ContentBO>> ContentConfig;
    /**
     * Screen width in density-independent units divided by 72, rounded down, but never below 5.
     * For example, a 360-unit screen gives 5 and a 600-unit screen gives 8. When more tabs are
     * visible than this, one slot goes to the more tab.
     */
    private static final int maxTopbarItems = Math.max(5, (int) Math.floor(PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth()) / 72));
    /** 首页默认tab索引 */
    private static int homeTabIndex = 0;
    
    /** 是否正在切换tab的同步锁 */
    private volatile boolean isBusy;
    /**
     * -2 matches no tab, so the first switchTab call, even with index -1, is never taken for a
     * re-selection of the current tab.
     */
    private int currentTab = -2;
    private List<ViewGroup> tabViews;
    
    private ViewGroup tabItemView;
    /**
     * Parallel to the fragment back stack: one entry per backStackable showFragment call, popped
     * by popBackStack to restore the previous frame.
     */
    private Stack<BackStackEntry> entryStack;
    // FragmentManager
    private FragmentManager fragmentManager;
    
    private ViewGroup moreTab;
    private ViewGroup frameLeft;
    private ViewGroup frameRight;
    private ViewGroup frameFull;
    private ViewGroup topBar;
    
    /** 左右分屏的容器 */
    private ViewGroup frameTwo;
    /**
     * Set when the selected tab index is at or beyond maxTopbarItems - 1.
     */
    private boolean inMoreTab = false;
    /**
     * While true, refreshTabSelection does nothing; the pending fragment task reopens the navbar,
     * clears the flag and highlights the more tab.
     */
    private boolean returnToMore = false;
    /** 左、右、全屏三个frame */
    private ViewGroup[] frames = {
            frameLeft, frameRight, frameFull
    };
    /**
     * Fragment tags per frame position, used to find whatever fragment currently fills each frame.
     */
    private String[] frameTags = {
            "left", "right", "full"
    };
    
    /**
     * Container ids per position; showFragment adds each fragment into the container at its
     * position.
     */
    private int[] frameIds = {
            R.id.frameleft, R.id.frameright, R.id.framefull
    };
    /** 当前所在的frame位置 */
    private int currentFrame;
    /** 换tab的禁止提示 */
    private String switchTabDisableHint;
    
    /**
     * A non-empty message blocks every switchTab call that would change tabs and is shown as a
     * toast; null or an empty string allows switching again.
     */
    public void setSwitchTabDisableHint(String msg) {
        this.switchTabDisableHint = msg;
    }
    
    /**
     * Runs the delayed bring-to-front that popBackStack posts: message code POS_FULL raises
     * frameFull, and any other code raises the split container frameTwo.
     */
    private Handler uiHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == POS_FULL) {
                frameFull.bringToFront();
            } else {
                frameTwo.bringToFront();
            }
            
        };
    };
    private Runnable pendingTabSwitch;
    /**
     * The fragment creation task from switchTab that has not run yet; a newer switch removes it,
     * so only the latest tab's fragment is built.
     */
    private Runnable pendingFragmentTask;
    /**
     * Kept newest first because addOnBackListener inserts at the head; popBackStack asks the
     * listeners in that order and stops at the first that returns true.
     */
    private List<OnBackListener> backListeners = new LinkedList<OnBackListener>();
    /**
     * Set by exitApp so that onStop skips recording an end time.
     */
    public static boolean isExit = false;
    
    public static interface OnBackListener {
        public boolean onBack();
    }
    
    public static class BackButtonBO {
        public String name;// 按钮名字
        public OnBackListener onBack;// 监听回调
        
        public BackButtonBO(String name, OnBackListener onBack) {
            this.name = name;
            this.onBack = onBack;
        }
    }
    
    public ViewGroup getFrameFull() {
        return frameFull;
    }
    
    /**
     * Inserting at index 0 lets the most recently added listener handle back first.
     */
    public void addOnBackListener(OnBackListener l) {
        backListeners.add(0, l);
    }
    
    public void removeOnBackListener(OnBackListener l) {
        backListeners.remove(l);
    }
    
    /**
     * Head holds the backListeners count recorded by the latest backStackable push, with 0 seeded
     * in onCreate for the root. popBackStack compares it with the back button count, and pops keep
     * it in step with entryStack.
     */
    private List<Integer> backStackCounts = new LinkedList<Integer>();
    /** backbutton监听回调 */
    public List<BackButtonBO> backButtonList = new LinkedList<BackButtonBO>();
    
    /**
     * Inserts at the head so the new button handles the next back press. If the head is the
     * overflow navbar's button, the new button goes just below it, so back still closes the navbar
     * first. Returns the previous head, or null when the list was empty.
     */
    public BackButtonBO addBackButton(BackButtonBO button) {
        BackButtonBO last = null;
        if (!backButtonList.isEmpty()) {
            last = backButtonList.get(0);
        }
        if (last != null && "v2_more".equals(last.name)) {
            backButtonList.add(1, button);
        } else {
            backButtonList.add(0, button);
        }
        return last;
    }
    
    public boolean removeBackButton(BackButtonBO button) {
        return backButtonList.remove(button);
    }
    
    /**
     * The button that the next back press will remove and run, or null.
     */
    public BackButtonBO getCurrentBackButton() {
        return backButtonList.isEmpty() ? null : backButtonList.get(0);
    }
    
    /**
     * Second entry, the button that would become current after the next back press.
     */
    public BackButtonBO getLastBackButton() {
        return backButtonList.size() > 1 ? backButtonList.get(1) : null;
    }
    
    /**
     * One pushed screen in entryStack: index is the frame that was current before the push and
     * becomes current again on back; clearRightOnBack asks popBackStack to empty the right frame
     * when it returns to the left one.
     */
    class BackStackEntry {
        int index;// 所在frame索引
        boolean clearRightOnBack;
        
        public BackStackEntry(int index, boolean clearRightOnBack) {
            this.index = index;
            this.clearRightOnBack = clearRightOnBack;
        }
    }
    
    /**
     * When the service connects, it is asked to run STAGE_BASICDATA; when it disconnects, the
     * reference is cleared.
     */
    private ServiceConnection basicDataConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            basicDataService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            basicDataService = ((BasicDataService.ServiceBinder) service).getService();
            basicDataService.requestStage(BasicDataService.STAGE_BASICDATA);
        }
    };
    
    /**
     * Publishes the bound location service to the static field, where the city-change handler uses
     * it for POI searches.
     */
    private ServiceConnection locateConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            locateService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            locateService = ((LocateService.MyBinder) service).getService();
        }
    };
    
    /**
     * An update check runs as soon as the update service connects.
     */
    private ServiceConnection updateConnection = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            updateService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            updateService = ((UpdateService.updateBinder) service).getService();
            // 检查更新
            updateService.getUpdate();
        }
    };
    
    public BasicDataService basicDataService;
    public static LocateService locateService;
    public static UpdateService updateService;
    ViewGroup moreListContainer;
    
    /**
     * Position of the first visible button with id d. A null list, a missing id or a hidden button
     * gives -1, which switchTab treats as the home tab.
     */
    public static int getBtnPos(int d) {
        for (int i = 0; (btnList == null) ? false : i < btnList.size(); i++) {
            MainFunctionBtnBO bo = btnList.get(i);
            if (bo.getID() == d) {
                if (bo.getVisibility() == View.VISIBLE)
                    return i;
            }
        }
        return -1;
        
    }
    
    /**
     * Back flag of the first visible button with id d; initViews sets it for buttons moved to the
     * overflow list. A null list, a missing id or a hidden button gives false.
     */
    public static boolean getBtnBack(int d) {
        for (int i = 0; (btnList == null) ? false : i < btnList.size(); i++) {
            MainFunctionBtnBO bo = btnList.get(i);
            if (bo.getID() == d) {
                if (bo.getVisibility() == View.VISIBLE)
                    return bo.isBack();
            }
        }
        return false;
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        Logger.debug("[AMapActivity]", "这里是主程序");
        Log.i("[AMapActivity]", "主程序");
        
        super.onCreate(savedInstanceState);
        
        ActivityHelper.configHelper(this);
        // Only one main activity is kept; a second instance finishes at once, before binding or
        // registering anything.
        if ((PublicInspectApp.getInstance()).getMainActivity() != null) {
            finish();
            return;
        }
        
        (PublicInspectApp.getInstance()).setMainActivity(this);
        
        // 视图初始化
        setContentView(R.layout.main);
        // Seeds backStackCounts with 0 for the root level, so popBackStack finds a head value
        // before any screen is pushed.
        backStackCounts.add(0);
        Intent intentB = new Intent();
        intentB.setClass(MainActivity.this, LocateService.class);
        bindService(intentB, locateConnection, Context.BIND_AUTO_CREATE);
        Intent intentC = new Intent();
        intentC.setClass(MainActivity.this, UpdateService.class);
        bindService(intentC, updateConnection, Context.BIND_AUTO_CREATE);
        // 注册broadcast
        registerReceivers();
        // 这里启动业务
        Intent intent = new Intent();
        intent.setClass(this, BasicDataService.class);
        startService(intent);
        // Started as well as bound, so the data service keeps running until releaseResources stops
        // it, not just while it is bound.
        bindService(intent, basicDataConnection, Context.BIND_AUTO_CREATE);
        // Builds the tab bar and the first fragment right away. Later initResources calls from the
        // stage broadcast do nothing unless a city change has cleared topBar.
        initResources();
    
    }
    
    private BroadcastReceiver dataReceiver;
    private BroadcastReceiver packageReceiver;
    
    /**
     * One receiver handles data-service stages, update notices and city changes. A second receiver
     * watches package install, removal and replacement.
     */
    private void registerReceivers() {
        // 广播维护
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.publicinspect.BasicDataService.STAGE_CHANGE");
        filter.addAction("cn.com.pelrara.publicinspect.BasicDataService.INITIAL_END");
        filter.addAction("cn.com.pelrara.publicinspect.BasicDataService.LOGIN_END");
        filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM");
        filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS");
        filter.addAction("cn.com.pelrara.publicinspect.home.ChooseCityActivity.cityend");
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if ("cn.com.pelrara.publicinspect.BasicDataService.STAGE_CHANGE".equals(action)) {
                    Log.i("AMapActivity", "BC_STAGE_CHANGE");
                    Log.i("AMapActivity", String.valueOf(basicDataService.getCurrentStage()));
                    int tmpcurStage = basicDataService.getCurrentStage();
                    // Rebuilding runs only at STAGE_APKINFO or a later stage, and initResources
                    // only acts when a city change has set topBar to null.
                    if (tmpcurStage >= BasicDataService.STAGE_APKINFO) {
                        Log.i("AMapActivity", "toresInitFinish");
                        initResources();
                    }
                } else if ("cn.com.pelrara.publicinspect.BasicDataService.INITIAL_END".equals(action)) {
                    Log.i("AMapActivity", "BC_INITIAL_END");
                    boolean result = intent.getBooleanExtra("result", false);
                    // A false or missing result means initialisation failed: the user is told and
                    // the app exits.
                    if (!result) {
                        Toast.makeText(getApplicationContext(), "资源初始化失败", Toast.LENGTH_LONG).show();
                        exitApp();
                    }
                } else if ("cn.com.pelrara.publicinspect.home.ChooseCityActivity.cityend".equals(action)) {
                    ChooseCityActivity.CityBo city = (ChooseCityActivity.CityBo) intent.getSerializableExtra("city");
                    // A broadcast without a city is ignored.
                    if (city == null)
                        return;
                    // Choosing the city that is already active, compared ignoring case, changes
                    // nothing.
                    if (city.getCityCode().equalsIgnoreCase(SysConfig.getNowcitycode()))
                        return;// 同city不用重置
                    // Emptying the bar and nulling topBar make the next initResources call rebuild
                    // every tab. isBusy is released so that the rebuild's switchTab call is not
                    // refused.
                    topBar.removeAllViews();
                    moreListContainer.removeAllViews();
                    topBar = null;
                    isBusy = false;
                    // Puts the service back at STAGE_APKINFO, the stage at which the STAGE_CHANGE
                    // branch above calls initResources again.
                    basicDataService.setCurrentStage(BasicDataService.STAGE_APKINFO, true);
                    SysConfig.setNowcitycode(city.getCityCode());
                    SysConfig.setNowcityName(city.getCityName());
                    SysConfig.setNowLocateCitycode(city.getLocateCode());
                    SysConfig.setNowLocateCityName(city.getLocateName());
                    // Stores the four city values under the "SP_CHOOSED_CITY" preference, with
                    // keys and values matched by position.
                    SharedPrefTool.setValueArray("SP_CHOOSED_CITY", new String[] {
                            "CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME", "CHOOSED_LOCATECITY_CODE", "CHOOSED_LOCATECITY_NAME"
                    }, new String[] {
                            city.getCityCode(), city.getCityName(), city.getLocateCode(), city.getLocateName()
                    });
                    // Runs a POI search in the new city only when its locate code differs from the
                    // one stored under SP_LOCATE_CITY; results go to a new GetSearchPoinImpl
                    // caller.
                    if (!city.getLocateCode().equals(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", ""))) {
                        locateService.getSearchListener().setGetSearchPointCaller(new MySearchListener.GetSearchPoinImpl());
                        locateService.getmMKSearch().poiSearchInCity(city.getLocateName(), "市政府");
                    }
                }
            }
        };
        registerReceiver(dataReceiver, filter);
        // 广播维护
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        packageReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    Logger.info("[AMapActivity]", "有应用程序添加");
                    // The data string has the form package:<name>, and substring(8) drops the
                    // eight-character scheme prefix to leave the package name.
                    Logger.info("[AMapActivity]", intent.getDataString().substring(8) + "已经安装");
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    Logger.info("[AMapActivity]", "有应用程序删除");
                    Logger.info("[AMapActivity]", intent.getDataString().substring(8) + "已经卸载");
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                    Logger.info("[AMapActivity]", "有应用程序替换");
                    // When the replaced package is this app, the downloaded update file in the
                    // update directory is deleted if present.
                    if ((intent.getDataString().substring(8)).equals(getPackageName())) {
                        Logger.info("[AMapActivity]", "本程序已安装更新版本");
                        String apkFileName = Directory.DIR_UPDATE.toString() + UpdateBusiness.NAME_APK;
                        File saveFile = new File(apkFileName);
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                    }
                    
                }
            }
        };
        registerReceiver(packageReceiver, packageFilter);
    }
    
    private boolean topbarVisible = true;
    private boolean navbarVisible = false;
    /**
     * Pushed while the overflow navbar is open; a back press closes the navbar, re-highlights the
     * current tab and consumes the key.
     */
    private BackButtonBO moreBackButton = new BackButtonBO("v2_more", new OnBackListener() {
        @Override
        public boolean onBack() {
            switchNavbar(false);
            refreshTabSelection(currentTab);
            return true;
        }
    });
    
    /** 资源初始化完成后初始化界面，只执行一次 */
    private synchronized void initResources() {
        Log.i("[AMapActivity]", "enterresInitFinish");
        // Builds the views and fragments only while topBar is null, and the method is
        // synchronized, so repeated stage broadcasts do not add a second set of tabs.
        if (topBar == null) {
            Log.i("[AMapActivity]", "resInitFinish");
            initViews();
            initFragments();
        }
    }
    
    /**
     * Creates one tab view per button, puts the first visible ones in the top bar and the rest in
     * the overflow list, adds a more tab when they do not all fit, and then looks up the three
     * frames.
     */
    private void initViews() {
        if (btnList == null || btnList.size() == 0)
            btnList = MainFunctionDAO.getDefaultBtns();
        topBar = (ViewGroup) findViewById(R.id.topbar);
        tabViews = new ArrayList<ViewGroup>();
        LinearLayout.LayoutParams lparams;
        int show = 0;
        for (int i = 0; i < btnList.size(); i++) {
            ViewGroup view = createTabView(btnList.get(i));
            // Width 0 with weight 1 makes every bar tab share the width equally, at a height of 50
            // dp.
            lparams = new LinearLayout.LayoutParams(0, PublicInspectApp.dip2px(50));
            lparams.weight = 1;
            view.setLayoutParams(lparams);
            if (view.getVisibility() == View.VISIBLE) {
                show++;
            }
        }
        // Example: with 7 visible buttons and a limit of 5, maxShow is 4, so the first four
        // visible tabs go in the bar, the other three go in the overflow list, and the more tab
        // fills the fifth slot. With 5 or fewer visible buttons, all of them go in the bar.
        int maxShow = show <= maxTopbarItems ? show : maxTopbarItems - 1;
        moreListContainer = (ViewGroup) findViewById(R.id.navbar_more_list);
        for (int i = 0; i < tabViews.size(); i++)
            if (tabViews.get(i).getVisibility() == View.VISIBLE) {
                if (maxShow > 0) {
                    topBar.addView(tabViews.get(i));
                } else {
                    TextView view = (TextView) LayoutInflater.from(MainActivity.this).inflate(R.layout.page_firstlevel_line_textview, null);
                    // Giving the list entry the button's index as its id lets tabClickListener
                    // handle it exactly like the tab view at that index.
                    view.setId(i);
                    view.setOnClickListener(tabClickListener);
                    view.setBackgroundResource(R.drawable.setting_middle);
                    view.setText(btnList.get(i).getName());
                    if (btnList.get(i).getDrawableIDmore() > 0) {
                        Drawable[] tem = view.getCompoundDrawables();
                        view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(btnList.get(i).getDrawableIDmore()), tem[1],
                                tem[2], tem[3]);
                    }
                    moreListContainer.addView(view);
                    // Marks the button as living in the overflow list, a flag that getBtnBack
                    // reports.
                    btnList.get(i).setBack(true);
                }
                maxShow--;
            }
        // createTabView gives the more tab the id btnList.size(), one past the last button, and
        // this id is how tabClickListener recognises it.
        if (show > maxTopbarItems) {
            moreTab = createTabView(new MainFunctionBtnBO(MainFunctionBtnBO.GENGDUO, "v2_more", R.drawable.topbar_more,
                    TYPE_FUN.FUNCTION, "more", null, false));
            // Reuses the first tab's equal-weight layout so the more tab gets the same width as
            // the other tabs.
            moreTab.setLayoutParams(tabViews.get(0).getLayoutParams());
            topBar.addView(moreTab);
        }
        frameFull = (ViewGroup) findViewById(frameIds[2]);
        frameTwo = (ViewGroup) findViewById(R.id.frametwo);
        frameLeft = (ViewGroup) findViewById(frameIds[0]);
        frameRight = (ViewGroup) findViewById(frameIds[1]);
        // The frames array was created before these views existed, so its entries are filled in
        // here.
        frames[0] = frameLeft;
        frames[1] = frameRight;
        frames[2] = frameFull;
        
    }
    
    /**
     * Routes taps on bar tabs, overflow entries and the more tab.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the more tab has an id at or beyond btnList.size(). Tapping it while an
            // overflow tab is shown pops back; otherwise it opens the navbar and highlights the
            // more tab.
            if (v.getId() >= btnList.size()) {// 更多项的点击
                if (inMoreTab)
                    popBackStack();
                else {
                    switchNavbar(true);
                    if (navbarVisible)
                        refreshTabSelection(v.getId());
                    else
                        refreshTabSelection(currentTab);
                }
                
            } else {
                // The view's id is its index in tabViews. A "share" class name shares the app
                // instead of switching; after a successful switch, ids above 0 call switchTopbar,
                // and id 0 cancels any pendingTabSwitch.
                TabTag tag = (TabTag) tabViews.get(v.getId()).getTag();
                if (tag.className.equalsIgnoreCase("share")) {
                    MonitorStatUtil.updateActiveNum("shareNum");
                    shareApp();
                    
                } else if (switchTab(v.getId()))
                    if (v.getId() > 0)
                        switchTopbar();
                    else if (pendingTabSwitch != null)
                        uiHandler.removeCallbacks(pendingTabSwitch);
            }
        }
    };
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Calls the toggle only when the requested state differs from topbarVisible.
     */
    public synchronized void switchTopbar(boolean visible) {
        if (visible && !topbarVisible)
            switchTopbar();
        else if (!visible && topbarVisible)
            switchTopbar();
    }
    
    public synchronized void switchTopbar() {
    }
    
    /**
     * Fades the overflow navbar in or out over 200 ms and pushes or removes moreBackButton to
     * match. A call that asks for the current state does nothing.
     */
    public synchronized void switchNavbar(boolean visible) {
        if (visible != navbarVisible) {
            // A pending tab switch is cancelled so it cannot run underneath the changing navbar.
            if (pendingTabSwitch != null)
                uiHandler.removeCallbacks(pendingTabSwitch);
            if (visible) {
                AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(200);
                anim.setInterpolator(new DecelerateInterpolator());
                findViewById(R.id.navbar_more).startAnimation(anim);
                findViewById(R.id.navbar_more).setVisibility(View.VISIBLE);
                addBackButton(moreBackButton);
            } else {
                AlphaAnimation anim = new AlphaAnimation(1, 0f);
                anim.setDuration(200);
                anim.setInterpolator(new AccelerateInterpolator());
                findViewById(R.id.navbar_more).startAnimation(anim);
                findViewById(R.id.navbar_more).setVisibility(View.GONE);
                removeBackButton(moreBackButton);
            }
            navbarVisible = visible;
        }
        
    }
    
    /**
     * Inflates one tab item, appends it to tabViews and returns it; tabViews must exist before the
     * first call.
     */
    private ViewGroup createTabView(MainFunctionBtnBO bo) {
        tabItemView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.home_bottom_bar_item, null);
        TextView tv = (TextView) tabItemView.findViewById(R.id.home_bottom_bar_text);
        RadioButton images = (RadioButton) tabItemView.findViewById(R.id.home_bottom_bar_image);
        // homeTabIndex becomes the index this view is about to get, because tabViews.size() is
        // read before the add.
        if (MainFunctionBtnBO.SHOUYE_CLASSNAME.equals(bo.getClassName()))
            homeTabIndex = tabViews.size();
        
        if (bo.getName().equals("v2_more")) {
            tv.setText("v2_more");
        } else {
            // Labels depend on position, not on the button: positions 0 to 3 get fixed texts, and
            // later positions keep the layout's default text.
            switch (tabViews.size()) {
                case 0:
                    tv.setText("首页");
                    break;
                case 1:
                    tv.setText("发现");
                    break;
                case 2:
                    tv.setText("我的上报");
                    break;
                case 3:
                    tv.setText("我");
                    break;
            }
        }
        images.setBackgroundResource(bo.getDrawableID());
        // A transparent button drawable hides the radio circle, so only the background image
        // shows, and checking the button in refreshTabSelection switches its state.
        images.setButtonDrawable(android.R.color.transparent);
        // The view id equals its future index in tabViews.
        tabItemView.setId(tabViews.size());
        tabItemView.setPadding(0, 0, 0, 0);// 取消padding
        tabItemView.setTag(new TabTag(tabItemView.getId(), bo.getType_fun(), bo.getClassName()));
        tabItemView.setOnClickListener(tabClickListener);
        // Hidden buttons still get a view, which keeps the indexes aligned with btnList, but
        // initViews neither counts them nor places them.
        tabItemView.setVisibility(bo.getVisibility());
        tabViews.add(tabItemView);
        return tabItemView;
    }
    
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
        View focus = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus == null)
            return;
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Checks the image and selects the label only for the tab at index. An index outside the list,
     * such as the initial -2, clears every tab. Does nothing before the views exist or while
     * returnToMore is set.
     */
    private void refreshTabSelection(int index) {
        if (tabViews == null || returnToMore)
            return;
        for (int i = 0; i < tabViews.size(); i++) {
            ViewGroup view = tabViews.get(i);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.home_bottom_bar_image);
            TextView tv = (TextView) view.findViewById(R.id.home_bottom_bar_text);
            radioButton.setChecked(index == i);
            if (index == i)
                tv.setSelected(true);
            else
                tv.setSelected(false);
            view.refreshDrawableState();
        }
    }
    
    /**
     * Must run after initViews, because the first switchTab reads tabViews and the frames.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        entryStack = new Stack<BackStackEntry>();
        handleIntent(getIntent());
    }
    
    private void handleIntent(Intent intent) {
        int tabId = -1;
        Bundle param = null;
        if (intent != null) {
            tabId = intent.getIntExtra("function", -1);
            // The "function" extra is a button id, mapped to its visible position. An unknown or
            // hidden id maps to -1 and falls back to the home tab. A position above 0 hides the
            // top bar, and the intent's extras become the fragment's arguments.
            if (tabId > 0) {
                tabId = getBtnPos(tabId);
                param = intent.getExtras();
                if (tabId > 0)
                    switchTopbar(false);
            }
        }
        // anim false posts the fragment task without the 500 ms delay.
        switchTab(tabId, param, false);
        refreshTabSelection(0);
    }
    
    /**
     * Posted one second after a tab's fragment task runs; until then, switchTab refuses new
     * switches.
     */
    protected Runnable releaseIsBusyFragment = new Runnable() {
        
        @Override
        public void run() {
            isBusy = false;
        }
    };
    
    /**
     * Public switches pass anim true, so the fragment is created 500 ms later.
     */
    public synchronized boolean switchTab(int index) {
        return switchTab(index, null, true);
    }
    
    public synchronized boolean switchTab(int index, Bundle param) {
        return switchTab(index, param, true);
    }
    
    /**
     * Returns true only when a fragment task for a new tab was posted. It returns false when busy,
     * on a re-selection of the current tab without parameters, when blocked by the hint or by a
     * screen that refuses back, or on an exception.
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean switchTab(int index, final Bundle param, boolean anim) {
        // During the busy window, a tap only restores the highlight to the current tab.
        if (isBusy) {
            refreshTabSelection(currentTab);
            return false;
        }
        try {
            isBusy = true;
            // Re-selecting the current tab does not rebuild it. It closes an open navbar and pops
            // one level when there is anything to pop; this check runs after the navbar has been
            // closed.
            if (currentTab == index && param == null) {
                refreshTabSelection(currentTab);
                if (navbarVisible) {
                    if (index >= maxTopbarItems - 1)
                        inMoreTab = true;
                    else
                        inMoreTab = false;
                    switchNavbar(false);
                }
                if ((fragmentManager.getBackStackEntryCount() > 0 || backButtonList.size() > 1) && !navbarVisible) {
                    popBackStack();
                }
                isBusy = false;
                return false;
            }
            if (switchTabDisableHint != null && switchTabDisableHint.length() > 0) {
                // 有阻止切换的标志就提示并返回
                Toast.makeText(this, switchTabDisableHint, Toast.LENGTH_LONG).show();
                refreshTabSelection(currentTab);
                isBusy = false;
                return false;
            }
            // 逐层返回，清空回退栈
            while (entryStack.size() > 0) {
                // Each pass pops one pushed screen. If the back button count stayed the same and
                // was not zero, the top screen consumed the back press, so the switch is abandoned
                // with a toast.
                int bc = backButtonList.size();
                popBackStack();
                // 返回后按钮没有变化，说明当前界面阻止了返回
                if (bc > 0 && bc == backButtonList.size()) {
                    Toast.makeText(this, "当面界面阻止切换的操作", Toast.LENGTH_SHORT).show();
                    refreshTabSelection(currentTab);
                    isBusy = false;
                    return false;
                }
            }
            
            // A negative index, such as -1 from handleIntent when no function was asked for,
            // selects homeTabIndex.
            currentTab = index;
            if (currentTab < 0)
                currentTab = homeTabIndex;
            // One inclusive pop empties the whole fragment back stack, and entryStack and the back
            // buttons are cleared to match, so the new tab starts with no history.
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            entryStack.clear();
            backButtonList.clear();
            // Example: with maxTopbarItems 5, index 4 and higher count as overflow tabs.
            if (index >= maxTopbarItems - 1)
                inMoreTab = true;
            else
                inMoreTab = false;
            refreshTabSelection(currentTab);
            
            // 有动画时延迟500ms再生成fragment，否则立即生成
            if (pendingFragmentTask != null)
                uiHandler.removeCallbacks(pendingFragmentTask);
            // Runs once, then clears its own reference. currentTab is read when the task runs, so
            // it always builds the most recently chosen tab.
            pendingFragmentTask = new Runnable() {
                
                @Override
                public void run() {
                    refreshTabSelection(currentTab);
                    switchNavbar(false);
                    TabTag tag = (TabTag) tabViews.get(currentTab).getTag();
                    if (tag.type == TYPE_FUN.FRAGMENT) {
                        try {
                            // returnToMore is set when back took the user from an overflow tab to
                            // home. The navbar is reopened, the flag is cleared, and only then can
                            // the more tab at the last index be highlighted.
                            if (returnToMore) {
                                switchNavbar(returnToMore);
                                returnToMore = false;
                                refreshTabSelection(tabViews.size() - 1);
                            }
                            Class<BaseFragment> fc;
                            // Prefixes the app package to className and creates the fragment
                            // through its no-argument constructor. Any failure is only printed,
                            // and no new fragment is shown.
                            fc = (Class<BaseFragment>) Class.forName("cn.com.pelrara.publicinspect." + tag.className);
                            BaseFragment fragment = fc.newInstance();
                            if (param != null)
                                fragment.setArguments(param);
                            // Shown full screen without a back stack entry, so a back press from
                            // here reaches the tab-level branch of popBackStack.
                            showFullFragment(fragment, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    } else if (tag.type == TYPE_FUN.FUNCTION) {
                    }
                    pendingFragmentTask = null;
                    // isBusy stays true until one second after the fragment is shown.
                    uiHandler.postDelayed(releaseIsBusyFragment, 1000);
                }
            };
            if (!anim)
                uiHandler.post(pendingFragmentTask);
            else
                uiHandler.postDelayed(pendingFragmentTask, 500);
            return true;
        } catch (Exception e) {
            Logger.error("[AMapActivity]", "switchTab error.", e);
            // An unexpected error releases the lock so later switches are not refused forever.
            isBusy = false;
        }
        return false;
    }
    
    /**
     * Sends a plain-text share whose download address is built from the configured server URL;
     * Android resolves the receiving app.
     */
    private void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "分享一款集爆料、生活、服务于一体的app-市民通，下载地址为：" + SysConfig.getServerURL() + "/update/publicinspect/PublicInspect.apk");
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed and routed through popBackStack, so the system never
        // finishes the activity on back; leaving goes through the exit dialog instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public synchronized void showLeftFragment(BaseFragment f, boolean backStackable, boolean clearRightOnBack) {
        showFragment(POS_LEFT, f, backStackable, clearRightOnBack);
        
    }
    
    public synchronized void showRightFragment(BaseFragment f, boolean backStackable, boolean clearRightOnBack) {
        showFragment(POS_RIGHT, f, backStackable, clearRightOnBack);
    }
    
    public synchronized void showFullFragment(BaseFragment f, boolean backStackable) {
        showFragment(POS_FULL, f, backStackable, false);
    }
    
    /**
     * @param clearRightOnBack
     *            显示左屏时移除右屏，返回到左屏时也移除右屏
     */
    public synchronized void showFragment(int pos, BaseFragment f, boolean backStackable, boolean clearRightOnBack) {
        // Pending transactions run first, so the tag lookups below see the fragments that really
        // fill each frame.
        fragmentManager.executePendingTransactions();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment current = fragmentManager.findFragmentByTag(frameTags[pos]);
        if (current != null && current.isAdded()) {
            try {
                fragmentTransaction.remove(current);
            } catch (Exception e) {
                Logger.error("[AMapActivity]", "Error:", e);
            }
            // On the right frame with clearRightOnBack, replacing existing right content is not
            // pushed, so back does not step through each replacement.
            if (pos == POS_RIGHT && backStackable && clearRightOnBack) {
                // 右屏已有内容时直接替换，不再入回退栈
                backStackable = false;
            }
        }
        // Showing on the left with clearRightOnBack empties the right frame in the same
        // transaction.
        if (pos == POS_LEFT && clearRightOnBack) {
            current = fragmentManager.findFragmentByTag(frameTags[POS_RIGHT]);
            if (current != null && current.isAdded()) {
                fragmentTransaction.remove(current);
            }
        }
        // Full-screen content and split content never coexist: a full fragment removes both
        // halves, and a half removes the full one. The matching container is brought to the front
        // at once.
        if (pos == POS_FULL) {
            current = fragmentManager.findFragmentByTag(frameTags[POS_LEFT]);
            if (current != null && current.isAdded()) {
                fragmentTransaction.remove(current);
            }
            current = fragmentManager.findFragmentByTag(frameTags[POS_RIGHT]);
            if (current != null && current.isAdded()) {
                fragmentTransaction.remove(current);
            }
            frameFull.bringToFront();
        } else {
            current = fragmentManager.findFragmentByTag(frameTags[POS_FULL]);
            if (current != null && current.isAdded()) {
                fragmentTransaction.remove(current);
            }
            frameTwo.bringToFront();
        }
        fragmentTransaction.add(frameIds[pos], f, frameTags[pos]);
        // currentFrame still holds the frame active before this call, so the entry records where
        // back should return. The listener count becomes the new head of backStackCounts.
        if (backStackable) {
            fragmentTransaction.addToBackStack(null);
            entryStack.push(new BackStackEntry(currentFrame, clearRightOnBack));
            backStackCounts.add(0, backListeners.size());
        }
        // Updated only after the entry is recorded, since the entry needs the previous frame.
        currentFrame = pos;
        // Commits even after the activity state has been saved, at the cost of this change not
        // being restored with that state.
        fragmentTransaction.commitAllowingStateLoss();
    }
    
    public synchronized void popBackStack() {
        // Back buttons beyond the head count belong to the current level. The newest is removed
        // and run, and a true result ends the handling; the button stays removed even if it
        // returns false. Example: at the root, an open navbar leaves 1 button against a count of
        // 0, so back closes the navbar.
        if (backButtonList.size() > backStackCounts.get(0)) {
            BackButtonBO bb = backButtonList.remove(0);
            if (bb.onBack != null && bb.onBack.onBack())
                return;
        }
        // Listeners are asked next, newest first, and the first that returns true consumes the
        // key.
        if (backListeners != null) {
            for (OnBackListener listener : backListeners) {
                if (listener.onBack()) {
                    return;
                }
            }
        }
        // With no fragment back stack left, back from any tab other than home switches to home and
        // remembers whether it left an overflow tab. On the home tab it asks to confirm exit.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() <= 0) {
            if (currentTab != getBtnPos(MainFunctionBtnBO.SHOUYE)) {
                returnToMore = inMoreTab;
                switchTab(getBtnPos(MainFunctionBtnBO.SHOUYE));
            } else
                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.alert_dialog_title)
                        .setMessage("是否退出？")
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {// 退出按钮
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitApp();
                                    }
                                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {// 取消按钮
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        
                                    }
                                }).show();
            return;
        }
        // The fragment in the current frame is removed explicitly before the back stack pop.
        fragmentManager.executePendingTransactions();
        Fragment item = fragmentManager.findFragmentByTag(frameTags[currentFrame]);
        if (item != null && item.isAdded()) {
            FragmentTransaction fragmentTransaction;
            try {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(item);
                fragmentTransaction.commit();
            } catch (Exception e) {
                Logger.error("[AMapActivity]", "Error:", e);
            }
        }
        fragmentManager.popBackStack();
        // Cancels a pending bring-to-front for the frame being left, then a new one is scheduled
        // two seconds later for the restored frame.
        uiHandler.removeMessages(currentFrame);
        try {
            // If entryStack is empty, pop throws, the catch logs it, and backStackCounts is left
            // unchanged.
            BackStackEntry bse = entryStack.pop();
            backStackCounts.remove(0);
            uiHandler.sendEmptyMessageDelayed(bse.index, 2000);
            // Returning to the left frame from a push made with clearRightOnBack also empties the
            // right frame. When the screen just left was the right frame, it was already removed
            // above.
            if (bse.index == POS_LEFT && bse.clearRightOnBack && currentFrame != POS_RIGHT) {
                item = fragmentManager.findFragmentByTag(frameTags[POS_RIGHT]);
                if (item != null && item.isAdded()) {
                    FragmentTransaction fragmentTransaction;
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(item);
                    fragmentTransaction.commit();
                }
            }
            currentFrame = bse.index;
        } catch (Exception e) {
            Logger.error("[AMapActivity]", "backStackPos error.", e);
        }
    }
    
    /**
     * Records the exit time, sets isExit, then reports statistics and finishes; any exception is
     * only logged.
     */
    private void exitApp() {
        try {
            String apkFileName = Directory.DIR_UPDATE.toString() + UpdateBusiness.NAME_APK;
            File saveFile = new File(apkFileName);
            if (saveFile.exists()) {
            }
            MonitorStatUtil.saveActiveExitTime(MainActivity.this);
            // Keeps onStop from recording an end time after the exit time.
            isExit = true;
            exitWithReport();
        } catch (Exception e) {
            Logger.error("[AMapActivity]", "删除apk出错:", e);
        }
    }
    
    @Override
    protected void onDestroy() {
        // A duplicate instance that finished in onCreate bound nothing and registered nothing, so
        // only the registered main activity unbinds and unregisters.
        if ((PublicInspectApp.getInstance()).getMainActivity() == this)
            releaseResources();
        super.onDestroy();
    }
    
    /** 执行缺省清理操作 */
    private void releaseResources() {
        (PublicInspectApp.getInstance()).setMainActivity(null);
        // Each service is unbound and then stopped; the data service was also started, so
        // unbinding alone would not end it.
        unbindService(basicDataConnection);
        Intent intent = new Intent();
        intent.setClass(this, BasicDataService.class);
        stopService(intent);
        unbindService(updateConnection);
        Intent intentC = new Intent();
        intentC.setClass(MainActivity.this, UpdateService.class);
        stopService(intentC);
        unbindService(locateConnection);
        Intent intentB = new Intent();
        intentB.setClass(MainActivity.this, LocateService.class);
        stopService(intentB);
        // Receivers are unregistered once and their fields nulled, which guards against a second
        // unregister.
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
            dataReceiver = null;
        }
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
        Log.d("[AMapActivity]", "AMapActivity 执行清理完毕");
    }
    
    public void setTitleBackgroundColor() {
        int colorNum = AppSetting.getThemeColor();
        // A negative theme index leaves the title unchanged. Otherwise, column 0 of that row of
        // themeColorArr is a colour resource id.
        if (colorNum < 0)
            return;
        int temColor = ThemeUtils.themeColorArr[colorNum][0];
        View title = findViewById(R.id.page_title);
        if (title != null) {
            title.setBackgroundColor(getResources().getColor(temColor));
        }
    }
    
    public void setMoreTitleColor() {
        int colorNum = AppSetting.getThemeColor();
        if (colorNum < 0)
            return;
        int temColor = ThemeUtils.themeColorArr[colorNum][0];
        // Looks for the title inside the overflow navbar, not anywhere in the window.
        View title = findViewById(R.id.navbar_more).findViewById(R.id.page_title);
        if (title != null) {
            title.setBackgroundColor(getResources().getColor(temColor));
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Marks the start of an active period and re-applies the theme colour to the navbar title
        // on every start.
        MonitorStatUtil.saveActiveBeginTime();
        setMoreTitleColor();
    }
    
    @Override
    protected void onStop() {
        // After exitApp, the exit time already stands, so no end time is saved.
        if (!isExit)
            MonitorStatUtil.saveActiveEndTime(MainActivity.this);
        super.onStop();
    }
    
    private BaseAsyn exitTask;
    
    /**
     * Cancels any earlier exit task, shows the progress message, runs the statistics report in
     * doInBackground and finishes the activity in onPostExecute whatever the report returned.
     */
    private void exitWithReport() {
        cancelExitTask();
        exitTask = new BaseAsyn(this);
        exitTask.setPreExecuteMsg("正在退出系统，请稍后...");
        exitTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {
            
            @Override
            public Object doInBackground() {
                return MonitorStatUtil.reportMonitorStatData();
            }
            
            @Override
            public void onPostExecute(Object obj) {
                finish();
            }
        });
        exitTask.execute();
    }
    
    private void cancelExitTask() {
        // Cancels with interruption allowed, and drops the reference only when a task exists that
        // is not already cancelled.
        if (exitTask != null && !exitTask.isCancelled()) {
            exitTask.cancel(true);
            exitTask = null;
        }
    }
}
