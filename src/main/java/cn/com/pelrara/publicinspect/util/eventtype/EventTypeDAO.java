package cn.com.pelrara.publicinspect.util.eventtype;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地库中的字典：事件大类(MainType)、小类(SubType)，以及区县(District)、街道(Street)、社区(Community)。
 * 各表都有 ID 和 Name 列；SubType 以 MainTypeID（及 EventTypeID）、Street 以 DistrictID、
 * Community 以 DistrictID 和 StreetID 归属上级。
 */
public class EventTypeDAO {

	private static final String TAG = "[EventTypeDAO]";
	private static final String[] ID_NAME = new String[] { "ID", "Name" };

	/**
	 * 查询一张表的若干列，每行为 列名→值 的 Map
	 *
	 * @param where 查询条件，空串或null为全部
	 */
	public static ArrayList<HashMap<String, String>> getTypeList(String table, String[] cols, String where) {
		return query(table, cols, where == null || where.trim().length() == 0 ? null : where, null);
	}

	public static String getSubTypeName(String subTypeID) {
		return nameOf("SubType", subTypeID);
	}

	public static String getDistrictNameByID(int id) {
		return nameOf("District", String.valueOf(id));
	}

	public static String getStreetNameByID(int id) {
		return nameOf("Street", String.valueOf(id));
	}

	public static String getCommunityNameByID(int id) {
		return nameOf("Community", String.valueOf(id));
	}

	public ArrayList<HashMap<String, String>> getDistrictList() {
		return query("District", ID_NAME, null, null);
	}

	public ArrayList<HashMap<String, String>> getStreetList(String districtID) {
		return query("Street", ID_NAME, "DistrictID = ?", new String[] { districtID });
	}

	public ArrayList<HashMap<String, String>> getCommunityList(String districtID, String streetID) {
		return query("Community", ID_NAME, "DistrictID = ? AND StreetID = ?", new String[] { districtID, streetID });
	}

	/**
	 * 某大类下的小类
	 *
	 * @param eventTypeID 事件分类编号，null 为不限
	 * @param mainTypeID  大类编号
	 */
	public ArrayList<HashMap<String, String>> getSubTypeList(String eventTypeID, String mainTypeID) {
		if (eventTypeID == null) {
			return query("SubType", ID_NAME, "MainTypeID = ?", new String[] { mainTypeID });
		}
		return query("SubType", ID_NAME, "MainTypeID = ? AND EventTypeID = ?", new String[] { mainTypeID, eventTypeID });
	}

	/**
	 * 个人所在的区县、街道、社区名称：一行，键为 DistrictName、StreetName、CommunityName；
	 * 区县查不到（未填写）时为空列表
	 */
	public ArrayList<HashMap<String, String>> getName(int districtID, int streetID, int communityID) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String district = getDistrictNameByID(districtID);
		if (district.length() > 0) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("DistrictName", district);
			row.put("StreetName", getStreetNameByID(streetID));
			row.put("CommunityName", getCommunityNameByID(communityID));
			list.add(row);
		}
		return list;
	}

	/**
	 * 按 ID 取名称；没有该行时返回""
	 */
	private static String nameOf(String table, String id) {
		ArrayList<HashMap<String, String>> rows = query(table, new String[] { "Name" }, "ID = ?", new String[] { id });
		if (rows.isEmpty() || rows.get(0).get("Name") == null) {
			return "";
		}
		return rows.get(0).get("Name");
	}

	private static ArrayList<HashMap<String, String>> query(String table, String[] cols, String selection, String[] args) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
			cursor = db.query(table, cols, selection, args, null, null, null);
			while (cursor.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < cols.length; i++) {
					row.put(cols[i], cursor.getString(i));
				}
				list.add(row);
			}
		} catch (Exception e) {
			Logger.error(TAG, "查询" + table + "失败", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
