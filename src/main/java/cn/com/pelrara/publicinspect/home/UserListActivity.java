/*
 * Shows a points ranking screen: on create it starts a paged list download sorted by "mark desc"
 * and, separately, fills a header line with the current user's own rank and points. The list runs
 * through DownloadUserTask, which starts a first DownloadAsyncTask for page 1 of 10 rows and
 * registers StepLoadEvents so StepLoadListView can fetch later pages and append them to the shared
 * userList. The header uses the record from InfoPersonalDAO.queryCurinfoPersonal(). When
 * SysConfig.isDBdata() is true it shows the record's ranking and mark; otherwise
 * DownloadUserInfoAsyncTask asks the server for a one-row page filtered by phone number. Server
 * requests pass userTypeId, read from the launching intent.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity
{
	private static String logTag = "[UserListActivity]";
	private static UserListActivity instance = null;
	public static List<UserBO> mListUser = new ArrayList<UserBO>();
	protected ProgressDialog dialog;
	private ProgressBarWithText markProgress;
	private ProgressBarWithText listProgress;
	private TextView listPrompt;
	private TextView markPrompt;
	private String telPhone;

	protected StepLoadListView lstvUsers;
	
	/** 是否点击了分页请求，防止重复执行异步操作 */
	protected boolean isDownLoading = false;
	/**
	 * Read only by a refresh-mode DownloadAsyncTask, where a true value shows a one-time "data
	 * refreshed" toast and is then set back to false.
	 */
	protected boolean isShowSuccessTip = false;
	// 用户列表
	private ArrayList<UserBO> userList = null;
	/**
	 * Rebuilt over userList on each non-refresh load; DealLoadResult appends later pages into that
	 * same list object, so the adapter sees them without being replaced.
	 */
	private UserListAdapter adapter = null;
	// 个人信息
	private InfoPersonalDAO personalDao = new InfoPersonalDAO();
	private InfoPersonalBO personalBo = new InfoPersonalBO();
	
	/** 是志愿者的类型  */
	private int userTypeId = 0;
	public static UserListActivity getInstance(){
		if(instance==null)
			instance=new UserListActivity();
		return instance;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_list);
		lstvUsers = (StepLoadListView) findViewById(R.id.user_list_listview);
		// A fully transparent colour (alpha 0) with height 1 leaves a one-pixel gap between rows
		// instead of a visible line.
		lstvUsers.getListView().setDivider(new ColorDrawable(0x00000000));//分割线颜色
		lstvUsers.getListView().setDividerHeight(1);//分割线高度
		this.markProgress=(ProgressBarWithText)findViewById(R.id.user_mark_pross);
		this.markPrompt=(TextView)findViewById(R.id.user_mark_prompt);
		this.listProgress=(ProgressBarWithText)findViewById(R.id.user_list_pross);
		this.listPrompt=(TextView)findViewById(R.id.user_list_prompt);
		// Defaults to 0 when the intent has no "userTypeID" extra.
		userTypeId = getIntent().getIntExtra("userTypeID", 0);
		// The sort string is passed unchanged to UserDAO.getUserListData for both the list request
		// and the header request.
		startDownloadUserTask("mark desc");
		Button btnBack = (Button) findViewById(R.id.user_list_btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
	}
	
	/**
	 * Starts the list download first, then works out the header text from the personal record.
	 */
	public void startDownloadUserTask(String sortOrder)
	{
		new DownloadUserTask(sortOrder).start();
		this.personalBo =  InfoPersonalDAO.queryCurinfoPersonal(); 
		if(personalBo!=null)
			this.telPhone=personalBo.getTelPhone();
		// A missing or empty phone counts as not bound; when personalBo is null, telPhone keeps
		// its previous value, which is null on the first call.
		if (this.telPhone == null || this.telPhone.equals(""))
		{
			markProgress.setVisibility(View.GONE);
			markPrompt.setText("您还未绑定个人信息，\n请在个人信息中进行设置。");
		}else
		{
			// In DB-data mode the header uses the stored ranking and mark directly and makes no
			// network call.
			if(SysConfig.isDBdata()){
				markProgress.setVisibility(View.GONE);
				markPrompt.setText("您排在第" + personalBo.getRanking() + "名,拥有积分" + personalBo.getMark()
						+ "分。"); 
			}
			else
				new DownloadUserInfoAsyncTask(sortOrder, telPhone).execute();
		}
	}
	
	// 下载用户积分信息
	public class DownloadUserInfoAsyncTask extends AsyncTask<Object, Object, Object> 
	{
		private UserDAO dao;
		private String sortOrder;
		private String telPhone;
		public DownloadUserInfoAsyncTask(String sortOrder,String telPhone) 
		{
			this.sortOrder = sortOrder;
			this.telPhone = telPhone;
		}
		
		@Override
		protected void onPreExecute()
		{
			listProgress.setVisibility(View.VISIBLE);
			dao = new UserDAO();
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... params)
		{
			// Asks for page 1 with page size 1, filtered by phone number; onPostExecute treats row
			// 0 as the user's own entry and shows its getPos() and getCurMark().
			return dao.getUserListData(sortOrder, 1, 1, telPhone, userTypeId);		
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			markProgress.setVisibility(View.GONE);
			ArrayList<UserBO> userList = (ArrayList<UserBO>) result;
			// A null result is shown as a failed request and an empty list as no data, each with
			// its own message.
			if (userList == null)
			{
				markPrompt.setText("获取个人积分信息失败");

			} else if (userList.size() == 0)
			{
				markPrompt.setText("暂没有个人积分信息");
			} else
			{
				markPrompt.setText("您排在第" + userList.get(0).getPos() + "名,拥有积分" + userList.get(0).getCurMark() + "分。");
			}
		}
	}
	
	/**
	 * Loads one page of ranking rows. With refresh false it shows the list spinner, replaces
	 * userList and builds a new adapter; with refresh true it ignores the result and may only show
	 * the success toast.
	 */
	public class DownloadAsyncTask extends AsyncTask<Object, Object, Object>
	{
		// 下载任务的页索引
		private int pageIndex = 1;
		// 下载任务一页的长度
		private int pageSize = 10;
		private String sortOrder;
		private boolean refresh = false;
		// 是否要显示滚动圆圈
		private boolean showProgress = false;
		/**
		 * Hides the activity's field of the same name, so the assignments inside this task change
		 * only the task's own copy.
		 */
		protected boolean isDownLoading = false;
		/**
		 * The four- and two-argument constructors leave this at 0 rather than the activity's
		 * value; only the five-argument one sets it.
		 */
		private int userTypeId=0;
		private UserDAO dao;
		public DownloadAsyncTask(int pageIndex, int pageSize, String sortOrder,boolean refresh)
		{
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
			this.sortOrder = sortOrder;
			this.refresh = refresh;
		}
		
		public DownloadAsyncTask(int pageIndex, int pageSize, String sortOrder,boolean refresh,int userTypeId)
		{
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
			this.sortOrder = sortOrder;
			this.refresh = refresh;
			this.userTypeId=userTypeId;
		}
		
		/**
		 * Keeps the defaults of page 1 and page size 10.
		 */
		public DownloadAsyncTask(String sortOrder, boolean refresh) 
		{
			this.sortOrder = sortOrder;
			this.refresh = refresh;
		}

		@Override
		protected void onPreExecute() 
		{
			isDownLoading = true;
			// 设置滚动圆圈
			if (!refresh)
			{
				this.showProgress = true;
				listProgress.setVisibility(View.VISIBLE);
			}else{
				this.showProgress = false;
			}
			dao = new UserDAO();
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... params) 
		{
			// In DB-data mode the whole list comes back whatever the page index and size; the
			// server path passes an empty phone, so it applies no phone filter.
			if(SysConfig.isDBdata()){
				return UserDAO.getAllUserList();
			}
			else
				return dao.getUserListData(sortOrder, pageIndex, pageSize, "", userTypeId);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) 
		{
			listProgress.setVisibility(View.GONE);
			if (refresh)
			{
				this.isDownLoading = false;
				if (isShowSuccessTip)
				{
					Toast.makeText(UserListActivity.this, "数据已刷新！", Toast.LENGTH_SHORT).show();
					isShowSuccessTip = false;
				}
			} 
			else
			{
				userList = (ArrayList<UserBO>) result;
				// 第一次进入排行榜时
				adapter = new UserListAdapter(UserListActivity.this, userList);
				if (userList == null)
				{
					if (adapter.getmData() == null)
					{
						listPrompt.setVisibility(View.VISIBLE);
						listPrompt.setText("获取排行榜出错");
					}
				}else if (userList.size() == 0)
				{
					if (adapter.getmData() != null)
					{
						adapter.setmData(userList);
						adapter.notifyDataSetChanged();
					}
					listPrompt.setVisibility(View.VISIBLE);
					listPrompt.setText("暂没有排行榜信息");
				} 
				else
				{
					// The first row's getIndex() is handed to the list view as its total number.
					lstvUsers.setTotalNum(userList.get(0).getIndex());
					lstvUsers.getListView().setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				
			}
		}
	}

	/**
	 * Starts the first page through DownloadAsyncTask and then installs the callbacks the list
	 * view uses for later pages: LoadAction fetches a page and DealLoadResult appends it.
	 */
	public class DownloadUserTask
	{
		private UserDAO dao;
		// 下载任务的页索引
		private int pageIndex = 1;
		// 下载任务一页的长度
		private int pageSize = 10;
		String sortOrder="";
		public DownloadUserTask(String sortOrder)
		{
			this.sortOrder = sortOrder;
		}
		public void start()
		{
			// This dao is used by LoadAction for every later page request.
			dao = new UserDAO();
			DownloadAsyncTask asyncTask = new DownloadAsyncTask(pageIndex, pageSize, sortOrder, false,userTypeId);
			asyncTask.execute();
			lstvUsers.setStepLoadEvents(new StepLoadListView.StepLoadEvents()
			{
				@SuppressWarnings("unchecked")
				@Override
				public boolean DealLoadResult(Object result)
				{
					// Returns false for a null result, an empty page or any exception while
					// casting or appending, and true once every row has been added.
					boolean bln = true;
					if (result == null)
					{
						bln = false;
					} else
					{
						try
						{
							List<UserBO> resultList = (List<UserBO>) result;
							if (resultList.size() <= 0)
							{
								bln = false;
							} else
							{
								if (resultList != null)
								{
									for (int i = 0; i < resultList.size(); i++)
									{
										// If the first load left userList null, add throws a
										// NullPointerException, which the catch below turns into
										// false.
										userList.add(resultList.get(i));
									}
								}
								// Clears the activity-level flag; this anonymous class does not
								// see DownloadAsyncTask's copy.
								isDownLoading = false;
							}
						} catch (Exception e)
						{
							Logger.error(logTag, "[DealLoadResult]" + e.getMessage(), e);
							bln = false;
						}
					}
					return bln;
				}

				@Override
				public Object LoadAction(int pageIndex, int pageSize)
				{
					// Set here and cleared only when DealLoadResult appends a non-empty page.
					isDownLoading = true;
					Object result = null;
					try
					{
						// In DB-data mode every page request returns the full list. Any exception
						// is logged and leaves result null, which DealLoadResult reports as false.
						if(SysConfig.isDBdata()){
							result = UserDAO.getAllUserList();
						}
						else
							result = dao.getUserListData(sortOrder, pageIndex, pageSize, "", userTypeId);
					} catch (Exception e)
					{
						Logger.error(logTag, "[LoadAction]" + e.getMessage(), e);
					}
					return result;
				}
			});
		}
	}
}
