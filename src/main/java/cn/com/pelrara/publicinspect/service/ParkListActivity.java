/*
 * Downloads a list of parking lots as JSON and shows it in a ListView through ParkListAdapter.
 * onCreate binds the views and starts an AsyncTask. fetchParks runs off the main thread, reads the
 * fixed request address, and maps the list array under data into ParkDetailBO objects using the
 * shared Gson instance. Back on the main thread, a null result shows the failure text; any other
 * result builds a new adapter around the list. onDestroy cancels the task if it still exists.
 */
package cn.com.pelrara.publicinspect.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.ReadPageByURL;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 停车场界面
 * 
 *
 */
public class ParkListActivity extends Activity{
	
	private ViewGroup topView; //页面最上层的布局
	private Button backButton; // 返回按钮
	private ProgressBarWithText progressBar;//进度显示条
	private TextView failView;//未获取到数据时显示
	private ListView listView;//停车场列表
	private AsyncTask<Void,Void,List<ParkDetailBO>> loadTask;
	private ParkListAdapter adapter;
	/**
	 * Holds the list last handed to the adapter. The adapter reads this same list object.
	 */
	private List<ParkDetailBO> parkList;
	
	/**
	 * Static, so one Gson is built once and reused for every parse. The date pattern applies to
	 * any date fields in ParkDetailBO.
	 */
	private static final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
	
	//获取停车场列表请求地址
	private String url = "http://203.0.113.10/MobileServer/public/getParks?minX=116&minY=39.2&maxX=117&maxY=39.9&userID=1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_list_activity);	
		
		initViews();//初始化组建
		loadData();//加载数据
	}
	
	/**
	 * 初始化组建
	 */
	private void initViews(){		
		topView = (ViewGroup) findViewById(R.id.park_top);
		backButton = (Button) findViewById(R.id.park_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.park_overtimepross);
		failView = (TextView) findViewById(R.id.park_data_fail);
		listView = (ListView) findViewById(R.id.park_listview);
		
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {		
				finish();
			}
		});
	}
	
	/**
	 * 加载停车场数据并显示
	 */
	private void loadData(){		
		loadTask = new AsyncTask<Void, Void, List<ParkDetailBO>>() {

			@Override
			protected List<ParkDetailBO> doInBackground(Void... params) {
				return fetchInBackground(params);
			}

			protected void onPostExecute(List<ParkDetailBO> result) {
				showParks(result);
			};
			
			@Override
			protected void onPreExecute() {
				topView.post(new Runnable(){
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}					
				});						
			};
			
			protected void showParks(final List<ParkDetailBO> parks){		
				topView.post(new Runnable(){
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						// null covers a network error, a parse error, and a response without a
						// usable data.list. An empty list still builds an adapter, which then
						// reports zero rows.
						if(parks == null){
							failView.setVisibility(View.VISIBLE);
						}
						else{
							progressBar.setVisibility(View.GONE);
							failView.setVisibility(View.GONE);							
							listView.setVisibility(View.VISIBLE);
							parkList = parks;
							// The adapter gets the activity as its context, which it later uses to
							// start MapActivity when a row is tapped.
							adapter = new ParkListAdapter(ParkListActivity.this, parkList);
							listView.setAdapter(adapter);	
						}
					}				
				});
			}
			
			protected List<ParkDetailBO> fetchInBackground(Void... params){			
				return fetchParks();
			}
		};
		loadTask.execute();
	}
	
	private List<ParkDetailBO> fetchParks(){
		List<ParkDetailBO> Hparks = null;
		try{			
			//get page
			String page = ReadPageByURL.getPage(url);
			// The raw response is logged before parsing, so the log shows the body even when
			// parsing fails.
			Logger.debug("[ParkListActivity]", "从服务器获取到停车场列表信息:"+page);
			
			//1.解析getParks接口返回的json字符串
			JsonObject jobj = new JsonParser().parse(page).getAsJsonObject();
			//获取json字符串中的"data"节点
			JsonElement data = jobj.get("data");
			// data must be a JSON object. For example, {"data":{"list":[...]}} is parsed, while a
			// missing data, a JSON null or {"data":[...]} leaves Hparks null.
			if (data != null && !data.isJsonNull() && data.isJsonObject()) {
				//获取data对象
				JsonObject dataObj = data.getAsJsonObject(); 
				Set<Map.Entry<String, JsonElement>> entrySet = dataObj.entrySet(); 
			    // All entries under data are walked, but only the key list is used; every other
			    // key is ignored.
			    for(Map.Entry<String, JsonElement> entry:entrySet){ 
			    	if (entry.getKey().equals("list")) {
						JsonElement checkSub = entry.getValue();
						// A JSON null list is skipped, so the result stays null and the failure
						// text appears instead of an empty list.
						if (checkSub == null || checkSub.isJsonNull()) {
							continue;
						}
						//泛型解析
						Hparks = gson.fromJson(entry.getValue(),new TypeToken<List<ParkDetailBO>>(){}.getType());
					}
			    }
			}
		}
		catch(Exception e){
			// Malformed JSON, a top level that is not an object, or a list that does not match
			// ParkDetailBO all end here as null.
			Logger.warn("[ParkListActivity]", e.toString());
			Hparks = null;
		}
		return Hparks;	
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(loadTask != null){
			// Cancelling with true lets a running download thread be interrupted.
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
