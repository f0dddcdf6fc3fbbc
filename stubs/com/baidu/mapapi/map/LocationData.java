// Stand-in for the old Baidu map SDK's LocationData (not served): the "my location" values that a
// MyLocationOverlay shows, latitude and longitude in degrees.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float direction;
	public float accuracy;
}
