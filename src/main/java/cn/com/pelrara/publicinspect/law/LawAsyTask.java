/*
 * Loads law catalogue data off the UI thread with two AsyncTasks, one for the category list and
 * one for keyword search, and hands the results to an IGetLawTypeFinish on the UI thread. Each
 * task reads the current and new rule version ids from shared preferences when it is created. A
 * differing, non-empty new id selects the server, and the source flag passed on is then 1 instead
 * of 0.
 */
package cn.com.pelrara.publicinspect.law;

import android.os.AsyncTask;

import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;

public class LawAsyTask
{
	public interface IGetLawTypeFinish// 获取完成的回调
	{
		/**
		 * source is 0 for local data or a reused list, and 1 when the results came from the
		 * server.
		 */
		public void onFinish(List<LawItemBO> results, int source);
	}

	public static class LawGetTypeDicAsyTask extends AsyncTask<String, String, String>
	{
		private ArrayList<LawItemBO> lawDicTypes = null;
		private IGetLawTypeFinish caller = null;
		private boolean useOnLine;
		private int resultSource = 0;
		private String curVersionId = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
		private String newVersionId = SharedPrefTool.getValue("SP_NEW_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
		public void setCaller(final IGetLawTypeFinish caller)
		{
			this.caller = caller;
		}

		public void setUseOnLine(boolean useOnLine)
		{
			this.useOnLine = useOnLine;
		}

		/**
		 * params[0] is the query passed to the DAO, so execute needs at least one argument unless
		 * the shared list is already loaded.
		 */
		protected String doInBackground(String... params)
		{
			// 已经有查询过的列表则直接使用，否则根据useOnLine的标志位和版本号选择数据来源
			if(LawActivity.mLawDicTypeList != null)
			{
				lawDicTypes = LawActivity.mLawDicTypeList;
			}
			else
			{
				// The server is used only when online use was allowed and a newer, non-empty
				// version id exists.
				if(useOnLine && !newVersionId.equals("") && !newVersionId.equalsIgnoreCase(curVersionId))
				{
					lawDicTypes = LawLocalDAO.getLawDicTypeListFromServer(params[0]);
					resultSource = 1;
				}
				else
				{
					lawDicTypes = new LawLocalDAO().getLawDicTypeList(params[0]);
				}
			}
			return null;
		}
		
		protected void onPostExecute(final String result)
		{
			// Without a caller the loaded list is simply dropped.
			if(caller != null)
			{
				caller.onFinish(lawDicTypes,resultSource);
			}
		}
	}

	public static class LawSearchAsyTask extends AsyncTask<String, String, String>
	{
		private String keyWord,searchType;
		private List<LawItemBO> results;
		private IGetLawTypeFinish caller;
		private int resultSource = 0;
		private String curVersionId = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
		private String newVersionId = SharedPrefTool.getValue("SP_NEW_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");		
		public LawSearchAsyTask(String keyWord,String searchType)
		{
			this.keyWord = keyWord;
			this.searchType = searchType;
		}

		public void setCaller(IGetLawTypeFinish caller)
		{
			this.caller = caller;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Search ignores the execute parameters and any online flag; only the version
			// comparison picks local or server.
			if(newVersionId.equals("") || newVersionId.equalsIgnoreCase(curVersionId))
			{
				results = new LawLocalDAO().searchByKeyWord(keyWord,searchType);
			}
			else
			{
				results = new LawLocalDAO().searchByKeyWordFromServer(keyWord, searchType);
				resultSource = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (caller != null)
			{
				caller.onFinish(results,resultSource);
			}
		}

	}
}
