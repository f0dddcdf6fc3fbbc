// Stand-in for the old Baidu map SDK's MKGeneralListener (not served): engine state callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
