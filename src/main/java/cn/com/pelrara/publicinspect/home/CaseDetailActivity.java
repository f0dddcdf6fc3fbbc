/*
 * Shows one public report case: its description, a grid of on-site media, a grid of
 * handling-result media, its location, and one list view that holds either handling steps or paged
 * comments. onCreate binds the views, reads the case from the intent, then setupContent fills the
 * views and wires every listener. setupContent reads report without a null check, so the intent
 * must carry a PublicReportBO under "newsid" or "reportBO". Likes and comments both go through
 * sendDataAsyncTask. Its result string sets hasGivenGood or hasCommented, which the click handlers
 * check to block repeats while this screen is open.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.ningbo.amap.AMapChooseLocationActivity;
import cn.com.pelrara.publicinspect.report.ProcessesListAdapter;
import cn.com.pelrara.publicinspect.report.RecordProcessBO;
import cn.com.pelrara.publicinspect.report.RecordProcessesDAO;
import cn.com.pelrara.publicinspect.report.adapter.MediaAdapter;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.GpsCoordUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TimeCount;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;
import cn.com.pelrara.publicinspect.widget.XGridView;

import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class CaseDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Log prefix used by both Logger and Log calls in this activity.
	 */
	private static String              TAG=         "[CaseDetailActivity]";

	/** 顶部title */
	private ViewGroup                  topLayout;

	/**
	 * Always set to the fixed detail title in setupContent, whatever the case type.
	 */
	private TextView                   titleText;

	/** 举报描述 */
	private TextView                   reportDescText;

	/** 多媒体资源（现场照片以视屏）布局容器 */
	private LinearLayout               mediaGalleryLayout;

	/** 多媒体资源（现场照片以视屏）网格布局 */
	private XGridView                  mediaGallery;

	/** 多媒体资源（处理结果）布局容器 */
	private LinearLayout               dealMediaGalleryLayout;

	/** 多媒体资源（处理结果）网格布局 */
	private XGridView                  dealMediaGallery;

	/** 位置的父布局容器 */
	private RelativeLayout             locationLayout;

	/** 位置 */
	private TextView                   locationDescText;
	
	/** 返回按钮 */
	private Button                     backButton;			
	
	/** 点赞按钮 */
	private Button                     goodButton;	

	/** 整个回复列表LL */
	private LinearLayout               commentListLayout;
	
    /** 回复列表title */
	private TextView                   listTitleText;
	
	/** 回复列表加载中的提示 */
	private ProgressBarWithText loadingProgress;

	/** 数据加载失败 */
	private TextView                   loadFailText;
	
	/** 回复列表listview */
	private StepLoadListViewNoScroll   commentsListView;
	
	/** 回复的评论布局 */
	private LinearLayout               commentInputLayout;
	
    /** 输入框Edittext */
	private EditText                   commentEdit;

	/** 发表回复按钮 */
	private Button                     sendButton;

	/** 最外层的滚动布局 */
	private ScrollView                 scrollView;
	
	/**
	 * The case being shown. The views, both grid click handlers, the map intent and all three
	 * async tasks read from it, and setupContent expects it to be non-null.
	 */
	private PublicReportBO 			   report;

	/** 多媒体资源选中的position */
	private int                        selectedPosition = 0;

	/** 是否已经发表了评论 */
	private boolean                    hasCommented=false;
	
	/** 异步任务 */
	private sendDataAsyncTask          sendTask;
	
	/** 是否已经点过赞了 */
	private boolean                    hasGivenGood=false;
	
	/**异步任务-点赞或发表评论*/
	private sendDataAsyncTask          actionTask;
	
	/**当前案件ID*/
	private int                        caseId;
	
	/**当前用户手机号*/
	private String                     curUserPhone;

	/** 刷新回复列表的异步任务 */
	private refreshCommentsTask refreshTask;
	
	/** 回复列表数据集 */
	private ArrayList<BaseCommBO>      commList = new ArrayList<BaseCommBO>();
	
	/**回复列表数据汇总的适配器*/
	private NewsCommAdapter            commAdapter;

	/** 网格适配器 */
	private MediaAdapter               mediaAdapter = null;
	
	/** 办理经过列表适配器 */
	private ProcessesListAdapter       processAdapter;
	
	/**发送评论后提示框消失的计时器*/
	private TimeCount sendTimer;
	
	/** 处理结果网格适配器 */
	private MediaAdapter               dealMediaAdapter = null;
	
	/**
	 * Order matters: views must be bound before setupContent touches them, and
	 * loadReportFromIntent must fill report before setupContent reads it. The hidden soft-input
	 * state keeps the keyboard from opening for the comment box on entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(R.layout.activity_case_detail);		
		initViews();
		loadReportFromIntent();
		setupContent();
	}

	/**
	 * The inner ListView of commentsListView is shared. It later gets either the process-step
	 * adapter or the comment adapter, and here it gets a drawable divider 1dp high, converted to
	 * pixels by PublicInspectApp.dip2px.
	 */
	private void initViews()
	{
		topLayout= (ViewGroup) this.findViewById(R.id.news_detail_top);
		backButton = (Button) findViewById(R.id.info_news_backButton);
		titleText = (TextView) this.findViewById(R.id.tv_title);
		reportDescText= (TextView) this.findViewById(R.id.report_desc);
		mediaGalleryLayout = (LinearLayout) this.findViewById(R.id.media_gallery_view);
		mediaGallery = (XGridView) this.findViewById(R.id.media_gallery);
		dealMediaGalleryLayout = (LinearLayout) this.findViewById(R.id.deal_media_gallery_view);
		dealMediaGallery = (XGridView) this.findViewById(R.id.deal_media_gallery);
		locationLayout = (RelativeLayout) this.findViewById(R.id.locationLL);
		locationDescText = (TextView) this.findViewById(R.id.location_desc);
		goodButton = (Button) findViewById(R.id.news_good_info_button);
		commentListLayout = (LinearLayout) this.findViewById(R.id.comment_list_ll); 
	    listTitleText = (TextView) this.findViewById(R.id.detail_list_title);
		loadingProgress = (ProgressBarWithText) this.findViewById(R.id.comms_list_data_overtimepross);
		loadFailText = (TextView) this.findViewById(R.id.comms_load_data_fail);
		scrollView =(ScrollView) this.findViewById(R.id.news_comments_scrollview);
		commentsListView = (StepLoadListViewNoScroll) this.findViewById(R.id.comments_list_listview);
		commentsListView.getListView().setDivider(this.getResources().getDrawable(R.drawable.vote_divide));
		commentsListView.getListView().setDividerHeight(PublicInspectApp.dip2px(1.0F));
		commentInputLayout= (LinearLayout) this.findViewById(R.id.comms_ll);
		commentEdit= (EditText) this.findViewById(R.id.comms_edit_text);
		sendButton= (Button) this.findViewById(R.id.comms_send_button);
	}

	private void loadReportFromIntent()
	{
		// -1 stays in caseId when there is no intent, no report, a negative report ID or an
		// exception, and the like and comment tasks then send -1.
		caseId=-1;
		try
		{
			Intent intent = getIntent();
			if(intent != null)
			{
				// The "newsid" extra is tried first, and "reportBO" is read only when that yields
				// null. A ClassCastException from a wrong extra type is caught below, logged by
				// message only, and leaves report null.
				report = (PublicReportBO) intent.getSerializableExtra("newsid");
				if (report==null){
					report = (PublicReportBO) intent.getSerializableExtra("reportBO");
				}
				if (report!=null && report.getReportID()>=0){
				// curUserPhone is captured once here. The like and comment tasks send the phone
				// read again by the click handlers at click time.
				curUserPhone=InfoPersonalDAO.queryCurinfoPersonal().getTelPhone();
				caseId=report.getReportID();	
				}
			}
		} catch (Exception e)
		{
			Logger.error(TAG, e.getMessage());
		}
	}
	
	private void setupContent()
	{
		/** 设置回退按钮可视并添加监听事件 */
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		reportDescText.setText(report.getContent());
		// 设置正方框中显示的照片的内容
		if (report.getMediaNum()==0){
			mediaGalleryLayout.setVisibility(View.GONE);
		}
		// Hides the result grid when the path is null or empty, or when splitting on commas yields
		// nothing. Java drops trailing empty strings, so ",," gives length 0 and hides it, while
		// "a.jpg,b.mp4" gives 2 and keeps it.
		if (report.getDealMediaPath()==null || report.getDealMediaPath().equals("") || report.getDealMediaPath().split(",").length<=0){
			dealMediaGalleryLayout.setVisibility(View.GONE);
		}
		// The on-site grid is built from the whole report. Its cells are photos, then sounds, then
		// videos, which the click handler below relies on.
		mediaAdapter = new MediaAdapter(this,report, R.drawable.add_album);
		mediaGallery.setAdapter(mediaAdapter);
		// ColorDrawable(0) is a transparent selector, so the grid draws no default tap highlight.
		// The adapter marks the chosen cell through setSelectedPosition instead.
		mediaGallery.setSelector(new ColorDrawable(0));
		mediaAdapter.notifyDataSetChanged();
		mediaGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int photoCount = report.getPhotoList().size();
				int soundCount = report.getSoundList().size();
				int videoCount = report.getVideoList().size();
				selectedPosition = position;
				mediaAdapter.setSelectedPosition(selectedPosition);
				mediaAdapter.notifyDataSetChanged();
				// Positions map onto the three lists in order. With 2 photos, 1 sound and 3
				// videos, position 4 fails < 2 and < 3 but passes < 6, so it becomes video index 4
				// - 3 = 1. A position past all three lists only updates the selection.
				if(position < photoCount)
				{
					try
					{
						FileUtil.viewPhoto(CaseDetailActivity.this, report.getPhotoList().get(position).getFile());
					} catch (NullPointerException e)
					{
						Logger.error(TAG, "click photo item", e);
					}
				} else if(position < photoCount + soundCount)
				{
					position -= photoCount;
					try
					{
						FileUtil.playSound(CaseDetailActivity.this, report.getSoundList().get(position).getFile());
					} catch (NullPointerException e)
					{
						Logger.error(TAG, "click sound item", e);
					}
				} else if(position < photoCount + soundCount + videoCount)
				{
					position -= photoCount + soundCount;
					try
					{
						FileUtil.playVideo(CaseDetailActivity.this, report.getVideoList().get(position).getFile());
					} catch (NullPointerException e)
					{
						Logger.error(TAG, "click video item", e);
					}
				}
			}
		});
		// A scratch PublicReportBO holding only the result media path, so the same MediaAdapter
		// and photo, sound and video list getters serve the result grid.
		PublicReportBO mediaReport = new PublicReportBO();
		mediaReport.setMediaPath(report.getDealMediaPath());
		dealMediaAdapter = new MediaAdapter(this,mediaReport, R.drawable.add_album);
		dealMediaGallery.setAdapter(dealMediaAdapter);
		dealMediaGallery.setSelector(new ColorDrawable(0));
		dealMediaAdapter.notifyDataSetChanged();
		dealMediaGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int photoCount = mediaReport.getPhotoList().size();
				int soundCount = mediaReport.getSoundList().size();
				int videoCount = mediaReport.getVideoList().size();
				MultimediaBO selectedMedia = null;
				// selectedPosition is shared by both grids and holds the cell last tapped in
				// either one.
				selectedPosition = position;
				dealMediaAdapter.setSelectedPosition(selectedPosition);
				dealMediaAdapter.notifyDataSetChanged();
				if(position < photoCount)
				{
					try
					{
						selectedMedia = mediaReport.getPhotoList().get(position);
					} catch (NullPointerException e)
					{
						Logger.error(TAG, "click photo item", e);
					}
				} else if(position < photoCount + soundCount)
				{
					position -= photoCount;
					try
					{
						selectedMedia = mediaReport.getSoundList().get(position);
					} catch (NullPointerException e)
					{
						Logger.error(TAG, "click sound item", e);
					}
				} else if(position < photoCount + soundCount + videoCount)
				{
					position -= photoCount + soundCount;
					try
					{
						// A video whose type is 100 leaves selectedMedia null, so tapping it opens nothing.
						if(mediaReport.getVideoList().get(position).getType()!=MultimediaBO.TYPE_DEFAULT){
						selectedMedia = mediaReport.getVideoList().get(position);
						}
					} catch (NullPointerException e)
					{
						Logger.error(TAG, "click video item", e);
					}
				}
				
				// Opening falls through three steps: FileUtil.isLocalFileExist on the path, then
				// File.exists on the same path, then a download from getHttpPath into that path.
				// The success listener opens the same File object.
				if (selectedMedia!=null)
				{
					String pathStr = selectedMedia.getFile();
					if (FileUtil.isLocalFileExist(pathStr))
					{
						FileUtil.openMedia(CaseDetailActivity.this, new File(pathStr));
					} else
					{
						//用于判断sd卡上的多媒体资源存不存在
						pathStr = selectedMedia.getFile();
						final File file = new File(pathStr);
						if(file.exists())
						{
							FileUtil.openMedia(CaseDetailActivity.this, file);
							Logger.debug(TAG, "file:" + file.getPath());
						} else
						{
							String mediaUrl = selectedMedia.getHttpPath();
							MediaDownloadTask task = new MediaDownloadTask(CaseDetailActivity.this);
							task.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener()
							{

								@Override
								public void doWhenDownloadSuccess()
								{
									FileUtil.openMedia(CaseDetailActivity.this, file);
								}
							});
							task.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener()
							{

								@Override
								public void doWhenDownloadFail()
								{
									Toast.makeText(CaseDetailActivity.this, "下载多媒体失败", Toast.LENGTH_SHORT).show();
								}
							});
							// Arguments are the source URL and then the destination path that the
							// success listener opens.
							task.execute(mediaUrl, pathStr);
						}
					}
				}
			}
		});	
		titleText.setText("详情");
		/**
		 * 根据信息类型进行相应调整
		 */
		if (report.getTypeID()==PublicReportBO.REPORT_TYPEID){
			locationLayout.setVisibility(View.VISIBLE);
			locationDescText.setText(report.getAnjianAddr());
			locationLayout.setOnClickListener(this);
			commentListLayout.setVisibility(View.VISIBLE);
			listTitleText.setText("办理经过");
			commentInputLayout.setVisibility(View.GONE);
			//开启异步任务
			new LoadProgressAsynTask().execute();			
		}else{
			locationLayout.setVisibility(View.GONE);
			if(SysConfig.getNowcitycode().equals("153")){
			commentListLayout.setVisibility(View.VISIBLE);	
			commentInputLayout.setVisibility(View.VISIBLE);
			listTitleText.setText("回复列表");
			// sendTimer is created only in this branch, where the comment input is visible. It is
			// started in sendDataAsyncTask.onPostExecute after a comment is accepted for review.
			sendTimer = new TimeCount(sendButton, "发送", "已发送", 10000, 1000);
			initComments();
			}else{
			commentListLayout.setVisibility(View.GONE);
			commentInputLayout.setVisibility(View.GONE);
			}
		}
		// In DB-data mode the like is kept locally. The label shows the count read before
		// setNewsGood plus one, so a stored count of 4 shows "赞(5)". Otherwise a phone number is
		// required, the like goes to sendDataAsyncTask, and hasGivenGood is set later in its
		// onPostExecute.
		goodButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!hasGivenGood)
				{
					if(SysConfig.isDBdata())
					{
						if (report != null)
						{
							int newsID = report.getReportID();
							Toast.makeText(CaseDetailActivity.this, "赞+1", Toast.LENGTH_SHORT)
									.show();
							String title = String.format("赞(%d)", HomeNewsDAO.getNewsGoodCount(newsID) + 1);
							// 将新闻id和点赞提交到手机数据库
							HomeNewsDAO.setNewsGood(newsID);
							hasGivenGood=true;
							goodButton.setText(title);
						}
					} else
					{
						InfoPersonalBO asset = InfoPersonalDAO.queryCurinfoPersonal();
						if (asset.getTelPhone() != null
								&& !"".equalsIgnoreCase(asset.getTelPhone()))
						{
							// 将新闻id和点赞提交到服务器数据库
							try
							{
								// Uses caseId, which equals report.getReportID() when the intent
								// held a valid report, and "" as content because a like has no
								// text.
								actionTask = new sendDataAsyncTask(caseId, ActionType.GIVE_GOOD,asset.getTelPhone(),"");
								actionTask.execute();
							} catch (Exception ex)
							{

								Log.e(TAG, "");
							}
						} else
						{
							Toast.makeText(CaseDetailActivity.this, "亲,去个人中心填写完手机号才能赞哦",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else
				{
					Toast.makeText(CaseDetailActivity.this, "您已经赞过这条案件了",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Three conditions must hold before sending: the current personal info must have a
		// non-empty phone, the trimmed text must be non-empty, and hasCommented must be false.
		// hasCommented becomes true only when the server answers "already".
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				InfoPersonalBO asset = InfoPersonalDAO.queryCurinfoPersonal();
				if (asset.getTelPhone() != null
						&& !"".equalsIgnoreCase(asset.getTelPhone()))
				{
					// Trimming means text made only of spaces counts as empty and shows the
					// fill-in prompt.
					String commContent = commentEdit.getText().toString().trim();
					if (commContent.equals(""))
					{
						Toast.makeText(CaseDetailActivity.this, "请先填写评论内容!",
								Toast.LENGTH_SHORT).show();
					} else if (!hasCommented)
					{
						try
						{
							actionTask = new sendDataAsyncTask(caseId, ActionType.COMMENT,asset.getTelPhone(),commContent);
							actionTask.execute();
						} catch (Exception ex)
						{
							Logger.error(TAG,
									"发表评论发生异常，" + ex.getMessage(), ex);
							Log.e(TAG, "");
						}
					} else
					{
						Toast.makeText(CaseDetailActivity.this, "您已经评论过这条案件了",
								Toast.LENGTH_SHORT).show();
					}
				} else
				{
					Toast.makeText(CaseDetailActivity.this, "亲,去个人中心填写完手机号才能发表评论哦",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Starts refreshTask for the first page, then registers the touch and step-load handlers that
	 * append later pages into commList.
	 */
	@SuppressWarnings("unchecked")
	private void initComments()
	{
		/**回复列表数据汇总*/
		refreshTask = new refreshCommentsTask();
		refreshTask.execute();
		commentsListView.setListViewOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Stops the outer ScrollView from intercepting the gesture so the inner list can
				// scroll. Returning false lets the list still handle the event itself.
				scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}

		});
		/** 设置分页加载对象 */
		commentsListView.setStepLoadEvents(new StepLoadListViewNoScroll.StepLoadEvents()
		{
			// In DB-data mode the page index and size go straight to getCommsFromDB. Otherwise the
			// server page is (pageIndex + 1) / pageSize + 1 in integer division: pageIndex 0 with
			// size 10 gives 1, and pageIndex 10 gives 2. An exception is logged and returns null.
			@Override
			public Object LoadAction(int pageIndex, int pageSize)
			{
				Hashtable<String, Object> disResult = null;
				try
				{
					if (SysConfig.isDBdata())
					{
						disResult = NewsCommDAO.getCommsFromDB(pageIndex, pageSize);
					} else
					{
						NewsCommDAO asset = new NewsCommDAO();
						disResult = asset.getCommsFromServivce(1, report.getReportID(), (pageIndex + 1)/ pageSize + 1, pageSize);
					}
				} catch (Exception e)
				{
					Logger.error(TAG, "[LoadAction]" + e.getMessage(), e);
				}
				return disResult;
			}
			// A null result returns false, and so does an empty "result" list. Rows from a
			// non-empty list are appended to commList and the adapter is handed the whole list. An
			// exception inside this block is logged and still returns true.
			@SuppressWarnings("unchecked")
			@Override
			public boolean DealLoadResult(Object resultObj)
			{
				boolean bPass = false;
				if(resultObj == null)
				{
					bPass = false;
				} else
				{
					ArrayList<BaseCommBO> curList = (ArrayList<BaseCommBO>) ((Hashtable<String, Object>) resultObj).get("result");
					try
					{
						if(curList.size() > 0)
						{
							if(curList != null)
							{
								for(int i = 0; i < curList.size(); i++)
								{
									commList.add(curList.get(i));
								}
							}
							commAdapter.setListData(commList);
							bPass = true;
						} else
						{
							bPass = false;
						}
					} catch (Exception e)
					{
						Logger.error(TAG, "[DealLoadResult]" + e.getMessage(), e);
						bPass = true;
					}
				}
				return bPass;
			}
		});
	}
	
	/** 隐藏输入键盘 **/
	private void hideKeyboard()
	{
		// Uses the ScrollView's window token with HIDE_NOT_ALWAYS. It is called after a comment is
		// accepted.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive())
		{
			imm.hideSoftInputFromWindow(scrollView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Shared handler for the back button and the location row. The row is registered only for
	 * report-type cases.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			/** 返回 */
			case R.id.info_news_backButton:
				finish();
				break;
			/** 地图 */
			case R.id.locationLL:
				if(report != null)
				{
					Intent it = new Intent();
					it.setClass(this, AMapChooseLocationActivity.class);
					// Coordinates are stored as degrees times 1E6, for example 30.5 is held as
					// 30500000. They are only converted when both are positive, and the converted
					// values are kept in local variables.
					double lat = report.getLatitude();
					double lng = report.getLongitude();
					if(lat > 0 && lng > 0)
					{			
						// BD09经纬度转GCJ02经纬度
								double[] baiduGZLgt = GpsCoordUtil.bd09_To_Gcj02(lat / 1E6, lng / 1E6);
								lat = baiduGZLgt[0] * 1E6;
								lng = baiduGZLgt[1] * 1E6;
					}
					// The (int) cast truncates: 30.123456789 degrees becomes 30123456.789 and is
					// sent as "30123456". The address rides along as the third element.
					it.putExtra("location", new String[]
					{ "" + (int) lat, "" + (int) lng, report.getAnjianAddr() });
					it.putExtra("mapModel", AMapChooseLocationActivity.MAP_MODEL_VIEWLOC);
					startActivity(it);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so no toast or view
	 * change from a like or comment runs after destroy.
	 */
	@Override
	public void onDestroy()
	{
		if(sendTask != null && !sendTask.isCancelled())
		{
			sendTask.cancel(true);
			sendTask = null;
		}
		if(actionTask != null && !actionTask.isCancelled())
		{
			actionTask.cancel(true);
			actionTask = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	
	/** 加载跟踪进度函数异步任务 */
	public class LoadProgressAsynTask extends AsyncTask<Object, Object, ArrayList<RecordProcessBO>>
	{
		/**
		 * Shows the loading indicator on the UI thread before the steps are fetched.
		 */
		@Override
		protected void onPreExecute() 
		{			
			loadingProgress.setVisibility(View.VISIBLE);
		}
		
		/**
		 * A null result shows the load-failed text, and an empty list shows the no-data text.
		 * Otherwise a ProcessesListAdapter goes onto the inner list view that comment mode uses
		 * for replies.
		 */
		@Override
		protected void onPostExecute(ArrayList<RecordProcessBO> infoResult) 
		{
			loadingProgress.setVisibility(View.GONE);
			if (infoResult==null){
				loadFailText.setText("数据加载失败");	
				loadFailText.setVisibility(View.VISIBLE);
			}else if (infoResult.size()<1){
				loadFailText.setText("当前还没有数据");
				loadFailText.setVisibility(View.VISIBLE);
			}else{
				loadFailText.setVisibility(View.GONE);
				processAdapter=new ProcessesListAdapter(CaseDetailActivity.this, infoResult);
				commentsListView.getListView().setAdapter(processAdapter);
			}
		}
		
		/**
		 * Fetches the handling steps for this report ID off the UI thread.
		 */
		@Override
		protected ArrayList<RecordProcessBO> doInBackground(Object... arg0)
		{	
			return RecordProcessesDAO.getPublicProcessList(report.getReportID());
		}
	}
	
	/** 点赞、评论异步任务 */
	public class sendDataAsyncTask extends AsyncTask<Object, Object, Object>
	{

		/**
		 * Defaults used only by the no-argument constructor, which also leaves content null.
		 */
		private int    reportId    = 0;
		private int    actionType  = 1;
		private String userPhone   = "";
		private String content;

		public sendDataAsyncTask()
		{

		}

		/**
		 * tag is the report ID and opt is an ActionType constant that picks like or comment
		 * handling in onPostExecute.
		 */
		public sendDataAsyncTask(int tag, int opt, String phone,String content)
		{
			reportId = tag;
			actionType = opt;
			userPhone = phone;
			this.content=content;
		}

		/**
		 * Likes and comments use the same call, with the constant 1 first and content "" for
		 * likes.
		 */
		@Override
		protected Object doInBackground(Object... arg0)
		{
			return HomeNewsDAO.setNewsInfoByService(1, reportId, actionType, userPhone,content);
		}

		/**
		 * Results are told apart by toString: "already", "empty" or any other non-null value as
		 * success. Each branch also needs the activity's actionTask field set and not cancelled,
		 * and that field holds the most recently started like or comment task.
		 */
		@Override
		protected void onPostExecute(Object obj)
		{
			// For likes, a null or unknown result is logged as a failure but still sets
			// hasGivenGood. "empty" leaves it false so the user can retry after adding a phone. On
			// success the label is redrawn only in DB-data mode.
			if(actionType == ActionType.GIVE_GOOD)
			{
				if(obj != null && !obj.toString().equals("already")
						&& !obj.toString().equals("empty") && actionTask != null
						&& !actionTask.isCancelled())
				{
					Logger.info(TAG, "案件" + reportId + "赞已处理"
							+ obj.toString());
					if(report != null && actionType == ActionType.GIVE_GOOD && goodButton != null)
					{
						int newsID = report.getReportID();
						Toast.makeText(CaseDetailActivity.this, "赞+1",
								Toast.LENGTH_SHORT).show();
						String title = "";
						if(SysConfig.isDBdata())
						{
							title = String.format("赞(%d)",
									HomeNewsDAO.getNewsGoodCount(newsID) + 1);
							goodButton.setText(title);
						}
						
						hasGivenGood = true;
					}
				} else if(obj != null && obj.toString().equals("already") && actionTask != null
						&& !actionTask.isCancelled())
				{
					Toast.makeText(CaseDetailActivity.this, "您已经赞过这条案件了",
							Toast.LENGTH_SHORT).show();
					hasGivenGood = true;
				} else if(obj != null && obj.toString().equals("empty") && actionTask != null
						&& !actionTask.isCancelled())
				{
					Toast.makeText(CaseDetailActivity.this, "亲,去个人中心填写完手机号才能赞哦",
							Toast.LENGTH_SHORT).show();
				} else if(actionTask != null && !actionTask.isCancelled())
				{
					Logger.error(TAG, "案件" + reportId + "赞处理失败");
					hasGivenGood = true;
				}
			}
			// Comment success compares "already" and "empty" exactly but "refresh" ignoring case.
			// "refresh" reloads the list at once, and any other success string clears the box,
			// starts sendTimer and says the comment awaits review.
			if(actionType == ActionType.COMMENT)
			{
				if(obj != null && !obj.toString().equals("already") &&
						!obj.toString().equals("empty") && actionTask != null
						&& !actionTask.isCancelled())
				{
					Logger.info(TAG, "案件" + reportId + "评论已处理"
							+ obj.toString());
					if("refresh".equalsIgnoreCase(obj.toString())){
					//说明此评论立即通过了，刷新此评论列表
					refreshTask = new refreshCommentsTask();
					refreshTask.execute();
					commentEdit.setText("");
					}else{
					commentEdit.setText("");
					sendTimer.start();
					Toast.makeText(CaseDetailActivity.this, "评论已提交，审核通过后将显示在评论列表", Toast.LENGTH_SHORT).show();
					}
					hideKeyboard();
				} else if(obj != null && obj.toString().equals("already") && actionTask != null
						&& !actionTask.isCancelled())
				{
					Toast.makeText(CaseDetailActivity.this, "您已经评论过这条案件了",
							Toast.LENGTH_SHORT).show();
					hasCommented = true;
				} else if(obj != null && obj.toString().equals("empty") && actionTask != null
						&& !actionTask.isCancelled())
				{
					Toast.makeText(CaseDetailActivity.this, "亲,去个人中心填写完手机号才能评论哦",
							Toast.LENGTH_SHORT).show();
				} else if(actionTask != null && !actionTask.isCancelled())
				{
					Logger.error(TAG, "案件" + reportId + "评论处理失败");

				}
			}
		}
	}
	
	/**回复列表数据刷新任务 */
	public class refreshCommentsTask extends AsyncTask<Object, Object, Hashtable<String, Object>>
	{
		/**
		 * Shows the loading indicator before the first page is fetched.
		 */
		@Override
		protected void onPreExecute()
		{
			loadingProgress.setVisibility(View.VISIBLE);
		}

		/**
		 * Requires "bPass" to be Boolean.TRUE. A non-empty "result" list replaces commList with a
		 * shallow clone, and an empty or missing one leaves commList as it was. Any other answer
		 * sets commList to null and shows the load-failed text. The adapter and total count are
		 * replaced only when commList has rows.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Hashtable<String, Object> resultObj)
		{
			if(resultObj != null && Boolean.TRUE.equals(resultObj.get("bPass")))
			{

				ArrayList<BaseCommBO> curList = (ArrayList<BaseCommBO>) resultObj.get("result");
				if(curList != null)
				{
					if(curList.size() > 0)
					{
						commList = (ArrayList<BaseCommBO>) curList.clone();
					}
				}
			} else
			{
				commList = null;
			}
			loadingProgress.setVisibility(View.GONE);
			if(commList == null)
			{
				loadFailText.setText("数据加载失败");
				loadFailText.setVisibility(View.VISIBLE);
			} else
			{
				if(commList.size() < 1)
				{
					loadFailText.setText("当前还没有数据");
					loadFailText.setVisibility(View.VISIBLE);
				} else
				{
					loadFailText.setVisibility(View.GONE);
				}
			}
			if(commList != null)
			{
				if(commList.size() > 0)
				{
					commentsListView.setTotalNum(NewsCommDAO.getTotalComms());
					commAdapter = new NewsCommAdapter(CaseDetailActivity.this, commList);
					commentsListView.getListView().setAdapter(commAdapter);
				}
			}
		}

		/**
		 * In DB-data mode this returns null, which onPostExecute shows as a load failure.
		 * Otherwise it fetches server page 1 with 10 rows for this report.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected Hashtable<String, Object> doInBackground(Object... arg0)
		{
			Hashtable<String, Object> aResult = null;

			if(SysConfig.isDBdata())
			{
				return aResult;
			} else
			{
				NewsCommDAO asset = new NewsCommDAO();
				aResult = asset.getCommsFromServivce(1, report.getReportID(), 1, 10);
			}
			return aResult;
		}
	}
}
