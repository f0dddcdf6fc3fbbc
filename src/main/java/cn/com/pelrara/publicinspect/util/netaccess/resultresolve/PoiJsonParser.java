/*
 * Parses JSON replies shaped as an object holding a ResultSet array, whose first entry holds a row
 * array. POIDataJsonParser turns each row into a PublicPOIBO, reading every field as the first
 * element of an array. POINumsJsonParser reads four count strings from a single row. Both return
 * null when ResultSet or row is empty, and an empty list when org.json throws a JSONException.
 */
package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PoiJsonParser {

	public static class POIDataJsonParser implements IBoListAssemler {

		public POIDataJsonParser() {

		}

		@Override
		public List<?> getBoList(String json) {
			List<PublicPOIBO> arraylist = null;
			JSONTokener jsonParser = new JSONTokener(json);
			arraylist = new ArrayList<PublicPOIBO>();

			try {
				// getJSONArray throws JSONException when ResultSet is absent, so that case ends in
				// the catch rather than in the empty-result branch.
				JSONObject person = (JSONObject) jsonParser.nextValue();
				JSONArray result = person.getJSONArray("ResultSet");
				JSONArray row = null;
				if (result != null && result.length() >= 1) {
					// Only the first ResultSet entry is read; any further entries are ignored.
					row = result.getJSONObject(0).getJSONArray("row");
					if (row != null && row.length() >= 1) {
						for (int i = 0; i < row.length(); i++) {
							JSONObject data = row.getJSONObject(i);
							System.out
									.println("-------------------开始构建自己的BO-----------------------");
							PublicPOIBO poibo = new PublicPOIBO();
							// Each field is an array and only index 0 is used, e.g. "PID":["42"]
							// gives the POI id "42". A missing key throws and ends the whole
							// parse.
							poibo.setPOIID(data.getJSONArray("PID").getString(
									0));
							poibo.setAddress(data.getJSONArray("ADR")
									.getString(0));
							poibo.setPOIType(data.getJSONArray("PT").getInt(0));
							poibo.setLatitude(data.getJSONArray("LAT")
									.getDouble(0));
							poibo.setLongitude(data.getJSONArray("LON")
									.getDouble(0));
							poibo.setSimpleDesp(data.getJSONArray("SD")
									.getString(0));
							poibo.setBelongTO(data.getJSONArray("BT")
									.getString(0));
							poibo.setPhoneNum(data.getJSONArray("P")
									.getString(0));
							poibo.setMediaPath(data.getJSONArray("M")
									.getString(0));
							// The multimedia object is built from the media path, so this step
							// must follow setMediaPath.
							if (poibo.getMediaPath() != null) {
								poibo.makeMutiMediaBo();
							}
							poibo.setLastUpdateTime(data.getJSONArray("LUT")
									.getString(0));
							poibo.setDetailDesp(data.getJSONArray("DD")
									.getString(0));

							arraylist.add(poibo);

						}
					} else {
						Logger.warn("[POIDataJsonParser]", "获取的ResultSet 为空");
						arraylist = null;
					}
				} else {
					Logger.warn("[POIDataJsonParser]", "获取的ResultSet 为空");
					arraylist = null;
				}
			} catch (JSONException e) {
				Logger.error("[POIDataJsonParser]",
						"解析POI信息失败:  " + e.getMessage());
				// A parse error discards rows already built and returns an empty list, which
				// differs from the null returned for an empty ResultSet.
				arraylist.clear();
			}

			return arraylist;
		}
	}

	public static class POINumsJsonParser implements IBoListAssemler {

		public POINumsJsonParser() {

		}

		@Override
		public List<?> getBoList(String json) {

			JSONTokener jsonParser = new JSONTokener(json);
			List<String> specialEventNums = new ArrayList<String>();
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();

				JSONArray result = person.getJSONArray("ResultSet");
				JSONArray numsContainer;
				if (result != null && result.length() >= 1) {
					numsContainer = result.getJSONObject(0).getJSONArray("row");
					if (numsContainer != null && numsContainer.length() >= 1) {
						// Counts are taken only when exactly one row exists; with two or more rows
						// the list comes back empty.
						if (numsContainer.length() == 1) {
							JSONObject data = numsContainer.getJSONObject(0);
							// The order N0 to N3 fixes the list index of each count, N0 at index
							// 0.
							specialEventNums.add(data.getJSONArray("N0")
									.getString(0));
							specialEventNums.add(data.getJSONArray("N1")
									.getString(0));
							specialEventNums.add(data.getJSONArray("N2")
									.getString(0));
							specialEventNums.add(data.getJSONArray("N3")
									.getString(0));
						}
					} else {
						Logger.warn("[POINumsJsonParser]", "获取的ResultSet 为空");
						specialEventNums = null;
					}
				} else {
					Logger.warn("[POINumsJsonParser]", "获取的ResultSet 为空");
					specialEventNums = null;
				}
			} catch (JSONException e) {
				Logger.error("[POINumsJsonParser]",
						"解析POI数量信息失败:  " + e.getMessage());
				specialEventNums.clear();
			}

			return specialEventNums;
		}
	}
}
