// Stand-in for the AMap search SDK's RouteBusWalkItem: the walk of a BusStep.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class RouteBusWalkItem {
	final List<WalkStep> steps = new ArrayList<WalkStep>();

	public List<WalkStep> getSteps() {
		return steps;
	}
}
