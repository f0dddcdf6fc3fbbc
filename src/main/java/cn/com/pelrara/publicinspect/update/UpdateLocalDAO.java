package cn.com.pelrara.publicinspect.update;

import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;

/**
 * 本地版本号：the versions of the installed update items, kept in SharedPreferences per city under
 * the key APK_VERSION_ID (the same files LawActivity and UpdateService read: SP_CUR_RULE,
 * SP_CUR_EVENTTYPE_RULE, SP_CUR_UPDATESQL_RULE + city code). They are sent as names/versions to
 * getUpdateItems / getUpdateItemsPelrara, which answer the items that have a newer version.
 */
public class UpdateLocalDAO {

	/** Version of the installed map tiles, "" while none is installed. */
	public static String mapVersion = "";

	private static final String VERSION_KEY = "APK_VERSION_ID";

	/** Data items whose versions are checked against the city server. */
	private static final String[] DATA_NAMES = { UpdateItemBO.NAME_RULE, UpdateItemBO.NAME_EVENTTYPE,
			UpdateItemBO.NAME_UPDATESQL, UpdateItemBO.NAME_EXTENDSQL, UpdateItemBO.NAME_MAP };

	/**
	 * @param type 0: the client itself (name apk, the running version); 1: the data items
	 * @return name = item name, value = local version ("0" when never installed)
	 */
	public static ArrayList<NameValueBO> getLocalVersionsFromSP(String cityCode, int type) {
		ArrayList<NameValueBO> versions = new ArrayList<NameValueBO>();
		if (type == 0) {
			versions.add(new NameValueBO(UpdateItemBO.NAME_APK, SysConfig.curAPKVersion));
			return versions;
		}
		for (String name : DATA_NAMES) {
			String version = SharedPrefTool.getValue(spName(name, cityCode), VERSION_KEY, "");
			if (UpdateItemBO.NAME_MAP.equals(name)) {
				mapVersion = version;
			}
			versions.add(new NameValueBO(name, "".equals(version) ? "0" : version));
		}
		return versions;
	}

	/** Records the version of an item once it has been installed, for the current city. */
	public static void saveVersion(UpdateItemBO item) {
		String version = item.getVersion() == null ? "" : item.getVersion();
		SharedPrefTool.setValue(spName(item.getName(), SysConfig.getNowcitycode()), VERSION_KEY, version);
		if (UpdateItemBO.NAME_MAP.equalsIgnoreCase(item.getName())
				|| UpdateItemBO.TYPE_MAP.equalsIgnoreCase(item.getType())) {
			mapVersion = version;
		}
	}

	private static String spName(String itemName, String cityCode) {
		String city = cityCode == null ? "" : cityCode;
		if (UpdateItemBO.NAME_RULE.equalsIgnoreCase(itemName)) {
			return SPKeys.SP_CUR_RULE + city;
		} else if (UpdateItemBO.NAME_EVENTTYPE.equalsIgnoreCase(itemName)) {
			return SPKeys.SP_CUR_EVENTTYPE_RULE + city;
		} else if (UpdateItemBO.NAME_UPDATESQL.equalsIgnoreCase(itemName)) {
			return SPKeys.SP_CUR_UPDATESQL_RULE + city;
		}
		return "SP_CUR_" + (itemName == null ? "" : itemName.toUpperCase()) + city;
	}
}
