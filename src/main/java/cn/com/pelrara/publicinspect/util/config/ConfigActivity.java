/*
 * Settings screen. onCreate inflates the page, binds views, fills the path lists and then routes
 * taps on every row through one shared listener, which opens other activities, shows dialogs,
 * clears caches or exits. initViews reads SysConfig to set checkbox images and labels and hides
 * the three voice rows. clearCache builds a multi-choice dialog from file sizes under the paths
 * collected by initPaths, and its positive button deletes the checked groups or empties tables. On
 * exit, monitor stats are reported in a BaseAsyn task that finishes the activity when it
 * completes, while app-level cleanup and exit run right after the task is started.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.feedback.FeedbackActivity;
import cn.com.pelrara.publicinspect.home.UserTools;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.IDone;
import cn.com.pelrara.publicinspect.qrcodeinfo.QRCodeInfoActivity;
import cn.com.pelrara.publicinspect.scanner.QRCodeScanerActivity;
import cn.com.pelrara.publicinspect.selftest.SelfTestingActivity;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspect.widget.XAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 设置页面
 */
public class ConfigActivity extends BaseActivity {
	/*==========数据定义============*/
	private Button 	backButton;
	private TextView helpText, helpHintText, exitHintText, exitText;
	private RelativeLayout themeLayout, selfTestingLayout, versionLayout, clearCacheLayout,
			feedbackLayout, voiceTypeLayout, voiceHelperLayout, voiceInputLayout,
			aboutLayout, exitLayout, qrScanLayout, qrCodeLayout;

	private ImageView voiceHelperImage;
	private ImageView voiceInputImage;
	
	private View.OnClickListener 	clickListener;
	/**
	 * Database file path; its size drives the local cache row.
	 */
	private ArrayList<String>	 	dbPaths 		= new ArrayList<String>();
	/**
	 * Home-page image cache directory, measured for code 1 and deleted when that row is checked.
	 */
	private ArrayList<String>	 	viewsImagePaths = new ArrayList<String>();
	/**
	 * Case multimedia cache directories, measured for code 0 and deleted when that row is checked.
	 */
	private ArrayList<String>	 	cachePaths 		= new ArrayList<String>();
	/**
	 * Directories under the root and update paths, summed for the regulation row and deleted for
	 * code 2.
	 */
	private ArrayList<String>	 	rootDirPaths 	= new ArrayList<String>();
	/**
	 * Tables emptied by clearTables when the local cache row (code -1) is checked.
	 */
	private ArrayList<String>	 	tableNames	 	= new ArrayList<String>();
	private TextView voiceHelperDesText,voiceInputDesText,voiceTypeDesText;
	/**
	 * Database size recorded right after the last table clear. It is static, so it persists across
	 * instances for the life of the process, and it is subtracted from the current size so the
	 * dialog shows only growth since that clear.
	 */
	public  static  double 			dbDefaultSize 	= 0.0;						// 缺省的db大小
	/**
	 * Holds the exit reporting task so cancelExitTask can stop an earlier one.
	 */
	private BaseAsyn				asyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configpage);
		// Must run before the listeners are attached below, because it assigns every field
		// dereferenced there.
		initViews();
		// Fills the path and table lists that clearCache reads; it is called once per instance, so
		// the lists hold no duplicates.
		initPaths();
		/*==========事件监听================*/
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatch by view id. Ids without a case reach default and are ignored.
				switch (v.getId()) {
					case R.id.config_back:
						finish();
						break;
					case R.id.config_item_selftesting_rlt:
						Intent intent = new Intent();
						intent.setClass(ConfigActivity.this,SelfTestingActivity.class);
						startActivity(intent);
						break;
					case R.id.config_item_version_rlt:
						Intent checkPgkVersionIntent = new Intent(ConfigActivity.this, VersionCheckActivity.class);
						startActivity(checkPgkVersionIntent);
						break;
					case R.id.config_item_feedback_rlt:
						// Feedback opens only from the doCallBack that UserTools.isShowLogin
						// invokes.
						UserTools.isShowLogin(ConfigActivity.this, new IDone() {
							@Override
							public void doCallBack() {
								//进入反馈板块
								Intent intent = new Intent();
								intent.setClass(ConfigActivity.this, FeedbackActivity.class);
								startActivity(intent);
							}
						});
						break;
					case R.id.config_item_clearcache_rlt:
						clearCache();
						break;
					case R.id.config_item_voicetype_rlt:
						String str_voicetype_google = getString(R.string.voicetype_google_title);
						String str_voicetype_xunfei = getString(R.string.voicetype_xunfei_title);
						new AlertDialog.Builder(ConfigActivity.this)
								.setIcon(R.drawable.alert_dialog_icon)
								.setTitle(R.string.voicetype_select_title)
								.setMessage("请选择语音输入方式")
								.setPositiveButton(str_voicetype_google,
												   new DialogInterface.OnClickListener() {
													   @Override
													   public void onClick(DialogInterface dialog,
													                       int whichButton) {
														   SysConfig.save("MOBILE_PAD_VOICE_INPUTTYPE",
														                  "GOOGLE");
														   // Google方式
														   voiceTypeDesText.setText(R.string.config_voicetype_google_des);
													   }
												   })
								.setNegativeButton(str_voicetype_xunfei,
												   new DialogInterface.OnClickListener() {
													   @Override
													   public void onClick(DialogInterface dialog,
													                       int whichButton) {
														   SysConfig.save("MOBILE_PAD_VOICE_INPUTTYPE",
														                  "XUNFEI");
														   // 讯飞方式
														   voiceTypeDesText.setText(R.string.config_voicetype_xunfei_des);
													   }
												   })
								.show();

						break;
					case R.id.config_item_about_rlt:
						Intent aboutIntent = new Intent(ConfigActivity.this, AboutActivity.class);
						startActivity(aboutIntent);
						break;
					case R.id.config_item_qrscan_rlt:
						Intent intentQrScan = new Intent();
						intentQrScan.setClass(ConfigActivity.this, QRCodeScanerActivity.class);
						startActivity(intentQrScan);
						break;
					case R.id.config_item_qrcode_rlt:
						Intent intentQrInfo = new Intent();
						intentQrInfo.setClass(ConfigActivity.this, QRCodeInfoActivity.class);
						startActivity(intentQrInfo);
						break;
					case R.id.config_item_exit_rlt:
						new XAlertDialog.Builder(ConfigActivity.this)
								.setTitle(R.string.alert_dialog_title)
								.setMessage("是否退出？")
								.setPositiveButton(R.string.alert_dialog_ok,
												   new DialogInterface.OnClickListener() {
													   @Override
													   public void onClick(DialogInterface dialog,
													                       int whichButton) {
														   //点退出统计数据
														   MonitorStatUtil.saveActiveExitTime(ConfigActivity.this);
														   // Order on confirm: the exit time is saved, this
														   // static flag is set, the async report is started,
														   // then personal info is cleared and the app exit is
														   // called. The report keeps running in the background
														   // while those last two steps proceed.
														   MainActivity.isExit = true;
														   exitApp();

														   InfoPersonalDAO.clearInfoPerson();
														   PublicInspectApp.getInstance().exit();
													   }
												   })
								.setNegativeButton(R.string.alert_dialog_cancel,
												   new DialogInterface.OnClickListener() {
													   @Override
													   public void onClick(DialogInterface dialog,
													                       int whichButton) {
														   dialog.dismiss();
													   }
												   }).create().show();
						break;

					default:
						break;
				}
			}
		};

		// All rows share one listener; the switch on the view id decides what each tap does.
		backButton 				.setOnClickListener(clickListener);
		themeLayout 			.setOnClickListener(clickListener);
		selfTestingLayout 		.setOnClickListener(clickListener);
		versionLayout 			.setOnClickListener(clickListener);
		clearCacheLayout 		.setOnClickListener(clickListener);
		voiceTypeLayout 		.setOnClickListener(clickListener);
		aboutLayout 			.setOnClickListener(clickListener);
		exitLayout 				.setOnClickListener(clickListener);
		voiceHelperImage		.setOnClickListener(clickListener);
		voiceInputImage			.setOnClickListener(clickListener);
		feedbackLayout			.setOnClickListener(clickListener);
		qrScanLayout			.setOnClickListener(clickListener);
		qrCodeLayout			.setOnClickListener(clickListener);

		//点事件统计
		MonitorStatUtil.updateActiveNum("configNum");
	}

	/**
	 * 初始化组件
	 */
	private void initViews(){
		backButton			=(Button)			findViewById(R.id.config_back);
		themeLayout			=(RelativeLayout)	findViewById(R.id.config_item_theme);
		selfTestingLayout 	=(RelativeLayout)	findViewById(R.id.config_item_selftesting_rlt);
		versionLayout		=(RelativeLayout)	findViewById(R.id.config_item_version_rlt);
		clearCacheLayout	=(RelativeLayout)	findViewById(R.id.config_item_clearcache_rlt);
		voiceTypeLayout		=(RelativeLayout)	findViewById(R.id.config_item_voicetype_rlt);
		voiceHelperLayout	=(RelativeLayout)	findViewById(R.id.config_item_voicehelper_rlt);
		voiceInputLayout	=(RelativeLayout)	findViewById(R.id.config_item_voiceinput_rlt);
		feedbackLayout		=(RelativeLayout)	findViewById(R.id.config_item_feedback_rlt);
		aboutLayout			=(RelativeLayout)	findViewById(R.id.config_item_about_rlt);
		exitLayout			=(RelativeLayout)	findViewById(R.id.config_item_exit_rlt);
		qrScanLayout		=(RelativeLayout)	findViewById(R.id.config_item_qrscan_rlt);
		qrCodeLayout		=(RelativeLayout)	findViewById(R.id.config_item_qrcode_rlt);
		exitText =(TextView)	findViewById(R.id.exit);
		voiceHelperImage	=(ImageView)		findViewById(R.id.voicehelper_img);
		// The checkbox images and descriptions reflect SysConfig only at the moment this method
		// runs.
		voiceHelperImage	.setBackgroundResource(SysConfig.isUseVoiceControl()?R.drawable.checkbox_yes:R.drawable.checkbox_no);
		voiceInputImage		=(ImageView)		findViewById(R.id.voiceinput_img);
		// Repeats the lookup on the line above; the result is the same view.
		voiceInputImage		=(ImageView)		findViewById(R.id.voiceinput_img);
		voiceInputImage		.setBackgroundResource(SysConfig.isUseVoiceInput()?R.drawable.checkbox_yes:R.drawable.checkbox_no);
		voiceInputDesText	=(TextView)	        findViewById(R.id.voiceinput_des);
		voiceInputDesText	.setText(SysConfig.isUseVoiceInput()?R.string.config_voiceInput_yes_des:R.string.config_voiceInput_no_des);
		voiceHelperDesText	=(TextView)	        findViewById(R.id.voicehelper_des);
		voiceTypeDesText	=(TextView)	        findViewById(R.id.voicetype_des);
		voiceHelperDesText	.setText(SysConfig.isUseVoiceControl()?R.string.config_voicehelper_yes_des:R.string.config_voicehelper_no_des);
		//隐藏语音相关设置项
		voiceTypeLayout		.setVisibility(RelativeLayout.GONE);
		voiceHelperLayout	.setVisibility(RelativeLayout.GONE);
		voiceInputLayout	.setVisibility(RelativeLayout.GONE);
		//关于、设置动态当前程序的展现
		helpText			=(TextView)	findViewById(R.id.help);
		helpHintText		=(TextView)	findViewById(R.id.help_hint);
		exitHintText		=(TextView)	findViewById(R.id.exit_hint);

		// The about and exit labels embed SysConfig.getTitle(), so they name whatever title is
		// configured.
		helpText			.setText("关于"+SysConfig.getTitle());
		helpHintText		.setText("查看"+SysConfig.getTitle()+"相关信息");
		exitHintText		.setText("退出"+SysConfig.getTitle());
	}

	private void initPaths(){
		dbPaths			 .add(Directory.FILE_DB					.toString());
		viewsImagePaths  .add(Directory.CACHE_VIEWSIMAGE  		.toString());
		// Plain concatenation adds no separator, so these paths resolve only if ROOT_PATH ends
		// with one; the same holds for CACHE_PATH below.
		rootDirPaths	 .add(Directory.ROOT_PATH				+"temp"			);
		rootDirPaths 	 .add(Directory.ROOT_PATH 				+ "multimedia"	);
		rootDirPaths 	 .add(Directory.ROOT_PATH 				+ "log"			);
		rootDirPaths	 .add(Directory.DIR_UPDATE				.toString()		);
		cachePaths 		 .add(Directory.CACHE_PATH 				.toString()+"PublicCG/");
		cachePaths 		 .add(Directory.CACHE_PATH 				.toString()+"multimedia");
		// These names are formatted straight into a delete statement in clearTables, so they must
		// stay fixed table identifiers.
		tableNames 		 .add("PublicPOIs");
		tableNames 		 .add("PublicUser");
		tableNames 		 .add("toPublicNews");
		tableNames 		 .add("toPublicReport");
		tableNames 		 .add("toPublicReportMedia");
	}

	/**
	 * 清除缓存
	 */
	protected void clearCache()
	{
		// Three parallel lists. Index i in each one describes the same dialog row: its label, its
		// default check state and its action code.
		List<CharSequence>	 cacheItems 	= new ArrayList<CharSequence>();// 缓存项目
		List<Boolean> 		 isClearItems 	= new ArrayList<Boolean>();		// 是否清除缓存
		List<Integer> 		 cacheCodes 	= new ArrayList<Integer>();	 	// -1:db
																   	  	   	// 0:案件多媒体
		double dbSize 			 = FileUtil.getFileSize(dbPaths);
		double cacheSize 		 = FileUtil.getFileSize(cachePaths);
		double viewsImageSize 	 = FileUtil.getFileSize(viewsImagePaths);
		// dbDefaultSize starts at 0.0, so before any clear in this process the full database size
		// is shown.
		double dbActualSize		 = dbSize-dbDefaultSize;						// 实际的db缓存大小

		String itemDbDes		 = "本地缓存(%.2fMB)";
		String itemCacheDes		 = "案件多媒体(%.2fMB)";
		String itemViewsImageDes = "新闻多媒体(%.2fMB)";
		String itemRegulationDes = "法律法规数据(%.2fMB)";
		String dbDes;
		String cacheDes;
		String viewsImageDes;
		String regulationDes;

		// For example, a 5.00 MB file with a 3.00 MB baseline shows 2.00 MB. If the file is now
		// smaller than the baseline, the difference is negative and the raw size is shown instead.
		dbDes			 =(dbActualSize>=0)	 			? String.format(itemDbDes, dbActualSize)		: String.format(itemDbDes, dbSize);
		cacheDes		 =String.format(itemCacheDes,  	cacheSize);
		viewsImageDes	 =String.format(itemViewsImageDes,  viewsImageSize);
		// Each label prints its size with two decimals followed by MB.
		regulationDes	 =String.format(itemRegulationDes,  FileUtil.getFileSize(rootDirPaths));

		/**
		 * 清除本地缓存默认勾选
		 */
		cacheItems		 .add(dbDes);
		isClearItems	 .add(true);
		cacheCodes		 .add(-1);

		// The case-media and home-media rows are added only when MainActivity has a button for
		// that function (position at or above 0), so row positions can shift. The action is
		// therefore chosen by the code, never by the position.
		if (MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE)>=0) {
			/**
			 * 我的案件多媒体
			 */
			cacheItems		 .add(cacheDes);
			isClearItems	 .add(true);
			cacheCodes		 .add(0);
		}
		if (MainActivity.getBtnPos(MainFunctionBtnBO.SHOUYE)>=0) {
			/**
			 * 首页界面的多媒体
			 */
			cacheItems		 .add(viewsImageDes);
			isClearItems	 .add(true);
			cacheCodes		 .add(1);
		}

		/**
		 * 法律法规数据缓存默认勾选
		 */
		cacheItems		 .add(regulationDes);
		isClearItems	 .add(true);
		cacheCodes		 .add(2);

		cacheItems		 .add("网页缓存");
		isClearItems	 .add(true);
		cacheCodes		 .add(3);

		// Because the list always holds at least three items, toArray allocates a new array of the
		// exact size rather than using the one-element argument.
		final CharSequence[] items =cacheItems .toArray(new CharSequence[1]);
		// Every row starts checked. The multi-choice dialog writes the user's toggles back into
		// this same array, which the positive button reads, so the empty listener below needs no
		// body.
		final boolean[] checkedItems = new boolean[isClearItems.size()];
		for(int i=0;i<checkedItems.length;i++){
			checkedItems[i]=isClearItems.get(i).booleanValue();
		}

		new AlertDialog.Builder(ConfigActivity.this)
				.setTitle("请选择需要清除的缓存项目")
				.setMultiChoiceItems(  items,
									   checkedItems,
									   new DialogInterface.OnMultiChoiceClickListener() {
										// 当选择某一项时触发
										@Override
										public void onClick(DialogInterface dialog,
										                    int which,
										                    boolean isChecked) {
										}
									})
				.setPositiveButton(R.string.button_positive,
									new DialogInterface.OnClickListener() {
										 @Override
										 public void onClick(DialogInterface arg0,
												 			 int arg1) {
											 // In offline data mode, only a toast is shown and
											 // nothing is cleared.
											 if(SysConfig.isDBdata()){
												 Toast.makeText(ConfigActivity.this, "您处于离线状态，不建议清除缓存", Toast.LENGTH_SHORT).show();
											 }else{
												 arg0.dismiss();
												 // The progress dialog wraps deletions that run
												 // synchronously on the UI thread and is dismissed
												 // once they finish.
												 ProgressDialog dialog=ProgressDialog.show(ConfigActivity.this,
										                                         "正在清除缓存",
												                                 "请稍候...");

												 // Every checked code sets this flag, so the "nothing
												 // selected" toast appears only when all boxes were
												 // unchecked.
												 boolean isClears=false;// 是否有执行清除缓存操作
												 for(int i=0;i<checkedItems.length;i++){
													 if(checkedItems[i]){
														 switch (cacheCodes.get(i)) {
														 	case 0:// 我的案件
														 		FileUtil.deleteFiles(cachePaths);
														 		isClears=true;
														 		break;
														 	case 1:// 首页图片缓存
														 		FileUtil.deleteFiles(viewsImagePaths);
														 		isClears=true;
														 		break;
														 	case 2:// 法律法规数据缓存
														 		FileUtil.deleteFiles(rootDirPaths);
														 		isClears=true;
														 		break;
															case 3://网页缓存
																// The web cache has no measured size. Clearing it
																// only sets a SysConfig flag for whatever reads it
																// later.
																SysConfig.setIsClearWebViewCache(true);
																isClears=true;
																break;
														 	case -1:// 本地数据缓存(db)
														 		clearTables(tableNames);
														 		// SQLite does not shrink the file on delete without
														 		// VACUUM, so the post-delete size becomes the
														 		// baseline subtracted in the next dialog, which then
														 		// shows about 0.00 MB.
														 		dbDefaultSize=FileUtil.getFileSize(dbPaths);
														 		isClears=true;
														 		break;
														 	default:
														 		isClears=true;
														 		break;
														 }
													 }
												 }
												 dialog.dismiss();
												 Toast.makeText(ConfigActivity.this, isClears?"缓存清除完毕":"没有选择清除的缓存项目", Toast.LENGTH_SHORT).show();
											 }
										}
									})
					.setNegativeButton(R.string.button_negative,
										new DialogInterface.OnClickListener()  {
										 @Override
										 public void onClick(DialogInterface dialog,
										                     int id) {
											 dialog.cancel();
									}
								})
					.show();
	}

	/**
	 * Runs one delete statement per table, in list order, on the writable database. The first
	 * failing statement is logged and ends the loop, which leaves later tables untouched.
	 */
	private void clearTables(ArrayList<String> tableNames) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
			for (int i = 0; i < tableNames.size(); i++) {
				// The name is formatted straight into the SQL, so only the fixed names from
				// initPaths should reach here.
				String delSql = String.format("delete from %s", tableNames.get(i));
				db.execSQL(delSql);
				Logger.info("[ConfigActivity]", tableNames.get(i) + "已清空");
			}
		} catch (Exception e) {
			Logger.error("[ConfigActivity]", "clearTables", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * description: 退出APP
	 */
	private void exitApp(){
		// An earlier exit task that is still live is cancelled with interrupt and dropped before
		// the new one is created.
		cancelExitTask();
		asyncTask=new BaseAsyn(this);
		// BaseAsyn displays this message before the background work starts.
		asyncTask.setPreExecuteMsg("正在退出系统，请稍后...");
		asyncTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				// The report's result is ignored; onPostExecute finishes the activity whatever it
				// returned.
				return MonitorStatUtil.reportMonitorStatData();
			}

			@Override
			public void onPostExecute(Object result) {
				finish();
			}
		});
		asyncTask.execute();
	}

	/**
	 * description: 取消后台任务
	 */
	private void cancelExitTask(){
		// The field is cleared only when a live task was cancelled here. An already-cancelled task
		// stays referenced until the next exitApp replaces it.
		if(asyncTask!=null&&!asyncTask.isCancelled()){
			asyncTask.cancel(true);
			asyncTask=null;
		}
	}
}
