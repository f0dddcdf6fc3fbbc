/*
 * Downloads one update item described by an UpdateItemBO and applies it according to its type: an
 * APK is saved, unpacked if zipped and handed to the package installer; a data file is unpacked or
 * moved under the root directory; a SQL package is unpacked and run against the local database.
 * Progress and outcome go out as broadcasts of one intent built in the constructor, whose "size"
 * extra holds either the downloaded length or one of the two negative flags. A successful item has
 * its version recorded through UpdateLocalDAO.saveVersion. APK and law-rule downloads reuse
 * downloader objects kept in static fields of UpdateService.
 */
package cn.com.pelrara.publicinspect.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.com.pelrara.publicinspect.LoginActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.law.LawActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.Zip;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.HttpTransByBreakPoint;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.io.FilenameFilter;
import cn.com.pelrara.publicinspect.MainActivity;

public class UpdateBusiness{
	public final static String NAME_APK =  Directory.PRODUCT_NAME.toString()+".apk";
	/**
	 * Both flags are negative, so receivers can tell them apart from the downloaded-length values
	 * sent in the same "size" extra.
	 */
	public final static int FLAG_UPDATE_ERROR = -10;
	public final static int FLAG_UPDATED = -20;
	private Context context;//对于启动广播而言，需要context
	private UpdateItemBO item;
	/**
	 * Reused for every progress and result broadcast of this instance, so each putExtra("size")
	 * overwrites the previous value.
	 */
	private Intent intent;
	
	/**
	 * 构造函数
	 */
	public UpdateBusiness(Context context,UpdateItemBO item){
		this.context = context;
		this.item = item;
		// Only the APK type is matched ignoring case. Non-APK items also carry their name, used by
		// the receiver as the notification title.
		if(UpdateItemBO.TYPE_APK.toUpperCase().equals(item.getType().toUpperCase())){
			intent = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_PROGRESS");
		}else{
			intent = new Intent("cn.com.pelrara.publicinspect.update.UPDATE_ITEM_PROGRESS");
			intent.putExtra(UpdateItemBO.INTENT_UPDATE_NAME,item.getName());//用于显示通知标题
		}
	}
	
	/**
	 * 更新
	 * @return true 表示成功，否则失败
	 */
	public boolean update(){
		boolean succeed = false;
		// Data, sql and map types must match exactly, and any unrecognised type falls through to
		// updateData.
		if(UpdateItemBO.TYPE_APK.toUpperCase().equals(item.getType().toUpperCase())){//如果是apk更新
			succeed = updateApk();
		}else if(UpdateItemBO.TYPE_DATA.equals(item.getType())){//如果是data更新
			succeed = updateData();
		}else if(UpdateItemBO.TYPE_SQL.equals(item.getType())){//如果是sql更新
			succeed = updateSql(item.getName());
		}else if(UpdateItemBO.TYPE_MAP.equals(item.getType())){//如果是地图切图
			// A map item is only versioned, not downloaded: its version is saved when none is
			// stored or it is numerically greater, e.g. stored "3" and item "5" saves 5. Both
			// versions must be integer strings, or parseInt throws NumberFormatException.
			if("".equals(UpdateLocalDAO.mapVersion)||Integer.parseInt(item.getVersion())>Integer.parseInt(UpdateLocalDAO.mapVersion)){
				UpdateLocalDAO.saveVersion(item);
			}
		}else{
			succeed = updateData();
		}
		return succeed;
	}
	
	/**
	 * 数据更新：取到.zip 之后，将数据解压到根目录下(保持原文件结构)，并且修改本地数据版本号。
	 * @return true 表示成功，否则失败
	 */
	private boolean updateData(){
		boolean result = false;
		// The download name is the version, an underscore and the URL's last path segment, e.g.
		// version "12" with a URL ending in "/data.zip" gives DIR_UPDATE + "12_data.zip".
		String localPath = Directory.DIR_UPDATE.toString()+item.getVersion()+"_"+new File(item.getUrl()).getName();

		boolean downloadOK = downloadFile(localPath);
		if(!downloadOK){//如果下载不成功
			intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
			context.sendBroadcast(intent);//通知更新界面
		}else{//如果下载成功
			if(this.item.getUrl().endsWith(".zip")){//如果是.zip文件，则解压！
				// The version is saved and the zip removed only after a successful unzip, so a
				// failed unzip leaves both the zip and the stored version as they were.
				boolean flag = Zip.unZip(localPath,Directory.ROOT_PATH.toString(),true);
				if(flag){
					UpdateLocalDAO.saveVersion(item);//保存版本号
					new File(localPath).delete();//删除.zip文件
					intent.putExtra("size",FLAG_UPDATED);//设定更新成功
					context.sendBroadcast(intent);//通知更新界面
					result = true;//更新成功
				}else{
					intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
					context.sendBroadcast(intent);//通知更新界面
				}
			}else{//如果不是.zip文件，则先删除原来老版内容
				//如果存在原来的老版本，就删除它
				File f = new File(Directory.ROOT_PATH.toString()+new File(item.getUrl()).getName());
				if(f.exists()){
					f.delete();
				}
				//将新版移到原老版本路径下
				new File(localPath).renameTo(f);
				UpdateLocalDAO.saveVersion(item);//保存版本号
				//转化为最终状态并且更新完成
				intent.putExtra("size",FLAG_UPDATED);//设定更新成功
				context.sendBroadcast(intent);//通知更新界面
				result = true;//更新成功
			}
		}
		return result;
	}
	
	/**
	 * sql文件更新：下载 -》解压-》执行sql文件-》删除zip文件。
	 * @return true 表示成功，否则失败
	 */
	private boolean updateSql(String filename){
		boolean result = false;
		String download_Path = "";
		final String dbFilePath =Directory.DIR_UPDATE_SQL.toString();
		try{
			File file = new File(dbFilePath);
			// Every .sql file already in the SQL directory is removed before anything is
			// downloaded.
			File[] sqlFiles = file.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".sql");
				}
		   });
		   if(sqlFiles!=null&&sqlFiles.length>0){
				   for (File f : sqlFiles) {
					   f.delete();
				   }		   
			}
		   // An empty or null URL returns false without sending any broadcast.
		   if(item.getUrl()==null||"".equals(item.getUrl())){
				return result;
		   }
		   // A zip goes to DIR_UPDATE with the version prefix; a plain script goes straight into
		   // the SQL directory under its own name. isLawUpdateFileExist builds the same paths.
		   if(item.getUrl().endsWith(".zip")){
				download_Path =  Directory.DIR_UPDATE.toString()+item.getVersion()+"_"+new File(item.getUrl()).getName();
				File[] allFiles = new File(dbFilePath).listFiles();
				if(allFiles!=null){
					for(File f : allFiles){
						if(f.getName().toLowerCase().endsWith(".sql")){
							f.delete();
						}
					}
				}

		   }else{
				download_Path =  Directory.DIR_UPDATE_SQL.toString()+(new File(item.getUrl()).getName());
			}
			boolean downloadOK = downloadByType(download_Path,filename);
			if(!downloadOK){//如果下载不成功
				 // On a failed download the list screen gets the UNDONE action, the item gets the
				 // error flag and the law state returns to normal.
				 Intent intentUndone = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_UNDONE");
		   		 context.sendBroadcast(intentUndone);// 通知更新主界面
				 intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
				 context.sendBroadcast(intent);//通知更新界面
				 LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
			}else{//如果下载成功
				 Intent intentDone = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_DONE");
		   		 context.sendBroadcast(intentDone);// 通知更新主界面
		   		 // The law state stays UPDATING while the scripts run; each failure path below
		   		 // sets it back to normal.
		   		 LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_UPDATING);
				if(this.item.getUrl().endsWith(".zip")){//zip包下载
					// The .sql suffix and the SQL directory are passed to Zip.unZip together with
					// the root path.
					boolean succeed = Zip.unZip(download_Path,Directory.ROOT_PATH.toString(),true,".sql",dbFilePath);
					if(!succeed){
						LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
						intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
						context.sendBroadcast(intent);//通知更新界面
						return result;
					}
				}

				// 执行sql文件，更新数据库
				DBOpenHelper dbopenhelp = new DBOpenHelper();
				boolean isUpdated = dbopenhelp.updateDatabase();

				 // The current-version preferences are written to SP_CUR_RULE plus the city code,
				 // or to SP_CUR_EVENTTYPE_RULE plus the city code for the eventtype item.
				 String oldSPName = "SP_CUR_RULE"+ SysConfig.getNowcitycode();
				 String newSPName = oldSPName;
				 if(UpdateItemBO.NAME_EVENTTYPE.equalsIgnoreCase(item.getName())){
					 newSPName = "SP_CUR_EVENTTYPE_RULE"+SysConfig.getNowcitycode();
				 }
				if(isUpdated){
					 // Only after the database update succeeds are the three APK_VERSION_* values
					 // copied from SP_NEW_RULE plus the city code into that current preference
					 // set.
					 String[] props={"APK_VERSION_ID", "APK_VERSION_NAME", "APK_VERSION_TYPE"};
					 String newSpName = "SP_NEW_RULE" + SysConfig.getNowcitycode();
					 String[] newPropsValue = SharedPrefTool.getValueArray(newSpName,props);// 取新数据
					 SharedPrefTool.setValueArray(newSPName, props, newPropsValue);
					 if(UpdateItemBO.NAME_RULE.equalsIgnoreCase(item.getName())){
						// With over and result both true this yields the UPDATE_RUlE_SUCCEED
						// action for the Law item.
						String broadCastName = UpdateDAO.getBroadCastName(filename,true,true);
						Intent intentEvent = new Intent(broadCastName);
						LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
						context.sendBroadcast(intentEvent);// 通知更新主界面
					 }
					 if("clientconfig".equalsIgnoreCase(item.getName())){
						 LoginActivity.initAssets();
					 }
					 new File(download_Path).delete();//删除.zip文件
					 if(item.getUrl().endsWith(".zip")){
						 // The script name comes from the zip name, e.g. download_Path ending in
						 // "12_law.zip" gives dbFilePath + separator + "12_law.sql".
						 String sqlpath = dbFilePath+File.separator+download_Path.substring(download_Path.lastIndexOf(File.separator)+1).replace(".zip", ".sql");
						 Logger.debug("[UpdateBusiness]","delete sql="+sqlpath);
						 new File(sqlpath).delete();
					 }
					 
					intent.putExtra("size",FLAG_UPDATED);//设定更新成功
					context.sendBroadcast(intent);//通知更新界面
					result = true;
				}else{
					LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
					// For the Law item this gives the UPDATE_RUlE_FAILED action; for any other
					// name the action is an empty string.
					String broadCastName = UpdateDAO.getBroadCastName(filename,true,false);
					Intent intentBroad = new Intent(broadCastName);
		            context.sendBroadcast(intentBroad);// 通知更新主界面
		            intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
					context.sendBroadcast(intent);//通知更新界面
				}
			}
		}catch(Exception e){
			// Any exception in the steps above is logged and reported with the error flag, and
			// false is returned.
			Logger.error("[UpdateBusiness]","下载sql文件出错,ex="+e.getMessage());
			LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_NORMAL);
			intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
			context.sendBroadcast(intent);//通知更新界面
		}
		
		return result;
	}
	/**
	 * 取法律法规最新文件是否存在
	 * 
	 * @return
	 */
	public static boolean isLawUpdateFileExist(String url, String version) {
		// Returns false for a null or empty URL or version; otherwise it checks the path updateSql
		// would download to.
		if (url == null || url.equals("")) {
			return false;
		}
		if (version == null || version.equals("")) {
			return false;
		}
		String localPath = "";
		if (url.endsWith(".zip")) {
			localPath = Directory.DIR_UPDATE.toString() + version + "_"
					+ new File(url).getName();
		} else {
			localPath = Directory.DIR_UPDATE_SQL.toString()
					+ new File(url).getName();
		}
		File f = new File(localPath);
		return f.exists();
	}
	
	/**
	 * Apk更新 ：下载 》解压》获取Apk本地路径 》安装
	 * 
	 * @return true 表示成功，否则失败
	 */
	private boolean updateApk(){
		boolean result = false;
		// Same naming scheme as updateData: version, underscore, then the URL's file name under
		// DIR_UPDATE.
		String localPath =  Directory.DIR_UPDATE.toString()+item.getVersion()+"_"+new File(item.getUrl()).getName();
		boolean downloadOK = downloadApk(localPath);
		String apkPath = "";
		if(!downloadOK){//如果下载不成功
			// The DONE and UNDONE actions are separate from the progress intent and tell the
			// update list whether the download finished.
			Intent intentUndone = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE");//设定下载未完成
		    context.sendBroadcast(intentUndone);//通知更新界面  
		    
			 intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
			 context.sendBroadcast(intent);//通知更新界面
			 Log.e("[UpdateBusiness]","下载不成功,返回失败");
		}else{//如果下载成功
			Intent intentDone = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE");//设定下载完成
		    context.sendBroadcast(intentDone);//通知更新界面  
			
			if(this.item.getUrl().endsWith(".zip")){
				// The zip is unpacked with an .apk filter into a directory named after the current
				// city code. Only after that succeeds is the zip deleted and the APK path taken
				// from Directory.getApkLocalPath.
				boolean succeed = Zip.unZip(localPath,Directory.DIR_UPDATE.toString(),true,".apk",Directory.DIR_UPDATE.toString()+SysConfig.getNowcitycode()+"/");
				if(!succeed){
					intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
					context.sendBroadcast(intent);//通知更新界面
					Logger.debug("[UpdateBusiness]","fail to unzip apk zip file.");
					return result;
				}else{
					new File(localPath).delete();//删除.zip文件,如果是.zip文件下载完成并且解压后删除
	    			apkPath = Directory.getApkLocalPath();
				}
			}else{
				//转化为最终状态
				File apkfile = new File(localPath);
				// A plain APK download is moved to the path from Directory.getApkLocalPath after
				// its parent directories are created.
				new File(Directory.getApkLocalPath()).getParentFile().mkdirs();
				apkfile.renameTo(new File(Directory.getApkLocalPath()));
				apkfile.delete();
				apkPath = Directory.getApkLocalPath();
			}
			File file = null;
			try{
				file = new File(apkPath);
				if(file.exists()){
					// The version is saved before installing because installApk only starts the
					// installer activity. A true result means the install prompt was launched, not
					// that installation finished.
					UpdateLocalDAO.saveVersion(item);//保存版本号
					installApk(context,file);
					result = true;//apk下载完成，并安装提示完成
				}else{//找不到apk文件 
				    intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
				    context.sendBroadcast(intent);//通知更新界面
				}
			}catch(Exception e){
		    	Logger.error("[UpdateBusiness]","安装apk文件",e);
				intent.putExtra("size",FLAG_UPDATE_ERROR);//设定更新失败
				context.sendBroadcast(intent);//通知更新界面
				result = false;
			}
		}
		return result;
	}
	
	 /**
     * 安装apk.
     * @param context 上下文
     * @param file apk文件句柄
     */
    public static void installApk(Context context,File file)
    {
    	// The MIME type is looked up from the file's extension. FLAG_ACTIVITY_NEW_TASK is needed
    	// because the context may not be an Activity. After launching, APK_FIRST_TIME in SP_APK is
    	// set to "0".
    	Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath())));
        context.startActivity(intent);
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME","0");
        Logger.info("[UpdateBusiness]","开始安装apk");
    }
    
    /**
     * 安装apk.
     * @param file apk文件句柄
     */
    public static void installApk(File file)
    {
    	// Unlike the other overload, this launches through the main activity with
    	// startActivityForResult and RESULT_INSTALL, so that activity receives the installer's
    	// result. It writes no preference.
    	String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        PublicInspectApp.getInstance().getMainActivity().startActivityForResult(intent,MainActivity.RESULT_INSTALL);
    }

	/**
	 * 下载
	 * @param localPath 本地保存地址
	 * @return 下载成功返回 true
	 */
	private boolean downloadFile(String localPath){
		// Builds a new downloader on each call and broadcasts the local length, cast to int, on
		// every progress callback.
		HttpTransByBreakPoint bp = new HttpTransByBreakPoint();
		bp.setOnOperating(new HttpTransByBreakPoint.OnOperating() {
			public void doWhenOperating(long localLength, long fileLength) {
		    	//发送
		    	intent.putExtra("size",(int)localLength);
		    	context.sendBroadcast(intent);
			}
		});
		return bp.download(localPath,this.item.getUrl()) ;
	}
	
	/**
	 * 下载
	 * @param localPath 本地保存地址
	 * @return 下载成功返回 true
	 */
	private boolean downloadByType(String localPath,final String type){
		Logger.error("[UpdateBusiness]","filename"+type);
		// For the apk type and the Law name the downloader is the shared static in UpdateService,
		// created here on first use and reset with setStartState before each download.
		if(UpdateDAO.getUpdateObject(type)==null){
			UpdateDAO.setUpdateObject(type);
		}
		UpdateDAO.getUpdateObject(type).setStartState();
		UpdateDAO.getUpdateObject(type).setOnOperating(new HttpTransByBreakPoint.OnOperating() {
			public void doWhenOperating(long localLength, long fileLength) {
				// Progress is also saved as APK_VERSION_DOWNLOAD_SIZE: in SP_APK for apk, or in
				// SP_NEW_RULE plus the city code for Law.
				String  spName = "";
				if(UpdateItemBO.TYPE_APK.equals(type)){
					spName = "SP_APK";
				}else if(UpdateItemBO.NAME_RULE.equals(type)){
					spName = "SP_NEW_RULE" + SysConfig.getNowcitycode();
				}
				Logger.info("[UpdateBusiness]",spName);
				SharedPrefTool.setValue(spName, "APK_VERSION_DOWNLOAD_SIZE",""+(int)localLength);
				Logger.info("[UpdateBusiness]","download_localLength"+(int)localLength);
		    	intent.putExtra("size",(int)localLength);
		    	context.sendBroadcast(intent);
		}
		});
		return UpdateDAO.getUpdateObject(type).download(localPath,this.item.getUrl()) ;
	}

	/**
	 * apk下载
	 * @param localPath 本地保存地址
	 * @return 下载成功返回 true
	 */
	private boolean downloadApk(String localPath){
		// Creates the shared APK downloader lazily and resets it before each download.
		// SysConfig.pelraraURL is passed as a third argument to download.
		if(UpdateService.apkDownLoad==null){
			UpdateService.apkDownLoad = new HttpTransByBreakPoint();
		}
		UpdateService.apkDownLoad.setStartState();
		UpdateService.apkDownLoad.setOnOperating(new HttpTransByBreakPoint.OnOperating() {
			public void doWhenOperating(long localLength, long fileLength) {
					SharedPrefTool.setValue("SP_APK", "APK_VERSION_DOWNLOAD_SIZE",""+(int)localLength);
					Logger.info("[UpdateBusiness]","downloadApk_localLength_"+(int)localLength);
			    	intent.putExtra("size",(int)localLength);
			    	context.sendBroadcast(intent);
			}
		});
		return UpdateService.apkDownLoad.download(localPath,this.item.getUrl(),SysConfig.pelraraURL);
	}

	/**
	 * 获取当前程序的版本号
	 */
	public static String getVersionName(Context ctx){
		// Returns an empty string when the package manager does not know this package.
		String versionName = "";
		try{
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}catch(PackageManager.NameNotFoundException e){
			Logger.error("[UpdateBusiness]","getVersionName",e);
		}
		return versionName;
	}
	
	/**
	 * Reads versionName from an APK file that is not installed, returning an empty string when the
	 * archive can't be parsed.
	 */
	public static String getApkVersionName(Context context, String apkFilePath){
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
		return (info!=null)?info.versionName:"";
	}
}
