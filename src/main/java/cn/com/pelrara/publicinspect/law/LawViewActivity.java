/*
 * Shows the entries of one law category, named by the lawName intent extra. onCreate starts
 * LawGetTypeDicAsyTask, after first asking the user about online data when the local rules are out
 * of date. When the task finishes, setupListView finds the category with search, loadRuleItems
 * fills the shared items list from local or server data, and the list is shown with a
 * RulerRelativeLayout index laid over it. The search button and the keyword widget both open
 * LawSearchActivity. Layout resizes reach SoftInputHander, which shows the keyword widget while
 * the layout is shrunk.
 */
package cn.com.pelrara.publicinspect.law;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 法律法规页面
 */
public class LawViewActivity extends BaseActivity implements View.OnClickListener {
	
	
	/**
	 * 该布局是用来检测软键盘监听的
	 */
	public LawResizeLayout mRootLayout = null;


	/**
	 * 软键盘监听
	 */
	private SoftInputHander handler = new SoftInputHander();
	
	/**
	 * 搜索关键词的输入Layout
	 */
	LawSearchKeyWordWidget searchWidget = null;

	/** 全局根View */
	private ViewGroup rootView = null;

	/** 法律列表 */
	private ListView listView = null;

	/** ListView适配器 */
	private LawViewAdapter adapter = null;

	/** ListView Item list */
	private ArrayList<LawItemBO> items = new ArrayList<LawItemBO>();

	/** 法律法规DAO类 */
	private LawLocalDAO lawDAO = null;

	/** 当前法律法规类别列表 */
	private ArrayList<LawItemBO> lawItems = null;

	/** 标题 */
	private TextView titleView = null;

	/** 返回按钮 */
	private Button backButton = null;

	/** 搜索文本框 */
	private EditText searchText = null;

	/** 搜索按钮  */
	private Button searchButton = null;

	/** 刷新按钮  */
	private Button refreshButton = null;
	
	/** 当前法律法规名称 */
	private String lawName = null;

	/** 法律法规在数据库中显示的位置 */
	public static final String LAW_POSITION = "lawPosition";
	
	/** 主内容框架 */
	FrameLayout mainFrame = null;

	/** 标尺布局 */
	RulerRelativeLayout ruler = null;
	
	/**
	 * Static, so the flag set in onFinish is still seen in onDestroy; it records that the
	 * top-level list was missing when this screen loaded.
	 */
	private static boolean typeListNeedsReset = false;
	

	/**
	 * 加载框
	 */
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.law_view, null);
		setContentView(rootView);

		lawDAO = new LawLocalDAO();

		listView = (ListView) rootView.findViewById(R.id.law_view_list);
		titleView = (TextView) rootView.findViewById(R.id.law_view_title);
		backButton = (Button) rootView.findViewById(R.id.law_menu_back);
		backButton.setOnClickListener(this);
		searchButton = (Button) rootView.findViewById(R.id.law_menu_search_btn);
		searchText = (EditText) rootView.findViewById(R.id.law_menu_search_text);
		searchButton.setOnClickListener(this);
		refreshButton = (Button) rootView.findViewById(R.id.law_menu_refresh_btn);
		refreshButton.setVisibility(View.GONE);
		//按钮添加位置
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		rp.rightMargin = PublicInspectApp.dip2px(3);
		searchButton.setLayoutParams(rp);
		
		
		// The search widget's suggestions come from the shared LawKeyWord list.
		ArrayList<String> keyWords = LawKeyWord.getInstance().getKeyWordList();
		
		// 搜索关键词时跳转到搜索界面
		searchWidget = new LawSearchKeyWordWidget(this,keyWords) {
			@Override
			public void doSearch(String keyWord) {
				Intent intent = new Intent(LawViewActivity.this,LawSearchActivity.class);
				intent.putExtra("searchContent", keyWord);
				intent.putExtra("lawName",lawName);
				startActivity(intent);
			}
		};
		searchWidget.setVisibility(View.GONE);
		
		mRootLayout = (LawResizeLayout)rootView.findViewById(R.id.law_view_root_layout);
		mRootLayout.setOnResizeListener(new LawResizeLayout.OnResizeListener()
		{
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh)
			{
				// Equal heights count as VIEW_BIGGER; only a shrinking layout sends VIEW_SMALLER,
				// which makes SoftInputHander show the keyword widget.
				int change  = LawViewActivity.VIEW_BIGGER;
				//新高度小于旧高度时视图变小
				if (h < oldh)
				{
					change =  LawViewActivity.VIEW_SMALLER;
				}
				Message msg =new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				handler.sendMessage(msg);
			}
		});

		//主界面框架
		mainFrame = (FrameLayout)rootView.findViewById(R.id.law_view_mainframe);
		
		//该控件将会作为上面的listview的父容器
		ruler = new RulerRelativeLayout(this);

		// searchWidget is the first child; the ruler is added later in onFinish, so it draws above
		// the widget in the FrameLayout.
		mainFrame.addView(searchWidget);

		// 初始化"正在加载"对话框
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在加载中，请稍候...");
			// Cancelling only hides the dialog; the loading task keeps running.
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		progressDialog.show();

		// Declared final so the dialog listeners below can configure and execute the same task.
		final LawAsyTask.LawGetTypeDicAsyTask dicTask = new LawAsyTask.LawGetTypeDicAsyTask();
		dicTask.setCaller(new LawAsyTask.IGetLawTypeFinish() {

			@Override
			public void onFinish(List<LawItemBO> items,int resultCode) {
				//如果顶层法律法规数据尚未加载,则在关闭当前Activity时将其重置
				if(LawActivity.mLawDicTypeList == null)
				{
					// onDestroy uses this flag to set LawActivity.mLawDicTypeList back to null
					// when this screen closes.
					typeListNeedsReset = true;
				}
				
				//获取该法律法规类所包含的子数据
				lawItems = (ArrayList<LawItemBO>)items;
				// A null list means the task failed; the toast and dialog dismissal replace
				// setupListView, and the ruler is never added.
				if(lawItems == null) {
					Toast.makeText(LawViewActivity.this, "对不起，获取法律法规数据失败", Toast.LENGTH_SHORT).show();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}	
				}
				else{
					//加载此法律法规下的所有内容
					setupListView();
					
					//绑定点击事件
					ruler.setContentListView(listView);
					//设置松手伸展时标尺顶部View的高度
					ruler.setTopStretchHeight(130);
					//将标尺布局添加到主框架
					mainFrame.addView(ruler);
				}
			}});

        //判断本地法规是否为最新版本或已询问过
		if ( isLocalRuleCurrent() || LawActivity.isAsk ) {
			//执行获取法律法规任务
			dicTask.setUseOnLine(false);
			// Once the question has been asked, later openings load the type list offline without
			// asking again; the earlier answer stays in LawActivity.isOnLineData, which
			// loadRuleItems still reads.
			dicTask.execute("");
		} else { //询问是否使用在线数据
			// Set before the dialog appears, so a cancelled dialog still counts as asked.
			LawActivity.isAsk = true;
			AlertDialog.Builder dialog = new AlertDialog.Builder(LawViewActivity.this);
			dialog.setMessage("将使用在线法律数据，可能需要较多流量，您确定要使用么？");
			dialog.setTitle("提示");
			dialog.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Stored globally so loadRuleItems picks online or local entries
							// according to the same answer.
							LawActivity.isOnLineData = true;
								dicTask.setUseOnLine(true);
							//执行获取法律法规任务
							dicTask.execute("");
							dialog.dismiss();
						}
					});
			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							LawActivity.isOnLineData = false;
								dicTask.setUseOnLine(false);
							//执行获取法律法规任务
							dicTask.execute("");
							dialog.dismiss();
						}
					});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Leaving the dialog without a button is handled like Cancel, so loading still
					// starts, offline.
					LawActivity.isOnLineData = false;
						dicTask.setUseOnLine(false);
					//执行获取法律法规任务
					dicTask.execute("");
					dialog.dismiss();
				}
			});
			dialog.create().show();
		}
	}

	/**
	 * 设置ListView
	 * 填充法律法规的ListView的Item
	 */
	private void setupListView() {
		
		// Stays 0 when there is no intent, so the list then opens at the top.
		int position = 0;
		Intent intent = getIntent();
		
		if (intent != null) {
			
			//获取那个要打开的法律法规实体
			String name = intent.getStringExtra("lawName");
			
			lawName = name;
			
			// search with isType true matches the name against the category list; the last match
			// is opened, so with three hits the third is loaded.
			if (lawName != null && lawName.length() > 0) {
				
				titleView.setText(lawName);
				
				//查询当前传递过来的实体的根节点信息
				ArrayList<LawItemBO> temp = search(name,true);

				//加载法律法规菜单
				if(temp != null && temp.size() > 0)
					loadRuleItems(temp.get(temp.size() - 1));
			}
			
			//获取列表初始选中位置
			position = intent.getIntExtra(LAW_POSITION, 0);
		}
		
		//关闭进度条
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Runs from the handler's queue after setupListView has returned, which closes the
				// dialog even when no category was found.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		
		//加载完毕,构建ListView
		adapter = new LawViewAdapter(this,R.layout.law_view_list_item, items);
		// The adapter shares the items list that loadRuleItems filled, so later clears and
		// additions show through it.
		listView.setAdapter(adapter);
		listView.setSelection(position);
	}

	/**
	 * 加载法律法规菜单
	 * 
	 * @param item
	 *            需要加载的法律法规类型
	 */
	private void loadRuleItems(final LawItemBO item) {
		
		ArrayList<String> keyWords = new ArrayList<String>();
		
		// Items at level 5 or above are not expanded, and items is left as it was.
		if (item.getLevel() < 5) {// 还不是法律法规内容
			items.clear();

			ArrayList<LawItemBO> rtnItems = null;
			
			//获取本地版的法律法规版本号
			String curVersion = SharedPrefTool.getValue("SP_CUR_RULE"+SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
			//获取最新的法律法规版本号
			String newVersion = SharedPrefTool.getValue("SP_NEW_RULE"+SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
			
			//如果不是在线版或者是最新
			if (!LawActivity.isOnLineData || newVersion.equals("") || newVersion.equalsIgnoreCase(curVersion)) {
				//获取项目列表
				rtnItems = new LawLocalDAO().getLawDicItemList(item);
			} else {
				// The server call runs on the app's executor, but future.get below blocks the
				// calling thread for up to 5 seconds.
				Future<ArrayList<LawItemBO>> future = PublicInspectApp
						.getInstance().getExcutorService().submit(new Callable<ArrayList<LawItemBO>>() {

							@Override
							public ArrayList<LawItemBO> call() throws Exception {
								return fetchFromServer();
							}

							public ArrayList<LawItemBO> fetchFromServer()
									throws Exception {
								return lawDAO.getLawDicItemListFromServer(item);
							}
						});
				//使用超时方式获取服务器的项目列表
				try {
					// A timeout, an exception from the call or a null result leaves rtnItems null,
					// which falls back to the local data.
					rtnItems = future.get(5, TimeUnit.SECONDS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(rtnItems == null){
					Logger.warn("[LawViewActivity]", "在线法律法规加载失败，使用离线数据");
					rtnItems = new LawLocalDAO().getLawDicItemList(item);
				}
			}
			if (rtnItems != null) {
				for (LawItemBO temp : rtnItems) {
					items.add(temp);
					
					// Ruler labels are cut to 40 characters: a 55-character name keeps its first
					// 40, and a 12-character name is kept whole.
					int maxCount = 40;  //截取字串的长度默认为40
					if(maxCount > temp.getName().length()){
						maxCount = temp.getName().length();
					}
					keyWords.add(temp.getName().substring(0, maxCount));
				}
			}
			
			// An empty result replaces the title with a notice and hides the ruler instead of
			// giving it an empty list.
			if (items.size() == 0) {
				titleView.setText("该法律法规的内容为空");
				ruler.setVisibility(View.GONE);
			} else {
				ruler.setDisplayList(keyWords);
			}
		}
	}


	/**
	 * Caches the row's title view in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {

		TextView titleView;
	}

	/**
	 * 法律内容适配器
	 */
	public class LawViewAdapter extends ArrayAdapter<LawItemBO> {

		private LayoutInflater inflater;

		/**
		 * The same list object the activity fills, not a copy.
		 */
		private List<LawItemBO> items = null;

		private int layoutRes = 0;

		public LawViewAdapter(Context context, int layoutRes,List<LawItemBO> items) {
			super(context, layoutRes, items);
			this.inflater = LayoutInflater.from(context);
			this.items = items;
			this.layoutRes = layoutRes;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public LawItemBO getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every item id must be a decimal number, or Long.parseLong throws.
			return Long.parseLong(items.get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// Only newly inflated rows make the ruler redraw its display list; recycled rows
				// skip it.
				convertView = inflater.inflate(layoutRes, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.law_view_list_item_content);
				convertView.setTag(holder);
				//更新底部的内容
				ruler.refreshDisplayList(ruler.getDisplayList());
			} else
			{
				holder =(ViewHolder) convertView.getTag();
			}

			// Each bind passes its position to the ruler through setRulerStretchPos, so the ruler
			// follows the rows being drawn.
			LawItemBO info = items.get(position);

			//每次绘制条目时将其位置同步给标尺
			ruler.setRulerStretchPos(position);
			holder.titleView.setText(info.getName());
			
			holder.titleView.setOnClickListener(LawViewActivity.this);
			
			return convertView;
		}
	}

	

	/**
	 * 搜索法律法规
	 * 
	 * @param content
	 *            关键字
	 */
	public ArrayList<LawItemBO> search(String content,boolean isType) {
		// Both branches search only lawItems, so this returns data only after the type task has
		// finished.
		if(isType)
			return lawDAO.loadLawDicTypeByKeyword(lawItems, content);
		else
			return lawDAO.loadLawDicItemByKeyword(lawItems, content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.law_menu_back: //返回按钮的点击事件
			this.finish();
			break;
		case R.id.law_menu_search_btn:  //搜索按钮的点击事件
			// The raw text is passed on as typed, including an empty string.
			String searchContent = searchText.getText().toString();
			Intent intent = new Intent(LawViewActivity.this, LawSearchActivity.class);
			intent.putExtra("searchContent", searchContent);
			intent.putExtra("lawName",lawName);
			startActivity(intent);
			break;
		}
		
	}
	
	/**
	 * 判断当前本地版本是否为最新版本
	 * 如果为空或者最为最新(与最新版本相同)返回true
	 * 如果不是最新则返回false,使用在线法规
	 */
	private boolean isLocalRuleCurrent(){
		//获取当前使用法规的版本号
		String curVersion = SharedPrefTool.getValue("SP_CUR_RULE"+SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
		//获取最新版本的法规版本
		String newVersion = SharedPrefTool.getValue("SP_NEW_RULE"+SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
		
		//判断最新的版本号是否为空或与当前本地版本号相同
		if(newVersion.equals("")||newVersion.equalsIgnoreCase(curVersion))
			return true;
		else
			return false;
	}
	
	/**
	 * 销毁时按标识重置顶层列表
	 */
	@Override
	protected void onDestroy()
	{
		// The top-level list is cleared only by a screen that found it null, and the static flag
		// is reset for the next one.
		if(typeListNeedsReset)
		{
			LawActivity.mLawDicTypeList = null; //重置顶层列表
			typeListNeedsReset = false;
		}
		lawItems = null;
		super.onDestroy();
	}
	
	/**
	 * 软键盘弹出/隐藏监听回调
	 */
	public class SoftInputHander extends Handler 
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_RESIZE:
				// MSG_RESIZE and VIEW_BIGGER share the value 1 but sit in what and arg1, so they
				// do not clash.
				if(msg.arg1 == VIEW_BIGGER){//展开
					searchWidget.setVisibility(View.GONE);
				}else{
					searchWidget.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/** 软键盘收起、展开标记 */
	public static final int VIEW_BIGGER  = 1;
	/**
	 * Sent as arg1 when the root layout's new height is below the old one.
	 */
	public static final int VIEW_SMALLER = 2;
	/** 消息 */
	public static final int MSG_RESIZE = 1;
}
