/*
 * Builds the home screen fragment: it inflates its layout once in onCreate, wires eight menu cells
 * to report, case, personal, law and radar screens, and fills a rotating header (AdvertControl)
 * with slides. NewsLoadTask fetches the survey list and five news items on a background thread.
 * Its showNews step then builds one ImageView per slide into the shared lists headViews, titles
 * and topFlags, which are handed to the header control. The task is cancelled in onStop and
 * onDestroy, and onStart starts a fresh one only if the last was cancelled. Header clicks are
 * routed by view id: a news id opens the news detail, and -1 opens the survey vote screen.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.ContentBO;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.infopersonal.PersonInfoActivity;
import cn.com.pelrara.publicinspect.law.LawActivity;
import cn.com.pelrara.publicinspect.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspect.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspect.radar.MapRadarActivity;
import cn.com.pelrara.publicinspect.report.ReportActivity;
import cn.com.pelrara.publicinspect.survey.SurveyBO;
import cn.com.pelrara.publicinspect.survey.SurveyDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.vote.VoteActivity;
import cn.com.pelrara.publicinspect.widget.AdvertControl;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import cn.com.pelrara.publicinspect.data.PublicReportBO;

public class HomeNewFragment extends BaseFragment implements View.OnClickListener,
		AdvertControl.OnUserClickListener

{

	/**
	 * Inflated once in onCreate and returned from every onCreateView call, so the same view tree
	 * and its header lists persist for the fragment's lifetime.
	 */
	private ViewGroup rootView = null;
	private static String LOG_TAG = "[HomeNewFragment]";

	private AdvertControl advertControl;
	/**
	 * 存放页头的图片view
	 */
	private ArrayList<View> headViews = new ArrayList<>();
	/**
	 * 存放页头的文字信息
	 */
	private ArrayList<String> titles = new ArrayList<>();
	/**
	 * 获取当前新闻信息
	 */
	private ArrayList<HomeNewsBO> newsList = new ArrayList<>();
	/**
	 * 存放是否置定信息
	 */

	private ArrayList<Boolean> topFlags = new ArrayList<>();
	public static final int CASE_TEXTVIEW_LENTH = 18;// 案件显示长度
	public static final int CASE_REPLY_TEXTVIEW_LENTH = 10;// 回复显示长度
	public static final int CASE_NUM = 4;// 案件显示数目
	public static final int TOP_NUM = 5;// 信息置顶显示数目
	public static int totalNum = 0;
	public static int totalBackNum = 0;

	private ProgressBarWithText progressBar;
	private TextView loadFailText;
	private FrameLayout newsHeadContainer;
	private NewsLoadTask newsTask;
	/**
	 * Filled in onCreate from the "0" entry of MainActivity.ContentConfig. The three report
	 * actions read indices 0, 1 and 2, so the list needs at least three entries before those
	 * buttons are tapped.
	 */
	private static ArrayList<ContentBO> contentList;

	private TextView[] textViews;
	private ImageView[] iconViews;

	/**
	 * Parallel to labels, textIds and iconIds: setupMenuButtons walks textIds.length and uses the
	 * same index in all four arrays, so they must stay equally long and in the same order.
	 */
	private final int[] iconResIds = {//
	R.drawable.home_btn_shangbao, R.drawable.home_btn_tousu,
			R.drawable.home_btn_zixun, R.drawable.home_btn_reply,
			R.drawable.home_btn_anjian, R.drawable.home_btn_jifen,
			R.drawable.home_btn_law, R.drawable.home_btn_leida };

	private final String[] labels = {"问题上报", "我要投诉", "我要咨询", "最新回复",
			"我的案件", "积分使用", "法律法规", "周边雷达" };

	private final int[] textIds = { R.id.home_text1, R.id.home_text2,
			R.id.home_text3, R.id.home_text4, R.id.home_text5, R.id.home_text6,
			R.id.home_text7, R.id.home_text8 };

	private final int[] iconIds = { R.id.home_icon1, R.id.home_icon2,
			R.id.home_icon3, R.id.home_icon4, R.id.home_icon5, R.id.home_icon6,
			R.id.home_icon7, R.id.home_icon8 };

	private List<SurveyBO> surveys = null;

	/**
	 * 初始化fragment的布局
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.homenew_fragment, null);
		getMainActivity().addBackButton(
				new MainActivity.BackButtonBO("首页", null));
		contentList = MainActivity.ContentConfig.get("0");
		initViews();
		setupMenuButtons();
	}

	/**
	 * 获得rootView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void OnUserClick(View view) {
		// Slide ids act as keys: news slides carry their news id, the survey slide carries -1, and
		// placeholder slides carry 0, so a tap on a placeholder does nothing. The loop has no
		// break, so if two news items share an id the last one is sent; if none matches, the
		// activity starts without a "newsid" extra.
		int viewId = view.getId();
		if (viewId > 0) {
			Intent intent = new Intent(getMainActivity(), NewsDetailActivity.class);
			for (int j = 0; j < newsList.size(); j++) {
				if (viewId == newsList.get(j).getNewsId()) {
					intent.putExtra("newsid", newsList.get(j));
				}
			}
			getMainActivity().startActivity(intent);
		}
		else if(viewId== -1){
			Intent intent = new Intent(getMainActivity(), VoteActivity.class);
			// The first survey in the loaded list supplies the id; if the list is empty,
			// VoteActivity starts without a "surveyID" extra.
			if(surveys != null && surveys.size() > 0) {
				intent.putExtra("surveyID", surveys.get(0).getSurveyID());
			}
			getMainActivity().startActivity(intent);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Any failure here is only logged, which leaves later fields null. setupMenuButtons would
		// then throw on textViews or iconViews, because it uses them without checks.
		try {
			advertControl = (AdvertControl) rootView.findViewById(R.id.home_advert);
			progressBar = (ProgressBarWithText) rootView.findViewById(R.id.news_data_overtimepross);
			loadFailText = (TextView) rootView.findViewById(R.id.news_load_data_fail);
			newsHeadContainer = (FrameLayout) rootView.findViewById(R.id.home_head_newsandweather);

			// The header height keeps the image ratio: height = screenWidth / newsImageScale, so a
			// 1080 px width with a scale of 2.0 gives a 540 px tall container.
			LinearLayout.LayoutParams headLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (PublicInspectApp
							.getScreenWidth() / PublicInspectApp
							.getNewsImageScale()));
			newsHeadContainer.setLayoutParams(headLayoutParams);
			advertControl.setFootViewHeight(35);
			advertControl.setViewHeight((int) (PublicInspectApp
					.px2dip(PublicInspectApp.getScreenWidth()) / PublicInspectApp
					.getNewsImageScale()));

			advertControl.setPointSize(5);
			advertControl.setTopSource(PublicInspectApp.getInstance()
					.getResources().getDrawable(R.drawable.headtopic));
			advertControl.setInterTime(4000);
			advertControl.setOnUserClickListener(this);
			// The control receives the same list instances that showNews later appends to, and
			// showNews calls these setters again to refresh the slides.
			advertControl.setViewTexts(titles);
			advertControl.setHeadViews(headViews);

			textViews = new TextView[textIds.length];
			iconViews = new ImageView[iconIds.length];

			for (int i = 0; i < textIds.length; i++) {
				textViews[i] = (TextView) rootView.findViewById(textIds[i]);
				iconViews[i] = (ImageView) rootView.findViewById(iconIds[i]);
			}
		} catch (Exception ex) {
			Logger.error("[initViews]", ex.getMessage(), ex);
		}
	}

	/**
	 * 设置按钮的文本图片信息
	 */
	private void setupMenuButtons() {
		// execute() runs onPreExecute at once on this thread, and that makes progressBar visible;
		// initViews must already have found progressBar, or this call throws.
		newsTask= new NewsLoadTask();
		newsTask.execute();
		for (int i = 0; i < textIds.length; i++) {
			textViews[i].setText(labels[i]);
			iconViews[i]
					.setBackgroundResource(iconResIds[i]);
			// Case numbers are one-based: index i maps to case i + 1. For example, the fourth cell
			// (i = 3) hits case 4 and opens MyCaseActivity. The listener sits on the icon's
			// parent, so the whole cell responds to taps.
			final int position = i + 1;
			((View) iconViews[i].getParent())
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							switch (position) {
							case 1://问题上报
								Intent iShangBao = new Intent();
								iShangBao
										.setClass(getMainActivity(),
												ReportActivity.class);
								// The page type comes from the first content entry's value, parsed
								// as an int; TypeConvert.parseInt falls back to 0 when it cannot
								// parse the value.
								String reportPageType1 = contentList.get(0)
										.getContentvalue();
								iShangBao.putExtra("item", PublicReportBO.REPORT_TYPEID);
								iShangBao.putExtra("pageType", TypeConvert
										.parseInt(reportPageType1, 0));
								iShangBao.putExtra("title",
										StringConfigDAO.ShouYeCanstant.reportHomeType1);
								startActivity(iShangBao);
								break;
							case 2://我要投诉
								Intent iToushu = new Intent();
								iToushu.setClass(getMainActivity(),
										ReportActivity.class);
								String reportPageType2 = contentList.get(1)
										.getContentvalue();
								iToushu.putExtra("item", PublicReportBO.SUGGEST_TYPEID);
								iToushu.putExtra("pageType", TypeConvert
										.parseInt(reportPageType2, 0));
								iToushu.putExtra("title",
										StringConfigDAO.ShouYeCanstant.reportHomeType2);
								startActivity(iToushu);
								break;
							
							case 3://我要咨询
								Intent iZiXun = new Intent();
								iZiXun.setClass(getMainActivity(),
										ReportActivity.class);
								String reportPageType3 = contentList.get(2)
										.getContentvalue();
								iZiXun.putExtra("item", PublicReportBO.ADVICE_TYPEID);
								iZiXun.putExtra("pageType", TypeConvert
										.parseInt(reportPageType3, 0));
								iZiXun.putExtra("title",
										StringConfigDAO.ShouYeCanstant.reportHomeType3);
								startActivity(iZiXun);
								break;
							case 4://我的案件
								Intent iMyCase = new Intent();
								iMyCase.setClass(getMainActivity(),
										MyCaseActivity.class);
								startActivity(iMyCase);
								break;
							
							case 5: //历史案件			
								Intent iLiShi = new Intent();
								iLiShi.setClass(getMainActivity(), MyCaseHistroyActivity.class);
								startActivity(iLiShi);
								break;
								
							case 6: //个人中心				
								Intent iPerson = new Intent();
								iPerson.setClass(getMainActivity(), PersonInfoActivity.class);
								startActivity(iPerson);
								break;
									
							case 7:// 法律法规
								Intent iLaw = new Intent();
								iLaw.setClass(getMainActivity(),
										LawActivity.class);
								startActivity(iLaw);
								break;
							case 8:
								Intent intent = new Intent(
										getMainActivity(),
										MapRadarActivity.class);
								getMainActivity().startActivity(intent);
								break;
							default:
								break;
							}
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		// This ReportActivity intent is used only by the three report cases; the other cases build
		// their own intents.
		Intent intent = new Intent();
		intent.setClass(getMainActivity(), ReportActivity.class);

		switch (view.getId()) {
		case R.id.home_content_bottom:
			Intent intentMyCase = new Intent(getMainActivity(), MyCaseActivity.class);
			intentMyCase.putExtra("report_type", 0);
			getMainActivity().startActivity(intentMyCase);
			break;
		case R.id.home_contents_shangbao://问题上报
			String reportPageType1 = contentList.get(0).getContentvalue();
			intent.putExtra("item", PublicReportBO.REPORT_TYPEID);
			intent.putExtra("pageType", TypeConvert.parseInt(reportPageType1, 0));
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
			startActivity(intent);
			break;
		case R.id.home_contents_zixun://我要咨询
			intent.putExtra("pageType", TypeConvert.parseInt(contentList.get(2).getContentvalue(), 0));
			intent.putExtra("item", PublicReportBO.ADVICE_TYPEID);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType3);
			startActivity(intent);
			break;
		case R.id.home_contents_toushu://我要投诉
			intent.putExtra("pageType", TypeConvert.parseInt(contentList.get(1).getContentvalue(), 0));
			intent.putExtra("item", PublicReportBO.SUGGEST_TYPEID);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType2);
			startActivity(intent);		
					
			break;

		case R.id.home_contents_statistics://周边雷达
			Intent intentMap = new Intent(getMainActivity(), MapRadarActivity.class);
			getMainActivity().startActivity(intentMap);
			break;
			
		case R.id.home_contents_paihang://排行榜
			Intent in = new Intent();
			in.setClass(getMainActivity(), UserListActivity.class);
			startActivity(in);
			break;
			
		default:
			break;
		}

	}

	@Override
	public void onStop() {
		cancelNewsTask();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// On the first start, the task launched in onCreate is not cancelled, so nothing restarts.
		// A task cancelled by onStop is replaced here, and its run appends new slides to the
		// existing lists.
		if (newsTask != null && newsTask.isCancelled()) {
			newsTask = new NewsLoadTask();
			newsTask.execute();
		}
	}
	/*
	 * 取消新闻加载任务
	 */
	private void cancelNewsTask(){
		// Only a RUNNING task is cancelled; a PENDING or FINISHED task is left alone. cancel(true)
		// may interrupt the background thread, and a cancelled AsyncTask delivers onCancelled
		// instead of onPostExecute.
		if (newsTask != null
				&& newsTask.getStatus() == AsyncTask.Status.RUNNING) {
			newsTask.cancel(true);
			Logger.info(LOG_TAG, "downLoadNews取消");
		}
		
	}

	@Override
	public void onDestroy() {

		cancelNewsTask();
		super.onDestroy();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * The result table holds a "bPass" Boolean and, when that is true, the news list under
	 * "result".
	 */
	class NewsLoadTask extends AsyncTask<Void, Integer, Hashtable<String, Object>> {


	    @Override
	    protected Hashtable<String, Object> doInBackground(Void... params) {
	        return loadData(params);
	    }

	    @Override
	    protected void onPostExecute(Hashtable<String, Object> result) {
	        showNews(result);
	    }

	    @Override
	    protected void onPreExecute() {
		progressBar.setVisibility(View.VISIBLE);

	    }

	    protected void showNews(Hashtable<String, Object> hashtable) {
		// "bPass" must be present: unboxing a missing (null) value throws NullPointerException.
		boolean bPass = (Boolean) hashtable.get("bPass");
		if (bPass) {
		    newsList = (ArrayList<HomeNewsBO>) hashtable.get("result");
		    HomeNewsDAO.writeTimesCache(newsList);
		}
		progressBar.setVisibility(View.GONE);
		// On failure, a single slide with id 0 and the load-fail image is appended, so tapping it
		// does nothing in OnUserClick.
		if (!bPass) {
		    loadFailText.setVisibility(View.GONE);
		    ImageView view = new ImageView(getActivity());
		    view.setLayoutParams(new LinearLayout.LayoutParams(
			    PublicInspectApp.getScreenWidth(), (int) (PublicInspectApp
				    .getScreenWidth() / PublicInspectApp
				    .getNewsImageScale())));
		    view.setScaleType(ImageView.ScaleType.FIT_XY);
		    view.setId(0);
		    view.setBackgroundResource(R.drawable.img_load_fail);
		    headViews.add(view);
		    titles.add("图片加载失败，请稍后重试");
		    advertControl.setViewTexts(titles);
		    advertControl.setHeadViews(headViews);
		} else if ((newsList == null || newsList.size() < 1) && (surveys ==null || surveys.size() < 1)) {
		    loadFailText.setVisibility(View.GONE);
		    ImageView view = new ImageView(getActivity());
		    view.setLayoutParams(new LinearLayout.LayoutParams(
			    PublicInspectApp.getScreenWidth(), (int) (PublicInspectApp
				    .getScreenWidth() / PublicInspectApp
				    .getNewsImageScale())));
		    view.setScaleType(ImageView.ScaleType.FIT_XY);
		    view.setId(0);
		    view.setBackgroundResource(R.drawable.pic_no_news);
		    headViews.add(view);
		    titles.add("当前还没有数据");
		    advertControl.setViewTexts(titles);
		    advertControl.setHeadViews(headViews);
		} else {
		    // Stops without building any slides when there is no task or the current task has been
		    // cancelled.
		    if (newsTask ==null || newsTask.isCancelled() ) {
			return;
		    }
		    loadFailText.setVisibility(View.GONE);

		    // Local-data mode reads cached images from disk on the UI thread; a news item whose
		    // cached file is missing shows pic_no_news instead.
		    if (SysConfig.isDBdata()) {
			if(surveys!=null&&surveys.size()>0){
			    ImageView view = new ImageView(getActivity());
			    view.setScaleType(ImageView.ScaleType.FIT_XY);
			    view.setLayoutParams(new LinearLayout.LayoutParams(
				    PublicInspectApp.getScreenWidth(), (int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
			    // The survey slide always comes first, so its id of -1 sends taps to VoteActivity.
			    view.setId(-1);
			    view.setBackgroundResource(R.drawable.publicresearch);
			    headViews.add(view);
			    titles.add(" ");
			    topFlags.add(false);
			}
			for (int i = 0; i < newsList.size(); i++) {

			    final String bitmapPath = Directory.CACHE_VIEWSIMAGE.toString() + newsList.get(i).getImagePath();
			    File bitmapFile = new File(bitmapPath);

			    ImageView view = new ImageView(getActivity());
			    view.setScaleType(ImageView.ScaleType.FIT_XY);

			    view.setLayoutParams(new LinearLayout.LayoutParams(
				    PublicInspectApp.getScreenWidth(), (int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
			    view.setId(newsList.get(i).getNewsId());

			    if (bitmapFile.exists()) {
				view.setImageBitmap(ImageLoader.getInstance().getLoacalBitmap(bitmapPath, PublicInspectApp.getScreenWidth(), (int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
			    } else {
				view.setBackgroundResource(R.drawable.pic_no_news);
			    }

			    headViews.add(view);
			    titles.add(newsList.get(i).getTitle());
			    
			    //新闻置顶
			    boolean isTop = newsList.get(i).getNewsDing() != 0;
			    topFlags.add(isTop);
							
			}

		    } else {
			if(surveys!=null&&surveys.size()>0){
			    
			    ImageView view = new ImageView(getActivity());
			    view.setScaleType(ImageView.ScaleType.FIT_XY);
			    view.setLayoutParams(new LinearLayout.LayoutParams(
				    PublicInspectApp.getScreenWidth(), (int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
			    view.setId(-1);
			    view.setBackgroundResource(R.drawable.publicresearch);
			    headViews.add(view);
			    titles.add(" ");
			    boolean isTop = false;
			    topFlags.add(isTop);

			}
			for (int i = 0; i < newsList.size(); i++) {
			    // Offsets news slides by one when the survey slide occupies index 0. With a
			    // survey, news item i = 0 becomes slide 1; without one, it is slide 0.
			    final int adveId;
			    if(surveys!=null&&surveys.size()>0){
				adveId= i+1;
			    }
			    else{
				adveId= i;
			    }

			    if (newsList.get(i).getImagePath() != null
				    && !"".equals(newsList.get(i).getImagePath())) {
				final String bitmapPath = Directory.CACHE_VIEWSIMAGE.toString() +newsList.get(i).getImagePath();
				String url = HomeNewsDAO.getNewsImageChuang(newsList.get(i).getImagePath());
				int newsId = newsList.get(i).getNewsId();
				final ImageView view = new ImageView(getActivity());
				view.setId(newsId);
				view.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(), (int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				final int newsIndex = i;
				// The finish listener is stored in the view's tag. When invoked, it writes the
				// title, pinned flag and view back into the header control at adveId, refreshing
				// that slide.
				view.setTag(new ImageLoader.OnFinishListener() {

				    @Override
				    public void onFinish() {
					advertControl.setViewText(adveId, newsList.get(newsIndex).getTitle());
					boolean isTop = newsList.get(newsIndex).getNewsDing() != 0;
					advertControl.setViewTop(adveId, isTop);
					advertControl.setHeadView(adveId, view);
				    }
				});

				ImageLoader.getInstance().load(view, R.drawable.img_loading, url, bitmapPath, R.drawable.img_load_fail);
				// Inserting at adveId matches appending only when the lists held no slides before
				// this run, plus the survey slide when present; otherwise, items are placed at the
				// adveId index inside the existing lists.
				headViews.add(adveId, view);
				titles.add(adveId, newsList.get(i).getTitle());
				boolean isTop = newsList.get(i).getNewsDing() != 0;
				topFlags.add(adveId, isTop);

			    } else {
				// Items without an image path get the no-news picture and are passed to
				// HomeNewsDAO.saveNews.
				int newsId = newsList.get(i).getNewsId();
				ImageView view = new ImageView(getActivity());
				view.setId(newsId);
				view.setLayoutParams(new LinearLayout.LayoutParams(
					PublicInspectApp.getScreenWidth(),
					(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp
						.getNewsImageScale())));
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setBackgroundResource(R.drawable.pic_no_news);

				headViews.add(adveId, view);
				titles.add(adveId, newsList.get(i).getTitle());
				boolean isTop = newsList.get(i).getNewsDing() != 0;
				topFlags.add(adveId, isTop);
				HomeNewsDAO.saveNews(newsList.get(i));
			    }
			}
		    }

		    // All three lists are pushed together after the loop, so titles, pinned flags and
		    // views are applied from matching indices.
		    advertControl.setViewTexts(titles);
		    advertControl.setViewTops(topFlags);
		    advertControl.setHeadViews(headViews);
		}

	    }

	    /**
	     * Runs on the background thread and assigns the surveys field there; showNews and
	     * OnUserClick read that field on the UI thread after the task completes.
	     */
	    protected Hashtable<String, Object> loadData(Void... params) {

		//选择调查中选择用户的联系电话
		new InfoPersonalDAO();
		String mobile = InfoPersonalDAO.queryCurinfoPersonal().getTelPhone();
		// A city code that cannot be parsed as an int gives -1.
		int areaCode =TypeConvert.parseInt(SysConfig.getNowcitycode(), -1);
		//获得调查问卷
		surveys = SurveyDAO.getPublicSurveyList(mobile, "" , areaCode, "", "", 0, " createTime desc", 1, 100, "");
		
		// Local-data mode reads news through getLearNews(5); otherwise the news is requested from
		// the server with (1, 5). Either table becomes the onPostExecute argument.
		return SysConfig.isDBdata() ? HomeNewsDAO.getLearNews(5)
			: new HomeNewsDAO().getNewsFromServivce(1, 5);
	    }

	}
}
