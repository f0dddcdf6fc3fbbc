// Stand-in for the AMap SDK's internal map delegate (obfuscated name k) that
// AMapLocationListener2 forwards locations to; the served AMap jars do not hold it.
package com.amap.api.mapcore;

import android.location.Location;

public interface k {
	boolean isMyLocationEnabled();

	/** shows the given location as the user's position */
	void a(Location location);
}
