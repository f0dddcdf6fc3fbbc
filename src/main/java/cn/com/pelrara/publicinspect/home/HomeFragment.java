/*
 * Builds the home screen: onCreate inflates the layout once, reorders the home button's function
 * list, inflates one view per function, fills a type-keyed function grid and an editable shortcut
 * grid, wires listeners and starts an AsyncTask that loads surveys and news into a rotating
 * banner. Grid, banner and panel clicks end in a handful of intents, and the survey entry points
 * share a login and profile check whose follow-up runs in onActivityResult by request code. The
 * load is cancelled in onStop and onDestroy and restarted in onResume only after a cancel, and a
 * city broadcast receiver lives from view setup until onDestroy.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.ContentBO;
import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchActivity;
import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;
import cn.com.pelrara.publicinspect.home.manage.HomeUtils;
import cn.com.pelrara.publicinspect.home.manage.ItemEntry;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDetailActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalLoginActivity;
import cn.com.pelrara.publicinspect.itf.IClick;
import cn.com.pelrara.publicinspect.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspect.radar.MapRadarActivity;
import cn.com.pelrara.publicinspect.report.ReportActivity;
import cn.com.pelrara.publicinspect.service.WeatherWebActivity;
import cn.com.pelrara.publicinspect.survey.MySurVeyActivity;
import cn.com.pelrara.publicinspect.survey.SurveyBO;
import cn.com.pelrara.publicinspect.survey.SurveyDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.vote.VoteActivity;
import cn.com.pelrara.publicinspect.widget.AdvertControl;
import cn.com.pelrara.publicinspect.widget.FusionCharts.FusionCharts;
import cn.com.pelrara.publicinspect.widget.FusionCharts.FusionChartsDataHelper;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.XGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import android.app.Activity;
import cn.com.pelrara.publicinspect.data.PublicReportBO;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdvertControl.OnUserClickListener {
	private static String LOG_TAG = "[HomeFragment]";
	private ViewGroup rootView = null;
	private ViewGroup contentLayout;
	private RelativeLayout newsLayout, moreLayout;
	private TextView loadFailView;
	/**
	 * topFlags, viewTexts and headViews are parallel banner lists: entry n of each is the top
	 * flag, caption and view of slide n. bindAdvert hands these list objects to advertControl
	 * while they are empty, and handleResult fills them and sets them again.
	 */
	private ArrayList<Boolean> topFlags = new ArrayList<Boolean>();
	private ArrayList<String> viewTexts = new ArrayList<String>();
	private ArrayList<View> headViews = new ArrayList<View>();
	public static final int TOP_NUM = 5;
	public static final int CASE_NUM = 4;
	public static final int CASE_TEXTVIEW_LENTH = 18;
	public static final int CASE_REPLY_TEXTVIEW_LENTH = 10;
	private ArrayList<HomeNewsBO> newsList = new ArrayList<HomeNewsBO>();
	/**
	 * Fixed 33 slots; onPause calls onPause on each slot that holds a chart and skips the null
	 * ones.
	 */
	private FusionCharts[] charts = new FusionCharts[33];
	public static int totalNum = 0, totalBackNum = 0;
	/**
	 * Entries stored under key "0" of MainActivity.ContentConfig, assigned in onCreate before
	 * initGrid. initGrid turns each entry's value into a grid type, and onClick reads entries 0 to
	 * 2 as the page types of the three report buttons, so those clicks need at least three
	 * entries.
	 */
	public static ArrayList<ContentBO> SHOUYE_CONTENT ;
	private List<View> funcViews = new ArrayList<View>();

	/**
	 * 首页九宫格
	 */
	List<XGridViewBO> gridBos;
	private RelativeLayout financeDownLayout;
	private RelativeLayout financeUpLayout;
	private AdvertControl advertControl;
	private NewsLoadTask newsLoadTask;
	private ProgressBarWithText loadProgress;
	/**
	 * Filled on the background thread by NewsLoadTask and read by the survey flows; it stays null
	 * until the first load runs, which sends checkLoginAndSurvey to its no-survey toast.
	 */
	private List<SurveyBO> surveys = null;
	private InfoPersonalBO personalInfo;
	/**
	 * Request codes passed to startActivityForResult and to checkPersonalInfo; onActivityResult
	 * switches on them to resume the flow that login or profile completion interrupted.
	 */
	public static final int VoteActivityCode = 1;
	public static final int MySurVeyActivityCode = 2;
	public static final int ReportActivityCode = 3;
	private MainFunctionBtnBO homeBtn;
	private MainFunctionBtnBO categoryBtn;
	private XGridView gridView;
	private BottomXGridViewAdapter gridAdapter;
	private View backHomeView;
	private TextView cityText;
	private BroadcastReceiver cityReceiver;
	public ArrayList<UserBO> lstTop;
	private TextView titleText;
	/**
	 * Captions for the extra grid tiles; position i becomes type i + 5, so this order must stay
	 * aligned with types 5 to 8 as onGridItemClick handles them.
	 */
	private String[] extraFuncNames={"市民参与","雷达","积分排行","天气服务"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call order matters: categoryBtn is read before updateFuncs and initGrid use it,
		// SHOUYE_CONTENT is set before initGrid iterates it, and initViews runs before initGrid,
		// the load task and bindAdvert touch the grid, progress bar and advert control.
		// updateFuncs runs only while the home button is not yet marked updated, so the list is
		// rewritten once.
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.home, null);
		
		this.getMainActivity().addBackButton(new MainActivity.BackButtonBO("首页", null));
		
		// getBtnPos returns -1 when there is no category button; categoryBtn then stays null, and
		// the nearby, board and convenience entries are left out.
		int pos = MainActivity.getBtnPos(MainFunctionBtnBO.FENLEI);
		if (pos != -1) {
			categoryBtn = MainActivity.btnList.get(pos);
		}
		homeBtn = MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.SHOUYE));
		if (!homeBtn.isUpdated()) {
			updateFuncs();
		}
		SHOUYE_CONTENT = MainActivity.ContentConfig.get("0");
		personalInfo = new InfoPersonalDAO().queryCurinfoPersonal();
		initViews();
		initGrid();
		initItems();
		startNewsLoad();
		initListeners() ;
		bindAdvert();
		titleText=(TextView)rootView.findViewById(R.id.home_title_lefttextview);
		titleText.setText(R.string.title);
	}
	/**
	 * Returns the view built in onCreate, so the same widgets and listeners are reused whenever
	 * the fragment's view is requested.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView;
	}
	/**
	 * Banner slides carry their meaning in the view id: a positive id is a news id, looked up in
	 * newsList and passed as the "newsid" extra; -1 marks the survey slide; the 0 of placeholder
	 * slides matches neither branch and does nothing. If no news matches, the detail screen opens
	 * without the extra.
	 */
	@Override
	public void OnUserClick(View view) {
		int ID = view.getId();
		if (ID > 0) {
			Intent intent = new Intent(getMainActivity(), NewsDetailActivity.class);
			for (int i = 0; i < newsList.size(); i++) {
				if (ID == newsList.get(i).getNewsId()) {
					intent.putExtra("newsid", newsList.get(i));
				}
			}
			getMainActivity().startActivity(intent);
		} else if (ID == -1) {
			checkLoginAndSurvey();
		}
	}
	/**
	 * 获取控件
	 */
	private void initViews() {
		// An exception is logged and ends this setup early, leaving the later fields null;
		// initListeners tests each of them for null.
		try {
			contentLayout = (ViewGroup)rootView.findViewById(R.id.home_content);
			// Views are added in list order, which updateFuncs sorts by position, so a FuncBo's
			// position decides where its layout appears in contentLayout.
			List<FuncBo> funcs = homeBtn.getFuncs();
			if (funcs != null && funcs.size() > 0) {
				for (int i = 0; i < funcs.size(); i++) {
					FuncBo func = funcs.get(i);
					View view = LayoutInflater.from(getActivity()).inflate(func.getLayoutID(), null);
					view.setVisibility(View.VISIBLE);
					funcViews.add(view);
					contentLayout.addView(view);
				}
			}
			moreLayout = (RelativeLayout)rootView.findViewById(R.id.rl_morebm);
			newsLayout = (RelativeLayout)rootView.findViewById(R.id.home_news);
			financeUpLayout = (RelativeLayout)rootView.findViewById(R.id.home_finance_right_up);
			 financeDownLayout = (RelativeLayout)rootView.findViewById(R.id.home_finance_right_down);
			advertControl = (AdvertControl)rootView.findViewById(R.id.home_advert);
			loadProgress = (ProgressBarWithText)rootView.findViewById(R.id.news_data_overtimepross);
			loadFailView = (TextView)rootView.findViewById(R.id.news_load_data_fail);
			gridView = (XGridView)rootView.findViewById(R.id.home_report_xgView);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = PublicInspectApp.dip2px(10) - 4;
			params.topMargin = PublicInspectApp.dip2px(10) - 4;
			params.gravity = Gravity.RIGHT;
			backHomeView = rootView.findViewById(R.id.btn_back_home);
			cityText = (TextView)rootView.findViewById(R.id.home_city_text);
			if (cityText != null) {
				cityText.setText(SysConfig.getNowcityName());
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.com.pelrara.publicinspect.home.ChooseCityActivity.cityend");
			// Sets cityText from the "city" extra of the city-end broadcast. It is registered here
			// and unregistered in onDestroy, so the two calls must stay paired.
			cityReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals("cn.com.pelrara.publicinspect.home.ChooseCityActivity.cityend")){
						ChooseCityActivity.CityBo city = ((ChooseCityActivity.CityBo)intent.getSerializableExtra("city"));
						cityText.setText(city.getCityName());
					}
					
					
				}
			};
			getActivity().registerReceiver(cityReceiver, filter);
			if (advertControl != null) {
				advertControl.setFootViewHeight(35);
				// Height is the screen width run through px2dip, divided by the news image scale,
				// less 10: a width of 360 and a scale of 2 give 170.
				advertControl.setViewHeight((int) (PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth())/PublicInspectApp.getNewsImageScale())-10);
				advertControl.setPointSize(5);
				advertControl.setTopSource(PublicInspectApp.getInstance().getResources().getDrawable(R.drawable.headtopic));
				advertControl.setInterTime(4000);
			}
		} catch (Exception e) {
			Logger.error("[initViews]", e.getMessage(), e);
		}
	}

	/**
	 * Builds one XGridViewBO per distinct type: first the types parsed from SHOUYE_CONTENT values
	 * (0 as the parse fallback), then type 4 when the category button offers show_list, then types
	 * 5 to 8. The items set drops repeats, and items.size() - 1 gives each new tile the next
	 * index; values "1", "2", "2", "3" yield types 1, 2, 3 at indexes 0 to 2, and with show_list
	 * present types 4 to 8 follow at 3 to 7. Type 0 gets no name from the switch, and
	 * onGridItemClick ignores it.
	 */
	private void initGrid() {
		if (gridView != null) {
			gridBos = new ArrayList<XGridViewBO>();
			HashMap<Integer, Integer> hashMap = XGridViewBO
					.getItemDrawables();
			HashSet<Integer> items = new HashSet<Integer>();
			for (int i = 0; i < SHOUYE_CONTENT.size(); i++) {
				Integer ItemTypeID = TypeConvert
						.parseInt(SHOUYE_CONTENT.get(i).getContentvalue(), 0);
				if (!items.contains(ItemTypeID)) {
					items.add(ItemTypeID);
					XGridViewBO item = new XGridViewBO();
					item.setItemTypeID(ItemTypeID);
					// Types with no entry in the drawable map keep whatever drawable XGridViewBO
					// starts with.
					if (hashMap.get(ItemTypeID) != null)
						item.setItemDrawable(hashMap.get(ItemTypeID));
					item.setIndex(items.size() - 1);
					switch (ItemTypeID) {
					case 1:
						item.setItemName(StringConfigDAO.ShouYeCanstant.reportHomeType1);
						break;
					case 2:
						item.setItemName(StringConfigDAO.ShouYeCanstant.reportHomeType2);
						break;
					case 3:
						item.setItemName(StringConfigDAO.ShouYeCanstant.reportHomeType3);
						break;
					}
					gridBos.add(item);
				}
			}
             // 便民服务
			if (categoryBtn != null) {
				List<FuncBo> funcBos = categoryBtn.getFuncs();
				FuncBo f = new FuncBo();
				f.setLayoutName("show_list");
				// A probe FuncBo carrying only a layout name is tested with contains, so a match
				// depends on how FuncBo defines equality.
				if (funcBos != null && funcBos.contains(f)) {
					Integer itemTypeID = 4;
					if (!items.contains(itemTypeID)) {
						items.add(itemTypeID);
						XGridViewBO item = new XGridViewBO();
						item.setItemName("便民服务");
						item.setItemTypeID(itemTypeID);
						item.setItemDrawable(hashMap.get(itemTypeID));
						item.setIndex(items.size() - 1);
						gridBos.add(item);
					}
				}
			}

			//增加市民参与、雷达、积分排行、天气服务
			for(int i=0;i<extraFuncNames.length;i++){
				Integer itemTypeID = i+5;
				if (!items.contains(itemTypeID)) {
					items.add(itemTypeID);
					XGridViewBO item = new XGridViewBO();
					item.setItemName(extraFuncNames[i]);
					item.setItemTypeID(itemTypeID);
					item.setItemDrawable(hashMap.get(itemTypeID));
					item.setIndex(items.size() - 1);
					gridBos.add(item);
				}
			}



			// Each tile's click routes its type to onGridItemClick; the loop variable is final so
			// the anonymous IClick can capture it.
			for (final XGridViewBO bo : gridBos) {
				bo.setIClick(new IClick() {
					public void click() {
						onGridItemClick(bo.getItemTypeID());
					}
				});
			}
			gridAdapter = new BottomXGridViewAdapter(this, gridBos);
			gridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * 首页快编辑入口：当前用户选中的 Items，末尾是"更多"（GRID_TYPE_MORE 打开首页管理）
	 */
	private void initItems() {
		// Rebuilt from the saved selection each time this runs, including after the management
		// screen returns RESULT_OK, so the "更多" tile stays last and a fresh adapter replaces the
		// old one.
		ArrayList<MoreGridBO> items = new ArrayList<MoreGridBO>();
		for (ItemEntry entry : HomeUtils.loadSelected(getActivity(), InfoPersonalDAO.queryCurinfoPersonal())) {
			items.add(HomeUtils.parseItemEntryToBO(entry, getActivity()));
		}
		MoreGridBO more = new MoreGridBO();
		more.setTitle("更多");
		more.setImageResoureceID(R.drawable.topbar_more);
		more.setGridType(MoreGridBO.GRID_TYPE_MORE);
		items.add(more);
		GridView itemsGrid = (GridView) rootView.findViewById(R.id.home_items_grid);
		itemsGrid.setAdapter(new MoreGridAdapter(getActivity(), items));
		itemsGrid.setOnItemClickListener(new GridItemClickListner(getActivity(), items));
	}
	/**
	 * 设置监听器
	 */
	private void initListeners() {
		// Each view is tested for null first, so a panel missing from the layout or left unset by
		// initViews is skipped.
		if (advertControl != null) {
			advertControl.setOnUserClickListener(this);
		}
		
		View.OnClickListener moreListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getMainActivity(), NearBySearchActivity.class);
				// The search screen receives a SearchItem named "我的周边" with key "ALL" under the
				// "key" extra.
				GeneralSearchFragment.SearchItem item = new GeneralSearchFragment.SearchItem();
				item.setName("我的周边");
				item.setSkey("ALL");
				intent.putExtra("key", item);
				getMainActivity().startActivity(intent);
			}
		};
		if (moreLayout != null) {
			moreLayout.setOnClickListener(moreListener);
		}
		if (newsLayout != null) {
			newsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(getMainActivity(), NewsListActivity.class);
					getMainActivity().startActivity(intent);
				}
			});
		}
		
		if (financeUpLayout != null) {
			financeUpLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getMainActivity(), CGTelephoneActivity.class);
					getMainActivity().startActivity(intent);
				}
			});
		}
		
		if (financeDownLayout != null) {
			financeDownLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkLoginAndSurvey();
				}
			});
		}
		// The city chooser is started without a request code, so nothing returns through
		// onActivityResult; the city text changes only through cityReceiver.
		if (backHomeView != null) {
			backHomeView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(getMainActivity(), ChooseCityActivity.class);
					getMainActivity().startActivity(i);
				}
			});
		}
	}
	
	/**
	 * 绑定轮播控件数据
	 */
	private void bindAdvert() {
		// Hands over the still-empty lists; handleResult adds slides to these same objects and
		// sets them again when the load finishes.
		advertControl.setViewTexts(viewTexts);
		advertControl.setHeadViews(headViews);
	}
	
	private void startNewsLoad() {
		// An AsyncTask instance can run only once, so each start creates a new task and keeps it
		// in newsLoadTask for the cancel and restart checks.
		newsLoadTask = new NewsLoadTask();
		newsLoadTask.execute();
	}

	/**
	 * 首页按钮点击处理
	 */
	@Override
	public void onClick(View view) {
		// One Intent aimed at ReportActivity is prepared up front; the three report buttons fill
		// it with an item type id, a pageType parsed from SHOUYE_CONTENT with 0 as fallback, and a
		// title, and the ranking button retargets it to UserListActivity with no extras. Ids not
		// listed do nothing.
		Intent intent = new Intent();
		intent.setClass(getMainActivity(), ReportActivity.class);
		switch(view.getId()) {
		case R.id.home_contents_shangbao:
			String Type1 = SHOUYE_CONTENT.get(0).getContentvalue();
			intent.putExtra("item", PublicReportBO.REPORT_TYPEID);
			intent.putExtra("pageType", TypeConvert.parseInt(Type1, 0));
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
			startActivity(intent);
			break;
		case R.id.home_contents_toushu:
			String Type2 = SHOUYE_CONTENT.get(1).getContentvalue();
			intent.putExtra("pageType",TypeConvert.parseInt(Type2, 0));
			intent.putExtra("item", PublicReportBO.SUGGEST_TYPEID);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType2);
			startActivity(intent);
			break;
		case R.id.home_contents_zixun:
			String Type3 = SHOUYE_CONTENT.get(2).getContentvalue();
			intent.putExtra("pageType",TypeConvert.parseInt(Type3, 0));
			intent.putExtra("item", PublicReportBO.ADVICE_TYPEID);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType3);
			startActivity(intent);
			break;
		case R.id.home_contents_statistics:
			Intent mIntent = new Intent(getMainActivity(), MapRadarActivity.class);
			getMainActivity().startActivity(mIntent);
			break;
		case R.id.home_contents_paihang:
			intent.setClass(getMainActivity(), UserListActivity.class);
			startActivity(intent);
			break;
		case R.id.home_content_bottom:
			Intent i = new Intent(getMainActivity(), MyCaseActivity.class);
			i.putExtra("report_type", 0);
			getMainActivity().startActivity(i);
			break;
		}
	            	
	}
	/**
	 * 九宫格点击：类型 1-3、6、7 走 onClick 的上报、投诉、咨询、雷达、排行分支，4 便民服务、5 市民参与打开
	 * MoreActivity 的该组，8 天气服务
	 */
	private void onGridItemClick(int type) {
		// Type n maps to cases[n - 1]; slots 4 and 5 hold 0 because those types are handled above.
		// Type 6 reads cases[5], the statistics id, and onClick then opens MapRadarActivity; type
		// 7 reaches the ranking screen. A throwaway View carries the id so onClick can be reused.
		// Types below 1 or above 8 do nothing.
		int[] cases = {R.id.home_contents_shangbao, R.id.home_contents_toushu, R.id.home_contents_zixun, 0, 0, R.id.home_contents_statistics, R.id.home_contents_paihang};
		if (type == 4 || type == 5) {
			ArrayList<Integer> group = new ArrayList<Integer>();
			group.add(type == 4 ? MoreGridBO.GRID_GROUP_CONVENIENCE : MoreGridBO.GRID_GROUP_PUBLIC);
			startActivity(new Intent(getMainActivity(), MoreActivity.class).putExtra("group", group));
		} else if (type == 8) {
			startActivity(new Intent(getMainActivity(), WeatherWebActivity.class));
		} else if (type >= 1 && type <= 7) {
			View view = new View(getMainActivity());
			view.setId(cases[type - 1]);
			onClick(view);
		}
	}
	/**
	 * 设置图表样式
	 */
	public FusionChartsDataHelper setStyle(FusionChartsDataHelper data) {
		// Sets only baseFontSize, from the home_chart_textview string resource, and returns the
		// same helper so calls can be chained.
		data.setChartAttribute("baseFontSize", getResources().getString(R.string.home_chart_textview));
		return data;
	}
	@Override
	public void onStop() {
		cancelNewsLoad();
		super.onStop();
	}
	
	private void cancelNewsLoad() {
		// cancel(true) interrupts doInBackground, and onPostExecute is not called afterwards.
		// onResume starts a new load when this one was cancelled.
		if (newsLoadTask != null && newsLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			newsLoadTask.cancel(true);
			Logger.info(LOG_TAG, "downLoadNews取消");
		}
	}
	@Override
	public void onDestroy() {
		cancelNewsLoad();
		// Pairs with registerReceiver in initViews.
		getActivity().unregisterReceiver(cityReceiver);
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
		for (int i = 0; i < charts.length; i++) {
			if (charts[i] != null) {
				charts[i].onPause();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// A task that finished normally is not rerun, so returning to the fragment keeps the
		// banner already built; only a load cut short in onStop starts again.
		if (newsLoadTask != null && newsLoadTask.isCancelled()) {
			startNewsLoad();
		}
	}
	/**
	 * Runs the survey and news queries off the UI thread and builds the banner on it; the result
	 * Hashtable must hold a Boolean under "bPass" and, when it is true, the news list under
	 * "result".
	 */
	class NewsLoadTask extends AsyncTask<Void, Void, Hashtable<String, Object>> {
		@Override protected void onPreExecute() { loadProgress.setVisibility(View.VISIBLE);}
		@Override protected Hashtable<String, Object> doInBackground(Void... params) {
			new InfoPersonalDAO();
			String phone = InfoPersonalDAO.queryCurinfoPersonal().getTelPhone();
			// Surveys are fetched for the current user's phone and the current city code, with -1
			// as the fallback when the code does not parse, ordered by createTime descending.
			surveys = SurveyDAO.getPublicSurveyList(phone, "",
					TypeConvert.parseInt(SysConfig.getNowcitycode(), -1), "", "", 0, " createTime desc", 1, 100,"");
			// getLearNews(5) reads the local database when isDBdata() is true; otherwise
			// getNewsFromServivce(1, 5) asks the server.
			return SysConfig.isDBdata() ? HomeNewsDAO.getLearNews(5) : new HomeNewsDAO().getNewsFromServivce(1, 5);
		}
		@SuppressWarnings("unchecked")
		@Override protected void onPostExecute(Hashtable<String, Object> ht) {handleResult(ht);}
		@SuppressWarnings("unchecked")
		protected void handleResult(Hashtable<String, Object> ht) {
			if ((Boolean)ht.get("bPass")) {
				newsList = (ArrayList<HomeNewsBO>)ht.get("result");
				HomeNewsDAO.writeTimesCache(newsList);
			}
			loadProgress.setVisibility(View.GONE);

			if (!(Boolean)ht.get("bPass")) {
				loadFailView.setVisibility(View.GONE);
				ImageView headView = new ImageView(getActivity());
				headView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int)(PublicInspectApp.getScreenWidth()/PublicInspectApp.getNewsImageScale())));
				headView.setScaleType(ImageView.ScaleType.FIT_XY);
				headView.setId(0);
				headView.setBackgroundResource(R.drawable.img_load_fail);
				headViews.add(headView);
				viewTexts.add("图片加载失败，请稍后重试");
				advertControl.setViewTexts(viewTexts);
				advertControl.setHeadViews(headViews);
			} else {
				if((newsList != null && newsList.size() >= 1) || (surveys != null && surveys.size() >= 1)){
					// A cancelled task builds no slides.
					if(newsLoadTask != null && !newsLoadTask.isCancelled()){
						loadFailView.setVisibility(View.GONE);
						int i = 0;
						if (SysConfig.isDBdata()) {
							// The survey slide goes first, with id -1 and a blank caption, so
							// OnUserClick routes it to checkLoginAndSurvey.
							if (surveys != null && surveys.size() > 0) {
								ImageView headView = new ImageView(getActivity());
								headView.setScaleType(ImageView.ScaleType.FIT_XY); 
								headView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int)(PublicInspectApp.getScreenWidth()/PublicInspectApp.getNewsImageScale())));
								headView.setId(-1);
								headView.setBackgroundResource(R.drawable.publicresearch);
								headViews.add(headView);
								viewTexts.add(" ");
								topFlags.add(false);
							}
							for(i = 0; i < newsList.size(); i++){
								
								// Cached images sit under CACHE_VIEWSIMAGE plus the news image
								// path; an existing file is decoded at screen width by width /
								// image scale, otherwise the no-news drawable is shown.
								String filePath = Directory.CACHE_VIEWSIMAGE.toString() +newsList.get(i).getImagePath();
								File file = new File(filePath);
								
								ImageView headView = new ImageView(getActivity());
								headView.setScaleType(ImageView.ScaleType.FIT_XY); 
								headView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int)(PublicInspectApp.getScreenWidth()/PublicInspectApp.getNewsImageScale())));
								headView.setId(newsList.get(i).getNewsId());
								if (file.exists()) {
									Bitmap bitmap = ImageLoader.getInstance().getLoacalBitmap(filePath, PublicInspectApp.getScreenWidth(), (int)(PublicInspectApp.getScreenWidth()/PublicInspectApp.getNewsImageScale()));
									headView.setImageBitmap(bitmap);
								} else {
									headView.setBackgroundResource(R.drawable.pic_no_news);
								}
								
								headViews.add(headView);
								viewTexts.add(newsList.get(i).getTitle());
								// Any nonzero getNewsDing marks the slide as a top item.
								boolean flag = newsList.get(i).getNewsDing() == 0 ? false : true;
								topFlags.add(flag);
							}
						} else {
							if (surveys != null && surveys.size() > 0) {
								ImageView headView = new ImageView(getActivity());
								headView.setScaleType(ImageView.ScaleType.FIT_XY);
								headView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int)(PublicInspectApp.getScreenWidth()/PublicInspectApp.getNewsImageScale())));
								headView.setId(-1);
								headView.setBackgroundResource(R.drawable.publicresearch);
								headViews.add(headView);
								viewTexts.add(" ");
								topFlags.add(false);
							}
							for(i = 0; i < newsList.size(); i++) {
								// index is the slide position: news i sits at i + 1 when a survey
								// slide holds position 0, else at i. With a survey and three news
								// items the slides are survey 0 and news 1, 2, 3.
								int index = i;
								if (surveys != null && surveys.size() > 0) {
									index++;
								}
								if(newsList.get(i).getImagePath() != null && !"".equals(newsList.get(i).getImagePath())){
									String filePath = Directory.CACHE_VIEWSIMAGE.toString() +newsList.get(i).getImagePath();
									String url = HomeNewsDAO.getNewsImageChuang(newsList.get(i).getImagePath());
									// Copies are taken so the anonymous listener can capture them
									// as effectively final values. Its onFinish sets the caption,
									// top flag and view of slide finalIndex in advertControl
									// again, refreshing that slide once the image work completes.
									int finalIndex = index;
									int newsPos = i;
									int newId = newsList.get(i).getNewsId();
									ImageView headView = new ImageView(getActivity());
									headView.setId(newId);
									headView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int)(PublicInspectApp.getScreenWidth()/PublicInspectApp.getNewsImageScale())));
									headView.setScaleType(ImageView.ScaleType.FIT_XY);
									headView.setTag(new ImageLoader.OnFinishListener() {
										public void onFinish() {
											advertControl.setViewText(finalIndex, newsList.get(newsPos).getTitle());
											boolean flag = newsList.get(newsPos).getNewsDing() == 0 ? false : true;
											advertControl.setViewTop(finalIndex, flag);
											advertControl.setHeadView(finalIndex, headView);
										}
									});
									// ImageLoader receives the loading and fail drawables, the
									// server url and the cache path for this view.
									ImageLoader.getInstance().load(headView, R.drawable.img_loading, url, filePath, R.drawable.img_load_fail);
									headViews.add(index, headView);
									viewTexts.add(index, newsList.get(i).getTitle());
									boolean flag = newsList.get(i).getNewsDing() == 0 ? false : true;
									topFlags.add(index, flag);
								} else {
									int newId = newsList.get(i).getNewsId();
									ImageView headView = new ImageView(getActivity());
									headView.setId(newId);
									headView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int)(PublicInspectApp.getScreenWidth()/PublicInspectApp.getNewsImageScale())));
									headView.setScaleType(ImageView.ScaleType.FIT_XY);
									headView.setBackgroundResource(R.drawable.pic_no_news);
									headViews.add(index, headView);
									viewTexts.add(index, newsList.get(i).getTitle());
									boolean flag = newsList.get(i).getNewsDing() == 0 ? false : true;
									topFlags.add(index, flag);
									// In the server branch, only news without an image is stored
									// through saveNews.
									HomeNewsDAO.saveNews(newsList.get(i));
								}
							}
						}
						// All three lists are handed over after the loop, so the control receives
						// every slide at once.
						advertControl.setViewTexts(viewTexts);
						advertControl.setViewTops(topFlags);
						advertControl.setHeadViews(headViews);
					}
				} else{
					loadFailView.setVisibility(View.GONE);
					ImageView headView = new ImageView(getActivity());
					headView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int)(PublicInspectApp.getScreenWidth()/PublicInspectApp.getNewsImageScale())));
					headView.setScaleType(ImageView.ScaleType.FIT_XY);
					headView.setId(0);
					headView.setBackgroundResource(R.drawable.pic_no_news);
					headViews.add(headView);
					viewTexts.add("当前还没有数据");
					advertControl.setViewTexts(viewTexts);
					advertControl.setHeadViews(headViews);
				}
				
			}
		}
	}
	/**
	 * Returns true when it redirected the user, meaning the caller must stop. The check applies
	 * only when the current city code parses to 2927; any other code, or an unparsable one giving
	 * -1, returns false at once. Otherwise a null, empty or "0" age, or a zero district, street or
	 * community id, shows a toast and opens the profile editor under the caller's request code, so
	 * onActivityResult resumes the same flow. Age "0" in that city redirects even with all ids
	 * set.
	 */
	private boolean checkPersonalInfo(int RequestCode) {
		boolean flag = false;
		if(!(TypeConvert.parseInt(SysConfig.getNowcitycode(), -1) == 2927)) {
			return false;
		}
		InfoPersonalBO currentInfo = new InfoPersonalDAO().queryCurinfoPersonal();
		if(currentInfo.getAge() == null || "".equals(currentInfo.getAge()) || "0".equals(currentInfo.getAge())
				|| currentInfo.getDistrictID() == 0
				|| currentInfo.getStreetID() == 0
				|| (currentInfo.getCommunityID() == 0)
				){
			Toast.makeText(getMainActivity(), "请先完善基本信息！！", Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(getMainActivity(), InfoPersonalDetailActivity.class), RequestCode);
			flag = true;
		} 
		return flag;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// -1 is Activity.RESULT_OK. The profile is checked again here, but not after the editor
		// (1000). If it is still incomplete, the profile screen reopens with the same request
		// code, so the flow repeats until the profile is complete or the user backs out.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == MoreGridBO.GRID_TYPE_MORE || !checkPersonalInfo(requestCode)){
				switch (requestCode) {
				// The vote screen gets the first survey's id when surveys are loaded and opens
				// without it otherwise.
				case VoteActivityCode:
					Intent voteIntent = new Intent(getMainActivity(),VoteActivity.class);
					if(surveys != null && surveys.size()>0){
						voteIntent.putExtra("surveyID",surveys.get(0).getSurveyID());
					}
					getMainActivity().startActivity(voteIntent);
					break;
				// Unlike checkLoginAndSurvey, this path opens the survey list even when none are
				// loaded, just without the "surveyList" extra.
				case MySurVeyActivityCode:
					Intent surVeyIintent = new Intent();
					surVeyIintent.setClass(getMainActivity(), MySurVeyActivity.class);
					if(surveys!=null && surveys.size()>0){
						surVeyIintent.putExtra("surveyList",(Serializable)surveys);
					}
					getMainActivity().startActivity(surVeyIintent);
					break;
				case MoreGridBO.GRID_TYPE_MORE:
					initItems();
					break;
				default:
					break;
				}
			}
		}
	}
	private void checkLoginAndSurvey() {
		// This reads the current profile afresh. After login, the flow
		// continues in onActivityResult under MySurVeyActivityCode.
		personalInfo = new InfoPersonalDAO().queryCurinfoPersonal();
		if(personalInfo.getTelPhone() == null || "".equalsIgnoreCase(personalInfo.getTelPhone())){
			Toast.makeText(getMainActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(getMainActivity(), InfoPersonalLoginActivity.class),MySurVeyActivityCode);
		}else{
			// Past login, the profile check may still redirect; otherwise the survey list opens
			// only when surveys were loaded, and a toast reports none.
			if(!checkPersonalInfo(MySurVeyActivityCode)){
				Intent i = new Intent();
				i.setClass(getMainActivity(), MySurVeyActivity.class);
				if(surveys!=null && surveys.size()>0){
					i.putExtra("surveyList",(Serializable)surveys);
					getMainActivity().startActivity(i);
				}else{
					Toast.makeText(getMainActivity(), "无调查问卷", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	private void updateFuncs() {
		// Rewrites the home button's functions in place: the home_report entry becomes home_grid,
		// each function after it moves two positions down, and the nearby and board layouts, when
		// the category button offers show_nearby and show_news, fill the two freed slots before
		// sorting. Report 0, A 1, B 2 become grid 0, nearby 1, board 2, A 3, B 4. With no
		// home_report, start stays -1, every function shifts by two and the new entries take
		// positions 0 and 1. The updated flag stops a second run.
		List<FuncBo> funcs = homeBtn.getFuncs();
		int start = -1;
		for (FuncBo f : funcs) {
			if (f.getLayoutName().equals("home_report")) {
				start = f.getPosition();
				f.setLayoutName("home_grid");
			}
		}
		for (FuncBo f : funcs) {
			if (f.getPosition() > start) {
				f.setPosition(f.getPosition() + 2);
			}
		}
		if (categoryBtn != null) {
			List<FuncBo> nearbyFuncs = categoryBtn.getFuncs();
			FuncBo f = new FuncBo();
			f.setLayoutName("show_nearby");
			if (nearbyFuncs != null && nearbyFuncs.contains(f)) {
				f.setLayoutName("home_nearby");
				f.setPosition(start + 1);
				funcs.add(f);
			}
			FuncBo m = new FuncBo();
			m.setLayoutName("show_news");
			if (nearbyFuncs != null && nearbyFuncs.contains(m)) {
				m.setLayoutName("home_board");
				m.setPosition(start + 2);
				funcs.add(m);
			}
		}
		// Collections.sort is stable, so functions sharing a position keep their list order.
		Collections.sort(funcs, new Comparator() {
			public int compare(Object obj1, Object obj2) {
				FuncBo f1 = (FuncBo) obj1;
				FuncBo f2 = (FuncBo) obj2;
				int pos1 = f1.getPosition();
				int pos2 = f2.getPosition();
				return ((Integer) pos1).compareTo(pos2);
			}
		});
		homeBtn.setUpdated(true);
	}
}
