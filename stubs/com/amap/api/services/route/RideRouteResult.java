// Stand-in for the AMap search SDK's RideRouteResult: a cycling route, which the app never asks for; it only
// names the type in its listener.
package com.amap.api.services.route;

public class RideRouteResult {
	private RideRouteResult() {
	}
}
