// Stand-in for the AMap map SDK's BitmapDescriptorFactory: makes the icons of markers.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static final float HUE_RED = 0f;
	public static final float HUE_GREEN = 120f;
	public static final float HUE_AZURE = 210f;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId, HUE_RED);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0, HUE_RED);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(null, 0, hue);
	}
}
