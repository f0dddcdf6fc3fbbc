/*
 * Lets the user pick sound files from the public Music directory and either return their paths or
 * delete them. loadFiles keeps only names containing ".mp3" or ".amr", sorted oldest first by
 * modification time. The activity and TrackListAdapter share one files list, and the adapter keeps
 * a parallel list of check flags. OK returns the checked paths under
 * MusicPickerActivity.SOUNDS_LIST with RESULT_OK. Delete removes checked files from disk and from
 * the shared list, then clears all checks. bindViews and loadFiles must run before the adapter is
 * built, because the adapter sizes its flags from files.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileMusicPickerActivity extends ListActivity implements View.OnClickListener {
	Button okayButton;
	Button delButton;
	Button cancelButton;

	private LinearLayout progressContainer;

	private List<String> fileNames = null;
	private List<String> filePaths = null;
	List<File> files = null;
	TrackListAdapter adapter = null;
	List<String> selectedPaths = new ArrayList<String>();

	/**
	 * Resolved when the field is initialized, at construction, before onCreate runs.
	 */
	String musicDir = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
			.toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before setContentView, so this call must
		// come first.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.music_picker);
		bindViews();
		loadFiles();

		adapter = new TrackListAdapter(this, files);

		ListView lv = getListView();
		lv.setVerticalScrollBarEnabled(true);
		lv.setItemsCanFocus(false);

		setListAdapter(adapter);
		lv.setTextFilterEnabled(true);
		// The list view neither saves nor restores its own state across recreation.
		lv.setSaveEnabled(false);
	}

	private void loadFiles() {
		files = new ArrayList<File>();
		setProgressBarIndeterminateVisibility(false);
		try {
			fileNames = new ArrayList<String>();
			filePaths = new ArrayList<String>();
			File dir = new File(musicDir);
			File[] fileAry = dir.listFiles();
			// listFiles returns null when the directory is missing or cannot be read, which leaves
			// files empty.
			if (fileAry != null) {
				Arrays.sort(fileAry,
						new FileDateComparator());
				for (int i = 0, len = fileAry.length; i < len; i++) {
					File f = fileAry[i];
					// The filter is a substring match, so a name like "a.mp3.bak" also passes.
					if (f.getName().contains(".mp3")
							|| f.getName().contains(".amr"))
						files.add(fileAry[i]);
					fileNames.add(f.getName());
					filePaths.add(f.getPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindViews() {
		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		progressContainer.setVisibility(View.GONE);

		okayButton = (Button) findViewById(R.id.okayButton);
		okayButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		delButton = (Button) findViewById(R.id.delButton);
		delButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okayButton:
			if (confirmSelection()) {
				Intent resultIntent = new Intent();
				// The list of paths travels in the intent as a Serializable extra.
				resultIntent.putExtra(MusicPickerActivity.SOUNDS_LIST,
						(Serializable) selectedPaths);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
			break;
		case R.id.cancelButton:
			finish();
			break;
		case R.id.delButton:
			deleteChecked();
			break;
		default:
			break;
		}
	}

	private boolean confirmSelection() {
		// 将选中要发送的声音文件加入到发送列表
		List<File> checklist = adapter.getChecklist();
		// Appends to the selectedPaths field; an empty check list adds nothing, so the size test
		// below catches that case.
		for (int i = 0; i < checklist.size(); i++) {
			File f = checklist.get(i);
			selectedPaths.add(f.getPath());
		}
		// With nothing checked, a short toast is shown and the activity stays open.
		if (selectedPaths.size() == 0) {
			Toast.makeText(this, "请选择至少选择一个声音文件", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void deleteChecked() {
		List<File> checklist = adapter.getChecklist();
		for (int i = 0; i < checklist.size(); i++) {
			File f = checklist.get(i);
			// A file leaves the shared list only if it was actually deleted from disk. Because the
			// adapter holds the same list, it sees the removal directly.
			if (f.delete()) {
				files.remove(f);
			}
			adapter.notifyDataSetChanged();
		}
		// Rebuilds the flags to match the new size of files, so getChecklist indices line up
		// again. Every box starts unchecked, including boxes for files that failed to delete.
		adapter.initCheckStates();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows each file with a checkbox and its modification time. checkStates.get(i) holds whether
	 * files.get(i) is checked.
	 */
	class TrackListAdapter extends BaseAdapter {
		private Context context;
		List<File> files;
		LayoutInflater inflater;
		List<Boolean> checkStates;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		public TrackListAdapter(Context c, List<File> files) {
			this.context = c;
			this.files = files;
			this.inflater = LayoutInflater.from(context);
			initCheckStates();
		}

		private void initCheckStates() {
			checkStates = new ArrayList<Boolean>();
			for (int i = 0; i < this.files.size(); i++) {
				checkStates.add(false);
			}
		}

		/**
		 * Walks checkStates by position and collects the matching files. For example, flags
		 * [false, true, true] give files 1 and 2.
		 */
		public List<File> getChecklist() {
			List<File> ckList = new ArrayList<File>();
			int i = 0;
			for (Boolean state : checkStates) {
				if (state) {
					ckList.add(files.get(i));
				}
				i++;
			}
			return ckList;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.music_picker_item,
						parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.line1);
				holder.subtitleView = (TextView) convertView
						.findViewById(R.id.line2);
				holder.durationView = (TextView) convertView
						.findViewById(R.id.duration);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.playIndicator = (ImageView) convertView
						.findViewById(R.id.play_indicator);
				holder.nameBuffer = new CharArrayBuffer(100);

				// The listener is attached once per inflated row. It reads the position from the
				// checkbox tag, because recycled rows show different positions over time.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						checkStates.set((Integer) cb.getTag(), cb.isChecked());
					}
				});

				convertView.setTag(holder);
			}
			File file = (File) getItem(position);
			// The tag is reset on every bind so the listener above updates the flag for the row
			// now shown.
			holder.checkBox.setTag(position);
			// The checked state comes from checkStates rather than the recycled view, so a reused
			// row does not carry over an earlier row's tick.
			holder.checkBox.setChecked(checkStates.get(position));
			holder.titleView.setText(file.getName());
			Long lastModified = file.lastModified();
			holder.subtitleView.setText(dateFormat
					.format(new Date(lastModified)));
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			TextView subtitleView;
			TextView durationView;
			CheckBox checkBox;
			ImageView playIndicator;
			CharArrayBuffer nameBuffer;
		}
	}

	/**
	 * Orders any two files by last modified date, oldest first.
	 */
	class FileDateComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			File f1 = (File) o1, f2 = (File) o2;
			return compareFiles(f1, f2);
		}

		public int compareFiles(File f1, File f2) {
			long m1 = f1.lastModified(), m2 = f2.lastModified();
			// The longs are compared directly instead of subtracted, so large time differences
			// cannot overflow the int result.
			return (m1 > m2) ? 1 : ((m1 < m2) ? -1 : 0);
		}
	}

}
