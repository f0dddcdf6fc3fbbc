/*
 * Runs Baidu location updates and nearby POI searches for activities that reach it through
 * MyBinder. onCreate sets up the map manager, then the POI search bound to it, then a
 * LocationClient polling every 5 seconds; each usable fix becomes lastLocation, goes to the static
 * locateFinish callback, is broadcast as ON_LOCATE_SUCCESS when enabled, and the first one is
 * saved to shared preferences. The keyword form of requestSearch issues one nearby search per
 * keyword from a background thread and gathers hits in myRes, the list behind the view from
 * getListLayout; after the last keyword it refreshes that list and broadcasts SEARCH_FINISH.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.ChooseCityActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LocateService extends Service{
	public static final String ON_LOCATE_SUCCESS="cn.com.pelrara.publicinspect.generalsearch.locateService.locate_success";
	public static final String SEARCH_FINISH="cn.com.pelrara.publicinspect.generalsearch.searchfinish";
	private BDLocationListener locationLisenter;// 定位监听器
	private MKSearch mSearch;
	private BMapManager mBMapMan;
	private POILocationAdapter adapter;
	/**
	 * Set only by requestLocation and cleared only by a failed fix, so it decides whether a
	 * failure shows a toast.
	 */
	protected boolean isRequest;
	/**
	 * Static, so setSendBroadcast applies to every instance in the process.
	 */
	private static boolean isSendBroadcast = false;
	private MySearchListener searListener;
	public  LinearLayout listLayout;
	/**
	 * Static and read only when the list layout is built, so setOnListViewClick must run before
	 * the first getListLayout.
	 */
	private static AdapterView.OnItemClickListener listener;

	private IBinder binder = new MyBinder();
	private LocationClient locationClient;
	private BDLocation lastLocation;// 最后一次定位的结果
	/**
	 * Final and shared: the list adapter is built on this same instance, and the search callback
	 * fills it.
	 */
	public final ArrayList<MKPoiInfo> myRes = new ArrayList<MKPoiInfo>();
	protected boolean isFirstLoc = true;// 是否首次定位
	
	/**
	 * One public static slot, so the last assigned callback is the only one told of each fix.
	 */
	public static ILocateFinish locateFinish;
	
	public static interface ILocateFinish{
		void onfinish(BDLocation result);
	}
	
	/**
	 * 向其他地方提供位置搜索服务对象
	 */
	public class MyBinder extends Binder {
		public LocateService getService() {
			return LocateService.this;
		}
	}
	
	public LocateService() {
		super();
	}
	
	/**
	 * Set when a keyword search starts and cleared by its final callback.
	 */
	public boolean isLocateSearch=true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		Logger.info("[LocateService]", "创建定位搜索服务");
		// Order matters: initSearch hands mBMapMan to MKSearch.init, so initMap must run first.
		initMap();
		initSearch();
		startLocation();
		super.onCreate();
	}
	
	private void startLocation(){
		if (locationClient == null)
			locationClient = new LocationClient(this.getApplication());		
		locationLisenter=new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {
				
			}
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null)
					return;
				// Types 63 and 162 or above count as failures: lastLocation is left as is and
				// nothing is notified.
				if (location == null||location.getLocType()==63||location.getLocType()>=162) {
					if(isRequest){
						isRequest=false;
						Toast.makeText(getApplicationContext(), "定位失败，请稍后再试", Toast.LENGTH_LONG).show();
					}
					return;
				}
					lastLocation = location;
					if(locateFinish!=null)
						locateFinish.onfinish(lastLocation);
					
					String city=lastLocation.getCity();
					// replace removes every "市" in the name, not only a trailing one.
					if(city!=null&&city.contains("市"))
						city=city.replace("市", "");
					if(isSendBroadcast){
				    	Intent it =new Intent();
				    	it.setAction(ON_LOCATE_SUCCESS);
				    	ChooseCityActivity.CityBo cityBo=new ChooseCityActivity.CityBo(lastLocation.getCityCode(), city);
				    	cityBo.setLocateName(city);
				    	it.putExtra("city",cityBo);
						sendBroadcast(it);
				    }
					//第一次定位成功，保存到sharredPref中
					if (isFirstLoc) {
						// Coordinates are saved as integer microdegrees: latitude 30.5 becomes
						// "30500000".
						SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "" + (int) (lastLocation.getLatitude() * 1E6));
						SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "" + (int) (lastLocation.getLongitude() * 1E6));
						// 161：网络定位结果
						if(lastLocation.getLocType()==161){
							SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE",lastLocation.getCityCode());
							SharedPrefTool.setValue("SP_LOCATE_CITY", "LOCATE_CITY_NAME", city);
						}
						isFirstLoc = false;
					}
			}
		};
		locationClient.registerLocationListener(locationLisenter);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType("gcj02");
		option.setScanSpan(5000);// 设置定时定位的时间间隔。单位毫秒
		option.setPriority(1);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		// After starting, requestLocation asks for a fix right away; if the client still reports
		// not started, only a warning is logged.
		if (!locationClient.isStarted())
			locationClient.start();
		if (locationClient != null && locationClient.isStarted())
			locationClient.requestLocation();
		else
			Logger.warn("[LocateService]", "定位客户端尚未启动");
	}

	
	private void initSearch(){
		// 定义百度地图Search类
		mSearch = new MKSearch();
		// 定义poi搜索类监听器
		searListener = new MySearchListener();
		// 初始化百度地图POI搜索
		mSearch.init(mBMapMan, searListener);// POI检索监听模版为实现类列表监听
	}
	private void initMap(){
		mBMapMan = new BMapManager(getApplicationContext());
		mBMapMan.init(new MKGeneralListener() {
			@Override
			public void onGetPermissionState(int iError) {
				// Only code 300 is logged; other permission codes are ignored.
				if (iError == 300) {
					Logger.error("[LocateService]",
							"百度地图授权错误,错误码为 ERROR_PERMISSION_DENIED ：300");
				}
			}
			@Override
			public void onGetNetworkState(int error) {
				if (error == 2)
					Logger.warn("[LocateService]", "网络错误，定位失败");
				else if (error == 3)
					Toast.makeText(getApplicationContext(), "输入正确的检索条件！",Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 开启定位服务
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Logger.info("[LocateService]", "开始定位搜索服务");
		if(!locationClient.isStarted())
			locationClient.start();
		Log.d("[LocateService]", "onStart");
	}
	
	/**
	 * 销毁服务
	 */
	@Override
	public void onDestroy() {
		Logger.info("[LocateService]", "销毁定位搜索服务");
		Log.d("[LocateService]", "onDestroy");
		// Both clients are released here and locationClient is set to null, so service methods
		// that use it must not be called after onDestroy.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		locationClient.stop();
		locationClient=null;
		super.onDestroy();
	}
	//-----服务接口-------
	//请求兴趣点，始终返回null
	public List<Object> getPOIList(){
		locationClient.requestPoi();
		return null;
	}
	/**
	 * @TODO 获得当前的位置信息
	 * @return 当前定位结果
	 */
	public BDLocation getLastLocation(){
		return lastLocation;
	}
	public GeoPoint getLastGeoPoint(){
		// Returns null until a fix is stored; otherwise converts it to microdegrees, so 30.5
		// becomes 30500000.
		if (lastLocation != null&&lastLocation.getLocType()<=162){
			GeoPoint point = new GeoPoint(
					(int) (lastLocation.getLatitude() * 1E6), (int) (lastLocation
							.getLongitude() * 1E6));
			return point;
		} else
			return null;
		
	}
	/**
	 * @TODO 请求定位
	 * @comment 该接口调用后，结果会由定位监听器回调返回
	 */
	public void requestLocation(){
		// isRequest stays true until a failed fix clears it, so the next failure after this call,
		// periodic or not, shows the toast once.
		isRequest=true;
		locationClient.requestLocation();
	}
	/**
	 * @TODO 请求关键词周边搜索
	 * @param poiName 查询信息
	 * @param location 搜索中心点
	 * @param radius 半径范围
	 */
	public void requestSearch(String poiName,GeoPoint location,int radius){
		mSearch.poiSearchNearBy(poiName, location, radius);
	}
	
	/**
	 * @TODO 指定关键词周边兴趣点查询，结果放入myRes并通过广播通知
	 * @param keyWord 兴趣点关键词数组
	 * @param location 经纬度
	 * @param radius 半径范围
	 * @return 始终为null
	 */
	public List<MKPoiInfo> requestSearch(String[] keyWord,GeoPoint location,int radius){
		Logger.info("[LocateService]", "开始查询周边兴趣点");
		// No search starts without a center point, as when getLastGeoPoint has no fix yet.
		if (location == null) {
			Logger.info("[LocateService]", "没有定位信息，不能查询兴趣点");
			return null;
		};
		// Puts the listener in multi-search mode from keyword 0 and empties myRes before the run.
		isLocateSearch=true;
		searListener.setMutiSerach(true);
		searListener.setKeyIndex(0);
		myRes.clear();
		//回调函数
		final String keyWord2[]=keyWord;
		final GeoPoint location2=location;
		final int radius2=radius;
		searListener.setCaller(new MySearchListener.MutiPoiSearchCaller() {
			@Override
			public void onfinish(List<MKPoiInfo> res, int index) {
				synchronized (myRes) {
					if(res!=null)
						myRes.addAll(res);
				}
				
				// The run ends once index reaches the keyword count, so with 2 keywords the call
				// with index 2 finishes it.
				if(index>=keyWord2.length){
					//搜索完毕，添加当前的定位标记信息
					MKPoiInfo info=new MKPoiInfo();
					// The current-location entry is built from lastLocation, not from the search
					// center, and goes in after the empty-result check, so the toast reflects
					// search hits only.
					info.address=lastLocation.getAddrStr();
					info.name="我的当前位置";
					info.ePoiType=0;
					info.pt=new GeoPoint((int) (lastLocation.getLatitude() * 1E6), (int) (lastLocation.getLongitude() * 1E6));
					if (myRes == null || myRes.size() == 0)
						Toast.makeText(getApplication(), "搜索无结果", Toast.LENGTH_LONG).show();
					myRes.add(0, info);
					

					// adapter is set only by createListLayout, so getListLayout must have run
					// before a search finishes.
					adapter.setmData(myRes);
					adapter.notifyDataSetChanged();
					searListener.setMutiSerach(false);
					isLocateSearch=false;
					
					Intent it=new Intent(SEARCH_FINISH);
					LocateService.this.sendBroadcast(it);
				}
			}
		});
		//多个兴趣点查询
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Searches are issued 3 seconds apart; with 3 keywords the last one goes out about
				// 6 seconds after the thread starts.
				for(int i=0;i<keyWord2.length;i++){
					System.out.println("这里来了么");
					requestSearch(keyWord2[i],location2,radius2);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();	
		return null;
	}
	/**
	 * @TODO 获得百度地图服务对象
	 */
	public MKSearch getmMKSearch() {
		return mSearch;
	}
	
	/**
	 * @TODO 获得百度地图管理对象
	 * @return 百度管理对象
	 */
	public BMapManager getmBMapMan() {
		return mBMapMan;
	}
	
	/**
	 * 返回查询监听器
	 */
	public MySearchListener getSearchListener(){
		return searListener;
	}

	private void createListLayout(final Context context){
		// Built once and cached: later getListLayout calls get the same view, tied to the first
		// caller's context.
		listLayout=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.choose_locationlist,null);
    	ListView listView=(ListView)listLayout.findViewById(R.id.choose_location_listview);
    	listView.setOnItemClickListener(listener);
    	adapter=new POILocationAdapter(context, myRes);
    	final EditText   edt=(EditText)listLayout.findViewById(R.id.choose_locationlist_search_content);
    	ImageView   img=(ImageView)listLayout.findViewById(R.id.choose_locationlist_search_btn);
    	img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str=edt.getText().toString();
				if(str!=null&&!str.trim().equals("")){
					// Searches the typed text within radius 5000 around the last fix; with no fix,
					// requestSearch returns before searching.
					requestSearch(new String[]{str}, getLastGeoPoint(), 5000);			
				}else{
					Toast.makeText(context, "请输入搜索的内容", Toast.LENGTH_LONG).show();
					return;
				}
			
			}
		});
    	listView.setAdapter(adapter);
	}

	public LinearLayout getListLayout(Context context){
		if(listLayout==null)
			createListLayout(context);
		return listLayout;
	}
	
	public void setOnListViewClick(AdapterView.OnItemClickListener listener){
		LocateService.listener=listener;
	}
	
	public static void setSendBroadcast(boolean send) {
		isSendBroadcast=send;
	}
}
