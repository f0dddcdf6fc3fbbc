package cn.com.pelrara.publicinspect.util.monitor;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.Map;

/**
 * 使用情况统计：各功能的打开次数和程序在前台的累计时长，保存在 SharedPreferences，
 * 退出时报给服务端（reportMonitorStat），报送成功后清零。
 */
public class MonitorStatUtil {

	private static final String TAG = "[MonitorStatUtil]";
	private static final String SP_NAME = "SP_MONITOR_STAT";
	/** 各功能打开次数的键前缀 */
	private static final String NUM_PREFIX = "NUM_";
	/** 累计在前台的秒数 */
	private static final String KEY_ACTIVE_SECONDS = "ACTIVE_SECONDS";
	/** 最近一次退出的时间（毫秒） */
	private static final String KEY_EXIT_TIME = "EXIT_TIME";

	/** 本次进入前台的时间，0 为不在前台 */
	private static long activeBeginTime = 0;

	private static SharedPreferences sp() {
		return PublicInspectApp.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 某功能的打开次数加一
	 */
	public static synchronized void updateActiveNum(String key) {
		SharedPreferences sp = sp();
		sp.edit().putInt(NUM_PREFIX + key, sp.getInt(NUM_PREFIX + key, 0) + 1).commit();
	}

	/**
	 * 程序回到前台
	 */
	public static synchronized void saveActiveBeginTime() {
		activeBeginTime = System.currentTimeMillis();
	}

	/**
	 * 程序离开前台：把本次在前台的时长计入累计
	 */
	public static synchronized void saveActiveEndTime(Context context) {
		if (activeBeginTime <= 0) {
			return;
		}
		long seconds = (System.currentTimeMillis() - activeBeginTime) / 1000;
		activeBeginTime = 0;
		SharedPreferences sp = sp();
		sp.edit().putLong(KEY_ACTIVE_SECONDS, sp.getLong(KEY_ACTIVE_SECONDS, 0) + seconds).commit();
	}

	/**
	 * 退出程序：结束本次前台计时并记下退出时间
	 */
	public static synchronized void saveActiveExitTime(Context context) {
		saveActiveEndTime(context);
		sp().edit().putLong(KEY_EXIT_TIME, System.currentTimeMillis()).commit();
	}

	/**
	 * 把统计数据报给服务端，成功（错误码0）后清零
	 *
	 * @return 服务端应答
	 */
	public static CommonResult reportMonitorStatData() {
		Map<String, ?> stat;
		synchronized (MonitorStatUtil.class) {
			stat = sp().getAll();
		}
		StringBuilder params = new StringBuilder();
		params.append("<CityCode>").append(SysConfig.getNowcitycode()).append("</CityCode>");
		params.append("<CellPhone>").append(InfoPersonalDAO.queryCurinfoPersonal().getTelPhone()).append("</CellPhone>");
		StringBuilder nums = new StringBuilder();
		for (Map.Entry<String, ?> e : stat.entrySet()) {
			if (e.getKey().startsWith(NUM_PREFIX)) {
				nums.append("<item name='").append(e.getKey().substring(NUM_PREFIX.length())).append("'>")
						.append(e.getValue()).append("</item>");
			}
		}
		params.append("<ActiveNum>").append(nums).append("</ActiveNum>");
		Object seconds = stat.get(KEY_ACTIVE_SECONDS);
		params.append("<ActiveSeconds>").append(seconds == null ? 0 : seconds).append("</ActiveSeconds>");
		Object exitTime = stat.get(KEY_EXIT_TIME);
		params.append("<ExitTime>").append(exitTime == null ? "" : exitTime).append("</ExitTime>");

		String request = "<?xml version='1.0' encoding='gb2312'?><request><function name='reportMonitorStat'/><params>"
				+ params + "</params></request>";
		CommonResult result = DataAccessFacade.getInstance().requestServer(request);
		if (result != null && result.getErrorCode() == CommonResult.CODE_SUCCESS) {
			synchronized (MonitorStatUtil.class) {
				// 报送期间新增的计数不丢：只减去已报送的部分
				SharedPreferences sp = sp();
				SharedPreferences.Editor editor = sp.edit();
				for (Map.Entry<String, ?> e : stat.entrySet()) {
					if (e.getKey().startsWith(NUM_PREFIX) && e.getValue() instanceof Integer) {
						editor.putInt(e.getKey(), sp.getInt(e.getKey(), 0) - (Integer) e.getValue());
					}
				}
				if (seconds instanceof Long) {
					editor.putLong(KEY_ACTIVE_SECONDS, sp.getLong(KEY_ACTIVE_SECONDS, 0) - (Long) seconds);
				}
				editor.commit();
			}
		} else {
			Logger.warn(TAG, "报送使用统计失败");
		}
		return result;
	}
}
