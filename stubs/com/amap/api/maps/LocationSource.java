// Stand-in for the AMap map SDK's LocationSource: the app's source of fixes for the map's location
// layer; the stand-in map activates it when the layer is enabled (AMap.setMyLocationEnabled).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
