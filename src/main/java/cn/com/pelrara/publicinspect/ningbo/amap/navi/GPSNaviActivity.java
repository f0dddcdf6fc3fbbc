/*
 * Plans a driving route between the two points passed in the intent, draws its first path on the
 * map, then follows the device location to give guidance. The route search is asynchronous. Its
 * callback stores the steps, draws them and only then starts location updates, so
 * onLocationChanged has steps to work with. Each location fix recenters the map and shows the
 * instruction of the step owning the nearest route point, plus the straight-line distance left.
 * Location updates stop once the device is within the arrival distance. MapView lifecycle calls
 * are forwarded from the activity's own.
 */
package cn.com.pelrara.publicinspect.ningbo.amap.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.amap.route.RouteActivity;
import cn.com.pelrara.publicinspect.ningbo.amap.util.ToastUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车导航：规划 startPoint 到 endPoint 的驾车路线并画在地图上，之后每 2 秒定位一次，
 * 跟随当前位置，显示离当前位置最近那一段的行驶提示和到终点的直线距离，进入终点 30 米内提示到达。
 */
public class GPSNaviActivity extends Activity implements RouteSearch.OnRouteSearchListener, AMapLocationListener {

	/** 离终点多少米以内算到达 */
	private static final float ARRIVE_DISTANCE = 30;

	private MapView mapView;
	private AMap aMap;
	private TextView guideView;
	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	/**
	 * Null until a route arrives; location fixes are ignored while it is null.
	 */
	private List<DriveStep> steps;
	/**
	 * Created only after a route is found, so it may stay null for the activity's whole life.
	 */
	private AMapLocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		startPoint = intent.getParcelableExtra("startPoint");
		endPoint = intent.getParcelableExtra("endPoint");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		guideView = new TextView(this);
		root.addView(guideView);
		mapView = new MapView(this);
		root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// Without both points no search is made and location never starts, but the map still gets
		// its lifecycle calls.
		if (startPoint == null || endPoint == null) {
			guideView.setText("缺少起点或终点");
			return;
		}
		// Centers on the start at zoom 17 before any route is drawn.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(RouteActivity.toLatLng(startPoint), 17));
		guideView.setText("正在规划导航路线...");
		try {
			RouteSearch routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
			// Uses the DrivingDefault strategy with no waypoints or avoid areas; the answer
			// arrives in onDriveRouteSearched.
			routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(
					new RouteSearch.FromAndTo(startPoint, endPoint), RouteSearch.DrivingDefault, null, null, ""));
		} catch (AMapException e) {
			guideView.setText(e.getErrorMessage());
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
			guideView.setText("路线规划失败");
			ToastUtil.showerror(this, errorCode);
			return;
		}
		if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
			guideView.setText("没有找到驾车路线");
			return;
		}
		// Only the first path is used; its steps' polylines are joined in order into one line from
		// start to end.
		DrivePath path = result.getPaths().get(0);
		steps = path.getSteps();
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		for (DriveStep step : steps)
			points.addAll(step.getPolyline());
		RouteActivity.drawRoute(aMap, startPoint, endPoint, points);
		guideView.setText(steps.isEmpty() ? "" : steps.get(0).getInstruction());
		// Location starts only here, after steps has been set.
		startLocation();
	}

	private void startLocation() {
		try {
			locationClient = new AMapLocationClient(this);
		} catch (Exception e) {
			Log.e("GPSNavi", "location client", e);
			return;
		}
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Requests one fix every 2000 ms in high-accuracy mode.
		option.setInterval(2000);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(this);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Fixes with a non-zero error code are skipped and leave the text unchanged.
		if (location == null || location.getErrorCode() != 0 || steps == null)
			return;
		LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(here));
		// This is straight-line distance in meters, not distance along the route; for example,
		// 1234.6 is shown as 1235 meters.
		float left = AMapUtils.calculateLineDistance(here, RouteActivity.toLatLng(endPoint));
		if (left <= ARRIVE_DISTANCE) {
			guideView.setText("已到达目的地");
			// Only the updates stop; the activity stays open with the arrival message showing.
			locationClient.stopLocation();
			return;
		}
		guideView.setText(nearestStep(here).getInstruction() + "\n距终点" + Math.round(left) + "米");
	}

	/** 路线中有一点离 here 最近的那一段 */
	private DriveStep nearestStep(LatLng here) {
		// Checks every polyline point of every step and keeps the step that holds the single
		// closest point. Because the comparison is strict less-than, a tie keeps the earlier step.
		// The work on each fix grows with the total number of route points.
		DriveStep nearest = steps.get(0);
		float best = Float.MAX_VALUE;
		for (DriveStep step : steps) {
			for (LatLonPoint p : step.getPolyline()) {
				float d = AMapUtils.calculateLineDistance(here, RouteActivity.toLatLng(p));
				if (d < best) {
					best = d;
					nearest = step;
				}
			}
		}
		return nearest;
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// Null when no route was found or the client could not be built.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		mapView.onDestroy();
	}
}
