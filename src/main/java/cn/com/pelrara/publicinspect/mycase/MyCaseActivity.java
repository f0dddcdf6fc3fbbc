/*
 * Shows a citizen's case list for one submission type. onCreate builds a MyCaseDAO, uses the view
 * of the MyCaseBO it holds as the content view, reads the type and phone from the launching
 * intent, sets up the title bar and then starts the download task. The report type decides the
 * title text, whether the report button is shown and which screen that button opens.
 */
package cn.com.pelrara.publicinspect.mycase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.report.ReportActivity;
import cn.com.pelrara.publicinspect.report.ReportHomeActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.data.PublicReportBO;

/**
 * 我的案件列表
 * 
 */
public class MyCaseActivity extends BaseActivity {
	public static final String MAIN_CONTEXT = "main_activity_context";
	public static final String REPORT_TYPE = "report_type";  
    public static final String CELLPHONE = "cellphone";
    
	private MyCaseDAO myCaseDAO = null; //业务处理
	private MyCaseBO myCaseBO = null;//业务对象
	/**
	 * Read from the REPORT_TYPE extra with 0 as default; 1 to 3 select the matching submission
	 * type, and 0 uses a fixed title.
	 */
	private int reportType = 0;
	/**
	 * Stays null unless the CELLPHONE extra is non-empty, so an empty string never reaches
	 * startDownloadTask.
	 */
	public String mCellPhone = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the intent is read, with CASE_ALL and null; the type and phone reach the
		// DAO only through startDownloadTask.
		myCaseDAO = new MyCaseDAO(this, MyCaseDAO.CASE_ALL, null);
		myCaseBO = myCaseDAO.getMyCaseBO();
		setContentView(myCaseBO.getView());
		
		Intent intent = getIntent();
		reportType = intent.getIntExtra(REPORT_TYPE, 0);
		String phone = intent.getStringExtra(CELLPHONE);
		if (phone != null && !"".equals(phone)) {
			mCellPhone = phone;
		}
				
		initTitleBar();
		
		downloadPublicReportList();
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleBar() {
		switch(reportType) {
		case 0:
			myCaseBO.getTitleTextView().setText("回复");
			break;
		case 1:
			myCaseBO.getTitleTextView().setText(StringConfigDAO.ShouYeCanstant.reportType1);
			break;
		case 2:
			myCaseBO.getTitleTextView().setText(StringConfigDAO.ShouYeCanstant.reportType2);
			break;
		case 3:
			// Type 3 keeps the configured label only for city code 153; for any other city the
			// title and the button text are replaced with fixed text.
			if (SysConfig.getNowcitycode().equals("153"))
				myCaseBO.getTitleTextView().setText(StringConfigDAO.ShouYeCanstant.reportType3);
			else{
				myCaseBO.getTitleTextView().setText("咨询问答");
				myCaseBO.getReportButton().setText("新咨询");
			}
			break;			
		}
		
		myCaseBO.getBackButton().setVisibility(View.VISIBLE);
		myCaseBO.getBackButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only type 3 makes the report button visible here; for other types its visibility comes
		// from the layout, but the click listener below is attached either way.
		if(reportType==3){
			myCaseBO.getReportButton().setVisibility(View.VISIBLE);
		}
		myCaseBO.getReportButton().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openReportPage();
			}
		});
	}
	
	private void openReportPage(){
		// The list closes before the next screen starts, so going back from the report page does
		// not return here.
		this.finish();
		Intent mIntent = new Intent();
		mIntent.setClass(this,ReportActivity.class);
		
		// Type 0 swaps the target to ReportHomeActivity; types 1 to 3 open ReportActivity with the
		// matching type id, page type and title; any other type only closes this screen.
		switch (reportType) {
		case 0:
			mIntent.setClass(this,ReportHomeActivity.class);
			startActivity(mIntent);
			break;
		case 1:
			mIntent.putExtra("item", PublicReportBO.REPORT_TYPEID);
			mIntent.putExtra("pageType", 1);
			mIntent.putExtra("title",
					StringConfigDAO.ShouYeCanstant.reportHomeType1);
			startActivity(mIntent);
			break;
		case 2:
			mIntent.putExtra("item", PublicReportBO.SUGGEST_TYPEID);
			mIntent.putExtra("pageType", 2);
			mIntent.putExtra("title",
					StringConfigDAO.ShouYeCanstant.reportHomeType2);
			startActivity(mIntent);
			break;
		case 3:
			mIntent.putExtra("item", PublicReportBO.ADVICE_TYPEID);
			mIntent.putExtra("pageType", 3);
			mIntent.putExtra("title",
					StringConfigDAO.ShouYeCanstant.reportHomeType3);
			startActivity(mIntent);
			break;
		}
	}
	
	public void downloadPublicReportList() {
		myCaseDAO.startDownloadTask(reportType,mCellPhone);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
