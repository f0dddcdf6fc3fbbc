/*
 * Shows one news item handed over in the launching Intent under the key "newsid", with handlers
 * for liking, commenting and opening its attachment. onCreate binds the views in initViews and
 * then fills them in loadNews. loadNews also stores newsId and the current user's phone in
 * telPhone, which the click handlers then use. When SysConfig.isDBdata() is set, counts are kept
 * in the local database through HomeNewsDAO. Otherwise they are sent to the server by
 * sendDataAsyncTask, whose onPostExecute updates labels and flags. Comments are loaded by
 * refreshCommentsTask and later pages by the step-load callbacks, and FileSizeTask adds the
 * attachment size to its button.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.HttpTransByBreakPoint;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;

import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds the views, the displayed news item and the background tasks for one detail screen; its
 * fields are written on the main thread by onCreate, the click handlers and the task callbacks.
 */
public class NewsDetailActivity extends BaseActivity{
	
	/**
	 * 日志 
	 */
	private static String TAG = "[NewsDetailActivity]";
	
	/**
	 * 赞文字标签
	 */
	private Button goodButton;
	/**
	 * 头部图片
	 */
	private ImageView headImageView;
	
	private TextView titleView;
	private TextView timeView; 
	private TextView readCountView; 
	private TextView contentTextView;
	/**
	 * Shows the news body as HTML built in loadNews; contentTextView is bound alongside it, but
	 * only its window token is used, by hideKeyboard.
	 */
	private WebView contentWebView; 
	/**
	 * The item taken from the Intent; the click handlers and all three task classes read it
	 * directly rather than reloading it.
	 */
	private HomeNewsBO news;
	
	/**
	 * 返回按钮
	 */
	private Button backButton;

	/**
	 * 顶级布局
	 */
	private ViewGroup newsTopLayout;

	/**
	 * 附件展示
	 */
	private Button attachButton;

	/**
	 * 评论数据加载失败提示文字
	 */
	private TextView loadFailView;
	
	/**
	 * 加载进度条
	 */
	private ProgressBarWithText loadingBar;
	/**
	 * 底层布局
	 */
	private LinearLayout commentsLayout;

	/**
	 * 评论列表layout
	 */
	private LinearLayout commentInfoLayout;
	/**
	 * 评论输入框
	 */
	private EditText commentEditText;
	
	/**
	 * 发送按钮
	 */
	private Button sendButton;
	
	/**
	 * 评论总布局
	 */
	private ScrollView commentsScrollView;
	
	/**
	 * 评论列表
	 */
	private StepLoadListViewNoScroll commentsListView;
	
	/**
	 * 评论集合
	 */
	private ArrayList<BaseCommBO> comments = new ArrayList<BaseCommBO>();
	
	/**
	 * 评论适配器
	 */
	private NewsCommAdapter commentAdapter;
	
	/**
	 * 是否已赞
	 */
	private boolean liked = false;
	
	/**
	 * 是否已评论
	 */
	private boolean commented = false;
	
	/**
	 * 浏览结果
	 */
	private sendDataAsyncTask scanTask;
	
	/**
	 * 动作结果
	 */
	private sendDataAsyncTask actionTask;
	
	/**
	 * Started from loadNews for non-file, non-picture items and again after each successful
	 * comment post; the field holds the latest instance.
	 */
	private refreshCommentsTask refreshTask;
	
	/**
	 * Set to -1 at the start of loadNews and to the item's id only when the Intent carries an item
	 * with a non-negative id; every sendDataAsyncTask is built from this value.
	 */
	private int newsId; 
	
	/**
	 * Read once in loadNews; the like and comment handlers re-query the personal record to check
	 * for a phone but send this stored value.
	 */
	private String telPhone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the layout holds the
		// comment EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.newsdetailfragment);	
		
		// initViews must run before loadNews, because loadNews writes into the views it binds.
		this.initViews();
		this.loadNews();
		
		//返回按键
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		// A cancelled AsyncTask does not deliver onPostExecute, and the nulled fields also fail
		// the scanTask and actionTask checks inside sendDataAsyncTask.
		if (scanTask!= null && !scanTask.isCancelled()){
			scanTask.cancel(true);
			scanTask = null;
		}
		if (actionTask!= null && !actionTask.isCancelled()){
			actionTask.cancel(true);
			actionTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化控件对象
	 */
	private void initViews(){

		newsTopLayout = (ViewGroup)findViewById(R.id.news_detail_top);
		
		titleView = (TextView)findViewById(R.id.info_views_head_title);
		timeView = (TextView)findViewById(R.id.info_views_head_time);
		headImageView = (ImageView)findViewById(R.id.info_views_head_view);
		contentTextView = (TextView)findViewById(R.id.info_views_contents_textview);
		contentWebView = (WebView)findViewById(R.id.info_views_contents_webview);
		backButton  = (Button)findViewById(R.id.info_news_backButton);
		goodButton = (Button)findViewById(R.id.news_good_info_button);
		
		loadingBar = (ProgressBarWithText)findViewById(R.id.comms_list_data_overtimepross);
		loadFailView = (TextView)findViewById(R.id.comms_load_data_fail);
		
		readCountView = (TextView)findViewById(R.id.news_read_count);
		attachButton = (Button)findViewById(R.id.news_attach);
		
		commentsLayout = (LinearLayout)findViewById(R.id.comms_ll);
		commentEditText = (EditText)findViewById(R.id.comms_edit_text);
		sendButton = (Button)findViewById(R.id.comms_send_button);
		commentInfoLayout = (LinearLayout)findViewById(R.id.comment_info_ll);
		commentsScrollView = (ScrollView)findViewById(R.id.news_comments_scrollview);
		commentsListView = (StepLoadListViewNoScroll)findViewById(R.id.comments_list_listview);
		
		// Transparent 1dp dividers leave a gap between comment rows without a visible line.
		commentsListView.getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		commentsListView.getListView().setDividerHeight(PublicInspectApp.dip2px(1));
		
		//赞事件
		goodButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if(liked){
					Toast.makeText(NewsDetailActivity.this, "您已经赞过这条新闻了" , Toast.LENGTH_SHORT).show();
				}else{
					// In database mode the like is recorded locally at once: the label shows the
					// stored count plus one, read before setNewsGood stores the like.
					if(SysConfig.isDBdata()){
						if(news != null){
							int newsId = news.getNewsId(); //新闻ID
							Toast.makeText(NewsDetailActivity.this, "赞+1" , Toast.LENGTH_SHORT).show();
							String goodCountString = String.format("赞(%d)", HomeNewsDAO.getNewsGoodCount(newsId) + 1);//数据库
							HomeNewsDAO.setNewsGood(newsId);
							liked = true;
							goodButton.setText(goodCountString);
						}
						
					}else{
					// Online mode requires a phone number in the current personal record; the
					// label only changes later, in sendDataAsyncTask.onPostExecute.
					InfoPersonalDAO personD=new InfoPersonalDAO();
					InfoPersonalBO personBO = personD.queryCurinfoPersonal();
					if(personBO.getTelPhone() == null || "".equalsIgnoreCase(personBO.getTelPhone())){
						Toast.makeText(NewsDetailActivity.this, "亲,去个人中心填写完手机号才能赞哦" , Toast.LENGTH_SHORT).show();		
					}else{
					try {
						// Uses the newsId and telPhone fields set in loadNews.
						actionTask = new sendDataAsyncTask(newsId, ActionType.GIVE_GOOD,telPhone,"");
						actionTask.execute();
					} catch (Exception ex) {
						Log.e(TAG, "");
					}
				  }
				}
			}
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InfoPersonalDAO personD=new InfoPersonalDAO();
				InfoPersonalBO personBO = personD.queryCurinfoPersonal();
				// The checks run in order (phone present, trimmed text not empty, commented flag),
				// and each failure shows its own toast without sending anything.
				if(personBO.getTelPhone() == null || "".equalsIgnoreCase(personBO.getTelPhone())){
					Toast.makeText(NewsDetailActivity.this, "亲,去个人中心填写完手机号才能发表评论哦" , Toast.LENGTH_SHORT).show();		
				}else{
					
					String commContent = commentEditText.getText().toString().trim();

					if(commContent.equals("")){
						Toast.makeText(NewsDetailActivity.this, "请先填写评论内容!", Toast.LENGTH_SHORT).show();
					}else{
						if(commented){
							Toast.makeText(NewsDetailActivity.this, "您已经评论过这条新闻了" , Toast.LENGTH_SHORT).show();
						}else{
							try {
								// Replaces any earlier actionTask; onPostExecute checks this
								// field, not the finishing task itself, before reacting to a
								// reply.
								actionTask = new sendDataAsyncTask(newsId, ActionType.COMMENT,telPhone,commContent);
								actionTask.execute();
							} catch (Exception ex) {
								Log.e(TAG, "");
							}
						}
					}
				
				}
			}
		});
			
			//大图
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth() - PublicInspectApp.dip2px(20),
																										(int)((PublicInspectApp.getScreenWidth() - PublicInspectApp.dip2px(20))*(2.0/3)));
			// The header image is the screen width minus 20dp wide with a 3:2 ratio; for example,
			// a 1080px screen with dip2px(20) returning 60 gives 1020 by 680 pixels.
			headImageView.setLayoutParams(layoutParams);

			headImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// Opens the cached copy of the header image only when that file already exists
					// in the image cache directory; otherwise the tap does nothing.
					String imagePath = Directory.CACHE_VIEWSIMAGE.toString()+news.getImagePath();
					
		    		try {
		    			File file = new File(imagePath);
		    			if (file.exists()){
		    				FileUtil.openMedia(NewsDetailActivity.this,file);
		    			}
		    		} catch (Exception e) {		
		    			Logger.error(TAG, "发生异常", e); 
		    		}  
	
				}
			});
	}

	/**
	 * Reads the item from the Intent and fills the screen. File and picture items then get the
	 * attachment button, while other types load the first comment page and wire up paging. Any
	 * exception is logged and leaves the screen partly filled.
	 */
	private void loadNews(){
	//界面各项的赋值
		//新闻的ID
		newsId = -1;

		try{
			
			Intent intent = this.getIntent();
			if (intent!=null){
				// The extra under "newsid" holds the whole serialized HomeNewsBO, not just its id.
				news  = (HomeNewsBO)intent.getSerializableExtra("newsid");

				// An id of 0 passes this check and sets newsId and telPhone, but the content below
				// is filled only for ids above 0.
				if (news != null && news.getNewsId()  >= 0){
					// Both comment areas start hidden, and no code in this class makes them
					// visible again.
					commentInfoLayout.setVisibility(View.GONE);
					commentsLayout.setVisibility(View.GONE);
					InfoPersonalBO curUser = InfoPersonalDAO.queryCurinfoPersonal();
					telPhone = curUser.getTelPhone();
					newsId = news.getNewsId();
					//查看新闻是否已赞过
					if (SysConfig.isDBdata()){
						liked = HomeNewsDAO.isSetNewsGood(newsId);
					}
					
					if(news!=null && news.getNewsId() > 0){
						if (SysConfig.isDBdata()){
							headImageView.setVisibility(View.VISIBLE);
							// Database mode decodes the cached file at the header size used in
							// initViews, and falls back to a placeholder background when decoding
							// returns null.
							Bitmap bitmap = ImageLoader.getInstance().getLoacalBitmap(Directory.CACHE_VIEWSIMAGE.toString()+news.getImagePath(),
									PublicInspectApp.getScreenWidth() - PublicInspectApp.dip2px(20),(int)((PublicInspectApp.getScreenWidth() - PublicInspectApp.dip2px(20))*(2.0/3)));
							if(bitmap != null){
								headImageView.setImageBitmap(bitmap);
							}else{
								headImageView.setBackgroundResource(R.drawable.pic_no_mini);
							}
						}else{
							String img_path = news.getImagePath();
							// Online mode loads the header only for a non-empty relative path on
							// items that are neither file nor picture type; an empty path, an http
							// or https path, or a file item hides it instead.
							if (img_path != null && !"".equals(news.getImagePath()) && !img_path.startsWith("http://")
									&& !img_path.startsWith("https://") && news.getNewsTypeID()!=HomeNewsBO.TYPE_FILE){
								if (news.getNewsTypeID()!=HomeNewsBO.TYPE_PIC&&news.getNewsTypeID()!=HomeNewsBO.TYPE_FILE){
									headImageView.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().load(headImageView, R.drawable.img_loading, 
										HomeNewsDAO.getNewsImageChuang(news.getImagePath()), Directory.CACHE_VIEWSIMAGE.toString()+news.getImagePath(),
										R.drawable.img_load_fail);
								}
							} else {
								headImageView.setVisibility(View.GONE);
							}
						}
						headImageView.setVisibility(View.GONE);
						titleView.setText(news.getTitle());		
						timeView.setText("发布时间："+HomeNewsDAO.getNeedTime(news.getCreateTime()));
						// The viewport meta tag and styles shrink images and the body to the
						// screen width; the item's content is appended after the opening body tag.
						String data = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />"+
				    			   "<style>img{max-width:100% !important;height:auto !important;}</style>"+
				    			   "<style>body{max-width:100% !important;}</style></head><body>"+
				    			   news.getContent();
						contentWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
						contentWebView.getSettings().setJavaScriptEnabled(true);
						contentWebView.setWebChromeClient(new WebChromeClient());	
						
						//赞次数
						goodButton.setVisibility(View.VISIBLE);
						// A count of zero or less shows the bare label rather than 赞(0).
						if (news.getGoodCount() > 0){
							String goodCountString = String.format("赞(%d)", news.getGoodCount());
							goodButton.setText(goodCountString);
						}else{
							goodButton.setText("赞");
						}

						// Database mode counts this view itself, so the label and the stored
						// readCount both become the old count plus one. Online mode shows the old
						// count and lets sendDataAsyncTask add one once the server accepts the
						// view.
						if (SysConfig.isDBdata()){
							//查阅次数
							readCountView.setText("浏览次数："+(news.getReadCount()+1)+"次" );
							HomeNewsDAO.updateNews(newsId,"readCount",""+(news.getReadCount()+1));
						}else{
							//从服务器请求浏览次数
							readCountView.setText("浏览次数："+news.getReadCount() +"次");
							//提交浏览
							scanTask = new sendDataAsyncTask(newsId, ActionType.SCAN_NEWS,telPhone,"");
							scanTask.execute();
						}
					}
				}
			}

			// File and picture items use the attachment area; every other type goes to the comment
			// branch.
			if(news.getNewsTypeID() ==HomeNewsBO.TYPE_FILE || news.getNewsTypeID() ==HomeNewsBO.TYPE_PIC){
				if(news.getNewsTypeID() ==HomeNewsBO.TYPE_FILE && null != news.getImagePath() && !"".equals(news.getImagePath())){
					String[] imagePathList = news.getImagePathList();
					String imagePath = null;
					// Takes the first list entry that is not an http or https URL; if no entry
					// qualifies, the button is hidden.
					if (imagePathList != null && imagePathList.length>0){
						for(int i=0; i<imagePathList.length; i++){
							if (imagePathList[i] != null && !imagePathList[i].startsWith("http://") 
									&& !imagePathList[i].startsWith("https://") ){
								imagePath = imagePathList[i];
								break;
							}
						}
					}
					
					if (imagePath != null && !"".equals(imagePath) ){
						attachButton.setVisibility(View.VISIBLE);
						// Backslashes are turned into slashes so the name after the last slash can
						// be cut out, e.g. a\b\report.pdf gives report.pdf; the local copy is then
						// named newsId_report.pdf in the attachment directory.
						String tmp = imagePath.replace("\\", "/");
						final String fileName = tmp.substring(tmp.lastIndexOf("/")+1);
						attachButton.setText("附件：" + fileName);
						attachButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final String filePath = Directory.ATTACH_PATH.toString() + news.getNewsId() + "_" + fileName;
								final String remoteUrl = "product=11&reqType=downloadMedia&mediaName=" + news.getImagePath();
								openAttachment(filePath, remoteUrl);
							}
						});
						
						String filePath = Directory.ATTACH_PATH.toString() + news.getNewsId() + "_" + fileName;
						// Runs the size lookup in the background; its result rewrites the button
						// text set just above.
						new FileSizeTask(filePath, "product=11&reqType=downloadMedia&mediaName=" + news.getImagePath(), fileName).execute();
						
					}else{
						attachButton.setVisibility(View.GONE);
					}
				}
			}else{
				//刷新评论列表
				refreshTask = new refreshCommentsTask();
				refreshTask.execute();
				
				// Stops the outer scroll view from intercepting touches on the comment list;
				// returning false still lets the list handle the event.
				commentsListView.setListViewOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						commentsScrollView.requestDisallowInterceptTouchEvent(true);
						
						return false;
					}
				});
				
				commentsListView.setStepLoadEvents(new StepLoadListViewNoScroll.StepLoadEvents() {
					@Override
					public Object LoadAction(int count, int page) {
						Hashtable<String, Object> bizResult = null;
						try {
							if (SysConfig.isDBdata()) {
								NewsCommDAO newsCommDAO = new NewsCommDAO();
								bizResult = NewsCommDAO.getCommsFromDB(count, page);
							} else {
								NewsCommDAO newsCommDAO = new NewsCommDAO();
								// The page index comes from integer division: with count 10 and
								// page 10, (10 + 1) / 10 + 1 = 2, so the server is asked for the
								// second page of ten.
								bizResult = newsCommDAO.getCommsFromServivce(
										0,news.getNewsId(),
										((count + 1) / page + 1), page);
							}
						} catch (Exception ex) {
							Logger.error(TAG, "[LoadAction]" + ex.getMessage(), ex);
						}
						return bizResult;
					}

					@Override
					public boolean DealLoadResult(Object objData) {
						boolean result = false;
						if (null == objData) {
							result = false;
						} else {
							ArrayList<Object> objTask = null;
							objTask = (ArrayList<Object>) ((Hashtable<String, Object>) objData).get("result");
							try {
								if(null == objTask || objTask.size()<=0){
									return false;
								}
								if (null != objTask){
									//添加新评论到总评论
									for (int i = 0; i < objTask.size(); i++) {
										comments.add((BaseCommBO) objTask.get(i));
									}
								}

								commentAdapter.setListData(comments);
							} catch (Exception ex) {
								Logger.error(TAG, "[DealLoadResult]" + ex.getMessage(), ex);
							}

							result = true;
						}

						return result;
					}
				});
			}
		}catch (Exception e)
		{
			Logger.error(TAG, e.getMessage());
		}
	}
	
	/**
	 * 打开附件
	 * @param filePath
	 * @param remoteUrl
	 */
	private void openAttachment(final String filePath,String remoteUrl){
        // Opens the local copy if it exists; otherwise downloads to that same path and opens the
        // file only after the success listener fires.
        File file= new File(filePath);
        if (file.exists()){
        	Intent intent = FileUtil.openFile(filePath);
        	startActivity(intent); 
        }else{
	        MediaDownloadTask downloadTask = new MediaDownloadTask(NewsDetailActivity.this);
			downloadTask.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
				@Override
				public void doWhenDownloadSuccess() {
					Intent intent = FileUtil.openFile(filePath);
					NewsDetailActivity.this.startActivity(intent); 
				}
			});
			downloadTask.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
				@Override
				public void doWhenDownloadFail() {
					Toast.makeText(NewsDetailActivity.this, "下载附件失败", Toast.LENGTH_SHORT).show();
				}
			});
			// The arguments are the request string and then the target path.
			downloadTask.execute(remoteUrl, filePath);
        }

	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive())  {
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; contentTextView's window token stands
			// for the whole window.
			imm.hideSoftInputFromWindow(this.contentTextView.getWindowToken(), 2);
		}
	}

	//异步提交浏览，赞，评论
	public class sendDataAsyncTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Each instance carries a single action; doInBackground sends it with HomeNewsDAO and
		 * onPostExecute handles the reply according to actionType.
		 */
		private int newsId = 0;
		private int actionType = 1;
		private String telPhone = "";
		private String content;

		public sendDataAsyncTask(){}	
		
		//赞，浏览，评论
		public sendDataAsyncTask(int newsId,int actionType,String telPhone,String content) {
			this.newsId = newsId;
			this.actionType = actionType;
			this.telPhone = telPhone;
			this.content = content;
		}

		@Override
		protected Object doInBackground(Object... params) {
				// The reply's text is compared with "already" and "empty"; any other non-null
				// reply counts as success.
				return HomeNewsDAO.setNewsInfoByService(0,newsId,actionType,telPhone,content);
		}
		
		@Override
		protected void onPostExecute(Object results) {
			if(actionType == ActionType.SCAN_NEWS){
			
				// Success is applied only while scanTask is still live; the label becomes the
				// item's read count plus one, and updateTimes stores that same value.
				if (results!=null&&(!results.toString().equals("already"))&&!results.toString().equals("empty") && scanTask!=null && !scanTask.isCancelled()){
					//显示浏览次数
					Logger.info(TAG, "新闻" + newsId + "阅读已处理" + results.toString());
					if (readCountView!=null&&news!=null&&actionType==ActionType.SCAN_NEWS){
						readCountView.setText("浏览次数："+(news.getReadCount()+1) +"次");
						//浏览次数，区分类型
						HomeNewsDAO.updateTimes(news.getNewsId(),1,news.getReadCount()+1);
					}
					
				}else{
					if (scanTask!=null && !scanTask.isCancelled()){
						Logger.error(TAG, "新闻" + newsId + "阅读处理失败");
					}
				}
			}
			
			if(actionType == ActionType.GIVE_GOOD){
				// A successful like shows a toast and a count plus one: database mode reads the
				// stored count, while online mode adds one to the count carried by the news item.
				if (results!=null&&(!results.toString().equals("already"))&&!results.toString().equals("empty") && actionTask!=null && !actionTask.isCancelled()){
					
					//显示+1
					Logger.info(TAG, "新闻" + newsId + "赞已处理" + results.toString());
					
					if (readCountView!=null&&news!=null&&actionType==ActionType.GIVE_GOOD&&goodButton!=null){
						int newsId = news.getNewsId(); //新闻ID
						Toast.makeText(NewsDetailActivity.this, "赞+1" , Toast.LENGTH_SHORT).show();
						if (SysConfig.isDBdata()){
							String goodCountString = String.format("赞(%d)", HomeNewsDAO.getNewsGoodCount(newsId) + 1);//数据库
							goodButton.setText(goodCountString);
							HomeNewsDAO.updateNews(newsId,"goodCount",""+(news.getGoodCount()+1));
						}else{
							String goodCountString = String.format("赞(%d)", news.getGoodCount() + 1);
							HomeNewsDAO.updateTimes(newsId,0, news.getGoodCount()+1);
							goodButton.setText(goodCountString);
						}
						liked = true;
					}
				}else if(results!=null&& results.toString().equals("already")&&actionTask!=null && !actionTask.isCancelled()){
					Toast.makeText(NewsDetailActivity.this, "您已经赞过这条新闻了" , Toast.LENGTH_SHORT).show();
					liked = true;
				}else if(results!=null&& results.toString().equals("empty")&&actionTask!=null && !actionTask.isCancelled()){
					Toast.makeText(NewsDetailActivity.this, "亲,去个人中心填写完手机号才能赞哦" , Toast.LENGTH_SHORT).show();		
				}else{
					if (actionTask!=null && !actionTask.isCancelled()){
						Logger.error(TAG, "新闻" + newsId + "赞处理失败");
						liked = false;
					}
				}

			}
			
			if(actionType == ActionType.COMMENT){
				
				// After a successful comment, the first page is reloaded, the input is cleared and
				// the keyboard is hidden.
				if (results!=null&&(!results.toString().equals("already"))&&!results.toString().equals("empty") && actionTask!=null && !actionTask.isCancelled()){
					//显示评论刷新
					Logger.info(TAG, "新闻" + newsId + "评论已处理" + results.toString());
					refreshTask = new refreshCommentsTask();
					refreshTask.execute();
					commentEditText.setText("");
					hideKeyboard();
				}else if(results!=null&&results.toString().equals("already")&&actionTask!=null && !actionTask.isCancelled()){
					Toast.makeText(NewsDetailActivity.this, "您已经评论过这条新闻了" , Toast.LENGTH_SHORT).show();
					commented = true;
				}else if(results!=null&&results.toString().equals("empty")&&actionTask!=null && !actionTask.isCancelled()){
					Toast.makeText(NewsDetailActivity.this, "亲,去个人中心填写完手机号才能评论哦" , Toast.LENGTH_SHORT).show();		
				}else{
					if (actionTask!=null && !actionTask.isCancelled()){
						Logger.error(TAG, "新闻" + newsId + "评论处理失败");
					}
				}
				
			}
			
		}
	}
	
	/**
	 * Fetches the first page of ten comments from the server and replaces comments with it; in
	 * database mode it fetches nothing and only redraws the status text for the current list.
	 */
	public class refreshCommentsTask extends AsyncTask<Object, Object, Hashtable<String, Object>> {
		
		@Override
		protected void onPreExecute() {

			// onPreExecute already runs on the main thread; posting to the top layout just defers
			// showing the bar to the next pass of the message queue.
			newsTopLayout.post(new Runnable() {
				@Override
				public void run() {
					loadingBar.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected void onPostExecute(Hashtable<String, Object> result) {
			// A reply with bPass false sets comments to null, which the status text shows as a
			// load failure; a successful but empty page keeps the previous list.
			if (result != null && (Boolean) result.get("bPass")) {
				ArrayList<BaseCommBO> tempComments = (ArrayList<BaseCommBO>)result.get("result");
				if (tempComments!=null&&tempComments.size()>0){
					comments =  (ArrayList<BaseCommBO>)tempComments.clone();
				}
			}else if (result != null){
				comments = null;
			}

			newsTopLayout.post(new Runnable() {
				@Override
				public void run() {
					loadingBar.setVisibility(View.GONE);
					if (comments == null) {
						loadFailView.setText("数据加载失败");
						loadFailView.setVisibility(View.VISIBLE);
					} else if (comments.size() < 1) {
						loadFailView.setText("当前还没有数据");
						loadFailView.setVisibility(View.VISIBLE);

					} else {
						loadFailView.setVisibility(View.GONE);
					}
				}
			});

			// A new adapter is built only when comments exist, and the list's total is set from
			// NewsCommDAO.getTotalComms.
			if (comments != null && comments.size() > 0) {
				commentsListView.setTotalNum(NewsCommDAO.getTotalComms());
				commentAdapter = new NewsCommAdapter(NewsDetailActivity.this, comments);
				commentsListView.getListView().setAdapter(commentAdapter);
			}
		}
		@Override
		protected Hashtable<String, Object> doInBackground(Object... params) {
			if (SysConfig.isDBdata()){
				return null;
			}else{
				return new NewsCommDAO().getCommsFromServivce(0, news.getNewsId(), 1, 10);
			}
		}
	}
	/****************************** 获取附件大小的异步类 *************************/
	class FileSizeTask extends AsyncTask<Void,Void,Long> {
		private String filePath;
		private String remoteUrl;
		private String fileName;

		/**
		 * 构造函数，用于获取附件信息
		 * @param filePath
		 * @param remoteUrl
		 * @param fileName
		 */
		public FileSizeTask(String filePath,String remoteUrl,String fileName){
			this.filePath = filePath;
			this.remoteUrl = remoteUrl;
			this.fileName = fileName;
		}
		protected Long loadFileSize(Void... params) {
			Long result = null;
			if (remoteUrl!=null||filePath!=null){
				try {
					File localFile = new File(filePath);
					if (localFile.exists()){
						result = localFile.length();
					} else {
						HttpTransByBreakPoint client = new HttpTransByBreakPoint();
						if (remoteUrl.toLowerCase().startsWith("http://")){
							URL url = new URL(client.dealUrlStr(remoteUrl));
							result = client.getRemoteSize(url);
						} else {
							URL url = new URL(SysConfig.getServerURL() + "/" +client.dealUrlStr(remoteUrl));
							result = client.getRemoteSize(url);
						}
					}
				} catch (MalformedURLException e) {
					Logger.error(TAG, "获取文件大小时发生异常，", e);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected Long doInBackground(Void... params) {
			return loadFileSize(params);
		}

		protected void showFileSize(Long fileSize){
			// A null or zero size keeps just the file name.
			if (null == fileSize || !(fileSize instanceof Long) || fileSize == 0){
				attachButton.setText("附件：" + fileName);
			} else {
				// Converts bytes to kilobytes with one decimal: 1500 bytes gives 1500 / 102.4 =
				// 14.65, rounded to 15 and divided by 10, which is 1.5k.
				double size = Math.round(fileSize/102.4)/10.0;
				attachButton.setText("附件：" + fileName + "("+size+"k)");
			}
		}
		@Override
		protected void onPostExecute(Long v) {
			showFileSize(v);
		}
	}
}
