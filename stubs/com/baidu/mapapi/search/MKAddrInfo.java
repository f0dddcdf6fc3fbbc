// Stand-in for the old Baidu search SDK's MKAddrInfo (not served): a geocoding answer. type 0 is
// geocoding (address to point), 1 reverse geocoding (point to address and nearby POIs).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKAddrInfo {
	public int type;
	public String strAddr;
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents;
	public ArrayList<MKPoiInfo> poiList;
}
