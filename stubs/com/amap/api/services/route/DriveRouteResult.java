// Stand-in for the AMap search SDK's DriveRouteResult: the drive routes RouteSearch found (none when there is none).
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult {
	final List<DrivePath> paths = new ArrayList<DrivePath>();

	public List<DrivePath> getPaths() {
		return paths;
	}
}
