// Stand-in for the old Baidu map SDK's RouteOverlay (not served): keeps the routes it shows and
// their extent, so the map can be zoomed to span them.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
	public ArrayList<MKRoute> mRoute = new ArrayList<MKRoute>();

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mRoute.clear();
		if (route != null)
			mRoute.add(route);
	}

	public int getLatSpanE6() {
		return span(mRoute)[0];
	}

	public int getLonSpanE6() {
		return span(mRoute)[1];
	}

	/** Latitude and longitude extent, in microdegrees, of all step points of the routes. */
	static int[] span(List<MKRoute> routes) {
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
		for (MKRoute route : routes) {
			for (int i = 0; route != null && i < route.getNumSteps(); i++) {
				if (route.getStep(i).getPoint() == null)
					continue;
				int lat = route.getStep(i).getPoint().getLatitudeE6();
				int lng = route.getStep(i).getPoint().getLongitudeE6();
				minLat = Math.min(minLat, lat);
				maxLat = Math.max(maxLat, lat);
				minLng = Math.min(minLng, lng);
				maxLng = Math.max(maxLng, lng);
			}
		}
		if (minLat > maxLat)
			return new int[] { 0, 0 };
		return new int[] { maxLat - minLat, maxLng - minLng };
	}
}
