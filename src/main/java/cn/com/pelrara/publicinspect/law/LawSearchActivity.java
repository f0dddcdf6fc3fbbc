/*
 * Shows law search results for the keyword passed in the launching Intent as a two-level
 * collapsible list. Level-4 entries act as headers that are always listed, while deeper entries
 * start hidden and appear when their header is toggled. Results come either synchronously from
 * LawLocalDAO or, when LawActivity.isOnLineData is set, from an async task whose callback fills
 * the same itemList and then creates the adapter. The same pass over the results builds the labels
 * for the side RulerRelativeLayout and a summary line with counts. Layout resizes pass through
 * SoftInputHander to show the keyword widget while the view is shrunk, and new searches start a
 * fresh instance of this activity.
 */
package cn.com.pelrara.publicinspect.law;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 法律法规搜索页面
 * 
 */
public class LawSearchActivity extends BaseActivity implements View.OnClickListener
{
	private ProgressDialog progressDialog;// 上网进度对话框
	/**
	 * Root layout whose resize callback, registered in initViews, drives showing and hiding of the
	 * keyword widget.
	 */
	public LawResizeLayout resizeLayout = null;
	/**
	 * Created along with the activity, so resize notifications are queued and handled later on the
	 * activity's thread rather than inside the layout callback.
	 */
	private SoftInputHander softInputHandler = new SoftInputHander();// 软键盘handler
	private ViewGroup rootView = null;// 根视图
	private ListView listView = null;// 列表
	private LawSearchAdapter adapter = null;// 列表adapter
	/**
	 * Search hits of level 4 and deeper, kept in the order returned. The adapter shares this list,
	 * and setChildExpanded relies on each level-4 entry being followed by its own deeper entries.
	 */
	private ArrayList<LawItemBO> itemList = new ArrayList<LawItemBO>();// 法条列表
	private LawLocalDAO localDao = null;// 本地数据库操作对象
	private TextView titleView = null;// 标题
	private Button backButton = null;// 返回按钮
	/**
	 * Keyword read from the Intent; bindItem also uses it to colour matches.
	 */
	private String searchContent = null; // 搜索内容
	private EditText searchText = null;// 搜索文本框
	private Button searchButton = null;// 搜索按钮
	private Button refreshButton = null;// 刷新按钮
	public static final int MSG_RESIZE = 1; // 软键盘弹起/缩起消息
	/**
	 * Values carried in arg1 of a MSG_RESIZE message.
	 */
	public final static int VIEW_BIGGER = 1;
	public final static int VIEW_SMALLER = 2;
	private TextView noneView = null; // 无结果时显示的文本
	private TextView statInfoView = null; // 统计信息文本
	private LawSearchKeyWordWidget keyWordWidget = null; // 关键词列表视图
	FrameLayout mainFrame = null;
	/** 右边的响应 */
	RulerRelativeLayout rulerLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置根视图
		rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.law_search, null);
		initViews();
		setContentView(rootView);
	}

	private void initViews()
	{
		localDao = new LawLocalDAO();
		listView = (ListView) rootView.findViewById(R.id.law_search_list);
		backButton = (Button) rootView.findViewById(R.id.law_menu_back);
		backButton.setOnClickListener(this);
		// 软键盘弹起收起监听
		resizeLayout = (LawResizeLayout) rootView.findViewById(R.id.law_search_root_layout);
		resizeLayout.setOnResizeListener(new LawResizeLayout.OnResizeListener()
		{
			public void OnResize(int w, int h, int oldw, int oldh)
			{
				// A smaller new height, as when the soft keyboard opens, gives VIEW_SMALLER; an
				// equal or larger height gives VIEW_BIGGER.
				int change = h < oldh ? VIEW_SMALLER : VIEW_BIGGER;
				// 发送消息通知
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				softInputHandler.sendMessage(msg);
			}
		});
		searchButton = (Button) rootView.findViewById(R.id.law_menu_search_btn);
		searchText = (EditText) rootView.findViewById(R.id.law_menu_search_text);
		searchButton.setOnClickListener(this);
		// 刷新按钮
		refreshButton = (Button) rootView.findViewById(R.id.law_menu_refresh_btn);
		refreshButton.setVisibility(View.GONE);
		// 调整搜索按钮的位置
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		btnParams.rightMargin = PublicInspectApp.dip2px(3.0F);
		searchButton.setLayoutParams(btnParams);
		// 无结果或统计信息
		noneView = (TextView) rootView.findViewById(R.id.law_search_none);
		statInfoView = (TextView) rootView.findViewById(R.id.law_search_statinfo);
		mainFrame = (FrameLayout) rootView.findViewById(R.id.law_search_main_frame);
		// ----右边的响应
		rulerLayout = new RulerRelativeLayout(this);
		rulerLayout.setContentListView(listView);
		rulerLayout.setVisibility(View.GONE);
		rulerLayout.setTopStretchHeight(80);
		mainFrame.addView(rulerLayout);
		// 设置关键词列表视图
		ArrayList<String> keyWordList = LawKeyWord.getInstance().getKeyWordList();
		// Tapping a keyword replaces this screen: a new instance starts with that keyword and the
		// current one finishes, so the search reruns from the Intent.
		keyWordWidget = new LawSearchKeyWordWidget(this, keyWordList)
		{
			@Override
			public void doSearch(String keyWord)
			{
				Intent intent = new Intent(LawSearchActivity.this, LawSearchActivity.class);
				intent.putExtra("searchContent", keyWord);
				LawSearchActivity.this.startActivity(intent);
				LawSearchActivity.this.finish();
			}
		};
		keyWordWidget.setVisibility(View.GONE);
		mainFrame.addView(keyWordWidget);

		// Online mode defers creating the adapter to the task callback, while offline mode loads
		// synchronously and attaches the adapter at once.
		if (LawActivity.isOnLineData)
		{
			// 在线加载时先隐藏统计信息文本
			statInfoView.setVisibility(View.GONE);
			startOnlineSearch();
		}
		else
		{
			loadSearchResults();
			adapter = new LawSearchAdapter(this, R.layout.law_search_list_item, itemList);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Reads searchContent and the optional lawName from the Intent, queries the local store, and
	 * fills itemList, the ruler labels and the summary text. Nothing happens when there is no
	 * Intent.
	 */
	private void loadSearchResults()
	{
		// 获得关键词
		Intent intent = getIntent();
		if (intent != null)
		{
			searchContent = intent.getStringExtra("searchContent");
			searchText.setText(searchContent);
			String lawName = intent.getStringExtra("lawName");
			// 按关键词搜索本地数据
			ArrayList<LawItemBO> list = localDao.searchByKeyWord(searchContent, lawName);
			// 右边的列表
			ArrayList<String> rulerList = new ArrayList<String>();
			// 行上的法律
			String parent = "";
			// 条例数量
			int content = 0;
			// 款项数量
			int detail = 0;
			for (LawItemBO lawItemBO : list)
			{
				// Entries above level 4 are dropped. Level-4 entries become headers, and deeper
				// ones become children that start hidden and collapsed.
				if (lawItemBO.getLevel() >= 4)
				{
					// 默认都不展开，而且都不可见
					lawItemBO.setVisible(false);
					lawItemBO.setExpanded(false);
					itemList.add(lawItemBO);
					// 如果是条例
					if (lawItemBO.getLevel() == 4)
					{
						// parent holds the latest header label, so each following child's ruler
						// label is prefixed with it.
						parent = "【" + lawItemBO.getName() + "】" + " ";
						content++;
					}
					else
					// 如果是款项
					{
						detail++;
					}
					// Ruler labels are capped at about 40 characters. With parent "【ABC】 " (6
					// characters), up to 34 characters of the child name are appended, or the
					// whole name if it is shorter.
					int count = 40 - parent.length();
					if (count > lawItemBO.getName().length())
					{
						count = lawItemBO.getName().length();
					}
					// Headers contribute only their bracketed name, so rulerList gets one label
					// per itemList entry, in the same order.
					if (lawItemBO.getLevel() == 4)
					{
						rulerList.add(parent);
					}
					else
					{
						rulerList.add(parent + lawItemBO.getName().substring(0, count));
					}
				}
			}
			rulerLayout.setDisplayList(rulerList);
			// 没有搜索结果，则显示无结果文本，并隐藏统计信息文本
			if (itemList == null || itemList.size() == 0)
			{
				noneView.setVisibility(View.VISIBLE);
				statInfoView.setVisibility(View.GONE);
			}
			else
			{
				// 统计信息
				statInfoView.setVisibility(View.VISIBLE);
				String str = "满足搜索条件的结果：" + "条例" + content + "个，" + "款项" + detail + "项";
				SpannableString spStr = new SpannableString(str);
				// 数字部分变成红色
				int beginIndex = ("满足搜索条件的结果：" + "条例").length();
				int endIndex = ("满足搜索条件的结果：" + "条例" + content).length();
				spStr.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// 第二数字
				beginIndex = ("满足搜索条件的结果：" + "条例" + content + "个，" + "款项").length();
				endIndex = ("满足搜索条件的结果：" + "条例" + content + "个，" + "款项" + detail).length();
				spStr.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				statInfoView.setText(spStr);
			}
		}
	}

	/**
	 * Shows a cancelable progress dialog, checks the keyword, then runs LawSearchAsyTask. Its
	 * onFinish callback repeats the offline pass over the returned list, attaches the adapter and
	 * closes the dialog.
	 */
	private void startOnlineSearch()
	{
		// 上网加载法律法规
		if (progressDialog == null)// 初始化对话框
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在加载中，请稍候...");
			progressDialog.setCancelable(true);// 在加载过程中按键可以取消加载
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling only closes the dialog; the task keeps running, and onFinish
					// still fills the list.
					dialog.dismiss();
				}
			});
		}
		progressDialog.show();
		// 如果是在线加载，则下载数据后再显示
		Intent intent = getIntent();
		searchContent = intent.getStringExtra("searchContent");
		searchText.setText(searchContent);
		// A missing or empty keyword ends here with a toast, so no task runs and no adapter is
		// set.
		if (searchContent == null || searchContent.equals(""))
		{
			progressDialog.dismiss();
			Toast.makeText(this, "对不起，搜索关键词不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String lawName = intent.getStringExtra("lawName");
		LawAsyTask.LawSearchAsyTask task = new LawAsyTask.LawSearchAsyTask(searchContent, lawName);
		task.setCaller(new LawAsyTask.IGetLawTypeFinish()
		{
			@Override
			public void onFinish(List<LawItemBO> list, int count)
			{
				// 右边的列表
				ArrayList<String> rulerList = new ArrayList<String>();
				// 行上的法律
				String parent = "";
				// 条例数量
				int content = 0;
				// 款项数量
				int detail = 0;
				// Same filtering, labelling and counting as loadSearchResults. The count argument
				// is not read.
				for (LawItemBO lawItemBO : list)
				{
					if (lawItemBO.getLevel() >= 4)
					{
						// 默认都不展开，而且都不可见
						lawItemBO.setVisible(false);
						lawItemBO.setExpanded(false);
						itemList.add(lawItemBO);
						// 如果是条例
						if (lawItemBO.getLevel() == 4)
						{
							parent = "【" + lawItemBO.getName() + "】" + " ";
							content++;
						}
						else
						// 如果是款项
						{
							detail++;
						}
						int position = 40 - parent.length();
						if (position > lawItemBO.getName().length())
						{
							position = lawItemBO.getName().length();
						}
						if (lawItemBO.getLevel() == 4)
						{
							rulerList.add(parent);
						}
						else
						{
							rulerList.add(parent + lawItemBO.getName().substring(0, position));
						}
					}
				}
				rulerLayout.setDisplayList(rulerList);
				// 没有搜索结果，则显示无结果文本，并隐藏统计信息文本
				if (itemList == null || itemList.size() == 0)
				{
					noneView.setVisibility(View.VISIBLE);
					statInfoView.setVisibility(View.GONE);
				}
				else
				{
					// 统计信息
					statInfoView.setVisibility(View.VISIBLE);
					String str = "满足搜索条件的结果：" + "条例" + content + "个，" + "款项" + detail + "项";
					SpannableString spStr = new SpannableString(str);
					// 数字部分变成红色
					int beginIndex = ("满足搜索条件的结果：" + "条例").length();
					int endIndex = ("满足搜索条件的结果：" + "条例" + content).length();
					spStr.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 第二数字
					beginIndex = ("满足搜索条件的结果：" + "条例" + content + "个，" + "款项").length();
					endIndex = ("满足搜索条件的结果：" + "条例" + content + "个，" + "款项" + detail).length();
					spStr.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					statInfoView.setText(spStr);
				}
				// The adapter is created only once results arrive, so the list stays empty until
				// then.
				adapter = new LawSearchAdapter(LawSearchActivity.this, R.layout.law_search_list_item, itemList);
				listView.setAdapter(adapter);
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		});
		task.execute("");
	}

	// 点击法条的某个条目
	public void onClick(View v)
	{
		// One listener serves the toolbar buttons and the three tappable parts of each result row.
		// Row views carry their LawItemBO as the tag, which bindItem sets.
		switch (v.getId())
		{
			case R.id.law_search_list_item_content:
				// 通过tag找到这个法条
				LawItemBO item = (LawItemBO) v.getTag();
				// 找到父法律
				if (item.getLevel() > 4)// 如果是条例级别以下，则跳转
				{
					LawItemBO parent = localDao.getParent(item);
					// 获得该法律关联的法条
					ArrayList<LawItemBO> list = localDao.getLawDicItemList(item);
					int position = getListPositon(list, item);
					Intent intent = new Intent(this, LawViewActivity.class);
					intent.putExtra("lawName", parent.getName());
					intent.putExtra("lawPosition", position);
					startActivity(intent);
				}
				break;
			case R.id.law_search_list_item_lawname:// 法律名称点击后查看本法律的所有法条
				LawItemBO item2 = (LawItemBO) v.getTag();
				Intent intent2 = new Intent(this, LawViewActivity.class);
				intent2.putExtra("lawName", item2.getName());
				startActivity(intent2);
				break;
			case R.id.law_search_list_item_stretchima_rlt:// 点击扩展图标显示/隐藏指定法律下的所有条目
				LawItemBO item3 = (LawItemBO) v.getTag();
				ImageView image = (ImageView) v.findViewById(R.id.law_search_list_item_stretchima);
				if (item3.getLevel() == 4)// 只有法律下面的条例级别的能展开
				{
					if (item3.isExpanded())// 如果目前是展开的，则关闭
					{
						item3.setExpanded(false);
						image.setBackgroundResource(R.drawable.law_view_stretch_up);
						// 隐藏指定法律下的所有条目
						setChildExpanded(false, item3);
					}
					else
					{
						item3.setExpanded(true);
						image.setBackgroundResource(R.drawable.law_view_stretch_down);
						// 显示指定法律下的所有条目
						setChildExpanded(true, item3);
					}
				}
				// The list refreshes after any tap on the stretch area, and the adapter recomputes
				// the visible rows from the flags just changed.
				adapter.notifyDataSetChanged();
				break;
			case R.id.law_menu_back:// 点击返回按钮
				finish();
				break;
			// The new instance carries only the keyword, not lawName, and this screen stays on the
			// back stack, unlike searches started from the keyword widget.
			case R.id.law_menu_search_btn:// 点击搜索按钮
				String keyWord = searchText.getText().toString();
				Intent searchIntnet = new Intent(LawSearchActivity.this, LawSearchActivity.class);
				searchIntnet.putExtra("searchContent", keyWord);
				startActivity(searchIntnet);
				break;
		}
	}

	/**
	 * Adapter over the shared itemList that shows every header plus only those children whose
	 * visible flag is set. Counts and positions refer to this filtered view, not to itemList.
	 */
	public class LawSearchAdapter extends ArrayAdapter<LawItemBO>
	{
		private List<LawItemBO> items = null;
		// 布局加载器
		private LayoutInflater inflater;
		private int layoutRes = 0;

		public LawSearchAdapter(Context context, int layoutRes, List<LawItemBO> itemList)
		{
			super(context, layoutRes, itemList);
			inflater = LayoutInflater.from(context);
			this.items = itemList;
			this.layoutRes = layoutRes;
		}

		// 获得可见的列表
		public ArrayList<LawItemBO> getVisibleList()
		{
			// Rebuilt from items on every call, so getCount, getItem and getView always reflect
			// the current visible flags. With n entries, each call costs O(n).
			ArrayList<LawItemBO> list = new ArrayList<LawItemBO>();
			for (LawItemBO bo : items)
			{
				if (bo.getLevel() > 4)
				{
					if (bo.isVisible())// 如果是可显示的，选定
					{
						list.add(bo);
					}
				}
				else
				{
					// 如果是条例，则直接显示出来
					list.add(bo);
				}
			}
			return list;
		}

		@Override
		public int getCount()
		{
			return getVisibleList().size();
		}

		@Override
		public LawItemBO getItem(int position)
		{
			return getVisibleList().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are stored as strings and must parse as a long.
			return Long.parseLong(getVisibleList().get(position).getId());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its children cached in an
			// ItemViewHolder tag only when no convertView is offered.
			if (convertView == null)
			{
				// 获取list_item布局文件的视图
				convertView = inflater.inflate(layoutRes, null);
				// 申明自定义控件视图的类
				viewHolder = new ItemViewHolder();
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.law_search_list_item_content);
				viewHolder.stretchImage = (ImageView) convertView.findViewById(R.id.law_search_list_item_stretchima);
				viewHolder.lawNameView = (TextView) convertView.findViewById(R.id.law_search_list_item_lawname);
				viewHolder.lawBar = (LinearLayout) convertView.findViewById(R.id.law_search_list_item_lawbar);
				viewHolder.stretchLayout = (RelativeLayout) convertView.findViewById(R.id.law_search_list_item_stretchima_rlt);
				// 将自定义视图存入缓存
				convertView.setTag(viewHolder);
				// The ruler redraws its labels whenever a new row is inflated, and it is told the
				// position of every row bound.
				rulerLayout.refreshDisplayList(rulerLayout.getDisplayList());
			}
			else
			// 如果存在缓存
			{
				// 直接获取自定义视图
				viewHolder = (ItemViewHolder) convertView.getTag();
			}
			// 获得item
			LawItemBO item = getVisibleList().get(position);
			rulerLayout.setRulerStretchPos(position);
			bindItem(viewHolder, item);
			return convertView;
		}

		private void bindItem(ItemViewHolder viewHolder, LawItemBO item)
		{
			// Child rows show only the content text, with keyword matches in red. Header rows show
			// only the law bar, with the name, the match count and an arrow that reflects the
			// expanded flag.
			if (item.getLevel() > 4)// 条例以下的条目
			{
				if (item.isVisible())// 只显示当前可见的行
				{
					viewHolder.contentView.setVisibility(View.VISIBLE);
					viewHolder.lawBar.setVisibility(View.GONE);
					// 红色显示查询关键字
					String str = item.getName();
					SpannableString spStr = new SpannableString(str);
					if (searchContent != null)
					{
						// 关键字按字面匹配
						Pattern pattern = Pattern.compile(Pattern.quote(searchContent));
						Matcher matcher = pattern.matcher(spStr);
						while (matcher.find())
						{
							int beginIndex = matcher.start();
							int endIndex = matcher.end();

							spStr.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// Styling and text are applied only when searchContent is set.
						viewHolder.contentView.setBackgroundResource(R.drawable.case_list_item_bg);
						viewHolder.contentView.setTextSize(18);
						viewHolder.contentView.setGravity(Gravity.LEFT);
						viewHolder.contentView.setText(spStr);
					}
				}
				else
				// 如果该条目不显示
				{
					// getVisibleList already filters out hidden children; this branch hides both
					// parts of a row bound to one anyway.
					viewHolder.lawBar.setVisibility(View.GONE);
					viewHolder.contentView.setVisibility(View.GONE);
				}
			}
			else
			{
				viewHolder.lawBar.setVisibility(View.VISIBLE);
				viewHolder.contentView.setVisibility(View.GONE);
				if (item.isExpanded())// 如果已展开
				{
					viewHolder.stretchImage.setBackgroundResource(R.drawable.law_view_stretch_down);
				}
				else
				{
					viewHolder.stretchImage.setBackgroundResource(R.drawable.law_view_stretch_up);
				}
				// 显示法律名字和数目
				String str = item.getName() + " (" + item.getSearchChildCount() + ")";
				viewHolder.lawNameView.setText(str);
			}
			// Tags and listeners are rebound on every call because a recycled row may have shown
			// another item. onClick tells the parts apart by view id.
			viewHolder.stretchLayout.setTag(item);
			viewHolder.stretchLayout.setOnClickListener(LawSearchActivity.this);
			viewHolder.lawNameView.setTag(item);
			viewHolder.lawNameView.setOnClickListener(LawSearchActivity.this);
			viewHolder.contentView.setTag(item);
			viewHolder.contentView.setOnClickListener(LawSearchActivity.this);
		}

		class ItemViewHolder
		{
			TextView contentView;
			ImageView stretchImage;
			TextView lawNameView;
			LinearLayout lawBar;
			RelativeLayout stretchLayout;
		}

	}

	// 显示/隐藏指定法律下的所有条目
	public void setChildExpanded(boolean value, LawItemBO law)
	{
		// Walks itemList in order and sets the visible flag of the children between the matching
		// header and the next level-4 entry. For example, with [A(4), a1(5), a2(5), B(4), b1(5)]
		// and law A, a1 and a2 change while b1 keeps its flag. The reset check runs before the id
		// check, so the matching header still starts its own run.
		boolean isStart = false;
		for (int i = 0; i < itemList.size(); i++)
		{
			LawItemBO item = itemList.get(i);
			if (isStart && item.getLevel() == 4)
			{
				isStart = false;
			}
			if (item.getId().equals(law.getId()))// 当检测到是某部法律的时候，开始显示所有条目
			{
				isStart = true;
			}
			if (isStart && item.getLevel() > 4)
			{
				item.setVisible(value);
			}
		}
	}

	public int getListPositon(ArrayList<LawItemBO> list, LawItemBO item)
	{
		// Returns the index of the first entry whose id equals item's id, or 0 when none matches.
		// A missing item therefore looks the same as a match at the front.
		int position = 0;
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).getId().equals(item.getId()))
			{
				position = i;
				break;
			}
		}
		return position;
	}

	public class SoftInputHander extends Handler
	{
		@Override
		public void handleMessage(Message message)
		{
			// Runs on the activity's thread; message codes other than MSG_RESIZE are ignored.
			switch (message.what)
			{
				case MSG_RESIZE:
					// 视图变大（软键盘收起）时隐藏关键词列表，否则显示
					if (message.arg1 == VIEW_BIGGER)
					{
						keyWordWidget.setVisibility(View.GONE);
					}
					else
					{
						keyWordWidget.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}
}
