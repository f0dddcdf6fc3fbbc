// Stand-in for the AMap location SDK's AMapLocation: one fix of the stand-in AMapLocationClient,
// an android.location.Location (so the map's location layer takes it) with the city fields.
// getErrorCode(): 0 (LOCATION_SUCCESS) a fix; 13 the device could not locate.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public static final int LOCATION_SUCCESS = 0;

	int errorCode;
	String errorInfo = "success";
	String city;
	String cityCode;

	AMapLocation() {
		super("lbs");
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
