/*
 * Finds a bus line by keyword and shows it on the map. doSearch resets the previous result and
 * runs a POI search in the located city. onGetPoint lists the matches whose ePoiType is 2 and
 * keeps their uids in poiUids in the same order. Tapping a match calls initOverlay, which runs
 * busLineSearch for that uid, and onGetBusDetailResult then draws the line and lists its steps.
 * Tapping a step pans the map there and moves a single marker, kept in currentItem on poiOverlay.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKTransitRoutePlan;

import java.util.ArrayList;
import java.util.List;

public class BusRouteMapActivity extends MapActivity {

	private LinearLayout resultLayout;
	private ListView resultList;
	private ArrayAdapter<String> resultAdapter;
	/**
	 * Holds at most one marker, currentItem; the overlay is added to the map when the first marker
	 * after a search is placed.
	 */
	private BaseItemedOverlay poiOverlay;
	private OverlayItem currentItem;
	private MySearchListener.GetSearchPoint searchPointCallback;
	protected MySearchListener searchListener;
	/**
	 * The last bus line returned; the step click handler reads its steps by list position.
	 */
	MKRoute busRoute = null;
	/**
	 * Uids parallel to the listed names, so a list position indexes the uid to search.
	 */
	private List<String> poiUids = null;
	int selectedIndex = 0;
	TransitOverlay transitOverlay = null;
	RouteOverlay routeOverlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switchToStatus(MapStatus.SEARCH);
		poiUids = new ArrayList<String>();
		buildTitle("地图浏览", true, null);
		initLocateService();
		initViews();
		// An empty anonymous subclass, because BaseItemedOverlay is declared abstract.
		poiOverlay = new BaseItemedOverlay(getResources().getDrawable(
				R.drawable.mid_marker), mapView) {
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void doSearch() {
		resultLayout.setVisibility(View.GONE);
		String key = etSearchText.getText().toString();
		// An empty key only shows a hint. Otherwise the previous state, the marker and every map
		// overlay are cleared before the new search, so the next marker adds poiOverlay again.
		if (key.equals("")) {
			Toast.makeText(this, "请正确填写信息", Toast.LENGTH_SHORT).show();
		} else {
			poiUids.clear();
			selectedIndex = 0;
			busRoute = null;
			if (currentItem != null) {
				poiOverlay.removeItem(currentItem);
			}
			currentItem = null;
			mapView.getOverlays().clear();
			mMKSearch.poiSearchInCity(SysConfig.getNowLocateCityName(), key);
		}
	}

	/**
	 * 初始化搜索框和结果列表
	 */
	private void initLocateService() {
		// Shows the search box instead of the title and binds the result panel that serves both
		// the match list and the step list.
		titleText.setVisibility(View.GONE);
		etSearchText.setVisibility(View.VISIBLE);
		resultLayout = (LinearLayout) findViewById(R.id.map_route_plan);
		resultList = (ListView) findViewById(R.id.map_route_plan_list);

		resultLayout = (LinearLayout) findViewById(R.id.map_route_plan);
		resultList = (ListView) findViewById(R.id.map_route_plan_list);
	}

	private void initViews() {
		searchListener = locateService.getSearchListener();

		searchPointCallback = new MySearchListener.GetSearchPoint() {

			@Override
			public void onGetWalking(MKRoutePlan res, MKPlanNode pt) {

			}

			@Override
			public void onGetTransit(MKTransitRoutePlan res, MKPlanNode pt) {

			}

			@Override
			public void onGetPoint(MKPoiResult res) {
				MKPoiInfo result = null;
				// result ends as the last kept POI and stays null when no POI has ePoiType 2,
				// which triggers the not-found toast.
				int total = res.getCurrentNumPois();
				poiUids.clear();
				List<String> poiName = new ArrayList<String>();
				for (int i = 0; i < total; i++) {
					if (2 == res.getPoi(i).ePoiType) {
						result = res.getPoi(i);
						poiUids.add(result.uid);
						poiName.add(result.name);
					}
				}

				if (poiName.size() > 0) {
					resultLayout.setVisibility(View.VISIBLE);
					resultAdapter = new ArrayAdapter<String>(
							BusRouteMapActivity.this,
							R.layout.map_route_plan_text, poiName);
					resultList.setAdapter(resultAdapter);
					// Rows map to poiUids by position, because both lists are filled in the same
					// loop.
					resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							selectedIndex = position;
							initOverlay();
						}
					});
				} else {
					resultLayout.setVisibility(View.GONE);
				}

				if (result == null) {
					Toast.makeText(BusRouteMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onGetDriving(MKRoutePlan res, MKPlanNode pt) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result) {

				RouteOverlay routeOverlay = new RouteOverlay(
						BusRouteMapActivity.this, mapView);
				routeOverlay.setData(result.getBusRoute());
				// The line overlay is added without clearing, relying on doSearch to have cleared
				// earlier overlays.
				mapView.getOverlays().add(routeOverlay);
				mapView.refresh();
				mapView.getController()
						.animateTo(result.getBusRoute().getStart());
				BusRouteMapActivity.this.busRoute = result.getBusRoute();
				List<String> pointList = new ArrayList<String>();
				for (int i = 0; i < busRoute.getNumSteps(); i++) {
					pointList.add(busRoute.getStep(i).getContent());
				}

				if (pointList.size() > 0) {
					resultLayout.setVisibility(View.VISIBLE);
					resultAdapter = new ArrayAdapter<String>(
							BusRouteMapActivity.this,
							R.layout.map_route_plan_text, pointList);
					resultList.setAdapter(resultAdapter);
					resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Any exception from the step lookup or the marker update is logged
							// rather than propagated.
							try {
								mapView.getController().animateTo(
										busRoute.getStep(position).getPoint());
								// Replaces the existing marker; if there is none yet, the overlay
								// is first added to the map.
								if (currentItem != null) {
									poiOverlay.removeItem(currentItem);
								} else {
									mapView.getOverlays().add(poiOverlay);
								}
								currentItem = new OverlayItem(busRoute.getStep(
										position).getPoint(), "", "");
								poiOverlay.addItem(currentItem);

							} catch (Exception e) {
								Logger.error("[BusRouteMapActivity]",
										"点击发生异常", e);
							}
						}
					});
				} else {
					resultLayout.setVisibility(View.GONE);
				}
			}
		};
		searchListener.setGetSearchPointCaller(searchPointCallback);
	}

	void initOverlay() {
		// An out-of-range index falls back to the first match; with no matches, no search is sent.
		if (selectedIndex >= poiUids.size()) {
			selectedIndex = 0;
		}
		if (selectedIndex >= 0 && selectedIndex < poiUids.size()
				&& poiUids.size() > 0) {
			mMKSearch.busLineSearch(SysConfig.getNowLocateCityName(),
					poiUids.get(selectedIndex));
		}
	}
}
