/*
 * Shows a PM2.5 or weather web page inside a WebView. onCreate binds the views and starts one
 * AsyncTask: onPreExecute shows the progress bar, fetchPage picks an address from the current city
 * code and downloads the page off the main thread, and showPage then shows either the failure text
 * or the edited HTML. The url field is shared state: fetchPage overwrites it for four known city
 * codes, and showPage later passes it as the WebView base URL. Relative links therefore resolve
 * against the page that was actually fetched. onDestroy cancels the task if it still exists.
 */
package cn.com.pelrara.publicinspect.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.ParserTool;
import cn.com.pelrara.publicinspect.util.ReadPageByURL;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

/**
 * PM25
 * 
 *
 */
public class PM25Activity extends BaseActivity
{
	/**
	 * 默认入口地址
	 */
	private String url = System.getProperty("pelrara.weather.m.url", "http://m.weather.com.cn") + "/";
	
	private ViewGroup topView; //页面最上层的布局
	private Button backButton; // 返回按钮
	private ProgressBarWithText progressBar;//进度显示条
	private TextView failView;//未获取到数据时显示
	private WebView webView;
	/**
	 * Kept in a field so that onDestroy can cancel it.
	 */
	private AsyncTask<Void,Void,String> loadTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm25_activity);	
		
		initViews();//初始化组建
		loadData();//加载页面
	}
	
	/**
	 * 初始化组建
	 */
	private void initViews(){		
		topView = (ViewGroup) findViewById(R.id.pm25_top);
		backButton = (Button) findViewById(R.id.pm25_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.pm25_overtimepross);
		failView = (TextView) findViewById(R.id.pm25_data_fail);
		webView = (WebView) findViewById(R.id.pm25_webview);
		
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {		
				finish();
			}
		});
	}
	
	/**
	 * 加载pm25数据并显示
	 */
	private void loadData(){		
		loadTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// This runs on the task's worker thread, so it must not touch any views.
				return fetchInBackground(params);
			}

			protected void onPostExecute(String result) {
				showPage(result);
			};
			
			@Override
			protected void onPreExecute() {
				// The change is queued on topView's message loop instead of being applied
				// directly.
				topView.post(new Runnable(){
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}					
				});						
			};
			
			protected void showPage(final String page){		
				topView.post(new Runnable(){
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						// A null page means the download returned nothing or threw. Only the
						// failure text is shown, and the WebView keeps its layout visibility.
						if(page == null){
							failView.setVisibility(View.VISIBLE);
						}
						else{
							progressBar.setVisibility(View.GONE);
							failView.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							// url is whatever fetchPage last set, so the base address matches the
							// page that was downloaded. The history URL is passed as null.
							webView.loadDataWithBaseURL(url, page, "text/html", "utf-8",null);
						}
					}				
				});
			}
			
			protected String fetchInBackground(Void... params){			
				return fetchPage();
			}
		};
		loadTask.execute();
	}
	
	private String fetchPage(){
		String page = null;
		// getNowcitycode is called again in each branch. A code not listed here keeps the default
		// root address set when the field was initialised.
		if ("2927".equals(SysConfig.getNowcitycode())) {
			// 如果城市code等于南昌的code，请求南昌pm25页面
			url = System.getProperty("pelrara.pm25.url", "http://m.cnpm25.cn") + "/pm/nanchang.html";
		}
		else if ("164".equals(SysConfig.getNowcitycode())) {
			// 如果城市code等于新余的code，则请求新余pm25页面
			url = System.getProperty("pelrara.pm25.url", "http://m.cnpm25.cn") + "/pm/xinyu.html";
		}
		else if ("2933".equals(SysConfig.getNowcitycode())) {
			url = System.getProperty("pelrara.weather.m.url", "http://m.weather.com.cn") + "/mweather/101230509.shtml";
		}
		else if ("153".equals(SysConfig.getNowcitycode())) {
			url = System.getProperty("pelrara.weather.m.url", "http://m.weather.com.cn") + "/mweather/101180901.shtml";
		}
		try{			
			//get page
			page = ReadPageByURL.getPage(url);
			
			// The search strings are these literal opening tags, including the space inside the
			// top class value. Markup that differs is left as it is.
			if(page != null){
				// 隐藏页面头部和底部
				page = ParserTool.replace("<div class=\"top \">", "<div class=\"top \" style=\"display:none;\">", page);
				page = ParserTool.replace("<div class=\"footer\">", "<div class=\"footer\" style=\"display:none;\">", page);
			}
		}
		catch(Exception e){
			// Any exception becomes a null page, which showPage reports through the failure text.
			Logger.warn("[IntroArticleActivity]", e.toString());
			page = null;
		}
		return page;	
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(loadTask != null){
			// Passing true lets a running download thread be interrupted.
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
