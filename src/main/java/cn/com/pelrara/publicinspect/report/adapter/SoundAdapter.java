/*
 * Lists a report's sound recordings by file name. Each row has a play control that opens the file
 * through FileUtil.playSound and a delete control that may remove the entry. The list is held by
 * reference, so a removal changes the caller's list too. The disabled flag, set in the constructor
 * or later by setDisable, is read at click time, so a change takes effect without rebinding.
 */
package cn.com.pelrara.publicinspect.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 案卷录音资源列表适配器
 *
 */
public class SoundAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<MultimediaBO> soundList;
	private boolean disabled;
	
	public void setDisable(boolean disabled){
		this.disabled=disabled;
	}
	
	public SoundAdapter(Context context, ArrayList<MultimediaBO> soundList, boolean disabled)
	{
		this.context = context;
		this.soundList = soundList;
		this.disabled = disabled;
	}

	@Override
	public int getCount()
	{
		return soundList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int id)
	{
		return id;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		if (view == null)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(this.context);
			// Rows are reused, so both listeners are replaced on every call to capture the current
			// position.
			view = layoutInflater.inflate(R.layout.sound_list_item, parent, false);
		}

		TextView soundName = (TextView)view.findViewById(R.id.sound_list_tvName);
		File soundFile = new File(soundList.get(position).getFile());
		soundName.setText(soundFile.getName());

		final View play = view.findViewById(R.id.sound_list_imgvPlay);
		play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				FileUtil.playSound(context,
						soundList.get(position).getFile());
			}
		});

		final View delete = view.findViewById(R.id.sound_list_imgvDelete);
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!disabled || soundList.get(position).getStage()==MultimediaBO.STAGE_UPLOADED)
				{
					Toast.makeText(context, "案卷已处理成功，不能删除", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Removal shifts later entries down; notifyDataSetChanged redraws the rows so
					// each one's listeners are rebuilt with its new position.
					soundList.remove(position);
					notifyDataSetChanged();
				}
			}
		});

		return view;
	}
}
