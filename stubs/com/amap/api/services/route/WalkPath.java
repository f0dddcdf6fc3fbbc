// Stand-in for the AMap search SDK's WalkPath: a walking route, leg by leg.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class WalkPath extends Path {
	final List<WalkStep> steps = new ArrayList<WalkStep>();

	public List<WalkStep> getSteps() {
		return steps;
	}
}
