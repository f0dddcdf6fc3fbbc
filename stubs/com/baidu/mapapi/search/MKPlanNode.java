// Stand-in for the old Baidu search SDK's MKPlanNode (not served): start or end of a route
// search, given by a point, a place name, or both.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
