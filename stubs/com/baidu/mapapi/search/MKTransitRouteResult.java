// Stand-in for the old Baidu search SDK's MKTransitRouteResult (not served): the transit plans found
// between a start and an end node.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRouteResult {
	final ArrayList<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
	MKPlanNode start;

	public int getNumPlan() {
		return plans.size();
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}

	public MKPlanNode getStart() {
		return start;
	}
}
