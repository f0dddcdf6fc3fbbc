// Stand-in for the AMap search SDK's DriveStep: one leg of a driving route, its instruction and its line.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
	private final String instruction;
	private final List<LatLonPoint> polyline;

	DriveStep(String instruction, List<LatLonPoint> polyline) {
		this.instruction = instruction;
		this.polyline = polyline;
	}

	public String getInstruction() {
		return instruction;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
