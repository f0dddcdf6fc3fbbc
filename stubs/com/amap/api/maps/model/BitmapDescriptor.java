// Stand-in for the AMap map SDK's BitmapDescriptor: the icon of a marker or of the location dot,
// kept as given (a bitmap, a drawable resource id or a default marker's hue); nothing draws it.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	final Bitmap bitmap;
	final int resourceId;
	final float hue;

	BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
