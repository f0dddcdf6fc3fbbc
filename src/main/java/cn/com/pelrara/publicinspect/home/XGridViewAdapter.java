/*
 * Builds grid cells from MoreGridBO items, each showing a title and an icon, with one position
 * that setItemHide can hide. The class also holds a survey list and an APK updater.
 * downLoadAndInstallAPK resolves a file name inside the update directory and installs it at once
 * if it exists. Otherwise it downloads the file on a background thread through the shared
 * UpdateService.apkDownLoad and installs it once the file is there.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;
import cn.com.pelrara.publicinspect.survey.SurveyBO;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.HttpTransByBreakPoint;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class XGridViewAdapter extends BaseAdapter
{
	private Context context;
	private List<MoreGridBO> gridItems;
	private BaseFragment fragment;
	private final String logTag = "[NearByGridAdapter]";
	private List<SurveyBO> surveys;

	/**
	 * -1 means no cell is hidden; setItemHide stores a position and redraws the grid.
	 */
	private int hiddenPosition = -1;

	public void setSurveyList(List<SurveyBO> surveys)
	{
		this.surveys = surveys;
	}

	public List<SurveyBO> getSurveyList()
	{
		return surveys;
	}

	public XGridViewAdapter(Context context, List<MoreGridBO> list)
	{
		this.gridItems = list;
		this.context = context;
	}

	/**
	 * Leaves context and gridItems null, so getCount and getView need the two-argument
	 * constructor.
	 */
	public XGridViewAdapter()
	{

	}

	@Override
	public int getCount()
	{
		return this.gridItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the MoreGridBO at that position.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group)
	{
		MoreGridBO item = gridItems.get(position);
		// Every call inflates a fresh view and ignores convertView, so no holder is reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.xgridview_item, null);
		GridItemHolder holder = new GridItemHolder();
		holder.nameView = (TextView) convertView.findViewById(R.id.grid_item_name);
		holder.iconView = (ImageView) convertView.findViewById(R.id.grid_item_drawable);
		holder.numView = (TextView) convertView.findViewById(R.id.grid_item_num);
		holder.numView.setVisibility(View.GONE);
		holder.nameView.setText(item.getTitle());
		holder.iconView.setImageResource(item.getImageResoureceID());
		// INVISIBLE, unlike GONE, keeps the hidden cell's space in the grid layout.
		if (position == hiddenPosition)
		{
			convertView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class GridItemHolder
	{
		TextView nameView;
		ImageView iconView;
		TextView numView;
	}
	
	
	/**
	 * Returns false on every path; when a download is needed, the install happens later on the
	 * worker thread.
	 */
	public boolean downLoadAndInstallAPK(final String version, final String file)
	{
		boolean result = false;
		final String APK_URL =  Directory.DIR_UPDATE.toString() + file;
		final File apkFile = new File(APK_URL);
		// Rejects a null name, or one whose canonical path leaves the update directory, such as a
		// name with "../".
		if (file == null || !isInsideDir(new File(Directory.DIR_UPDATE.toString()), apkFile))
		{
			return result;
		}

		if (apkFile.exists())
		{
			installApk(context, apkFile);
		} else
		{
			// The downloader lives in UpdateService's static field, is created on first use and is
			// reset with setStartState before each download.
			if (UpdateService.apkDownLoad == null)
				UpdateService.apkDownLoad = new HttpTransByBreakPoint();
			UpdateService.apkDownLoad.setStartState();
			UpdateService.apkDownLoad.setOnOperating(new HttpTransByBreakPoint.OnOperating()
			{
				@Override
				public void doWhenOperating(long hasDowned, long totalLen)
				{
				}
			});
			new Thread()
			{
				@Override
				public void run()
				{
					String dir = "";
					if (version != null && !"".equals(version))
					{
						dir = "update/" + version + File.separator;
					} else
					{
						dir = "update/";
					}
					String url = dir + file;
					// The download runs on this thread; installation follows only if the local
					// file exists afterwards.
					UpdateService.apkDownLoad.download(APK_URL, url, SysConfig.serverURL);
					if (apkFile.exists())
						installApk(context, apkFile);
				}
			}.start();
		}
		return result;
	}

	/**
	 * Canonical paths resolve "..", and the added trailing separator stops a sibling such as
	 * "/x/update2" from matching "/x/update". Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File child)
	{
		try
		{
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return child.getCanonicalPath().startsWith(base);
		} catch (IOException e)
		{
			return false;
		}
	}

	public static void installApk(Context context, File file)
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens the package installer with ACTION_VIEW on a file URI with the APK MIME type;
		// FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start it.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void setItemHide(int position)
	{
		hiddenPosition = position;
		notifyDataSetChanged();
	}
}
