// Stand-in for the AMap search SDK's WalkRouteResult: the walk routes RouteSearch found (none when there is none).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteResult {
	final List<WalkPath> paths = new ArrayList<WalkPath>();

	public List<WalkPath> getPaths() {
		return paths;
	}
}
