// Stand-in for the old Baidu search SDK's MKSearch (not served). The map search service is a
// server: each search is sent as an HTTP GET to the app's own back end,
//   {SysConfig.getServerURL()}/mapsearch/<kind>?<params>   (UTF-8, URL-encoded),
// on a worker thread, and the JSON answer is handed to the MKSearchListener on the main thread.
//
// Kinds and parameters (coordinates always in degrees, "lat"/"lng"; absent values are left out):
//   poi             key, city                  (POI search in a city)
//   poi             key, lat, lng, radius      (POI search around a point, radius in metres)
//   poidetail       uid
//   reversegeocode  lat, lng
//   driving         startCity, startName, startLat, startLng, endCity, endName, endLat, endLng
//   walking         same as driving
//   transit         city, startName, startLat, startLng, endName, endLat, endLng
//   busline         city, uid                  (uid of a POI whose type is 2)
// Answer: a JSON object with "error" (0 or absent = found; 100 = nothing found; any other code is
// passed on as is) and, when found:
//   poi             {"pois":[POI...]}
//   poidetail       {}
//   reversegeocode  {"address":"..","district":"..","street":"..","pois":[POI...]}
//   driving/walking {"start":NODE,"plans":[{"routes":[ROUTE]}]}
//   transit         {"start":NODE,"plans":[{"routes":[ROUTE...],"lines":[{"tip":".."}...]}]}
//   busline         {"route":ROUTE}                       (steps are the stops)
//   POI   = {"uid":"..","name":"..","address":"..","lat":0.0,"lng":0.0,"type":0,"hasCaterDetails":false}
//   NODE  = {"name":"..","lat":0.0,"lng":0.0}             (absent: the node that was searched from)
//   ROUTE = {"tip":"..","steps":[{"lat":0.0,"lng":0.0,"content":".."}...]}
// Error codes made here: 2 = the server could not be reached or answered other than 200,
// 3 = the answer was not the JSON above.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import cn.com.pelrara.publicinspect.util.config.SysConfig;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKSearch {
	static final int ERROR_NETWORK_CONNECT = 2;
	static final int ERROR_NETWORK_DATA = 3;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	public void poiSearchInCity(String city, String key) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("key", key);
		p.put("city", city);
		search("poi", p, null, null);
	}

	public void poiSearchNearBy(String key, GeoPoint pt, int radius) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("key", key);
		putPoint(p, "", pt);
		p.put("radius", String.valueOf(radius));
		search("poi", p, null, null);
	}

	public void poiDetailSearch(String uid) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("uid", uid);
		search("poidetail", p, null, null);
	}

	public void reverseGeocode(GeoPoint pt) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		putPoint(p, "", pt);
		search("reversegeocode", p, pt, null);
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		search("driving", routeParams(startCity, start, endCity, end), null, start);
	}

	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		search("walking", routeParams(startCity, start, endCity, end), null, start);
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		Map<String, String> p = routeParams(null, start, null, end);
		p.put("city", city);
		search("transit", p, null, start);
	}

	public void busLineSearch(String city, String uid) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("city", city);
		p.put("uid", uid);
		search("busline", p, null, null);
	}

	private static Map<String, String> routeParams(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("startCity", startCity);
		p.put("startName", start == null ? null : start.name);
		putPoint(p, "start", start == null ? null : start.pt);
		p.put("endCity", endCity);
		p.put("endName", end == null ? null : end.name);
		putPoint(p, "end", end == null ? null : end.pt);
		return p;
	}

	private static void putPoint(Map<String, String> p, String prefix, GeoPoint pt) {
		if (pt == null)
			return;
		p.put(prefix.isEmpty() ? "lat" : prefix + "Lat", String.valueOf(pt.getLatitudeE6() / 1E6));
		p.put(prefix.isEmpty() ? "lng" : prefix + "Lng", String.valueOf(pt.getLongitudeE6() / 1E6));
	}

	/** Runs the request on a worker thread and delivers the answer on the main thread. */
	private void search(final String kind, final Map<String, String> params, final GeoPoint point,
			final MKPlanNode start) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				int error;
				try {
					JSONObject json = new JSONObject(get(kind, params));
					error = json.optInt("error", 0);
					if (error == 0)
						result = parse(kind, json, point, start);
				} catch (JSONException e) {
					error = ERROR_NETWORK_DATA;
				} catch (Exception e) {
					error = ERROR_NETWORK_CONNECT;
				}
				final Object answer = result;
				final int code = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(kind, answer, code);
					}
				});
			}
		}, "MKSearch-" + kind).start();
	}

	/** The answer of one search; also asked by the AMap search stand-ins (com.amap.api.services). */
	public static String get(String kind, Map<String, String> params) throws Exception {
		StringBuilder url = new StringBuilder(SysConfig.getServerURL()).append("/mapsearch/").append(kind);
		char sep = '?';
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null)
				continue;
			url.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			sep = '&';
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static Object parse(String kind, JSONObject json, GeoPoint point, MKPlanNode start) throws JSONException {
		if (kind.equals("poi")) {
			MKPoiResult r = new MKPoiResult();
			r.pois.addAll(pois(json.optJSONArray("pois")));
			return r;
		} else if (kind.equals("reversegeocode")) {
			MKAddrInfo r = new MKAddrInfo();
			r.type = 1;
			r.geoPt = point;
			r.strAddr = json.optString("address", "");
			r.addressComponents = new MKGeocoderAddressComponent();
			r.addressComponents.district = json.optString("district", "");
			r.addressComponents.street = json.optString("street", "");
			r.poiList = pois(json.optJSONArray("pois"));
			return r;
		} else if (kind.equals("driving") || kind.equals("walking")) {
			ArrayList<MKRoutePlan> list = new ArrayList<MKRoutePlan>();
			JSONArray plans = array(json, "plans");
			for (int i = 0; i < plans.length(); i++) {
				MKRoutePlan plan = new MKRoutePlan();
				JSONArray routes = array(plans.getJSONObject(i), "routes");
				for (int j = 0; j < routes.length(); j++)
					plan.routes.add(route(routes.getJSONObject(j)));
				list.add(plan);
			}
			if (kind.equals("driving")) {
				MKDrivingRouteResult r = new MKDrivingRouteResult();
				r.plans.addAll(list);
				r.start = node(json.optJSONObject("start"), start);
				return r;
			}
			MKWalkingRouteResult r = new MKWalkingRouteResult();
			r.plans.addAll(list);
			r.start = node(json.optJSONObject("start"), start);
			return r;
		} else if (kind.equals("transit")) {
			JSONArray plans = array(json, "plans");
			MKTransitRouteResult r = new MKTransitRouteResult();
			for (int i = 0; i < plans.length(); i++) {
				MKTransitRoutePlan plan = new MKTransitRoutePlan();
				JSONArray routes = array(plans.getJSONObject(i), "routes");
				for (int j = 0; j < routes.length(); j++)
					plan.routes.add(route(routes.getJSONObject(j)));
				JSONArray lines = array(plans.getJSONObject(i), "lines");
				for (int j = 0; j < lines.length(); j++) {
					MKLine line = new MKLine();
					line.tip = lines.getJSONObject(j).optString("tip", "");
					plan.lines.add(line);
				}
				r.plans.add(plan);
			}
			r.start = node(json.optJSONObject("start"), start);
			return r;
		} else if (kind.equals("busline")) {
			MKBusLineResult r = new MKBusLineResult();
			r.busRoute = route(json.getJSONObject("route"));
			return r;
		}
		return null;
	}

	private void deliver(String kind, Object result, int error) {
		if (listener == null)
			return;
		if (kind.equals("poi"))
			listener.onGetPoiResult((MKPoiResult) result, 0, error);
		else if (kind.equals("poidetail"))
			listener.onGetPoiDetailSearchResult(0, error);
		else if (kind.equals("reversegeocode"))
			listener.onGetAddrResult((MKAddrInfo) result, error);
		else if (kind.equals("driving"))
			listener.onGetDrivingRouteResult((MKDrivingRouteResult) result, error);
		else if (kind.equals("walking"))
			listener.onGetWalkingRouteResult((MKWalkingRouteResult) result, error);
		else if (kind.equals("transit"))
			listener.onGetTransitRouteResult((MKTransitRouteResult) result, error);
		else if (kind.equals("busline"))
			listener.onGetBusDetailResult((MKBusLineResult) result, error);
	}

	private static JSONArray array(JSONObject json, String name) {
		JSONArray a = json.optJSONArray(name);
		return a == null ? new JSONArray() : a;
	}

	private static GeoPoint point(JSONObject json) {
		if (!json.has("lat") || !json.has("lng"))
			return null;
		return new GeoPoint((int) Math.round(json.optDouble("lat") * 1E6), (int) Math.round(json.optDouble("lng") * 1E6));
	}

	private static ArrayList<MKPoiInfo> pois(JSONArray array) throws JSONException {
		ArrayList<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			MKPoiInfo poi = new MKPoiInfo();
			poi.uid = o.optString("uid", "");
			poi.name = o.optString("name", "");
			poi.address = o.optString("address", "");
			poi.pt = point(o);
			poi.ePoiType = o.optInt("type", 0);
			poi.hasCaterDetails = o.optBoolean("hasCaterDetails", false);
			list.add(poi);
		}
		return list;
	}

	private static MKRoute route(JSONObject json) throws JSONException {
		MKRoute route = new MKRoute();
		route.tip = json.optString("tip", "");
		JSONArray steps = array(json, "steps");
		for (int i = 0; i < steps.length(); i++) {
			MKStep step = new MKStep();
			step.point = point(steps.getJSONObject(i));
			step.content = steps.getJSONObject(i).optString("content", "");
			route.steps.add(step);
		}
		return route;
	}

	private static MKPlanNode node(JSONObject json, MKPlanNode searched) {
		if (json == null)
			return searched;
		MKPlanNode node = new MKPlanNode();
		node.name = json.optString("name", null);
		node.pt = point(json);
		return node;
	}
}
