/*
 * Shows an AMap map around the device's position. It builds one of two title and button setups,
 * depending on mapModel. onCreate sets the layout, runs initViews, passes the saved state to
 * MapView.onCreate, then runs setupMap. The activity acts as the map's LocationSource and as the
 * location client's listener. When the location layer is turned on, the map calls activate, which
 * starts a high-accuracy AMapLocationClient. Its fixes arrive in onLocationChanged and go on to
 * the map's listener, which moves the location dot. deactivate, also called from onDestroy, stops
 * and frees the client. The other lifecycle callbacks are forwarded to MapView.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * 显示高德地图
 */
public class AMapActivity extends Activity implements AMapLocationListener , LocationSource{
	
	  private AMap aMap;
	    private MapView mapView;
	    private Button backButton;
	    private TextView titleView;
	    private UiSettings uiSettings;
	    
		/**
		 * The ring edge uses alpha 180 of 255. The fill uses alpha 10, which is almost
		 * transparent.
		 */
		private static final int strokeColor = Color.argb(180, 3, 145, 255);// 定位精度范围圆环边框的颜色
	    private static final int fillColor = Color.argb(10, 0, 0, 180);// 定位精度范围圆环的填充颜色
	    /**
	     * Set by the map in activate and cleared in deactivate; while it is null,
	     * onLocationChanged drops every fix.
	     */
	    private OnLocationChangedListener locationChangedListener ;// 定位资源管理器
		/**
		 * Created in activate and nulled in deactivate, so null means no location updates are
		 * running.
		 */
		private AMapLocationClient locationClient; // 定位客户端对象
		private AMapLocationClientOption locationOption = null;// 定位参数
		/**
		 * Mode values that initViews compares against mapModel.
		 */
		public static int MAP_MODEL_CHOOSELOC = 0 ;
		public static int MAP_MODEL_VIEWLOC = 1;
		/**
		 * Read once, in initViews. No method in this class assigns it, so onCreate builds the
		 * choose-location setup.
		 */
		private int mapModel = MAP_MODEL_CHOOSELOC;
		
		private RelativeLayout chooseLocationLayout;
		private TextView addressView ; // 地址
		private TextView tipView ; // 长按地图修改位置。
		private Button confirmButton; // 确定
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.amap);
			initViews ();
			// MapView must get its onCreate with the saved state before setupMap calls getMap, and
			// initViews must first have found mapView.
			mapView.onCreate(savedInstanceState);
			setupMap();
			
		}
		
		private void setupMap ()
		{
			// getMap and the location setup run only on the first call; later calls reuse aMap and
			// redo only the camera and UI settings.
			if (aMap == null) {
	            aMap = mapView.getMap();
	            enableMyLocation();
	        }
	    	// 设置地图初试显示大小
	        CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(18);
	        // Applies zoom level 18 each time setupMap runs.
	        aMap.moveCamera(mCameraUpdate);
	        // 设置放缩图标
	        uiSettings = aMap.getUiSettings();
	        uiSettings.setScaleControlsEnabled(true);
	        uiSettings.setCompassEnabled(true);
	        uiSettings.setMyLocationButtonEnabled(true);
	        	
	        // Enable the my-location layer
	        aMap.setMyLocationEnabled(true);
		}
		
		/**
		 * Registers this activity as the location source before turning on the location layer, so
		 * the map's activate call reaches the activate method below; it then applies the dot
		 * style.
		 */
		private void enableMyLocation() {
	        // 设置定位监听
	        aMap.setLocationSource(this);
	        // 设置默认定位按钮是否显示
	        aMap.getUiSettings().setMyLocationButtonEnabled(true);
	        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
	        aMap.setMyLocationEnabled(true);
	        setLocationStyle();
	    }
	    private void setLocationStyle()
	    {
	    	// Uses a custom dot icon, the two ring colours above and a 5-pixel ring edge.
	    	MyLocationStyle myLocationStyle = new MyLocationStyle();
	    	  myLocationStyle.myLocationIcon(BitmapDescriptorFactory
	    	    .fromResource(R.drawable.gps_point));// 设置小蓝点的图标
	    	  myLocationStyle.strokeColor(strokeColor);// 设置圆形的边框颜色
	    	  myLocationStyle.radiusFillColor(fillColor);// 设置圆形的填充颜色
	    	  myLocationStyle.strokeWidth(5.0f);
	    	  aMap.setMyLocationStyle(myLocationStyle);
	    }
		
		private void initViews ()
		{
			mapView = (MapView)findViewById(R.id.map);
			
			// choose layout
			chooseLocationLayout = (RelativeLayout)findViewById(R.id.choose_location);
			addressView = (TextView)findViewById(R.id.choose_location_map_addr);
			tipView = (TextView)findViewById(R.id.choose_location_map_tip);
			confirmButton = (Button)findViewById(R.id.choose_location_map_confirm_btn);
			// Choose mode shows the tip and wires the confirm button; view mode hides both.
			if (mapModel == MAP_MODEL_CHOOSELOC) {
				buildTitle("选择位置", true, "");
				tipView.setText("长按地图可以修改位置");
				tipView.setVisibility(View.VISIBLE);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						
					}
				});
			}else { // MAP_MODEL_VIEWLOC 查看位置
				buildTitle("查看位置", true, "");
				tipView.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
			}
		}
		
		public void buildTitle(String title, boolean visible, String backButtonText) {
			// Passes a null listener, so the back button gets the default handler that finishes
			// the activity.
			buildTitle(title, visible, backButtonText, null);
		}
		
		/**
		 * Looks up the title and back button on every call. When visible is false, the button is
		 * hidden and its text and listener are left unchanged.
		 */
		public void buildTitle(String title, boolean visible, String backButtonText, View.OnClickListener listener) {
			titleView = (TextView) findViewById(R.id.tv_title);
			backButton = (Button) findViewById(R.id.backButton);
			titleView.setText(title);
			if (visible) {
				backButton.setVisibility(View.VISIBLE);
				backButton.setText(backButtonText);
				if (listener != null) {
					backButton.setOnClickListener(listener);
				} else {
					backButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
				}
			}else {
				backButton.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected void onDestroy() {
			// The location client is stopped before the activity and map are torn down, so no fix
			// arrives for a destroyed map.
			deactivate();
			super.onDestroy();
			mapView.onDestroy();
		}
		@Override
		protected void onResume() {
			super.onResume();
			mapView.onResume();
		}
		@Override
		protected void onPause() {
			super.onPause();
			mapView.onPause();
		}
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			mapView.onSaveInstanceState(outState);
		}
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// Fixes are ignored until the map has called activate. An error code of 0 counts as
			// success and is passed on. Any other code is logged with its message under the
			// "AmapErr" tag.
			if (locationChangedListener != null && aLocation != null) {
				if (aLocation != null
						&& aLocation.getErrorCode() == 0) {
					locationChangedListener.onLocationChanged(aLocation);
				} else {
					String errText = "定位失败," + aLocation.getErrorCode() + ": "
							+ aLocation.getErrorInfo();
					Log.e("AmapErr", errText);
				}
			}
		}
		@Override
		public void activate(OnLocationChangedListener listener) {
			locationChangedListener = listener;
			// The client is built only while none exists, so a repeated activate just swaps the
			// listener and leaves the running client alone.
			if (locationClient == null) {
				locationClient = new AMapLocationClient(this);
				locationOption = new AMapLocationClientOption();
				// 设置定位监听
				locationClient.setLocationListener(this);
				// 设置高精度定位模式
				locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				// 设置定位参数
				locationClient.setLocationOption(locationOption);
				// Starts the updates, which are delivered to onLocationChanged on this activity.
				locationClient.startLocation();
			}
			
		}
		@Override
		public void deactivate() {
			locationChangedListener = null;
			if (locationClient != null) {
				locationClient.stopLocation();
				locationClient.onDestroy();
			}
			// Clearing the field lets a later activate build a new client.
			locationClient = null;
		}

}
