/*
 * Holds the widgets of the case list layout. A constructor either inflates case_list or reuses
 * another instance's root view, and initViews then looks up the list view, title, buttons and
 * count texts and creates a new list adapter. It also loads the function list for the MYCASE main
 * button, and it keeps the shown case count in step with MyCaseDAO.caseNum.
 */
package cn.com.pelrara.publicinspect.mycase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 案件列表页面
 * 
 */
public class MyCaseBO {
	private Context context = null; //上下文
	private ViewGroup view = null;
	private Button reportButton = null;
	private Button backButton = null;
	/**
	 * Report list kept next to the view; setReportBOList replaces this reference and does not copy
	 * the list.
	 */
	protected	ArrayList<PublicReportBO> mReportBOList=new ArrayList<PublicReportBO>();
	private MyCaseListAdapter adapter  = null;
	//列表显示
	protected StepLoadListView mStepLoadListView = null;
	private TextView titleTextView = null;
	private TextView caseNumTextView = null;
	private TextView noCaseHintTextView = null;
	
	private List<FuncBo> funcList;
	public MyCaseBO(Context context)
	{
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		view = (ViewGroup)inflater.inflate(R.layout.case_list, null);
		initViews();
	}
	
	/**
	 * Shares the given instance's root view, so both objects find the same widgets, but initViews
	 * still creates a separate adapter for this one.
	 */
	public MyCaseBO(Context context,MyCaseBO myCaseBO)
	{
		this.context = context;
		view = myCaseBO.getView();
		initViews();
		
		if(funcList != null && funcList.size() > 0){
			for(int j = 0; j < funcList.size(); j++){
				FuncBo fb = funcList.get(j);
				if (fb.getLayoutName().equalsIgnoreCase("mycase")) {					
					break;
				}
			}
		}
	}
	/**
	 * 获取加载的布局
	 */
	public int getLayout(){
		return R.layout.case_list;
	}
	/**
	 * 初始化页面视图
	 */
	private void initViews()
	{
		adapter = new MyCaseListAdapter(context);
		mStepLoadListView = (StepLoadListView)view.findViewById(R.id.case_list_listview);
		reportButton = (Button)view.findViewById(R.id.case_list_title_right_btn);
		backButton= (Button)view.findViewById(R.id.case_list_back);
		titleTextView = (TextView)view.findViewById(R.id.case_list_title);
		caseNumTextView = (TextView)view.findViewById(R.id.case_num);
		noCaseHintTextView = (TextView)view.findViewById(R.id.nocase_hint);
		// When MainActivity has no MYCASE button, a single default entry for the mycase layout is
		// built; otherwise that button's funcs are used.
		if(MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE) < 0){
			funcList = new ArrayList<FuncBo>();
			funcList.add(new FuncBo(8,"",MainFunctionBtnBO.MYCASE,0,"mycase"));
		}else {
			funcList = MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE)).getFuncs();
		}
	}
	
	public MyCaseListAdapter getMyCaseListAdapter() {
		return adapter;
	}

	public ViewGroup getView() {
		return view;
	}
	
	
	public ArrayList<PublicReportBO> getReportBOList() {
		return mReportBOList;
	}
	
	public TextView getTitleTextView() {
		return titleTextView;
	}

	public void setReportBOList(ArrayList<PublicReportBO> reportBOs) {
		this.mReportBOList = reportBOs;
	}

	public StepLoadListView getStepLoadListView() {
		return mStepLoadListView;
	}
	
	public Button getReportButton() {
		return reportButton;
	}
	public Button getBackButton() {
		return backButton;
	}
	
	public TextView getmTxtCaseNum() {
		return caseNumTextView;
	}
	/**
	 * Wraps the count in parentheses, so "5" shows as (5).
	 */
	public void setmTxtCaseNumContent(String caseNum) {		
        caseNumTextView.setText("(" + caseNum + ")");
	}
	public TextView getTxtNoCaseHint()
	{
		return noCaseHintTextView;
	}

	/**
	 * Decrements the shared MyCaseDAO.caseNum but never below 0, then shows it: 3 becomes (2), and
	 * 0 stays (0).
	 */
	public void refreshCaseNumContent() {	
		if (MyCaseDAO.caseNum >= 1) {
			MyCaseDAO.caseNum--;
		}
		caseNumTextView.setText("(" + MyCaseDAO.caseNum + ")");
	}
}
