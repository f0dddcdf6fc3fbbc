// Stand-in for the AMap map SDK's CameraUpdate: a change of the map's centre, zoom or both (or a
// box to show), made by CameraUpdateFactory and applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	final LatLng target;
	final Float zoom;
	final LatLngBounds bounds;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
