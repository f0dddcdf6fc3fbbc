// Stand-in for the AMap search SDK's DrivePath: a driving route, leg by leg.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DrivePath extends Path {
	final List<DriveStep> steps = new ArrayList<DriveStep>();

	public List<DriveStep> getSteps() {
		return steps;
	}
}
