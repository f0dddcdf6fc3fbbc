/*
 * Displays a driving, transit or walking route on the map and lists its steps below it. onCreate
 * reads the start and end coordinates from intent extras, initOverlay picks the mode and wires the
 * title buttons, and initViews registers the result callbacks with the search listener. When an
 * end point was passed, each mode button calls initLocateService, which starts the search;
 * otherwise a button only changes the mode. Results arrive in searchPointCallback, which replaces
 * the map overlays and rebuilds the step list. Meanwhile the location callback keeps the current
 * position drawn and fires one automatic walking search.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class BusMapActivity extends MapActivity {

	/**
	 * Set after the first automatic walking search so that later location fixes do not start it
	 * again.
	 */
	private boolean autoSearchDone = false;

	/** 公交车导航按钮 */
	private Button backButton, carButton, busButton, walkingButton;

	private TextView routeLabel;

	private EditText startEdit, endEdit;

	private LinearLayout routePlanLayout;
	private ListView routePlanList;
	private ArrayAdapter<String> routePlanAdapter;

	protected MySearchListener searchListener;

	/** 0.驾车搜索；1.公交搜索；2.步行搜索 */
	private int searchType = RouteSearchType.ROUTE_SEARCH_BUS;

	/** 起始经纬度：由传入获得 */
	private int startLatitude = 0, startLongitude = 0;

	/** 终点经纬度：由传入获得 */
	private int endLatitude = 0, endLongitude = 0;

	/** 是否有目标：有的话，直接按经纬度搜索路线 */
	private boolean hasDestination = false;

	/** 路线规划搜索接口的回调 */
	private MySearchListener.GetSearchPoint searchPointCallback;
	/**
	 * Hold the overlay most recently built from a transit result or from a driving or walking
	 * result; each new result replaces it.
	 */
	TransitOverlay transitOverlay = null;
	RouteOverlay routeOverlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Coordinates arrive as whole numbers and are passed to GeoPoint unchanged, so they must
		// already be scaled by a million; a missing extra gives 0, which the rest of the class
		// treats as absent.
		startLatitude = intent.getIntExtra("startLat", 0);
		startLongitude = intent.getIntExtra("startLon", 0);
		endLatitude = intent.getIntExtra("endLat", 0);
		endLongitude = intent.getIntExtra("endLon", 0);

		// initOverlay must run after the end point is read, because it uses endLatitude and
		// endLongitude to decide whether a destination exists.
		initOverlay();
		initViews();

		// Runs on each location fix. The first fix creates locData and adds the position overlay
		// once; later fixes only update it.
		locateFinish = new LocateService.ILocateFinish() {

			@Override
			public void onfinish(BDLocation myLocatoin) {
				BusMapActivity.this.myLocatoin = myLocatoin;
				if (locData == null) {
					locData = new LocationData();
					myOverLay.setData(locData);
					mapView.setLocOverlay(myOverLay);
					mapView.getOverlays().add(myOverLay);
				}
				// In test mode the position comes from the stored city coordinates instead of the
				// fix; both fallbacks are -1, which fails the positive checks below.
				if (IS_TEST) {
					locData.latitude = TypeConvert.parseInt(SharedPrefTool
							.getValue("SP_LOCATE_CITY",
									"LOCATE_CITY_LATITUDE", "-1"), -1);
					locData.longitude = TypeConvert.parseInt(SharedPrefTool
							.getValue("SP_LOCATE_CITY",
									"LOCATE_CITY_LONGITUDE", "-1"), -1);
				} else {
					locData.latitude = myLocatoin.getLatitude();
					locData.longitude = myLocatoin.getLongitude();
				}
				// The automatic search needs a passed end point and a positive current position,
				// and it runs at most once. For example, a fix at 39.9, 116.4 with an end point
				// given clicks the walking button, which goes through the normal listener and so
				// calls initLocateService.
				if (endLatitude > 0 && endLongitude > 0 && !autoSearchDone) {
					if (locData.latitude > 0 && locData.longitude > 0) {
						walkingButton.performClick();
						autoSearchDone = true;
					}
				}
				// Direction and accuracy are copied on every fix, and refresh redraws the position
				// overlay with them.
				locData.direction = myLocatoin.getDerect();
				locData.accuracy = myLocatoin.getRadius();
				myOverLay.setData(locData);
				mapView.refresh();
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化标题栏
	 */
	private void initOverlay() {
		rl_tile.setVisibility(View.GONE);
		rl_bus_tiel.setVisibility(View.VISIBLE);

		backButton = (Button) findViewById(R.id.map_bus_title_back);
		carButton = (Button) findViewById(R.id.map_bus_title_car);
		busButton = (Button) findViewById(R.id.map_bus_title_bus);
		walkingButton = (Button) findViewById(R.id.map_bus_title_walking);

		routePlanLayout = (LinearLayout) findViewById(R.id.map_route_plan);
		routePlanList = (ListView) findViewById(R.id.map_route_plan_list);

		// A positive end point means the route is searched by coordinates, with walking as the
		// first mode. Without one, the user types start and end names into the text fields.
		if (endLatitude > 0 && endLongitude > 0) {
			hasDestination = true;
			searchType = RouteSearchType.ROUTE_SEARCH_WALKING;
		} else {
			routeLabel.setVisibility(View.VISIBLE);
			endEdit.setVisibility(View.VISIBLE);
			//起点位置
			startEdit.setHint("起始位置");
			//目标位置
			endEdit.setHint("目标位置");
		}

		// Each mode button records its mode and marks only itself as selected. A search starts
		// only when an end point exists, so in name mode a click just changes the stored mode.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.map_bus_title_back:
					BusMapActivity.this.finish();
					break;

				case R.id.map_bus_title_bus:
					searchType = RouteSearchType.ROUTE_SEARCH_BUS;
					carButton.setSelected(false);
					busButton.setSelected(true);
					walkingButton.setSelected(false);
					if (hasDestination) {
						initLocateService();
					}
					break;

				case R.id.map_bus_title_car:
					searchType = RouteSearchType.ROUTE_SEARCH_CAR;
					carButton.setSelected(true);
					busButton.setSelected(false);
					walkingButton.setSelected(false);
					if (hasDestination) {
						initLocateService();
					}
					break;

				case R.id.map_bus_title_walking:
					searchType = RouteSearchType.ROUTE_SEARCH_WALKING;
					carButton.setSelected(false);
					busButton.setSelected(false);
					walkingButton.setSelected(true);
					if (hasDestination) {
						initLocateService();
					}
					break;

				default:
					break;
				}
			}
		};

		// The initial selection matches the searchType chosen above: walking with an end point,
		// bus otherwise.
		if (hasDestination) {
			walkingButton.setSelected(true);
		} else {
			busButton.setSelected(true);
		}

		backButton.setOnClickListener(clickListener);
		carButton.setOnClickListener(clickListener);
		busButton.setOnClickListener(clickListener);
		walkingButton.setOnClickListener(clickListener);

	}

	/**
	 * 搜索路线
	 */
	private void initLocateService() {
		// Builds both plan nodes and then issues the search for the current searchType; the answer
		// comes back later through searchPointCallback.
		MKPlanNode startNode = new MKPlanNode();
		MKPlanNode destinated_node = new MKPlanNode();

		/** 起始和终点都已经知道的情况，直接按经纬度进行搜索。 */
		if (endLatitude > 0 && endLongitude > 0) {
			// The start point comes from the explicit start extras first, then from the current
			// position converted from degrees (39.915 becomes 39915000). If neither is positive,
			// startNode.pt stays unset.
			if (startLatitude > 0 && startLongitude > 0) {
				startNode.pt = new GeoPoint(startLatitude, startLongitude);
			} else if (locData != null && locData.longitude > 0
					&& locData.latitude > 0) {
				startNode.pt = new GeoPoint((int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6));
			}
			destinated_node.pt = new GeoPoint(endLatitude, endLongitude);

		} else {
			/** 目标需要人为输入 */
			startNode.name = startEdit.getText().toString();
			destinated_node.name = endEdit.getText().toString();
		}

		// Driving and walking searches pass the current city for both ends, while transit takes
		// one city; any other searchType value starts no search.
		if (searchType == RouteSearchType.ROUTE_SEARCH_CAR) {
			// 驾车搜索
			mMKSearch.drivingSearch(SysConfig.getNowcityName(), startNode,
					SysConfig.getNowcityName(), destinated_node);
		} else if (searchType == RouteSearchType.ROUTE_SEARCH_BUS) {
			// 公交搜索
			mMKSearch.transitSearch(SysConfig.getNowcityName(), startNode,
					destinated_node);
		} else if (searchType == RouteSearchType.ROUTE_SEARCH_WALKING) {
			// 步行搜索
			mMKSearch.walkingSearch(SysConfig.getNowcityName(), startNode,
					SysConfig.getNowcityName(), destinated_node);
		}
	}

	private void initViews() {
		// Results of mMKSearch reach this activity through this listener, whose callback is set at
		// the end of this method.
		searchListener = locateService.getSearchListener();

		searchPointCallback = new MySearchListener.GetSearchPoint() {

			@Override
			public void onGetWalking(MKRoutePlan res, MKPlanNode pt) {
				// Only the first plan is drawn and listed. Steps are numbered from 1, so a
				// three-step route lists 第1步 to 第3步.
				routeOverlay = new RouteOverlay(BusMapActivity.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getRoute(0));
				MKRoute route = routeOverlay.mRoute.get(0);
				// With no steps, the list keeps its previous content and visibility.
				if (route.getNumSteps() > 0) {
					routePlanLayout.setVisibility(View.VISIBLE);
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < route.getNumSteps(); i++) {
						list.add("第" + (i + 1) + "步  "
								+ route.getStep(i).getContent());
					}
					routePlanAdapter = new ArrayAdapter<String>(
							BusMapActivity.this, R.layout.map_route_plan_text,
							list);
					routePlanList.setAdapter(routePlanAdapter);
				}
				// Clearing removes any earlier route, so the position overlay is added back
				// afterwards, but only once locData exists.
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				if (locData != null) {
					mapView.getOverlays().add(myOverLay);
				}
				mapView.refresh();
				// The map is first zoomed to fit the route and then centred on the node passed
				// with the result.
				mapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());

				mapView.getController().setCenter(pt.pt);

			}

			@Override
			public void onGetTransit(MKTransitRoutePlan res, MKPlanNode pt) {
				// A null plan shows a single not-found line and leaves the map unchanged.
				if (res == null) {
					routePlanLayout.setVisibility(View.VISIBLE);
					List<String> list = new ArrayList<String>();
					list.add("未找到公交路线信息");
					routePlanAdapter = new ArrayAdapter<String>(
							BusMapActivity.this, R.layout.map_route_plan_text,
							list);
					routePlanList.setAdapter(routePlanAdapter);

				} else {
					if ((res.getNumLines() > 0) && (res.getNumLines() > 0)) {
						// 显示列表
						routePlanLayout.setVisibility(View.VISIBLE);
						List<String> list = new ArrayList<String>();
						int totalSize = res.getNumLines() + res.getNumLines();
						for (int i = 0; i < totalSize; i++) {
							if (i % 2 == 0) {
								list.add("第" + (i + 1) + "步  "
										+ res.getRoute(i / 2).getTip());
							} else {
								list.add("第" + (i + 1) + "步  "
										+ res.getLine(i / 2).getTip());
							}
						}
						routePlanAdapter = new ArrayAdapter<String>(
								BusMapActivity.this,
								R.layout.map_route_plan_text, list);
						routePlanList.setAdapter(routePlanAdapter);
					}

					// 显示地图
					transitOverlay = new TransitOverlay(BusMapActivity.this,
							mapView);
					transitOverlay.setData(res);
					mapView.getOverlays().clear();
					mapView.getOverlays().add(transitOverlay);
					if (locData != null) {
						mapView.getOverlays().add(myOverLay);
					}
					mapView.refresh();
					mapView.getController().zoomToSpan(
							transitOverlay.getLatSpanE6(),
							transitOverlay.getLonSpanE6());

					mapView.getController().setCenter(pt.pt);
				}
			}

			@Override
			public void onGetPoint(MKPoiResult res) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0) {

			}

			@Override
			public void onGetDriving(MKRoutePlan res, MKPlanNode pt) {
				// Driving results are handled exactly as walking ones.
				routeOverlay = new RouteOverlay(BusMapActivity.this, mapView);
				// 此处仅展示一个方案作为示例
				routeOverlay.setData(res.getRoute(0));
				MKRoute route = routeOverlay.mRoute.get(0);
				if (route.getNumSteps() > 0) {
					routePlanLayout.setVisibility(View.VISIBLE);
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < route.getNumSteps(); i++) {
						list.add("第" + (i + 1) + "步  "
								+ route.getStep(i).getContent());
					}
					routePlanAdapter = new ArrayAdapter<String>(
							BusMapActivity.this, R.layout.map_route_plan_text,
							list);
					routePlanList.setAdapter(routePlanAdapter);
				}
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				if (locData != null) {
					mapView.getOverlays().add(myOverLay);
				}
				mapView.refresh();
				mapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());

				mapView.getController().setCenter(pt.pt);
			}

		};
		searchListener.setGetSearchPointCaller(searchPointCallback);
	}

	/**
	 * Mode codes that are compared against searchType.
	 */
	public static class RouteSearchType {

		/** 0.驾车搜索；1.公交搜索；2.步行搜索 */

		public static int ROUTE_SEARCH_CAR = 0;
		public static int ROUTE_SEARCH_BUS = 1;
		public static int ROUTE_SEARCH_WALKING = 2;
	}
}
