/*
 * Builds a screen of service entries grouped into titled sections. onCreate first runs loadGroups,
 * which takes the group IDs from the intent extra "group" or falls back to defaults; initViews
 * then reads those IDs. For each requested group, initViews builds a header and a grid of items
 * and appends them to a MoreListAdapter. Sections appear in the fixed order of the blocks in
 * initViews, not in the order of the ID list. City code "153" adds the two volunteer groups to the
 * defaults and drops the consulting entry from the public-participation group.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;
import cn.com.pelrara.publicinspect.home.Model.MoreListBo;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.util.ArrayList;

public class MoreActivity extends BaseActivity {

	private Button backButton;

	private ListView listView;
	private MoreListAdapter listAdapter;
	private Button classesBackButton;

	/**
	 * Replaced by loadGroups before initViews reads it; the IDs it holds decide which sections get
	 * built.
	 */
	private ArrayList<Integer> groupIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_classes);
		// Must follow loadGroups, because initViews reads groupIds and the initial empty list
		// would produce no sections.
		loadGroups();
		initViews();
	}

	private void loadGroups() {
		Intent intent = getIntent();
		// A missing or empty extra, or any exception while reading or casting it, such as an extra
		// of another type, falls back to the default groups.
		try {
			this.groupIds = (ArrayList<Integer>) intent
					.getSerializableExtra("group");
			if (this.groupIds == null || this.groupIds.size() == 0) {
				this.groupIds = defaultGroups();
			}
		} catch (Exception e) {
			this.groupIds = defaultGroups();
		}
	}

	/**
	 * The news, public and convenience groups are always included; the two volunteer groups are
	 * added only for city code "153".
	 */
	private ArrayList<Integer> defaultGroups() {
		ArrayList<Integer> groupIds = new ArrayList<Integer>();
		groupIds.add(MoreGridBO.GRID_GROUP_NEWS);
		groupIds.add(MoreGridBO.GRID_GROUP_PUBLIC);
		groupIds.add(MoreGridBO.GRID_GROUP_CONVENIENCE);
		//城市代码为153时才显示
		if(SysConfig.getNowcitycode().equals("153"))
		{
			groupIds.add(MoreGridBO.GRID_GROUP_WOMENVOL);
			groupIds.add(MoreGridBO.GRID_GROUP_MANAGERVOL);
		}
		return groupIds;
	}

	private void initViews() {
		backButton = (Button) this.findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MoreActivity.this.finish();
			}
		});

		// addSection appends, so each section is placed by the order of the if blocks below.
		listAdapter = new MoreListAdapter(this);

		// 消息资讯
		if (groupIds.contains(MoreGridBO.GRID_GROUP_NEWS)) {
			// Section titles must differ from one another, because MoreListAdapter keys content
			// adapters by title while it appends every header.
			MoreListBo headerBO = new MoreListBo();
			headerBO.setTitle("消息资讯");
			headerBO.setImageResource(R.drawable.v2_more_xiaoxizixun);

			ArrayList<MoreGridBO> gridItems = new ArrayList<MoreGridBO>();
			MoreGridBO gridBO = new MoreGridBO();
			gridBO.setTitle("城管发布");
			// Each item's grid type goes into the content adapter's item list, which is also
			// passed to its click listener; title and image are what MoreGridAdapter draws.
			gridBO.setGridType(MoreGridBO.GIRD_TYPE_XWZX);
			gridBO.setImageResoureceID(R.drawable.v2_more_xinwen);
			gridItems.add(gridBO);
			gridBO = new MoreGridBO();

			gridBO.setTitle("便民公告");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_TZGG);
			gridBO.setImageResoureceID(R.drawable.v2_more_tongzhi);
			gridItems.add(gridBO);
			gridBO = new MoreGridBO();

			gridBO = new MoreGridBO();
			gridBO.setTitle("法律法规");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_RULE);
			gridBO.setImageResoureceID(R.drawable.v2_more_file);
			gridItems.add(gridBO);

			// The two-argument constructor leaves the content adapter's gridType at -1, and that
			// value is what its click listener receives.
			MoreListContentAdapter item = new MoreListContentAdapter(this,
					gridItems);
			listAdapter.addSection(headerBO, item);
		}

		// 我要参与
		if (groupIds.contains(MoreGridBO.GRID_GROUP_PUBLIC)) {
			MoreListBo headerBO = new MoreListBo();
			headerBO.setTitle("市民参与");
			headerBO.setImageResource(R.drawable.v2_more_canyu);

			ArrayList<MoreGridBO> gridItems = new ArrayList<MoreGridBO>();
			MoreGridBO gridBO = new MoreGridBO();
			// The report entry title comes from StringConfigDAO constants instead of a literal.
			gridBO.setTitle(StringConfigDAO.ShouYeCanstant.reportHomeType1);
			gridBO.setGridType(MoreGridBO.GRID_TYPE_WYSB);
			gridBO.setImageResoureceID(R.drawable.v2_more_shangbao);
			gridItems.add(gridBO);

			//城市代码为153时不显示咨询功能
			if(!SysConfig.getNowcitycode().equals("153"))
			{
			gridBO = new MoreGridBO();
			gridBO.setTitle(StringConfigDAO.ShouYeCanstant.reportHomeType3);
			// The same grid type is reused by the women-volunteer "咨询问答" entry, so both entries
			// carry one type value.
			gridBO.setGridType(MoreGridBO.GRID_TYPE_JGZXWD);
			gridBO.setImageResoureceID(R.drawable.v2_more_zixun);
			gridItems.add(gridBO);
			}
			
			gridBO = new MoreGridBO();
			gridBO.setTitle("我的案件");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_BLT);
			gridBO.setImageResoureceID(R.drawable.v2_more_mycase);
			gridItems.add(gridBO);

			
			 gridBO = new MoreGridBO();
			gridBO.setTitle("城管微博");
			gridBO.setGridType(MoreGridBO.TYPE_WEIBO);
			gridBO.setImageResoureceID(R.drawable.v2_more_conv);
			gridItems.add(gridBO);
			
			//城市调查
			gridBO = new MoreGridBO();
			gridBO.setTitle("城市调查");
			gridBO.setGridType(MoreGridBO.TYPE_SURVEY);
			gridBO.setImageResoureceID(R.drawable.v2_more_surveys);
			gridItems.add(gridBO);
			
			gridBO = new MoreGridBO();
			gridBO.setTitle("互动帮助");
			gridBO.setGridType(MoreGridBO.TYPE_HELP);
			gridBO.setImageResoureceID(R.drawable.v2_home_signin);
			gridItems.add(gridBO);
			
			//积分排行榜
			gridBO = new MoreGridBO();
			gridBO.setTitle("积分排行榜");
			gridBO.setGridType(MoreGridBO.TYPE_MARK_SORT);
			gridBO.setImageResoureceID(R.drawable.v2_score_rank);
			gridItems.add(gridBO);
			
			MoreListContentAdapter item = new MoreListContentAdapter(this,
					gridItems);
			listAdapter.addSection(headerBO, item);
		}

		// 便民服务
		if (groupIds.contains(MoreGridBO.GRID_GROUP_CONVENIENCE)) {
			MoreListBo headerBO = new MoreListBo();
			headerBO.setTitle("便民服务");
			headerBO.setImageResource(R.drawable.v2_more_zhoubian);
			ArrayList<MoreGridBO> gridItems = new ArrayList<MoreGridBO>();

			MoreGridBO gridBO = new MoreGridBO();
			gridBO.setTitle("电话查询");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_DIANHUA);
			gridBO.setImageResoureceID(R.drawable.v2_home_tel);
			gridItems.add(gridBO);

			gridBO = new MoreGridBO();
			gridBO.setTitle("违章查询");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_ILLEGAL_PARKING);
			gridBO.setImageResoureceID(R.drawable.v2_more_illegeal_parking);
			
			gridItems.add(gridBO);
			
			gridBO = new MoreGridBO();
			gridBO.setTitle("停车诱导");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_TCYD);
			gridBO.setImageResoureceID(R.drawable.home_btn_xgboche);
		
			gridItems.add(gridBO);
			//占道移车模块
			gridBO=new MoreGridBO();
			gridBO.setTitle("占道移车");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_ZDYC);
			gridBO.setImageResoureceID(R.drawable.v2_more_zixingche);
			gridItems.add(gridBO);
			
			gridBO = new MoreGridBO();
			gridBO.setTitle("查找公园");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_GYJD);
			gridBO.setImageResoureceID(R.drawable.v2_more_gongyu);
			gridItems.add(gridBO);

			gridBO = new MoreGridBO();
			gridBO.setTitle("查找公厕");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_GGCS);
			gridBO.setImageResoureceID(R.drawable.v2_more_cesuo);
			gridItems.add(gridBO);
			
			gridBO = new MoreGridBO();
			gridBO.setTitle("服务窗口");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_FWCK);
			gridBO.setImageResoureceID(R.drawable.v2_more_fangwu);
			gridItems.add(gridBO);
			
			gridBO = new MoreGridBO();
			gridBO.setTitle("审批查询");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_SPCX);
			gridBO.setImageResoureceID(R.drawable.v2_more_funds);
			gridItems.add(gridBO);
			
			gridBO = new MoreGridBO();
			gridBO.setTitle("园林科普");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_YLKP);
			gridBO.setImageResoureceID(R.drawable.v2_more_xigua);
			gridItems.add(gridBO);
			
			MoreListContentAdapter item = new MoreListContentAdapter(this,
					gridItems);
			listAdapter.addSection(headerBO, item);
		}
		
		// 巾帼志愿者
		if (groupIds.contains(MoreGridBO.GRID_GROUP_WOMENVOL)) {
			MoreListBo headerBO = new MoreListBo();
			headerBO.setTitle("巾帼志愿者");
			headerBO.setImageResource(R.drawable.v2_more_canyu);

			ArrayList<MoreGridBO> gridItems = new ArrayList<MoreGridBO>();
			MoreGridBO gridBO = new MoreGridBO();
			gridBO.setTitle("文件库");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_JGWJK);
			gridBO.setImageResoureceID(R.drawable.v2_more_file);
			gridItems.add(gridBO);

			gridBO = new MoreGridBO();
			gridBO.setTitle("志愿活动");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_JGZYHD);
			gridBO.setImageResoureceID(R.drawable.v2_home_vol);
			gridItems.add(gridBO);

			gridBO = new MoreGridBO();
			gridBO.setTitle("志愿者");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_JGZYZ);
			gridBO.setImageResoureceID(R.drawable.v2_more_volunteer);
			gridItems.add(gridBO);

			gridBO = new MoreGridBO();
			gridBO.setTitle("咨询问答");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_JGZXWD);
			gridBO.setImageResoureceID(R.drawable.v2_more_zixun);
			gridItems.add(gridBO);

			gridBO = new MoreGridBO();
			gridBO.setTitle("排行榜");
			gridBO.setGridType(MoreGridBO.GRID_TYPE_JGPHB);
			gridBO.setImageResoureceID(R.drawable.v2_score_rank);
			gridItems.add(gridBO);

			MoreListContentAdapter item = new MoreListContentAdapter(this,
					gridItems);
			listAdapter.addSection(headerBO, item);
		}
			// 城管志愿者
			if (groupIds.contains(MoreGridBO.GRID_GROUP_MANAGERVOL)) {
				MoreListBo headerBO = new MoreListBo();
				headerBO.setTitle("城管志愿者");
				headerBO.setImageResource(R.drawable.v2_more_canyu);

				ArrayList<MoreGridBO> gridItems = new ArrayList<MoreGridBO>();
			
				MoreGridBO gridBO = new MoreGridBO();
				gridBO.setTitle("志愿活动");
				gridBO.setGridType(MoreGridBO.GRID_TYPE_CGZYHD);
				gridBO.setImageResoureceID(R.drawable.v2_home_vol);
				gridItems.add(gridBO);
	
				gridBO = new MoreGridBO();
				gridBO.setTitle("志愿者");
				gridBO.setGridType(MoreGridBO.GRID_TYPE_CGZYZ);
				gridBO.setImageResoureceID(R.drawable.v2_more_volunteer);
				gridItems.add(gridBO);
			
				gridBO = new MoreGridBO();
				gridBO.setTitle("排行榜");
				gridBO.setGridType(MoreGridBO.GRID_TYPE_CGPHB);
				gridBO.setImageResoureceID(R.drawable.v2_score_rank);
				gridItems.add(gridBO);
			
				gridBO = new MoreGridBO();
				gridBO.setTitle("积分兑换");
				gridBO.setGridType(MoreGridBO.GRID_TYPE_CGJFDH);
				gridBO.setImageResoureceID(R.drawable.v2_more_fangwu);
				gridItems.add(gridBO);
			
				MoreListContentAdapter item = new MoreListContentAdapter(this,
						gridItems);
				listAdapter.addSection(headerBO, item);
			}

		// The adapter is fully populated before it is attached, so the first layout already sees
		// every section.
		listView = (ListView) this.findViewById(R.id.v2_more_list);
		listView.setAdapter(listAdapter);

		// A second back control that, like btnBack, just finishes the activity.
		classesBackButton = (Button) this.findViewById(R.id.more_classes_back);
		classesBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MoreActivity.this.finish();
			}
		});

	}

	/**
	 * Shared with MoreGridAdapter as its cell holder; being static, it keeps no reference to an
	 * activity instance.
	 */
	static class MoreGridViewHolder {
		public TextView titleView;
		public ImageView imageView;
	}

}
