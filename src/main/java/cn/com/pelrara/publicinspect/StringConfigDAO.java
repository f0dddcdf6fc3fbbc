/*
 * Fetches the per-city string configuration from the server, caches it encrypted on disk, and
 * serves named strings to the UI. getStringConfig sends the cached version, then either uses the
 * server's new map, which is saved in the background with its version, or falls back to the disk
 * cache. saveStringConfig and loadCachedStringConfig share one file path, one JSON shape (a
 * stringConfig array of K/V objects) and DES(1). getStrByName looks a name up in the StringConfig
 * map, then in Android string resources, then takes the caller's default. initShouyeStr copies a
 * fixed set of such strings into ShouYeCanstant.
 */
package cn.com.pelrara.publicinspect;

import android.content.res.Resources;

import cn.com.pelrara.publicinspect.util.DES;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Constant;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StringConfigDAO {

	/**
	 * Holds home-screen labels and hints. Each field stays an empty string until initShouyeStr
	 * fills it.
	 */
	public static class ShouYeCanstant
	{		
		public static String reportHomeType1 = "";
		public static String reportHomeType2 ="";
		
		public static String reportHomeType3 = "";
		public static String reportType1 = "";
		public static String reportType2 ="";
		public static String reportType3 = "";
		public static String reportHomeHint1 = "";
		public static String reportHomeHint2 ="";
		public static String reportHomeHint3 = "";
		
		public static String reportHint1 = "";
		public static String reportHint2 ="";
		public static String reportHint3 = "";
	}
	
	/**
	 * getStrByName checks this map first. While it is null, lookups go straight to resources.
	 */
	public static HashMap<String, String> StringConfig;
	/**
	 * Cached on the first getStrByName call that reaches the resource lookup.
	 */
	private static Resources resources;
	
	
	/**
	 * 初始化字符串配置
	 */
	public static final HashMap<String,String> getStringConfig(final String nowcitycode)
	{
		// An empty version is sent when no cache file exists for the current city.
		String stringsVersion = getStringsVersion();
		
		String xmlData = "<?xml version='1.0' encoding='gb2312'?><request><function name='getCityStrConfig'/><params><CityCode>"
				+ nowcitycode + "</CityCode><StrVer>"+ stringsVersion + "</StrVer></params></request>";
		
		DataAccessFacade da = DataAccessFacade.getInstance();
		
		HashMap<String,String> stringConfig;
		CommonResult res = da.requestServer(xmlData);
		// Three cases follow: a failed or null response, a success with an empty errorDesc meaning
		// nothing changed, and a success whose errorDesc carries the new version. Any path that
		// ends without a map tries getDefaultStringConfig.
		if (null == res || res.getErrorCode() != CommonResult.CODE_SUCCESS) {
			//如果出错，则使用缓存中的配置
			Logger.warn("[StringConfigDAO]", "获取字符串配置信息失败，尝试使用缓存");
			stringConfig = loadCachedStringConfig(SysConfig.getNowcitycode());

			if (null == stringConfig) {
				Logger.warn("[StringConfigDAO]",
						"获取缓存字符串配置信息失败，使用默认配置");
				stringConfig = getDefaultStringConfig(SysConfig.getNowcitycode());
			}
		}
		else{
			if (res.getErrorCode() == CommonResult.CODE_SUCCESS
					&& res.getErrorDesc().trim().equals("")) {//没有更新
				Logger.info("[StringConfigDAO]", "字符串配置没有更新，使用缓存");
				stringConfig = loadCachedStringConfig(SysConfig.getNowcitycode());
				if(stringConfig == null){
					Logger.warn("[StringConfigDAO]",
							"获取缓存字符串配置信息失败，使用默认配置");
					stringConfig = getDefaultStringConfig(SysConfig.getNowcitycode());
				}
			}
			else{
				// Only the first map in the StringConfig result list is used.
				ArrayList<HashMap<String,String>> resultlist = (ArrayList<HashMap<String,String>>) res.getBoList("StringConfig");
				if (resultlist != null && resultlist.size() != 0) {
					stringConfig = resultlist.get(0);
					
					final String version = res.getErrorDesc().trim();
					final HashMap<String,String> configMap = stringConfig;
					// Saving runs on the shared thread pool, so the caller gets the map without
					// waiting for encryption and disk I/O. The version is stored only after the
					// file is written, so a failed save keeps the old version and the next request
					// sends that old version again.
					Runnable task = new Runnable() {
						@Override
						public void run() {
							//保存在本地(缓存)
							if(StringConfigDAO.saveStringConfig(configMap, nowcitycode) && version != null){
								SharedPrefTool.setValue(StringConfigDAO.getStringsVersionKey(nowcitycode), "stringsVersion", version);
							}
							
						}
					};
					PublicInspectApp.getInstance().getExcutorService().execute(task);
					
					
				}
				else
				{
					Logger.info("[StringConfigDAO]", "解析字符串 更新异常，使用缓存");
					stringConfig = loadCachedStringConfig(SysConfig.getNowcitycode());
					if(stringConfig == null){
						Logger.warn("[StringConfigDAO]",
								"获取缓存字符串配置信息失败，使用默认配置");
						stringConfig = getDefaultStringConfig(SysConfig.getNowcitycode());
					}
				}
			}
		}
		
		return stringConfig ;
	}

	
	//保存字符串配置
	private static boolean saveStringConfig(HashMap<String, String> configs, final String nowcitycode) {
		// Returns false and writes nothing when the map is null or empty, when building the JSON
		// or encrypting fails, or when FileUtil cannot write. For city code 110, the file is
		// FILE_CITY_CONFIG followed by 110string.config.
		boolean retValue = true;
		if (configs == null || configs.size() == 0)
			return false;
		// 先将映射关系构造成json
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("stringConfig");
			js.array();// 开始数组
			Iterator<Map.Entry<String, String>> iterator = configs.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				js.object();
				Map.Entry<String, String> entry = iterator.next();
				js.key("K").value(entry.getKey());
				js.key("V").value(entry.getValue());
				js.endObject();
			}
			js.endArray();
			js.endObject();
		} catch (Exception e) {
			Logger.error("[StringConfigDAO]", "字符串配置构造json失败", e);
			return false;
		}
		// 加密
		DES des = new DES(1);
		String content = null;
		try {
			content = des.encrypt(js.toString());
		} catch (Exception e) {
			Logger.error("[StringConfigDAO]", "字符串配置加密失败", e);
			return false;
		}
		retValue = FileUtil.saveStrToFile(content,
				Directory.FILE_CITY_CONFIG.toString() + nowcitycode
						+ "string.config");// 保存字符串
		if (!retValue) {
			Logger.error("[StringConfigDAO]", "保存字符串配置文件失败");
			return false;
		}
		return true;
	}

	// 获取默认城市字符串配置
	private static HashMap<String, String> getDefaultStringConfig(
			final String citycode) {
		return null;
	}

	// 在本地读取字符串配置
	private static HashMap<String, String> loadCachedStringConfig(
			final String citycode) {
		// Must use the same path and DES(1) setting as saveStringConfig to read what it wrote. A
		// missing or empty file returns null, and a read or decrypt exception is logged and also
		// leaves null.
		HashMap<String, String> ret = null;
		DES des = new DES(1);
		try {
			String content = FileUtil.readFileContent(Directory.FILE_CITY_CONFIG
					+ citycode + "string.config");
			if (content == null || content.equals(""))
				return null;
			// 解密
			ret = parseStringConfig(des.decrypt(content));
		} catch (Exception e) {
			Logger.error("[StringConfigDAO]", "读取缓存字符串配置失败，城市编码为"
					+ citycode, e);
		}
		return ret;
	}

	// 将字符串解析为字符串配置
	private static HashMap<String, String> parseStringConfig(
			String strStringConfig) {
		// Reverses saveStringConfig: each array element becomes one entry, and a later duplicate K
		// replaces an earlier one. An empty array gives an empty map rather than null. Any JSON
		// error, including an element that lacks K or V, makes the whole result null.
		HashMap<String, String> ret = null;
		try {
			JSONObject jsonobject = new JSONObject(strStringConfig);
			JSONArray jsonarray = jsonobject.getJSONArray("stringConfig");
			ret = new HashMap<String, String>();
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonObject2 = jsonarray.getJSONObject(i);
				ret.put(jsonObject2.getString("K"), jsonObject2.getString("V"));
			}
		} catch (JSONException e) {
			Logger.error("[StringConfigDAO]", "解析城市字符串配置失败"
					+ strStringConfig, e);
			ret =  null;
		}
		return ret;
	}

	/**
	 * Reads the saved version only when the cache file for the current city exists, so a deleted
	 * file forces an empty version even if the preference remains.
	 */
	private static String getStringsVersion() {
		String stringsVersion = "";
		// 判断本地配置是否存在
		String configPath = Directory.FILE_CITY_CONFIG + SysConfig.getNowcitycode() + "string.config";
		File config = new File(configPath);
		if (config.exists() == true) {
			stringsVersion = SharedPrefTool.getValue(getStringsVersionKey(), "stringsVersion", "");
		}
		else{
			stringsVersion = "";
		}
		
		return stringsVersion;
	}

	private static final String getStringsVersionKey(){
		return getStringsVersionKey(SysConfig.getNowcitycode());
	}

	/**
	 * City code 110 gives the key stringConfigVersion110. setValue and getValue pass the same
	 * first two arguments, so they read and write one stored value.
	 */
	private static String getStringsVersionKey(final String citycode){
		return "stringConfigVersion" + citycode;
	}
								 
	/**
	 * A value found in StringConfig is returned even if it is empty. getIdentifier returns 0 when
	 * no string resource with that name exists in Constant.PACKAGENAME, and only then is
	 * defaultString used.
	 */
	public final static String getStrByName(String name, String defaultString) {
		String string = null;
		if (StringConfig != null) {
			string = StringConfig.get(name);
			if (string != null)
				return string;
		}
		if (resources == null)
			resources = PublicInspectApp.getInstance().getResources();

		int id = resources.getIdentifier(name, "string",
				 Constant.PACKAGENAME);
		if (id != 0)
			string = resources.getString(id);
		else
			string = defaultString;
		return string;
	}
	
	/**
	 * Uses an empty string as the default.
	 */
	public final static String getStrByName(String name) {
		return getStrByName(name, "");
	}
	
	
	/**
	 * Run this after StringConfig is set so that server values take priority over resources. Names
	 * not found anywhere become empty strings, and the app title is taken from app_name.
	 */
	public static void initShouyeStr()
	{
		ShouYeCanstant.reportHomeType1 = getStrByName("report_home_type1");
		ShouYeCanstant.reportHomeType2 = getStrByName("report_home_type2");
		
		ShouYeCanstant.reportHomeType3 = getStrByName("report_home_type3");
		ShouYeCanstant.reportType1 = getStrByName("report_type1");
		ShouYeCanstant.reportType2 = getStrByName("report_type2");
		ShouYeCanstant.reportType3 = getStrByName("report_type3");
		ShouYeCanstant.reportHomeHint1 = getStrByName("report_home_hint1");
		ShouYeCanstant.reportHomeHint2 = getStrByName("report_home_hint2");
		ShouYeCanstant.reportHomeHint3 = getStrByName("report_home_hint3");
		
		ShouYeCanstant.reportHint1 = getStrByName("report_hint1");
		ShouYeCanstant.reportHint2 = getStrByName("report_hint2");
		ShouYeCanstant.reportHint3 = getStrByName("report_hint3");
		
		SysConfig.setTitle(getStrByName("app_name"));
	}
	
}
