/*
 * Shows the convenience-service POIs passed by the list screen as markers on a Baidu map. onCreate
 * reads the subtype and POI list from the intent, loads the normal and highlighted marker icons,
 * builds the POI overlay, then fills it on a BaseAsyn task and adds it to the map once loading
 * ends. Tapping a marker highlights it and fills the info panel from the POI at the same index, so
 * overlay items and poiList must stay aligned.
 */
package cn.com.pelrara.publicinspect.convenienceservice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.generalsearch.BaseItemedOverlay;
import cn.com.pelrara.publicinspect.generalsearch.MapActivity;
import cn.com.pelrara.publicinspect.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspect.util.Logger;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 便民服务POI地图显示页面
 *
 */
public class ServicePOIMapActivity extends MapActivity {
	private String logTag = "[ServerPOIMapActivity]";
	private BaseItemedOverlay   poiOverlay;			 // 便民服务POI图层
	private Drawable            miniMarker;			 // 兴趣点图标(普通)
	private Drawable            midMarker;				 // 兴趣点图标(高亮)
	private BaseAsyn            loadTask;				 // 便民服务POI图层异步任务
	
	private ServerTypeBO        serverType = new ServerTypeBO();				// 当前便民服务子类型 
	private List<ServicePOIBO>	poiList = new ArrayList<ServicePOIBO>();		// 兴趣点列表
	
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs first so serverType is set before the title is built from its subtype name.
		initOverlay();

		// 设置图标
		miniMarker = getResources().getDrawable(R.drawable.mini_marker);
		midMarker = getResources().getDrawable(R.drawable.mid_marker); 
		mapPoiSimpleInfo = (LinearLayout) findViewById(R.id.map_poi_simple_info);
		// Inflated once and reused for every tap; showPoiInfo detaches it each time before adding
		// it again.
		poiSimpleInfo = LayoutInflater.from(this).inflate(R.layout.map_poi_simple_info_panel, null);
		// Runs after the markers are loaded because the overlay is created with miniMarker as its
		// default icon; loadPoiItems comes last since it fills that overlay.
		initLocateService();
		loadPoiItems();
	}

	/** 初始化参数 */
	private void initOverlay() {
		Intent intent = getIntent();
		if (intent != null) {
			Serializable seria = intent.getSerializableExtra("ServerTypeBO");
			if (seria != null) {
				serverType = (ServerTypeBO) seria;
			}
			
			seria = intent.getSerializableExtra("POIDATA");
			if (seria != null) {
				poiList = (List<ServicePOIBO>) seria;
			}
		}
	}

	/** 设置标题并创建兴趣点图层 */
	private void initLocateService() {
		super.buildTitle(serverType.getSubTypeName(), true, "");
		
		// 移除旧的兴趣点图层
		if (poiOverlay != null) {
			// Removing the previous overlay keeps repeated calls from stacking a second POI layer
			// on the map.
			mapView.getOverlays().remove(poiOverlay);
		}
		
		// 兴趣点(POI)图层
		poiOverlay = new BaseItemedOverlay(miniMarker, mapView) {
			@Override
			protected boolean onTap(int index) {
				Logger.debug(logTag, "兴趣点" + index + "被点击");
				// The tapped index is used directly into poiList as well as into the overlay's
				// items.
				highlightPoi(index, this);
				return super.onTap(index);
			}
		};
	}

	/** 取消加载异步任务 */
	private void initViews() {
		// Cancels any running load task and drops its reference; called before each load and from
		// onDestroy.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}

	}
	
	/** 异步加载兴趣点 */
	private void loadPoiItems() {
		initViews();

		loadTask = new BaseAsyn(this);
		loadTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				Object ret = null;
				// 将待显示的POI加入图层
				if (poiList == null && poiList.size() <= 1) {
					ret = null;
				} else {
					for (int i = 0; i < poiList.size(); i++) {
						try {
							// The (int) casts truncate the doubles; LAT goes first and LON second,
							// matching GeoPoint's latitude-then-longitude order.
							OverlayItem item = new OverlayItem(new GeoPoint((int)poiList.get(i).getCoordX(), (int)poiList.get(i).getCoordY()), "", "");
							poiOverlay.addItem(item);
						} catch (Exception ex) {
							Log.d("[POIMap]", ex.getMessage());
							// A row whose item cannot be built is removed, and i steps back so the
							// next row is not skipped, keeping poiList index i matched to overlay
							// item i.
							poiList.remove(i);
							i--;
						}
					}
					ret = new Object();
				}

				return ret;
			}

			@Override
			public void onPostExecute(Object result) {
				// Shows the overlay if the background pass finished its loop or rows remain in
				// poiList.
				if (result != null || poiList.size() > 0) {
					showOverlay();
				}
			}
		});
		loadTask.execute();
	}

	/**
	 * 在地图上显示POI兴趣点
	 */
	private void showOverlay() {
		if (poiOverlay != null) {
			mapView.getOverlays().add(poiOverlay);
			if (poiOverlay.getAllItem() != null && poiOverlay.getAllItem().size() > 0) {
				// The first item starts highlighted, and the map centres on it at zoom level 13.
				poiOverlay.getAllItem().get(0).setMarker(midMarker);
				poiOverlay.updateItem(poiOverlay.getAllItem().get(0));
				mapView.getController().setCenter(poiOverlay.getAllItem().get(0).getPoint());
			}
			mapView.getController().setZoom(13);
			mapView.refresh();
		}
	}

	/**
	 * 在地图上高亮某兴趣点
	 * 
	 * @param index		兴趣点索引
	 * @param overlay	兴趣点图层
	 */
	private void highlightPoi(int index, BaseItemedOverlay overlay) {
		ArrayList<OverlayItem> items = overlay.getAllItem();
		OverlayItem item;
		ServicePOIBO poi;
		for (int i = 0; i < items.size(); i++) {
			item = items.get(i);
			// Every item except the tapped one goes back to the normal marker, so at most one
			// stays highlighted.
			if (i != index) {
				item.setMarker(miniMarker);
			} else {
				poi = poiList.get(i);
				item.setMarker(midMarker);
				showPoiInfo(item, poi);
				mapView.getController().animateTo(item.getPoint());
			}
			overlay.updateItem(item);
		}
		mapView.refresh();
	}

	private void showPoiInfo(OverlayItem item, ServicePOIBO poi) {
		// Clearing the container first detaches the reused panel; adding a view that still has a
		// parent throws IllegalStateException.
		mapPoiSimpleInfo.removeAllViews();
		TextView title = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_name);
		
		// 显示当前选中的兴趣点的标题与地址
		title.setText(poi.getName());
		((TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_addr)).setText(poi.getAddress());
		poi.getTel();
		
		mapPoiSimpleInfo.addView(poiSimpleInfo);
		mapPoiSimpleInfo.setVisibility(View.VISIBLE);
		mapPoiSimpleInfo.bringToFront();
	}

	@Override
	public void onDestroy() {
		initViews();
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

	public interface IOnGetDataFinish {
		public void onFinish(List<OverlayItem> result);
	}
}
