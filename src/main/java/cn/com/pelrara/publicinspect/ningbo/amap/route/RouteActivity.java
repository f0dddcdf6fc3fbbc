/*
 * Shows a route between two points passed in the intent, with buttons to switch between driving,
 * bus and walking. Each button starts an asynchronous search on one shared RouteSearch. The
 * matching callback flattens the first path's step polylines into one point list and hands it to
 * showRoute, which redraws the map and the distance and time summary. A driving search runs at
 * start. The static drawRoute and toLatLng are also used by the navigation page.
 */
package cn.com.pelrara.publicinspect.ningbo.amap.route;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.amap.util.ToastUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划：从 startPoint 到 endPoint（LatLonPoint），可选驾车、公交（在 cityName 内）、步行，
 * 在地图上画出第一条方案并显示距离和用时。由停车诱导和周边查询的“路线”按钮打开。
 */
public class RouteActivity extends Activity implements RouteSearch.OnRouteSearchListener {

	private MapView mapView;
	private AMap aMap;
	private TextView summaryView;
	private RouteSearch routeSearch;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	/**
	 * Passed to the bus query as its city; the driving and walking queries do not use it.
	 */
	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		startPoint = intent.getParcelableExtra("startPoint");
		endPoint = intent.getParcelableExtra("endPoint");
		cityName = intent.getStringExtra("cityName");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout modes = new LinearLayout(this);
		// The three buttons split the row equally, each with width 0 and weight 1.
		modes.addView(modeButton("驾车", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDrive();
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		modes.addView(modeButton("公交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBus();
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		modes.addView(modeButton("步行", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchWalk();
			}
		}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(modes);
		summaryView = new TextView(this);
		root.addView(summaryView);
		mapView = new MapView(this);
		root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// Returning here leaves routeSearch null, which turns all three buttons into no-ops.
		if (startPoint == null || endPoint == null) {
			summaryView.setText("缺少起点或终点");
			return;
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(startPoint), 14));
		try {
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
		} catch (AMapException e) {
			summaryView.setText(e.getErrorMessage());
			return;
		}
		searchDrive();
	}

	private Button modeButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	private void searchDrive() {
		// Guards the cases where onCreate returned before routeSearch was built.
		if (routeSearch == null)
			return;
		summaryView.setText("正在规划驾车路线...");
		// Results for every mode come back to this activity. If the user switches modes before a
		// reply arrives, whichever reply comes last is the route shown.
		routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo(),
				RouteSearch.DrivingDefault, null, null, ""));
	}

	private void searchBus() {
		if (routeSearch == null)
			return;
		summaryView.setText("正在规划公交路线...");
		routeSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo(),
				RouteSearch.BusDefault, cityName, 0));
	}

	private void searchWalk() {
		if (routeSearch == null)
			return;
		summaryView.setText("正在规划步行路线...");
		routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo()));
	}

	private RouteSearch.FromAndTo fromAndTo() {
		return new RouteSearch.FromAndTo(startPoint, endPoint);
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
			// An error code shows a general failure text plus a toast built from the code. An
			// empty result shows a message for that mode and leaves any earlier drawing on the
			// map.
			failed(errorCode);
		} else if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			summaryView.setText("没有找到驾车路线");
		} else {
			DrivePath path = result.getPaths().get(0);
			List<LatLonPoint> points = new ArrayList<LatLonPoint>();
			for (DriveStep step : path.getSteps())
				points.addAll(step.getPolyline());
			showRoute(points, path.getDistance(), path.getDuration());
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
			failed(errorCode);
		} else if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			summaryView.setText("没有找到公交路线");
		} else {
			BusPath path = result.getPaths().get(0);
			List<LatLonPoint> points = new ArrayList<LatLonPoint>();
			// A bus step can carry a walking leg and a bus line, and either may be missing; the
			// walking points are added before the line's.
			for (BusStep step : path.getSteps()) {
				if (step.getWalk() != null)
					for (WalkStep walk : step.getWalk().getSteps())
						points.addAll(walk.getPolyline());
				if (step.getBusLine() != null)
					points.addAll(step.getBusLine().getPolyline());
			}
			showRoute(points, path.getDistance(), path.getDuration());
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
			failed(errorCode);
		} else if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			summaryView.setText("没有找到步行路线");
		} else {
			WalkPath path = result.getPaths().get(0);
			List<LatLonPoint> points = new ArrayList<LatLonPoint>();
			for (WalkStep step : path.getSteps())
				points.addAll(step.getPolyline());
			showRoute(points, path.getDistance(), path.getDuration());
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
	}

	private void failed(int errorCode) {
		summaryView.setText("路线规划失败");
		ToastUtil.showerror(this, errorCode);
	}

	/** 清掉上一条路线，画起终点和路线，显示“距离…米，约…分钟”。 */
	private void showRoute(List<LatLonPoint> points, float distance, long seconds) {
		drawRoute(aMap, startPoint, endPoint, points);
		// Distance is rounded to whole meters and duration to whole minutes, with a floor of 1.
		// For example, 90 s gives round(1.5) = 2 minutes, while 20 s gives round(0.33) = 0 and is
		// shown as 1.
		summaryView.setText("距离" + Math.round(distance) + "米，约" + Math.max(1, Math.round(seconds / 60f)) + "分钟");
	}

	/** 在地图上画起点、终点两个标记和经过 points 的路线（导航页也用）。 */
	public static void drawRoute(AMap map, LatLonPoint start, LatLonPoint end, List<LatLonPoint> points) {
		// Clearing first removes the previous route and markers, so switching modes replaces the
		// drawing instead of adding to it.
		map.clear();
		map.addMarker(new MarkerOptions().position(toLatLng(start)).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		map.addMarker(new MarkerOptions().position(toLatLng(end)).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		// Draws a blue line of width 12 with alpha 200 out of 255, so it is partly see-through.
		PolylineOptions line = new PolylineOptions().width(12).color(Color.argb(200, 3, 145, 255));
		// Points are joined in list order, so the caller's ordering is the path that is drawn.
		for (LatLonPoint p : points)
			line.add(toLatLng(p));
		map.addPolyline(line);
	}

	/**
	 * Converts the search API's point type to the map API's LatLng; the point must not be null.
	 */
	public static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs each activity lifecycle call forwarded to it.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
