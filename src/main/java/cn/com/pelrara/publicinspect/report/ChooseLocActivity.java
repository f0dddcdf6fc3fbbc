/*
 * Map screen that either lets the user pick a location by long-pressing or only shows a given one,
 * depending on the mapModel extra. onCreate takes its starting point from a "location" extra, else
 * from the configured city centre, else from the last located position. A long press moves the
 * marker and starts a reverse geocode, and the shared search listener reports back through
 * geoDecoderCaller. The querying flag links the two: confirm is refused until the address has
 * arrived. The confirm button returns coordinates in degrees plus address parts. The caller is
 * unset on pause and stop and set again on resume.
 */
package cn.com.pelrara.publicinspect.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.generalsearch.BaseItemedOverlay;
import cn.com.pelrara.publicinspect.generalsearch.MapActivity;
import cn.com.pelrara.publicinspect.generalsearch.MySearchListener;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Collections;
import java.util.Comparator;

public class ChooseLocActivity extends MapActivity {

    /**
     * 地图显示模式
     */
    public static int MAP_MODEL_CHOOSELOC = 0;
    /**
     * Values of the "mapModel" intent extra; any value other than MAP_MODEL_CHOOSELOC makes
     * initOverlay build view-only mode.
     */
    public static int MAP_MODEL_VIEWLOC = 1;
    /**
     * Starts empty, not null, so the null test in onCreate only fires when the passed-in array
     * carries a null third element.
     */
    private String addrDesc = "";
    /**
     * 是否显示选择提示
     */
    private boolean showTip = true;
    /**
     * 地图显示模式
     */
    private int mapModel = MAP_MODEL_CHOOSELOC;
    /**
     * 地址显示
     */
    private TextView addrText;
    /**
     * 提示
     */
    private TextView tipText;
    /**
     * 地址确认按钮
     */
    private Button confirmButton;
    /**
     * Created only in choose mode, so in view mode onResume registers null with the listener.
     */
    private MySearchListener.GeoDecoderCaller geoDecoderCaller;
    /**
     * 目前选中点的Point
     */
    private GeoPoint centerPoint;

    /**
     * 标注地图
     */
    private BaseItemedOverlay poiOverlay;
    /**
     * The marker for the selected point; a long press removes and re-adds it rather than moving
     * it.
     */
    private OverlayItem centerItem;
    protected MySearchListener searchListener;
    /**
     * District and street come from the location fix or the reverse geocode, and are sent back
     * only when non-empty.
     */
    private String district;
    private String street;
    /**
     * 是否正在查询地址数据
     */
    private boolean querying;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //处理传入的预设坐标
        Intent intent = getIntent();
        String[] position = intent.getStringArrayExtra("location");

        mapModel = intent.getIntExtra("mapModel", MAP_MODEL_CHOOSELOC);

        initOverlay();

        // The extra must be exactly three strings: latitude E6, longitude E6 and the address text.
        // Any other length is ignored.
        if (position != null && position.length == 3) {
            addrDesc = position[2];
            int centerLati = TypeConvert.parseInt(position[0], -1);
            int centerLong = TypeConvert.parseInt(position[1], -1);
            // Unparsable values become -1, and only strictly positive values are accepted. For
            // example {"31230000","121470000","..."} yields a point, while "0" or a negative
            // coordinate leaves centerPoint null.
            if (centerLati > 0 && centerLong > 0) {
                centerPoint = new GeoPoint(centerLati, centerLong);
            }
        }

        // Fallback order: if the chosen city code matches neither the current nor the senior city
        // code, the stored city address and configured map centre are used; otherwise the last
        // location fix is used.
        if (addrDesc == null || centerPoint == null) {

            //若选中城市为当前城市就获取当前定位的坐标，否则用选中城市配置的地址信息和坐标
            if (!SysConfig.getNowcitycode().equalsIgnoreCase(
                    SharedPrefTool.getValue("SP_CHOOSED_CITY",
                            "CHOOSED_CITY_CODE", ""))
                    &&
                    !SysConfig.getNowSeniorCityCode().equalsIgnoreCase(
                            SharedPrefTool.getValue("SP_CHOOSED_CITY",
                                    "CHOOSED_CITY_CODE", ""))) {

                addrDesc = SharedPrefTool.getValue("SP_CHOOSED_CITY",
                        "CHOOSED_CITY_ADDR", "");
                centerPoint = SysConfig.getMapCenter();

            } else {
                // A missing fix or one of the listed location-type codes aborts onCreate after a
                // toast. The map is then never centred and no marker or touch listener is set up,
                // but centerPoint stays null so confirm refuses.
                BDLocation locData = locateService.getLastLocation();
                //定位结果为错误类型时提示失败
                if (locData == null || locData.getLocType() == 62
                        || locData.getLocType() == 63
                        || locData.getLocType() > 162) {
                    Toast.makeText(this, "位置初始化失败，请检查网络", Toast.LENGTH_LONG).show();
                    Logger.warn("[ChooseLocActivity]", "上报问题选择位置我的位置获取失败");
                    return;
                }

                addrDesc = locData.getAddrStr();
                district = locData.getDistrict();
                street = locData.getStreet();
                // Degrees are scaled to integer E6 units, e.g. 31.2304 becomes 31230400; the cast
                // truncates anything below that precision.
                centerPoint = new GeoPoint(
                        (int) (locData.getLatitude() * 1e6),
                        (int) (locData.getLongitude() * 1e6));

            }

        }


        // 移动地图到指定点
        mapView.getController().setCenter(centerPoint);

        // initOverlay has already inflated the views, which is why it must run before this line.
        addrText.setText(addrDesc);
        // 加入定位地图中
        centerItem = new OverlayItem(centerPoint, "", "");

        // mapPoiSimpleInfo was assigned in initOverlay from the activity layout.
        mapPoiSimpleInfo.setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        // Only choose mode reacts to touch and reverse geocoding; view mode shows a fixed marker.
        if (mapModel == MAP_MODEL_CHOOSELOC) {
            //注册地图touch事件监听
            mapView.regMapTouchListner(new MKMapTouchListener() {

                @Override
                public void onMapDoubleClick(GeoPoint arg0) {

                }

                @Override
                public void onMapClick(GeoPoint arg0) {
                }

                @Override
                public void onMapLongClick(GeoPoint arg0) {
                    // Hides the tip once the user has moved the point at least once.
                    tipText.setVisibility(View.INVISIBLE);
                    showTip = false;
                    //控制查询状态
                    querying = true;
                    // The handler was created on the thread running onCreate, so the text change
                    // runs there, whatever thread delivers the touch.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addrText.setText("正在加载数据");
                        }
                    });
                    // centerPoint is updated before the geocode returns, but querying blocks
                    // confirm until onFinish clears it.
                    centerPoint = arg0;
                    // The result comes back asynchronously through searchListener to
                    // geoDecoderCaller.onFinish.
                    mMKSearch.reverseGeocode(arg0);
                    // poiOverlay is created at the end of onCreate, before any touch can be
                    // delivered to this listener.
                    poiOverlay.removeItem(centerItem);
                    // 加入定位地图中
                    centerItem = new OverlayItem(arg0, "", "");
                    poiOverlay.addItem(centerItem);
                    mapView.refresh();
                    mapView.getController().animateTo(arg0);
                }

            });

            // Handles reverse-geocode results: it stores the address parts, completes vague
            // addresses with the nearest POI, posts the text to the view and then clears querying.
            geoDecoderCaller = new MySearchListener.GeoDecoderCaller() {

                @Override
                public void onFinish(
                        final MKAddrInfo arg0) {
                    // Overwrites district and street even when they are null, so the result extras
                    // then omit them.
                    addrDesc = arg0.strAddr;
                    district = arg0.addressComponents.district;
                    street = arg0.addressComponents.street;
                    String lastChar = "";
                    if (addrDesc != null && !addrDesc.equals("")) {
                        // An address ending in "号" or a single digit counts as precise; anything
                        // else, such as one ending in "路", gets the nearest POI appended, e.g.
                        // "…路" plus "某大厦附近".
                        lastChar = addrDesc.charAt(addrDesc.length() - 1) + "";
                        //若地址信息不完整，追加附近兴趣点
                        if (!lastChar.equalsIgnoreCase("号") && !lastChar.matches("^\\d{1}$")) {
                            Logger.info("[ChooseLocActivity]", "需要补充兴趣点信息");
                            addrDesc += nearbyPoiSuffix(arg0);
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addrText.setText(addrDesc);
                        }
                    });
                    // querying is cleared even when the address is empty, so confirm then returns
                    // an empty addressDesc.
                    querying = false;
                }


                // Returns an empty string when there are no POIs. Otherwise it sorts poiList in
                // place by distance from the geocoded point and takes the closest name plus "附近".
                private String nearbyPoiSuffix(final MKAddrInfo arg0) {
                    if (arg0.poiList == null || arg0.poiList.isEmpty())
                        return "";
                    Collections.sort(arg0.poiList, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareDistance((MKPoiInfo) o1,
                                    (MKPoiInfo) o2);
                        }


                        public int compareDistance(MKPoiInfo infoO1,
                                                   MKPoiInfo infoO2) {

                            GeoPoint geoPt1 = infoO1.pt;
                            GeoPoint geoPt2 = infoO2.pt;
                            double distance1 = DistanceUtil
                                    .getDistance(geoPt1, arg0.geoPt);
                            double distance2 = DistanceUtil
                                    .getDistance(geoPt2, arg0.geoPt);
                            return (distance1 > distance2) ? 1 : -1;
                        }
                    });
                    return arg0.poiList.get(0).name + "附近";
                }

            };
            // Registers on the listener shared through locateService, which is why the lifecycle
            // methods below must unset it.
            searchListener.setGeoDecoderCaller(geoDecoderCaller);

            Toast.makeText(this, "长按地图可以修改位置", Toast.LENGTH_LONG).show();
        }


        // 设置地图标记
        poiOverlay = new BaseItemedOverlay(getResources().getDrawable(
                R.drawable.mid_marker), mapView) {
        };
        poiOverlay.addItem(centerItem);

        // 将标注图层加入地图
        mapView.getOverlays().add(poiOverlay);
        // The overlay is added after centerItem exists, so the initial marker is the starting
        // point.
        mapView.refresh();


    }


    /**
     * Inflates the bottom panel into mapPoiSimpleInfo and wires it by mode. It reads mapModel, so
     * onCreate must set mapModel before calling it.
     */
    private void initOverlay() {
        // 底部提示与按钮
        mapPoiSimpleInfo = (LinearLayout) findViewById(R.id.map_poi_simple_info);
        poiSimpleInfo = LayoutInflater.from(this).inflate(
                R.layout.choose_location_map, mapPoiSimpleInfo);
        addrText = (TextView) poiSimpleInfo.findViewById(R.id.choose_location_map_addr);
        tipText = (TextView) poiSimpleInfo.findViewById(R.id.choose_location_map_tip);
        confirmButton = (Button) poiSimpleInfo.findViewById(R.id.choose_location_map_confirm_btn);


        if (mapModel == MAP_MODEL_CHOOSELOC) {
            // 设置标题
            buildTitle("选择位置", true, "");

            // showTip still holds its initial value here, because only a long press, which cannot
            // happen before this, clears it.
            if (showTip) {
                tipText.setText("长按地图可以修改位置");
                tipText.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
            }
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A confirm during a pending reverse geocode is refused, so the address text
                    // always matches centerPoint.
                    if (querying) {
                        Toast.makeText(ChooseLocActivity.this,
                                "正在查询地址信息，请稍后", Toast.LENGTH_SHORT).show();
                    } else if (centerPoint == null) {
                        Toast.makeText(ChooseLocActivity.this,
                                "位置初始化失败，请检查网络", Toast.LENGTH_SHORT).show();
                    } else {
                        // 将选中的中心点返回
                        Intent data = new Intent();
                        if (null != district && !"".equals(district)) {
                            data.putExtra("district", district);
                        }
                        if (null != street && !"".equals(street)) {
                            data.putExtra("street", street);
                        }
                        // Converts integer E6 values back to degrees, e.g. 31230400 / 1E6 =
                        // 31.2304. The longitude key is spelled "longtitude", and callers must
                        // read that exact key.
                        data.putExtra("latitude", centerPoint.getLatitudeE6() / 1E6);
                        data.putExtra("longtitude", centerPoint.getLongitudeE6() / 1E6);
                        data.putExtra("addressDesc", addrDesc);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            });
        } else {
            // 查看位置
            buildTitle("查看位置", true, "");
            tipText.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

        }
        // Must run before onResume, which uses searchListener.
        searchListener = locateService.getSearchListener();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // 退出前必须注销geoDecoderCaller
        searchListener.setGeoDecoderCaller(null);
        // Unsets the geocode caller so results arriving while the screen is hidden no longer touch
        // this activity's views, and sets IS_TEST from the database-data config flag while paused.
        IS_TEST = SysConfig.isDBdata();
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        // 退出前必须注销geoDecoderCaller
        searchListener.setGeoDecoderCaller(null);
        // Unset again on stop; setting null twice is harmless here.
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        //界面重现时订阅listener
        searchListener.setGeoDecoderCaller(geoDecoderCaller);
        // IS_TEST is forced false while this screen is visible.
        IS_TEST = false;
    }


}
