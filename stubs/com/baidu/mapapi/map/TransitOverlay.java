// Stand-in for the old Baidu map SDK's TransitOverlay (not served): keeps the transit plan it
// shows and the extent of the plan's walking/riding route points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;

import java.util.ArrayList;
import java.util.List;

public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public int getLatSpanE6() {
		return RouteOverlay.span(routes())[0];
	}

	public int getLonSpanE6() {
		return RouteOverlay.span(routes())[1];
	}

	private List<MKRoute> routes() {
		List<MKRoute> routes = new ArrayList<MKRoute>();
		for (int i = 0; plan != null && plan.getRoute(i) != null; i++) {
			routes.add(plan.getRoute(i));
		}
		return routes;
	}
}
