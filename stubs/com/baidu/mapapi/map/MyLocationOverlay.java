// Stand-in for the old Baidu map SDK's MyLocationOverlay (not served): the "my location" marker,
// holding the LocationData it shows and whether the compass is on.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	protected MapView mapView;
	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public boolean enableCompass() {
		compass = true;
		return true;
	}
}
