/*
 * Shows the law and regulation catalogue as a collapsible tree, and handles keyword search and
 * rule-data updates. onCreate wires the views, starts UpdateService, registers a receiver for
 * update broadcasts and reads the stored version ids. initialData then either loads at once or
 * first asks about online data, and in both cases posts message 2. SoftInputHander turns message 2
 * into loadLawList, which fills the static mLawDicTypeList and the displayList that
 * TreeViewAdapter draws. The static list and flags are shared with other classes and outlive this
 * activity. The refresh button runs checkVersion, which offers a newer version already known or
 * asks UpdateService through a callback.
 */
package cn.com.pelrara.publicinspect.law;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.update.UpdateActivity;
import cn.com.pelrara.publicinspect.update.UpdateItemBO;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LawActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Extra key used both ways: an incoming intent carrying it turns loadLawList into a type
	 * search, and a tapped leaf passes its name to LawViewActivity under it.
	 */
	public static final String LAW_NAME = "lawName";
	public static final int MSG_RESIZE = 1;
	public static final String SEARCH_CONTENT = "searchContent";
	/**
	 * VIEW_BIGGER and VIEW_SMALLER travel in arg1 of a MSG_RESIZE message and decide whether the
	 * keyword widget is shown.
	 */
	public static final int VIEW_BIGGER = 1;
	public static final int VIEW_SMALLER = 2;
	/**
	 * Flat list of catalogue nodes, read and written here and read by LawAsyTask. The expand and
	 * collapse code relies on each node's descendants following it directly with higher levels.
	 */
	public static ArrayList<LawItemBO> mLawDicTypeList;
	// 记录法律法规更新情况：正常，更新状态，下载状态
	private static LawUpdateState updateState = LawUpdateState.STATE_NORMAL;
	/**
	 * True only when this class filled mLawDicTypeList, so onDestroy drops a list it loaded and
	 * leaves one set elsewhere alone.
	 */
	private static boolean ownsLawDicList = false;

	public enum LawUpdateState
	{
		STATE_NORMAL,
		STATE_DOWNING,
		STATE_UPDATING
	}

	public static ArrayList<UpdateRuleItemBO> lstItems = null;
	private BroadcastReceiver updateReceiver;// 用于接收更新状态
	private ProgressDialog progressDialog;

	/**
	 * Indexed like versionKeys: 0 id, 1 name, 2 size, 3 remark, 4 url. Slot 0 is what the version
	 * checks compare.
	 */
	private String[] newRuleInfo;// 更新的数据信息
	private String curRuleVersionId;

	public static boolean isOnLineData = false;
	/**
	 * Static, so once set, later initialData calls in this process skip the online-data prompt;
	 * isOnLineData keeps the answer.
	 */
	public static boolean isAsk = false;
	public static boolean isSave = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(LawActivity.this);
		rootView = (ViewGroup) inflater.inflate(R.layout.law_menu, null);
		this.setContentView(rootView);
		backButton = (Button) rootView.findViewById(R.id.law_menu_back);
		searchButton = (Button) rootView.findViewById(R.id.law_menu_search_btn);
		refreshButton = (Button) rootView.findViewById(R.id.law_menu_refresh_btn);
		searchText = (EditText) rootView.findViewById(R.id.law_menu_search_text);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		refreshButton.setVisibility(View.VISIBLE);
		mainFrame = (FrameLayout) rootView.findViewById(R.id.law_mainframe);
		ArrayList<String> list = LawKeyWord.getInstance().getKeyWordList();
		keyWordWidget = new LawSearchKeyWordWidget(this, list)
		{
			@Override
			public void doSearch(String key)
			{
				Intent in_search = new Intent(LawActivity.this, LawSearchActivity.class);
				in_search.putExtra(SEARCH_CONTENT, key);
				startActivity(in_search);
			}
		};
		keyWordWidget.setVisibility(View.GONE);
		mainFrame.addView(keyWordWidget);
		// 软键盘监听布局对象
		mRootLayout = (LawResizeLayout) rootView.findViewById(R.id.law_root_layout);
		mRootLayout.setOnResizeListener(new LawResizeLayout.OnResizeListener()
		{

			@Override
			public void OnResize(int w, int h, int oldw, int oldh)
			{
				// Taller-than-before or equal heights count as VIEW_BIGGER; only a shrink such as
				// 800 to 500 sends VIEW_SMALLER and reveals the keyword widget.
				int change = VIEW_BIGGER;
				if (h < oldh)
				{
					change = VIEW_SMALLER;
				}
				else
				{
					change = VIEW_BIGGER;
				}
				// 将软键盘的状态用消息传递出去
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				softInputHandler.sendMessage(msg);
			}
		});
		// 启动更新服务
		startService(new Intent(this, UpdateService.class));
		// The receiver is registered before the first load so update broadcasts arriving during it
		// are not missed.
		registerUpdateReceiver();
		// Both values must be read before initialData, because isRuleUpToDate dereferences them.
		curRuleVersionId = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
		newRuleInfo = SharedPrefTool.getValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(), versionKeys);
		initialData(getIntent());
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with registerUpdateReceiver in onCreate; the shared list is released only if this
		// instance loaded it.
		unregisterReceiver(updateReceiver);
		if (ownsLawDicList)
		{
			ownsLawDicList = false;
			mLawDicTypeList = null;
		}
		super.onDestroy();
	}

	private void registerUpdateReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.publicinspect.law.UPDATE_RUlE_SUCCEED");
		filter.addAction("cn.com.pelrara.publicinspect.law.UPDATE_RUlE_FAILED");
		filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE");
		filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE");
		// Update flow as seen here: RULEITEM_DONE opens a progress dialog, and the later SUCCEED
		// or FAILED action dismisses it. RULEITEM_UNDONE only reports the download failure.
		updateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if ("cn.com.pelrara.publicinspect.law.UPDATE_RUlE_SUCCEED".equals(action))
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					// Passing null reloads without a search term, so the full tree is rebuilt from
					// the updated tables.
					mLawDicTypeList = null;
					// Cleared because loadLawList appends to displayList instead of replacing it.
					// Nulling the shared list forces a fresh read from localDao.
					displayList.clear();
					initialData(null);
					if (treeAdapter != null)
						treeAdapter.notifyDataSetChanged();
					Toast.makeText(LawActivity.this, "更新成功", Toast.LENGTH_LONG).show();
				}
				else if ("cn.com.pelrara.publicinspect.law.UPDATE_RUlE_FAILED".equals(action))
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
					}
					Toast.makeText(LawActivity.this, "更新失败", Toast.LENGTH_LONG).show();
				}
				else if ("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE".equals(action))
				{
					progressDialog = ProgressDialog.show(LawActivity.this, "正在刷新法律法规", "请稍候...");
				}
				else if ("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE".equals(action))
				{
					Toast.makeText(LawActivity.this, "法律法规下载失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		registerReceiver(updateReceiver, filter);
	}

	/**
	 * 查询
	 */
	public ArrayList<LawItemBO> search(String aquery, boolean isType)
	{
		// isType picks the DAO's type search or item search, both run against the current
		// mLawDicTypeList.
		return isType ? localDao.loadLawDicTypeByKeyword(mLawDicTypeList, aquery) : localDao.loadLawDicItemByKeyword(mLawDicTypeList, aquery);
	}

	protected void initialData(final Intent in)
	{
		// Obtained once with the intent attached, so whichever path runs below posts the same load
		// request.
		final Message msg = softInputHandler.obtainMessage(2, in);
		localDao = new LawLocalDAO();
		// Loads directly when no newer rule version is pending and no update is running, or when
		// the user was already asked. Otherwise a dialog asks, and every outcome (confirm, cancel,
		// back) records the choice and still loads.
		if ((isRuleUpToDate() && updateState == LawUpdateState.STATE_NORMAL) || isAsk)
		{
			softInputHandler.sendMessage(msg);
		}
		else
		{
			isAsk = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("将使用在线法律数据，可能需要较多流量，您确定要使用么？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					isOnLineData = true;
					softInputHandler.sendMessage(msg);
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					isOnLineData = false;
					softInputHandler.sendMessage(msg);
					dialog.dismiss();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					isOnLineData = false;
					softInputHandler.sendMessage(msg);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}

	}

	private void loadLawList(Intent in)
	{
		// Online data is fetched only when the user accepted it and a newer version exists. A
		// failed fetch leaves the list null, so the local branch below takes over.
		if (isOnLineData && !isRuleUpToDate())
		{
			fetchOnlineLawList();
		}
		if (null == mLawDicTypeList)
		{
			mLawDicTypeList = localDao.getLawDicTypeList(null);
			ownsLawDicList = true;
		}
		if (mLawDicTypeList == null || mLawDicTypeList.size() == 0)// 没有数据,给予提示
		{
			Toast.makeText(LawActivity.this, "获取法律法规数据失败！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// 如果是查询数据
			if (in != null && in.hasExtra(LAW_NAME))
			{
				String aquery = in.getStringExtra(LAW_NAME);
				// The search results alone form the displayed list; the default level-based tree
				// is skipped.
				displayList.addAll(search(aquery, true));
			}
			else
			// 没有查询数据
			{
				// Only levels 1 to 3 are shown at first. Levels 1 and 2 are marked expanded,
				// because their children are visible. Level 3 is marked collapsed, since its
				// level-4 children are left out.
				for (int i = 0; i < mLawDicTypeList.size(); i++)
				{
					if (mLawDicTypeList.get(i).getLevel() < 4)
					{
						if (mLawDicTypeList.get(i).getLevel() == 3)
						{
							mLawDicTypeList.get(i).setExpanded(false);
						}
						else
						{
							mLawDicTypeList.get(i).setExpanded(true);
						}
						displayList.add(mLawDicTypeList.get(i));
					}
				} // end for

			} // end else

			// The adapter is rebuilt on every load, so a reload after an update replaces the
			// previous one.
			listView = (ListView) rootView.findViewById(R.id.law_menu_list);
			treeAdapter = new TreeViewAdapter(this, R.layout.law_treeview_node, displayList);
			listView.setAdapter(treeAdapter);
		}
	}

	/**
	 * True when the stored new version id is empty or equals the current id ignoring case; any
	 * other id means newer rule data is available.
	 */
	private boolean isRuleUpToDate()
	{
		// 判断是否需要加载更新数据
		return ("".equals(newRuleInfo[0]) || curRuleVersionId.equalsIgnoreCase(newRuleInfo[0]));
	}

	private void fetchOnlineLawList()
	{
		ExecutorService executor = PublicInspectApp.getInstance().getExcutorService();
		Callable<ArrayList<LawItemBO>> callable = new Callable<ArrayList<LawItemBO>>()
		{
			@Override
			public ArrayList<LawItemBO> call() throws Exception
			{
				// 获取服务器数据
				return fetchLawDicTypes();
			}

			public ArrayList<LawItemBO> fetchLawDicTypes() throws Exception
			{
				return LawLocalDAO.getLawDicTypeListFromServer("");
			}
		};
		Future<ArrayList<LawItemBO>> future = executor.submit(callable);
		try
		{
			// Blocks the calling thread for up to five seconds. A timeout or any exception from
			// the server call ends in the catch below.
			mLawDicTypeList = future.get(5, TimeUnit.SECONDS);
			ownsLawDicList = true;
		}
		catch (Exception e)
		{
			// Resets to null so loadLawList falls back to the local DAO.
			mLawDicTypeList = null;
			Toast.makeText(LawActivity.this, "在线数据获取失败，将使用离线数据", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the thread that created the activity. Message 2 carries the intent for loadLawList,
	 * and MSG_RESIZE carries VIEW_BIGGER or VIEW_SMALLER in arg1.
	 */
	public class SoftInputHander extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:// 初始化
					loadLawList((Intent) msg.obj);
					break;
				case MSG_RESIZE:
					// 软键盘是否弹出
					if (msg.arg1 == VIEW_BIGGER)
					{
						// 不显示关键字热区
						keyWordWidget.setVisibility(View.GONE);
					}
					else
					{
						// 显示关键字热区
						keyWordWidget.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.law_menu_back:// 返回
			{
				this.finish();
			}
				break;
			case R.id.law_menu_search_btn: // 搜索
			{
				String searchContent = searchText.getText().toString();
				Intent search = new Intent(LawActivity.this, LawSearchActivity.class);
				search.putExtra(SEARCH_CONTENT, searchContent);
				startActivity(search);
			}
				break;
			case R.id.law_menu_refresh_btn: // 刷新列表
			{
				// Uses the current city code, the same one that keys the shared preference entries
				// read in checkVersion.
				checkVersion(SysConfig.getNowcitycode());
			}
				break;
			default:
				break;
		}
	}

	private LawLocalDAO localDao = null;
	private View rootView = null;// 根视图
	private Button searchButton = null;
	private Button refreshButton = null;
	private Button backButton = null;
	private LawSearchKeyWordWidget keyWordWidget = null;
	/**
	 * Created with the activity, so callbacks from other threads post their dialogs and toasts
	 * back through it.
	 */
	private Handler uiHandler = new Handler();
	private EditText searchText = null;
	private ArrayList<LawItemBO> displayList = new ArrayList<LawItemBO>();
	private ListView listView = null;
	private FrameLayout mainFrame = null;
	private TreeViewAdapter treeAdapter = null;
	public LawResizeLayout mRootLayout = null;
	private SoftInputHander softInputHandler = new SoftInputHander();
	/**
	 * The order defines the index meaning of newRuleInfo and of the arrays passed to
	 * showUpdateDialog.
	 */
	private String[] versionKeys = new String[]
		{ "APK_VERSION_ID", "APK_VERSION_NAME", "APK_VERSION_SIZE", "APK_VERSION_REMARK", "APK_VERSION_URL" };

	public void checkVersion(String city)
	{
		// Refuses to start a second check while the shared update state is downloading or
		// updating.
		if (updateState != LawUpdateState.STATE_NORMAL)
		{
			Toast.makeText(this, "已经在后台更新中", Toast.LENGTH_SHORT).show();
			return;
		}
		newRuleInfo = SharedPrefTool.getValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(), versionKeys);
		curRuleVersionId = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");

		// Both values are re-read first so a version recorded since onCreate is taken into
		// account.
		if (!"".equals(newRuleInfo[0]) && !curRuleVersionId.equalsIgnoreCase(newRuleInfo[0]))// 已经检查过版本号并且有新的数据
		{
			// 提示对话框
			showUpdateDialog(newRuleInfo);
		}
		else
		{
			// Without the running service no check can be made, and the user is told so.
			if (MainActivity.updateService == null)
			{
				Toast.makeText(this, "对不起，获取法律法规更新失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// 设置回调
			UpdateService.setGetLawUpdate(new UpdateService.IGetLawUpdate()
			{
				public void onFinish(UpdateItemBO updateItem)
				{
					// A non-empty version that differs from the current id overwrites newRuleInfo
					// slot by slot and prompts the user. Anything else, including null, only shows
					// the toast.
					if (updateItem != null && !"".equals(updateItem.getVersion()) && !curRuleVersionId.equalsIgnoreCase(updateItem.getVersion()))
					{
						newRuleInfo[0] = updateItem.getVersion();
						newRuleInfo[1] = updateItem.getName();
						newRuleInfo[2] = updateItem.getSize() + "";
						newRuleInfo[3] = updateItem.getRemark();
						newRuleInfo[4] = updateItem.getInstallPath();
						showUpdateDialog(newRuleInfo);
					}
					else
					{
						uiHandler.post(new Runnable()
						{
							public void run()
							{
								Toast.makeText(LawActivity.this, "暂无可更新的法律法规", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			MainActivity.updateService.getUpdate();
		}
	}

	private void showUpdateDialog(final String[] info)
	{
		uiHandler.post(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(LawActivity.this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.alert_dialog_title).setMessage(R.string.law_view_refresh_dialog).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Notifies other receivers before opening UpdateActivity, which receives
						// the five version fields as extras.
						Intent in2 = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_OK");
						sendBroadcast(in2);
						Intent in = new Intent(LawActivity.this, UpdateActivity.class);
						in.putExtra("IntentUpdateVersion", info[0]);
						in.putExtra("IntentUpdateName", info[1]);
						// The stored size is multiplied by 1024 before it is passed on.
						in.putExtra("IntentUpdateSize", TypeConvert.parseInt(info[2], 0) * 1024);
						in.putExtra("IntentUpdateRemark", info[3]);
						in.putExtra("IntentUpdateUrl", info[4]);
						startActivity(in);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}
				}).show();
			}
		});
	}

	/**
	 * Renders displayList as an indented tree. Clicks on the icon expand or collapse a node by
	 * inserting or removing rows in displayList, while expanded flags are also kept in the shared
	 * mLawDicTypeList.
	 */
	public class TreeViewAdapter extends ArrayAdapter<LawItemBO>
	{

		private LayoutInflater inflater;
		private Bitmap collapseIcon;
		private Bitmap expandIcon;
		private List<LawItemBO> items;

		class ViewHolder
		{
			TextView textView;
			ImageView icon;
			LinearLayout container;
		}

		public TreeViewAdapter(Context context, int resource, List<LawItemBO> list)
		{
			super(context, resource, list);
			inflater = LayoutInflater.from(context);
			items = list;
			collapseIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_list_collapse);
			expandIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_list_expand);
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
			// Node ids must be numeric strings, or Long.parseLong throws.
			return Long.parseLong(items.get(position).getId());
		}

		public void setDisplayStyle(final ViewHolder viewHolder, LawItemBO item)
		{
			// Size falls by two per level: level 1 gets 20, level 3 gets 16. Only level 1 gets the
			// distinct background.
			int level = item.getLevel();
			// 级别越深字号越小
			viewHolder.textView.setTextSize(22 - level * 2);
			viewHolder.textView.setTextColor(getResources().getColor(R.color.law_left_list_item_textview_normal));
			if (level == 1)
			{
				viewHolder.textView.setBackgroundResource(R.drawable.law_left_list_item_first);
			}
			else
			{
				viewHolder.textView.setBackgroundResource(R.drawable.law_left_list_item_not_first);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated for every position; convertView is not reused.
			convertView = inflater.inflate(R.layout.law_treeview_node, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.law_menu_list_item_llt);
			convertView.setTag(viewHolder);

			final LawItemBO item = items.get(position);

			setDisplayStyle(viewHolder, item);
			viewHolder.textView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Tapping a leaf's text opens the law; tapping a category's text acts like
					// tapping its icon.
					if (item.isLeaf())
					{
						String lawName = item.getName();
						Intent in = new Intent(LawActivity.this, LawViewActivity.class);
						in.putExtra(LAW_NAME, lawName);
						startActivity(in);
					}
					else
					{
						try
						{
							viewHolder.icon.performClick();
						}
						catch (Exception e)
						{
						}
					}
				}

			});

			viewHolder.icon.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// 非叶子节点才有展开和折叠功能
					if (!item.isLeaf())
					{
						if (item.isExpanded())
						{
							// Collapsing clears the expanded flag on every descendant in the
							// master list, so re-expanding shows only direct children. For
							// example, collapsing a level-2 node also collapses its expanded
							// level-3 children.
							int indexOfItem = mLawDicTypeList.indexOf(item);
							item.setExpanded(false);
							// 收缩该节点的所有孩子节点
							for (int i = indexOfItem + 1; i < mLawDicTypeList.size(); i++)
							{
								if (item.getLevel() < mLawDicTypeList.get(i).getLevel())
								{
									mLawDicTypeList.get(i).setExpanded(false);
								}
								else
								{
									// 孩子节点已经找完，直接退出
									break;
								}
							}
							// 折叠的节点集合
							ArrayList<LawItemBO> foldingList = new ArrayList<LawItemBO>();
							// Descendants sit right after the row, so rows are gathered until the
							// first one whose level is not deeper. For a level-2 row, its level-3
							// and level-4 rows are taken and the next level-2 row stops the scan.
							for (int i = position + 1; i < displayList.size(); i++)
							{
								if (item.getLevel() < displayList.get(i).getLevel())
								{
									foldingList.add(displayList.get(i));
								}
								else
								{
									// 同样，已经找完，直接退出
									break;
								}
							}
							displayList.removeAll(foldingList);
							treeAdapter.notifyDataSetChanged();
						}
						else
						{
							// Only direct children are inserted, in master-list order, starting
							// just below the row. Deeper descendants are skipped, and the scan
							// ends at the next node of the same or a higher level.
							item.setExpanded(true);
							int itemLevel = item.getLevel();
							int startIndex = mLawDicTypeList.indexOf(item);
							int selectPos = position + 1;
							// 展开类别节点
							if (itemLevel < 4)
							{
								for (int i = startIndex + 1; i < mLawDicTypeList.size(); i++)
								{
									if (mLawDicTypeList.get(i).getLevel() == itemLevel + 1)
									{
										displayList.add(selectPos, mLawDicTypeList.get(i));
										selectPos++;
									}
									else
									{
										// 找到最后一个同级别的孩子后，跳出
										if (mLawDicTypeList.get(i).getLevel() <= itemLevel)
											break;
									}
								}
							}
							else
							// 展开item节点
							{
								// Level 4 and deeper have no children in the master list; their
								// items come from the DAO and are inserted below the row.
								ArrayList<LawItemBO> lawItemList = localDao.getLawDicItemList(item);
								displayList.addAll(position + 1, lawItemList);
							}
							treeAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			int level = item.getLevel();
			// Indent grows 60 pixels per level below the first: level 1 gets 0, level 3 gets 120.
			viewHolder.textView.setPadding((level - 1) * 60, viewHolder.icon.getPaddingTop(), 0, viewHolder.icon.getPaddingBottom());
			viewHolder.textView.setText(item.getName());
			// Categories show the collapse or expand bitmap matching their flag; leaves keep the
			// layout's default icon.
			if (!item.isLeaf() && !item.isExpanded())// 没有展开
			{
				viewHolder.icon.setImageBitmap(collapseIcon);
			}
			else if (!item.isLeaf() && item.isExpanded())
			{
				viewHolder.icon.setImageBitmap(expandIcon);
			}
			else if (item.isLeaf())
			{
			}
			return convertView;

		}
	}

	/**
	 * Static state read by checkVersion and initialData and set from outside this class.
	 */
	public static LawUpdateState getLawUpdateState()
	{
		return updateState;
	}

	public static void setLawUpdateState(LawUpdateState state)
	{
		updateState = state;
	}
}
