/*
 * Map screen that finds the user's position and searches nearby POIs of a keyword and optional
 * type within a radius. The activity is its own LocationSource: the first good fix centres the
 * camera and, when a searchType extra was given, starts a search at once. Later searches come from
 * the search button and use the newest fix as centre. Results are drawn by the inner
 * PoiMarkerOverlay as indexed markers plus a centre marker and radius circle. Tapping a marker
 * highlights it and fills a detail panel whose route button opens RouteActivity, or
 * GPSNaviActivity for the parking type. centerPoint, lastLocation, selectedMarker and
 * markerOverlay are the state shared between these callbacks.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.ningbo.R;
import cn.com.pelrara.publicinspect.ningbo.amap.navi.GPSNaviActivity;
import cn.com.pelrara.publicinspect.ningbo.amap.route.RouteActivity;
import cn.com.pelrara.publicinspect.ningbo.amap.util.ToastUtil;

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
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends Activity implements View.OnClickListener,
        AMapLocationListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        LocationSource, PoiSearch.OnPoiSearchListener {

    private MapView mapView;
    private AMap aMap;
    private ProgressDialog progDialog = null;// 搜索时进度条

    private EditText inputEdit;
    private PoiResult poiResult; // poi搜索结果
    /**
     * Always reset to 0 before a search; only the first page of results is ever requested.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    /**
     * Kept so onPoiSearched can ignore results that belong to an earlier query.
     */
    private PoiSearch.Query query;// Poi查询条件类
    /**
     * Set from every successful fix; searches do nothing while it is still null.
     */
    private LatLonPoint centerPoint;
    private PoiSearch poiSearch;
    private String keyword = "";
    /**
     * Empty means no automatic search on the first fix and the ordinary RouteActivity for routes.
     */
    private String searchType = "";
    private UiSettings mUiSettings;// 定义一个UiSettings对象

    /**
     * Alpha 180 gives a mostly opaque accuracy-circle border, while the fill at alpha 10 is nearly
     * transparent.
     */
    private static final int locationStrokeColor = Color.argb(180, 3, 145, 255);
    private static final int locationFillColor = Color.argb(10, 0, 0, 180);

    //记录已经定位到当前位置
    private boolean hasLocated = false;
    //地点搜素半径
    private int searchRadius = 5000;

    // 定位相关
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set in activate and cleared in deactivate; location updates are ignored while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;

    //poi管理
    private PoiMarkerOverlay markerOverlay;
    //选中的Marker
    private Marker selectedMarker;
    private Marker pressedMarker;
    private Button routeButton;
    /**
     * Latest successful fix; the route button uses it for the start point and city name.
     */
    private AMapLocation lastLocation;
    private RelativeLayout detailLayout;
    private TextView nameView;
    private TextView addressView;
    private TextView infoView;


    private List<PoiItem> poiItems;// poi数据
    /**
     * Ten icons, one per rank: markers 0 to 9 use markerIcons[index], and every later marker
     * shares marker_other_highlight.
     */
    private int[] markerIcons = {R.drawable.poi_marker_1,
            R.drawable.poi_marker_2, R.drawable.poi_marker_3,
            R.drawable.poi_marker_4, R.drawable.poi_marker_5,
            R.drawable.poi_marker_6, R.drawable.poi_marker_7,
            R.drawable.poi_marker_8, R.drawable.poi_marker_9,
            R.drawable.poi_marker_10};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amap_poi_search);
        mapView = (MapView) findViewById(R.id.mapView);
        // Must run before initMap, which calls mapView.getMap().
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // Reads the extras before initMap so searchRadius and searchType are set before location,
        // and with it the automatic search, can start.
        initIntent();
        // Also runs initViews, so detailLayout exists before onResume calls setDetailVisible.
        initMap();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("searchType");
            if (type != null && !type.equals("")) {
                searchType = type;
                // The cancelable progress dialog is dismissed in onPoiSearched whatever the result
                // code.
                progDialog = ProgressDialog.show(this, "请稍后", "正在搜索中。。。", true, true);
            }
            String title = intent.getStringExtra("titieName");
            // The searchLimit extra overrides the 5000 metre default; without it the default
            // stays.
            searchRadius = intent.getIntExtra("searchLimit", searchRadius);
            ((TextView) findViewById(R.id.tv_title)).setText(title);

        }
        findViewById(R.id.backButton).setOnClickListener(this);
    }


    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Guards the one-time listener and camera setup; setupLocation and initViews still run on
        // each call.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.setInfoWindowAdapter(this);
            ((TextView) findViewById(R.id.btn_search)).setOnClickListener(this);
            // Initial zoom 17; the first fix replaces it with zoom 14 centred on the user.
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(17);
            aMap.animateCamera(zoom);// 设置缩放级别

            mUiSettings = aMap.getUiSettings();// 实例化UiSettings类
            mUiSettings.setScaleControlsEnabled(true);
            mUiSettings.setCompassEnabled(true);// 显示指南针
        }
        setupLocation();
        initViews();
    }

    /**
     * 定位设置
     */
    private void setupLocation() {
        // Registering this as LocationSource makes the map call activate and deactivate, which
        // start and stop AMapLocationClient.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        setupLocationStyle();
    }

    /**
     * 定位的模式
     */
    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(locationStrokeColor);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(locationFillColor);

        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(6));

    }

    /**
     * 初始化界面
     */
    private void initViews() {
        //poi明细
        detailLayout = (RelativeLayout) findViewById(R.id.poi_detail);
        // The empty listener makes the panel clickable, so taps on it are consumed there instead
        // of reaching the map beneath.
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        nameView = (TextView) findViewById(R.id.poi_name);
        addressView = (TextView) findViewById(R.id.poi_address);
        infoView = (TextView) findViewById(R.id.poi_info);
        routeButton = (Button) findViewById(R.id.poi_route);

        inputEdit = (EditText) findViewById(R.id.input_edittext);
        hideInputMethod();
    }

    public void hideInputMethod() {
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // An empty keyword is still searched, so a search can run on searchType alone.
        keyword = inputEdit.getText().toString().trim();
        hideInputMethod();
        currentPage = 0;
        query = new PoiSearch.Query(keyword, searchType, "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // At most 20 items per page, so ranks 10 to 19 fall back to the shared highlight icon.
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // Before the first successful fix the search is skipped with no message.
        if (centerPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以当前位置为圆心，searchRadius米范围
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, searchRadius, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Each return to the screen starts with the detail panel hidden.
        setDetailVisible(false);//默认隐藏明细
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
        // 1000 is the AMap search success code; any other code goes to ToastUtil.showerror.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A result for a superseded query is dropped without any toast.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    if (poiItems != null && poiItems.size() > 0) {
                        //隐藏InfoWindow
                        setDetailVisible(false);
                        //重置原始marker
                        if (selectedMarker != null) {
                            // Reset happens before the old overlay is replaced, because
                            // resetSelectedMarker looks up the marker's index in the current
                            // overlay.
                            resetSelectedMarker();
                        }
                        if (markerOverlay != null) {
                            markerOverlay.removeMarkers();
                        }
                        // Clearing the map also removes the previous centre marker and circle,
                        // which are redrawn below for the new search.
                        aMap.clear();// 清理之前的图标

                        // The new overlay becomes the one resetSelectedMarker uses for later
                        // marker lookups.
                        markerOverlay = new PoiMarkerOverlay(aMap, poiItems);
                        markerOverlay.addMarkers();
                        // Fits every result on screen; the centre marker and circle added
                        // afterwards are not part of the bounds.
                        markerOverlay.zoomToMarkers();
                        //打点
                        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.point4))).position(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude())));
                        //画一个圆形
                        aMap.addCircle(new CircleOptions().center(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude())).radius(searchRadius)//设置圆形的半径
                                .strokeColor(Color.BLUE)//设置圆形的边框颜色
                                .fillColor(Color.argb(50, 1, 1, 1))//设置圆形的填充颜色
                                .strokeWidth(2f));//设置圆形的边框粗细
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        // No POIs but suggested cities: their names and codes are shown in a toast
                        // instead.
                        showCitySuggestions(suggestionCities);
                    } else {
                        Toast.makeText(PoiSearchActivity.this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Reached when the result or its query is null; a non-null result with no POIs and
                // no suggestions gets the same toast above.
                Toast.makeText(PoiSearchActivity.this, "对不起，没有搜索到相关数据！", Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastUtil.showerror(this.getApplicationContext(), rcode);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only overlay markers carry a PoiItem object; tapping any other marker, such as the
        // centre point, closes the panel and clears the selection.
        if (marker.getObject() != null) {
            setDetailVisible(true);
            try {
                PoiItem poiItem = (PoiItem) marker.getObject();
                //重置选中的marker
                if (selectedMarker == null) {
                    selectedMarker = marker;
                } else {
                    // The previous marker gets its ranked icon back before the new one is stored,
                    // so at most one marker shows the pressed icon; tapping the same marker again
                    // restores it and then highlights it again.
                    resetSelectedMarker();
                    selectedMarker = marker;
                }
                //设置按下的Marker为选中Marker
                pressedMarker = marker;
                pressedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.poi_marker_pressed)));

                showPoiDetail(poiItem);
            } catch (Exception e) {
            }
        } else {
            setDetailVisible(false);
            if (selectedMarker != null) {
                resetSelectedMarker();
            }
        }
        // Returning true marks the click handled, so the map's default marker-click behaviour is
        // skipped.
        return true;
    }

    /**
     * 重置上一个选中的标记
     */
    private void resetSelectedMarker() {
        // Example: the third result has index 2 and gets markerIcons[2] back, while index 12 gets
        // marker_other_highlight.
        int index = markerOverlay.indexOfMarker(selectedMarker);
        if (index < 10) {
            selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), markerIcons[index])));
        } else {
            selectedMarker.setIcon((BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker_other_highlight))));
        }
        // Cleared so later map clicks or new results do not reset the same marker twice.
        selectedMarker = null;
    }

    /**
     * 详情面板
     */
    private void showPoiDetail(final PoiItem item) {
        nameView.setText(item.getTitle());
        addressView.setText(item.getSnippet());
        // Shows the distance the search service reported for the item, labelled in metres.
        infoView.setText(item.getDistance() + "米");
        // The listener is replaced on every selection so it always captures the item currently
        // shown.
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PoiSearchActivity.this, RouteActivity.class);
                // For the parking type the same start, end and city extras go to GPSNaviActivity
                // instead of RouteActivity.
                if (searchType.equals(SearchType.TYPE_TINGCHECHANG)) {
                    intent.setClass(PoiSearchActivity.this, GPSNaviActivity.class);
                }
                // The start point comes from lastLocation, which is updated from the same fix as
                // centerPoint.
                intent.putExtra("startPoint", new LatLonPoint(lastLocation.getLatitude(), lastLocation.getLongitude()));
                intent.putExtra("endPoint", item.getLatLonPoint());
                intent.putExtra("cityName", lastLocation.getCity());
                startActivity(intent);
            }
        });
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null from both adapter methods leaves the info window to the map's default
        // rendering.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the search button are registered with this listener.
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.btn_search:
                doSearchQuery();
                break;

        }
    }

    /**
     * 控制明细面板的显示
     */
    private void setDetailVisible(boolean visible) {
        if (visible) {
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on empty map area closes the panel and restores the highlighted marker's ranked
        // icon.
        setDetailVisible(false);
        if (selectedMarker != null) {
            resetSelectedMarker();
        }
    }

    /**
     * poi没有搜索到数据，返回一些推荐城市的信息
     */
    private void showCitySuggestions(List<SuggestionCity> cities) {
        // Builds one line per suggested city with its name, city code and adcode.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtil.show(PoiSearchActivity.this, infomation);

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client is created only once per activation, runs in high-accuracy mode and reports
        // each fix to onLocationChanged.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The client is stopped, destroyed and nulled, so the next activate builds a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes that arrive after deactivate are ignored because mListener is null then.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                lastLocation = aMapLocation;
                centerPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The camera move and the automatic search happen only on the first good fix;
                // later fixes just refresh centerPoint and lastLocation for manual searches.
                if (!hasLocated) {
                    hasLocated = true;
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerPoint.getLatitude(), centerPoint.getLongitude()), 14f));
                    if (!TextUtils.isEmpty(searchType)) {
                        doSearchQuery();
                    }
                }
                // Forwarding the fix to the map's listener draws the location dot.
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                // On failure the previous centerPoint and lastLocation stay in use; the error is
                // only logged.
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }


    //点击任意位置收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each ACTION_DOWN that lands outside a focused EditText, the soft keyboard is hidden;
        // the event is then dispatched normally either way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * lf and rf are the view's left and top in the window, and dw and rg its right and bottom
     * edges. Example: a 300x80 field at (40, 200) counts a touch as inside only when 40 < x < 340
     * and 200 < y < 280. It returns false whenever the focused view is not an EditText.
     */
    private boolean isTouchOutsideEdit(View v, MotionEvent event) {
        boolean flag = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int lf = l[0];
            int rf = l[1];
            int rg = rf + v.getHeight();
            int dw = lf + v.getWidth();
            if (event.getX() > lf && event.getX() < dw
                    && event.getY() > rf && event.getY() < rg) {
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private void hideKeyboard(IBinder token) {
        // A null token means no focused window, so nothing is hidden.
        if (token != null) {
            InputMethodManager mInputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Inner class that draws a result list as markers; it uses the activity's resources and
     * markerIcons, and it keeps markers in the same order as poiItems so a marker's index is its
     * result rank.
     */
    class PoiMarkerOverlay {
        private AMap aMap;
        private List<PoiItem> poiItems;
        private ArrayList<Marker> markers = new ArrayList<Marker>();

        public PoiMarkerOverlay(AMap aMap, List<PoiItem> poiItems) {
            this.aMap = aMap;
            this.poiItems = poiItems;
        }

        /**
         * 添加Marker到地图中。
         */
        public void addMarkers() {
            // Each marker stores its PoiItem as its object, which onMarkerClick reads back to fill
            // the detail panel.
            for (int i = 0; i < poiItems.size(); i++) {
                Marker marker = aMap.addMarker(buildMarkerOptions(i));
                marker.setObject(poiItems.get(i));
                markers.add(marker);
            }
        }

        /**
         * 去掉PoiOverlay上所有的Marker。
         */
        public void removeMarkers() {
            // Removes every marker this overlay added from the map; the centre marker and circle
            // are not in this list.
            for (Marker marker : markers) {
                marker.remove();
            }
        }


        /**
         * 移动镜头到当前的视角。
         */
        public void zoomToMarkers() {
            if (poiItems != null && poiItems.size() > 0) {
                if (aMap != null) {
                    LatLngBounds bounds = buildBounds();
                    // Moves the camera at once rather than animating, leaving 100 pixels of
                    // padding around the bounds.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                }
            }
        }

        /**
         * 根据所有的Marker的位置，计算出地图应当移动到的正确的视角。
         */
        private LatLngBounds buildBounds() {
            // Bounds are built from the POI positions themselves, not from the markers, and
            // include every item.
            LatLngBounds.Builder b = LatLngBounds.builder();
            for (int i = 0; i < poiItems.size(); i++) {
                b.include(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(),
                        poiItems.get(i).getLatLonPoint().getLongitude()));
            }
            return b.build();
        }

        private MarkerOptions buildMarkerOptions(int index) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(poiItems.get(index).getLatLonPoint().getLatitude(),
                    poiItems.get(index).getLatLonPoint().getLongitude()));
            markerOptions.title(getPoiTitle(index)).snippet(getPoiSnippet(index));
            markerOptions.icon(getMarkerIcon(index));
            return markerOptions;
        }

        /**
         * 获取第index个点的title。
         */
        protected String getPoiTitle(int index) {
            return poiItems.get(index).getTitle();
        }

        /**
         * 获取第index个点的snippet。
         */
        protected String getPoiSnippet(int index) {
            return poiItems.get(index).getSnippet();
        }

        /**
         * 获取指定marker的位置
         *
         * @return 返回marker所在位置。如果不存在，返回-1
         */
        public int indexOfMarker(Marker marker) {
            int i;
            // Linear search using Marker.equals; returns -1 when the marker is not part of this
            // overlay.
            for (i = 0; i < markers.size(); i++) {
                if (markers.get(i).equals(marker)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 从overlay获取BitmapDescriptor,子类可以复写该方法，返回其它BitmapDescriptor。
         *
         * @return 返回index对应的Maker的BitmapDescriptor
         */
        protected BitmapDescriptor getMarkerIcon(int index) {
            // Same rule as resetSelectedMarker: the first ten ranks get their own icon and the
            // rest share one.
            if (index < 10) {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), markerIcons[index]));
            }
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(getResources(), R.drawable.marker_other_highlight));
        }
    }
}
