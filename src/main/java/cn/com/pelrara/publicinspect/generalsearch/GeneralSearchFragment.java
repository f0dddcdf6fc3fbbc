/*
 * Builds the category search screen. It reads the function list configured for the category button
 * and turns each entry into a SearchType section with three starting rows, then lays out each
 * section with its own list adapter. onCreate calls loadSearchTypes, then setupViews, then the
 * loaders, in that order: setupViews needs the built sections, and the loaders need the adapters.
 * Each loader starts a background task whose IOnGetNumsFinish callback rewrites a section's row
 * list in place and then posts notifyDataSetChanged through a Handler. The static index fields tie
 * each loader to its section, and searchAdapters is kept parallel to searchTypes, so one index
 * reaches both.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.ContentBO;
import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.conductprocess.ConductProcessBO;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.home.HomeNewsBO;
import cn.com.pelrara.publicinspect.home.HomeNewsDAO;
import cn.com.pelrara.publicinspect.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Constant;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspect.website.WebsiteBO;
import cn.com.pelrara.publicinspect.workguide.WorkGuideTypeBO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 分类搜索
 */
public class GeneralSearchFragment extends BaseFragment
{
	
	public static final int SEARCH_LIMIT=10000;
	/**
	 * Prefix passed to Logger calls from this class.
	 */
	private String		logTag			= "[GeneralSearchFragment]";
	
	/** 数据 **/
	private List<SearchType>	searchTypes;
	/**
	 * Parallel to searchTypes: entry i is the adapter of section i, or null when that section's
	 * layout has no list view, so that a section index also addresses its adapter.
	 */
	private List<SearchItemsAdapter>		searchAdapters;
	/**
	 * Function entries of the category button, minus IDs 16, 17 and 20. A loader starts its task
	 * only when this list contains an entry with the loader's layout name; contains() decides that
	 * through FuncBo's equals.
	 */
	private List<FuncBo> 						funcBos;
	/**
	 * Content records stored under key "1" of the content configuration. createNearByItems turns
	 * the records whose function id matches the nearby entry into rows.
	 */
	private ArrayList<ContentBO> contentBos; 
	/** UI **/
	private ViewGroup	rootView;
	/**
	 * Vertical container that receives one inflated view per section, in searchTypes order.
	 */
	public LinearLayout generalSearchContents;
	private ScrollView scrollView;
	// 放附近的第几位
	private  static int		nearByIndex						= 2;
	// 放上报的第几位
	private  static int		reportIndex						= 1;
	
	/**
	 * These positions are static, so every instance shares them and they keep their last value
	 * between instances. loadSearchTypes overwrites a position only when it builds that section. A
	 * value of -1 means the section was never built, and its loader is then also skipped by the
	 * funcBos check.
	 */
	private static int newsIndex=0;
	private static int workGuideIndex=-1;
	private static int conductProcessIndex=-1;
	private static int serverIndex=-1;
	private static int listIndex=-1;
	/**
	 * Sections cycle through these three colours and icons by index modulo typeStyleCount. For
	 * example, section 4 gives 4 % 3 = 1, which is green. Both arrays need at least typeStyleCount
	 * entries.
	 */
	private static int[] typeColors = { R.color.fenlei_no1_blue, R.color.fenlei_no3_green,R.color.fenlei_no2_orange };
	private static int[] typeIcons = { R.drawable.icon_blue, R.drawable.icon_green,R.drawable.icon_orange };
	private static int typeStyleCount = 3;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read before loadSearchTypes, because building the nearby section iterates this list.
		contentBos=MainActivity.ContentConfig.get("1");
		// Inflated once, with no parent; onCreateView hands back this same view rather than
		// inflating again.
		rootView = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.general_search_fragment, null);
		// Sections must exist before setupViews creates adapters over their row lists, and
		// adapters must exist before any loader callback notifies them.
		loadSearchTypes();
		setupViews();
		
		// This Handler is bound to the looper of the thread running onCreate. The loader callbacks
		// post their notifyDataSetChanged calls through it, so the redraw runs on that thread.
		Handler handler = new Handler();
		loadNearByItems(handler);
		loadReportItems(handler);
		loadNewsItems(handler);
		loadWebsiteItems(handler);
		loadWorkGuideItems(handler);
		loadConductProcessItems(handler);//办事流程
		loadServerItems(handler);
		
		// Pushes a back-button entry labelled "分类" onto the main activity.
		getMainActivity().addBackButton(new MainActivity.BackButtonBO("分类", null));
		// Counts one more use of this screen under the "sortNum" key.
		MonitorStatUtil.updateActiveNum("sortNum");
	}
	
	// 加载网站列表
	private void loadWebsiteItems(final Handler handler){
		// Only layoutName is set on this probe. contains() relies on FuncBo equality to match it
		// against the configured entries, so the show_list section is loaded only when it was
		// configured.
		FuncBo funBO = new FuncBo();
		funBO.setLayoutName("show_list");
		if(funcBos!=null&&funcBos.contains(funBO)){
			NearBySearchAsyTask.LoadCommonSearch task = new NearBySearchAsyTask.LoadCommonSearch(new IOnGetNumsFinish()
			{
				
				@Override
				public void onFinish(Object obj)
				{
					// A null result leaves the three blank rows from createEmptyListItems in
					// place.
					if(obj!=null){
						List<WebsiteBO> websiteBOS = (List<WebsiteBO>) obj;
						// Edits the list object the section's adapter already holds, so the
						// adapter sees the change without being rebuilt.
						List<SearchItem> searchItems = searchTypes.get(listIndex).items;
						searchItems.clear();
						// At most three websites are shown. Five results yield rows for the first
						// three, and each row keeps the WebsiteBO as its key and the id as text in
						// skey.
						for(int i=0;i<3&&i<websiteBOS.size();i++){
							SearchItem searchItem = new SearchItem();
							WebsiteBO websiteBO = websiteBOS.get(i);
							searchItem.setKey(websiteBO);
							searchItem.setName(websiteBO.getName());
							searchItem.setSkey(websiteBO.getId()+"");
							searchItems.add(searchItem);
						}
						// Pads back to exactly three rows with blank entries. For example, one
						// result gives one real row and two blanks, so the section height stays
						// fixed.
						for(int i=searchItems.size();i<3;i++){
							SearchItem searchItem = new SearchItem();
							searchItem.setKey("");
							searchItem.setName("");
							searchItem.setSkey("");
							searchItems.add(searchItem);
						}
						
						// The callback may run off the Handler's thread, so the adapter refresh is
						// posted rather than called directly.
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								searchAdapters.get(listIndex).notifyDataSetChanged();
							}
						});

					}
					
				}
			});
			task.execute();
		}
		
	}
	
	/**
	 * Same fill-and-pad pattern as the website loader, for the conduct process section. Each of
	 * the first three ConductProcessBO records becomes a row named by getName with its id in skey.
	 */
	private void loadConductProcessItems(final Handler handler){
		FuncBo funBO = new FuncBo();
		funBO.setLayoutName("show_conductprocess_list");
		if(funcBos!=null&&funcBos.contains(funBO)){
			NearBySearchAsyTask.LoadConductProcess task = new NearBySearchAsyTask.LoadConductProcess(new IOnGetNumsFinish()
			{
				
				@Override
				public void onFinish(Object obj)
				{
					if(obj!=null){
						List<ConductProcessBO> conductProcessBOS = (List<ConductProcessBO>) obj;
						List<SearchItem> searchItems = searchTypes.get(conductProcessIndex).items;
						searchItems.clear();
						for(int i=0;i<3&&i<conductProcessBOS.size();i++){
							SearchItem searchItem = new SearchItem();
							ConductProcessBO conductProcessBO = conductProcessBOS.get(i);
							searchItem.setKey(conductProcessBO);
							searchItem.setName(conductProcessBO.getName());
							searchItem.setSkey(conductProcessBO.getId()+"");
							searchItems.add(searchItem);
						}
						for(int i=searchItems.size();i<3;i++){
							SearchItem searchItem = new SearchItem();
							searchItem.setKey("");
							searchItem.setName("");
							searchItem.setSkey("");
							searchItems.add(searchItem);
						}
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								searchAdapters.get(conductProcessIndex).notifyDataSetChanged();
							}
						});

					}
					
				}
			});
			task.execute();
		}
	}
	
	/**
	 * Fills the work guide section from WorkGuideTypeBO records. The row name and skey come from
	 * the main type name and the main type ID, and the list is capped and padded to three rows.
	 */
	private void loadWorkGuideItems(final Handler handler){
		FuncBo funBO = new FuncBo();
		funBO.setLayoutName("show_workguide_list");
		if(funcBos!=null&&funcBos.contains(funBO)){
			NearBySearchAsyTask.LoadWorkGuide task = new NearBySearchAsyTask.LoadWorkGuide(new IOnGetNumsFinish()
			{
				
				@Override
				public void onFinish(Object obj)
				{
					if(obj!=null){
						List<WorkGuideTypeBO> workGuideTypeBOS = (List<WorkGuideTypeBO>) obj;
						List<SearchItem> searchItems = searchTypes.get(workGuideIndex).items;
						searchItems.clear();
						for(int i=0;i<3&&i<workGuideTypeBOS.size();i++){
							SearchItem searchItem = new SearchItem();
							WorkGuideTypeBO workGuideTypeBO = workGuideTypeBOS.get(i);
							searchItem.setKey(workGuideTypeBO);
							searchItem.setName(workGuideTypeBO.getMainTypeName());
							searchItem.setSkey(workGuideTypeBO.getMainTypeID()+"");
							searchItems.add(searchItem);
						}
						for(int i=searchItems.size();i<3;i++){
							SearchItem searchItem = new SearchItem();
							searchItem.setKey("");
							searchItem.setName("");
							searchItem.setSkey("");
							searchItems.add(searchItem);
						}
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								searchAdapters.get(workGuideIndex).notifyDataSetChanged();
							}
						});

					}
					
				}
			});
			task.execute();
		}
		
	}
	
	/**
	 * Fills the server section from ServerTypeBO records, using main type name and ID, in the same
	 * capped three-row form as the work guide loader.
	 */
	private void loadServerItems(final Handler handler){
		FuncBo funBO = new FuncBo();
		funBO.setLayoutName("show_server_list");
		if(funcBos!=null&&funcBos.contains(funBO)){
			NearBySearchAsyTask.LoadServerInfo task = new NearBySearchAsyTask.LoadServerInfo(new IOnGetNumsFinish()
			{
				
				@Override
				public void onFinish(Object obj)
				{
					if(obj!=null){
						List<ServerTypeBO> serverTypeBOS = (List<ServerTypeBO>) obj;
						List<SearchItem> searchItems = searchTypes.get(serverIndex).items;
						searchItems.clear();
						for(int i=0;i<3&&i<serverTypeBOS.size();i++){
							SearchItem searchItem = new SearchItem();
							ServerTypeBO serverTypeBO = serverTypeBOS.get(i);
							searchItem.setKey(serverTypeBO);
							searchItem.setName(serverTypeBO.getMainTypeName());
							searchItem.setSkey(serverTypeBO.getMainTypeID()+"");
							searchItems.add(searchItem);
						}
						for(int i=searchItems.size();i<3;i++){
							SearchItem searchItem = new SearchItem();
							searchItem.setKey("");
							searchItem.setName("");
							searchItem.setSkey("");
							searchItems.add(searchItem);
						}
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								searchAdapters.get(serverIndex).notifyDataSetChanged();
							}
						});

					}
					
				}
			});
			task.execute();
		}
		
	}
	// 加载新闻
	private void loadNewsItems(final Handler handler){
		// Loads the latest online news into the news section, subject to the same
		// configured-layout check as the other loaders.
		FuncBo funBO = new FuncBo();
		funBO.setLayoutName("show_news");
		if(funcBos!=null&&funcBos.contains(funBO)){
		NearBySearchAsyTask.LoadLatestOnlineNews task = new NearBySearchAsyTask.LoadLatestOnlineNews(new IOnGetNumsFinish()
		{
			
			@Override
			public void onFinish(Object obj)
			{
				if(obj==null){
					return;
				}
				// The news task returns a Hashtable whose "result" entry holds the list of
				// HomeNewsBO; that list is also handed to HomeNewsDAO.writeTimesCache.
				Hashtable<String, Object> getData = (Hashtable<String, Object>) obj;
				List<HomeNewsBO> boList = (List<HomeNewsBO>) getData.get("result");
					HomeNewsDAO.writeTimesCache(boList);
					if(obj!=null&&boList!=null){
						List<SearchItem> searchItems = searchTypes.get(newsIndex).items;
						searchItems.clear();
						// Unlike the other list loaders, this loop has no cap of three, so every
						// returned news item becomes a row. Padding only applies when fewer than
						// three come back.
						for(HomeNewsBO bo:boList){
							SearchItem item = new SearchItem();
							item.setKey(bo);
							item.setName(bo.getTitle());
							item.setSkey(bo.getNewsId()+"");
							searchItems.add(item);
						}
						for(int i=searchItems.size();i<3;i++){
							SearchItem searchItem = new SearchItem();
							searchItem.setKey("");
							searchItem.setName("");
							searchItem.setSkey("");
							searchItems.add(searchItem);
						}
						handler.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								searchAdapters.get(newsIndex).notifyDataSetChanged();
							}
						});

					}
				
				}
		});
		// The online fetch runs only when the app is not in database-data mode; otherwise the
		// section keeps its blank rows.
		if(!SysConfig.isDBdata())
		task.execute("");
		}
	}
	
	/**
	 * 加载上报数量
	 */
	private void loadReportItems(final Handler handler){
		// Loads the three report counts into the report section's row labels.
		FuncBo funBO = new FuncBo();
		funBO.setLayoutName("show_report");
		if(funcBos!=null&&funcBos.contains(funBO)){
		NearBySearchAsyTask.LoadPublicReportNum task = new NearBySearchAsyTask.LoadPublicReportNum(new IOnGetNumsFinish()
		{
			
			@Override
			public void onFinish(Object obj)
			{
				if(obj!=null){
				String str = (String) obj;
				// Expects comma-separated counts, for example "12,4,7", which yields reportType1
				// followed by "（12）" and so on. With fewer than three fields the error is logged
				// and the "（0）" labels stay.
				String[]  nums= str.split(",");
				if(nums.length<3){
					Logger.error(logTag, "获取上报数量失败，数据的长度小于3");
					return;
				}
				// Indexes rows 0 to 2 directly, which works because createReportItems always
				// builds exactly three rows.
				searchTypes.get(reportIndex).items.get(0).setName(StringConfigDAO.ShouYeCanstant.reportType1+"（"+nums[0]+"）");
				searchTypes.get(reportIndex).items.get(1).setName(StringConfigDAO.ShouYeCanstant.reportType2+"（"+nums[1]+"）");
				searchTypes.get(reportIndex).items.get(2).setName(StringConfigDAO.ShouYeCanstant.reportType3+"（"+nums[2]+"）");
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						searchAdapters.get(reportIndex).notifyDataSetChanged();
					}
				});
				
				}
			}
		});
		task.execute("");
		}
	}
	
	/**
	 * Shows counts of nearby points of interest next to each nearby row, either from the online
	 * task or from the local database.
	 */
	private void loadNearByItems(final Handler handler ) {
		
		FuncBo funBO = new FuncBo();
		funBO.setLayoutName("show_nearby");
		if(funcBos!=null&&funcBos.contains(funBO)){
		NearBySearchAsyTask.LoadNearByPOInum task = new NearBySearchAsyTask.LoadNearByPOInum(new IOnGetNumsFinish()
		{
			
			@Override
			public void onFinish(Object obj)
			{
				if(obj!=null){
					String str = (String) obj;
					String[]  nums= str.split(",");
					// Exactly four fields are required; any other count is logged and leaves the
					// labels unchanged.
					if(nums.length!=4){
						Logger.error(logTag, "获取在线poi数量失败，数据的长度不为PUBLIC_POI_NUMS_LENGTH4");
						return;
					}
					// For input "5,3,4,2", CG_ANJIAN rows show 3+4 = 7 (unparsable fields count as
					// 0), CG_JIGUAN rows show 2, and other content rows show 0. Rows with skey
					// PUBLIC_REPORT are skipped; they are the padding rows with no ContentBO key.
					for(SearchItem item:searchTypes.get(nearByIndex).items){
						ContentBO cbo = (ContentBO) item.getKey();
						if(item.getSkey().equalsIgnoreCase("CG_ANJIAN")){
							item.setName(cbo.getContentname()+"（"+(TypeConvert.parseInt(nums[1], 0)+TypeConvert.parseInt(nums[2], 0))+"）");
						}else if(item.getSkey().equalsIgnoreCase("CG_JIGUAN")){
							item.setName(cbo.getContentname()+"（"+nums[3]+"）");
						}else if(!item.getSkey().equals("PUBLIC_REPORT")){
							item.setName(cbo.getContentname()+"（"+0+"）");
						}
					}
					handler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							searchAdapters.get(nearByIndex).notifyDataSetChanged();
						}
					});
				}
			}
		});
			// Goes online only outside database-data mode and only when a last location is known.
			// The radius is sent as "10000" and coordinates as integer microdegrees, so latitude
			// 39.9 is sent as 39900000.
			if(!SysConfig.isDBdata()&&HomeActivity.locateService!=null&&HomeActivity.locateService.getLastLocation()!=null)
				task.execute("10000",""+(int)(MainActivity.locateService.getLastLocation().getLatitude()*1E6),""+(int)(MainActivity.locateService.getLastLocation().getLongitude()*1E6));
			else{
				
				// Local fallback that counts '机构' and '案件' records within 10000.0 of the
				// configured map center. It writes rows 0 and 1, which always exist because
				// createNearByItems pads to at least three rows.
				searchTypes.get(nearByIndex).items.get(0).setName("城管机关（"+PublicPOIDAO.getPublicPOINumbyType("'机构'",SysConfig.getMapCenter(),10000.0)+"）");
				searchTypes.get(nearByIndex).items.get(1).setName("城管案件（"+PublicPOIDAO.getPublicPOINumbyType("'案件'",SysConfig.getMapCenter(),10000.0)+"）");
				
				// Called directly rather than posted, since this branch runs on the onCreate
				// thread.
				searchAdapters.get(nearByIndex).notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the view built in onCreate; the container is not used here.
		return rootView;
	}
	
	/**
	 * 加载搜索类型信息
	 */
	private void loadSearchTypes() {
		Logger.info(logTag, "-------------------分类搜索类型信息加载开始----------------");
		
		searchTypes=new ArrayList<SearchType>();
		// Takes the function list of the category button; the position comes from
		// getBtnPos(MainFunctionBtnBO.FENLEI).
		funcBos= MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.FENLEI)).getFuncs();
		for(Iterator<FuncBo> iterator=funcBos.iterator();iterator.hasNext();){
			FuncBo func=iterator.next();
			// Removal goes through the iterator, because removing from the list inside this loop
			// any other way would throw ConcurrentModificationException.
			if(func.getID()==16||func.getID()==17||func.getID()==20){
				iterator.remove();
			}
		}
		// Each located section is remembered by reference so that its final index can be read
		// after all inserts.
		SearchType newsType=null,workGuideType=null,conductProcessType=null,serverType=null,nearByType=null,reportType=null,listType=null;
		if(funcBos!=null&&funcBos.size()>0){
			
			for(int i=0;i<funcBos.size();i++){
				FuncBo funBO = funcBos.get(i);
				// Sections that honour position are inserted there when the list is already longer
				// than position, and appended otherwise. With three sections, position 1 inserts
				// at index 1 and shifts the later ones; with two, position 5 appends at index 2.
				int position = funBO.getPosition();
			if(funBO.getLayoutName().equalsIgnoreCase("show_news")){
				SearchType searchType = new SearchType();
				searchType.items = createEmptyNewsItems();
				searchType.typeName = funBO.getFuncName();
				String nowcityName = SysConfig.getNowcityName();
				// A non-empty current city name replaces the title with the city name followed by
				// "快讯"; an empty or null name keeps the function name.
				if(nowcityName!=null&&!"".equalsIgnoreCase(nowcityName)){
					searchType.typeName=nowcityName+"快讯";
				}else{
					searchType.typeName = funBO.getFuncName();
				}
				searchType.typeImg = R.drawable.icon_news;
				searchType.searchClick = new NewsSearchListener(getMainActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				leftNavi.setSkey("all");
				searchType.leftNavi = leftNavi;
				if(searchTypes.size()>position){
					searchTypes.add(position, searchType);
				}else{
					searchTypes.add(searchType);
				}
				// newsIndex is taken from this section's final place once all sections are built.
				newsType=searchType;
			}else if(funBO.getLayoutName().equalsIgnoreCase("show_workguide_list")){
				SearchType searchType = new SearchType();
				searchType.items = createEmptyWorkGuideItems();
				searchType.typeName = funBO.getFuncName();
				searchType.typeImg = R.drawable.icon_news;
				searchType.searchClick = new WorkGuideSearchListener(getMainActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				leftNavi.setSkey("all");
				searchType.leftNavi = leftNavi;
				searchTypes.add(searchType);
				// The index is taken once all sections are built, since a later insert at a lower
				// position moves the section.
				workGuideType=searchType;
			}else if(funBO.getLayoutName().equalsIgnoreCase("show_conductprocess_list")){
				SearchType searchType = new SearchType();
				searchType.items = createEmptyConductProcessItems();
				searchType.typeName = funBO.getFuncName();
				searchType.typeImg = R.drawable.icon_news;
				searchType.searchClick = new ConductProcessSearchListener(getMainActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				leftNavi.setSkey("all");
				searchType.leftNavi = leftNavi;
				searchTypes.add(searchType);
				conductProcessType=searchType;
			}else if(funBO.getLayoutName().equalsIgnoreCase("show_server_list")){
				SearchType searchType = new SearchType();
				// Server sections get the same three blank rows as work guide sections.
				searchType.items = createEmptyWorkGuideItems();
				searchType.typeName = funBO.getFuncName();
				searchType.typeImg = R.drawable.icon_news;
				searchType.searchClick = new ServerSearchListener(getMainActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				leftNavi.setSkey("all");
				searchType.leftNavi = leftNavi;
				searchTypes.add(searchType);
				serverType=searchType;
			}else if(funBO.getLayoutName().equalsIgnoreCase("show_nearby")){
				SearchType searchType = new SearchType();
				// Rows come from contentBos entries whose function id equals this entry's ID.
				searchType.items = createNearByItems(""+funBO.getID());
				searchType.typeName = funBO.getFuncName();
				searchType.typeImg = R.drawable.icon_nearby;
				searchType.searchClick = new NearBySearchListener(getMainActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				leftNavi.setSkey("all");
				// The header row carries the nearby rows as its key, so the nearby listener
				// receives them when the header is clicked.
				leftNavi.setKey(searchType.items);
				searchType.leftNavi = leftNavi;
				if (searchTypes.size()>position) {
					searchTypes.add(position, searchType);
				}else{
					searchTypes.add(searchType);
				}
				nearByType=searchType;
			}else if (funBO.getLayoutName().equalsIgnoreCase("show_report")) {
				SearchType searchType = new SearchType();
				searchType.items = createReportItems();
				searchType.typeName = funBO.getFuncName();
				searchType.typeImg = R.drawable.icon_appreport;
				searchType.searchClick = new SearchPublicReportListener(getMainActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				// The report header uses skey "0", unlike the "all" used by most other sections.
				leftNavi.setSkey("0");
				searchType.leftNavi = leftNavi;
				if (searchTypes.size()>position) {
					searchTypes.add(position,searchType);
				}else{
					searchTypes.add(searchType);
				}
				reportType=searchType;
			}else if (funBO.getLayoutName().equalsIgnoreCase("show_law")) {
				// The law section has fixed rows and no loader, so its index is not tracked.
				SearchType searchType = new SearchType();
				searchType.items = createLawItems();
				searchType.typeName = funBO.getFuncName();
				//TODO 多张小图片绑定图片
				searchType.typeImg = R.drawable.icon_fagui;
				searchType.searchClick = new LawSerachListener(getMainActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				leftNavi.setSkey("ALL");
				searchType.leftNavi = leftNavi;
				if (searchTypes.size()>position) {
					searchTypes.add(position,searchType);
				}else{
					searchTypes.add(searchType);
				}
			}else if (funBO.getLayoutName().equalsIgnoreCase("show_list")) {
				SearchType searchType = new SearchType();
				searchType.items = createEmptyListItems(""+funBO.getID());
				searchType.typeName =funBO.getFuncName();
				searchType.typeImg = getResources().getIdentifier(funBO.getLayoutName(), "drawable",Constant.PACKAGENAME);
				//TODO 多张小图片绑定图片
				searchType.typeImg=R.drawable.icon_bianminfuwu;
				// This listener receives getActivity() rather than getMainActivity().
				searchType.searchClick = new ListSearchListener(getActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				leftNavi.setSkey("all");
				searchType.leftNavi=leftNavi;
					searchTypes.add(searchType);
					// Remembered so listIndex can point the website loader at this section.
					listType=searchType;
			}  else if (funBO.getLayoutName().equalsIgnoreCase("show_tel_list")) {
				SearchType searchType = new SearchType();
				// The tag makes getNewGegeralSearchLayout pick the info layout, and mark becomes
				// that layout's text.
				searchType.tag="show_tel_list";
				searchType.mark=funBO.getFuncRemark();
				searchType.items = createEmptyListItems(""+funBO.getID());
				searchType.typeName = funBO.getFuncName();
				searchType.typeImg = getResources().getIdentifier(funBO.getLayoutName(), "drawable",
						Constant.PACKAGENAME);
				// TODO 多张小图片绑定图片
				searchType.typeImg =R.drawable.icon_bianminfuwu;
				searchType.searchClick = new EventTelSearchListener(getActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				leftNavi.setSkey("ALL");
				// As with nearby, the header's key is the section's row list.
				leftNavi.setKey(searchType.items);
				searchType.leftNavi = leftNavi;
				if (searchTypes.size() > position) {
					searchTypes.add(position, searchType);
				} else {
					searchTypes.add(searchType);
				}
			}else {
				SearchType searchType = new SearchType();
				searchType.items = createEmptyListItems(""+funBO.getID());
				searchType.typeName = funBO.getFuncName();
				searchType.typeImg = getResources().getIdentifier(funBO.getLayoutName(), "drawable",Constant.PACKAGENAME);
				//TODO 多张小图片绑定图片
				searchType.typeImg=R.drawable.icon_bianminfuwu;
				searchType.searchClick = new OtherSearchListener(getActivity());
				SearchItem leftNavi = new SearchItem();
				leftNavi.setName(funBO.getFuncName());
				// Sections with an unrecognised layout name get the "clickNotReacted" header key
				// and OtherSearchListener.
				leftNavi.setSkey("clickNotReacted");
				searchType.leftNavi = leftNavi;
				searchTypes.add(searchType);
			}
			}
		}
		// Indices are read only now because later positional inserts move earlier sections. For
		// example, news built at index 0 ends up at index 1 if report is then inserted at position
		// 0.
		if(newsType!=null) newsIndex=searchTypes.indexOf(newsType);
		if(workGuideType!=null) workGuideIndex=searchTypes.indexOf(workGuideType);
		if(conductProcessType!=null) conductProcessIndex=searchTypes.indexOf(conductProcessType);
		if(serverType!=null) serverIndex=searchTypes.indexOf(serverType);
		if(nearByType!=null) nearByIndex=searchTypes.indexOf(nearByType);
		if(reportType!=null) reportIndex=searchTypes.indexOf(reportType);
		if(listType!=null) listIndex=searchTypes.indexOf(listType);
		Logger.info(logTag, "-----------------分类搜索类型信息加载完毕----------------");
	}
	
	/**
	 * view初始化，解析xml
	 */
	private void setupViews() {
		// Reads searchTypes, so it must run after loadSearchTypes.
		scrollView = (ScrollView) rootView.findViewById(R.id.general_search_parent_new);
		generalSearchContents =(LinearLayout) rootView.findViewById(R.id.general_search_contents_new);
		searchAdapters = new ArrayList<SearchItemsAdapter>();
		for (int i = 0; i < searchTypes.size(); i++) {
			final SearchType searchType = searchTypes.get(i);
			View contentView = getNewGegeralSearchLayout(searchType);
			// 列表放的布局
			ListView listView = (ListView) contentView.findViewById(R.id.search_items_listview);
			// Layouts without the list view get a null adapter entry, keeping searchAdapters
			// aligned with searchTypes by index.
			if(listView!=null){
				// The adapter wraps the section's own items list, so in-place edits by the loaders
				// appear after notifyDataSetChanged.
				SearchItemsAdapter adapter = new SearchItemsAdapter(getMainActivity(), R.layout.search_list_item,searchType.items);
				searchAdapters.add(adapter);
				adapter.setiSeachClick(searchType.searchClick);
				listView.setAdapter(adapter);
			}else{
				TextView searchItemInfo = (TextView) contentView.findViewById(R.id.search_items_info);
				// Only sections with a mark (the telephone-list section) set this text; the others
				// keep the layout's default.
				if(searchType.mark!=null){
					searchItemInfo.setText(searchType.mark);
				}
				searchAdapters.add(null);
			}
			ImageView  typeImg =(ImageView) contentView.findViewById(R.id.search_type_img);
			typeImg.setImageResource(searchType.typeImg);
			
			TextView typeNameText = (TextView) contentView.findViewById(R.id.search_type_name);
			typeNameText.setText(searchType.typeName);
			typeNameText.setTextColor(getMainActivity().getResources().getColor(typeColors[i%typeStyleCount]));
			
			ImageView typeNameIcon = (ImageView) contentView.findViewById(R.id.search_type_nameIcon);
			typeNameIcon.setImageResource(typeIcons[i%typeStyleCount]);
			
			// A click on the section header passes that section's leftNavi row to its search
			// listener.
			contentView.findViewById(R.id.search_items_left_navi).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							searchType.searchClick.onSearch(searchType.leftNavi);
						}
					});
			
			
			generalSearchContents.addView(contentView);
		}
		// Shown only after every section view has been added.
		scrollView.setVisibility(View.VISIBLE);

	}


	/**
	 * Three blank rows whose key and skey are empty strings rather than null, so later reads of
	 * getSkey on them do not hit null.
	 */
	private List<SearchItem> createEmptyNewsItems() {
		
			List<SearchItem> items = new ArrayList<SearchItem>();

			for (int i = items.size(); i < 3; i++) {
				SearchItem searchItem = new SearchItem();
				searchItem.setKey("");
				searchItem.setName("");
				searchItem.setSkey("");
				items.add(searchItem);
			}
			return items;
	}
	
	/**
	 * Also used for server sections; produces the same three blank rows.
	 */
	private List<SearchItem> createEmptyWorkGuideItems() {
		
		List<SearchItem> items = new ArrayList<SearchItem>();
		
		for (int i = items.size(); i < 3; i++) {
			SearchItem searchItem = new SearchItem();
			searchItem.setKey("");
			searchItem.setName("");
			searchItem.setSkey("");
			items.add(searchItem);
		}
		return items;
	}
	
	/**
	 * Starting rows for the conduct process section, replaced when its loader returns.
	 */
	private List<SearchItem> createEmptyConductProcessItems() {
		
		List<SearchItem> items = new ArrayList<SearchItem>();
		
		for (int i = items.size(); i < 3; i++) {
			SearchItem searchItem = new SearchItem();
			searchItem.setKey("");
			searchItem.setName("");
			searchItem.setSkey("");
			items.add(searchItem);
		}
		return items;
	}

	/**
	 * 创建分类搜索的内容布局，电话列表和服务列表使用信息布局
	 */
	protected View getNewGegeralSearchLayout(SearchType type) {
		// Only the telephone-list tag, or a tag equal to "show_server_list", selects the info
		// layout; a null tag falls through to the list-based content layout.
		if(type.tag!=null&&("show_tel_list".equalsIgnoreCase(type.tag)||"show_server_list".equalsIgnoreCase(type.tag))){
			return LayoutInflater.from(getMainActivity()).inflate(R.layout.general_search_info, null);	
		}
		return LayoutInflater.from(getMainActivity()).inflate(R.layout.general_search_content, null);
	}
	
	/**
	 * Two matching records give two rows plus one padding row whose skey is "PUBLIC_REPORT" and
	 * whose key is null. Five matches give five rows, because matches are not trimmed.
	 */
	private List<SearchItem> createNearByItems(String funcId){
		List<SearchItem> items = new ArrayList<SearchItem>();
		for(ContentBO bo:contentBos){
			if(bo.getFuncid()!=null&&bo.getFuncid().equals(funcId)){
				SearchItem searchItem = new SearchItem();
				searchItem.setKey(bo);
				searchItem.setName(bo.getContentname()+"（"+0+"）");
				searchItem.setSkey(bo.getLayoutname());
				items.add(searchItem);
			}
		}
		// Minimum row count for the nearby section.
		int index=3;
		for(int i=items.size();i<index;i++){
			SearchItem searchItem = new SearchItem();
			searchItem.setSkey("PUBLIC_REPORT");
			searchItem.setName("");
			items.add(searchItem);
		}
		return items;
	}
	
	/**
	 * Fixed law rows, each identified by its skey code.
	 */
	private List<SearchItem> createLawItems(){
		List<SearchItem> items = new ArrayList<SearchItem>();
		SearchItem item1 = new SearchItem();
		item1.setSkey("LAW_PEOPLE");
		item1.setName("中华人民共和国城乡规划法");
		SearchItem item2 = new SearchItem();
		item2.setSkey("LAW_MARRAY");
		item2.setName("中华人民共和国道路交通安全法");
		SearchItem item3 = new SearchItem();
		item3.setSkey("LAW_XINGZHENG");
		item3.setName("中华人民共和国行政处罚法");
		items.add(item1);
		items.add(item2);
		items.add(item3);
		return items;
	}
	
	/**
	 * Report rows use skeys "1" to "3" and start with a count of zero, which loadReportItems later
	 * replaces.
	 */
	private List<SearchItem> createReportItems(){
		List<SearchItem> items = new ArrayList<SearchItem>();
		SearchItem item1 = new SearchItem();
		item1.setSkey("1");
		item1.setName(StringConfigDAO.ShouYeCanstant.reportType1+"（0）");
		SearchItem item2 = new SearchItem();
		item2.setSkey("2");
		item2.setName(StringConfigDAO.ShouYeCanstant.reportType2+"（0）");
		SearchItem item3 = new SearchItem();
		item3.setSkey("3");
		item3.setName(StringConfigDAO.ShouYeCanstant.reportType3+"（0）");
		items.add(item1);
		items.add(item2);
		items.add(item3);
		return items;
	}
	
	/**
	 * Three blank rows; the funcId argument does not affect the result.
	 */
	private List<SearchItem> createEmptyListItems(String funcId){
		List<SearchItem> items = new ArrayList<SearchItem>();
		for (int i = items.size(); i < 3; i++) {
			SearchItem searchItem = new SearchItem();
			searchItem.setKey("");
			searchItem.setName("");
			searchItem.setSkey("");
			items.add(searchItem);
		}
		return items;
	}

	

	/**
	 * One section of the screen: its rows, header icon and title, the listener for clicks, and the
	 * header row passed on a header click.
	 */
	public static class SearchType {

		/**
		 * Shared with the section's adapter and edited in place by the loaders.
		 */
		public List<SearchItem> items;

		public int typeImg;
		/**
		 * Set only for the telephone-list section; it selects the info layout.
		 */
		public String tag;
		public String mark;
		public String typeName;

		public ISeachClick searchClick;
		public SearchItem leftNavi;
	}

	/**
	 * Row model. Serializing it only succeeds when key holds a serializable object or null,
	 * because key is a non-transient Object field.
	 */
	public static class SearchItem implements Serializable{
		
		private static final long serialVersionUID = 1943478708388048009L;
		/**
		 * The backing record (a business object, a ContentBO, an empty string, or the section's
		 * row list), or null on nearby padding rows.
		 */
		private Object key;
		/**
		 * Textual id that listeners and loaders use to tell rows apart, for example a content
		 * layout name or a report type number.
		 */
		private String skey;
		private String name;
		
		public SearchItem(Object key, String name, String skey) {
			super();
			this.key = key;
			this.name = name;
			this.skey = skey;
		}
		
		public SearchItem() {
		}

		public Object getKey() {
			return key;
		}

		public void setKey(Object key) {
			this.key = key;
		}

		public String getSkey() {
			return skey;
		}

		public void setSkey(String skey) {
			this.skey = skey;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Binds a section's rows to one text view per row and forwards clicks to the section's
	 * listener.
	 */
	public static class SearchItemsAdapter extends ArrayAdapter<SearchItem> {

		private List<SearchItem> items;

		public SearchItemsAdapter(Context context, int resource, List<SearchItem> objects) {
			super(context, resource, objects);
			// Keeps the same list passed to super, so getCount and getItem read the live list the
			// loaders modify.
			this.items = objects;
		}
		
		private ISeachClick searchClickListener;
		
		public void setiSeachClick(ISeachClick iSeachClick) {
			this.searchClickListener=iSeachClick;
		}
		
		@Override
		public int getCount() {
			// The row count is read from the live list on every call, so a refresh after the
			// loaders clear and refill it shows the new rows.
			return items.size();
		}
		
		@Override
		public SearchItem getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Row ids are positions, which is enough because rows are looked up by index.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled view already carries its ViewHolder as a tag, so it is not inflated
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_list_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.search_lits_item1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SearchItem item = items.get(position);
			if (item != null) {
				holder.nameView.setText(item.name);
				// A new listener is made on each bind, so a recycled view clicks through to its
				// current row and not to the one it showed before.
				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A missing listener makes the click do nothing.
						if (searchClickListener == null) {
							return;
						}
						searchClickListener.onSearch(item);
					}
				};
				holder.nameView.setOnClickListener(clickListener);
			} else {
				holder.nameView.setText("");
				holder.nameView.setOnClickListener(null);
			}
			return convertView;
		}
		class ViewHolder {
			TextView nameView;
		}
	}

	/**
	 * Receives a clicked row or section header; each section supplies its own implementation.
	 */
	public static interface ISeachClick {
		public void onSearch(SearchItem item);
	}
	
	/**
	 * Completion callback of the loader tasks. The argument is a comma-separated String for
	 * counts, a List for list sections, or a Hashtable holding "result" for news, and null leaves
	 * the section unchanged.
	 */
	public static interface IOnGetNumsFinish{
		public void onFinish(Object obj);
	}

}
