// Stand-in for the old Baidu search SDK's MKTransitRoutePlan (not served): one transit plan,
// walking routes and rides in turn (route 0, line 0, route 1, line 1, ...).
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRoutePlan {
	final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();
	final ArrayList<MKLine> lines = new ArrayList<MKLine>();

	public int getNumLines() {
		return lines.size();
	}

	/** Null past the last route. */
	public MKRoute getRoute(int index) {
		return index >= 0 && index < routes.size() ? routes.get(index) : null;
	}

	/** Null past the last line. */
	public MKLine getLine(int index) {
		return index >= 0 && index < lines.size() ? lines.get(index) : null;
	}
}
