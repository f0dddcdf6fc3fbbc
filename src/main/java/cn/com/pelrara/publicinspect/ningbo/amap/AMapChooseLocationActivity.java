/*
 * Lets the user pick a place on an AMap map, or just view one, and returns the picked coordinates
 * with an address text. onCreate wires the views, then the map, then an optional preset location
 * from the intent. In choose mode a long press moves a single marker, records the point in
 * latLonPoint and starts an asynchronous reverse-geocode query whose answer fills the address. The
 * querying flag, shared by the confirm button, getAddress and onRegeocodeSearched, blocks
 * confirming until the address belongs to the current point. The activity is also the map's
 * location source, running its own location client between activate and deactivate to feed the
 * blue dot.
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
import android.widget.Toast;

import cn.com.pelrara.publicinspect.ningbo.R;
import cn.com.pelrara.publicinspect.util.TypeConvert;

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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德地图选择位置页面
 */
public class AMapChooseLocationActivity extends Activity implements LocationSource,AMapLocationListener,
        AMap.OnMapLongClickListener,GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Obtained once from mapView in initMap; every later map call goes through it, so it must not
     * be used before initMap runs.
     */
    private AMap aMap;
    private MapView mapView;
    /**
     * Callback handed over by the map in activate; deactivate sets it to null, which makes
     * onLocationChanged do nothing.
     */
    private OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    //蓝色圈的样式填充
    private static final int strokeColor = Color.argb(180, 3, 145, 255);
    private static final int radiusFillColor = Color.argb(10, 0, 0, 180);
    // 定位参数
    private AMapLocationClientOption locationOption;

    private TextView titleView;
    private Button backButton;

    public static int MAP_MODEL_CHOOSELOC = 0;	//选择位置
    public static int MAP_MODEL_VIEWLOC = 1;	//查看位置

    private TextView addressView;
    private TextView tipView;
    private Button confirmButton;
    private RelativeLayout chooseLocationLayout;
    private MarkerOptions markerOptions;
    /**
     * Read from the "mapModel" intent extra in initViews; any value other than MAP_MODEL_CHOOSELOC
     * gives the view-only layout, while long presses are ignored only for MAP_MODEL_VIEWLOC.
     */
    private int mapModel = MAP_MODEL_CHOOSELOC;
    /**
     * Current chosen point in plain degrees; it is overwritten on each long press, compared
     * against incoming geocode results, and read by the confirm button.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(0, 0);
    /**
     * Starts true, so confirm is refused until a preset location is loaded or the first onRegeocodeSearched call.
     */
    private boolean querying = true;
    private boolean mapLoaded = false;
    private GeocodeSearch geocodeSearch;
    private String address;
    /**
     * Cleared by the first long press; it only gates the tip in initViews, which runs before any
     * press, so it is still true there.
     */
    private boolean showTip = true;
    /**
     * Markers placed by addMarker, kept so clearMarkers can remove exactly these and leave other
     * map overlays alone.
     */
    private final List<Marker> addedMarkers = new ArrayList<Marker>();

    /*
     * 地图设置对象
     */
    private UiSettings uiSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amap_choose_location);// 设置布局
        // initViews needs the inflated layout, and mapView.onCreate must run before initMap asks
        // the view for its map; loadLocationFromIntent comes last because it moves the camera and
        // adds a marker through aMap.
        initViews();
        mapView.onCreate(savedInstanceState);
        initMap();
        loadLocationFromIntent();
    }

    /**
     * 从Intent对象中加载位置信息
     */
    private void loadLocationFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            //接收数据
            String[] location = intent.getStringArrayExtra("location");
            if (location != null && location.length == 3) {
                // The extras carry coordinates as degrees scaled by one million, e.g. "29870000"
                // becomes 29.87; index 2 holds the address text.
                double latitude = TypeConvert.parseDouble(location[0], 0) / 1E6;
                double longitude = TypeConvert.parseDouble(location[1], 0) / 1E6;
                String addressDesc = location[2];
                // A preset is used only when both values are above zero; otherwise querying stays
                // true and the address label keeps its loading text until a long press is
                // geocoded.
                if (latitude > 0 && longitude > 0) {
                    latLonPoint.setLatitude(latitude);
                    latLonPoint.setLongitude(longitude);
                    // The preset address is already known, so confirm is allowed right away.
                    querying = false;
                    address = addressDesc;

                    CameraUpdate mUpdate = CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude));
                    aMap.animateCamera(mUpdate);
                    addressView.setText(addressDesc);
                    addMarker(new LatLng(latitude, longitude));
                }
            }
        }
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMapListeners();
        }

        // Zoom level 17 is applied on every call, while the listeners are attached only the first
        // time aMap is fetched.
        CameraUpdate mUpdate = CameraUpdateFactory.zoomTo(17);
        aMap.animateCamera(mUpdate);

        uiSettings = aMap.getUiSettings();
        //比例尺
        uiSettings.setScaleControlsEnabled(true);
        //指南针
        uiSettings.setCompassEnabled(true);
        // 逆地理编码查询
        geocodeSearch = new GeocodeSearch(this);
        //（逆地理编码结果回调监听
        geocodeSearch.setOnGeocodeSearchListener(this);
    }
    /**
     * 初始化地图监听器
     */
    private void setupMapListeners() {
        // 设置地图的鼠标长按事件
        aMap.setOnMapLongClickListener(this);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        //设置定位的样式
        setLocationStyle();
    }

    private void setLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        myLocationStyle.strokeColor(strokeColor);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(radiusFillColor);// 设置圆形的填充颜色
        // The blue-dot style bundles the custom icon with the accuracy-circle colours defined in
        // the static fields.
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(6));// 设置定位蓝点的Style
    }

    private void initViews() {
        mapView = (MapView) findViewById(R.id.map);
        chooseLocationLayout = (RelativeLayout) findViewById(R.id.choose_location);
        addressView = (TextView) findViewById(R.id.choose_location_map_addr);
        tipView = (TextView) findViewById(R.id.choose_location_map_tip);
        confirmButton = (Button) findViewById(R.id.choose_location_map_confirm_btn);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (getIntent() != null) {
            // Falls back to 0, the choose mode, when the extra is absent.
            mapModel = getIntent().getIntExtra("mapModel", 0);
        }

        if (mapModel == MAP_MODEL_CHOOSELOC) {
            buildTitle("选择位置", true, "");
            addressView.setText("正在加载地址。。。");
            if (showTip) {
                tipView.setText("长按地图可以修改位置");
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Blocks returning while a reverse-geocode query is outstanding, so the
                    // returned address belongs to latLonPoint.
                    if (querying) {
                        Toast.makeText(AMapChooseLocationActivity.this, "正在查询地址信息，请稍后",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("latitude", latLonPoint.getLatitude());
                        // The key is spelled "longtitude", so callers must read it with that exact
                        // spelling; both values are plain degrees, not the scaled form the intent
                        // brought in.
                        intent.putExtra("longtitude", latLonPoint.getLongitude());
                        intent.putExtra("addressDesc", address);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } else {
            buildTitle("查看位置", true, "");
            tipView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }

    }

    public void buildTitle(String title, boolean isShowBackBtn, String btnTxt) {
        // Replaces the back-button click handler set earlier in initViews with one that also just
        // finishes, and sets the button text to the given string.
        buildTitle(title, isShowBackBtn, btnTxt, null);
    }

    /**
     * With a null listener the back button falls back to finishing the activity.
     */
    public void buildTitle(String title, boolean isShowBackBtn, String btnTxt, View.OnClickListener li) {
        titleView = (TextView) this.findViewById(R.id.tv_title);
        backButton = (Button) this.findViewById(R.id.backButton);
        titleView.setText(title);
        if (isShowBackBtn) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(btnTxt);
            if (li != null) {
                backButton.setOnClickListener(li);
            } else {
                backButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }

                });
            }
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // deactivate clears the listener and destroys the location client before the map view
        // itself is destroyed.
        deactivate();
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
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only error code 0 reaches the map's blue dot; failures are logged and dropped, and
        // nothing happens once deactivate has cleared the listener.
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": "
                        + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        locationChangedListener = listener;
        // The client is built once; later activate calls only swap the listener, and deactivate
        // sets it to null so the next activate builds a fresh one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 长按地图
     */
    @Override
    public void onMapLongClick(LatLng point) {
        // Long presses change the point in every mode except view mode.
        if (mapModel != MAP_MODEL_VIEWLOC) {
            // The field is updated before the query starts so onRegeocodeSearched can discard
            // answers for earlier presses.
            latLonPoint.setLatitude(point.latitude);
            latLonPoint.setLongitude(point.longitude);

            if (aMap != null) {
                // 首先清空所有标记
                clearMarkers();
                // 增加新标记
                addMarker(point);
                // 地图重定位
                CameraUpdate mUpdate = CameraUpdateFactory.changeLatLng(point);
                aMap.animateCamera(mUpdate);
            }
            // 进行地址查询
            showTip = false;
            tipView.setVisibility(View.GONE);
            getAddress(point);
        }
    }

    public void getAddress(final LatLng latLonPoint) {
        // Blocks the confirm button until the matching answer arrives in onRegeocodeSearched.
        querying = true;
        // The parameter shadows the field of the same name; the query is built from the tapped
        // LatLng with a 200 metre search radius, and the field is left as the caller set it.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLonPoint.latitude,latLonPoint.longitude), 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }
    /**
     * 添加标记
     */
    private void addMarker(LatLng latLng) {
        markerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .position(latLng).draggable(true);
        Marker marker = aMap.addMarker(markerOptions);
        // The LatLng stored as the marker's object is the tag clearMarkers checks before removing
        // a marker.
        marker.setObject(latLng);
        addedMarkers.add(marker);
    }

    /**
     * 清除所有标记
     */
    private void clearMarkers() {
        // Works on a copy and empties the tracked list first, so the list ends empty even for
        // markers that are skipped.
        List<Marker> markers = new ArrayList<Marker>(addedMarkers);
        addedMarkers.clear();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            if (marker.getObject() instanceof LatLng) {
                marker.remove();
            }
        }
    }

    /**
     * Forward geocoding is never requested here, so this callback has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (result != null && result.getRegeocodeQuery() != null) {
            LatLonPoint queried = result.getRegeocodeQuery().getPoint();
            // Drops stale answers: after presses at A then B, A's result carries A's point,
            // differs from latLonPoint and leaves querying true until B's result arrives. Exact
            // double comparison holds because the query was built from the same values.
            if (queried.getLatitude() != latLonPoint.getLatitude()
                    || queried.getLongitude() != latLonPoint.getLongitude()) {
                return;
            }
        }
        // A failed lookup still ends the query, so confirm then returns the fallback text as the
        // address.
        querying = false;
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            address = result.getRegeocodeAddress().getFormatAddress();
        } else {
            address = "未查询到地址描述";
        }
        addressView.setText(address);
    }
}
