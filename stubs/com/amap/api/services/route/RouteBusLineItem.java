// Stand-in for the AMap search SDK's RouteBusLineItem: the bus ride of a BusStep, its line through the stops.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteBusLineItem {
	private final List<LatLonPoint> polyline;

	RouteBusLineItem(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
