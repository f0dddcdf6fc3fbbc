/*
 * Fetches a menu page over HTTPS off the main thread, marks its topTable element hidden, and
 * renders the result in a WebView, or shows a failure text when nothing came back. onCreate binds
 * the views and then starts the task. The task shows the progress bar before it runs, calls
 * fetchPage in the background, and switches visibility when it completes. onDestroy cancels the
 * task.
 */
package cn.com.pelrara.publicinspect.website;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.ParserTool;
import cn.com.pelrara.publicinspect.util.ReadPageByURL;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

/**
 * 便民服务
 * 
 */
public class WebWaterActivity extends BaseActivity {
	private ViewGroup webTop;
	private Button backButton;
	private ProgressBarWithText progressBar;
	private TextView failText;
	private WebView webView;
	private AsyncTask<Void, Void, String> loadTask;
	private String nanchangUrl = "http://m.cnpm25.cn/pm/nanchang.html";
	private String menuUrl = "https://www.jft.net.cn:4433/NewMember/memberAct/memberAction/Member/newmenu.jsp" + "?urlAction=4&payAreaId=0791";
	private String menuUrlByTime = "https://www.jft.net.cn:4433/NewMember/memberAct/memberAction/Member/newmenu.jsp" + "?urlAction=3&t=1445410000541";
	private String menuUrlWithTime = "https://www.jft.net.cn:4433/NewMember/memberAct/memberAction/Member/newmenu.jsp" + "?urlAction=5&t=1445410016333";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_water_activity);
		initViews();
		startLoad();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		webTop = (ViewGroup) findViewById(R.id.web_top);
		backButton = (Button) findViewById(R.id.web_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.web_overtimepross);
		failText = (TextView) findViewById(R.id.web_data_fail);
		webView = (WebView) findViewById(R.id.web_webview);
		// Only the SSL error callback is overridden. Other page loads keep the default client
		// behaviour, so links open inside this WebView.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel(); // 证书无效时不继续加载
			}
		});
		// 启用 JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void startLoad() {

		// Raw AsyncTask: doInBackground delegates to the typed runInBackground, and onPostExecute
		// casts the result to String for showResult.
		loadTask = new AsyncTask() {

			@Override
			protected void onPostExecute(Object html) {
				showResult((String) html);
			}

			protected String runInBackground(Void params[]) {
				return fetchPage();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return runInBackground((Void[]) params);
			}

			@Override
			protected void onPreExecute() {
				// onPreExecute already runs on the UI thread; posting through webTop only queues
				// the change for the next pass of the main loop.
				webTop.post(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
					}
				});
			}

			// A null html means the fetch failed. The progress bar is hidden and the failure text
			// shown, and the WebView's visibility is left unchanged.
			protected void showResult(final String html) {
				webTop.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						if (html == null) {
							failText.setVisibility(View.VISIBLE);
						} else {
							progressBar.setVisibility(View.GONE);
							failText.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							// The base URL lets relative links and resources in the fetched HTML
							// resolve against that host. The null history URL leaves no real
							// address in the back list.
							webView.loadDataWithBaseURL("http://www.jft.net.cn/", html, "text/html", "utf-8", null);
						}
					}
				});
			}
		};
		loadTask.execute();
	}

	/**
	 * Returns the page HTML with the topTable element styled as hidden, or null when the read
	 * returns null or throws.
	 */
	private String fetchPage() {
		String html = null;
		try {
			ReadPageByURL page = new ReadPageByURL();
			html = page.GetHttps(menuUrl);
			if (html != null) {
				// The id attribute is swapped for the same attribute plus an inline display:none
				// style, so the element is not shown when rendered.
				html = ParserTool.replace("id=\"topTable\"", "id=\"topTable\" style=\"display:none;\"", html);
			}
		} catch (Exception e) {
			// Exceptions are logged as warnings and turned into null, which showResult treats as a
			// failure.
			Logger.warn("[WebWaterActivity]", e.toString());
			html = null;
		}
		return html;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
