// Stand-in for the AMap map SDK's CameraUpdateFactory: the camera changes the app asks for.
// newLatLngBounds centres the box and zooms to the largest level that shows it (padding aside).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom, null);
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(target, null, null);
	}

	public static CameraUpdate changeLatLng(LatLng target) {
		return new CameraUpdate(target, null, null);
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom, null);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, bounds);
	}
}
