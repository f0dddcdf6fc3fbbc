/*
 * Shows a paged list of news items of one type, chosen through the intent, and opens the detail
 * screen when an item is tapped. onCreate binds the views and reads the intent. initData then sets
 * the title, registers step-load callbacks that fetch and append later pages, and starts an
 * AsyncTask that loads the first ten items. The first load builds the adapter; later pages are
 * appended to the same newsList and handed to that adapter. SysConfig.isDBdata decides whether
 * pages come from HomeNewsDAO's local query or from the server.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.Hashtable;

public class NewsListActivity extends BaseActivity implements View.OnClickListener{
	private Button backButton;
	private ListView listView;
	private NewsListAdapter adapter;
	/**
	 * Shared by the first load, the paging callback and the click handler. It is set to null when
	 * the first load fails, and the posted UI runnable reads that as the failure state.
	 */
	private ArrayList<HomeNewsBO> newsList = new ArrayList<HomeNewsBO>();
	private ProgressBarWithText progressBar;
	private ViewGroup topBar;
	private AsyncTask<Void, Void, Hashtable<String, Object>> loadTask;
	private StepLoadListView stepListView;
	private TextView failView;
	private TextView titleView;
	private String TAG = "[NewsListActivity]";
	/**
	 * Stays 0 when the intent has no "newsTypeID" extra.
	 */
	private int newsTypeId = 0;
	private String title = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslistfragment);

		// The order matters: bindViews must run before initData, which writes to titleView and
		// stepListView, and readIntent must run before initData, which reads title and newsTypeId.
		bindViews();

		readIntent();
		
		initData();
		
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void readIntent(){
		Intent intent= getIntent();
		newsTypeId=intent.getIntExtra("newsTypeID", 0);
		title=intent.getStringExtra("title");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// cancel(true) interrupts a running background load, and a cancelled AsyncTask does not
		// call onPostExecute, so showResult does not touch this activity's views after it is
		// destroyed.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void bindViews() {
		backButton =  (Button)findViewById(R.id.info_news_backButton);
		listView = (ListView) findViewById(R.id.info_news_list);
		progressBar = (ProgressBarWithText) this
				.findViewById(R.id.news_list_data_overtimepross);
		topBar = (ViewGroup) this.findViewById(R.id.news_list_top);
		failView = (TextView) this.findViewById(R.id.news_load_data_fail);
		stepListView = (StepLoadListView) this
				.findViewById(R.id.news_list_listview);
		// A fully transparent divider 1 dp high leaves a blank gap between rows.
		stepListView.getListView().setDivider(new ColorDrawable(0x00000000));
		stepListView.getListView().setDividerHeight(
				PublicInspectApp.dip2px(1));
		titleView= (TextView) this.findViewById(R.id.news_edit_text);
	}

	private void initData(){
		// The title falls back in order: the intent's title, then the current city name followed
		// by a suffix, then a fixed default heading.
		if(title!=null&&!"".equals(title)){
			titleView.setText(title);
		}else{
			if(SysConfig.getNowcityName()!=null&&!"".equalsIgnoreCase(SysConfig.getNowcityName())){
				titleView.setText(SysConfig.getNowcityName()+"快讯");
			}else{
				titleView.setText("城管新闻");
			}
		}
		

		this.stepListView.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {

			@Override
			public boolean DealLoadResult(Object loadResult) {
				// Returns false when there is no result or the page is empty. It returns true
				// otherwise, including when an exception was caught and logged.
				if(loadResult==null){
					return false;
				}
				ArrayList<HomeNewsBO> news = new ArrayList<HomeNewsBO>();
				news=(ArrayList<HomeNewsBO>)(((Hashtable<String, Object>) (loadResult)).get("result"));
				HomeNewsDAO.writeTimesCache(news);
				try{
					// The new items are appended to newsList, and the whole accumulated list is
					// handed to the adapter, which replaces its own copy with it.
					if(news!=null&&news.size()>0){
						if(news!=null){
							for(int i=0;i<news.size();i++)
								newsList.add(news.get(i));
						}
						adapter.setListData(newsList);
					}else{
						return false;
					}				
				}catch(Exception e){
					Logger.error(TAG, "[DealLoadResult]"+e.getMessage(),e);
				}
				return true;
			}
			@Override
			public Object LoadAction(int startStep, int step) {
				Hashtable<String, Object> result = null;
				try{
					if(SysConfig.isDBdata()){
						HomeNewsDAO dbService = new HomeNewsDAO();
						result = dbService.getLearNews(startStep, step);
					}else{
						HomeNewsDAO svService = new HomeNewsDAO();
						// The page number is derived from the start index. With step 10, startStep
						// 10 gives 11/10+1 = 2, and startStep 0 gives 1/10+1 = 1. Any exception
						// here, including division by zero when step is 0, is logged, and null is
						// returned, which DealLoadResult treats as no data.
						result = svService.getNewsFromServivce((startStep+1)/step+1, step,newsTypeId);
					}
					
					
				}
				catch(Exception e){
					Logger.error(TAG, "[LoadAction]"+e.getMessage(),e);
				}
				return result;
			}
		});

		loadTask = new AsyncTask<Void, Void, Hashtable<String, Object>>() {
			@Override
			protected void onPreExecute() {
				// Showing the progress bar is posted to topBar's message queue instead of being
				// done directly.
				topBar.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			protected Hashtable<String, Object> doInBackground(
					Void... arg0) {
				return loadInBackground(arg0);
			}
			
			@Override
			protected void onPostExecute(Hashtable<String, Object> result) {
				showResult(result);
			}
			
			protected Hashtable<String, Object> loadInBackground(
					Void... arg0) {
				Hashtable<String, Object> result = null;
				
				// The first page is fixed at page 1 with 10 items, whichever source is used.
				if(SysConfig.isDBdata()){
					HomeNewsDAO dbService = new HomeNewsDAO();
					result = dbService.getLearNews(10);
				}else{
					HomeNewsDAO svService = new HomeNewsDAO();
					result = svService.getNewsFromServivce(1, 10,newsTypeId);
				}
				
				return result;
			}
			
			protected void showResult(Hashtable<String, Object> rs) {
				// Expects the "bPass" key to hold a Boolean.
				boolean bPass = ((Boolean)rs.get("bPass")).booleanValue();
				ArrayList<HomeNewsBO> newsSet = new ArrayList<HomeNewsBO>();
				// Three outcomes: a pass with items replaces newsList with a shallow copy; a pass
				// with no items keeps the current list, which is initially empty; a failure sets
				// it to null.
				if(bPass){
					newsSet = (ArrayList<HomeNewsBO>) rs.get("result");
					
					HomeNewsDAO.writeTimesCache(newsSet);
					
					if(newsSet!=null&&newsSet.size()>0)
						newsList = (ArrayList<HomeNewsBO>) newsSet.clone();
				}else{
					newsList=null;
				}
				
				// The runnable reads newsList when it runs. Null shows the load-failed text, an
				// empty list shows the no-data text, and any items hide the message.
				topBar.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						if (newsList == null) {
							failView.setText("数据加载失败");
							failView.setVisibility(View.VISIBLE);
						} else {
							if(newsList.size()<1){
								failView.setText("当前还没有数据");
								failView.setVisibility(View.VISIBLE);
							}else{
								failView.setVisibility(View.GONE);
							}				
						}
					}
				});

				// An adapter is created only when the first page has items. The step list gets the
				// total from HomeNewsDAO.getTotalNews, and the activity is set as the row click
				// listener.
				if (newsList != null) {
					if(newsList.size()>0){
						stepListView.setTotalNum(HomeNewsDAO.getTotalNews());
						adapter = new NewsListAdapter(NewsListActivity.this, newsList);
						adapter.setOnClickListener(NewsListActivity.this);
						stepListView.getListView().setAdapter(adapter);
					}
				}
			}

		};
		loadTask.execute();
	}

	
	
	
	@Override
	public void onClick(View arg0) {
		// The tag is the news id that NewsListAdapter sets on each row. The loop keeps the last
		// item with that id. If none matches, the detail screen starts without a "newsid" extra.
		int id = (Integer)arg0.getTag();
		Intent intent =new Intent(NewsListActivity.this,NewsDetailActivity.class);
		for(int i=0;i<newsList.size();i++){
			if(newsList.get(i).getNewsId()==id){
				intent.putExtra("newsid",newsList.get(i));
			}
		}
		startActivity(intent);
	}
	
}
