/*
 * Hosts a web page in a WebView whose address comes from the launching Intent's "url" extra, with
 * the action bar, immersive and spinner flags read from int extras where only 1 means on. onCreate
 * sets the layout, reads the extras, configures the WebView and starts the load, then shows a
 * cancelable spinner that the page dismisses by calling jsInterface.loadFinish(). The shared
 * isLoadFinish flag decides whether cancelling the spinner or pressing Back closes the screen.
 * File-input requests from the page are parked in uploadMessage, answered by a camera or gallery
 * pick in onActivityResult, and cleared after each reply.
 */
package cn.com.pelrara.publicinspect.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.CameraActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.publicinspect.util.StringUtils;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

/**
 * 通用Webview
 * 是否显示progressDialog
 * 是否用包含返回按钮的ActionBar
 * 是否用沉浸式
 */
public class BaseWebViewActivity extends BaseActivity {
	
	/**
	 * Keys of the Intent extras read in initView; KEY_IS_SHOW_ACTIONBAR, KEY_IS_SHOW_PATTERN and
	 * KEY_IS_SHOW_PROGRESS_DIALOG are read as ints, and any value other than 1 means false.
	 */
	public static final String KEY_IS_SHOW_ACTIONBAR = "isShowActionbar";
	public static final String KEY_TITLE = "title";
	public static final String KEY_ICON_RES_ID = "iconResID";
	
	public static final String KEY_IS_SHOW_PATTERN = "isShowPattern";
	public static final String KEY_IS_SHOW_PROGRESS_DIALOG = "isShowProgressDialog";
	
	public static final String KEY_TAG_LIST = "tagList";//标签列表
	public static final String KEY_HUMAN_LIST = "humanList";//人员列表
	public static final String TAG = "BaseWebViewActivity";
	
	protected WebView webView;
	protected String title;
	protected int iconResID;
	protected ProgressDialog progressDialog;
	/**
	 * Set only by loadFinish(); until then, cancelling the spinner or pressing Back finishes the
	 * activity.
	 */
	protected boolean isLoadFinish = false;
	protected boolean isShowActionBar = false;
	protected boolean isShowPattern = false;//是否显示沉浸式
	/**
	 * Stays true when the Intent lacks the extra, so the spinner is on by default; an extra of 0
	 * turns it off.
	 */
	protected boolean isShowProgressDialog = true;
	protected String requestUrl;
	public String callBackMethod = null;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to pick the
	 * upload reply path.
	 */
	protected static final int RESULTCODE_CAMERA = 1;
	protected static final int RESULTCODE_FILECHOOSER = 2;
	protected static final int RESULTCODE_CONTACTCHOOSER = 3;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up R.id.webview in it.
		setContentView(R.layout.webview_activity1);
		initView();
	}

	

	/**
	 * The extras are read before initWebView and initProgressDialog because both use the flags and
	 * the title; a missing extra leaves the field at its default.
	 */
	private void initView() {
		if(getIntent().hasExtra(KEY_IS_SHOW_ACTIONBAR)){
			isShowActionBar = 1==getIntent().getIntExtra(KEY_IS_SHOW_ACTIONBAR,0);
		}
		if(getIntent().hasExtra(KEY_TITLE)){
			title = getIntent().getStringExtra(KEY_TITLE);
			// The activity title is set only when the action bar flag is 1 and the title is not
			// empty.
			if(isShowActionBar && !StringUtils.isEmpty(title)){
				this.setTitle(title);
			}
		}
		if(getIntent().hasExtra(KEY_ICON_RES_ID)){
			iconResID = getIntent().getIntExtra(KEY_ICON_RES_ID,-1);
		}
		if(getIntent().hasExtra(KEY_IS_SHOW_PATTERN)){
			isShowPattern =  1==getIntent().getIntExtra(KEY_IS_SHOW_PATTERN,0);
		}
		if(getIntent().hasExtra(KEY_IS_SHOW_PROGRESS_DIALOG)){
			isShowProgressDialog = 1==getIntent().getIntExtra(KEY_IS_SHOW_PROGRESS_DIALOG,1);
		}
		// The WebView is configured and its load started before the spinner is created, so the
		// spinner appears once loading has begun.
		webView = (WebView) this.findViewById(R.id.webview);
		initWebView();
		initProgressDialog();
	}


	/**
	 * 初始化progressdialog
	 */
	private void initProgressDialog() {
		// The spinner is shown only when it is enabled and the page has not yet reported
		// loadFinish; its title falls back to "提示" when no title was passed, and its message is
		// always the fixed loading text.
		if(isShowProgressDialog && !isLoadFinish){
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			String titleStr = StringUtils.isEmpty(title)?"提示":title;
			int iconRes = -1;
			if(iconResID>0){
				iconRes =  iconResID;
			}
			progressDialog.setTitle(titleStr);
			String msg = !StringUtils.isEmpty(title)?title:"正在加载，请稍候...";
			progressDialog.setMessage("正在加载，请稍候...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			// Cancelling before the page reports completion finishes the activity; after
			// loadFinish it only closes the dialog.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(!isLoadFinish){
						finish();
					}
				}
			});
			progressDialog.show();
		}
	}

	
	/**
	 *调用脚本结束加载
	 */
	protected void loadFinish(){
		// Once set, Back navigates the web history (see onKeyDown) and a spinner cancel no longer
		// closes the activity.
		isLoadFinish = true;
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 调用javaScript方法
	 * @param name 方法名
	 */
	public void jsCall(String name){
		// Runs a global JavaScript function with no arguments by loading a javascript: URL; for
		// name "refresh" it loads "javascript:refresh();". The name is inserted without escaping,
		// so it must be a plain function name.
		webView.loadUrl("javascript:"+name+"();");
	}
	
public void jsGoBack(){//调用javaScript执行返回操作
		
		// Back is handed to the page's own goBack(); if that call raises a console error
		// mentioning goBack, PostWebChromeClient steps the history back one page instead.
		webView.loadUrl("javascript:goBack();");
	}
	/**
	 * 初始化webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.setWebViewClient(new PostWebViewClient());//重写webviewclient类，处理URL中相关请求事件
		webView.setWebChromeClient(new PostWebChromeClient());
		WebSettings websetting = webView.getSettings();
		websetting.setDatabaseEnabled(true);//启用数据库
		// A private app directory named "database" holds the geolocation database.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		websetting.setGeolocationEnabled(true);//启用地理定位
		websetting.setGeolocationDatabasePath(dir);//设置定位的数据库路径
		websetting.setJavaScriptEnabled(true);//启用javascript,加载应用以js开头的JavaScript代码。不使用javascript将不能绑定jsInterface
		websetting.setPluginState(WebSettings.PluginState.ON);//设置插件状态，例如是否允许播放flash
		websetting.setSupportZoom(true);//设置webview支持缩放
		websetting.setDefaultZoom(getZoomDensity(this));
		websetting.setBuiltInZoomControls(false);//设置是否使用内置的缩放机制，该机制结合屏幕缩放控件使用，默认是false，不使用内置缩放机制
		websetting.setDomStorageEnabled(true);//启用DOM存储API
		websetting.setAppCacheEnabled(true);//启用应用缓存。
		websetting.setAllowFileAccess(true);//设置启用文件访问
		// Cached resources are used whenever present and the network only when they are missing,
		// so cached pages persist until the SysConfig clear-cache flag triggers clearCache below.
		websetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置应用的缓存模式。
		// 1024 * 1024 * 40 = 41,943,040 bytes, i.e. 40 MB.
		websetting.setAppCacheMaxSize(1024 * 1024 * 40);//设置应用缓存cache的最大大小。
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//设置webview滚动条的风格。
		webView.setScrollbarFadingEnabled(false);//设置滚动条是否隐藏
		webView.clearHistory();// 清除历史记录
		// Page scripts reach JsInterface as window.jsInterface, for example
		// jsInterface.loadFinish(); this depends on JavaScript being enabled above.
		webView.addJavascriptInterface(new JsInterface(), "jsInterface");//将此类作为一个java对象注入到android 中，得到javascript中jsInterface.方法
		webView.setDownloadListener((new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the WebView; the URL is handed to another app
				// through ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		}));
		
		// This is a one-shot clear: the flag is reset afterwards, so later WebView screens keep
		// their cache.
		if (SysConfig.isClearWebViewCache()) {// 清除缓存
			webView.clearCache(true);
			Toast.makeText(this, "清除缓存！", Toast.LENGTH_SHORT).show();
			Logger.info(TAG, "清除webview缓存");
			SysConfig.setIsClearWebViewCache(false);
		}
		// The address is the "url" extra (WebViewUtil.URL). With no extras, or an empty URL, a
		// message is shown and nothing loads, but the activity stays open.
		if(getIntent()!=null && getIntent().getExtras()!=null){
			requestUrl = getIntent().getExtras().getString("url");
			if(!StringUtils.isEmpty(requestUrl)){
				webView.loadUrl(requestUrl);
			}else{
				MessageBox.showMessage(this,"url参数为空");
			}
		}else{
			MessageBox.showMessage(this, "请传入url参数");
		}
	}
	
	/**
	 * 获取webkit ZoomDensity
	 * @param context
	 * @return
	 */
	public static WebSettings.ZoomDensity getZoomDensity(Context context) {
		// Low and medium densities map to CLOSE and high to MEDIUM; any other density, such as
		// xhdpi (320), keeps the MEDIUM default.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		WebSettings.ZoomDensity density = WebSettings.ZoomDensity.MEDIUM;
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			density = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			density = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			density = WebSettings.ZoomDensity.MEDIUM;
			break;
		default:
			break;
		}
		return density;
	}
	/**
	 * Pending upload callback from the page. Each path below sends it exactly one value, a Uri or
	 * null, and then sets it to null.
	 */
	protected ValueCallback<Uri> uploadMessage;
	/**
	 * Offers a choice between the camera and the gallery. Both choices dismiss the dialog and
	 * start an activity whose result arrives in onActivityResult. The Cancel button and a dialog
	 * cancel both reply null at once.
	 */
	public void openChooseFileDialog(){
		LayoutInflater inflater = LayoutInflater.from(this);
		View customView = inflater.inflate(R.layout.humanicon_update, null);
		View takeIcon = customView.findViewById(R.id.take_icon);
		View addIcon = customView.findViewById(R.id.add_icon);
		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("添加图片")
		.setView(customView)
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (uploadMessage!= null) {
							uploadMessage.onReceiveValue(null);
							uploadMessage = null;
						}
					}
				}) 
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (uploadMessage!= null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
			}
		})
		.create();
		dialog.show();
		takeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the OnCancelListener, so the callback stays pending
				// until the camera result arrives.
				dialog.dismiss();
				Intent intent = new Intent(BaseWebViewActivity.this,
						CameraActivity.class);
				startActivityForResult(intent, RESULTCODE_CAMERA);
			}
		});
		addIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");

				// Lets the user pick any openable image through ACTION_GET_CONTENT; the result
				// comes back under RESULTCODE_FILECHOOSER.
				Intent chooser = Intent.createChooser(i, "Add Photo");
				startActivityForResult(chooser, RESULTCODE_FILECHOOSER);
			}
		});
	}
	
	
	public class PostWebChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// ERROR, WARNING and DEBUG messages are logged, and other levels are ignored. Only an
			// ERROR is shown to the user, except one whose text mentions goBack, which steps the
			// web history back one page instead.
			if (ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel()
					|| ConsoleMessage.MessageLevel.WARNING == consoleMessage.messageLevel()
					|| ConsoleMessage.MessageLevel.DEBUG == consoleMessage.messageLevel()) {
				String errorInfo = "信息级别：" + consoleMessage.messageLevel() + "\n"
						+ "错误文件：" + consoleMessage.sourceId() + "\n"
						+ "错误行号：" + consoleMessage.lineNumber() + "\n"
						+ "错误信息：" + consoleMessage.message() + "\n";
				Logger.error(TAG, errorInfo);
				if (ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel()) {
					 if (errorInfo.contains("goBack")) {
						 webView.loadUrl("javascript:history.go(-1);");
					 } else {
						 MessageBox.showMessage(BaseWebViewActivity.this, errorInfo);
					 }
				}
			}
			return super.onConsoleMessage(consoleMessage);
		}
		
		// 扩展浏览器上传文件
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			uploadMessage = uploadMsg;
			openChooseFileDialog();
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			uploadMessage = uploadMsg;
			openChooseFileDialog();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			uploadMessage = uploadMsg;
			openChooseFileDialog();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Shows the alert text natively and confirms at once so the script continues;
			// returning true suppresses the WebView's own alert dialog.
			MessageBox.showMessage(view.getContext(), message);
			result.confirm();
			return true;
		}
		
		/**
		 * 地理位置回调：
		 * origin - 请求地理权限的源(URL)
		 * callback - 请求应用未认证而提供一个允许或者阻止 Geolocation
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Every requesting origin is granted location for this request only (retain is false),
			// so the grant is not stored for later requests.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// 1.origin - 调用的地理定位的网页
			// 2.allow (boolean) - 是否允许应用
			// 3.retain (boolean) - 是否保存此权限设置
			callback.invoke(origin, true, false);
		}

	}

	public class PostWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * On a load error an empty document is shown, with failingUrl as both base URL and history
		 * URL, so the failed address stays the current history entry.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 出错时加载空白页面
			view.loadDataWithBaseURL(failingUrl,
					"", "text/html", "UTF-8",
					failingUrl);
		}
	}
	
	
	public class JsInterface {
		/**
		 * 关闭当前Webview
		 */
		public void close() {
			// Lets the page close this screen through jsInterface.close().
			BaseWebViewActivity.this.finish();
		}
		/**
		 * 加载完毕，结束progressDialog动画
		 */
		public void loadFinish() {
			BaseWebViewActivity.this.loadFinish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera path: a RESULT_OK with data passes its Uri on, with a warning if that Uri is
		// null; a cancel or missing data passes null. The callback is cleared either way.
		if(requestCode==RESULTCODE_CAMERA){
			if(uploadMessage!=null){
				Uri uri =null ;
				 if (RESULT_OK == resultCode && data != null) {
					 uri = data.getData();
					 if(uri==null){
						 MessageBox.showMessage(this, "通过相机拍照获取图片为空。");
					 }
				 }
				 uploadMessage.onReceiveValue(uri);
				 uploadMessage = null;
			}
		}else if(requestCode==RESULTCODE_FILECHOOSER){
			// 获取选择的图片
			if (uploadMessage != null) {
				// Gallery path: a null Intent, as when the user backs out, or a missing Uri shows
				// a toast and replies null.
				Uri uri = data == null ? null : data.getData();

				if (uri == null) {
					Toast.makeText(this, "文件无法选择.", Toast.LENGTH_LONG).show();
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				} else {
					uploadMessage.onReceiveValue(uri);
					uploadMessage = null;
				}
			}
		}
	}
	
	
	
	@SuppressLint({ "NewApi", "NewApi" }) @Override
	protected void onResume() {
		// Forwards the activity lifecycle to the WebView; the null checks cover a WebView that was
		// never found.
		if(webView!=null){
			webView.onResume();
		}
		super.onResume();
		
	}
	@SuppressLint({ "NewApi", "NewApi" }) @Override
	protected void onPause() {
		if(webView!=null){
			webView.onPause();
		}super.onPause();
	}
	@Override
	protected void onDestroy() {
		if(webView!=null){
			webView.destroy();
		}
		super.onDestroy();
	}
	
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event){
             // Before loadFinish, Back finishes the activity. After it, Back goes to the page's
             // goBack() while the WebView has history, otherwise finishes, and the event is
             // consumed.
             if(keyCode==KeyEvent.KEYCODE_BACK){
            	 if(isLoadFinish){
	                 if(webView.canGoBack()){
	                	 jsGoBack();
	                 }else{
	                	 this.finish();
	                 }
	                 return true;
            	 }
            	 this.finish();
             }
             return super.onKeyDown(keyCode, event);
     }
	
}
