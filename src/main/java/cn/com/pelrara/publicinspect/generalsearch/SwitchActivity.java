/*
 * Shows nearby search results for one category on a Baidu map, next to a side menu of other
 * categories that slides against the map page. onCreate builds the menu from the SearchItem passed
 * in the intent. It wires the map through the shared LocateService and starts the first search.
 * Picking a menu entry swaps searchItem and runs a fresh LoadNearByPOIS task. When a task returns,
 * its OverlayItems go into poiItems and are drawn as an overlay and listed in a slide-in panel;
 * overlay taps and list taps both end in highlightPoi. mapStatus and the pull button label track
 * whether the list or the map is in front.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment.SearchItem;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchAsyTask.LoadNearByPOIS;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.MenuHorizontalScrollView;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;
import cn.com.pelrara.publicinspect.widget.callback.SizeCallBackForMenu;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换显示地图和列表<br>
 * <p/>
 * 特色功能：地图与列表相互切换<br>
 */
public class SwitchActivity extends BaseActivity implements OnClickListener {
    //菜单
    private ViewGroup menuView;
    private ListView menuListView;
    private MyItemListAdaptor menuAdapter;
    private MenuHorizontalScrollView menuScrollView;
    private TextView titleText;
    private Button backButton;
    /**
     * The category being shown. The task callback reads this field when results arrive, rather
     * than capturing it when the task starts.
     */
    private SearchItem searchItem;
    
    //地图的翻转按钮
    private View pullImage;
    
    //地图相关的变量
    private View mapLayout;
    public LinearLayout mapPoiSimpleInfo;  //点击覆盖物时的信息
    /**
     * Inflated once in initMapViews and re-attached to mapPoiSimpleInfo on every showPoiSimpleInfo
     * call.
     */
    public View poiSimpleInfo;             //点击覆盖物时的信息
    /**
     * onClick checks whether this panel is GONE to decide which way the pull button toggles.
     */
    public LinearLayout searchListViewPanel;
    public StepLoadListView searchListView;
    
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView locateButton;
    private TextView mapTitleText;
    private Button mapBackButton;
    
    /**
     * Results of the last successful search. addPoiOverlay and showPoiList both iterate it in the
     * same order, which lets a list position double as an overlay index in highlightPoi.
     */
    private List<OverlayItem> poiItems;
    private BaseItemedOverlay poiOverlay;
    /**
     * midMarker marks the highlighted POI and miniMarker marks all the others.
     */
    private Drawable midMarker;
    private Drawable miniMarker;
    
    /**
     * Only switchToStatus changes this, and onClick reacts to the pull button only in SEARCH_RES.
     */
    private MapStatus mapStatus = MapStatus.AUTO;
    /**
     * Latitude and longitude in microdegrees (degrees times 1e6). It is the initial map center and
     * the center of every nearby search, so searches do not follow the device position.
     */
    public static final GeoPoint WUHAN_GEO = new GeoPoint(30457273, 114424659);
    
    /**
     * These are passed to the task as strings. Because they are non-final statics, changing them
     * affects every later search in the process.
     */
    public static int SEARCH_LIMIT = 50;
    public static int SEARCH_RADIUS = 5000;
    /**
     * Created lazily by the first search that reaches the dialog code, then reused.
     */
    private ProgressDialog progressDialog;
    public LocateService locateService;
    private String logTag = "[SwitchActivity]";

    /**
     * 地图相关变量
     */
    private BMapManager mapManager;
    public MyMapView mapView;
    protected boolean isFirstLoc = true;
    protected boolean isGetCurrentMap = false; //是否获取当前地图上的照片
    private MKMapViewListener mapViewListener;
    private LocationData locationData;
    private LocationOverlay locationOverlay;

    protected MKSearch mMKSearch;

    /**
     * The latest fix, written both by locateFinishListener and by requestLocClick.
     */
    public BDLocation myLocatoin;

    /**
     * An AsyncTask can be executed only once, so a new instance is built for each search instead
     * of reusing this one.
     */
    private NearBySearchAsyTask.LoadNearByPOIS nearByTask;


    /**
     * The init calls must keep their order. initLocateService supplies mapManager for
     * initMapViews, which inflates mapLayout and mapBackButton; initMapView and
     * menuScrollView.initViews then use them.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        menuView = (ViewGroup) View.inflate(this, R.layout.nearby_switch_menu, null);
        setContentView(menuView);
        Intent intent = getIntent();
        // The extra must be a SearchItem whose getKey() returns a List. Otherwise the cast below
        // throws, and element types are only checked when the adapter reads them.
        searchItem = (SearchItem) intent.getSerializableExtra("key");
        menuListView = ((ListView) menuView.findViewById(R.id.nearby_menu_list));
        menuAdapter = new MyItemListAdaptor(this, (List<SearchItem>) searchItem.getKey());
        menuListView.setAdapter(menuAdapter);
        menuScrollView = ((MenuHorizontalScrollView) menuView.findViewById(R.id.nearvy_menu_hori_scroll_view));
        menuScrollView.ENLARGE_WIDTH = 100;
        titleText = (TextView) menuView.findViewById(R.id.switch_title_txt);
        titleText.setText(intent.getStringExtra("titieName"));
        backButton = (Button) menuView.findViewById(R.id.switch_title_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchActivity.this.finish();
            }
        });
        backButton.setVisibility(View.VISIBLE);

        initLocateService();
        initMapViews();
        initMapView();
        
        //左右两页，左边是空白View，右边是地图布局
        View[] views = new View[2];
        View v = new View(SwitchActivity.this);
        // Colour 0 is fully transparent, so the left page draws nothing of its own.
        v.setBackgroundColor(0);
        views[0] = v;
        views[1] = mapLayout;
        menuScrollView.initViews(views,
                new SizeCallBackForMenu(mapBackButton), menuListView);

        // Replaces the listener that buildTitle installed in initMapViews; both toggle the menu
        // through clickMenuBtn.
        mapBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScrollView.clickMenuBtn();
            }
        });
        menuScrollView.setMenuBtn(mapBackButton);
        // startSearch calls clickMenuBtn again at its start, so every search toggles the menu once
        // more.
        menuScrollView.clickMenuBtn();

        // Created on the main thread in onCreate, so the dialog dismissals posted to it run there
        // whichever thread delivers onFinish.
        final Handler handler = new Handler();
        nearByTask = createNearByTask(handler);


        this.menuListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The tapped entry replaces searchItem before a fresh task is built, because the
                // previous task instance cannot be executed again.
                searchItem = (SearchItem) parent.getItemAtPosition(pos);
                nearByTask = createNearByTask(handler);
                startSearch();
            }
        });
        this.startSearch();
    }

    /**
     * The callback reports a null list as a failure with a toast. Otherwise it stores the list and
     * renders it through showSearchItem. In both cases the progress dialog is dismissed through
     * the handler.
     */
    private LoadNearByPOIS createNearByTask(final Handler handler) {
        return new LoadNearByPOIS(
                new NearBySearchActivity.IOnGetDataFinish() {
                    @Override
                    public void onFinish(List<OverlayItem> poiItems) {
                        if (poiItems == null) {
                            Toast.makeText(SwitchActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
                            dismissDialog(handler);
                        } else {
                            SwitchActivity.this.poiItems = poiItems;
                            showSearchItem(searchItem);
                            dismissDialog(handler);
                        }
                    }

                    private void dismissDialog(final Handler handler) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Only the CG_ANJIAN and CG_JIGUAN keys start a query; any other key returns before the dialog
     * is shown. The arguments are the type code, radius, limit, latitude and longitude. With the
     * defaults, CG_JIGUAN passes {"3","5000","50","30457273","114424659"}.
     */
    private void startSearch() {
        menuScrollView.clickMenuBtn();
        if (searchItem.getSkey().equals("CG_ANJIAN")) {
            nearByTask.execute(new String[]{"1,2", SEARCH_RADIUS + "",
                    SEARCH_LIMIT + "", SwitchActivity.WUHAN_GEO.getLatitudeE6() + "", SwitchActivity.WUHAN_GEO.getLongitudeE6() + ""});
        } else if (searchItem.getSkey().equals("CG_JIGUAN")) {
            nearByTask.execute(new String[]{"3", SEARCH_RADIUS + "", SEARCH_LIMIT + "", SwitchActivity.WUHAN_GEO.getLatitudeE6() + "",
                    SwitchActivity.WUHAN_GEO.getLongitudeE6() + ""
            });
        } else {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("请稍候...");
            progressDialog.setMessage("正在查询,请稍候...");
            // Cancelling the dialog cancels a running task and also finishes the whole activity,
            // not just the query.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (nearByTask.getStatus() == AsyncTask.Status.RUNNING)
                        nearByTask.cancel(true);
                    SwitchActivity.this.finish();
                }
            });
        }
        progressDialog.show();
    }

    /**
     * Registers locateFinishListener as LocateService's single static callback. onPause clears it
     * and onResume sets it again, so fixes update locationData only while this activity is in the
     * foreground. Needs mapView from initMapViews.
     */
    private void initMapView() {
        locationOverlay = new LocationOverlay(mapView);
        locationData = new LocationData();
        locationOverlay.setData(locationData);
        LocateService.locateFinish = locateFinishListener;
        locationOverlay.enableCompass();
        mapView.setLocOverlay(locationOverlay);
        mapView.updateMapView();
    }

    /**
     * Forwards a keyword search around point to the MKSearch instance shared through
     * LocateService. Results go to whatever listener that instance holds, not to this class.
     */
    public void requestSearch(String title_key, GeoPoint point, int radius) {
        mMKSearch.poiSearchNearBy(title_key, point, radius);
    }

    private void initLocateService() {
        // MainActivity must have set its static locateService before this activity starts, or the
        // two calls below throw NullPointerException.
        locateService = MainActivity.locateService;
        mapManager = locateService.getmBMapMan();
        mMKSearch = locateService.getmMKSearch();
    }

    private void initMapViews() {
        mapLayout = LayoutInflater.from(this).inflate(R.layout.mapfragment, null);
        //地图相关变量的绑定
        mapView = ((MyMapView) mapLayout.findViewById(R.id.map_view));
        zoomInButton = (ImageView) mapLayout.findViewById(R.id.map_zoomin);
        zoomOutButton = (ImageView) mapLayout.findViewById(R.id.map_zoomout);
        locateButton = (ImageView) mapLayout.findViewById(R.id.map_imgLocate);

        miniMarker = getResources().getDrawable(R.drawable.mini_marker);
        midMarker = getResources().getDrawable(R.drawable.mid_marker);
        searchListViewPanel = ((LinearLayout) mapLayout.findViewById(R.id.map_search_list_panel));
        searchListView = ((StepLoadListView) mapLayout.findViewById(R.id.map_poi_detail_info_listview));
        mapPoiSimpleInfo = ((LinearLayout) mapLayout.findViewById(R.id.map_poi_simple_info));
        poiSimpleInfo = LayoutInflater.from(this).inflate(R.layout.map_poi_simple_info_panel, null);
        mapTitleText = ((TextView) mapLayout.findViewById(R.id.map_title_txt));
        mapBackButton = (Button) mapLayout.findViewById(R.id.map_title_back);
        buildTitle("地图浏览", true, null);
        pullImage = mapLayout.findViewById(R.id.pull_img);
        // The pull button stays hidden until switchToStatus or setPullImgState shows it.
        pullImage.setVisibility(View.GONE);
        pullImage.setOnClickListener(SwitchActivity.this);
        // One listener serves the zoom-in, zoom-out and locate buttons, dispatching on the clicked
        // view's id.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.map_zoomin:
                        mapView.getController().zoomIn();
                        break;
                    case R.id.map_zoomout:
                        mapView.getController().zoomOut();
                        break;
                    case R.id.map_imgLocate:
                        SwitchActivity.this.requestLocClick(false);
                        break;
                }
            }
        };
        zoomInButton.setOnClickListener(onClickListener);
        zoomOutButton.setOnClickListener(onClickListener);
        locateButton.setOnClickListener(onClickListener);
        //地图监听
        this.mapViewListener = new MKMapViewListener() {
            @Override
            public void onMapMoveFinish() {
            }

            @Override
            public void onClickMapPoi(MapPoi mapPoiInfo) {
            }

            @Override
            public void onGetCurrentMap(Bitmap b) {
                System.out.println("真的 可以截图么？？");

            }

            @Override
            public void onMapAnimationFinish() {
            }

            @Override
            public void onMapLoadFinish() {
            }
        };
        // Registered with the shared mapManager. Apart from the print in onGetCurrentMap, every
        // callback is empty.
        mapView.regMapViewListener(mapManager, mapViewListener);
        mapView.getController().enableClick(true);
        // Starts centred on WUHAN_GEO at zoom 16. showSearchItem later recentres on the first
        // result, and CG_JIGUAN results set zoom 13.
        mapView.getController().setCenter(SwitchActivity.WUHAN_GEO);
        mapView.getController().setZoom(16);
    }

    /**
     * Copies latitude, longitude, direction and radius of each fix into the same LocationData
     * instance and re-sets it on the overlay, so refresh redraws the position marker.
     */
    private LocateService.ILocateFinish locateFinishListener = new LocateService.ILocateFinish() {
        @Override
        public void onfinish(BDLocation myLocatoin) {
            SwitchActivity.this.myLocatoin = myLocatoin;
            locationData.latitude = SwitchActivity.this.myLocatoin.getLatitude();
            locationData.longitude = SwitchActivity.this.myLocatoin.getLongitude();
            locationData.direction = SwitchActivity.this.myLocatoin.getDerect();
            locationData.accuracy = SwitchActivity.this.myLocatoin.getRadius();
            locationOverlay.setData(locationData);
            mapView.refresh();
        }
    };

    /**
     * Reads getLastLocation() straight after requestLocation() without waiting for
     * locateFinishListener. The map moves only when locType is below 162. Degrees become
     * microdegrees by multiplying by 1e6 and truncating, e.g. 30.4572734 becomes 30457273.
     */
    public void requestLocClick(boolean isFromLocateServic) {
        locateService.requestLocation();
        myLocatoin = locateService.getLastLocation();
        if (myLocatoin != null) {
            if (myLocatoin.getLocType() < 162)
                mapView.getController().animateTo(new GeoPoint((int) (myLocatoin.getLatitude() * 1e6),
                        (int) (myLocatoin.getLongitude() * 1e6)));
        }
    }

    @Override
    public void onDestroy() {
        mapView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Clearing the static callback keeps LocateService from updating this map while paused;
        // onResume registers it again before the map resumes.
        mapView.onPause();
        LocateService.locateFinish = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        LocateService.locateFinish = locateFinishListener;
        mapView.onResume();
        super.onResume();
    }

    public void buildTitle(String title, boolean isShowLeft, String leftText) {
        buildTitle(title, isShowLeft, leftText, null);
    }

    /**
     * A null leftListener installs a listener that toggles the menu. When isShowLeft is false the
     * button is only hidden and keeps its previous listener.
     */
    public void buildTitle(String title, boolean isShowLeft, String leftText, OnClickListener leftListener) {
        mapTitleText.setText(title);
        if (isShowLeft) {
            mapBackButton.setVisibility(View.VISIBLE);
            mapBackButton.setText(leftText);
            if (leftListener != null) mapBackButton.setOnClickListener(leftListener);
            else
                mapBackButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuScrollView.clickMenuBtn();
                    }
                });
        } else mapBackButton.setVisibility(View.GONE);
    }

    /**
     * Only the pull button in SEARCH_RES acts. If the list panel is showing, it slides out right,
     * the POI card returns and the label becomes "列表". Otherwise the panel slides in, the card
     * hides and the label becomes "地图". The label names the view a tap will bring up.
     */
    @Override
    public void onClick(View v) {
        Logger.info(logTag, "pull_img");
        switch (v.getId()) {
            case R.id.pull_img: //地图与列表相互切换
                if (mapStatus == MapStatus.AUTO) {
                } else if (mapStatus == MapStatus.SEARCH_RES) {
                    if (searchListViewPanel.getVisibility() != View.GONE) {
                        getPanelOut(false, searchListViewPanel);
                        mapPoiSimpleInfo.setVisibility(View.VISIBLE);
                        setPullImgState(2);
                        mapView.refresh();
                    } else {
                        getPanelIn(false, searchListViewPanel);
                        if (mapPoiSimpleInfo != null)
                            mapPoiSimpleInfo.setVisibility(View.GONE);
                        setPullImgState(0);
                    }
                } else if (mapStatus == MapStatus.SEARCH) {
                }
                break;
        }
    }

    /**
     * pull_img must be a Button, since the cases cast it. Codes 0, 1 and 2 show it with a label;
     * any other value, such as the 100 used by switchToStatus, hides it.
     */
    public void setPullImgState(int state) {
        Logger.info(logTag, "state:" + state);
        switch (state) {
            case 0://显示： 地图，即切换到地图视图
                ((Button) pullImage).setText("地图");
                pullImage.setVisibility(View.VISIBLE);
                pullImage.setEnabled(true);
                break;
            case 1://显示  搜索，即切换到选择视图
                ((Button) pullImage).setText("搜索");
                pullImage.setVisibility(View.VISIBLE);
                pullImage.setEnabled(true);
                break;
            case 2: //显示  列表
                ((Button) pullImage).setText("列表");
                pullImage.setVisibility(View.VISIBLE);
                pullImage.setEnabled(true);
                break;
            default:
                pullImage.setVisibility(View.GONE);
        }
    }

    /**
     * 转换地图视图的状态机
     *
     * @param mapStatus
     */
    public void switchToStatus(MapStatus mapStatus) {
        // First undoes the button for the state being left: SEARCH_RES hides it and SEARCH shows
        // "地图". Then it applies the new state: AUTO hides it and SEARCH_RES shows "地图". Moving
        // from SEARCH_RES to SEARCH_RES hides and then shows the button, ending visible with "地图".
        switch (this.mapStatus) {
            case AUTO:
                break;
            case SEARCH_RES:
                setPullImgState(100);
                break;
            case SEARCH:
                setPullImgState(0);
                break;
        }
        if (mapStatus == MapStatus.AUTO) {
            setPullImgState(100);
        } else if (mapStatus == MapStatus.SEARCH_RES) {
            setPullImgState(0);
        }
        this.mapStatus = mapStatus;
    }

    /**
     * The name must have at least four characters, or substring(0, 4) throws, and the title shows
     * only those four. "ALL" only resets to AUTO, and any other unknown key returns with nothing
     * drawn.
     */
    private void showSearchItem(SearchItem searchItem) {
        buildTitle(searchItem.getName().substring(0, 4), true, "");
        if (searchItem.getSkey().equals("CG_ANJIAN")) {
            addPoiOverlay(searchItem);
            showPoiList(searchItem);
        } else if (searchItem.getSkey().equals("CG_JIGUAN")) {
            addPoiOverlay(searchItem);
            showPoiList(searchItem);
            mapView.getController().setZoom(13);
        } else {
            if (searchItem.getSkey().equalsIgnoreCase("ALL")) {
                switchToStatus(MapStatus.AUTO);
            }
            return;
        }
        // After the list slides in, only the first POI with a non-null point is enlarged,
        // described and centred on. If none has a point, the map stays where it was.
        getPanelIn(false, searchListViewPanel);
        for (OverlayItem poi : this.poiItems) {
            if (poi.getPoint() == null)
                continue;
            poi.setMarker(midMarker);
            poiOverlay.updateItem(poi);
            showPoiSimpleInfo(poi, searchItem);
            mapView.getController().setCenter(poi.getPoint());
            break;
        }
        mapView.refresh();
    }

    /**
     * Every item in poiItems must be a PublicPOIBO or the cast throws. CG_JIGUAN gets
     * NearByCGJiguanAdapter; any other key gets NearbyCaseAdaptor.
     */
    private void showPoiList(final SearchItem item) {
        //显示兴趣点列表
        List<PublicPOIBO> data = new ArrayList<PublicPOIBO>();
        for (OverlayItem i : poiItems) {
            data.add((PublicPOIBO) i);
        }
        if (item.getSkey().equals("CG_JIGUAN")) {
            NearByCGJiguanAdapter adapterJiguan = new NearByCGJiguanAdapter(SwitchActivity.this);
            adapterJiguan.setMdata(data);
            searchListView.getListView().setAdapter(adapterJiguan);
        } else {
            NearbyCaseAdaptor adapter = new NearbyCaseAdaptor(SwitchActivity.this, data);
            searchListView.getListView().setAdapter(adapter);
        }
        // The list position i is passed to highlightPoi as an overlay index, which holds because
        // both were built from poiItems in the same order. The panel slides out to the left here,
        // while onClick slides it right.
        searchListView.getListView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> itemClickView, View view, int i, long l) {
                OverlayItem obj = (OverlayItem) ((ListView) itemClickView).getItemAtPosition(i);
                getPanelOut(true, searchListViewPanel);
                showPoiSimpleInfo(obj, item);
                setPullImgState(2);
                mapView.getController().animateTo(obj.getPoint());
                highlightPoi(item, i, poiOverlay);
            }
        });
    }

    /**
     * The previous overlay is removed so repeated searches do not stack markers. Items start with
     * miniMarker. The captured searchItem is the category of the search that built this overlay.
     */
    private void addPoiOverlay(final SearchItem searchItem) {
        if (this.poiOverlay != null)
            this.mapView.getOverlays().remove(this.poiOverlay);
        this.poiOverlay = new BaseItemedOverlay(miniMarker, mapView) {
            @Override
            protected boolean onTap(int i) {
                Logger.debug(logTag, "兴趣点" + i + "被点击");
                highlightPoi(searchItem, i, this);
                return super.onTap(i);
            }
        };
        this.poiOverlay.addItem(poiItems);
        this.mapView.getOverlays().add(poiOverlay);
        switchToStatus(MapStatus.SEARCH_RES);
        mapView.refresh();
    }

    /**
     * 高亮兴趣点
     *
     * @param searchPara
     * @param i          高亮的兴趣点
     * @param poiOverlay 兴趣点所在的Overlay
     */
    private void highlightPoi(final SearchItem searchPara, int i, final BaseItemedOverlay poiOverlay) {
        // Gives index i the mid marker, the info card and an animated move, and every other item
        // the mini marker. An index outside the range leaves all markers small and shows no card.
        // updateItem is called per item so the overlay picks up each marker change.
        ArrayList<OverlayItem> items = poiOverlay.getAllItem();
        for (int count = 0; count < items.size(); count++) {
            OverlayItem ol = items.get(count);
            if (count != i) {
                ol.setMarker(miniMarker);
            } else {
                ol.setMarker(midMarker);
                showPoiSimpleInfo(ol, searchPara);
                mapView.getController().animateTo(ol.getPoint());
            }
            poiOverlay.updateItem(ol);
        }
        mapView.refresh();
    }

    private void showPoiSimpleInfo(OverlayItem i, SearchItem searchItem) {
        //兴趣点信息

        mapPoiSimpleInfo.removeAllViews();
        TextView poiName = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_name);
        PublicPOIBO bo = (PublicPOIBO) i;
        poiName.setText(bo.getPOIName());
        TextView poiAddr = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_addr);
        poiAddr.setText(bo.getAddress());
        mapPoiSimpleInfo.addView(poiSimpleInfo);
        mapPoiSimpleInfo.setVisibility(View.VISIBLE);
        mapPoiSimpleInfo.bringToFront();
    }

    /**
     * Drives the pull button. AUTO hides it, SEARCH_RES shows it for toggling between list and
     * map, and leaving SEARCH shows "地图".
     */
    public enum MapStatus {
        AUTO,
        SEARCH,
        SEARCH_RES
    }

    /**
     * Lists menu entries by name. Rows reuse convertView and cache their child views in a
     * ViewHolder tag, so findViewById runs only when a row is first inflated. getItemId returns 0
     * for every row, so clicks rely on position.
     */
    public static class MyItemListAdaptor extends BaseAdapter {
        protected Context context;
        private List<SearchItem> items;

        class ViewHolder {
            TextView nameText;
            ImageView iconView;
        }

        public MyItemListAdaptor(Context context, List<SearchItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SearchItem getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ViewHolder holder = null;
            if (view == null) { //convertView可复用的条目View
                view = View.inflate(context, R.layout.nearby_menu_item, null);
                holder = new ViewHolder();
                holder.nameText = ((TextView) view.findViewById(R.id.nearby_text));
                holder.iconView = ((ImageView) view.findViewById(R.id.nearby_icon));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SearchItem item = getItem(pos);
            holder.nameText.setText(item.getName());
            return view;
        }
    }


    //面板滑入滑出动画
    public void getPanelIn(boolean isLeft, View view) {
        // Slides the view in horizontally over 300 ms from 435 pixels to the left (isLeft) or
        // right of its place. fillAfter keeps the end position, and bringToFront raises it above
        // its siblings.
        view.bringToFront();
        Animation showAction;
        if (isLeft) {
            showAction = new TranslateAnimation(-435, 0, 0, 0);
            showAction.setDuration(300);
            showAction.setFillEnabled(true);
            showAction.setFillAfter(true);
        } else {
            showAction = new TranslateAnimation(435, 0, 0, 0);
            showAction.setDuration(300);
            showAction.setFillEnabled(true);
            showAction.setFillAfter(true);
        }
        view.startAnimation(showAction);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Slides 435 pixels left or right over 300 ms, and sets the view GONE right after starting the
     * animation.
     */
    public void getPanelOut(boolean isLeft, View view) {
        Animation goneAction;
        if (isLeft) {
            goneAction = new TranslateAnimation(0, -435, 0, 0);
            goneAction.setDuration(300);
        } else {
            goneAction = new TranslateAnimation(0, 435, 0, 0);
            goneAction.setDuration(300);
        }
        view.startAnimation(goneAction);
        view.setVisibility(View.GONE);
    }

    /**
     * isOut true moves the view down by 435 pixels and false moves it up, then sets it GONE.
     */
    public void getPanelDownOut(boolean isOut, View view) {
        Animation goneAction;
        if (isOut) {
            goneAction = new TranslateAnimation(0, 0, 0, 435);
            goneAction.setDuration(300);
        } else {
            goneAction = new TranslateAnimation(0, 0, 0, -435);
            goneAction.setDuration(300);
        }
        view.startAnimation(goneAction);
        view.setVisibility(View.GONE);
    }

    /**
     * Slides the view in from 435 pixels below (isOut) or above, then makes it visible.
     */
    public void getPanelDownIn(boolean isOut, View view) {
        Animation showAction;
        if (isOut) {
            showAction = new TranslateAnimation(0, 0, 435, 0);
            showAction.setDuration(300);
        } else {
            showAction = new TranslateAnimation(0, 0, -435, 0);
            showAction.setDuration(300);
        }
        view.startAnimation(showAction);
        view.setVisibility(View.VISIBLE);
    }
}
