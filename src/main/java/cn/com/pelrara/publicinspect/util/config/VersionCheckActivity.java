/*
 * Shows the app's about screen with the current version and lets the user check for, download and
 * install a newer APK and a rule package for the current city code. onCreate loads cached update
 * metadata from shared preferences into apkInfo and lawInfo, then initViews fills the panels and
 * wires the buttons. Tapping the check row reveals panels from that cache and, while either panel
 * is still hidden, runs GetUpdateItemsAsyTask to query the server, rewrite the preferences and
 * arrays, and refresh the panels. The buttons open progress screens and send broadcasts, and the
 * receiver from registerUpdateReceiver relabels the buttons as progress broadcasts arrive.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.BasicDataService;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.law.LawActivity;
import cn.com.pelrara.publicinspect.update.ApkUpdateActivity;
import cn.com.pelrara.publicinspect.update.UpdateActivity;
import cn.com.pelrara.publicinspect.update.UpdateBusiness;
import cn.com.pelrara.publicinspect.update.UpdateDAO;
import cn.com.pelrara.publicinspect.update.UpdateItemBO;
import cn.com.pelrara.publicinspect.update.UpdateLocalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.util.ArrayList;

/**
 * 应用的版本更新和规则更新
 */
public class VersionCheckActivity extends BaseActivity
{
	/**
	 * Kept as a field so that onDestroy can unregister the same instance that
	 * registerUpdateReceiver registered.
	 */
	private BroadcastReceiver updateReceiver;// 广播接收APK更新信息的广播
	private LinearLayout apkUpdateInfoLayout;// 显示更新APK的详情和按钮
	private TextView curVersionText;// 显示当前版本信息
	private TextView apkDetailText, apkVersionText, apkSizeText;// 显示更新的版本详情
	private Button apkUpdateButton;// 更新按钮：触发下载更新，安装更新
	/**
	 * Decides whether the APK button downloads or installs. It is set from the local file's
	 * existence and by the done broadcast, and cleared when the server reports a non-blank
	 * version.
	 */
	private boolean apkDownloaded = false;// 判断apk是否下载完成
	private LinearLayout lawUpdateInfoLayout;// 规则更新的界面
	private Button lawUpdateButton;
	private TextView lawSizeText;
	private TextView lawDetailText;
	
	private TextView versionHintText;// 显示提示语
	
	// 版本信息各项的键值
	private String[] vKeys = new String[] { "APK_VERSION_ID", "APK_VERSION_NAME",
			"APK_VERSION_SIZE", "APK_VERSION_REMARK", "APK_VERSION_URL" };
	// 升级文件的信息
	private String[] apkInfo = new String[5];
	// 法律规则的升级文件信息
	private String[] lawInfo = new String[5];
	private RelativeLayout checkVersionLayout;
	
	/**
	 * Created in onCreate on the main thread, so that runnables posted from doInBackground change
	 * view visibility on that thread.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vertion_check);
		setTitleBackgroundColor();
		TextView texttitle = (TextView) findViewById(R.id.title);
		texttitle.setText("关于" + SysConfig.getTitle());// 显示当前版本

		Button backBtn = (Button) findViewById(R.id.backButton);
		handler = new Handler();// 用于子线程通知主线程
		// 回退处理，返回到主界面
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				VersionCheckActivity.this.finish();
			}
		});
		// 初始化升级文件的信息
		apkInfo = SharedPrefTool.getValueArray("SP_APK", vKeys);
		//判断本地是否已经下载有apk文件
		apkDownloaded = new File(Directory.getApkLocalPath()).exists();
		// 初始化规则更新文件信息
		lawInfo = SharedPrefTool.getValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(), vKeys);
		// Must run after apkInfo and lawInfo are loaded, because it writes their values into the
		// text views.
		initViews();// 初始化界面
		// Registered after initViews, because onReceive writes to the buttons that initViews
		// assigns.
		registerUpdateReceiver();
	}
	
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration made in onCreate.
		this.unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
	
	/***
	 *  用于接收apk更新项下载完成的消息，启动安装动作
	 */
	private void registerUpdateReceiver()
	{
		IntentFilter filter = new IntentFilter();
		// apk下载完成
		filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE");
		// The UNDONE actions are received, but onReceive has no branch for them, so they leave the
		// screen unchanged.
		filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE");
		// 规则更新
		filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE");
		filter.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE");
		//下载和安装成功
		filter.addAction("cn.com.pelrara.publicinspect.law.UPDATE_RUlE_SUCCEED");
		//下载或者安装失败 
		filter.addAction("cn.com.pelrara.publicinspect.law.UPDATE_RUlE_FAILED");

		updateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if ("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE".equals(action))
				{
					// After this, the next tap on the APK button installs the downloaded file
					// instead of starting a new download.
					apkUpdateButton.setText("已下载,点击安装");
					apkDownloaded = true;
				}
				// 显示规则更新的进度
				else if ("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE".equals(action))
				{
					// Disabling the button here, and in the two branches below, keeps a second
					// rule update from starting from this screen.
					lawUpdateButton.setText("正在更新中...");
					lawUpdateButton.setEnabled(false);
				}
				else if ("cn.com.pelrara.publicinspect.law.UPDATE_RUlE_SUCCEED".equals(action))
				{
					lawUpdateButton.setText("恭喜，更新完成!");
					lawUpdateButton.setEnabled(false);
				}
				else if ("cn.com.pelrara.publicinspect.law.UPDATE_RUlE_FAILED".equals(action))
				{
					lawUpdateButton.setText("对不起，更新失败!");
					lawUpdateButton.setEnabled(false);
				}
			}
		};
		this.registerReceiver(updateReceiver, filter);
	}
	
	/**
	 * 重新激活后，设置版本已经查看的标记
	 */
	@Override
	protected void onResume()
	{
		// Writes "1" under APK_FIRST_TIME every time the screen comes to the front, not only the
		// first time.
		SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
		super.onResume();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initViews()
	{
		// Any exception is logged and swallowed, so views after the failing step stay unassigned.
		try
		{
			/*当前版本信息*/
			curVersionText = (TextView) findViewById(R.id.curvertion_info_rightpart);
			curVersionText.setText(SysConfig.curAPKVersion);
			//设置顶部提示语
			versionHintText = (TextView) findViewById(R.id.version_check_hint);
			versionHintText.setText("检查" + SysConfig.getTitle() + "是否有版本更新");
			/*检查版本更新按钮*/
			checkVersionLayout = (RelativeLayout) findViewById(R.id.vertion_rltCheckVersion);
			checkVersionLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 检查是否有版本更新 ,有更新则显示，否则提示无版本更新
					if (!apkInfo[0].equals(SysConfig.curAPKVersion) && !"".equals(apkInfo[0].trim()))
					{
						// The panel is shown only when the cached version is non-blank and differs
						// from the running one. For example, cached "2.1" against "2.0" shows it,
						// while a cached "" leaves it hidden.
						apkUpdateInfoLayout.setVisibility(View.VISIBLE);
					}
					// 检查规则更新
					lawInfo = SharedPrefTool.getValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(), vKeys);
					// lawInfo is reread first, so the comparison uses the current city's cached
					// rule version against the installed one stored under SP_CUR_RULE.
					if (!SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "")
							.equals(lawInfo[0]))
					{
						lawUpdateInfoLayout.setVisibility(View.VISIBLE);
					}
					// The server check runs whenever at least one panel is still hidden after the
					// cached comparison.
					if (apkUpdateInfoLayout.getVisibility() == View.GONE || lawUpdateInfoLayout.getVisibility() == View.GONE)
					{
						new GetUpdateItemsAsyTask().execute();
					}
				}
			});

			/*布局：apk更新*/
			apkUpdateInfoLayout = (LinearLayout) findViewById(R.id.vertion_llytUpdateinfo);
			/*TextView:apk更新详情*/
			apkDetailText = (TextView) findViewById(R.id.vertion_update_detail_infotext);
			apkVersionText = (TextView) findViewById(R.id.vertion_update_vertion);
			apkSizeText = (TextView) findViewById(R.id.vertion_update_filesize);
			apkUpdateButton = (Button) findViewById(R.id.vertion_update_button);
			// Shows the cached version as it was stored, which may be blank before any server
			// check.
			apkVersionText.setText("更新版本:" + apkInfo[0]);
			// The stored size is divided by 1024 and formatted with two decimals. For example,
			// "2048" shows as "2.00M", and an unparsable size falls back to 0 and shows "0.00M".
			apkSizeText.setText("更新大小: " + String.format("%.2fM", (TypeConvert.parseDouble(apkInfo[2], 0) / 1024)));
			// An empty remark is shown as the placeholder text instead of a blank line.
			apkDetailText.setText("更新详情:" + ("".equals(apkInfo[3]) ? "无" : apkInfo[3]));
			if (apkDownloaded)
			{
				apkUpdateButton.setText("已下载,点击安装");
			}
			//apk更新按钮
			apkUpdateButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// This reads the flag at click time, so the done broadcast or a background
					// check can switch the button's action without re-wiring it.
					if (!apkDownloaded)
					{
						Logger.info("[VertionCheckActivity]","下载apk.");
						// 启动更新进度界面，及时反馈下载情况
						String[] curInfo = SharedPrefTool.getValueArray("SP_APK", new String[] {
								"APK_VERSION_NAME", "APK_VERSION_SIZE" });
						Intent intentActivity = new Intent(VersionCheckActivity.this, ApkUpdateActivity.class);
						intentActivity.putExtra("apkName", curInfo[0]);
						// The size is multiplied by 1024 before it is passed on. For example,
						// "2048" becomes 2097152, and an unparsable value becomes 0.
						intentActivity.putExtra("IntentUpdateSize", TypeConvert.parseInt(curInfo[1], 0) * 1024);
						startActivity(intentActivity);

						// 触发更新
						Intent intent = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM");
						// The progress screen is started first, then this broadcast asks for the
						// APK item to be fetched.
						sendBroadcast(intent);
					} else
					{
						//安装apk
						Logger.info("[VertionCheckActivity]","安装apk.");
						// Installs from the same path whose existence set apkDownloaded in
						// onCreate.
						String apkPath = Directory.getApkLocalPath();
						File apkFile = new File(apkPath);
						UpdateBusiness.installApk(VersionCheckActivity.this, apkFile);
					}
				}
			});
			
			/*规则更新*/
			lawUpdateInfoLayout = (LinearLayout) findViewById(R.id.law_llytUpdateinfo);
			lawUpdateButton = (Button) findViewById(R.id.law_update_button);
			lawSizeText = (TextView) findViewById(R.id.law_update_filesize);
			lawDetailText = (TextView) findViewById(R.id.law_update_detail_infotext);
			// Unlike the APK size, the rule size is shown as stored, without dividing by 1024.
			lawSizeText.setText("更新大小: " + String.format("%.2fKB", (TypeConvert.parseDouble(lawInfo[2], 0))));
			lawDetailText.setText("更新详情:" + ("".equals(lawInfo[3]) ? "无" : lawInfo[3]));
			//检查是否更新文件已经在本地，如果存在则表示正在更新中
			boolean isExist = false;
			if (lawInfo != null && lawInfo.length >= 5)
			{
				// Needs both the URL and the version slots, which is why the length is checked
				// first.
				isExist = UpdateBusiness.isLawUpdateFileExist(lawInfo[4], lawInfo[0]);
			}
			//法规更新状态
			if (!isExist
					&& (LawActivity.getLawUpdateState() == LawActivity.LawUpdateState.STATE_NORMAL))
			{
				// The click listener is attached only when no rule file is found locally and the
				// rule update state is normal. Otherwise the button only gets the in-progress
				// label and does nothing when tapped.
				lawUpdateButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						//设置更新状态
						LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_DOWNING);
						// 启动更新进度界面，及时反馈下载情况
						Intent intentActivity = new Intent(VersionCheckActivity.this, UpdateActivity.class);
						// All five cached rule fields are passed on, and the size is scaled by
						// 1024 in the same way as the APK size.
						intentActivity.putExtra("IntentUpdateVersion", lawInfo[0]);
						intentActivity.putExtra("IntentUpdateName", lawInfo[1]);
						intentActivity.putExtra("IntentUpdateSize", (TypeConvert.parseInt(lawInfo[2], 0) * 1024));
						intentActivity.putExtra("IntentUpdateRemark", lawInfo[3]);
						intentActivity.putExtra("IntentUpdateUrl", lawInfo[4]);
						startActivity(intentActivity);
						// Sent after the progress screen is started, in the same order as the APK
						// download.
						Intent intent = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_OK");
						sendBroadcast(intent);
					}
				});
			} else
			{
				//只要本地的文件存在则表示正在更新中...
				lawUpdateButton.setText("正在更新中...");
			}
			
		}
		catch (Exception e)
		{
			// Only logs the error. The screen stays open with whatever views were set up before
			// the failure.
			Logger.error("[VertionCheckActivity]", "[init_Views]失败：" + e.getMessage(), e);
		}
	}
	
	@Override
	public void setTitleBackgroundColor()
	{
		// Uses the saved theme index to pick a row of the color table, then takes its first color
		// resource.
		int skinId = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
		View page_title_bg = findViewById(R.id.page_title);
		if (page_title_bg != null)
			page_title_bg.setBackgroundColor(getResources().getColor(skinId));
	}
	/**
	 * Runs the server query off the main thread behind a cancelable progress dialog.
	 * SysConfig.isPelraraData is forced to true only for the APK query, and savedPelraraData is
	 * written back after that query, on cancel and in onPostExecute. Results go into the
	 * preferences and into the outer apkInfo and lawInfo, which onPostExecute then shows.
	 */
	public class GetUpdateItemsAsyTask extends AsyncTask<String, Object, Object>
	{
		private ProgressDialog dialog;
		private UpdateDAO updateDao;
		/** 记录测试服的状态*/
		private boolean savedPelraraData;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			dialog = ProgressDialog.show(VersionCheckActivity.this, "请稍候...", "正在检测更新,请稍候...", true);
			dialog.setCancelable(true);
			updateDao = new UpdateDAO();
			// Saves the current setting so that every exit path can restore it after it is forced
			// on.
			savedPelraraData = SysConfig.isPelraraData;
			SysConfig.isPelraraData = true;//将测试服置为开
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface arg0)
				{
					// 对话框取消时同时取消检测任务
					if (GetUpdateItemsAsyTask.this != null && !GetUpdateItemsAsyTask.this.isCancelled()
							&& GetUpdateItemsAsyTask.this.getStatus() != AsyncTask.Status.FINISHED)
					{
						// Cancels with interruption, so the dialog closes while the query may
						// still be running.
						GetUpdateItemsAsyTask.this.cancel(true);
						// 取消后，恢复测试服状态
						SysConfig.isPelraraData = savedPelraraData;
						Toast.makeText(VersionCheckActivity.this, "已取消更新检测", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		@Override
		protected Object doInBackground(String... params)
		{
			// 检测APK更新
			if (apkUpdateInfoLayout.getVisibility() == View.GONE)
			{
				// The second argument is 0 here and 1 for the rule query, and getUpdateItems takes
				// true here and false there.
				ArrayList<NameValueBO> localVersions = UpdateLocalDAO.getLocalVersionsFromSP(
						SysConfig.getNowcitycode(), 0);
				ArrayList<UpdateItemBO> serverVersions = updateDao.getUpdateItems(localVersions, true);
				
				if (serverVersions != null && serverVersions.size() > 0)
				{
					for (UpdateItemBO sVer : serverVersions)
					{
						// Only an item named "apk", in any letter case, is used. It is written to
						// the preferences before its version is checked, so a blank version still
						// replaces the cached entry.
						if (sVer.getName().equalsIgnoreCase("apk"))
						{
							BasicDataService.apkBO = sVer;
							SharedPrefTool.setValueArray("SP_APK", vKeys, new String[] {
									sVer.getVersion(), sVer.getName(), sVer.getSize() + "", sVer.getRemark(),
									sVer.getUrl() });
							// 获取有版本更新的
							String aptVersion = sVer.getVersion();
							if (aptVersion != null && !("".equals(aptVersion.trim())))
							{
								// Slot 1, the name, is not updated in memory, because the arrays
								// only show the version, size, remark and URL.
								apkInfo[0] = sVer.getVersion();
								apkInfo[2] = sVer.getSize() + "";
								apkInfo[3] = sVer.getRemark();
								apkInfo[4] = sVer.getUrl();
								apkDownloaded = false;// 判断apk是否下载完成
								// 显示更新布局
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										apkUpdateInfoLayout.setVisibility(View.VISIBLE);
									}
								});
								
							}
						}
					}
				}
			}
			//测试服还原
			SysConfig.isPelraraData = savedPelraraData;
			// 检测规则更新
			if (lawUpdateInfoLayout.getVisibility() == View.GONE)
			{
				// Runs after the flag is restored, so the rule query uses the saved setting
				// instead of the forced one.
				ArrayList<NameValueBO> localVersions = UpdateLocalDAO.getLocalVersionsFromSP(
						SysConfig.getNowcitycode(), 1);
				ArrayList<UpdateItemBO> serverVersions = updateDao.getUpdateItems(localVersions, false);
				
				if (serverVersions != null && serverVersions.size() > 0)
				{
					for (UpdateItemBO sVer : serverVersions)
					{
						// 获取有版本更新的
						if ("Law".equals(sVer.getName()))
						{
							// The same keys as vKeys, so rule entries are read back with the same
							// array as APK entries.
							String[] ruleKeys = new String[] { "APK_VERSION_ID",
									"APK_VERSION_NAME", "APK_VERSION_SIZE",
									"APK_VERSION_REMARK", "APK_VERSION_URL" };
							// Stored under the current city's key, which the check row and
							// onCreate read back.
							SharedPrefTool.setValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(),
									ruleKeys, new String[] { sVer.getVersion(), sVer.getName(), sVer.getSize() + "",
											sVer.getRemark(), sVer.getUrl() });
							String aptVersion = sVer.getVersion();
							if (aptVersion != null && !("".equals(aptVersion.trim())))
							{
								lawInfo[0] = sVer.getVersion();
								lawInfo[2] = sVer.getSize() + "";
								lawInfo[3] = sVer.getRemark();
								lawInfo[4] = sVer.getUrl();
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										// 显示更新布局
										lawUpdateInfoLayout.setVisibility(View.VISIBLE);
									}
								});
								
							}
						}
					}
				}
			}
			// There is no result to return, because everything is passed through the preferences,
			// the arrays and the posted runnables.
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			//检测完成后，恢复测试服状态
			SysConfig.isPelraraData = savedPelraraData;
			// The panels are refreshed after the dialog closes, using the arrays that
			// doInBackground may have updated.
			dialog.dismiss();
			//进行apk更新
			apkVersionText.setText("更新版本:" + apkInfo[0]);
			apkSizeText.setText("更新大小: " + String.format("%.2fM", (TypeConvert.parseDouble(apkInfo[2], 0) / 1024)));
			apkDetailText.setText("更新详情:"
					+ ((apkInfo[3] == null || "".equals(apkInfo[3])) ? "无" : apkInfo[3]));
			lawSizeText.setText("更新大小: " + String.format("%.2fKB", (TypeConvert.parseDouble(lawInfo[2], 0))));
			lawDetailText.setText("更新详情:" + ((lawInfo[3] == null || "".equals(lawInfo[3])) ? "无" : lawInfo[3]));
			// 检查是否有版本更新 ,有更新则显示，否则提示无版本更新
			if (!apkInfo[0].equals(SysConfig.curAPKVersion) && !("".equals(apkInfo[0].trim())))
			{
				// This repeats the cached comparison against the version refreshed by the server.
				apkUpdateInfoLayout.setVisibility(View.VISIBLE);
			}
			// The up-to-date toast appears only when both panels are still hidden after the check.
			if (apkUpdateInfoLayout.getVisibility() == View.GONE && lawUpdateInfoLayout.getVisibility()==View.GONE)
			{
				Toast.makeText(VersionCheckActivity.this, "当前版本已是最新版本！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
