// Stand-in for the AMap location SDK's AMapLocationClient. The positioning device is not here:
// the fixes are those of the Baidu location stand-in (com.baidu.location.LocationClient), which
// reads the system property publicinspect.location = "lat,lng[,city[,cityCode[,district[,street]]]]"
// (default: Wuhan, see there). Each Baidu fix becomes an AMapLocation: a good fix (locType 161)
// has error code 0, a failed one (167) error code 13. startLocation() gives one fix at once and
// one every interval ms of the option while started; startLocation() while started asks for one
// more fix.
package com.amap.api.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AMapLocationClient {
	private final LocationClient client;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();

	public AMapLocationClient(Context context) {
		client = new LocationClient(context);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation fix) {
				if (listener != null)
					listener.onLocationChanged(convert(fix));
			}

			@Override
			public void onReceivePoi(BDLocation fix) {
			}
		});
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		if (client.isStarted()) {
			client.requestLocation();
			return;
		}
		LocationClientOption baidu = new LocationClientOption();
		baidu.setIsNeedAddress(true);
		baidu.setScanSpan((int) option.interval);
		client.setLocOption(baidu);
		client.start();
	}

	public void stopLocation() {
		client.stop();
	}

	public boolean isStarted() {
		return client.isStarted();
	}

	public void onDestroy() {
		client.stop();
		listener = null;
	}

	private static AMapLocation convert(BDLocation fix) {
		AMapLocation location = new AMapLocation();
		if (fix.getLocType() != 161) {
			location.errorCode = 13;
			location.errorInfo = "定位失败";
			return location;
		}
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		location.setAccuracy(fix.getRadius());
		location.city = fix.getCity();
		location.cityCode = fix.getCityCode();
		return location;
	}
}
