/*
 * Application subclass that holds process-wide state: a static self reference set in the
 * constructor, the application context set in onCreate, shared thread pools and a Handler, a
 * key/value map for passing objects between components, and a list of open activities. onCreate
 * starts Bugly crash reporting, the image loader and XLog, and doTerminate later clears the shared
 * map and shuts the pools down. The static screen and unit helpers go through getInstance, so they
 * need the constructor to have run and doTerminate not to have cleared the instance.
 */
package cn.com.pelrara.publicinspect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.WindowManager;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.img.UImageloader;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.ConsolePrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class PublicInspectApp extends Application {
	
	/**
	 * Activities are added and removed here through addActivity and removeActivity, so that exit
	 * can finish all of them.
	 */
	private  List<Activity> activityList=new LinkedList<Activity>(); 

    /**
     * Passed to Bugly as its debug flag and used to choose the reported channel name.
     */
    private  boolean developMode=true;  //是否为开发模式

	public static String COL_ID="ID";
	public static String COL_NAME="Name";
	
	public static Context context;

	private MainActivity mainActivity;
	private static PublicInspectApp instance;
	/**
	 * The map is concurrent, but the accessors are also synchronized, so getTransData's read and
	 * remove happen as one step.
	 */
	private static Map<String, Object> transDataMap = new ConcurrentHashMap<String, Object>();
	public static int SDKVersion;

	private WindowManager.LayoutParams myWmParams;  //在WindowManager里的layout参数

	private static double newsImageScale = 1.5;
	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class.
	 */
	private static final Handler handler = new Handler();
	/**
	 * Both pools are static and final. Once doTerminate shuts them down, they reject new tasks for
	 * the rest of the process and cannot be replaced.
	 */
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
	private static final ScheduledExecutorService scheduledService = Executors.newScheduledThreadPool(4);
	/**
	 * Holds a scheduled task so that doTerminate can cancel it with interruption. The field is
	 * volatile so that a handle set on one thread is seen by the thread that cancels it.
	 */
	public static volatile ScheduledFuture<?> scheduledHandle = null;
	
	/**
	 * Setting instance here, before onCreate, lets getInstance work while the framework is still
	 * attaching the application. SysConfig.initProduct runs at the same point.
	 */
	public PublicInspectApp(){
		myWmParams = new WindowManager.LayoutParams();
		instance = this;
		SysConfig.initProduct();
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install must run in attachBaseContext, before any class from a secondary dex
		// file is loaded.
		MultiDex.install(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context=this.getApplicationContext();

		String packageName = context.getPackageName();
		String processName = readProcessName(android.os.Process.myPid());
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		// Crash uploads are enabled only in the process whose name equals the package name, which
		// is the app's main process, or when the name cannot be read.
		strategy.setUploadProcess(processName == null || processName.equals(packageName));

		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", developMode, strategy);
		CrashReport.setAppChannel(context, developMode ? "DevelopMode" : "ProductMode");

		UImageloader.init(context);
		initXLog();
	}

	private void initXLog() {
		LogConfiguration config = new LogConfiguration.Builder()
				.logLevel(2)              // 日志级别
				.tag("cn.com.pelrara.publicinspect")                                         // 指定 TAG，默认为 "XLog"
				.t()
				.build();
		Printer androidPrinter = new AndroidPrinter();             // 通过 android.util.Log 打印日志的打印器
		Printer consolePrinter = new ConsolePrinter();             // 通过 System.out 打印日志的打印器
		Printer filePrinter = new FilePrinter                      // 打印日志到文件的打印器
				.Builder(Directory.DIR_LOG.toString())
				.fileNameGenerator(new DateFileNameGenerator())
				.build();

		// Every log call goes to three printers: logcat, System.out, and files under
		// Directory.DIR_LOG that are named by date.
		XLog.init(                                                 // 初始化 XLog
				config,                                                // 指定日志配置，如果不指定，会默认使用 new LogConfiguration.Builder().build()
				androidPrinter,                                        // 添加任意多的打印器。如果没有添加任何打印器，会默认使用 AndroidPrinter(Android)/ConsolePrinter(java)
				consolePrinter,
				filePrinter);
	}

	public static PublicInspectApp getInstance() {
		return instance;
	}

	/**
	 * Afterwards the map is null, so setTransData and getTransData would fail on it. getInstance
	 * also returns null, which the static screen and unit helpers depend on.
	 */
	public void doTerminate() {
		this.instance = null;
		if(transDataMap != null)
			transDataMap.clear();
		transDataMap = null;
		if(threadPool != null){
			threadPool.shutdownNow();
		}
		if(scheduledHandle != null){
			scheduledHandle.cancel(true);
		}
		if(scheduledService != null){
			scheduledService.shutdownNow();
		}
		Log.d("[PublicInspectApp]", "Application 执行清理完毕");
	}
	
	public static synchronized void setTransData(String key, Object data){
		transDataMap.put(key, data);
	}
	
	/**
	 * With remove set to true, the entry is read and taken out in one call, so a second call with
	 * the same key returns null.
	 */
	public static synchronized Object getTransData(String key, boolean remove){
		Object data = transDataMap.get(key);
		if(remove)
			transDataMap.remove(key);
		return data;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * Parses Build.VERSION.SDK once and caches the result. A parse failure leaves 0, so the next
	 * call tries again.
	 */
	public static int getAndroidSDKVersion() {
		if(SDKVersion <= 0) {
			try {
				SDKVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
			} catch (NumberFormatException e) {
				Logger.error("[PublicInspectApp]", "获取系统版本号失败", e);
				SDKVersion = 0;
			}
		}
		return SDKVersion;
	}

	public static int getScreenWidth(){
		return PublicInspectApp.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(){
		return PublicInspectApp.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	public ExecutorService getExcutorService(){
		return threadPool;
	}

	public Handler getHandler() {
		return handler;
	}

	public ScheduledExecutorService getScheduledService() {
		return scheduledService;
	}


	public WindowManager.LayoutParams getMywmParams(){
		return myWmParams;
	}

	/**
	 * 将dp转换为px
	 */
	public static int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest value. For example, at density 1.5,
		// 15 dp gives 22.5 + 0.5 = 23 px.
		final float scale = PublicInspectApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(float pxValue) {
		final float scale = PublicInspectApp.getInstance().getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 45 px at density 1.5 gives 30 + 0.5, which casts to 30 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 将sp转换为px
	 */
	public static int sp2px(float spValue) {
		// Uses scaledDensity, which includes the user's font scale, instead of density.
		final float scale = PublicInspectApp.getInstance().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 将px转换为sp
	 */
	public static int px2sp(float pxValue) {
		final float scale = PublicInspectApp.getInstance().getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	public static double getNewsImageScale(){
		return newsImageScale;
	}

	public static void setNewsImageScale(double newsImageScale){
		PublicInspectApp.newsImageScale = newsImageScale;
	}


    //添加Activity到容器中

public void addActivity(Activity activity)  {   

activityList.add(activity);  

} 

//从容器中移除Activity

public void removeActivity(Activity activity){

    activityList.remove(activity);   
}

//遍历所有Activity并finish
public void exit() {   

    try {   

        // Walks from the last added activity back to the first, then clears the list. Any
        // exception is logged and ends the walk.
        for (int i = activityList.size() - 1; i > -1; i--) {   

            Activity activity = activityList.get(i);
            if (null != activity) {
                activity.finish();   
            }
        }

        activityList.clear();   

    } catch (Exception e) {
        Logger.error("[PublicInspectApp]", "退出系统发生异常，"+e.getMessage(), e);
    }
}

@Override
public void onLowMemory() {  
    super.onLowMemory(); 
    // This only asks the runtime to collect garbage; the JVM may ignore the request.
    System.gc();  
}

    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // The kernel's cmdline file holds the process name padded with NUL characters and has
            // no newline, so readLine returns the whole contents.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (processName != null && !processName.equals("")) {
                // String.trim drops every character at or below U+0020, which includes the NUL
                // padding.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Returns null on any read error, and onCreate then lets this process upload crashes.
        return null;
    }
}
