// Stand-in for the old Baidu search SDK's MKRoute (not served): a route as a list of steps with a
// one-line tip.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKRoute {
	final ArrayList<MKStep> steps = new ArrayList<MKStep>();
	String tip;

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}

	/** The point of the first step, or null for a route without steps. */
	public GeoPoint getStart() {
		return steps.isEmpty() ? null : steps.get(0).point;
	}

	public String getTip() {
		return tip;
	}
}
