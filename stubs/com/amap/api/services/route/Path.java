// Stand-in for the AMap search SDK's Path: length (metres) and time (seconds) of a route that RouteSearch
// found.
package com.amap.api.services.route;

public class Path {
	float distance;
	long duration;

	Path() {
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}
