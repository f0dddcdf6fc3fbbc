// Stand-in for the old Baidu location SDK's LocationClientOption (not served). The stand-in
// client uses scanSpan (periodic fixes when at least 1000 ms) and whether an address is wanted
// (addrType "all" or isNeedAddress); GPS, coordinate type and priority change nothing here.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String addrType = "";
	String coorType = "gcj02";
	int scanSpan;
	int priority;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	boolean wantsAddress() {
		return needAddress || "all".equals(addrType);
	}
}
