/*
 * Runs an AMap location client in the background, requesting a high-accuracy fix every 5 seconds
 * once started. Each successful fix is stored as lastLocation, passed to the static locateFinish
 * callback and, if enabled, broadcast as a city under ON_LOCATE_SUCCESS; the first one per service
 * instance is also saved to shared preferences. Bound components get the instance through MyBinder
 * to read the last fix or call requestLocation, which makes the next failure show a toast.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.home.ChooseCityActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * 高德地图定位查询
 */
public class AMapLocateService extends Service {

	// 定位
	private AMapLocationClient locationClient;
	/**
	 * Set by requestLocation; a failed fix shows a toast only while it is true and then clears it.
	 */
	protected boolean isRequest;
	private AMapLocation lastLocation;
	/**
	 * Static, so setSendBroadcast affects every instance and can be called before the service
	 * exists.
	 */
	private static boolean shouldSendBroadcast = false;
	private IBinder binder = new MyBinder();
	public final ArrayList<MKPoiInfo> myRes = new ArrayList<MKPoiInfo>();
	/**
	 * Limits the shared-preference write to the first successful fix of this instance.
	 */
	protected boolean isFirstLoc = true;
	public AMapLocationClientOption mLocationOption = null; //定位参数
	public boolean isLocateSearch = true;	//是否是首次定位搜索
	public LinearLayout listLayout;
	//定位完成后的回调接口
	public static ILocateFinish locateFinish;

	/**
	 * Action of the broadcast whose "city" extra holds the located city.
	 */
	public static final String ON_LOCATE_SUCCESS = "cn.com.pelrara.publicinspect.generalsearch.AMapLocateService.locate_success";

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		Logger.info("[AMapLocateService]", "创建定位搜索服务");
		// The client and its listener must exist before onStart tries to start it.
		initLocation();
		super.onCreate();
	}

	private void initLocation() {
		locationClient = new AMapLocationClient(this);
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位间隔,单位毫秒,默认为2000ms
		mLocationOption.setInterval(5000);
		//设置定位参数
		locationClient.setLocationOption(mLocationOption);

		locationClient.setLocationListener(new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation aLocation) {
				if (aLocation == null) {
				} else if (aLocation != null && aLocation.getErrorCode() == 0){
					lastLocation = aLocation;
					if(locateFinish != null){
						locateFinish.onfinish(lastLocation);
					}
					String cityName = lastLocation.getCity();
					// Removes every 市 character from the name, e.g. 宁波市 becomes 宁波.
					if (cityName != null && cityName.contains("市")) {
						cityName = cityName.replace("市", "");
					}
					if (shouldSendBroadcast) {
						Intent intent = new Intent();
						intent.setAction(ON_LOCATE_SUCCESS);
						ChooseCityActivity.CityBo city = new ChooseCityActivity.CityBo(lastLocation.getCityCode(), cityName);
						city.setLocateName(cityName);
						intent.putExtra("city", city);
						sendBroadcast(intent);
					}
					if (isFirstLoc) {
						// Coordinates are saved as integer strings in millionths of a degree,
						// truncated by the int cast, e.g. 29.8712345 becomes "29871234".
						SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", ((int)(lastLocation.getLatitude() * 1E6))+"");// SharedPreferences用于存放城市的定位结构 --纬度
						SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", ((int)(lastLocation.getLongitude() * 1E6))+"");// 经度
						SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", lastLocation.getCityCode());// city编号
						SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_NAME", cityName);// city名称
						isFirstLoc = false;
					}
				} else if (isRequest) {//如果是手动主动点击定位按钮,此标记没有释放
					isRequest = false;
					Toast.makeText(getApplicationContext(), "定位失败，请稍后再试", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.info("[AMapLocateService]", "开始定位搜索服务");
		// Repeated start requests do not restart a client that is already running.
		if (!locationClient.isStarted()) {
			locationClient.startLocation();
		}
		Log.d("[AMapLocateService]", "onStart");
	}

	@Override
	public void onDestroy() {
		Logger.info("[AMapLocateService]", "销毁定位搜索服务");
		Log.d("[AMapLocateService]", "onDestroy");
		locationClient.stopLocation();
		locationClient.onDestroy();
		locationClient = null;
		super.onDestroy();
	}

	public class MyBinder extends Binder {
		public AMapLocateService getService() {
			return AMapLocateService.this;
		}
	}

	public AMapLocation getLastLocation() {
		return lastLocation;
	}

	/**
	 * Converts the fix to integer microdegrees for GeoPoint, or returns null before the first
	 * successful fix.
	 */
	public GeoPoint getLastGeoPoint() {
		if (lastLocation != null &&
				lastLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			GeoPoint geoPoint = new GeoPoint((int) (lastLocation.getLatitude() * 1E6),
					(int) (lastLocation.getLongitude() * 1E6));
			return geoPoint;
		} else {
			return null;
		}
	}

	public void requestLocation() {
		isRequest = true;
		// Calls startLocation even if the client is already running, and arms the failure toast.
		locationClient.startLocation();
	}

	public static void setSendBroadcast(boolean shouldSendBroadcast) {
		AMapLocateService.shouldSendBroadcast = shouldSendBroadcast;
	}

	/**
	 *定位完成后回调
	 */
	public interface ILocateFinish{
		public void onfinish(AMapLocation aMapLoc);
	}

}
