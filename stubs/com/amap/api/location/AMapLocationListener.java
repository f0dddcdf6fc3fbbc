// Stand-in for the AMap location SDK's AMapLocationListener (the SDK can't run here, see
// AMapLocationClient): fixes from an AMapLocationClient, on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
