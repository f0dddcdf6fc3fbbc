/*
 * Shows a map of parking lots around a chosen center and lets the user inspect them, route or
 * navigate to them, and collect them. The center comes from the first location fix, a picked input
 * tip, a collection entry or a long press. searchParking then queries ParkingSearchDAO off the
 * main thread and hands the list to onPoiSearched, which redraws the lot markers, a center marker
 * and a circle of searchLimit metres. Markers carry their ParkingPoiBO, so marker clicks and
 * result-list taps both feed showPoiDetail. searchCenter must be set before any search runs.
 */
package cn.com.pelrara.publicinspect.ningbo.amap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.ningbo.R;
import cn.com.pelrara.publicinspect.ningbo.amap.navi.GPSNaviActivity;
import cn.com.pelrara.publicinspect.ningbo.amap.route.RouteActivity;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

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
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParkingSearchActivity extends Activity implements View.OnClickListener, LocationSource, AMapLocationListener,
        AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener, AMap.OnMapLongClickListener, AMap.OnMarkerClickListener {

    /**
     * Request codes matched in onActivityResult. REQUEST_CODE is for the input-tips screen, whose
     * reply must carry RESULT_CODE_INPUTTIPS. REQUEST_CODE_COLLECTION is for the collection
     * screen, whose reply must be RESULT_OK.
     */
    public final static int REQUEST_CODE = 100;
    public final static int REQUEST_CODE_COLLECTION = 300;
    public final static int RESULT_CODE_INPUTTIPS = 111;
    private static final int strokeColor = Color.argb(180, 3, 145, 255);// 设置圆形范围边框颜色
    private static final int fillColor = Color.argb(10, 0, 0, 180);//设置圆形范围填充颜色
    public final static int RESULT_CODE_KEYWORDS = 222;// 返回的关键字
    private RelativeLayout detailLayout;
    private TextView nameText;
    private TextView addressText;
    private TextView totalCountText;
    private TextView surplusCountText;
    private TextView infoText;
    private Button routeButton;
    private Button naviButton;
    private Button collectButton;
    private Button collectionButton;
    private String keyword = "";
    private String searchType = "";
    private TextView keywordsText;
    private ImageView cleanButton;
    private ImageView resultListButton;
    private ListView resultListView;
    private MapView mapView;
    private AMap map;
    private UiSettings uiSettings;

    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private OnLocationChangedListener locationChangedListener;
    private AMapLocation lastLocation;

    private PoiMarkerManager markerManager;
    private List<ParkingPoiBO> poiList;
    /**
     * selectedMarker is the marker whose icon clearSelectedMarker resets on the next selection or
     * map click; clickedMarker is only used to show the info window.
     */
    private Marker selectedMarker;
    private Marker clickedMarker;
    /**
     * Radius in metres of the circle drawn around the search center. The field is static, so a
     * value read from one launch's intent stays in effect for later instances that pass no
     * searchLimit extra.
     */
    public static int searchLimit = 5 * 1000;// 默认检索范围0-5km
    /**
     * Center for the next search and for the center marker and circle. It is set by the first
     * location fix, an input tip, a collection entry or a long press.
     */
    private LatLonPoint searchCenter;
    /**
     * Set on the first successful fix so that later fixes neither move the camera nor re-center
     * the search.
     */
    private boolean locationInitialized = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amap_parking_search);
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle calls forwarded to it; onCreate must run here
        // before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        readIntent();
        initMap();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String value = intent.getStringExtra("searchType");
            // A non-empty searchType triggers a search on the first location fix. The dialog is
            // made for every search and dismissed in onPoiSearched, or by a failed first fix.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("请稍后");
            progressDialog.setMessage("正在搜索中。。。");
            progressDialog.setCancelable(false);
            if (value != null && !value.equals("")) {
                searchType = value;
                progressDialog.show();
            }
            String titieName = intent.getStringExtra("titieName");
            // The default is the current static value, so without this extra the previous radius
            // is kept (5000 m on the first launch).
            searchLimit = intent.getIntExtra("searchLimit", searchLimit);
            ((TextView)findViewById(R.id.tv_title)).setText(titieName);
        }
        findViewById(R.id.backButton).setOnClickListener(this);
    }


    /**
     * Listeners and the initial zoom are set only while map is still null; location and views are
     * set up on every call.
     */
    private void initMap() {
        if (map == null) {
            map = mapView.getMap();
            map.setOnMapClickListener(this);
            map.setOnMarkerClickListener(this);
            map.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
            map.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
            map.setOnMapLongClickListener(this);
            CameraUpdate cd = CameraUpdateFactory.zoomTo(17);
            map.animateCamera(cd);
            uiSettings = map.getUiSettings();
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setCompassEnabled(true);
        }
        setupLocation();
        initViews();
    }

    private void setupLocation() {
        map.setLocationSource(this);// 设置定位监听,设置定位资源。如果不设置此定位资源则定位按钮不可点击。
        map.getUiSettings().setMyLocationButtonEnabled(true);// 显示默认的定位按钮
        map.setMyLocationEnabled(true);// 显示定位层并可触发定位,默认是flase
        setupLocationStyle();
    }

    private void setupLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor(strokeColor);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(fillColor);// 设置圆形的填充颜色
        myLocationStyle.myLocationType(6);
        map.setMyLocationStyle(myLocationStyle);
    }

    private void initViews() {
        detailLayout = (RelativeLayout) findViewById(R.id.poi_detail);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        nameText = (TextView) findViewById(R.id.poi_name);
        addressText = (TextView) findViewById(R.id.poi_address);
        totalCountText = (TextView) findViewById(R.id.total_count);
        surplusCountText = (TextView) findViewById(R.id.surplus_count);
        infoText = (TextView) findViewById(R.id.poi_info);
        routeButton = (Button) findViewById(R.id.btn_route);
        naviButton = (Button) findViewById(R.id.btn_navi);
        collectButton = (Button) findViewById(R.id.btn_collect);
        collectionButton = (Button) findViewById(R.id.btn_collection);
        collectionButton.setOnClickListener(this);

        keywordsText = (TextView) findViewById(R.id.main_keywords);
        keywordsText.setOnClickListener(this);
        cleanButton = (ImageView) findViewById(R.id.clean_keywords);
        resultListButton = (ImageView) findViewById(R.id.result_list);
        resultListView = (ListView) findViewById(R.id.listView_result);
        cleanButton.setOnClickListener(this);
        resultListButton.setOnClickListener(this);

        hideInputMethod();
    }

    public void hideInputMethod() {

    }

    /**
     * Runs the query on a new thread so it does not block the UI, then posts the list back with
     * runOnUiThread, because onPoiSearched touches views and the map. searchCenter is read on the
     * worker thread and must be non-null before the call. Each call starts its own thread, so
     * overlapping searches may return in any order and the last one to return sets the markers.
     */
    public void searchParking() {
        new Thread() {
            @Override
            public void run() {
                final List<ParkingPoiBO> results = ParkingSearchDAO.searchParking(
                        searchCenter.getLatitude(), searchCenter.getLongitude());
                ParkingSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPoiSearched(results);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Intent) {
        super.onActivityResult(requestCode, resultCode, Intent);
        // The map is cleared in both cases. A tip with a poiID is a concrete place, so its point
        // becomes the new center and a search starts; a tip without one only fills the keyword
        // box.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE_INPUTTIPS && Intent
                != null) {
            map.clear();
            Tip tip = Intent.getParcelableExtra("ExtraTip");
            if (tip.getPoiID() != null && !tip.getPoiID().equals("")) {
                searchCenter = tip.getPoint();
                progressDialog.show();
                searchParking();
            }
            keywordsText.setText(tip.getName());
            // The clean button is shown for a non-empty name and is hidden again only by its own
            // click.
            if (!"".equals(tip.getName())) {
                cleanButton.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_CODE_COLLECTION && resultCode == Activity.RESULT_OK) {
            // The collection screen returns the chosen lot, and its latLonPoint becomes the
            // center, so the search shows lots around that saved lot.
            ParkingPoiBO poi = Intent.getParcelableExtra("parkingBO");
            searchCenter = poi.getLatLonPoint();
            progressDialog.show();
            searchParking();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Coming back from the route, navigation or another screen always hides the detail panel.
        setDetailVisible(false);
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the location client before the map view is destroyed.
        deactivate();
        mapView.onDestroy();
    }

    public void onParkingPoiBOSearched(ParkingPoiBO poiResult, int rCode) {

    }

    public void onPoiSearched(List<ParkingPoiBO> poiList) {
        // The dialog is dismissed first so that it closes even on an empty result. A null or empty
        // list leaves the previous markers and poiList untouched and only shows a toast.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (poiList != null && poiList.size() > 0) {
            this.poiList = poiList;
            setDetailVisible(false);
            // The old selection is reset before its marker is removed, because clearSelectedMarker
            // reads that marker's object.
            if (selectedMarker != null) {
                clearSelectedMarker();
            }
            if (markerManager != null) {
                markerManager.removeMarkers();
            }
            // clear also drops the previous center marker and circle, which PoiMarkerManager does
            // not track.
            map.clear();
            markerManager = new PoiMarkerManager(map, this.poiList);
            markerManager.addMarkers();
            // zoomToFit centers the camera on the bounds of all lots; zoomTo(17) then keeps that
            // center but replaces the fitted zoom with level 17.
            markerManager.zoomToFit();
            map.moveCamera(CameraUpdateFactory.zoomTo(17));

            // The center marker gets no object, so clicking it takes the else branch of
            // onMarkerClick and just closes the detail panel.
            MarkerOptions moption = new MarkerOptions();
            moption.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(ParkingSearchActivity.this.getResources(), R.drawable
                            .point4))).position(
                    new LatLng(searchCenter.getLatitude(), searchCenter.getLongitude()));
            map.addMarker(moption);
            // The circle shows the searchLimit radius in metres; for example, 5000 draws a 5 km
            // ring around searchCenter.
            map.addCircle(new CircleOptions().center(new LatLng(searchCenter.getLatitude(), searchCenter.getLongitude()))
                    .radius(searchLimit).strokeColor(Color.BLUE)
                    .fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(2));

        } else {
            Toast.makeText(ParkingSearchActivity.this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
        }
    }


    @DrawableRes
    private int getMarkerIcon(ParkingPoiBO bo, boolean isSelected) {
        if (bo.getSurplusCount() == 0) {
            return isSelected ? R.drawable.parking_marker_blue_big : R.drawable.parking_marker_blue;
        } else if (bo.getSurplusCount() <= 20) {
            return isSelected ? R.drawable.parking_marker_red_big : R.drawable.parking_marker_red;
        } else {
            return isSelected ? R.drawable.parking_marker_green_big : R.drawable
                    .parking_marker_green;
        }
    }


    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker.getObject() != null) {
            setDetailVisible(true);
            try {
                ParkingPoiBO poi = (ParkingPoiBO) marker.getObject();
                if (selectedMarker == null) {
                    selectedMarker = marker;
                } else {
                    selectedMarker.hideInfoWindow();
                    clearSelectedMarker();
                    selectedMarker = marker;
                }
                clickedMarker = marker;
                clickedMarker.showInfoWindow();
                showPoiDetail(poi);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setDetailVisible(false);
            if (selectedMarker != null) {
                clearSelectedMarker();
            }
        }
        return true;
    }

    private void clearSelectedMarker() {
        // Requires selectedMarker to be non-null and to hold a ParkingPoiBO. The icon is rebuilt
        // with isSelected false, and the field is nulled so the next click starts fresh.
        ParkingPoiBO poi = (ParkingPoiBO) selectedMarker.getObject();
        selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(ParkingSearchActivity.this.getResources(), getMarkerIcon
                        (poi, false))));
        selectedMarker = null;
    }

    /**
     * 有poi数据时，显示详细数据
     */

    private void showPoiDetail(final ParkingPoiBO poi) {
        nameText.setText("停车场名称：" + poi.getTitle());
        addressText.setText("详细地址：" + poi.getAddress());
        surplusCountText.setText("剩余车位：" + poi.getSurplusCount());
        totalCountText.setText("总车位：" + poi.getTotalCount());
        infoText.setText("距离：" + poi.getDistance() + "米");
        // Listeners are replaced each time a lot is shown so the buttons act on the current poi.
        // Both start points come from lastLocation, which only a successful fix sets; without one
        // the route and navigation screens open without a start and say so.
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent linkRouteIntent = new Intent(ParkingSearchActivity.this, RouteActivity.class);
                if (lastLocation != null) {
                    linkRouteIntent.putExtra("startPoint", new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    linkRouteIntent.putExtra("cityName", lastLocation.getCity());
                }
                linkRouteIntent.putExtra("endPoint", poi.getLatLonPoint());
                startActivity(linkRouteIntent);
            }
        });
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ParkingSearchActivity.this, GPSNaviActivity.class);
                if (lastLocation != null) {
                    intent.putExtra("startPoint", new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));
                    intent.putExtra("cityName", lastLocation.getCity());
                }
                intent.putExtra("endPoint", poi.getLatLonPoint());
                startActivity(intent);
            }
        });

        // The label reflects the flag carried by this lot object when the panel opens.
        collectButton.setText(poi.isHasCollect() ? "已收藏" : "收藏");
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collecting parses the JSON array stored under SP_PARKING and COLLECT_LIST,
                // appends this lot, and writes the whole list back. hasCollect is set before
                // serialising, so the saved copy is marked as collected. The only guard against
                // adding the lot twice is that flag on this object.
                if (!poi.isHasCollect()) {
                    poi.setHasCollect(true);
                    ArrayList<ParkingPoiBO> poiBOArrayList = new ArrayList<>();
                    String cacheString = SharedPrefTool.getValue("SP_PARKING", "COLLECT_LIST",
                            "");
                    if (!TextUtils.isEmpty(cacheString)) {
                        poiBOArrayList = new Gson().fromJson(cacheString, new TypeToken<ArrayList<ParkingPoiBO>>() {
                        }.getType());
                    }
                    poiBOArrayList.add(poi);
                    SharedPrefTool.setValue("SP_PARKING", "COLLECT_LIST", new Gson().toJson
                            (poiBOArrayList, new TypeToken<ArrayList<ParkingPoiBO>>() {
                            }.getType()));
                    ParkingSearchActivity.this.collectButton.setText("已收藏");
                    Toast.makeText(ParkingSearchActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Draws one marker per lot and keeps the markers in the same order as poiList, so a list
     * position is also a marker index for getMarker.
     */
    class PoiMarkerManager {
        private ArrayList<Marker> markers = new ArrayList<Marker>();
        private AMap map;
        private List<ParkingPoiBO> poiList;

        public PoiMarkerManager(AMap map, List<ParkingPoiBO> poiList) {
            this.map = map;
            this.poiList = poiList;
        }

        public Marker getMarker(int index) {
            return markers.get(index);
        }

        /**
         * Each marker gets its lot as its object, which onMarkerClick and clearSelectedMarker rely
         * on.
         */
        public void addMarkers() {
            for (int i = 0; i < poiList.size(); i++) {
                Marker marker = map.addMarker(buildMarkerOptions(i));
                marker.setObject(poiList.get(i));
                markers.add(marker);
            }
        }

        public void removeMarkers() {
            for (Marker marker : markers) {
                marker.remove();
            }
        }

        public void zoomToFit() {
            // Does nothing for an empty list or a missing map. Otherwise it moves the camera to
            // the box around every lot, with 100 pixels of padding.
            if (poiList != null && poiList.size() > 0) {
                if (map == null)
                    return;
                LatLngBounds bounds = buildBounds();
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        }

        private LatLngBounds buildBounds() {
            LatLngBounds.Builder b = LatLngBounds.builder();
            for (int i = 0; i < poiList.size(); i++) {
                b.include(new LatLng(poiList.get(i).getLat(), poiList.get(i).getLng()));
            }
            return b.build();
        }

        private MarkerOptions buildMarkerOptions(int index) {
            return new MarkerOptions().position(new LatLng(poiList.get(index).getLat(), poiList.get
                    (index).getLng())).title(getTitleAt(index)).snippet
                    (getAddressAt(index)).icon(createIcon(poiList.get(index)));
        }

        protected String getTitleAt(int index) {
            return poiList.get(index).getTitle();
        }

        protected String getAddressAt(int index) {
            return poiList.get(index).getAddress();
        }

        protected BitmapDescriptor createIcon(final ParkingPoiBO bo) {
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(ParkingSearchActivity.this.getResources(), getMarkerIcon
                            (bo, false)));
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                // Back first closes an open result list, the same way onBackPressed does, and
                // finishes only when the list is hidden.
                if (resultListView.getVisibility() == View.VISIBLE) {
                    resultListView.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.btn_collection:
                Intent intent = new Intent(ParkingSearchActivity.this, ParkingCollectionActivity.class);
                ParkingSearchActivity.this.startActivityForResult(intent, REQUEST_CODE_COLLECTION);
                break;
            case R.id.result_list:
                if (poiList != null && poiList.size() > 0) {
                    showResultList();
                } else {
                    Toast.makeText(ParkingSearchActivity.this, "暂无数据！", Toast
                            .LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.clean_keywords:
                // Clearing the keyword also removes every marker and circle from the map, while
                // poiList keeps the last results for the result list.
                keywordsText.setText("");
                map.clear();
                cleanButton.setVisibility(View.GONE);
                break;
            case R.id.main_keywords:
                // The picked tip comes back through onActivityResult with RESULT_CODE_INPUTTIPS.
                Intent intentKeyWorks = new Intent(this, InputTipsActivity.class);
                startActivityForResult(intentKeyWorks, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    private void showResultList() {
        // Builds one two-line row per lot, title over address, in poiList order. Tapping a row
        // centers the map on that lot, selects its marker as if it had been clicked, and closes
        // the list. A row position equals the marker index because both follow poiList.
        resultListView.setVisibility(View.VISIBLE);
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        for (ParkingPoiBO poi : poiList) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("title", poi.getTitle());
            item.put("address", poi.getAddress());
            data.add(item);
        }
        SimpleAdapter adapter = new SimpleAdapter(this,
                data,
                android.R.layout.simple_list_item_2,
                new String[]{"title", "address"},
                new int[]{android.R.id.text1, android.R.id.text2});
        resultListView.setAdapter(adapter);


        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParkingPoiBO poi = poiList.get(position);
                map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(poi.getLat(), poi.getLng())));
                onMarkerClick(markerManager.getMarker(position));
                resultListView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (resultListView.getVisibility() == View.VISIBLE) {
            resultListView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    private void setDetailVisible(boolean isToShow) {
        if (isToShow) {
            detailLayout.setVisibility(View.VISIBLE);

        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this when the location layer is enabled. The client is created once and
        // starts high-accuracy fixes; a repeated activate only swaps the listener.
        locationChangedListener = listener;
        if (locationClient == null) {
            //初始化定位
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            //设置定位回调监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode
                    .Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            //启动定位
            locationClient.startLocation();
        }

    }

    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore any fix still delivered. Nulling
        // the client lets a later activate build a new one.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes that arrive with no listener, before activate or after deactivate, are dropped
        // entirely, including the first-fix setup.
        if (locationChangedListener != null && aMapLocation != null) {
            // An error code of 0 means the fix succeeded; failures are logged.
            if (aMapLocation.getErrorCode() == 0) {
                lastLocation = aMapLocation;
                // Runs on the first successful fix only: the search center and the camera move
                // there at zoom 14, and the automatic search runs if searchType was given. Later
                // fixes leave a center chosen from a tip, a collection entry or a long press.
                if (!locationInitialized) {
                    locationInitialized = true;
                    searchCenter = new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng
                            (searchCenter.getLatitude(), searchCenter.getLongitude()), 14));
                    if (!TextUtils.isEmpty(searchType)) {
                        searchParking();
                    }
                }
                // Passing every successful fix to the map's listener keeps the location dot
                // current.
                locationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation
                        .getErrorInfo();
                Log.e("AmapErr", errText);
                // The searchType search waits for a first fix, so its dialog must not block the
                // map while fixes fail.
                if (!locationInitialized && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (resultListView.getVisibility() == View.VISIBLE) {
            resultListView.setVisibility(View.GONE);
        } else {
            setDetailVisible(false);
            if (selectedMarker != null) {
                selectedMarker.hideInfoWindow();
                clearSelectedMarker();
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        progressDialog.show();
        // A long press makes the pressed point the center and searches around it, even when no
        // searchType was given.
        searchCenter = new LatLonPoint(latLng.latitude, latLng.longitude);
        map.clear();
        searchParking();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, hides the soft keyboard if the focused view is an EditText and the press
        // lands outside it, then lets normal dispatch continue.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        // Compares the event's coordinates with the view's box from getLocationInWindow, with the
        // borders excluded. For an EditText at left 20 and top 100 that is 300 wide and 50 high, a
        // press at (50, 200) is outside because 200 is not below 150. A null or non-EditText focus
        // counts as inside.
        boolean isOutside = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v
                    .getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() <
                    bottom) {
                // 点击EditText的事件，忽略它。
                isOutside = false;
            } else {
                isOutside = true;
            }
        }
        return isOutside;
    }

    private void hideSoftInput(IBinder token) {
        // A null token, when the focused view has no window, skips the call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
