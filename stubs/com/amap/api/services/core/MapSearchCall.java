// Not an AMap class: the part shared by the AMap search stand-ins (PoiSearch, Inputtips,
// GeocodeSearch, RouteSearch). AMap's search server can't be had here; as the Baidu search
// stand-in does (com.baidu.mapapi.search.MKSearch, whose request this reuses), each search is an
// HTTP GET of the back end's map search, {SysConfig.getServerURL()}/mapsearch/<kind>?<params>
// (kinds, parameters and answers: see MKSearch and cn.com.pelrara.backend.MapSearchHandler), on a
// worker thread; the result reaches the listener on the main thread with AMap's result code:
//   1000 (CODE_AMAP_SUCCESS) an answer: the places or route found, or, when the search found
//        nothing ({"error":100}), an empty result, as AMap answers such a search;
//   1806 the back end could not be reached; 1101 its answer was not JSON; another error as is.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class MapSearchCall<T> {
	private static final int NOT_FOUND = 100;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** The result of an answer (a found one or the {"error":100} of nothing found). */
	protected abstract T parse(JSONObject answer) throws JSONException;

	protected abstract void deliver(T result, int code);

	public void send(final String kind, final Map<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				T result = null;
				int code;
				try {
					JSONObject answer = new JSONObject(MKSearch.get(kind, params));
					int error = answer.optInt("error", 0);
					code = error == 0 || error == NOT_FOUND ? AMapException.CODE_AMAP_SUCCESS : error;
					if (code == AMapException.CODE_AMAP_SUCCESS)
						result = parse(answer);
				} catch (JSONException e) {
					code = 1101;
				} catch (Exception e) {
					code = 1806;
				}
				final T found = result;
				final int resultCode = code;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						deliver(found, resultCode);
					}
				});
			}
		}, "AMapSearch-" + kind).start();
	}

	public static JSONArray array(JSONObject json, String name) {
		JSONArray a = json.optJSONArray(name);
		return a == null ? new JSONArray() : a;
	}

	public static LatLonPoint point(JSONObject json) {
		return new LatLonPoint(json.optDouble("lat"), json.optDouble("lng"));
	}

	public static void putPoint(Map<String, String> params, String prefix, LatLonPoint point) {
		if (point == null)
			return;
		params.put(prefix.isEmpty() ? "lat" : prefix + "Lat", String.valueOf(point.getLatitude()));
		params.put(prefix.isEmpty() ? "lng" : prefix + "Lng", String.valueOf(point.getLongitude()));
	}

	/** Metres between two points (the Baidu stand-in's great-circle distance). */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		return DistanceUtil.getDistance(geoPoint(a), geoPoint(b));
	}

	private static GeoPoint geoPoint(LatLonPoint p) {
		return new GeoPoint((int) Math.round(p.getLatitude() * 1E6), (int) Math.round(p.getLongitude() * 1E6));
	}
}
