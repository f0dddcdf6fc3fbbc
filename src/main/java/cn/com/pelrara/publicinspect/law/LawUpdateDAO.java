/*
 * Keeps the local law database in step with the server. getLawUpdateItem sends an XML ruleUpdate
 * request carrying a rule name and version, and returns the parsed update items. updateSql takes
 * one of those items and downloads its script, either plain or zipped, unpacking it when zipped.
 * It then runs DBOpenHelper.updateDatabase, records the new version through saveVersion and
 * broadcasts success or failure through the Context given to the constructor. getLocalVersion and
 * saveVersion read and write the Versions table, matching rows by ItemName.
 */
package cn.com.pelrara.publicinspect.law;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.Zip;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.constance.Format;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspect.util.netaccess.HttpTransByBreakPoint;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LawUpdateDAO 
{    
	//上次是否联网成功
	public boolean isOnline;
	
	/**
	 * Used only by updateSql to send the success and failure broadcasts.
	 */
	private Context context                    = null;
	//更新法律法规成功的消息ID
	public static final String BROADCAST_UPDATE_RUlE_SUCCEED = "cn.com.pelrara.publicinspect.law.UPDATE_RUlE_SUCCEED";
	//更新法律法规失败的广播消息ID
	public static final String BROADCAST_UPDATE_RUlE_FAILED = "cn.com.pelrara.publicinspect.law.UPDATE_RUlE_FAILED";
	//法律法规版本表名
	public final static String TABLE_NAME          		   = "Versions";

	
	/** 
	 *  
	 * @param cx 传一个上下文进来
	 */
	public LawUpdateDAO(Context cx)
	{
		context = cx;
	}
	
	/**
	 * 取得数据的最新版本号
	 * @return String
	 */
	public String getLocalVersion()
	{
		SQLiteDatabase db = null;
		Cursor cursor       = null;
		String version = "";
		try
		{
			db =DBOpenHelper.getWritableDatabase();
			// Only rows named rule are selected, sorted by Version descending, so the first row
			// the loop keeps is the top version by the column's sort order.
			String selection = "ItemName='rule'";
			cursor = db.query(TABLE_NAME, new String[] {"VerID","Version","ItemName","InstallPath","FileType","Remark"},
					selection, null, null, null, "Version desc");
			while (cursor.moveToNext())
			{
				if(cursor.getString(2).equalsIgnoreCase("rule")){
					version = cursor.getString(1);
					break;
				}
			}
			// "".endsWith(version) is true only for an empty string, so a missing or empty version
			// becomes "0"; if the query throws before this line, the method returns "" instead.
			if (version == null   || "".endsWith(version))
			{
				version ="0";
			}
		}
		catch (Exception ex)
		{
			Logger.error("[LawLocalDAO]", "getLocalVersions", ex);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			
		}
		return version;
	}
	
	/**
	 * @param info 修改法律法规的版本号
	 * @return void
	 */    
	public static void saveVersion(UpdateRuleItemBO info)
	{    	
		SQLiteDatabase db = null;
		Cursor cursor       = null;
		try
		{
			db =DBOpenHelper.getWritableDatabase();
			ContentValues  values = new ContentValues();
			values.put("Version", info.getVersion());
			// UpdateTime records when the local copy changed, using the pattern held in
			// Format.DATA_FORMAT_YMDHMS_EN.
			SimpleDateFormat formatter = new SimpleDateFormat(Format.DATA_FORMAT_YMDHMS_EN.toString());
			values.put("UpdateTime",formatter.format(new Date()));
			values.put("FileType", info.getType());
			values.put("InstallPath", info.getInstallPath());
			values.put("Remark", info.getRemark());
			String whereClause = "ItemName=?";
			// The row is matched by item name; VerID and ItemName are not in values here, so an
			// update leaves them unchanged.
			int rows = db.update(TABLE_NAME, values, whereClause, new String[] {String.valueOf(info.getName())});
			// When no row matched, the new VerID is one above the highest existing VerID, so an
			// empty table gets 1 and a table whose top VerID is 7 gets 8.
			if(rows==0){
				cursor = db.query(TABLE_NAME, new String[] {"VerID"},
						"", null, null, null, "VerID desc");
				int maxID = 0;
				if (cursor.moveToNext()){
					maxID = cursor.getInt(0);
				}
				values.put("VerID", maxID+1);
				values.put("ItemName", info.getName());
				db.insert(TABLE_NAME, null, values);
			}			
		}
		catch (Exception ex)
		{
			// Errors are only logged, so updateSql cannot tell whether the version was stored.
			Logger.error("[LawLocalDAO]", "saveVersion", ex);
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}
	/**
	 * 请求获取法律法规的更新项
	 * @return 版本更新项列表
	 * */
	public ArrayList<UpdateRuleItemBO> getLawUpdateItem(String strRuleName,String strRuleVersion){
		ArrayList<UpdateRuleItemBO> items = null;
		StringBuilder report = new StringBuilder();
		// The request always asks for fileType sql; the rule name and version are placed between
		// the tags as given.
		report.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request><product name='11'/>")
		.append("<function name='ruleUpdate'/>")
		.append("<params>")
		.append("<fileName>").append(strRuleName).append("</fileName>")
		.append("<fileVersion>").append(strRuleVersion).append("</fileVersion>")
		.append("<fileType>").append("sql").append("</fileType>")
		.append("</params></request>");
		Logger.debug("[LawLocalDAO]",report.toString());
		DataAccessFacade netAccess = DataAccessFacade.getInstance();
		CommonResult res = netAccess.requestServer(report.toString());
		// A null result and an empty reply both leave items null; only a null result or
		// CODE_NET_ERROR also marks the device offline.
		if ( res == null || ("").equalsIgnoreCase(res.getResultStr().trim()) )
		{
			if(res == null||CommonResult.CODE_NET_ERROR==res.getErrorCode()){
				isOnline = false;
			}
			Logger.error("[LawLocalDAO]", "[getLawUpdateItem]返回CommonResult为null");
		}
		else
		{
			// Any other error code is logged and also returns null, so callers cannot tell the
			// failure causes apart.
			if (res.getErrorCode() == CommonResult.CODE_SUCCESS)
			{
				Logger.debug("[LawLocalDAO]","getUpdateItems result[" + res.getResultStr()+"]");
				items = (ArrayList<UpdateRuleItemBO>)res.getBoList("UpdateRuleItemBO");					
			}
			else
			{
				Logger.warn("[LawLocalDAO]","getUpdateItems resultCode[" + res.getErrorCode() +"]");
			}
		}
		return items;
	}	
	/**
	 * 下载法律法规更新到SQL文件
	 * */
	public boolean updateSql( UpdateRuleItemBO serverUpdateInfo){
		// Becomes true only after updateDatabase succeeds; a failed download, unzip or update
		// broadcasts BROADCAST_UPDATE_RUlE_FAILED, while an exception returns false with no
		// broadcast.
		boolean result = false;
		//下载最新的SQL更新语句到本地并执行
		try {
			//删除更新文件夹内已更新过的sql文件
			File dir = new File(Directory.DIR_UPDATE_SQL.toString());
			File[] sqlFiles = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					if (filename.toLowerCase().endsWith(".sql"))
						return true;
					else
						return false;
				}
			});
			// Leftover .sql files from an earlier run are removed first, so the folder holds only
			// this update's script.
			if (sqlFiles != null && sqlFiles.length > 0)
				for (File sqlFile : sqlFiles)
					sqlFile.delete();

			// 取得sql文件保存在法律法规更新文件夹中路径
			String saveSqlFilePath = "";
			// 下载zip文件到更新文件夹根
			if (serverUpdateInfo.getInstallPath().endsWith(".zip")) {
				// A zipped update is saved under DIR_UPDATE with the version as a prefix; for
				// example, version 12 with an install path ending rule.zip gives 12_rule.zip.
				String name = serverUpdateInfo.getVersion() + "_" + new File(serverUpdateInfo.getInstallPath()).getName();
				saveSqlFilePath = Directory.DIR_UPDATE + name;
				dir = new File(Directory.DIR_UPDATE_SQL.toString());
				sqlFiles = dir.listFiles();
				if (sqlFiles != null)
					for (File sqlFile : sqlFiles) {
						if (sqlFile.getName().toLowerCase().endsWith(".sql"))
							sqlFile.delete();
					}
			} else
				saveSqlFilePath = Directory.DIR_UPDATE_SQL.toString() + new File(serverUpdateInfo.getInstallPath()).getName();
			// For a zip update, Zip.unZip runs on the saved archive only after the download
			// succeeds, and a false result is handled like a failed download.
			if(!this.downloadSql(saveSqlFilePath, serverUpdateInfo)){
				Intent intent = new Intent( BROADCAST_UPDATE_RUlE_FAILED);
				context.sendBroadcast(intent);
			}
			else if(serverUpdateInfo.getInstallPath().endsWith(".zip") && 
					!Zip.unZip(saveSqlFilePath, Directory.ROOT_PATH.toString(), true, ".sql", Directory.DIR_UPDATE_SQL.toString())){
				Intent intent = new Intent( BROADCAST_UPDATE_RUlE_FAILED);
				context.sendBroadcast(intent);
			}
			else {					
				DBOpenHelper db = new DBOpenHelper();
				// saveVersion is reached only when updateDatabase reports success, so a failed
				// update keeps the old version in the Versions table.
				if(db.updateDatabase()){
					//修改本地法律法规库的版本号
					saveVersion(serverUpdateInfo);
					//保存后删除更新文件夹中的sql脚本文件
					new File(saveSqlFilePath).delete();
					if (serverUpdateInfo.getInstallPath().endsWith(".zip")) {
						// The extracted script is looked up under the archive's file name with
						// .zip replaced by .sql, so 12_rule.zip leads to deleting
						// DIR_UPDATE_SQL/12_rule.sql.
						String saveSqlFilePath1 = Directory.DIR_UPDATE_SQL.toString() + File.separator 
									+ saveSqlFilePath.substring(saveSqlFilePath.lastIndexOf(File.separator) + 1).replace(".zip", ".sql");
						Logger.debug("[LawLocalDAO]", "delete sql="+saveSqlFilePath1);
						new File(saveSqlFilePath1).delete();
					}
					Intent intent = new Intent( BROADCAST_UPDATE_RUlE_SUCCEED);
					context.sendBroadcast(intent);
					result = true;
				}else{
					Intent intent = new Intent( BROADCAST_UPDATE_RUlE_FAILED);
					context.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			Logger.error("[LawLocalDAO]", "下载sql文件出错,ex="+e.getMessage());
		}
		return result;
	}
	/**
	 * 下载更新文件到指定路径
	 * @param saveSqlFilePath 保存路径
	 * @param serverUpdateInfo 更新项
	 * @return 是否下载成功
	 */
	private boolean downloadSql(String saveSqlFilePath, UpdateRuleItemBO serverUpdateInfo){
		HttpTransByBreakPoint utils = new HttpTransByBreakPoint();
    	utils.setOnOperating(new HttpTransByBreakPoint.OnOperating() {
			@Override
			public void doWhenOperating(long finished, long total) {
			}
		});
		// The progress callback does nothing; the result is whatever
		// HttpTransByBreakPoint.download reports for saving the install path's file to
		// saveSqlFilePath.
		return utils.download(saveSqlFilePath, serverUpdateInfo.getInstallPath());
	}
}
