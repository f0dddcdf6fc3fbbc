/*
 * Shows the nearby points of one chosen category on a map and in a list. onCreate reads the
 * SearchItem from the launching intent, binds the views and calls initOverlay, which starts a
 * background load with the user's position in microdegrees. The load's callback stores the results
 * in overlayItems, and showSearchResults then draws the overlay, fills the list and selects the
 * first item that has a point. Tapping a marker highlights it through selectedPoi and the simple
 * info panel, whose buttons open a route or detail screen. doSearch runs the same load again with
 * the typed keyword.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.home.UserTools;
import cn.com.pelrara.publicinspect.itf.IDone;
import cn.com.pelrara.publicinspect.report.ReportActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;
import cn.com.im.basetlibrary.util.TypeConvert;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import cn.com.pelrara.publicinspect.data.PublicReportBO;

/**
 * Relies on views and helpers inherited from MapActivity, such as mapView, etSearchText,
 * searchListView, pullImg and switchToStatus, and uses them directly from its own methods.
 */
public class NearBySearchActivity extends MapActivity {

    /**
     * Holds the current marker layer, so showOverlay can take the old one off the map before it
     * adds a new one.
     */
    private BaseItemedOverlay itemOverlay;
    /**
     * Holds the list from the latest load and is replaced on every load. After the first callback
     * it is never null, because a null result becomes an empty list.
     */
    private List<OverlayItem> overlayItems;
    /**
     * The item that is highlighted now. The guide and detail buttons read this field, not the item
     * they were built for, so every caller must set it before calling showPoiSimpleInfo.
     */
    private PublicPOIBO selectedPoi;
    private ProgressDialog progressDialog;
    private GeneralSearchFragment.SearchItem searchItem;
    private String logTag = "[NearBySearchActivity]";
    /**
     * Marker for items that are not selected.
     */
    private Drawable miniMarker;
    /**
     * Larger marker for the one selected item.
     */
    private Drawable midMarker;
    /**
     * Null on the first load. doSearch sets it to the text typed in the search box.
     */
    private String searchKeyword = null;
    /**
     * Sent as the third load parameter, so at most 50 points are requested unless the value is
     * changed elsewhere.
     */
    public static int SEARCH_LIMIT = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view below is set up only when the "key" extra is present.
        searchItem = (GeneralSearchFragment.SearchItem) this.getIntent().getSerializableExtra("key");
        if (searchItem != null) {
            super.ivMapReport.setOnClickListener(this);
            if (SysConfig.isZY())
                super.mapSearch.setVisibility(View.VISIBLE);
            else
                super.mapSearch.setVisibility(View.GONE);

            String cityCode = SysConfig.getNowcitycode();
            // The report button is shown only when the current city code equals this exact string.
            if (cityCode.equals("2953"))
                super.ivMapReport.setVisibility(View.VISIBLE);
            else
                super.ivMapReport.setVisibility(View.GONE);
            miniMarker = this.getResources().getDrawable(R.drawable.mini_marker);
            midMarker = this.getResources().getDrawable(R.drawable.mid_marker);
            searchListViewPanel = (LinearLayout) findViewById(R.id.map_search_list_panel);
            searchListView = (StepLoadListView) findViewById(R.id.map_poi_detail_info_listview);
            searchListView.getListView().setDivider(new ColorDrawable(0));
            searchListView.getListView().setDividerHeight(PublicInspectApp.dip2px(1));
            mapPoiSimpleInfo = (LinearLayout) this.findViewById(R.id.map_poi_simple_info);
            // Inflated once and reused. showPoiSimpleInfo fills and reattaches this same view each
            // time.
            poiSimpleInfo = LayoutInflater.from(this).inflate(R.layout.map_poi_simple_info_panel, null);
            super.buildTitle(searchItem.getName(), true, "");
            etSearchText.setHint("输入" + searchItem.getName() + "名称或地址");
            initOverlay();
        }
    }

    private void initOverlay() {

        // Created on the thread that calls initOverlay, so refreshMap posts the dialog dismissal
        // and map refresh back to that thread.
        final Handler handler = new Handler();

        final NearBySearchAsyTask.LoadNearByPOIS pois = new NearBySearchAsyTask.LoadNearByPOIS(new IOnGetDataFinish() {

            @Override
            public void onFinish(List<OverlayItem> overlayItemList) {

                refreshMap(handler);
                if (overlayItemList == null) {
                    Toast.makeText(NearBySearchActivity.this, "未获取到任何数据", Toast.LENGTH_LONG).show();
                    overlayItemList = new ArrayList<OverlayItem>();
                }

                // Must be assigned before showSearchResults, which reads overlayItems.
                overlayItems = overlayItemList;
                showSearchResults(searchItem);
                setPullImgState(2);
                if (overlayItemList.size() > 0)
                    pullImg.setVisibility(View.VISIBLE);
                else
                    pullImg.setVisibility(View.GONE);
            }

            // 改变UI
            private void refreshMap(Handler handler) {
                handler.post(new Runnable() {
                    public void run() {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        mapView.refresh();
                    }
                });
            }

        });


        String locationLatitude = "";
        String locationLongtitude = "";
        if (locateService != null && locateService.getLastLocation() != null) {
            // Converts degrees to integer microdegrees, for example 31.2304 becomes 31230400, the
            // unit GeoPoint uses.
            locationLatitude = (int) (locateService.getLastLocation().getLatitude() * 1E6) + "";
            locationLongtitude = (int) (locateService.getLastLocation().getLongitude() * 1E6) + "";
        } else if (locateService != null) {
            // With a location service but no fix yet, this asks for a location and uses myLocatoin
            // only if it is already set. Otherwise both coordinates stay "".
            super.requestLocClick(false);
            if (myLocatoin != null) {
                locationLatitude = (int) (myLocatoin.getLatitude() * 1E6) + "";
                locationLongtitude = (int) (myLocatoin.getLongitude() * 1E6) + "";
            }
        } else {
            // Without a location service, the city coordinates saved in shared preferences are
            // used, or "-1" if none were saved.
            locationLatitude = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "-1");
            locationLongtitude = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "-1");
        }
        String skey =  "";
        // Both branches pass the same parameters in this order: key, "10000", limit, latitude,
        // longitude, keyword. A key that parses to a positive integer is sent as it is; 城管案件 and
        // 城管机关 send the types their counts count (1 and 2, 3), any other key "". The keyword is
        // null on the first load.
        if (TypeConvert.parseInt("" + searchItem.getKey(), 0) > 0) {
            skey = (searchItem.getKey() + "");
            pois.execute(new String[]{skey, "10000", SEARCH_LIMIT + "", locationLatitude, locationLongtitude, searchKeyword});
        } else {
            if (searchItem.getSkey().equalsIgnoreCase(NearBySearchListener.NEAR_ANJIAN))
                skey = "1,2";
            else if (searchItem.getSkey().equalsIgnoreCase(NearBySearchListener.NEAR_JIGUAN))
                skey = "3";
            pois.execute(new String[]{skey, "10000", SEARCH_LIMIT + "", locationLatitude, locationLongtitude,
                    searchKeyword});
        }

        // The dialog is made once and reused on later searches. Only the cancel listener is
        // replaced, so that it points at the newest task.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("请稍候...");
            progressDialog.setMessage("正在查询,请稍候...");
        }
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog stops a task that is still running and then closes the
                // screen, so a cancelled search never leaves an empty map open.
                if (pois.getStatus() == AsyncTask.Status.RUNNING)
                    pois.cancel(true);
                finish();
            }

        });
        progressDialog.show();
    }

    private void showSearchResults(final GeneralSearchFragment.SearchItem searchItem) {

        // A numeric skey above zero, CG_ANJIAN and CG_JIGUAN get both the overlay and the list.
        // "ALL" gets only the overlay and the AUTO map status. Any other skey shows nothing.
        if (TypeConvert.parseInt(searchItem.getSkey(), 0) > 0 || searchItem.getSkey().equalsIgnoreCase("CG_ANJIAN")
                || searchItem.getSkey().equalsIgnoreCase("CG_JIGUAN")) {
            // 显示地图上的覆盖物
            showOverlay(searchItem);
            // 显示查询后的地址列表
            setupResultList(searchItem);
        } else if (searchItem.getSkey().equalsIgnoreCase("ALL")) {
            // 显示地图上的覆盖物
            showOverlay(searchItem);
            super.switchToStatus(MapActivity.MapStatus.AUTO);
        } else {
            return;
        }

        // Selects the first item that has a point. For example, if item 0 has no point and item 1
        // has one, item 1 gets the mid marker, becomes selectedPoi, fills the panel and centres
        // the map. If no item has a point, selectedPoi keeps its old value.
        for (OverlayItem overlayItem : overlayItems) {
            if (overlayItem.getPoint() == null)
                continue;
            overlayItem.setMarker(midMarker);
            // Every overlay item is cast to PublicPOIBO here and in the list code, so the load
            // must deliver only that type.
            selectedPoi = (PublicPOIBO) overlayItem;
            itemOverlay.updateItem(overlayItem);
            showPoiSimpleInfo(overlayItem, searchItem);
            mapView.getController().setCenter(overlayItem.getPoint());
            break;
        }
        mapView.refresh();
    }

    private void setupResultList(final GeneralSearchFragment.SearchItem poiTypeInfo) {

        List<PublicPOIBO> items = new ArrayList<PublicPOIBO>();
        // Copies the items into a typed list for the adapters. The list shares the item objects
        // with the overlay.
        for (OverlayItem baseBO : overlayItems) {
            items.add((PublicPOIBO) baseBO);
        }


        // CG_JIGUAN and numeric keys use the same adapter, and CG_ANJIAN uses the case adapter.
        // Any other key leaves the old adapter in place and only replaces the click listener.
        if (poiTypeInfo.getSkey().equalsIgnoreCase("CG_JIGUAN")) {
            NearByCGJiguanAdapter nearByAdaptor = new NearByCGJiguanAdapter(this);
            nearByAdaptor.setMdata(items);
            searchListView.getListView().setAdapter(nearByAdaptor);
        } else if (poiTypeInfo.getSkey().equalsIgnoreCase("CG_ANJIAN")) {
            NearbyCaseAdaptor caseAdaptor = new NearbyCaseAdaptor(this, items);
            searchListView.getListView().setAdapter(caseAdaptor);
        } else if (TypeConvert.parseInt("" + poiTypeInfo.getSkey(), 0) > 0) {
            NearByCGJiguanAdapter nearByAdaptor = new NearByCGJiguanAdapter(this);
            nearByAdaptor.setMdata(items);
            searchListView.getListView().setAdapter(nearByAdaptor);
        }

        searchListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the adapter, so it opens the same detail screen as the
                // panel's detail button, with page type 0.
                PublicPOIBO selectBO = (PublicPOIBO) ((ListView) parent).getItemAtPosition(position);
                Intent openPoiDetailPageInfoIntent = new Intent();
                openPoiDetailPageInfoIntent.setClass(NearBySearchActivity.this, PublicPOIDetailActivity.class);
                openPoiDetailPageInfoIntent.putExtra("pageType", 0);
                Bundle b = new Bundle();
                b.putParcelable("publicPOIBO", selectBO);
                openPoiDetailPageInfoIntent.putExtras(b);

                startActivity(openPoiDetailPageInfoIntent);
            }
        });

    }

    /**
     * The callback run by the background load. It may receive null when nothing was fetched.
     */
    public interface IOnGetDataFinish {
        public void onFinish(List<OverlayItem> overlayItems);
    }

    private void showOverlay(final GeneralSearchFragment.SearchItem searchItem) {
        if (itemOverlay != null)
            mapView.getOverlays().remove(itemOverlay);

        // The tap handler picks the item, then lets the base overlay handle the tap as well.
        itemOverlay = new BaseItemedOverlay(miniMarker, mapView) {

            @Override
            protected boolean onTap(int index) {
                Logger.debug(logTag, "兴趣点" + index + "被点击");
                selectOverlayItem(searchItem, index, this);
                return super.onTap(index);
            }
        };

        // Takes the whole current result list, so an empty result gives an empty layer, which
        // still replaces the old one.
        itemOverlay.addItem(overlayItems);

        mapView.getOverlays().add(itemOverlay);
        super.switchToStatus(MapActivity.MapStatus.SEARCH_RES);
        mapView.refresh();
    }

    /**
     * Resets every marker and enlarges only the tapped one. For example, with three items and
     * index 1, items 0 and 2 get the mini marker and item 1 gets the mid marker, becomes
     * selectedPoi, and the map animates to it.
     */
    private void selectOverlayItem(final GeneralSearchFragment.SearchItem searchItem, int index, BaseItemedOverlay overlay) {
        ArrayList<OverlayItem> items = overlay.getAllItem();
        for (int i = 0; i < items.size(); i++) {
            OverlayItem overlayItem = items.get(i);
            if (i != index) {
                overlayItem.setMarker(miniMarker);
            } else {
                overlayItem.setMarker(midMarker);
                selectedPoi = (PublicPOIBO) overlayItem;
                showPoiSimpleInfo(overlayItem, searchItem);
                mapView.getController().animateTo(overlayItem.getPoint());
            }
            // Runs for each item, so a marker changed by an earlier tap is also shrunk again.
            overlay.updateItem(overlayItem);
        }
        mapView.refresh();
    }

    private void showPoiSimpleInfo(OverlayItem poi, final GeneralSearchFragment.SearchItem searchItem) {
        // The panel view must be detached before it is added again, because an Android view that
        // already has a parent cannot be added a second time.
        mapPoiSimpleInfo.removeAllViews();
        TextView name = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_name);
        PublicPOIBO tmpPOI = (PublicPOIBO) poi;
        name.setText(tmpPOI.getPOIName());
        TextView addr = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_addr);
        addr.setText(tmpPOI.getAddress());
        TextView detail = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_detail_text);
        detail.setText("详情 >");

        TextView extendInfo = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_extend);
        if (poi instanceof PublicPOIBO) {
            PublicPOIBO publicPOI = (PublicPOIBO) poi;
            // The bike line is shown when either count is above zero. For example, left 3 and
            // empty 0 gives "可借：3    可还：0". When both are zero it is hidden.
            if (publicPOI.getBikeLeft() > 0 || publicPOI.getBikeEmpty() > 0) {
                extendInfo.setVisibility(View.VISIBLE);
                extendInfo.setText("可借：" + publicPOI.getBikeLeft() + "    可还：" + publicPOI.getBikeEmpty());
            } else {
                extendInfo.setVisibility(View.GONE);
            }
        }

        ImageView guideImg = (ImageView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_guide);
        guideImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Takes the end point in microdegrees from the current selection and passes it to
                // the route screen as endLat and endLon.
                GeoPoint geoPoint = selectedPoi.getPoint();
                Intent intent = new Intent();
                intent.setClass(NearBySearchActivity.this, BusMapActivity.class);
                intent.putExtra("endLat", geoPoint.getLatitudeE6());
                intent.putExtra("endLon", geoPoint.getLongitudeE6());
                startActivity(intent);
            }
        });

        detail.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublicPOIBO pOIBO = selectedPoi;

                Intent openPoiDetailPageInfoIntent = new Intent();
                openPoiDetailPageInfoIntent.setClass(NearBySearchActivity.this, PublicPOIDetailActivity.class);
                openPoiDetailPageInfoIntent.putExtra("pageType", 0);

                Bundle b = new Bundle();
                b.putParcelable("publicPOIBO", pOIBO);
                openPoiDetailPageInfoIntent.putExtras(b);

                startActivity(openPoiDetailPageInfoIntent);
            }
        });

        mapPoiSimpleInfo.addView(poiSimpleInfo);
        mapPoiSimpleInfo.setVisibility(View.VISIBLE);
        // Raises the panel above the map so that the marker layer does not cover it.
        mapPoiSimpleInfo.bringToFront();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.map_imgReport:
                // The report screen opens only through isShowLogin's callback.
                UserTools.isShowLogin(this, new IDone() {

                    @Override
                    public void doCallBack() {
                        Intent itemSelected = new Intent();
                        itemSelected.setClass(NearBySearchActivity.this, ReportActivity.class);
                        itemSelected.putExtra("pageType", 6);
                        itemSelected.putExtra("item", PublicReportBO.POI_TYPEID);
                        itemSelected.putExtra("title", searchItem.getName());

                        // Sends the category key as an int, or -1 if the key does not parse.
                        itemSelected.putExtra("poiTypeID", TypeConvert.parseInt(searchItem.getKey(), -1));
                        startActivity(itemSelected);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    protected void doSearch() {
        // 1.remove all view;
        mapPoiSimpleInfo.removeAllViews();
        // The old panel is hidden before the search check, so it disappears even when the keyword
        // is empty.
        mapPoiSimpleInfo.setVisibility(View.GONE);
        searchKeyword = etSearchText.getText().toString();
        // An empty keyword does not start a load. It only shows a short hint.
        if ("".equals(searchKeyword)) {
            Toast.makeText(this, "点击查询", Toast.LENGTH_SHORT).show();
        } else {
            // Each search builds a new task with the keyword as its sixth parameter. The new
            // overlay then replaces the old one.
            initOverlay();
        }
    }

}
