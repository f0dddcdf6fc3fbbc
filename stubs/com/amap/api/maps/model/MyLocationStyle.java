// Stand-in for the AMap map SDK's MyLocationStyle: how the location layer would show the fix
// (icon, accuracy circle colours, type); kept, nothing draws it.
package com.amap.api.maps.model;

public class MyLocationStyle {
	BitmapDescriptor icon;
	int strokeColor;
	float strokeWidth;
	int radiusFillColor;
	int type = 4;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle myLocationType(int type) {
		this.type = type;
		return this;
	}
}
