/*
 * Shows one volunteer activity passed in the starting Intent, lets the user like it, join it or
 * open the comment screen, and pages its comments in below the details. onCreate reads the
 * activity, binds the fields and loads the first comment page; later pages are fetched when a drag
 * reaches the bottom of the scroll view. Like and join run in OptActivityAsynTask and update the
 * views on success. Comments load in LoadActCommentsTask, which shares the comments list, the
 * loadingComments flag and nextCommentStart with the outer class. A refresh broadcast, or the
 * shared CacheUtil refresh flag checked in onResume, reloads the first page.
 */
package cn.com.pelrara.publicinspect.volunteer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.BaseCommBO;
import cn.com.pelrara.publicinspect.home.NewsCommAdapter;
import cn.com.pelrara.publicinspect.util.cache.CacheUtil;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListViewNoScroll;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 志愿者活动详情页面
 * */
public class VolActDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Registered in onCreate only when an activity was supplied; onDestroy unregisters it only if
	 * it was created.
	 */
	private BroadcastReceiver refreshReceiver;
	/**
	 * 1-based index of the next comment page to request; set after each page that returned
	 * comments.
	 */
	private int nextCommentStart;
	
	private Button backButton;
	
	private TextView titleText;
	
	private ImageView shareImage;
	
	private ScrollView scrollView;
	
	/**
	 * 活动名称
	 */
	private TextView nameText;
	
	/**
	 * 活动地址
	 */
	private TextView addrText;
	
	/**
	 * 活动时间
	 */
	private TextView timeText;
	
	/**
	 * 报名截至时间
	 */
	private TextView actTimeText;
	
	/**
	 * 已报名人数/需要人数
	 */
	private TextView joinNumText;
	
	/**
	 * 点赞人数
	 */
	private TextView likeNumText;
	
	/**
	 * 是否点赞
	 */
	private ImageView likeImage;
	
	/**
	 * 活动描述 
	 */
	private TextView descText;
	
	/**
	 * 主办方
	 */
	private TextView organizerText;

	/**
	 * 点赞的layout部分
	 * */
	private LinearLayout likeLayout;

	/**
	 * 评论信息的layout
	 * */
	private LinearLayout commentInfoLayout;

	/**
	 * 参与评论的按钮
	 *  */
	private TextView commentEditText;

	/**
	 * 参与评论的布局
	 * */
	private LinearLayout toCommentLayout;

	/**
	 * 报名按钮
	 * */
	private TextView joinButton;
	
	private ProgressBarWithText loadingProgress;
	
	private TextView loadFailText;
	
	private StepLoadListViewNoScroll commentList;
	
	private NewsCommAdapter commentAdapter;
	
	private VolActBO activity;
	
	private String logTag = "[VolActDetailActivity]";
	
	/**
	 * Comments per request; a request asks for indexes start to start+pageSize-1, so 1 to 10, then
	 * 11 to 20.
	 */
	private int pageSize = 10;
	private ArrayList<BaseCommBO> comments = new ArrayList<BaseCommBO>();
	
	/**是否正在加载评论*/
	private boolean loadingComments = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volact_detail);
		initViews();
		loadIntentData();
		// finish() in loadIntentData does not stop onCreate, so this return keeps bindData from
		// using a null activity and leaves the receiver unregistered.
		if (activity == null) {
			return;
		}
		bindData();
		registerRefreshReceiver();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.volact_detail_back);
		titleText = (TextView) findViewById(R.id.volact_detail_title);
		shareImage = (ImageView) findViewById(R.id.volact_detail_share);
		scrollView = (ScrollView) findViewById(R.id.volact_detail_scrollview);
		
		nameText = (TextView) findViewById(R.id.volact_detail_name);
		addrText = (TextView) findViewById(R.id.volact_detail_addr);
		timeText = (TextView) findViewById(R.id.volact_detail_time);
		actTimeText = (TextView) findViewById(R.id.volact_detail_acttime);
		joinNumText = (TextView) findViewById(R.id.volact_detail_joinnum);
		likeNumText = (TextView) findViewById(R.id.volact_detail_likenum);
		likeImage = (ImageView) findViewById(R.id.volact_detail_ivlike);
		descText = (TextView) findViewById(R.id.volact_detail_desc);
		organizerText = (TextView) findViewById(R.id.volact_detail_orginizor);
		
		loadingProgress = (ProgressBarWithText) findViewById(R.id.comms_list_data_overtimepross);
		loadFailText = (TextView) findViewById(R.id.comms_load_data_fail);
		commentInfoLayout = (LinearLayout) findViewById(R.id.comment_info_ll);
		
		commentList = (StepLoadListViewNoScroll) findViewById(R.id.comments_list_listview);
		commentList.getListView().setDivider(getResources().getDrawable(R.drawable.vote_divide));
		commentList.getListView().setDividerHeight(PublicInspectApp.dip2px(1));
		
		likeLayout = (LinearLayout) findViewById(R.id.volact_detail_likell);
		toCommentLayout = (LinearLayout) findViewById(R.id.volact_detail_toComment);
		commentEditText = (TextView) findViewById(R.id.comms_edit_text);
		joinButton = (TextView) findViewById(R.id.volact_detail_join);
	}

	private void loadIntentData() {
		activity = (VolActBO) getIntent().getSerializableExtra("actBO");
		
		if(activity==null){
			Toast.makeText(this, "传入参数错误", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Cleared here because bindData already loads the first comment page, so the onResume that
		// follows onCreate does not load it a second time.
		CacheUtil.isNeedRefreshActComm = false;
	}
	
	/**
	 * 刷新评论草稿
	 * */
	private void refreshDraft() {
		if(activity != null) {
			// Drafts are looked up by activity ID; onResume calls this again so the comment box
			// text is updated each time the screen comes back.
			String content = CacheUtil.volCommDraftCache.get(activity.getVolActID());
			if(content != null && !"".equals(content)) {
				commentEditText.setText("[草稿]" + content);
			}
			else {
				commentEditText.setText("我也有话要说...");
			}
		}
	}

	private void bindData() {
		backButton.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		
		likeLayout.setOnClickListener(this);
		toCommentLayout.setOnClickListener(this);
		joinButton.setOnClickListener(this);
		
			nameText.setText(activity.getVolActName());
			addrText.setText("活动地址："+activity.getAddress());
			timeText.setText("活动时间："+activity.getStartTime()+"至"+activity.getEndTime());
			actTimeText.setText("报名截至："+activity.getActivityTime());
			// 参与活动的人数为0,即为不限
			String maxJoinNumStr = activity.getPeopleNum() <= 0 ? "无限制" : activity.getPeopleNum() + "";
			joinNumText.setText(activity.getJoinPeopleNum() + "/" + maxJoinNumStr);
			likeNumText.setText(activity.getLikeNum()+"");
			descText.setText(activity.getVolActDesc());
			
			organizerText.setText("主办方：" + (activity.getOriginator() == null ? "" : activity.getOriginator()));
			
			// 已经报名了
			if (activity.getStatus() > 1) {
				joinButton.setText("已报名");
				joinButton.setClickable(false);
				joinButton.setEnabled(false);
			}
			// 设置是否点赞
			if(activity.getIsMeLike() == 0) {
				likeImage.setBackgroundResource(R.drawable.v2_notlike);
			}
			else {
				likeImage.setBackgroundResource(R.drawable.v2_like);
			}
			// 加载草稿
			refreshDraft();
		// 加载评论数据
		loadFirstComments();
		
		// 滚动监听事件
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the scroll view still handle the touch; the bottom check
				// runs on every move event, and the guards in loadMoreComments keep repeated calls
				// from starting parallel loads.
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
					// 滚动到底部
					int scrollY = v.getScrollY();
					int height = v.getHeight();// ScrollView组件的高度
					int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();// 滚动控件的整高或者说全部内容的高度
					if (scrollY == 0) {
						// 滑动到了顶端
						System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
					}
					// Bottom counts only when the offset plus the visible height equals the
					// content height exactly, e.g. 1200 + 800 == 2000.
					if ((scrollY + height) == scrollViewMeasuredHeight) {
						// 加载更多
						loadMoreComments();
					}
					break;
				}
				return false;
			}

		});

		commentList.setListViewOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the comment list stop the outer scroll view from taking over the
				// gesture, so the list receives its own moves.
				scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
	}

	/**加载更多评论
	 * */
	private void loadMoreComments() {
		// Skips while a comment load is running, and asks for more only while fewer comments are
		// held than the total the list was given with the first page.
		if(loadingComments) { return; }
		if(comments!=null&&comments.size() < commentList.getTotalNum()) {
			loadComments(nextCommentStart, false);
		}
	}

	/**第一次加载评论*/
	private void loadFirstComments() {
		// Always restarts at index 1 and shows the progress view; the task then replaces the list
		// and adapter.
		loadComments(1, true);
	}
	
	private void loadComments(int start, boolean loadFirst) {
		LoadActCommentsTask task = new LoadActCommentsTask(start, loadFirst);
		task.execute();
	}

	/**
	 * 注册刷新消息广播
	 */
	private void registerRefreshReceiver() {
		IntentFilter intent = new IntentFilter();
		// The same action string is checked again in onReceive; any such broadcast reloads the
		// first comment page.
		intent.addAction("cn.com.pelrara.publicinspect.REFRESH_PELRARA_MSG");
		
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 接收到刷新消息的广播，自动刷新评论
				if("cn.com.pelrara.publicinspect.REFRESH_PELRARA_MSG".equals(intent.getAction())) {
					loadFirstComments();
				}
			}
		};
		
		registerReceiver(refreshReceiver, intent);
	}

	/**
	 * 控件点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.volact_detail_back:
			this.finish();
			break;
		case R.id.volact_detail_likell:
			// 点赞
			likeActivity();
			break;
		case R.id.volact_detail_join:
			joinActivity();
			break;
		case R.id.volact_detail_toComment:
			Intent intent = new Intent(this, VolActCommActivity.class);
			// Only the activity ID is passed to the comment screen.
			intent.putExtra("volActID", activity.getVolActID());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 点赞
	 * */
	private void likeActivity() {
		OptActivityAsynTask asyn = new OptActivityAsynTask(this, 2);
		asyn.execute();
	}

	/**
	 * 报名
	 * */
	private void joinActivity() {
		// 报名操作
		OptActivityAsynTask asyn = new OptActivityAsynTask(this, 1);
		asyn.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 刷新评论草稿
		refreshDraft();
		
		// 需要时刷新评论
		if(CacheUtil.isNeedRefreshActComm){
			loadFirstComments();
		}
	}

	/**
	 * 当Activity 从内存中销毁之前，去掉注册
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
	}
	
	/**
	 * 点赞报名局部异步工作类
	 * 
	 * */
	public class OptActivityAsynTask extends AsyncTask<Object, Object, CommonResult> {

		/**
		 * Chosen by the constructor from the type; both stay null for types other than 1 and 2.
		 */
		private String successMessage = null;
		private String failMessage = null;

		private Activity context;
		private XProgressDialog progressDialog;

		private int optType;

		/**
		 * 报名或者点赞具体工作类，type: 1：报名 2：点赞
		 */
		public OptActivityAsynTask(Activity context, int type) {
			this.context = context;
			this.optType = type;
			if(optType==1){
				//报名操作
				successMessage = "报名成功！";
				failMessage = "报名失败！";
			}
			else if(optType==2){
				//点赞操作
				successMessage = "点赞成功！";
				failMessage = "点赞失败！";
			}
		}

		/**
		 * 异步工作之前显示提示
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = new XProgressDialog(context, R.style.xprogressdialog);
            progressDialog.setMessage("进行中...");
            progressDialog.show();
		}

		/**
		 * 异步工作之后进行提示
		 */
		@Override
		protected void onPostExecute(CommonResult result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// On success the views change only while this screen is not finishing; a failure is
			// still shown as a toast with the error text from the result.
			if (result.getErrorCode() == CommonResult.CODE_SUCCESS && !context.isFinishing()) {
					if (successMessage != null && !"".equals(successMessage)) {
						Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
					}
					//根据不同的type值进行不同的操作
					if(optType==1){
						// Removing the click listener leaves the button enabled but makes further
						// taps do nothing.
						joinButton.setText("已报名");
						//防止重复报名
						joinButton.setOnClickListener(null);
					}
					else if(optType==2){
						// 如果已经点赞
						if(activity.getIsMeLike() == 1) {
							// Like state toggles locally after a successful call, with the count
							// moved to match, e.g. 5 while liked becomes 4 while not liked;
							// isMeLike values other than 0 and 1 change nothing.
							activity.setIsMeLike(0);
							likeImage.setBackgroundResource(R.drawable.v2_notlike);
							// 取消点赞后，相关数值-1
							int likeNum = activity.getLikeNum() - 1;
							activity.setLikeNum(likeNum);
							likeNumText.setText(likeNum+"");
						}
						// 如果没有点赞
						else if(activity.getIsMeLike() == 0) {
							activity.setIsMeLike(1);
							likeImage.setBackgroundResource(R.drawable.v2_like);
							int likeNum = activity.getLikeNum() + 1;
							activity.setLikeNum(likeNum);
							likeNumText.setText(likeNum+"");
						}
					}
			} else if (result.getErrorCode() != CommonResult.CODE_SUCCESS) {
				Toast.makeText(context, failMessage + "错误原因：" + result.getErrorDesc(),
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 执行异步工作
		 */
		@Override
		protected CommonResult doInBackground(Object... arg0) {
			CommonResult result;
			// Any type other than 1 takes the like branch; both calls pass the activity ID and 1.
			if(optType==1){
				//报名操作
				result = VolActDAO.partInVolActivity(activity.getVolActID(),1);
			}
			else{
				//点赞操作
				result = VolActDAO.modifyLikeNum(activity.getVolActID(), 1);
			}
			return result;
		}
	}
	
	public class LoadActCommentsTask extends AsyncTask<Object, Object, Hashtable<String, Object>>{
		private int startIndex;
		private boolean showLoading;
		
		public LoadActCommentsTask(int start, boolean loadFirst) {
			this.startIndex = start;
			this.showLoading = loadFirst;
		}
		
		@Override
		protected void onPreExecute() {
			if(showLoading) {
				loadingProgress.setVisibility(View.VISIBLE);
			}
			// Set on the UI thread before the background call, so loadMoreComments ignores further
			// bottom hits until onPostExecute clears it.
			loadingComments = true;
		}

		@Override
		protected Hashtable<String, Object> doInBackground(Object... params) {
			// Requests comments startIndex to startIndex+pageSize-1 for this activity, e.g. 11 to
			// 20 for startIndex 11.
			return VolActDAO.getActCommListFromServivce(startIndex, startIndex+pageSize-1,activity.getVolActID());
		}


		@Override
		protected void onPostExecute(Hashtable<String, Object> result) {
			ArrayList<BaseCommBO> articleComm = null;
			// The result table must carry a Boolean under bPass; the list under result is cloned
			// so later edits to comments do not change the table's list.
			boolean bPass = (Boolean) result.get("bPass");
			// 如果执行通过
			if (bPass) {
				@SuppressWarnings("unchecked")
				ArrayList<BaseCommBO> tempArrayList = (ArrayList<BaseCommBO>) result.get("result");
				if (tempArrayList != null && tempArrayList.size() > 0) {
					articleComm = (ArrayList<BaseCommBO>) tempArrayList.clone();
				}
			}
			
			if (showLoading){
				loadingProgress.setVisibility(View.GONE);
				// articleComm is null both when the call fails and when it returns no comments, so
				// on the first page either case shows the failure text.
				if (articleComm == null){
					loadFailText.setText("数据加载失败");
					loadFailText.setVisibility(View.VISIBLE);
				}
				else if (articleComm.size() < 1){
					loadFailText.setText("当前还没有数据");
					loadFailText.setVisibility(View.VISIBLE);
				}
				else {
					loadFailText.setVisibility(View.GONE);
				}
			}
			
			if(articleComm != null && articleComm.size() > 0) {
				// A first-page load replaces the list and adapter and takes the total from
				// VolActDAO; a later page is appended to the same list and handed to the adapter
				// again.
				if(showLoading) {
					comments = articleComm;
					commentList.setTotalNum(VolActDAO.getTotalCommNum());
					commentAdapter = new NewsCommAdapter(VolActDetailActivity.this, comments);
					commentList.getListView().setAdapter(commentAdapter);
				}
				else {
					if(articleComm != null) {
						for(int i = 0; i < articleComm.size(); i++){
							comments.add(articleComm.get(i));
						}
					}
					commentAdapter.setListData(comments);
				}
			}
			
			//如果需要刷新评论
			if(CacheUtil.isNeedRefreshActComm){
				// Clearing the shared flag here stops onResume from reloading again once this load
				// has finished.
				CacheUtil.isNeedRefreshActComm = false;
			}
			loadingComments = false;
			// The start advances by pageSize only when the page returned comments, so an empty or
			// failed page is requested again.
			if (articleComm != null && articleComm.size() > 0) {
				// For example, a page requested from 11 sets the next start to 21.
				nextCommentStart = startIndex + pageSize;
			}
		}
		
	}
}
