/*
 * Entry keys stored inside SharedPreferences files, grouped by the data they hold. The groups
 * cover user profile fields, home grid categories, the located and chosen city, upgrade package
 * details, official-account data, query timestamps, a cache flag and list markers.
 * BASE_KEY_VALUE_SIZE holds the item count that SharedPrefTool's prefixed list methods write and
 * read. The string values, not the constant names, are what gets written to storage, so changing a
 * string orphans any data saved under the old text.
 */
package cn.com.pelrara.publicinspect.util.sharedpref;

/**
 * ValueKeys常量类
 */
public class ValueKeys {	

	// USER数据的key（用户登陆成功后才生效）(保存到SPKeys.SP_USER_INFO)
	public static final String USER_INFO_AGE = "USER_INFO_AGE";
	public static final String USER_INFO_CERTIFICATENO = "USER_INFO_CERTIFICATENO";
	public static final String USER_INFO_COMMUNITYID = "USER_INFO_COMMUNITYID";// 所在社区
	public static final String USER_INFO_DISTRICTID = "USER_INFO_DISTRICTID";// 所在区县
	public static final String USER_INFO_STREETID = "USER_INFO_STREETID";// 所在街道
	public static final String USER_INFO_HEADIMGPATH = "USER_INFO_HEADIMGPATH";
	public static final String USER_INFO_HUMANNAME = "USER_INFO_HUMANNAME";
	public static final String USER_INFO_ID = "USER_INFO_ID";
	public static final String USER_INFO_LEVEL = "USER_INFO_LEVEL";// 积分等级
	public static final String USER_INFO_MARK = "USER_INFO_MARK";
	public static final String USER_INFO_NAME = "USER_INFO_NAME";
	public static final String USER_INFO_PHONE = "USER_INFO_PHONE";// 基本资料
	public static final String USER_INFO_SEX = "USER_INFO_SEX";
	public static final String USER_INFO_BIRTHDAY = "USER_INFO_BIRTHDAY";// 个人详细资料(出生日期)
	public static final String USER_INFO_RANK = "USER_INFO_RANK";// 百姓信息(等级)
	public static final String USER_INFO_NATION = "USER_INFO_NATION";// 民族
	public static final String USER_INFO_POLITYCALID = "USER_INFO_POLITYCALID";// 政治面貌
	public static final String USER_INFO_UNITNAME = "USER_INFO_UNITNAME";// 所属单位
	public static final String USER_INFO_POSITION = "USER_INFO_POSITION";// 联系人行政职务
	public static final String USER_INFO_EMAIL = "USER_INFO_EMAIL";
	public static final String USER_INFO_POSTADDR = "USER_INFO_POSTADDR";
	public static final String USER_INFO_POSTCODE = "USER_INFO_POSTCODE";	
	
	public static final String USER_INFO_EXCMARK = "USER_INFO_EXCMARK";// 优秀积分

	public static final String USER_INFO_IDENTIFY_NUM = "USER_INFO_IDENTIFY_NUM";// 信息认证数
	public static final String USER_INFO_IDENTIFY_TIME = "USER_INFO_IDENTIFY_TIME";// 信息认证时间
	/**
	 * CURMARK, MARK and EXCMARK are three distinct keys. Reading the wrong one does not fail; it
	 * returns the caller's default value.
	 */
	public static final String USER_INFO_CURMARK = "USER_INFO_CURMARK";// 积分
	
	// 如果是志愿者
	public static final String USER_INFO_VOLTYPES = "USER_INFO_VOLTYPES";// 志愿者类型
	public static final String USER_INFO_SERVICEITEMS = "USER_INFO_SERVICEITEMS";// 志愿者服务项
	public static final String USER_INFO_SERVICEINTENTS = "USER_INFO_SERVICEINTENTS";// 志愿者服务意向
	public static final String USER_INFO_VOLTYPENAME = "USER_INFO_VOLTYPENAME";// 志愿者类型描述
	/**
	 * The stored text for this key and the next omits VOL, for example USER_INFO_SERVICEITEMNAME.
	 * Anything reading raw keys must use that exact text.
	 */
	public static final String USER_INFO_VOLSERVICEITEMNAME = "USER_INFO_SERVICEITEMNAME";// 志愿者服务项描述
	public static final String USER_INFO_VOLSERVICEINTENTNAME = "USER_INFO_SERVICEINTENTNAME";// 志愿者服务意向描述	
	
	// 主页分类标记
	public static final String HOME_TYPE_REPORT="HOME_TYPE_REPORT";//报事
	/**
	 * Each HOME_TYPE string equals its constant name.
	 */
	public static final String HOME_TYPE_SURVEY="HOME_TYPE_SURVEY";//报率
	public static final String HOME_TYPE_MYCASE="HOME_TYPE_MYCASE";//办件
	public static final String HOME_TYPE_NEWS="HOME_TYPE_NEWS";//情况
	public static final String HOME_TYPE_EVALUATE="HOME_TYPE_EVALUATE";//评价
	public static final String HOME_TYPE_ADVICE="HOME_TYPE_ADVICE";//留言
	public static final String HOME_TYPE_VOLUNTEER="HOME_TYPE_VOLUNTEER";//志愿
	public static final String HOME_TYPE_CONVENIENCE="HOME_TYPE_CONVENIENCE";//便民
	public static final String HOME_TYPE_MORE="HOME_TYPE_MORE";//更多
				
	//当前定位城市（Key相同前缀表明保存同一类型）
	public static final String LOCATE_CITY_NAME = "LOCATE_CITY_NAME";
	/**
	 * The LOCATE_CITY and CHOOSED_CITY keys use different strings, so the located city and the
	 * chosen city can be kept side by side without overwriting each other.
	 */
	public static final String LOCATE_CITY_CODE = "LOCATE_CITY_CODE";
	public static final String LOCATE_CITY_LONGITUDE = "LOCATE_CITY_LONGITUDE";// 定位城市经度
	public static final String LOCATE_CITY_LATITUDE = "LOCATE_CITY_LATITUDE";// 定位城市纬度
	
	//当前选择城市（Key相同前缀表明保存同一类型）
	public static final String CHOOSED_CITY_NAME = "CHOOSED_CITY_NAME";
	/**
	 * CHOOSED_CITY_ADDR has no LOCATE_CITY counterpart, so only the chosen city carries an address
	 * entry.
	 */
	public static final String CHOOSED_CITY_CODE = "CHOOSED_CITY_CODE";
	public static final String CHOOSED_CITY_ADDR = "CHOOSED_CITY_ADDR";
	public static final String CHOOSED_CITY_LONGITUDE = "CHOOSED_CITY_LONGITUDE";// 选择城市经度
	public static final String CHOOSED_CITY_LATITUDE = "CHOOSED_CITY_LATITUDE";// 选择城市纬度

	// 定位城市（Key相同前缀表明保存同一类型）
	public static final String CHOOSED_LOCATECITY_NAME = "CHOOSED_LOCATECITY_NAME";
	/**
	 * The CHOOSED_LOCATECITY strings differ from the CHOOSED_CITY ones, so they never overwrite
	 * the chosen city's name or code, even in the same file.
	 */
	public static final String CHOOSED_LOCATECITY_CODE = "CHOOSED_LOCATECITY_CODE";

	// -----------------------------------POI(或其他类型列表)-----------------------------------
	public static final String PUBLIC_POI_TYPE = "SP_PUBLIC_POI_TYPE";// 便民服务相关poi类别(Key相同前缀表明保存同一类型)

	// -----------------------------------安装包升级相关-----------------------------------
	public static final String APK_VERSION_NAME = "APK_VERSION_NAME";//安装包名称
	public static final String APK_VERSION_ID = "APK_VERSION_ID";//安装包Id
	public static final String APK_VERSION_URL = "APK_VERSION_URL";//安装包url
	public static final String APK_VERSION_TYPE = "APK_VERSION_TYPE";//安装包升级类型(强制、推荐)
	public static final String APK_VERSION_REMARK = "APK_VERSION_REMARK";//安装包升级说明
	public static final String APK_VERSION_SIZE = "APK_VERSION_SIZE";//安装包大小(显示时：B/KB/M)
	public static final String APK_VERSION_DOWNLOAD = "APK_VERSION_DOWNLOAD";//是否下载完成
	public static final String APK_VERSION_DOWNLOAD_SIZE = "APK_VERSION_DOWNLOAD_SIZE";//已下载(显示时：B/KB/M)
	public static final String APK_FIRST_TIME = "APK_FIRST_TIME";//第一次下载
	
	//-----------------------------------微信相关Key-----------------------------------
	public static final String OFFICIAL_DATA_DAIL = "OfficialDataDail";//版本拨打电话
	/**
	 * These OFFICIAL_DATA strings use mixed case, unlike the other keys. Key lookup is
	 * case-sensitive, so the exact text must match.
	 */
	public static final String OFFICIAL_DATA_VER = "OfficialDataVer";//版本
	public static final String OFFICIAL_DATA_WEIBO = "OfficialDataWeiBo";//版本领举
	
	
	// -----------------------------------线上领举Key-----------------------------------
	public static final String LASTTIME_POLLONG = "LASTTIME_POLLONG";//上次查询时间
	
	// -----------------------------------志愿者Key-----------------------------------
	public static final String PUBLIC_VOLUNTEER_LASTTIME_WOMENVOLUM = "PUBLIC_LASTTIME_WOMENVOLUM";//上次查询女性志愿者时间
	/**
	 * Both volunteer timestamp strings start with PUBLIC_LASTTIME_ and do not contain VOLUNTEER,
	 * unlike their constant names.
	 */
	public static final String PUBLIC_VOLUNTEER_LASTTIME_CITYMANAGER = "PUBLIC_LASTTIME_CITYMANAGER";//城市协管员
	
	
	//-----------------------------------WebView是否清理缓存Key-----------------------------------
	public static final String PUBLIC_WEBVIEW_ISCLEARCACHE = "PUBLIC_WEBVIEW_ISCLEARCACHE";
	
	//-----------------------------------各种结构类型Key-----------------------------------
	public static final String BASE_KEY_VALUE_SIZE = "BaseKeyValueSize";//List<BaseKeyValue>
	
	//案件数量key
	public static final String CASE_COUNT="CASE_COUNT";
	
	//我的收藏列表keyValues
	public static final String COLLECT_LIST="COLLECT_LIST";
	
	
}
