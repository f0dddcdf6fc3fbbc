/*
 * A WebView that first covers the page with a full-size white ProgressBarWithText overlay, then
 * shows a thin horizontal bar along the top once loading passes 60 percent. The inner
 * WebChromeClient installed in the constructor drives both views from onProgressChanged.
 * onScrollChanged moves the bar with the scroll offset so it stays at the top of what is on
 * screen.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {

	private ProgressBar progressBar;
	public class WebChromeClient extends android.webkit.WebChromeClient {
		
		// 加载进度回调
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Past 60 percent the overlay is hidden for good and the thin bar takes over. At 100
			// the bar is hidden too. Below 61, for example at 40, the bar is made visible and set
			// to 40 but stays under the overlay.
			if (newProgress > 60) {
				progressBarWithText.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
		// The bar is full width, 3 pixels high and placed at (0,0) in the WebView's content.
		android.widget.AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3, 0,0);
		progressBar.setLayoutParams(lp);
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		setWebChromeClient(new WebChromeClient());
		
		progressBarWithText = new ProgressBarWithText(context);
		AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,0,0);
		progressBarWithText.setLayoutParams(lp1);
		progressBarWithText.setBackgroundColor(Color.WHITE);
		this.addView(progressBarWithText);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Children of the WebView are placed in content coordinates. Copying the scroll offset
		// into the bar's x and y keeps it pinned to the visible top edge.
		LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	ProgressBarWithText progressBarWithText;
}
