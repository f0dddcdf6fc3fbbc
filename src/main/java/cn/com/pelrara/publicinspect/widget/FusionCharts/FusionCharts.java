/*
 * Shows a chart in a pooled WebView: the view loads an HTML page from the app's assets, then draws
 * by calling the page's showChart function with the chart type, the helper's escaped XML or JSON
 * text, the size and a format flag. onResume takes a WebView from the pool and loads the page.
 * onPageFinished marks the page ready and posts a render one second later, and renderChart draws
 * only once pageReady, shouldRender and data are all set. onPause and detaching return the WebView
 * to the pool. A progress bar or a no-data text can be laid over the chart, and taps on MSColumn3D
 * charts are mapped to row and column indexes.
 */
package cn.com.pelrara.publicinspect.widget.FusionCharts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//基于WebView的FusionCharts图表控件
public class FusionCharts extends RelativeLayout {


    /**
     * 仪表盘图
     */
    public static final String TYPE_AngularGauge = "AngularGauge";
    /**
     * 2d饼图
     */
    public static final String TYPE_Pie2D = "Pie2D";
    /**
     * 3d饼图
     */
    public static final String TYPE_Pie3D = "Pie3D";
    /**
     * 3d立体柱图
     */
    public static final String TYPE_Column3D = "Column3D";
    /**
     * 2d多系列柱图
     */
    public static final String TYPE_MSColumn2D = "MSColumn2D";
    /**
     * 2d多系列线图
     */
    public static final String TYPE_MSLine = "MSLine";
    /**
     * 折线图
     */
    public static final String TYPE_Line = "Line";
    /**
     * 多系列3d柱图
     */
    public static final String TYPE_MSColumn3D = "MSColumn3D";
    
    public static final String TYPE_StackedColumn3D = "StackedColumn3D";

    public static final String TYPE_ScrollColumn2D = "ScrollColumn2D";

    public static final String TYPE_ScrollLine2D = "ScrollLine2D";

    
    /**
     * 2d直方条型图
     */
    public static final String TYPE_Bar2D = "Bar2D";

    /**
     * Receives the group (row) and column indexes of a tapped bar, as worked out by the touch
     * listener.
     */
    public static interface OnChartClick {
        void onChartClick(int serialNo, int cateNo);
    }
    /**
     * Link values written into the chart data take the form chartclick/<a>/<b>;
     * FusionChartsDataHelper builds them from these two constants.
     */
    public static final String LINK_PERFIX = "chartclick/";
    public static final String LINK_SPLIT = "/";
    private static final int screenWidth = PublicInspectApp.getScreenWidth();
    // xml 和 json
    private static String[] fileNames = new String[]{"qeypdata.xml", "qeypdata.json"};
    private static String[] mimeTypes = new String[]{"application/xml", "application/json"};
    /**
     * 0 for XML, 1 for JSON; showChart receives it as its last argument, false or true.
     */
    private int jsonFormat; // json or xml 类型
    private FCWebView webView;
    /**
     * Chart size in dp; 0 means fill the parent.
     */
    private int chartWidth;
    private int chartHeight;
    private ProgressBarWithText progressBar;
    private TextView textTip;
    private String chartType;
    public FusionChartsDataHelper data;
    private OnChartClick chartClickListener;
    /**
     * Copied from the data helper in setData; the touch listener maps taps only while both are
     * above 0.
     */
    private int rows, cols;
    /**
     * Set only after onPageFinished has seen the chart page; showBlank clears it because it
     * reloads the page.
     */
    private boolean pageReady;
    private boolean pendingInit; //webview需要在onResume中初始化
    /**
     * Set by show() when there is data and cleared by showTextTip; renderChart, reShow and
     * onResume draw only while it is true.
     */
    private boolean shouldRender = false;
    /**
     * Devices below API 11 use the -flash asset folder, which matches the .swf chart paths that
     * renderChart builds for them.
     */
    public static String getPath() {
        return "FusionCharts" + (PublicInspectApp.getAndroidSDKVersion() < 11 ? "-flash" : "") + "/";
    }

    //webview暂停和恢复
    public static void findAndSet(View view, boolean pause) {
        // Walks the view tree depth first; a FusionCharts it finds is paused or resumed, and its
        // own children are not searched.
        if (view instanceof FusionCharts) {
            if (pause) {
                ((FusionCharts) view).onPause();
            } else {
                ((FusionCharts) view).onResume();
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                findAndSet(((ViewGroup) view).getChildAt(i), pause);
            }
        }
    }

    public FusionCharts(Context context) {
        super(context);
        init();
    }

    public FusionCharts(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FusionCharts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setSize(int width, int height) {
        this.chartWidth = width;
        this.chartHeight = height;
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        // Needs layout params already set, for example by a parent; a size of 0 means
        // MATCH_PARENT, and any other size is converted from dp to pixels.
        lp.height = height == 0 ? LayoutParams.MATCH_PARENT : PublicInspectApp.dip2px(height);
        lp.width = width == 0 ? LayoutParams.MATCH_PARENT : PublicInspectApp.dip2px(width);
        this.setLayoutParams(lp);
        // Overlays that are showing are added again so they pick up the new size;
        // showProgressBar(true) also reloads the WebView.
        if (textTip != null && textTip.getParent() != null && textTip.getVisibility() == View.VISIBLE) {
            showTextTip();
        }
        if (progressBar != null && progressBar.getParent() != null && progressBar.getVisibility() == View.VISIBLE) {
            showProgressBar(true);
        }
        if (webView != null) {
            // A zero chart height fills the parent; otherwise a zero chart width fills the parent width.
            if (getChartHeight() == 0) {
                webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                webView.setLayoutParams(new LayoutParams(getChartWidth() == 0 ? LayoutParams.MATCH_PARENT : PublicInspectApp.dip2px(getChartWidth()), PublicInspectApp.dip2px(getChartHeight())));
            }
        }
        requestLayout();
    }

    public int getChartWidth() {
        return chartWidth;
    }

    public int getChartHeight() {
        return chartHeight;
    }

    /**
     * rows and cols are read now, so fill the helper (for example with buildChartData) before
     * passing it in.
     */
    public void setData(FusionChartsDataHelper data) {
        this.data = data;
        this.rows = data.getnRows();
        this.cols = data.getnCols();
    }

    public void setIsJson(boolean isJson) {
        if (isJson) {
            this.jsonFormat = 1;
        } else {
            this.jsonFormat = 0;
        }
    }

    public void setType(String type) {
        this.chartType = type;
    }

    public String getType() {
        return this.chartType;
    }

    public void setOnChartClick(OnChartClick clickListener) {
        this.chartClickListener = clickListener;
    }

    //标记webview需要在onResume中初始化(设置为false则正好相反)
    private void init() {
        pendingInit = true;
    }

    /**
     * The delayed render posted by onPageFinished, kept so that a newer page load can cancel it.
     */
    public Runnable showcharRunnable;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Press position in dp, or -1 when the press fell outside the bar area.
        float downX, downY;
        // Horizontal margins in dp that the tap mapping leaves around the bars.
        final float leftPad = 20;
        final float rightPad = 30;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean res = false;
            float density = v.getResources().getDisplayMetrics().density;
            // All touch arithmetic is in dp: the set chart size is used, or else the view size
            // divided by the screen density.
            float chartWidth = FusionCharts.this.chartWidth > 0 ? FusionCharts.this.chartWidth : v.getWidth() / density;
            float chartHeight = FusionCharts.this.chartHeight > 0 ? FusionCharts.this.chartHeight : v.getHeight() / density;
            // 区域选定
            if (chartType != null && chartType.equals(FusionCharts.TYPE_MSColumn3D) && rows > 0 && cols > 0) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX() / density;
                    downY = event.getY() / density;
                    // Only presses inside the area 20 dp from the left, 30 from the right, 16 from
                    // the top and 80 from the bottom are taken, and taking the down event keeps it
                    // from the WebView.
                    if (downX > leftPad && downX < (chartWidth - rightPad) && downY > 16 && downY < (chartHeight - 80)) {
                        res = true;
                    } else {
                        downX = -1;
                        downY = -1;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // This is a tap only if the down event was accepted and the finger moved less
                    // than 3 dp on each axis.
                    if (downX > 0 && Math.abs(downX - event.getX() / density) < 3 && Math.abs(downY - event.getY() / density) < 3) {
                        // Bars are laid out as rows groups of cols bars, with one empty slot
                        // between groups. Example: chart width 360 dp leaves 310 dp; rows 2 and
                        // cols 3 give 7 slots of about 44.3 dp. A tap at 150 dp becomes 130 dp
                        // after the left pad, so index floor(130/44.3) = 2, which is row 0, column
                        // 2.
                        float barWidth = (chartWidth - leftPad - rightPad) / (rows * cols + rows - 1);
                        int chooseIndex = -1;
                        downX -= leftPad;
                        // Wide bars are treated as 90 dp and centred, so indexes come from the 90
                        // dp grid plus the gaps between groups.
                        if (barWidth > 90) {
                            float normalWidth = cols * 90;
                            if (rows == 1) {
                                downX -= (chartWidth - leftPad - rightPad - normalWidth) / 2;
                                if (downX < normalWidth) {
                                    chooseIndex = (int) Math.floor(downX / 90);
                                }
                            } else if (rows == 2) {
                                // With two groups the spare width is split into three equal gaps:
                                // before, between and after the groups. The second group's indexes
                                // start at cols+1, so they skip a gap slot just as in the narrow
                                // case.
                                float gap = (chartWidth - leftPad - rightPad - normalWidth * 2) / 3;
                                if (downX > gap && downX < (normalWidth + gap)) {
                                    chooseIndex = (int) Math.floor((downX - gap) / 90);
                                } else if (downX > 2 * gap + normalWidth && downX < 2 * (gap + normalWidth)) {
                                    chooseIndex = cols + 1 + (int) Math.floor((downX - 2 * gap - normalWidth) / 90);
                                }
                            } else {
                                // With three or more groups the spare width is shared by the
                                // rows-1 gaps between groups, and the group comes from dividing
                                // the position by the width of one group plus one gap.
                                float gap = (chartWidth - leftPad - rightPad - normalWidth * rows) / (rows - 1);
                                int row = (int) Math.floor(downX / (normalWidth + gap));
                                downX -= (normalWidth + gap) * row;
                                if (downX < normalWidth) {
                                    chooseIndex = row * (cols + 1) + (int) Math.floor(downX / 90);
                                }
                            }
                        } else {
                            chooseIndex = (int) Math.floor(downX / barWidth);
                        }
                        if (chooseIndex >= 0) {
                            // With several groups each group takes cols+1 slots, and a remainder
                            // equal to cols is the gap slot, which is ignored. Example: rows 2,
                            // cols 3, index 4 gives 4 % 4 = 0, so row 4 / 4 = 1, column 0.
                            int lastCol = chooseIndex % (cols + (rows > 1 ? 1 : 0));
                            if (lastCol < cols) {
                                onLocalChartClick(chooseIndex / (cols + (rows > 1 ? 1 : 0)), lastCol);
                                res = true;
                            }
                        }
                    }
                }
            }
            // Moves not otherwise handled are consumed here, so they never reach the WebView's own
            // touch handling.
            if (!res && event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return res;
        }
    };

    //创建并加载webview
    private void createWebView() {
        if (webView == null) {
            // Reuses a pooled view when one exists; the clients passed here belong to this
            // instance, so page events come back to it.
            webView = (FCWebView) FCWebView.getWebView(getContext(), webViewClient, chromeClient);
            webView.setOnTouchListener(touchListener);
            // 0 is a fully transparent colour, so whatever lies behind the chart shows through.
            webView.setBackgroundColor(0);
            if (getChartHeight() == 0) {
                webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                webView.setLayoutParams(new LayoutParams(getChartWidth() == 0 ? LayoutParams.MATCH_PARENT : PublicInspectApp.dip2px(getChartWidth()), PublicInspectApp.dip2px(getChartHeight())));
            }
            addView(webView);
            //显示进度条
            showProgressBar(true);
            callWebViewMethod("onResume");
            // A pooled view may already have the chart page loaded; showBlank reloads it instead
            // of loading it again and clears pageReady, so both branches wait for onPageFinished
            // before drawing.
            if (webView.getUrl() != null && webView.getUrl().contains("FusionCharts.html")) {
                pageReady = true;
                //告知页面暂时为空页
                showBlank();
                loadBackground();
            } else {
                pageReady = false;
                // 加载图表页面
                loadUrl();
            }
        }
    }

    public void loadUrl() {
        if (!pageReady) {
            loadUrl("file:///android_asset/" + getPath() + "FusionCharts.html");
        }
    }

    // 图形呈现
    private synchronized void renderChart() {
        if (webView != null) {
            if (pageReady) {
                loadBackground();
            }
            // Draws only when the page has loaded, show() asked for a chart and data is set;
            // otherwise nothing is drawn, and onPageFinished or onResume tries again later.
            if (pageReady && shouldRender && data != null) {
                showProgressBar(false);
                hideTextTip();

                // Builds a javascript: URL such as javascript:showChart('Pie2D','<escaped
                // data>',300,200,false,false). Newlines are removed and the data escaped because
                // the data sits inside a single-quoted string.
                StringBuilder javaScript = new StringBuilder("javascript:showChart('");
                // 按Android的SDK版本来加载Charts
                javaScript.append(PublicInspectApp.getAndroidSDKVersion() < 11 ? "Charts/" + chartType + ".swf" : chartType).append("','");
                javaScript.append(escapeJsString(data.toString().replaceAll("\n", "")));
                // Width and height are the chart size when set, otherwise getWidth() and
                // getHeight() of this layout.
                javaScript.append("',").
                        append(chartWidth > 0 ? chartWidth : getWidth()).append(",").append(chartHeight > 0 ? chartHeight : getHeight()).
                        append(",").append("false").append(",").append(jsonFormat == 0 ? "false" : "true").append(");");
                webView.loadUrl(javaScript.toString());
            }
        }
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '%') {
                sb.append("\\x25");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == (char) 0x2028 || c == (char) 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void loadBackground() {
    }

    // 无数据时显示提示，否则呈现图表
    public void show() {
        // Without data the no-data text is shown, which also clears shouldRender.
        if (this.data == null) {
            showTextTip();
        } else {
            shouldRender = true;
            renderChart();
        }
    }

    // 已呈现过图表时再次显示
    public void reShow() {
        // Draws again only if the last show() had data; after showTextTip it does nothing.
        if (shouldRender) {
            show();
        }
    }

    public void show(String chartType, FusionChartsDataHelper data, boolean isJson) {
        setType(chartType);
        setData(data);
        setIsJson(isJson);
        show();
    }

    public void setBackgroundImageSrc(String src) {
    }

    public void setBackgroundImageSrc(String src, int width, int height) {
    }

    public void setBackgroundColor(String color) {
    }
    class ChartChromeClient extends WebChromeClient {
    }

    class ChartWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each requested URL itself.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("[FusionCharts]","loadurlFinish:"+url);
            // Acts once per load of the chart page; other URLs, and repeated finishes while the
            // page is ready, are ignored.
            if (!pageReady && url.contains("FusionCharts.html")) {
                pageReady = true;
                loadBackground();
                // Cancels an earlier pending render so that two loads do not draw twice.
                if (showcharRunnable != null) {
                    webView.removeCallbacks(showcharRunnable);
                }
                showcharRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showcharRunnable = null;
                        renderChart();
                    }
                };
                // The render waits 1000 ms after the page finishes; the runnable clears its own
                // reference before drawing.
                webView.postDelayed(showcharRunnable, 1000);
            }
        }
    }

    /**
     * Given to every pooled WebView this instance takes, so their callbacks reach this instance's
     * state.
     */
    private ChartWebViewClient webViewClient = new ChartWebViewClient();
    private ChartChromeClient chromeClient = new ChartChromeClient();

    /**
     * Loads nothing while no WebView is attached, for example before onResume or after onPause;
     * the URL is only logged.
     */
    public void loadUrl(final String urlString) {
        if (webView != null) {
            webView.loadUrl(urlString);
        } else {
            Logger.debug("[FusionCharts]","webview is null when loadurl:"+urlString);
        }
    }

    // 显示或移除加载进度条
    public void showProgressBar(boolean visibility) {
        // Before showing, any bar already attached is removed, because a view that has a parent
        // cannot be added again; the text tip is then hidden so only one overlay shows.
        if (visibility) {
            // 避免progressBar移除不掉的情况
            showProgressBar(false);

            if (progressBar == null) {
                progressBar = new ProgressBarWithText(getContext());
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(CENTER_IN_PARENT, -1);
                progressBar.setLayoutParams(lp);
            }
            // 隐藏空页
            hideTextTip();
            // showBlank next reloads the page, which clears the old chart and pageReady, so the
            // next draw waits for onPageFinished.
            addView(progressBar);
            // progressBar 显示时,需要清空原来的webview
            showBlank();
        } else {
            // 移除progressBar
            if (progressBar != null && progressBar.getParent() != null) {
                removeView(progressBar);
            }
        }
    }

    // 重新加载页面并标记页面未就绪
    public void showBlank() {
        if (webView != null) {
            pageReady = false;
            webView.reload();
        }
    }

    // 无数据时的提示
    public void showTextTip() {
        // 先移除已有的提示
        hideTextTip();
        if (textTip == null) {
            textTip = new TextView(getContext());
            textTip.setText(getContext().getResources().getString(R.string.data_empty));
            textTip.setTextSize(22);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT, -1);
            textTip.setLayoutParams(lp);
        }

        // 隐藏进度条
        showProgressBar(false);
        // Later children of a RelativeLayout are drawn on top, so the text appears over the
        // WebView.
        addView(textTip);
        loadBackground();
        // 暂时不呈现图表
        shouldRender = false;
    }

    public void hideTextTip() {
        // 去除空页显示
        if (textTip != null && textTip.getParent() != null) {
            removeView(textTip);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (webView != null) {
            // Forwards the flag to the WebView, whose own setClickable decides whether it handles
            // touches itself.
            webView.setClickable(clickable);
        }
    }

    /**
     * Called by the touch listener; the listener is optional, and the click is logged either way.
     */
    public void onLocalChartClick(int serialNo, int cateNo) {
        if (chartClickListener != null) {
            chartClickListener.onChartClick(serialNo, cateNo);
        }
        Logger.debug("[FusionCharts]","Click:" + serialNo + "," + cateNo);
    }

    public void onPause() {
        // Order matters here: the page is blanked and the WebView's touch hooks removed before the
        // view goes back to the pool. The field is then nulled so the next onResume takes a view
        // again.
        showBlank();
        if (webView != null) {
            // 去除点击事件
            webView.setOnTouchListener(null);
            webView.setClickable(false);
            // Calls a method named onPause on the view through callWebViewMethod; if it is
            // missing, that is only logged.
            callWebViewMethod("onPause");
            FCWebView.release(webView);
            webView = null;
        }
    }

    /**
     * createWebView does nothing when a WebView is already attached, so this can run more than
     * once.
     */
    public void onResume() {
        createWebView();
        // Pushes this layout's clickable flag onto the new WebView.
        setClickable(isClickable());
        // Draws at once only when the page is already ready. Otherwise, when nothing is to be
        // drawn, the no-data text is shown, except on the first resume after construction, while
        // pendingInit is still true.
        if (pageReady && shouldRender) {
            renderChart();
        } else if (!shouldRender && !pendingInit) {
            showTextTip();
        }
        pendingInit = false;
    }

    /**
     * Looks up a no-argument method of this name declared on the view's runtime class and calls
     * it; not-found, access and invocation errors are logged and swallowed.
     */
    private void callWebViewMethod(String name) {
        // call webview's special method if it exists
        if (this.webView != null) {
            try {
                Method method = webView.getClass().getDeclaredMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                Log.i("No such method: " + name, e.toString());
            } catch (IllegalAccessException e) {
                Log.i("Illegal Access: " + name, e.toString());
            } catch (InvocationTargetException e) {
                Log.d("Invocation Target Exception: " + name, e.toString());
            }
        }
    }

    // 从view树中删除时调用
    @Override
    protected void onDetachedFromWindow() {
        // Returns the WebView to the pool when this view leaves the window; onPause is skipped if
        // it has already run.
        if (webView != null) {
            onPause();
        }
        super.onDetachedFromWindow();
    }
}
