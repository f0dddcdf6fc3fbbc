// Stand-in for the AMap search SDK's BusPath: a transit route, each step a walk and the bus ridden after it.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class BusPath extends Path {
	final List<BusStep> steps = new ArrayList<BusStep>();

	public List<BusStep> getSteps() {
		return steps;
	}
}
