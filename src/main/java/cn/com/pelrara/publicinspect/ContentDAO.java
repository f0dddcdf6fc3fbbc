/*
 * Fetches per-navigation content configuration for a city from the server and keeps a
 * DES-encrypted JSON copy on disk, with per-navigation version numbers kept in shared preferences.
 * getContentConfig sends the cached versions for every navigation key. It then picks one of four
 * results: the server's changes merged into the cached map, the cached map alone, or the built-in
 * defaults. The merged map is returned at once, while a background task writes it to the cache
 * file and, only if that write succeeds, stores the new version pairs. Cache reads, writes and
 * version keys all follow SysConfig.getNowcitycode(), not the cityCode argument.
 */
package cn.com.pelrara.publicinspect;

import cn.com.pelrara.publicinspect.util.DES;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 内容配置DAO
 */
public class ContentDAO {

	/**
	 * 导航名称：首页
	 */
	public static final String CONTENT_SHOUYE = "0";
	
	/**
	 * 导航名称：分类
	 */
	public static final String CONTENT_FENLEI = "1";
	
	/**
	 * 导航名称：我的案件
	 */
	public static final String CONTENT_MYCASE = "2";
	
	/**
	 * 导航名称：个人信息
	 */
	public static final String CONTENT_PERSON = "3";
	
	/**
	 * 导航名称：拨号
	 */
	public static final String CONTENT_DIAL = "4";
	
	/**
	 * 导航名称：微博
	 */
	public static final String CONTENT_WEIBO = "5";
	
	/**
	 * 导航名称：配置信息
	 */
	public static final String CONTENT_CONFIG = "6";
	
	/**
	 * 全部key
	 */
	public static final String[] CONTENT_KEYS = new String[] {CONTENT_SHOUYE, CONTENT_FENLEI,
		CONTENT_MYCASE, CONTENT_PERSON, CONTENT_DIAL, CONTENT_WEIBO, CONTENT_CONFIG};
	

	/**
	 * 获取内容配置信息(包含缓存)
	 * 
	 * @return 不为null
	 */
	public static HashMap<String, ArrayList<ContentBO>> getContentConfig(String cityCode) {
		// Every branch below assigns a non-null map, because both fallbacks end in
		// getDefaultContentConfig, which never returns null.
		HashMap<String, ArrayList<ContentBO>> result = null;
		
		// Arrays.toString gives "[a, b, c]". The next two lines strip the brackets and every
		// space, giving "a,b,c", so the keys become "0,1,2,3,4,5,6". With no cache file the
		// versions become six commas, one per gap between seven empty strings.
		String curContentVers = Arrays.toString(getCachedContentVersions());
		String curContentKeys = Arrays.toString(CONTENT_KEYS);
		curContentVers = curContentVers.substring(1, curContentVers.length() - 1).replaceAll(" ", "");
		curContentKeys = curContentKeys.substring(1, curContentKeys.length() - 1).replaceAll(" ", "");
		// 请求服务 
		String requeststr = "<?xml version='1.0' encoding='gb2312'?>"
			+ "<request><function name='getCityContentConfig'/>"
			+ "<params><CityCode>" + cityCode + "</CityCode>"
			+ "<NavName>" + curContentKeys + "</NavName>"
			+ "<NavContentVer>" + curContentVers + "</NavContentVer>"
			+ "</params></request>";
		// The request carries the cityCode argument, while every cache read and default below uses
		// SysConfig.getNowcitycode().
		CommonResult cr = DataAccessFacade.getInstance().requestServer(requeststr);
		// A null result or any error code falls back to the cache, then to the defaults.
		if (cr == null || cr.getErrorCode() != CommonResult.CODE_SUCCESS) {
			Logger.warn("[ContentDAO]", "获取内容配置信息失败");
			// 获取内容配置信息失败，使用缓存中的配置信息
			result = loadCachedContentConfig(SysConfig.getNowcitycode());
			if (result == null) {
				// 如果缓存中没有配置信息，取默认配置
				Logger.warn("[ContentDAO]", "获取缓存内容配置信息失败，使用默认配置");
				result = getDefaultContentConfig(SysConfig.getNowcitycode());
			}
			
		} else {
			// A success with a blank errorDesc means nothing changed. In that case the cache is
			// returned without parsing any list.
			if (cr.getErrorCode() == CommonResult.CODE_SUCCESS && cr.getErrorDesc().trim().equals("")) {
				Logger.info("[ContentDAO]", "内容配置没有更新，使用缓存");
				result = loadCachedContentConfig(SysConfig.getNowcitycode());
				if (result == null) {
					// 如果缓存中没有配置信息，取默认配置
					Logger.warn("[ContentDAO]", "获取缓存内容配置信息失败，使用默认配置");
					result = getDefaultContentConfig(SysConfig.getNowcitycode());
				}
				return result;
			}
			// A success with a non-blank errorDesc but no "ContentConfig" items is also treated as
			// no change.
			ArrayList<ContentBO> contentBOs = (ArrayList<ContentBO>) cr.getBoList("ContentConfig");
			if (contentBOs == null || contentBOs.size() == 0) {
				Logger.info("[ContentDAO]", "内容配置没有更新，使用缓存");
				result = loadCachedContentConfig(SysConfig.getNowcitycode());
				if (result == null) {
					// 如果缓存中没有配置信息，取默认配置
					Logger.warn("[ContentDAO]", "获取缓存内容配置信息失败，使用默认配置");
					result = getDefaultContentConfig(SysConfig.getNowcitycode());
				}
			} else {
				/*
				 * 获取内容版本号
				 */
				String contentChanges = cr.getErrorDesc();
				// errorDesc holds "navid,version" pairs separated by semicolons. For example,
				// "0,5;3,2" yields the updates "0,5" and "3,2", which the background task stores
				// as keys ["0","3"] and versions ["5","2"].
				final String[] updates = contentChanges.split(";");
				
				/*
				 * 处理获取的配置信息
				 */
				HashMap<String, ArrayList<ContentBO>> newestContentMap = new HashMap<String, ArrayList<ContentBO>>();
				// Groups the flat server list by navid, keeping server order within each
				// navigation.
				for (int i = 0; i < contentBOs.size(); i++) {
					ContentBO contentbo = contentBOs.get(i);
					if (newestContentMap.get(contentbo.getNavid()) == null) {
						ArrayList<ContentBO> noBoList = new ArrayList<ContentBO>();
						noBoList.add(contentbo);
						newestContentMap.put(contentbo.getNavid(), noBoList);
					} else {
						newestContentMap.get(contentbo.getNavid()).add(contentbo);
					}
				}
				
				/*
				 * 缓存文件是否存在(存储了之前的配置信息)
				 */
				result = loadCachedContentConfig(SysConfig.getNowcitycode());
				// Each navigation the server returned replaces the cached list for that navigation
				// as a whole. Navigations the server left out keep their cached content.
				if (result != null) {
					// 将最新的内容配置信息加入
					for (Map.Entry<String, ArrayList<ContentBO>> navConfig : newestContentMap.entrySet()) {
						result.put(navConfig.getKey(), navConfig.getValue());
					}
				}  else {
					// 缓存文件不存在，直接使用获取到的最新的配置信息
					result = newestContentMap;
				}
				
				/*
				 * 更新缓存文件和版本号
				 */
				final HashMap<String, ArrayList<ContentBO>> configSnapshot = result;
				// The task serialises the same map object that is returned to the caller. Versions
				// are written only after the file is saved, so the stored versions never describe
				// content the file lacks.
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						
						// 缓存文件
						boolean cacheSucc = saveContentConfig(configSnapshot);
						
						// 更新配置版本号
						if (cacheSucc && updates != null) {
							String[] prefKeys = new String[updates.length];
							String[] prefVers = new String[updates.length];
							for (int i = 0; i < updates.length; i++) {
								String[] changes = updates[i].split(",");
								if (changes == null || changes.length != 2) {
									continue;
								}
								prefKeys[i] = changes[0];
								prefVers[i] = changes[1];
							}
							// The version key is read when the task runs, so it follows the city
							// current at that moment.
							SharedPrefTool.setValueArray(getContentConfigVersionKey(), prefKeys, prefVers);
						}
					}
				};
				// Runs on the app executor, so this method returns before the cache file and
				// versions are written.
				PublicInspectApp.getInstance().getExcutorService().execute(runnable);
			}
		}
		return result;
	}
	
	/**
	 * 保存内容配置
	 * 
	 * @param configInfo 内容配置信息
	 */
	private static boolean saveContentConfig(HashMap<String, ArrayList<ContentBO>> configInfo) {
		boolean result = false;
		
		// A null or empty map is never written and reports failure. This leaves any earlier cache
		// file in place.
		if (configInfo == null || configInfo.size() == 0) {
			return result;
		}

		// The file name follows the current city, not the city of the ContentBO entries.
		String cityCode = SysConfig.getNowcitycode();
		// 将内容配置转化为json
		JSONStringer json = new JSONStringer();
		try {
			// The JSON shape is
			// {"contentConfig":[{"navid":..,"content":[{id,name,type,value,dname,fid,lname,nid,citycode}]}]}.
			// parseContentConfig reads exactly these keys, so a change here must be mirrored
			// there.
			json.object();
			json.key("contentConfig");
			json.array(); // contentConfig

			for (Map.Entry<String, ArrayList<ContentBO>> navContent : configInfo.entrySet()) {
				String navid = navContent.getKey();
				json.object();
				json.key("navid").value(navid);
				json.key("content");
				json.array(); // content

				for (ContentBO bo : navContent.getValue()) {
					json.object();
					json.key("id").value(bo.getContentid());
					json.key("name").value(bo.getContentname());
					json.key("type").value(bo.getContenttype());
					json.key("value").value(bo.getContentvalue());
					json.key("dname").value(bo.getDisplayname());
					json.key("fid").value(bo.getFuncid());
					json.key("lname").value(bo.getLayoutname());
					json.key("nid").value(bo.getNavid());
					json.key("citycode").value(bo.getCityCode());
					json.endObject();
				}
				json.endArray(); // content
				json.endObject();
			}
			json.endArray(); // contentConfig
			json.endObject();
		} catch (Exception e) {
			Logger.error("[ContentDAO]", "内容配置构造json失败", e);
			return false;
		}

		// 加密
		DES des = new DES(1);
		String jsonStr;
		try {
			// The whole JSON text is encrypted and written as one string. loadCachedContentConfig
			// decrypts it with a DES built the same way.
			jsonStr = des.encrypt(json.toString());
		} catch (Exception e) {
			Logger.error("[ContentDAO]", "内容配置加密失败", e);
			return false;
		}
		
		// 保存为cache
		String cacheFilePath = Directory.FILE_CITY_CONFIG.toString() + cityCode + "content.config";
		// For city "3201" the file is FILE_CITY_CONFIG followed by "3201content.config".
		// getCachedContentVersions checks this same path.
		boolean saveSucc = FileUtil.saveStrToFile(jsonStr, cacheFilePath);
		if (!saveSucc) {
			Logger.error("[ContentDAO]", "保存配置文件为缓存文件失败");
			return false;
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 加载缓存的内容配置
	 * 
	 * @param cityCode 城市编码
	 * @return 内容配置信息，null表示没有缓存文件或者缓存文件读取失败
	 */
	private static HashMap<String, ArrayList<ContentBO>> loadCachedContentConfig(String cityCode) {
		HashMap<String, ArrayList<ContentBO>> result = null;
		
		DES des = new DES(1);
		String encrpredConfig;
		try {
			// A missing or empty file returns null, so callers fall through to the defaults.
			encrpredConfig = FileUtil.readFileContent(Directory.FILE_CITY_CONFIG + cityCode + "content.config");
			if (encrpredConfig == null || encrpredConfig.equals("")) {
				return result;
			}
			String decrpredConfig = des.decrypt(encrpredConfig);
			// Any read, decrypt or parse exception is logged and leaves result null. A JSON error
			// inside parseContentConfig also yields null.
			result = parseContentConfig(decrpredConfig);
		} catch (Exception e) {
			Logger.error("[ContentDAO]", "读取缓存内容配置失败，城市编码为" + cityCode, e);
		}
		return result;
	}
	
	/**
	 * 从json解析城市内容配置到对象
	 * 
	 * @param contentStr 内容配置字符串
	 * @return 成功返回不为null，失败返回为null
	 */
	private static HashMap<String, ArrayList<ContentBO>> parseContentConfig(String contentStr) {
		
		HashMap<String, ArrayList<ContentBO>> result = null;
		
		try {
			// Uses getString and getJSONArray, which throw on any missing key. One malformed entry
			// therefore discards the whole map instead of a single navigation.
			JSONObject json = new JSONObject(contentStr);
			JSONArray contentConfigArray = json.getJSONArray("contentConfig"); // 总内容配置
			result = new HashMap<String, ArrayList<ContentBO>>();
			for (int i = 0; i < contentConfigArray.length(); i++) {
				JSONObject subContentConfig = contentConfigArray.getJSONObject(i); // 总内容中的子内容配置
				// The outer "navid" becomes the map key, and each item's own "nid" is restored
				// separately into the ContentBO.
				String navid = subContentConfig.getString("navid"); // 导航id
				ArrayList<ContentBO> navContent = new ArrayList<ContentBO>(); // 某一个导航下的所有内容
				JSONArray subContentArray = subContentConfig.getJSONArray("content"); // 子内容配置数组
				for (int j = 0; j < subContentArray.length(); j++) {
					JSONObject oneContent = subContentArray.getJSONObject(j); // 一条子内容配置
					ContentBO bo = new ContentBO();
					bo.setContentid(oneContent.getString("id"));
					bo.setContentname(oneContent.getString("name"));
					bo.setContenttype(oneContent.getString("type"));
					bo.setContentvalue(oneContent.getString("value"));
					bo.setDisplayname(oneContent.getString("dname"));
					bo.setFuncid(oneContent.getString("fid"));
					bo.setLayoutname(oneContent.getString("lname"));
					bo.setNavid(oneContent.getString("nid"));
					bo.setCityCode(oneContent.getString("citycode"));
					navContent.add(bo);
				}
				result.put(navid, navContent);
			}
		} catch (JSONException e) {
			Logger.error("[ContentDAO]", "解析城市内容配置失败" + contentStr, e);
			return null;
		}
		
		return result;
	}
	
	/**
	 * 获取默认配置
	 * 
	 * @param cityCode 城市编码
	 * @return 默认内容配置
	 */
	public static HashMap<String, ArrayList<ContentBO>> getDefaultContentConfig(String cityCode) {
		// Only navigations "0" and "1" get entries, so a lookup of any other navigation key in the
		// default map returns null.
		HashMap<String, ArrayList<ContentBO>> result = new HashMap<String, ArrayList<ContentBO>>();
		
		// 首页
		ArrayList<ContentBO> shouyeContents = new ArrayList<ContentBO>();
		result.put(CONTENT_SHOUYE, shouyeContents);
		
		ContentBO shangbaoContent = new ContentBO();
		shangbaoContent.setCityCode(cityCode);
		// Home items use content ids "2", "3" and "4", with content values "1", "2" and "3", all
		// under function id "1".
		shangbaoContent.setContentid("2");
		shangbaoContent.setContentname("上报");
		shangbaoContent.setContenttype("default");
		shangbaoContent.setContentvalue("1");
		shangbaoContent.setDisplayname("");
		shangbaoContent.setFuncid("1");
		shangbaoContent.setLayoutname("shangbao");
		shangbaoContent.setNavid(CONTENT_SHOUYE);
		shouyeContents.add(shangbaoContent);
		
		ContentBO tousuContent = new ContentBO();
		tousuContent.setCityCode(cityCode);
		tousuContent.setContentid("3");
		tousuContent.setContentname("投诉");
		tousuContent.setContenttype("default");
		tousuContent.setContentvalue("2");
		tousuContent.setDisplayname("");
		tousuContent.setFuncid("1");
		tousuContent.setLayoutname("tousu");
		tousuContent.setNavid(CONTENT_SHOUYE);
		shouyeContents.add(tousuContent);
		
		ContentBO zixunContent = new ContentBO();
		zixunContent.setCityCode(cityCode);
		zixunContent.setContentid("4");
		zixunContent.setContentname("咨询");
		zixunContent.setContenttype("default");
		zixunContent.setContentvalue("3");
		zixunContent.setDisplayname("");
		zixunContent.setFuncid("1");
		zixunContent.setLayoutname("zixun");
		zixunContent.setNavid(CONTENT_SHOUYE);
		shouyeContents.add(zixunContent);
		
		// 分类
		ArrayList<ContentBO> fenleiContents = new ArrayList<ContentBO>();
		result.put(CONTENT_FENLEI, fenleiContents);
		
		// List order is the insertion order, so id "6" comes before id "5" here.
		ContentBO anjianContent = new ContentBO();
		anjianContent.setCityCode(cityCode);
		anjianContent.setContentid("6");
		anjianContent.setContentname("城管案件");
		anjianContent.setContenttype("default");
		anjianContent.setContentvalue("cg_anjian");
		anjianContent.setDisplayname("");
		anjianContent.setFuncid("6");
		anjianContent.setLayoutname("cg_anjian");
		anjianContent.setNavid(CONTENT_FENLEI);
		fenleiContents.add(anjianContent);
		
		ContentBO jiguanContent = new ContentBO();
		jiguanContent.setCityCode(cityCode);
		jiguanContent.setContentid("5");
		jiguanContent.setContentname("城管机关");
		jiguanContent.setContenttype("default");
		jiguanContent.setContentvalue("cg_jiguan");
		jiguanContent.setDisplayname("");
		jiguanContent.setFuncid("6");
		jiguanContent.setLayoutname("cg_jiguan");
		jiguanContent.setNavid(CONTENT_FENLEI);
		fenleiContents.add(jiguanContent);
		
		return result;
	}
	
	/* 以下是配置文件版本相关 */
	
	/**
	 * 内容配置版本号
	 */
	public static final String SP_CONTENT_CONFIG_VERSION = "contentConfigVersion";

	/**
	 * 获取内容配置文件key
	 * 
	 * @return 根据城市编码加上后缀的内容配置key
	 */
	private static final String getContentConfigVersionKey() {
		// For city "3201" the key is "contentConfigVersion3201", so each city keeps its own
		// versions.
		return SP_CONTENT_CONFIG_VERSION + SysConfig.getNowcitycode();
	}
	
	/**
	 * 返回所有导航内容版本号
	 * 
	 * @return 不为null
	 */
	private static final String[] getCachedContentVersions() {
		// 分部门版本号
		String[] result;
		String cityConfigCacheName = Directory.FILE_CITY_CONFIG + SysConfig.getNowcitycode() + "content.config";
		// Stored versions are sent only when the cache file exists, since otherwise there is no
		// cached content to merge newer items into.
		if (new File(cityConfigCacheName).exists()) {
			// The values are read with CONTENT_KEYS as the sub-keys, in the same order as the
			// NavName list built in getContentConfig.
			result = SharedPrefTool.getValueArray(getContentConfigVersionKey(), CONTENT_KEYS);
		} else {
			// One empty string per key keeps the version list the same length and order as the key
			// list in the request.
			String[] arr = new String[CONTENT_KEYS.length];
			for (int i = 0; i < CONTENT_KEYS.length; i++) {
				arr[i] = "";
			}
			result = arr;
		}
		return result;
	}
}
