// Stand-in for the old Baidu search SDK's MKPoiInfo (not served): one POI of a search answer.
// ePoiType: 0 an ordinary POI, 2 a bus line (its uid is what busLineSearch takes).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String uid;
	public String name;
	public String address;
	public GeoPoint pt;
	public int ePoiType;
	public boolean hasCaterDetails;
}
