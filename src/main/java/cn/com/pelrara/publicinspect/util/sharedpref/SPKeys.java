/*
 * Constant strings that name SharedPreferences files, used as the spKeyName argument of
 * SharedPrefTool methods. The entry keys inside those files come from ValueKeys.
 */
package cn.com.pelrara.publicinspect.util.sharedpref;

/**
 * SPKeys常量类
 */
public class SPKeys {	
	/**
	 * Changing any of these string values points code at a new, empty file, and data saved under
	 * the old name is no longer read.
	 */
	public static final String SP_APK = "SP_APK";//升级检查使用(最新版本)
	/**
	 * This field is not final, and neither are the three SP_CITY_ODATA fields below. Each can be
	 * reassigned at runtime, and every later lookup uses the new value.
	 */
	public static String SP_PELRARA_SYSCONFIG = "SP_PELRARA_SYSCONFIG";
	public static final String SP_PELRARA_OTHER_CONFIG = "SP_PELRARA_OTHER_CONFIG";
	public static final String SP_USER_INFO = "SP_USER_INFO";
	public static String SP_CITY_ODATA = "SP_CITY_ODATA";
	public static String SP_CITY_ODATA_DAIL = "SP_CITY_ODATA_DAIL";
	public static String SP_CITY_ODATA_WEIBO = "SP_CITY_ODATA_WEIBO";
	public static final String SP_LOCATE_CITY = "SP_LOCATE_CITY";// 保存定位城市名字
	public static final String SP_CHOOSED_CITY = "SP_CHOOSED_CITY";// 上一次登陆选择的城市
	public static final String SP_HOME_GRID_POSITION = "SP_HOME_GRID_POSITION";
	public static final String SP_MESSAGE = "SP_MESSAGE";//存放消息数据
	/**
	 * Its text is the same as ValueKeys.PUBLIC_POI_TYPE. One names a file and the other an entry
	 * key, so they do not collide.
	 */
	public static final String SP_PUBLIC_POI_TYPE = "SP_PUBLIC_POI_TYPE";
	public final static String SP_PARKING = "SP_PARKING";	// 附近停车点

	// -----------------------------------官微相关-----------------------------------
	public static final String SP_CUR_RULE = "SP_CUR_RULE";//当前上线版本的领举规则
	public static final String SP_CUR_EVENTTYPE_RULE = "SP_CUR_EVENTTYPE_RULE";//当前用户看到的事件类型规则
	public static final String SP_CUR_UPDATESQL_RULE = "SP_CUR_UPDATESQL_RULE";//当前版本的更新版本的规则	
	public static final String SP_NEW_RULE = "SP_NEW_RULE";//当前队列中的领举规则
	public static final String SP_NEW_EVENTTYPE_RULE = "SP_NEW_EVENTTYPE_RULE";//当前用户看到的事件类型规则
	public static final String SP_NEW_UPDATESQL_RULE = "SP_NEW_UPDATESQL_RULE";//当前版本的更新版本的规则
}
