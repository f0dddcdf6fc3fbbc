/*
 * Lists convenience-service POIs of one subtype in a pull-to-load list, with keyword search and a
 * hand-off to the map screen. The subtype comes from the launching intent, and the position comes
 * from the last known location or a stored city centre; both feed every request. loadData runs
 * ServicePOIDAO on a BaseAsyn task and appends each page to poiList, the list the adapter shows
 * and openMap passes on. search resets keyword, paging and list before loading, while onLoadMore
 * fetches the next page.
 */
package cn.com.pelrara.publicinspect.convenienceservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.generalsearch.MapActivity;
import cn.com.pelrara.publicinspect.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 便民服务机构列表Activity页面
 *
 */
public class ServicePOIItemListActivity extends MapActivity implements View.OnClickListener, XListView.IXListViewListener {
	private static String                 logTag      = "[WorkGuideProcessListActivity]";
	private TextView                      typeNameView;	 // 当前便民服务子类型名称视图
	private Button                        backButton;      // 后退按钮
	private Button                        searchButton;    // 检索按钮
	private Button                        mapButton;       // 打开POI图钮
	private ImageView                     clearButton;     // 清除查询关键字按钮 
	private EditText                      searchEditText;  // 查询关键字编辑框	
	private XListView                     listView;        // 搜索结果列表视图
	private ServicePOIItemListAdapter     adapter;         // 搜索结果列表数据适配器
	private BaseAsyn                      loadTask;        // 搜索结果列表数据异步任务 
	
	/**
	 * Shared by reference with the adapter, so appending here and calling notifyDataSetChanged
	 * updates the view.
	 */
	private List<ServicePOIBO>            poiList = new ArrayList<ServicePOIBO>();    	//	便民服务机构POI对象集合
	private String                        keyword = "";				            		//	查询关键字
	private int                           startIndex = 0;                               //	查询列表起始索引
	private ServerTypeBO                  serverType = new ServerTypeBO();				//	当前便民服务子类型
	private String                        latitude = "";                                //	纬度
	private String                        longitude = "";                               //	经度
	
	/** 创建便民服务Activity页面 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initViews, whose findViewById calls would otherwise return
		// null; initOverlay then reads the subtype before initLocateService shows its name and
		// starts loading.
		super.setContentView(R.layout.simple_server_item_list_fragment);
		initViews();
		initOverlay();
		initLocateService();
	}

	/** 初始化参数 */
	private void initOverlay() {
		Intent intent = getIntent();
		if (intent != null) {
			Serializable seria = intent.getSerializableExtra("ServerTypeBO");
			if (seria != null) {
				// Without the extra, the default empty ServerTypeBO stays, so the title and
				// subtype ID come from its defaults.
				serverType = (ServerTypeBO) seria;
			}
		}
	}
	
	/** 初始化搜索等视图元素 */
	private void initLocateService() {
		//  获取经纬度(本地定位或辖区中心点)
		if (locateService != null && locateService.getLastLocation() != null) {
			// Degrees are scaled to millionths and truncated to int; for example, 39.915123
			// becomes "39915123".
			latitude = "" + (int) (locateService.getLastLocation().getLatitude() * 1E6);
			longitude = "" + (int) (locateService.getLastLocation().getLongitude() * 1E6);
		}
		else {
			// Without a known location, the stored city centre is used, or "-1" for each value
			// when nothing has been stored.
			latitude = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "-1");
			longitude = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "-1");
		}
		
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		adapter = new ServicePOIItemListAdapter(this, poiList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			}
		});
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		
		typeNameView.setText(serverType.getSubTypeName());
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				// Makes the clear button visible when the text is about to change; only the clear
				// branch of onClick hides it again.
				if(s != null && !"".equals(s)){
					clearButton.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// The first page is requested through the list's load-more start rather than through
		// search.
		listView.startLoadMore();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/** 初始化视图元素 */
	private void initViews() {
		typeNameView = (TextView) super.findViewById(R.id.news_edit_text);
		backButton = (Button) super.findViewById(R.id.back);
		searchButton = (Button) super.findViewById(R.id.btn_search);
		clearButton = (ImageView) super.findViewById(R.id.btn_cancel);
		searchEditText = (EditText) super.findViewById(R.id.tel_edit);
		listView = (XListView) super.findViewById(R.id.list);
		mapButton = (Button) super.findViewById(R.id.map);
	}

	/**
	 * 按钮点击监听器
	 */
	@Override
	public void onClick(View event) {
		try {
			switch (event.getId()) {	
				// 后退
				case R.id.back:   goBack();           break;
				// 打开POI图
				case R.id.map:   openMap();           break;
				// 检索
				case R.id.btn_search:   search();           break;
				// 清空查询关键字
				case R.id.btn_cancel:   
					// Clearing also reruns search with the now empty keyword, so the unfiltered
					// list reloads from the start.
					searchEditText.setText("");
					clearButton.setVisibility(View.GONE);
					search();
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
	}
	
	// 打开POI图
	private void openMap(){
		Intent intent = new Intent(this, ServicePOIMapActivity.class);
		intent.putExtra("ServerTypeBO", serverType);  
		// poiList is an ArrayList, so the cast to Serializable holds; the map screen receives the
		// rows loaded so far, in list order.
		intent.putExtra("POIDATA", (Serializable) poiList);
		startActivity(intent);
	}
	
	// 后退
	private void goBack(){
		listView.stopRefresh();
		listView.stopLoadMore();
		// The load task is cancelled before finish, so a request in flight is abandoned.
		cancelLoadTask();
		finish();
	}
	
	// 检索
	private void search(){
		keyword = searchEditText.getText().toString().trim();
		// A new keyword always restarts paging at 0 with an empty list; notifying right away
		// clears the old rows before the request returns.
		startIndex = 0;
		poiList.clear();
		adapter.setData(poiList);
		adapter.notifyDataSetChanged();
		loadData(); 
	}
	
	// 取消数据加载异步任务
	private void cancelLoadTask(){
		if (loadTask != null && !loadTask.isCancelled()) {
			// The reference is dropped only when a cancel is issued here; an already cancelled
			// task keeps its reference until the next loadData replaces it.
			loadTask.cancel(true);
			loadTask = null;
		}
	}
	
	// 加载[查询结果]列表数据
	private void loadData(){
		// Only one request is kept running; a new load cancels the previous one so pages from
		// different searches are not mixed.
		cancelLoadTask(); 
			
		loadTask = new BaseAsyn(this);
		loadTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() { 
				// Reads startIndex and keyword when the task runs; mainTypeID is always 0 here,
				// and only the subtype ID narrows the results.
				return ServicePOIDAO.getServerPOIList(startIndex, keyword, 0, serverType.getSubTypeID(), latitude, longitude);
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				// 列表展示
				listView.stopRefresh(); 
				listView.stopLoadMore();
				// A null result means the request failed: the list keeps its rows, and the
				// indicators above still stop.
				if(result != null){
					poiList.addAll((List<ServicePOIBO>) result); 
					adapter.setData(poiList);
				}
				
				// 设置列表查询的起始索引
				if(poiList.size() > 0){
					// The next start ID is the last row's rowIndex; if the loaded rows end with RW
					// 20, the next onLoadMore asks for startID 20.
					startIndex = poiList.get(poiList.size()-1).getRowIndex();
				}
				else{
					startIndex = 0;
				} 
				
				if (result != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		loadTask.execute();
	}
	
	@Override
	public void onRefresh() {
		Logger.debug(logTag, "refresh");
        // Refresh only stops both indicators and cancels a running load; it neither resets the
        // list nor requests data.
        listView.stopRefresh();
        listView.stopLoadMore();
        if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onLoadMore() {
		loadData(); 
	}
	
	/**
	 * 监听Back键按下事件，Back键由本页面处理并返回true
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
	        // 后退
	        case KeyEvent.KEYCODE_BACK:
	        	// Back goes through goBack so the load task is cancelled, and returning true keeps
	        	// the superclass from handling it.
	        	goBack();
	        	return true;	        	
		    default:
		    	ret = super.onKeyDown(keyCode, event);
		    	break;
		}
		return ret;
	}
}
