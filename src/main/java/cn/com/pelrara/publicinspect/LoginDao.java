/*
 * Sends two XML login requests through DataAccessFacade and unpacks each CommonResult into a
 * HashMap under constant keys. getLoginRes goes to SysConfig.pelraraURL with client, config and
 * city-list versions and returns the version comparison, city list and system config. publicLogin
 * goes to the facade's default server and returns its data list, grouped by groupID when
 * SysConfig.isZY() holds. The city list is cached as DES-encrypted JSON, and saveCityList and
 * getCachedCityList must agree on its field names. login gathers the stored name, phone and device
 * id and calls getLoginRes without using its result.
 */
package cn.com.pelrara.publicinspect;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.home.ChooseCityActivity.CityBo;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.DES;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 工具类：用于登录服务器及缓存城市列表
 */
public class LoginDao {

	public final static String ERRORCODE = "errorCode";

	/**
	 * Used both as the result-map key in getLoginRes and as the array key inside the cached
	 * city-list JSON.
	 */
	public static final String CITY_LIST = "cityList";
	public static final String ODATA_LIST = "oDataList";
	/**
	 * File name under Directory.CACHE_CITYLIST, shared by saveCityList and getCachedCityList.
	 */
	public static String CITY_LIST_CACHE_NAME = "citylist.pelrara";
	public static final String UPDATE_LIST = "updateList";

	public static String SYSCONFIG_MAP = "sysconfigmap";
	/**
	 * 客户端登录接口：包括版本比对、城市列表和系统配置信息
	 * 
	 * @param personName
	 *            ：登录名
	 * @param cellPhone
	 *            ：电话
	 * @param imei
	 *            ：手机序列号
	 * @param remark
	 *            ：备注
	 * @param versions
	 *            ：顺序：客户端版本号；系统配置信息版本号；城市列表版本号
	 * @return HashMap<String,Object> 若错误 包括 errorCode：错误码，errorDesc：错误描述
	 *         若正确也包括 errorCode：错误码，errorDesc：错误描述 updateList：版本比对列表
	 *         cityList：城市列表 sysconfigmap：系统配置信息
	 */
	public static HashMap<String, Object> getLoginRes(String personName,
			String cellPhone, String imei, String remark, String... versions) {

		HashMap<String, Object> result = null;
		CommonResult cr = null;
		String clientVer = "";
		String cityListVer = "";
		String configVer = "";
		String[] tempVers = new String[] { "", "", "" };
		// Null or empty versions return null, which callers can tell apart from the non-null map
		// returned on a server failure. With fewer than three versions, the missing ones stay "".
		// For example, ("1.2") gives clientVer "1.2", configVer "" and cityListVer "". tempVers
		// has three slots, so at most three versions can be passed.
		if (versions != null && versions.length >= 1) {
			for (int i = 0; i < versions.length; i++) {
				tempVers[i] = versions[i];
			}
		} else {
			return null;
		}
		result = new HashMap<String, Object>();
		clientVer = tempVers[0];
		configVer = tempVers[1];
		cityListVer = tempVers[2];
		// 请求服务
		String requeststr = "<?xml version='1.0' encoding='gb2312'?>"
				+ "<request><function name='loginPelrara'/>" + "<params>"
				+ "<personName>" + escapeXml(personName) + "</personName>" + "<cellPhone>"
				+ escapeXml(cellPhone) + "</cellPhone>" + "<password></password>"
				+ "<imei>" + escapeXml(imei) + "</imei>" + "<clientVer>" + clientVer
				+ "</clientVer>" + "<remark>" + escapeXml(remark) + "</remark>"
				+ "<configVer>" + configVer + "</configVer>" + "<cityListVer>"
				+ cityListVer + "</cityListVer>" + "</params></request>";
		// This call goes to pelraraURL, unlike publicLogin, which uses the facade's default server.
		cr = DataAccessFacade.getInstance().requestServer(requeststr,
				SysConfig.pelraraURL);
		// When cr is null, the map is returned empty, with no errorCode entry.
		if (cr != null) {
			result.put(ERRORCODE, cr.getErrorCode());
			result.put("errorDesc", cr.getErrorDesc());
			if (cr.getErrorCode() == CommonResult.CODE_SUCCESS) {// 正确加载结果
				List list = cr.getBoList("LoginPelrara");
				// The three lists are stored only when exactly three come back, in the order
				// comparison, city list, config. Otherwise only errorCode and errorDesc are
				// present.
				if (list != null && list.size() == 3) {
					result.put(UPDATE_LIST, list.get(0));// 版本比对
					result.put(CITY_LIST, list.get(1));// 城市列表
					result.put(SYSCONFIG_MAP, list.get(2));// 解析系统配置信息
				}

			}
		} else {// 公司服务器异常
			Logger.error("[LoginDao]", " 登录公司服务器异常,commonResult为空");
		}
		return result;
	}

	/**
	 * 城市登录接口
	 * 
	 * @param personName
	 * @param cellPhone
	 * @param imei
	 * @param remark
	 * @param pinspectCityVer
	 *            ： 模块版本
	 * @return
	 */
	public static HashMap<String, Object> publicLogin(String personName,
			String cellPhone, String imei, String remark,
			String pinspectCityVer) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		String requeststr = "<?xml version='1.0' encoding='gb2312'?>"
				+ "<request><function name='publicLogin'/>" + "<params>"
				+ "<personName>" + escapeXml(personName) + "</personName>" + "<cellPhone>"
				+ escapeXml(cellPhone) + "</cellPhone>" + "<password>" + "" + "</password>"
				+ "<imei>" + escapeXml(imei) + "</imei>" + "<clientVer>"
				+ (pinspectCityVer == null ? "" : pinspectCityVer)
				+ "</clientVer>" + "<remark>" + escapeXml(remark) + "</remark>"
				+ "</params></request>";
		CommonResult cr = DataAccessFacade.getInstance().requestServer(
				requeststr);
		if (cr != null) {
			// This method's result keys are "nCode" and "data", not the ERRORCODE and "errorDesc"
			// keys that getLoginRes uses.
			result.put("nCode", cr.getErrorCode());
			result.put("data", cr.getErrorDesc());
			if (cr.getErrorCode() == CommonResult.CODE_SUCCESS) {// 正确加载结果
				List list = null;
				// Group ids become String keys, so groupIDs 1, 1, 2 give {"1":[a,b],"2":[c]}. The
				// map is wrapped in a one-element list, so ODATA_LIST holds a list in both
				// branches.
				if (SysConfig.isZY() ) {
					List dataList = cr.getDataList(NameValueBO.getMapProcessor());
					
					// 分组
					Map groupMap = new HashMap();
					for (int i = 0; i < dataList.size(); i++) {
						NameValueBO nameValue = (NameValueBO) dataList.get(i);
						int groupID = nameValue.getGroupID();
						List groupList;
						if (!groupMap.containsKey("" + groupID)) {
							groupList = new ArrayList();
							groupMap.put("" + groupID, groupList);
						} else {
							groupList = (List) groupMap.get("" + groupID);
						}
						groupList.add(nameValue);
					}
					list = new ArrayList();
					list.add(groupMap);
				} else {
					list = cr.getBoList("PublicLogin");
				}
				
				
				// In the isZY branch the list always has one element, even when the grouped map is
				// empty, so ODATA_LIST is always set there.
				if (null != list && list.size() > 0)
					result.put(ODATA_LIST, list);

			}
		} else {// 城市服务器异常
			Logger.error("[LoginDao]", " 登录城市服务器异常,commonResult为空");
		}
		return result;
	}

	/**
	 * 转义XML特殊字符，null原样返回
	 */
	private static String escapeXml(String value) {
		// Callers concatenate the result into the request, so a null argument is written as the
		// text "null" inside the element.
		if (value == null) {
			return null;
		}
		// "&" is replaced first. Done later, it would re-escape the entities just produced, so "<"
		// would become "&amp;lt;" instead of "&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * 保存城市列表文件
	 * 
	 * @param curList
	 * @return
	 */
	public static boolean saveCityList(List<CityBo> curList) {
		boolean result = false;
		String citiesStr;
		// A null list, a JSON build failure or an encryption or file failure all report false.
		if (curList != null) {
			citiesStr = buildCityListJson(curList);
		} else {
			return result;
		}
		if (citiesStr != null) {
			// 加密
			DES des = new DES(1);
			String jsonStr = null;
			try {
				jsonStr = des.encrypt(citiesStr);
				// True only when FileUtil.saveStrToFile reports success.
				result = FileUtil.saveStrToFile(jsonStr, Directory.CACHE_CITYLIST + CITY_LIST_CACHE_NAME);
			} catch (Exception e) {
				Logger.error("[LoginDao]", "城市列表json加密失败", e);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 构造城市列表json字符串
	 * 
	 * @param curList 城市列表对象
	 * @return 转化后的json字符串
	 */
	private static String buildCityListJson(List<CityBo> curList) {
		String result = null;
		JSONStringer json = new JSONStringer();
		try {
			// Writes {"cityList":[{name,code,hot,senior,grade,lname}]}, the same keys that
			// getCachedCityList reads back.
			json.object();
			json.key(CITY_LIST);
			json.array();
			for (CityBo cityBo : curList) {
				json.object();
				json.key("name").value(cityBo.getCityName());
				json.key("code").value(cityBo.getCityCode());
				json.key("hot").value(cityBo.isHot());
				json.key("senior").value(cityBo.getSeniorCode());
				json.key("grade").value(cityBo.getAreaGrade());
				json.key("lname").value(cityBo.getLocateName());
				json.endObject();
			}
			json.endArray();
			json.endObject();
			result = json.toString();
		} catch (JSONException e) {
			Logger.error("[LoginDao]", "城市列表转化为json失败", e);
			result = null;
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 获取缓存中的城市列表信息
	 * 
	 * @return 城市列表信息，null代表读取缓存失败
	 */
	public static List<CityBo> getCachedCityList() {
		List<CityBo> result = null;
		String cityListJsonStr = null;
		try {
			// An IOException and any other exception get different log messages, but both leave
			// the JSON string null, so the method returns null.
			String encrpredConfig = FileUtil.readFileContent(Directory.CACHE_CITYLIST + CITY_LIST_CACHE_NAME);
			DES des = new DES(1);
			cityListJsonStr = des.decrypt(encrpredConfig);
		} catch (IOException e) {
			Logger.error("[LoginDao]", "[getCachedCityList]" + "读取城市缓存文件失败", e);
		} catch (Exception e) {
			Logger.error("[LoginDao]", "[getCachedCityList]" + "城市缓存文件解密失败", e);
		}
		if (cityListJsonStr == null || cityListJsonStr.equalsIgnoreCase("")) {
			return result;
		}
		JSONArray cityListJsonArray;
		try {
			// One city missing any key throws JSONException, which discards the whole list and
			// returns null.
			JSONObject cityListJson = new JSONObject(cityListJsonStr);
			cityListJsonArray = cityListJson.getJSONArray(CITY_LIST);
			result = new ArrayList<CityBo>();
			for (int i = 0; i < cityListJsonArray.length(); i++) {
				CityBo cityBo = new CityBo();
				JSONObject cityJson = cityListJsonArray.getJSONObject(i);
				cityBo.setCityCode(cityJson.getString("code"));
				cityBo.setCityName(cityJson.getString("name"));
				cityBo.setHot(cityJson.getBoolean("hot"));
				cityBo.setSeniorCode(cityJson.getString("senior"));
				cityBo.setAreaGrade(cityJson.getString("grade"));
				cityBo.setLocateName(cityJson.getString("lname"));
				result.add(cityBo);
			}
		} catch (JSONException e) {
			Logger.error("[LoginDao]", "[getCachedCityList]" + "城市列表缓存json解析失败", e);
			result = null;
		}
		
		return result;
	}

	public static void login(Context context) {
		InfoPersonalDAO infoPersonalDao = new InfoPersonalDAO();
		// Empty or null name and phone values stay "", so the request still carries empty
		// elements.
		InfoPersonalBO bo = InfoPersonalDAO.queryCurinfoPersonal();
		String userName = "";
		String telPhone = "";
		if (null != bo && null != bo.getName() && !"".equalsIgnoreCase(bo.getName()))
			userName = bo.getName();
		if (null != bo && null != bo.getTelPhone() && !"".equalsIgnoreCase(bo.getTelPhone()))
			telPhone = bo.getTelPhone();
		
		String imei="";
		// Any exception while reading the device id is swallowed, and imei stays "".
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}catch(Exception e){}
				
		// The argument order matches getLoginRes: client version, system config version, then city
		// list version.
		String clientVersion = SysConfig.curAPKVersion;
		String sysVer = SysConfig.getVerByKey("curSysCfgVer");
		String cityVer = SysConfig.getVerByKey("curCityListVer");
		getLoginRes(userName, telPhone, imei, "", clientVersion, sysVer, cityVer);
	}

}
