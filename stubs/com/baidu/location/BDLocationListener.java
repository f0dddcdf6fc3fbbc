// Stand-in for the old Baidu location SDK's BDLocationListener (not served): fixes from a
// LocationClient, on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
