/*
 * Fetches a weather page on a background thread, hides its top and footer blocks by adding inline
 * display:none styles, and shows the rewritten HTML in a WebView. onCreate binds the views first
 * and then starts the task, because the task's callbacks use those view fields. The task shows a
 * progress bar before the fetch. Afterwards it shows either a failure label, when the page is
 * null, or the WebView. The task is kept in a field so that onDestroy can cancel it.
 */
package cn.com.pelrara.publicinspect.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.ParserTool;
import cn.com.pelrara.publicinspect.util.ReadPageByURL;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

public class WeatherWebActivity extends Activity {

	/**
	 * The base comes from a system property and falls back to the given host when that property is
	 * unset; the fixed page path is appended to it.
	 */
	private String weatherUrl = System.getProperty("pelrara.weather.wap.url", "http://wap.weather.com.cn") + "/wap/weather/101240101.shtml";
	private ViewGroup topBar;
	private Button backButton;
	private ProgressBarWithText progressBar;
	private TextView failText;
	private WebView webView;
	private AsyncTask<Void, Void, String> loadTask;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_web_activity);
		initViews();
		loadWeatherPage();
	}

	private void initViews() {
		topBar = (ViewGroup) findViewById(R.id.web_top);
		backButton = (Button) findViewById(R.id.web_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.web_overtimepross);
		failText = (TextView) findViewById(R.id.web_data_fail);
		webView = (WebView) findViewById(R.id.web_webview);

		View.OnClickListener backClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeatherWebActivity.this.finish();
			}
		};
		backButton.setOnClickListener(backClickListener);
	}

	private void loadWeatherPage() {
		loadTask = new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				// The progress bar change is posted through topBar, so it runs from the main
				// thread's message queue.
				topBar.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			protected String doInBackground(Void... params) {
				return loadPage(params);
			}

			protected void onPostExecute(final String result) {
				showResult(result);
			}

			protected void showResult(final String result) {
				topBar.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						// A null result means fetchPage either got no page or caught an exception
						// while fetching.
						if (result == null) {
							failText.setVisibility(View.VISIBLE);
						} else {
							progressBar.setVisibility(View.GONE);
							failText.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							// The base URL is the host alone, built from the same property lookup
							// as weatherUrl, so relative links and resources in the fetched HTML
							// resolve against that host.
							String weatherHost = System.getProperty("pelrara.weather.wap.url", "http://wap.weather.com.cn");
							webView.loadDataWithBaseURL(weatherHost, result,
									"text/html", "utf-8", null);
						}
					}
				});
			}

			protected String loadPage(Void... params) {
				return fetchPage();
			}
		};
		loadTask.execute();
	}

	/**
	 * Reads the page, rewrites its two container tags, and returns the result. Any exception is
	 * logged and turns into null, which showResult treats as a failure.
	 */
	private String fetchPage() {
		try {
			String page = ReadPageByURL.getPage(weatherUrl);
			if (page != null) {
				// The match text includes the space inside the class value, so only a tag written
				// exactly as <div class="top "> gains the hidden style.
				String tempPage = ParserTool.replace("<div class=\"top \">",
						"<div class=\"top \" style=\"display:none;\">", page);
				tempPage = ParserTool.replace("<div class=\"footer\">",
						"<div class=\"footer\" style=\"display:none;\">",
						tempPage);
				page = tempPage;
			}

			return page;
		} catch (Exception e) {
			Logger.warn("[IntroArticleActivity]", e.toString());
		}

		return null;
	}
	
	public void onDestroy(){
		super.onDestroy();
		// cancel(true) may interrupt the fetch, and after a cancel AsyncTask skips onPostExecute,
		// so the destroyed views are not touched.
		if(loadTask!=null){
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
