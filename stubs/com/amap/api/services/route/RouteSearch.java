// Stand-in for the AMap search SDK's RouteSearch (AMap's server is the back end's map search here,
// see com.amap.api.services.core.MapSearchCall). The route between the two points of the query
// comes from
//   drive  /mapsearch/driving?startLat=&startLng=&endLat=&endLng=
//   walk   /mapsearch/walking?(the same)
//   bus    /mapsearch/transit?city=<city>&(the same)
// each answered route a list of steps, one point and one instruction each: leg i runs from the
// point of step i to that of step i+1 (the last leg is the arrival). For a bus route, the walks
// of the plan alternate with its bus lines (their steps the stops ridden through). The length of
// a path is that of its lines (great-circle); its time is the length at 30 km/h driving,
// 20 km/h by bus and 4.5 km/h walking. No route found gives a result without paths.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.MapSearchCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouteSearch {
	public static final int DrivingDefault = 0;
	public static final int BusDefault = 0;

	private static final double DRIVE_SPEED = 30 / 3.6;
	private static final double BUS_SPEED = 20 / 3.6;
	private static final double WALK_SPEED = 4.5 / 3.6;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int code);

		void onDriveRouteSearched(DriveRouteResult result, int code);

		void onWalkRouteSearched(WalkRouteResult result, int code);

		void onRideRouteSearched(RideRouteResult result, int code);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo fromAndTo;
		final String city;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
			this.city = city;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo) {
			this.fromAndTo = fromAndTo;
		}
	}

	private OnRouteSearchListener listener;

	/** Throws nothing here (AMap's own throws when its privacy consent is missing). */
	public RouteSearch(Context context) throws AMapException {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		new MapSearchCall<DriveRouteResult>() {
			@Override
			protected DriveRouteResult parse(JSONObject answer) throws JSONException {
				DriveRouteResult result = new DriveRouteResult();
				result.paths.addAll(paths(answer, DRIVE_SPEED));
				return result;
			}

			@Override
			protected void deliver(DriveRouteResult result, int code) {
				if (listener != null)
					listener.onDriveRouteSearched(result, code);
			}
		}.send("driving", params(query.fromAndTo));
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		new MapSearchCall<WalkRouteResult>() {
			@Override
			protected WalkRouteResult parse(JSONObject answer) throws JSONException {
				WalkRouteResult result = new WalkRouteResult();
				for (DrivePath route : paths(answer, WALK_SPEED)) {
					WalkPath path = new WalkPath();
					for (DriveStep step : route.getSteps())
						path.steps.add(new WalkStep(step.getPolyline()));
					path.distance = route.distance;
					path.duration = route.duration;
					result.paths.add(path);
				}
				return result;
			}

			@Override
			protected void deliver(WalkRouteResult result, int code) {
				if (listener != null)
					listener.onWalkRouteSearched(result, code);
			}
		}.send("walking", params(query.fromAndTo));
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		Map<String, String> params = params(query.fromAndTo);
		params.put("city", query.city);
		new MapSearchCall<BusRouteResult>() {
			@Override
			protected BusRouteResult parse(JSONObject answer) throws JSONException {
				BusRouteResult result = new BusRouteResult();
				JSONArray plans = array(answer, "plans");
				for (int i = 0; i < plans.length(); i++) {
					BusPath path = new BusPath();
					List<JSONObject> walks = objects(plans.getJSONObject(i), "routes");
					List<JSONObject> lines = objects(plans.getJSONObject(i), "lines");
					double walked = 0, ridden = 0;
					for (int j = 0; j < walks.size(); j++) {
						RouteBusWalkItem walk = walk(walks.get(j));
						for (WalkStep step : walk.getSteps())
							walked += length(step.getPolyline());
						RouteBusLineItem bus = null;
						if (j < lines.size()) {
							List<LatLonPoint> stops = new ArrayList<LatLonPoint>();
							for (JSONObject stop : objects(lines.get(j), "steps"))
								stops.add(point(stop));
							bus = new RouteBusLineItem(stops);
							ridden += length(stops);
						}
						path.steps.add(new BusStep(walk, bus));
					}
					path.distance = (float) (walked + ridden);
					path.duration = Math.round(walked / WALK_SPEED + ridden / BUS_SPEED);
					result.paths.add(path);
				}
				return result;
			}

			@Override
			protected void deliver(BusRouteResult result, int code) {
				if (listener != null)
					listener.onBusRouteSearched(result, code);
			}
		}.send("transit", params);
	}

	private static Map<String, String> params(FromAndTo fromAndTo) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		MapSearchCall.putPoint(params, "start", fromAndTo.from);
		MapSearchCall.putPoint(params, "end", fromAndTo.to);
		return params;
	}

	/** The paths of the plans of a driving or walking answer, timed at speed (m/s). */
	private static List<DrivePath> paths(JSONObject answer, double speed) throws JSONException {
		List<DrivePath> paths = new ArrayList<DrivePath>();
		for (JSONObject plan : objects(answer, "plans")) {
			DrivePath path = new DrivePath();
			for (JSONObject route : objects(plan, "routes"))
				for (JSONObject[] leg : legs(route))
					path.steps.add(new DriveStep(leg[0].optString("content"), line(leg)));
			for (DriveStep step : path.steps)
				path.distance += length(step.getPolyline());
			path.duration = Math.round(path.distance / speed);
			paths.add(path);
		}
		return paths;
	}

	private static RouteBusWalkItem walk(JSONObject route) throws JSONException {
		RouteBusWalkItem walk = new RouteBusWalkItem();
		for (JSONObject[] leg : legs(route))
			walk.steps.add(new WalkStep(line(leg)));
		return walk;
	}

	/** The legs of a route: each step with the next one (the last step alone). */
	private static List<JSONObject[]> legs(JSONObject route) throws JSONException {
		List<JSONObject> steps = objects(route, "steps");
		List<JSONObject[]> legs = new ArrayList<JSONObject[]>();
		for (int i = 0; i < steps.size(); i++)
			legs.add(i + 1 < steps.size() ? new JSONObject[] { steps.get(i), steps.get(i + 1) } : new JSONObject[] { steps.get(i) });
		return legs;
	}

	private static List<LatLonPoint> line(JSONObject[] leg) {
		List<LatLonPoint> line = new ArrayList<LatLonPoint>();
		for (JSONObject step : leg)
			line.add(MapSearchCall.point(step));
		return line;
	}

	private static List<JSONObject> objects(JSONObject json, String name) throws JSONException {
		JSONArray array = MapSearchCall.array(json, name);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static float length(List<LatLonPoint> line) {
		double metres = 0;
		for (int i = 1; i < line.size(); i++)
			metres += MapSearchCall.distance(line.get(i - 1), line.get(i));
		return (float) metres;
	}
}
