/*
 * Shows a radar screen that counts points of interest of several types around a centre point and
 * animates where they lie. onCreate loads the type list from a database query, else from shared
 * preferences, else three built-in types, and builds one MapRadarItem per type with a
 * RadarItem.RadarItemCase helper. startScan then asks every helper for its data. Each result is
 * posted to the radar panel, stored in itemDataMap and drawn. Once every item has reported,
 * scanning stops and, if any item returned points, a Timer cycles through the items with data,
 * drawing one item's points at a time and highlighting its cell. The timer is cancelled on back,
 * pause and stop, and restarted on resume after the first load.
 */
package cn.com.pelrara.publicinspect.radar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.tasks.ExecSqlDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Constant;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.MapRadarPanel;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 地图雷达，在附近搜索界面显示
 * 
 */
public class MapRadarActivity extends BaseActivity {
	/**
	 * Each value maps to a tip text or toast in setRadarStatus; this class itself only sets
	 * WAITING, SCANNING, SUCCESS and NO_DATA.
	 */
	enum RadarStatus {
		MAP_RADAR_STATU_WAITING, MAP_RADAR_STATU_LOCATING, MAP_RADAR_STATU_SCANNING, MAP_RADAR_STATU_SUCCESS, MAP_RADAR_STATU_LOCATE_ERROR, MAP_RADAR_STATU_NET_FAIL, MAP_RADAR_STATU_SEARCH_FAIL, MAP_RADAR_STATU_FAST_CLICK, MAP_RADAR_STATU_OPENING_MAP, MAP_RADAR_STATU_NO_DATA
	}

	/**
	 * Item IDs of the three built-in items used when no type list could be loaded.
	 */
	public static final int publicPOITypeShiJian = 1;
	public static final int publicPOITypeBuJian = 2;
	public static final int publicPOITypeJiGuan = 3;

	public enum MapRadarItemID {
		JIGOU, ANJIAN, CANYIN, JIUDIAN, YINHANG, JINGDIAN, DIANYING, GONGJIAO, V2_GONGCE, V2_GUAGUO, V2_GONGYUAN
	}
	private MapRadarPanel radarPanel;
	private MapRadarItemListAdapter itemAdapter;

	private Button backButton;
	private TextView titleText;

	private ListView itemListView;
	/**
	 * Points per item, keyed by item name, holding only items that returned at least one point;
	 * two items with the same name share one entry.
	 */
	private Hashtable<String, List<GeoPoint>> itemDataMap;
	/**
	 * Replaced on every startTimer after cancelling the old one, so at most one cycle runs.
	 */
	public Timer mapRadarTimer;
	private final String logTag = "[MapRadar]";
	// 搜索半径
	private int searchRadius = 10000;
	// 中心位置
	private GeoPoint centerPoint = null;
	private ArrayList<MapRadarItem> radarItems = null;

	/**
	 * Index into radarItems of the item the timer shows next; nextItemData wraps it to 0 and the
	 * draw step increments it.
	 */
	private int cyclePosition = 0;
	/**
	 * Stays true until the first scan completes, so onResume cannot start the timer before any
	 * data exists.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Parallel lists: the same index gives a type's ID and its name.
	 */
	ArrayList<Integer> itemTypeIds = new ArrayList<Integer>();
	ArrayList<String> itemTypeNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_radar);
		// Must run before initMapRadar, which builds the items from these lists.
		initMapRadarItemID();
		initMapRadar();
		MonitorStatUtil.updateActiveNum("radarNum");
	}

	public void initMapRadarItemID() {
		List<Map<String, String>> listId = ExecSqlDAO.instance().execSql("select typeid,typename from  dlsys.tcDicPublicPOIType order by typeid");
		List<NameValueBO> saveList = new ArrayList<NameValueBO>();
		// On a non-empty query result the types are used and cached in shared preferences;
		// otherwise the cached list is read back.
		if (listId != null && listId.size() > 0) {
			for (int i = 0; i < listId.size(); i++) {
				itemTypeIds.add(TypeConvert.parseInt(listId.get(i).get("typeid"), 0));
				itemTypeNames.add(listId.get(i).get("typename"));
				saveList.add(new NameValueBO(TypeConvert.parseInt(listId.get(i).get("typeid"), 0) + "", listId.get(i).get("typename")));
			}
			if (saveList != null && saveList.size() > 0) {
				// The cache stores the type ID as the name and the type name as the value,
				// matching how the else branch reads it.
				SharedPrefTool.setValueList("SP_PUBLIC_POI_TYPE", "SP_PUBLIC_POI_TYPE", saveList);
			}
		} else {
			List<NameValueBO> readBOS = SharedPrefTool.getValueList("SP_PUBLIC_POI_TYPE", "SP_PUBLIC_POI_TYPE");
			if (readBOS != null && readBOS.size() > 0) {
				for (int i = 0; i < readBOS.size(); i++) {
					int typeId = TypeConvert.parseInt(readBOS.get(i).getName(), 0);
					String typeName = readBOS.get(i).getValue();
					itemTypeIds.add(typeId);
					itemTypeNames.add(typeName);
				}
			}
		}
	}

	public void initMapRadar() {
		// Uses the last located point unless SysConfig.isDBdata() is true or there is no fix, in
		// which case the configured map centre is used.
		if (!SysConfig.isDBdata() && MainActivity.locateService.getLastGeoPoint() != null) {
			centerPoint = MainActivity.locateService.getLastGeoPoint();
		} else {
			centerPoint = SysConfig.getMapCenter();
		}
		radarPanel = (MapRadarPanel) this.findViewById(R.id.map_radar_panel);
		radarItems = new ArrayList<MapRadarItem>();
		radarPanel.setSearchRadius(searchRadius);

		titleText = (TextView) this.findViewById(R.id.radar_title_txt);
		titleText.setText(R.string.map_radar_title);
		backButton = (Button) this.findViewById(R.id.radar_title_back);
		backButton.setVisibility(View.VISIBLE);
		// Cancelling the timer before finishing stops further ticks from posting draws to the
		// panel.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapRadarTimer != null) {
					mapRadarTimer.cancel();
				}
				MapRadarActivity.this.finish();
			}
		});
		if (itemTypeIds == null || itemTypeIds.size() == 0) {
			MapRadarItem item1 = new MapRadarItem("城管事件", R.drawable.icon_anjian, publicPOITypeShiJian, new RadarItem.RadarItemCase(publicPOITypeShiJian, this));
			radarItems.add(item1);
			MapRadarItem item2 = new MapRadarItem("城管部件", R.drawable.icon_anjian, publicPOITypeBuJian, new RadarItem.RadarItemCase(publicPOITypeBuJian, this));
			radarItems.add(item2);
			MapRadarItem item3 = new MapRadarItem("城管机关", R.drawable.icon_inspect, publicPOITypeJiGuan, new RadarItem.RadarItemCase(publicPOITypeJiGuan, this));
			radarItems.add(item3);
		} else {
			for (int i = 0; i < itemTypeIds.size(); i++) {
				// Icon is found by resource name, e.g. type 2 looks up drawable icon_publicpoi2;
				// getIdentifier gives 0 when no such resource exists.
				MapRadarItem item = new MapRadarItem(itemTypeNames.get(i),getResources().getIdentifier("icon_publicpoi" + String.valueOf(itemTypeIds.get(i)), "drawable", Constant.PACKAGENAME), itemTypeIds.get(i), new RadarItem.RadarItemCase(
						itemTypeIds.get(i), this));
				radarItems.add(item);
			}
		}

		itemListView = (ListView) radarPanel.findViewById(R.id.map_radar_item_list);
		itemAdapter = new MapRadarItemListAdapter(this, radarItems, this);
		itemListView.setAdapter(itemAdapter);
		// Clears finished flags and counts so isAllFinished waits for a fresh callback from every
		// item.
		resetItems();
		if (itemDataMap == null)
			itemDataMap = new Hashtable<String, List<GeoPoint>>();
		else
			itemDataMap.clear();
		startScan();
	}

	/**
	 * 开始扫描各搜索项
	 */
	private void startScan() {
		setRadarStatus(RadarStatus.MAP_RADAR_STATU_SCANNING);
		radarPanel.startRadarAnim();
		itemDataMap.clear();
		// An exception from one helper call ends the loop, so the items after it get no request.
		try {
			for (final MapRadarItem item : radarItems) {
				Logger.info(logTag, item.getMapRadarItemBindIndex() + " :start");
				item.getItemHelper().getItemDataCount(item.getItemID(), centerPoint, searchRadius, 20, new IMapRadarItem.CallBackOnGetData() {
					@Override
					public void onFinish(final int num, final List<GeoPoint> data) {
						// Posting to the panel runs each result on the UI thread one at a time, so
						// item state, the map and the completion check are updated in order.
						radarPanel.post(new Runnable() {
							@Override
							public void run() {
								item.setItemNum(num);
								item.setIsFinish(true);
								itemAdapter.notifyDataSetChanged();
								// Empty or null results are not stored, so the timer cycle skips
								// those items.
								if (data != null && data.size() > 0) {
									itemDataMap.put(item.getItemName(), data);
								}
								Logger.info(logTag, item.getItemName() + "count:" + num + " :Finished");
								long s = System.currentTimeMillis();
								drawPoints(data, centerPoint);
								Logger.debug(logTag, item.getItemName() + "画点耗时："+(System.currentTimeMillis()-s));
								// Checked after every result; with three items only the third
								// result to arrive finds all three finished.
								if (isAllFinished()) {
									Logger.info(logTag, "MapRadarItemsAllFinshed");
									setRadarStatus(RadarStatus.MAP_RADAR_STATU_SUCCESS);
									stopScan();
									// The timer starts only when some item has points, which
									// nextItemData relies on.
									if (itemDataMap != null && itemDataMap.size() > 0) {
										startTimer(centerPoint);
									} else {
										setRadarStatus(RadarStatus.MAP_RADAR_STATU_NO_DATA);
									}
									isFirstLoad = false;
								}
							}

						});
					}

				});
			}
		} catch (Exception e) {
			Logger.error(logTag, e.getMessage(), e);
		}
	}

	/**
	 * 
	* 方法: startTimer <br>
	* 描述: 启动定时器 <br>
	* @param center
	 */
	private void startTimer(final GeoPoint center) {
		// Cancelling first keeps repeated calls, such as from onResume, from stacking timers.
		if (mapRadarTimer != null) {
			mapRadarTimer.cancel();
		}
		mapRadarTimer = new Timer();
		// First tick after 1500 ms, then every 2500 ms.
		mapRadarTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// nextItemData and the highlight run on the timer thread; only the drawing is
				// posted to the panel.
				final List<GeoPoint> list = nextItemData();
				//更新下方选中的项
				highlightCurrentItem();
				radarPanel.post(new Runnable() {
					@Override
					public void run() {
						// Old points are removed first, so only the current item's points are
						// shown.
						radarPanel.removeMapRadaroint();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						drawPoints(list, center);
						// Advances after drawing so the next tick starts looking from the
						// following item.
						cyclePosition++;
						itemAdapter.notifyDataSetChanged();
					}
				});
			}
		}, 1500, 2500);
	}
	
	/**
	*
	* 方法: highlightCurrentItem <br>
	* 描述: 高亮当前轮询到的搜索项 <br>
	 */
	private void highlightCurrentItem(){
		//清除其它选中状态
		for(MapRadarItem item : radarItems){
			item.setImgSelect(false);
		}
		// cyclePosition now holds the index nextItemData just chose, so the highlighted cell
		// matches the points about to be drawn.
		radarItems.get(cyclePosition).setImgSelect(true);
	}
	
	/**
	 * Returns the points of the first item with data, starting at cyclePosition and wrapping
	 * around. Example with A (no data), B and C (data): position 0 skips A and returns B at 1, the
	 * draw moves it to 2 for C, then 3 wraps to 0, skips A and returns B again.
	 */
	private List<GeoPoint> nextItemData() {
		int itemCount = radarItems.size();
		if (cyclePosition >= itemCount) {
			cyclePosition = 0;
		}
		List<GeoPoint> data;
		while (true) {
			data = itemDataMap.get(radarItems.get(cyclePosition).getItemName());
			if (data == null || data.size() == 0) {
				cyclePosition++;
				if (cyclePosition >= itemCount) {
					cyclePosition = 0;
				}
			}
			if (data == null || data.size() == 0) {
				continue;
			} else {
				return data;
			}
		}
	}

	/**
	 * Adds one MapRadarPoint per GeoPoint to the panel's background layout; points pile up until
	 * removeMapRadaroint, so during the scan every item's points stay visible together.
	 */
	private void drawPoints(List<GeoPoint> data, GeoPoint center) {
		if (data == null)
			return;
		for (GeoPoint gp : data) {
			int[] arr = calcPixelOffset(center, gp);
			MapRadarPoint point=null;
			if(MapRadarActivity.this != null){
			    point = new MapRadarPoint(MapRadarActivity.this, arr[0],arr[1]);
			    point.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			    radarPanel.map_radar_layout_bg.addView(point);
			}else{
			    return;
			}
			point.setVisibility(View.VISIBLE);
			// Points are created hidden and shown here with the shared fade-in animation.
			point.startAnimation(MapRadarPoint.inAnimation);
		}
	}

	/**
	 * 设置雷达的状态
	* 方法: setRadarStatus <br>
	* @param status
	 */
	private void setRadarStatus(RadarStatus status) {
		try {
			switch (status) {
				case MAP_RADAR_STATU_WAITING:
					radarPanel.setRadarTip("");
					break;
				case MAP_RADAR_STATU_LOCATING:
					radarPanel.setRadarTip(getString(R.string.map_radar_tips_locating));
					break;
				case MAP_RADAR_STATU_SCANNING:
					radarPanel.setRadarTip(getString(R.string.map_radar_tips_scanning));
					break;
				case MAP_RADAR_STATU_SUCCESS:
					// Puts searchRadius into the success text through String.format.
					String str = String.format(getString(R.string.map_radar_tips_success), searchRadius);
					radarPanel.setRadarTip(str);
					break;
				case MAP_RADAR_STATU_LOCATE_ERROR:
					radarPanel.setRadarTip(getString(R.string.map_radar_tips_locate_fail));
					break;
				case MAP_RADAR_STATU_SEARCH_FAIL:
					radarPanel.setRadarTip(getString(R.string.map_radar_tips_search_fail));
					break;
				case MAP_RADAR_STATU_NET_FAIL:
					radarPanel.setRadarTip(getString(R.string.map_radar_tips_net_fail));
					break;
				case MAP_RADAR_STATU_FAST_CLICK:
					Toast.makeText(this, getString(R.string.map_radar_tips_fask_click), Toast.LENGTH_LONG).show();
					break;
				case MAP_RADAR_STATU_OPENING_MAP:
					Toast.makeText(this, getString(R.string.map_radar_tips_fask_click), Toast.LENGTH_LONG).show();
					break;
				case MAP_RADAR_STATU_NO_DATA:
					radarPanel.setRadarTip(getString(R.string.map_radar_tips_nodata));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Logger.error(logTag, "setRadarStatus异常！" + e.getMessage(), e);
		}
	}
	
	/**
	 * 
	* 方法: stopScan <br>
	* 描述: 停止扫描 <br>
	 */
	private void stopScan(){
		try {
			for (MapRadarItem item : radarItems) {
				// Each helper is asked to stop its request; exceptions are caught so the radar
				// animation is still stopped below.
				item.getItemHelper().stopGetItemDataCount(item.getItemID());
			}
		} catch (Exception e) {
			Logger.error(logTag, "停止获取雷达搜索项数据个数异常!" + e.getMessage(), e);
		}
		if(radarPanel != null){
			radarPanel.stopRadarAnim();
		}
	}

	/**
	 * Splits the offset into an east-west distance (centre latitude, target longitude) and a
	 * north-south distance (target latitude, centre longitude), both from DistanceUtil. Targets to
	 * the north get a negative y and targets to the west a negative x, then both are scaled by the
	 * panel and truncated. Example: a target 100 east and 50 north with scale 0.5 gives (50, -25).
	 */
	private int[] calcPixelOffset(GeoPoint center, GeoPoint target) {
		GeoPoint north = new GeoPoint(target.getLatitudeE6(), center.getLongitudeE6());
		GeoPoint west = new GeoPoint(center.getLatitudeE6(), target.getLongitudeE6());
		double x = DistanceUtil.getDistance(center, west);
		double y = DistanceUtil.getDistance(center, north);
		if (center.getLatitudeE6() - target.getLatitudeE6() < 0) {
			y = -y;
		}
		if (center.getLongitudeE6() - target.getLongitudeE6() > 0) {
			x = -x;
		}
		int[] ret = new int[2];
		double scale =  radarPanel.getScale();
		ret[0] = (int) (x * scale);
		ret[1] = (int) (y * scale);
		return ret;
	}

	public boolean getRadarIsShow() {
		return radarPanel.isShown();
	}
	@Override
	protected void onPause() {
		// Stops cycling while the screen is not in front; onResume restarts it.
		if(mapRadarTimer!=null){
		    mapRadarTimer.cancel();
		}
		super.onPause();
	}
	@Override
	protected void onStop() {
		if(mapRadarTimer!=null){
		    mapRadarTimer.cancel();
		}
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only after the first scan has finished with data, continuing from the current
		// cyclePosition.
		if (!isFirstLoad) {
			if (itemDataMap != null && itemDataMap.size() > 0)
				startTimer(centerPoint);
		}
	}
	
	/**
	 * Changes only the centre used by later draws, timer starts and item pages; it does not start
	 * a new scan.
	 */
	public void setMyLocation(GeoPoint point){
		centerPoint = point;
	}
	/**
	 * 
	 * 
	 * 类名称：MapRadarItem 类描述：选项条目
	 * 
	 */
	public class MapRadarItem {
		/**
		 * Per-type state: the scan callback sets itemNum and isFinished, resetItems clears them,
		 * and highlightCurrentItem sets imgSelected for the adapter.
		 */
		public MapRadarItem(String name, int drawableID, int itemID, IMapRadarItem itemHelper) {
			this.itemName = name;
			this.itemDrawableID = drawableID;
			this.itemID = itemID;
			this.itemHelper = itemHelper;
		}

		private String itemName;// 选项名称
		private int itemID;// 选项ID
		private int itemDrawableID; // 选项图标ID
		/**
		 * Starts at -1; in this class it is only written to the log when a scan starts.
		 */
		private int bindIndex = -1; // 和扇形状对象绑定的角标
		private int itemNum;
		private boolean isFinished = false;
		private boolean imgSelected=false;
		private IMapRadarItem itemHelper;

		public int getItemID() {
			return itemID;
		}

		public IMapRadarItem getItemHelper() {
			return itemHelper;
		}

		public void setItemNum(int num) {
			itemNum = num;
		}

		public String getItemName() {
			return itemName;
		}

		public int getItemDrawableID() {
			return itemDrawableID;
		}

		public void setBindItemIndex(int i) {
			bindIndex = i;
		}

		public int getMapRadarItemBindIndex() {
			return bindIndex;
		}

		public int getItemNum() {
			return itemNum;
		}
		//区分当前扫描项
		public boolean isImgSelect(){
			return imgSelected;
		}
		public void setImgSelect(boolean isSelected){
		    imgSelected=isSelected;
		}
		public void setIsFinish(boolean isFinish) {
			isFinished = isFinish;
		}

		public boolean getIsFinsih() {
			return isFinished;
		}
	}
	
	/**
	 * Ignores an item whose ID is already present; the adapter holds this same list, so an added
	 * item shows on its next refresh.
	 */
	public void addMapRadarItem(MapRadarItem item) {
		for (MapRadarItem i : radarItems) {
			if (i.getItemID() == item.getItemID())
				return;
		}
		radarItems.add(item);
	}
	
	public void gotoMapRadarItem(int position) {
		// Out-of-range positions are ignored; the adapter passes the item index, not the row.
		if (position < radarItems.size() && position >= 0) {
			MapRadarItem item = radarItems.get(position);
			Logger.info(logTag, "gotoMapRadarItem:" + item.itemName);
			item.getItemHelper().gotoItemPage(item.getItemID(), centerPoint, searchRadius);
		}
	}	
	
	public int getMapRadarItemCount() {
		return radarItems == null ? 0 : radarItems.size();
	}
	
	private  void resetItems(){
		this.setRadarStatus(RadarStatus.MAP_RADAR_STATU_WAITING);
		for(MapRadarItem item : radarItems){
			item.setIsFinish(false);
			item.setItemNum(0);
		}
	}
	
	/**
	 * 所有搜索项是否完成
	* 方法: isAllFinished <br>
	* 描述: 所有搜索项是否完成 <br>
	* @return
	 */
	private boolean isAllFinished(){
		// An empty list counts as all finished.
		for (MapRadarItem item : radarItems) {
			if(!item.getIsFinsih()){
				return false;
			}
		}
		return true;
	}
	
}
