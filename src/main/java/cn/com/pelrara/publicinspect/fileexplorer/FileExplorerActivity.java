/*
 * Lets the user browse external storage and pick a file. showDir lists a folder into two parallel
 * collections, File objects in files and labels in the adapter, in the same order, so a tapped row
 * index finds its File. Tapping a folder opens it, tapping a file returns its absolute path under
 * "file" with RESULT_OK, and Back moves to the parent until the starting folder is reached.
 */
package cn.com.pelrara.publicinspect.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a file on the device: folders open on a tap, a file is returned to the caller under
 * "file" with RESULT_OK. Back goes up one folder, and leaves from the starting folder.
 */
public class FileExplorerActivity extends Activity {

	/**
	 * The starting folder and the floor for Back navigation.
	 */
	private File rootDir;
	private File currentDir;
	private TextView pathView;
	private ArrayAdapter<String> adapter;
	/**
	 * Index-aligned with the adapter rows; both are rebuilt together in showDir.
	 */
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		ListView listView = new ListView(this);
		layout.addView(pathView);
		layout.addView(listView);
		setContentView(layout);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid only because files and the adapter are filled in the same order.
				onFileClick(files.get(position));
			}
		});

		rootDir = Environment.getExternalStorageDirectory();
		showDir(rootDir);
	}

	private void onFileClick(File file) {
		if (file.isDirectory()) {
			showDir(file);
		} else {
			Intent data = new Intent();
			// The absolute path, so the caller need not know the starting folder.
			data.putExtra("file", file.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Folders first, then files, each by name; hidden entries are left out.
	 */
	private void showDir(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
		files.clear();
		// listFiles returns null for an unreadable folder or a non-folder, which shows an empty
		// list rather than failing.
		File[] children = dir.listFiles();
		if (children != null) {
			Arrays.sort(children, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						// Any folder sorts ahead of any file.
						return a.isDirectory() ? -1 : 1;
					}
					// Names compare without case, so "b.txt" comes before "C.txt".
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File child : children) {
				// Hidden entries are dropped after sorting, so the remaining order is unchanged.
				if (!child.isHidden()) {
					files.add(child);
				}
			}
		}
		adapter.clear();
		for (File file : files) {
			// A trailing slash marks folder rows.
			adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At the starting folder, or at a folder with no parent, Back falls through and leaves the
		// activity with the default canceled result.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentDir != null && !currentDir.equals(rootDir)
				&& currentDir.getParentFile() != null) {
			// File.equals compares paths, so reaching rootDir from below stops further climbing.
			showDir(currentDir.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
