/*
 * Builds a two-level function menu: a main list of groups and a sub list of that group's entries,
 * inside a SlideListView. Clicking a main row records its index, highlights it and refills the
 * shared subFuncs list that the sub adapter displays. Clicking a sub row highlights it and passes
 * its FuncBo to doSubClick, which picks an activity from the entry's response name or, failing
 * that, its function name. MenuSlideListener switches the main adapter between full rows and
 * tag-only rows as the slide menu enters or leaves the main screen.
 */
package cn.com.pelrara.publicinspect.classification;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspect.report.ReportActivity;
import cn.com.pelrara.publicinspect.service.LightActivity;
import cn.com.pelrara.publicinspect.service.PM25Activity;
import cn.com.pelrara.publicinspect.service.WeatherWebActivity;
import cn.com.pelrara.publicinspect.widget.SlideListView;

import java.util.ArrayList;

/**
 * 分类菜单主界面
 * @className	ClassifyMainFragment
 * @package		cn.com.pelrara.publicinspect.classification
 */
public class ClassifyMainFragment extends BaseFragment {
	/**
	 * Inflated once in onCreate, and the same instance is returned by onCreateView.
	 */
	private ViewGroup				rootView		= null;
	private SlideListView			slideMenu;
	private ListView				mainList;
	private ListView				subList;
	private ArrayList<FuncBo>		mainFuncs;
	private ClassifyMainAdapter		mainAdapter;
	private ClassifySubAdapter		subAdapter;
	/**
	 * A single list is handed to subAdapter and refilled in place on each main click, so the
	 * adapter keeps the same reference.
	 */
	private ArrayList<FuncBo>		subFuncs		= new ArrayList<FuncBo>();
	private SlideListView.SlideListViewListener	slideListener;
	/**
	 * Stays -1 until the first main click; the click handler and MenuSlideListener pass it to
	 * mainAdapter for highlighting.
	 */
	private int						selectedMainIndex	= -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built in onCreate so that initViews and initData can run before any view is
		// requested.
		rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.classify_fragment, null);
		// Must exist before initViews, which hands it to slideMenu.
		slideListener = new MenuSlideListener();
		initViews();
		// Must run before the adapter is created, because the adapter keeps the mainFuncs
		// reference it receives.
		initData();
		mainAdapter = new ClassifyMainAdapter(getActivity(), mainFuncs);
		mainList.setAdapter(mainAdapter);
		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedMainIndex = position;
				if (!slideMenu.isMainScreenShowing()) {
					slideMenu.closeMenu();
				}
				if (mainAdapter != null) {
					// mainAdapter is assigned before this listener is set, so the check always
					// passes here.
					mainAdapter.setSelectedFunc(selectedMainIndex);
				}
				if (subAdapter == null) {
					subAdapter = new ClassifySubAdapter(getActivity(), subFuncs);
				}
				// The first sub row is marked selected for the newly chosen group before the list
				// contents are swapped.
				subAdapter.setSelectedFunc(0);
				// Clearing and refilling in place keeps subAdapter bound to the same subFuncs
				// list; notifyDataSetChanged then redraws it.
				subFuncs.clear();
				subFuncs.addAll(mainFuncs.get(position).getSubFuncList());
				subList.setAdapter(subAdapter);
				subAdapter.notifyDataSetChanged();
			}
		});
		subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The sub list gets an adapter only inside the main click handler, right after
				// subAdapter is created, so subAdapter is non-null whenever a sub row can be
				// clicked.
				if (subFuncs != null) {
					FuncBo bo = subFuncs.get(position);
					subAdapter.setSelectedFunc(position);
					doSubClick(bo);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void initViews() {
		// Relies on rootView already being inflated in onCreate.
		slideMenu = (SlideListView) rootView.findViewById(R.id.slide_menu);
		slideMenu.setSlideListener(slideListener);
		mainList = (ListView) rootView.findViewById(R.id.classify_main_list);
		subList = (ListView) rootView.findViewById(R.id.classify_sub_list);
		subList.setMinimumWidth(1000);
	}

	/**
	 * 初始化数据
	 *
	 */
	private void initData() {
		// Seven groups are added, each with its own sub list. A sub entry's response name decides
		// what doSubClick does: cf_webview entries also carry a URL set through setFuncUrl, and
		// cf_jixu entries fall through to the name checks.
		mainFuncs = new ArrayList<FuncBo>();
		ArrayList<FuncBo> subFun0 = new ArrayList<FuncBo>();// 市民参与
		FuncBo f01 = new FuncBo(1, getString(R.string.func_shangbao), "", R.drawable.icon_anjian, "cf_shangbao");
		FuncBo f02 = new FuncBo(2, getString(R.string.func_zixun), "", R.drawable.icon_anjian, "cf_zixun");
		FuncBo f03 = new FuncBo(3, getString(R.string.func_tousu), "", R.drawable.icon_anjian, "cf_tousu");
		FuncBo f04 = new FuncBo(4, getString(R.string.func_anjian), "", R.drawable.icon_anjian, "cf_anjian");
		subFun0.add(f01);
		subFun0.add(f02);
		subFun0.add(f03);
		subFun0.add(f04);
		// Group entries have an empty response name; doSubClick would return without action for
		// them.
		mainFuncs.add(new FuncBo(0, "市民参与", "上报/投诉/咨询/调查", R.drawable.classify_attence, "", subFun0));

		ArrayList<FuncBo> subFun1 = new ArrayList<FuncBo>();// 便民服务
		FuncBo f11 = new FuncBo(4, "水电缴费", "", R.drawable.icon_anjian, "cf_jixu");
		f11.setEnabled(false);
		FuncBo f12 = new FuncBo(5, "快递查询", "", R.drawable.icon_anjian, "cf_jixu");
		f12.setEnabled(false);
		FuncBo f13 = new FuncBo(6, "社保查询", "", R.drawable.icon_anjian, "cf_jixu");
		f13.setEnabled(false);
		FuncBo f14 = new FuncBo(7, "话费查询", "", R.drawable.icon_anjian, "cf_jixu");
		f14.setEnabled(false);
		FuncBo f15 = new FuncBo(8, "公积金查询", "", R.drawable.icon_anjian, "cf_jixu");
		f15.setEnabled(false);
		FuncBo f16 = new FuncBo(9, "常用电话", "", R.drawable.icon_anjian, "cf_jixu");
		f16.setEnabled(false);
		subFun1.add(f11);
		subFun1.add(f12);
		subFun1.add(f13);
		subFun1.add(f14);
		subFun1.add(f15);
		subFun1.add(f16);
		mainFuncs.add(new FuncBo(1, "便民服务", "缴费/查询", R.drawable.classify_service, "", subFun1));

		ArrayList<FuncBo> subFun2 = new ArrayList<FuncBo>();// 轻松出行
		FuncBo f21 = new FuncBo(10, "打车", "", R.drawable.icon_anjian, "cf_jixu");
		f21.setEnabled(false);
		FuncBo f22 = new FuncBo(11, "拼车", "", R.drawable.icon_anjian, "cf_webview");
		f22.setFuncUrl("m.58.com/nc/pinche/");
		FuncBo f23 = new FuncBo(12, "违章查询", "", R.drawable.icon_anjian, "cf_jixu");
		f23.setEnabled(false);
		FuncBo f24 = new FuncBo(13, "停车场查询", "", R.drawable.icon_anjian, "cf_jixu");
		f24.setEnabled(false);
		FuncBo f25 = new FuncBo(14, "公交路线查询", "", R.drawable.icon_anjian, "cf_jixu");
		f25.setEnabled(false);
		subFun2.add(f21);
		subFun2.add(f22);
		subFun2.add(f23);
		subFun2.add(f24);
		subFun2.add(f25);
		mainFuncs.add(new FuncBo(2, "轻松出行", "打车/违规查询/停车场查询", R.drawable.classify_out, "", subFun2));

		ArrayList<FuncBo> subFun3 = new ArrayList<FuncBo>();// 城管发布
		FuncBo f31 = new FuncBo(15, "天圆网", "", R.drawable.icon_anjian, "cf_webview");
		f31.setFuncUrl("gate.baidu.com/?src=http://www.ncnews.com.cn/");
		FuncBo f32 = new FuncBo(16, "南昌地宝网", "", R.drawable.icon_anjian, "cf_webview");
		f32.setFuncUrl("m.tiboo.cn");
		FuncBo f33 = new FuncBo(17, "大江网", "", R.drawable.icon_anjian, "cf_webview");
		f33.setFuncUrl("3g.jxnews.com.cn/m/");
		FuncBo f34 = new FuncBo(18, "南昌青山湖畔论坛", "", R.drawable.icon_anjian, "cf_webview");
		f34.setFuncUrl("www.nc530.com/forum-2-1.html");
		subFun3.add(f31);
		subFun3.add(f32);
		subFun3.add(f33);
		subFun3.add(f34);
		mainFuncs.add(new FuncBo(3, "城管发布", "红谷滩资讯/南昌新闻", R.drawable.classify_news, "", subFun3));

		ArrayList<FuncBo> subFun4 = new ArrayList<FuncBo>();// 教育学习
		FuncBo f41 = new FuncBo(19, "教育新闻", "", R.drawable.icon_anjian, "cf_jixu");
		f41.setEnabled(false);
		FuncBo f42 = new FuncBo(20, "教育机构", "", R.drawable.icon_anjian, "cf_jixu");
		f42.setEnabled(false);
		FuncBo f43 = new FuncBo(21, "公务员考试", "", R.drawable.icon_anjian, "cf_jixu");
		f43.setEnabled(false);
		FuncBo f44 = new FuncBo(22, "教师资格网", "", R.drawable.icon_anjian, "cf_jixu");
		f44.setEnabled(false);
		FuncBo f45 = new FuncBo(23, "成语查询", "", R.drawable.icon_anjian, "cf_jixu");
		f45.setEnabled(false);
		FuncBo f46 = new FuncBo(24, "英文字典", "", R.drawable.icon_anjian, "cf_jixu");
		f46.setEnabled(false);
		subFun4.add(f41);
		subFun4.add(f42);
		subFun4.add(f43);
		subFun4.add(f44);
		subFun4.add(f45);
		subFun4.add(f46);
		mainFuncs.add(new FuncBo(4, "教育学习", "教育网/成语学习/英文学习", R.drawable.classify_edu, "", subFun4));

		ArrayList<FuncBo> subFun5 = new ArrayList<FuncBo>();// 休闲娱乐
		FuncBo f51 = new FuncBo(25, "时光网", "", R.drawable.icon_anjian, "cf_webview");
		f51.setFuncUrl("m.mtime.cn/");
		FuncBo f52 = new FuncBo(26, "万达影城", "", R.drawable.icon_anjian, "cf_webview");
		f52.setFuncUrl("http://m.wandafilm.com/filmschedule/scheduleFilm.do");
		FuncBo f53 = new FuncBo(27, "糗事百科", "", R.drawable.icon_anjian, "cf_webview");
		f53.setFuncUrl("m.qiushibaike.com");
		FuncBo f54 = new FuncBo(28, "冷笑话", "", R.drawable.icon_anjian, "cf_webview");
		f54.setFuncUrl("m.lengxiaohua.com");
		FuncBo f55 = new FuncBo(29, "书旗小说", "", R.drawable.icon_anjian, "cf_webview");
		f55.setFuncUrl("t.shuqi.com/?v=3&fr=bch_sqxssp#!/ac/in/ct/def/usn/guest1407516775780/");
		FuncBo f56 = new FuncBo(30, "19楼", "", R.drawable.icon_anjian, "cf_webview");
		f56.setFuncUrl("www.19lou.com/wap");
		subFun5.add(f51);
		subFun5.add(f52);
		subFun5.add(f53);
		subFun5.add(f54);
		subFun5.add(f55);
		subFun5.add(f56);
		mainFuncs.add(new FuncBo(4, "休闲娱乐", "电影/小说/笑话", R.drawable.classify_leisure, "", subFun5));

		ArrayList<FuncBo> subFun6 = new ArrayList<FuncBo>();// 实用小工具
		FuncBo f61 = new FuncBo(31, "万年历", "", R.drawable.icon_anjian, "cf_jixu");
		f61.setEnabled(false);
		FuncBo f62 = new FuncBo(32, "房贷计算器", "", R.drawable.icon_anjian, "cf_jixu");
		f62.setEnabled(false);
		FuncBo f63 = new FuncBo(33, "手电筒", "", R.drawable.icon_anjian, "cf_jixu");
		// Although its response name is cf_jixu, the name 手电筒 matches a name check in doSubClick
		// and opens LightActivity.
		FuncBo f64 = new FuncBo(34, "二维码扫描", "", R.drawable.icon_anjian, "cf_jixu");
		f64.setEnabled(false);
		FuncBo f65 = new FuncBo(36, "PM2.5", "", R.drawable.icon_anjian, "cf_pm");
		// Likewise cf_jixu, but the name 天气预报 opens WeatherWebActivity.
		FuncBo f66 = new FuncBo(37, "天气预报", "", R.drawable.icon_anjian, "cf_jixu");
		subFun6.add(f61);
		subFun6.add(f62);
		subFun6.add(f63);
		subFun6.add(f64);
		subFun6.add(f65);
		subFun6.add(f66);
		mainFuncs.add(new FuncBo(5, "实用小工具", "日历/手电筒/二维码", R.drawable.classify_tool, "", subFun6));
	}

	/**
	 * 二级目录点击
	 * @param bo
	 */
	public void doSubClick(FuncBo bo) {
		// A null entry is ignored.
		if (bo == null) {
			return;
		}
		String responseName = bo.getResponseName();
		String funcName = bo.getFuncName();
		// A null or empty response name returns without any toast.
		if (responseName == null || responseName.equals("")) {
			return;
		}
		if (funcName == null) {
			// Replacing a null name with an empty string lets the later equals checks run without
			// throwing.
			funcName = "";
		}
		Intent intent = new Intent();
		// ReportActivity is the default target. The cf_shangbao, cf_zixun and cf_tousu branches
		// keep it and differ only in pageType (2, 4 and 3 respectively), each with item 1 and the
		// same title.
		intent.setClass(getMainActivity(), ReportActivity.class);
		if (responseName.equals("cf_anjian")) {
			// This branch replaces the default target before starting.
			intent.setClass(getMainActivity(), MyCaseHistroyActivity.class);
			startActivity(intent);
		} else if (responseName.equals("cf_shangbao")) {
			intent.putExtra("item", 1);
			intent.putExtra("pageType", 2);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
			startActivity(intent);
		} else if (responseName.equals("cf_zixun")) {
			intent.putExtra("item", 1);
			intent.putExtra("pageType", 4);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
			startActivity(intent);
		} else if (responseName.equals("cf_tousu")) {
			intent.putExtra("item", 1);
			intent.putExtra("pageType", 3);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
			startActivity(intent);
		} else if (responseName.equals("cf_pm")) {
			intent.setClass(getMainActivity(), PM25Activity.class);
			startActivity(intent);
		} else if (responseName.equals("cf_webview")) {
			// The web view receives the entry's name as its title and its stored funcUrl as the
			// address.
			intent.setClass(getMainActivity(), WebViewActivity.class);
			intent.putExtra("webTitle", bo.getFuncName());
			intent.putExtra("webUrl", bo.getFuncUrl());
			startActivity(intent);
		} else if (funcName.equals("天气预报")) {
			intent.setClass(getMainActivity(), WeatherWebActivity.class);
			startActivity(intent);
		} else if (funcName.equals("手电筒")) {
				intent.setClass(getMainActivity(), LightActivity.class);
				startActivity(intent);
		} else {
			// Any other entry, such as 水电缴费 with cf_jixu, only shows a toast.
			Toast.makeText(getActivity(), "努力研发中，敬请期待", Toast.LENGTH_SHORT).show();
		}
	}

	public void showConfigFragment(BaseFragment fragment) {
		// The fragment is passed to the main activity's showFullFragment with true.
		getMainActivity().showFullFragment(fragment, true);
	}

	/**
	 * Only the enter and leave callbacks act; the move callbacks do nothing.
	 */
	class MenuSlideListener implements SlideListView.SlideListViewListener {
		@Override
		public void doMoveRight() {

		}

		@Override
		public void doMoveLeft() {

		}

		@Override
		public void doLeaveMain() {
			if (mainAdapter != null) {
				// Leaving the main screen restores full rows while keeping the selected index.
				mainAdapter.setShowLast(false, selectedMainIndex);
			}
		}

		@Override
		public void doEnterMain() {
			if (mainAdapter != null) {
				// Entering the main screen switches to tag-only rows, with the selected group's
				// tag drawn black.
				mainAdapter.setShowLast(true, selectedMainIndex);
			}
		}
	}
}
