/*
 * Keeps a shared pool of chart WebViews so they can be reused instead of rebuilt. getWebView takes
 * a pooled view and points it at the caller's context and clients, or creates a new one wrapped in
 * a MutableContextWrapper. release strips the clients and detaches the view, then either pools it
 * with its context reset to the application context or destroys it once five are pooled. Every
 * access to the pool list synchronizes on the list itself. The subclass also lets a clickable flag
 * bypass its own touch handling.
 */
package cn.com.pelrara.publicinspect.widget.FusionCharts;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

class FCWebView extends WebView {

    /**
     * Shared by every caller; touch it only inside synchronized (pool). Views are taken from the
     * front and returned to the back.
     */
    public static List<WebView> pool = new ArrayList<WebView>();

    //重用WebView
    public static WebView getWebView(Context context, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        // A pooled view only gets the new clients and context; the settings below are applied just once, when
        // a view is first created.
        WebView webView;
        synchronized (pool) {
            if (pool.size() > 0) {
                Log.d("FCWebView", "Require webview: cache");
                webView = pool.remove(0);
                if (webView.getContext() instanceof MutableContextWrapper) {
                    ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
                }
                webView.setWebViewClient(webViewClient);
                webView.setWebChromeClient(webChromeClient);
                return webView;
            }
        }
        Log.d("FCWebView","Require webview: new");
        // The MutableContextWrapper is what lets a later reuse swap the base context without
        // recreating the view.
        webView = new FCWebView(new MutableContextWrapper(context));
        webView.setSoundEffectsEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        return webView;
    }

    public static void release(WebView webView) {
        if (webView != null){
            synchronized (pool){
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                    webView.removeAllViews();
                }
                // With 5 or more views already pooled, the returned one is destroyed, so the pool
                // holds at most 5.
                if(pool.size() > 4){
                    webView.destroy();
                }
                else {
                    Context base = webView.getContext();
                    // A pooled view holds only the application context, so it no longer refers to
                    // the context it was last used with.
                    if (base instanceof MutableContextWrapper) {
                        ((MutableContextWrapper) base).setBaseContext(base.getApplicationContext());
                    }
                    pool.add(webView);
                }
                Log.d("FCWebView","Size of pool: " + pool.size());
            }
        }
    }

    /**
     * Replaces View's clickable state: setClickable and isClickable below read and write only this
     * flag, never the superclass's.
     */
    private boolean clickEnabled = false;

    private FCWebView(Context context) {
        super(context);
    }

    //控制触摸事件的分发
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With the flag off the WebView handles touches normally; with it on, every event is
        // reported as unhandled and is left to the parent views.
        if (!clickEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public void setClickable(boolean clickable) {
        clickEnabled = clickable;
    }

    @Override
    public boolean isClickable() {
        return clickEnabled;
    }


}
