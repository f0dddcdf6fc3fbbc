// Stand-in for the old Baidu search SDK's MKStep (not served): one step (or stop) of a route: a
// point and the text that describes it.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKStep {
	GeoPoint point;
	String content;

	public GeoPoint getPoint() {
		return point;
	}

	public String getContent() {
		return content;
	}
}
