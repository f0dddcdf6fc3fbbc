// Stand-in for the AMap map SDK's Marker: a marker kept on the stand-in map (AMap.addMarker) with
// its options, the object the app attaches to it and whether its info window is shown.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final MarkerOptions options;
	private final List<Marker> map;
	private Object object;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options, List<Marker> map) {
		this.options = options;
		this.map = map;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public void remove() {
		map.remove(this);
	}
}
