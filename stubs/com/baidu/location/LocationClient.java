// Stand-in for the old Baidu location SDK's LocationClient (not served). The positioning device is
// not here: the fix is read, each time one is made, from the system property
//   publicinspect.location = "lat,lng[,city[,cityCode[,district[,street]]]]"   (degrees)
// and defaults to the app's default city, Wuhan: the centre the app itself uses
// (SwitchActivity.WUHAN_GEO) with the app's default city code (SysConfig.NEED_CITY_CODE):
//   "30.457273,114.424659,武汉市,180,洪山区,珞喻路".
// A value without two numbers gives a failed fix (locType 167). A good fix is a network fix
// (locType 161, radius 40 m). Fixes go to the registered listeners on the main looper: one on
// start(), one per requestLocation()/requestPoi(), and one every scanSpan ms while started when
// the option's scanSpan is at least 1000.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String LOCATION_PROPERTY = "publicinspect.location";
	private static final String DEFAULT_LOCATION = "30.457273,114.424659,武汉市,180,洪山区,珞喻路";

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable periodic = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			report(false);
			if (option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(periodic);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(periodic);
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		post(false);
	}

	public void requestPoi() {
		post(true);
	}

	private void post(final boolean poi) {
		if (!started)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started)
					report(poi);
			}
		});
	}

	private void report(boolean poi) {
		BDLocation location = makeFix();
		for (BDLocationListener l : listeners) {
			if (poi)
				l.onReceivePoi(location);
			else
				l.onReceiveLocation(location);
		}
	}

	private BDLocation makeFix() {
		String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",", -1);
		BDLocation location = new BDLocation();
		try {
			location.latitude = Double.parseDouble(parts[0].trim());
			location.longitude = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			location.locType = 167;
			return location;
		}
		location.locType = 161;
		location.radius = 40f;
		if (option.wantsAddress()) {
			location.city = part(parts, 2);
			location.cityCode = part(parts, 3);
			location.district = part(parts, 4);
			location.street = part(parts, 5);
			location.addrStr = location.city + location.district + location.street;
		}
		return location;
	}

	private static String part(String[] parts, int i) {
		return i < parts.length ? parts[i].trim() : "";
	}
}
