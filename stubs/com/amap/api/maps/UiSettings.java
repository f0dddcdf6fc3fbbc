// Stand-in for the AMap map SDK's UiSettings: which controls the map would show; kept, nothing
// draws them.
package com.amap.api.maps;

public class UiSettings {
	boolean scaleControls;
	boolean compass;
	boolean myLocationButton;

	UiSettings() {
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}
}
