/*
 * Shows a web page in an embedded view under a title bar, taking the address and title from the
 * starting Intent's extras. onCreate reads the extras, adds a scheme when one is missing, sets the
 * title and loads the page. The back key walks the page history before it leaves the screen.
 */
package cn.com.pelrara.publicinspect.classification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.ProgressWebView;

public class WebViewActivity extends BaseActivity {
	public static final String WEBURL = "webUrl";
	public static final String WEBTITLE = "webTitle";
	public static final String ISDESKTOP = ""; 
	private Button backButton;
	private TextView titleText;
	private ProgressWebView webView;
	private String TAG = "[WebViewActivity]";

	private String url = "";
	private String title = "";
	private boolean isDesktop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		backButton = (Button) findViewById(R.id.webview_title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.titleText = (TextView) this.findViewById(R.id.webview_title_txt);
		webView = (ProgressWebView) findViewById(R.id.webView);

		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);

		Intent intent = getIntent();
		url = intent.getStringExtra(WEBURL);
		title = intent.getStringExtra(WEBTITLE);
		isDesktop = intent.getBooleanExtra(ISDESKTOP, false);
		if (url != null && url.indexOf("http://") == -1
				&& url.indexOf("https://") == -1) {
			url = "http://" + url;
		}
		try {
			webView.setWebViewClient(new WebViewClient());
			// A missing or empty title falls back to a fixed default caption.
			if (title == null || "".equals(title)) {
				this.titleText.setText("网页浏览");
			} else {
				this.titleText.setText(title);
			}
			// JavaScript is switched on only when there is an address to load.
			if (url != null && !url.equals("")) {
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webView.loadUrl(url);
			}
			if (isDesktop) {
				webView.getSettings().setUserAgentString("电脑");
			}
		} catch (Exception e) {
			// Any exception thrown during this setup is logged together with the url, and the
			// screen stays open with whatever was set before the failure.
			Logger.error(TAG, "加载页面时发生异常！" + url + e.getMessage(), e);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the pages visited inside the view; the screen closes only when
		// there is no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {

			super.onBackPressed();
		}
	}
}
