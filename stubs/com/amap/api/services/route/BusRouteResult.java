// Stand-in for the AMap search SDK's BusRouteResult: the bus routes RouteSearch found (none when there is none).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class BusRouteResult {
	final List<BusPath> paths = new ArrayList<BusPath>();

	public List<BusPath> getPaths() {
		return paths;
	}
}
