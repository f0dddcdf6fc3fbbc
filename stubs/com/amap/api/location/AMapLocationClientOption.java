// Stand-in for the AMap location SDK's AMapLocationClientOption: the stand-in client uses the
// interval (ms between fixes while started, AMap's default 2000); the mode changes nothing here.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
