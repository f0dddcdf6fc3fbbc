/*
 * Shows the gallery folders in a popup list. Each row gets a placeholder then the folder's newest
 * image, its display name, count and path, and a mark on the folder whose dir matches the current
 * selection. A tap stores the new selection, redraws the marks and passes the folder to the
 * listener; the popup itself only closes on a touch outside.
 */
package cn.com.pelrara.publicinspect.egovagallery;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

/**
 * 图库的文件夹列表弹窗：每行显示文件夹的最新图片、名称、数量和路径，当前文件夹打勾。
 * 点击一行后通知 OnImageDirSelected（由它关闭弹窗）。
 */
public class ListImageDirPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		void selected(ImageFloder floder);
	}

	private final List<ImageFloder> datas;
	private ImageFloder selectedFloder;
	private OnImageDirSelected imageDirSelected;
	private ListView listView;
	private CommonAdapter<ImageFloder> adapter;

	public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView, ImageFloder selectedFloder) {
		// The last argument makes the popup focusable, so it takes key and touch input while open.
		super(convertView, width, height, true);
		this.datas = datas;
		this.selectedFloder = selectedFloder;
		// A transparent background drawable is set along with outside-touchable so touches outside
		// the popup are delivered as ACTION_OUTSIDE.
		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点到弹窗外面时关闭
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		initViews(convertView);
	}

	private void initViews(View convertView) {
		listView = (ListView) convertView.findViewById(R.id.id_list_dir);
		adapter = new CommonAdapter<ImageFloder>(convertView.getContext(), datas, R.layout.g_list_dir_item) {
			@Override
			public void convert(ViewHolderHelper helper, ImageFloder item, int pos) {
				helper.setText(R.id.id_dir_item_name, item.getFolderName());
				helper.setText(R.id.id_dir_item_count, item.getCount() + "张");
				helper.setText(R.id.id_dir_path, item.getDir());
				// The placeholder is set first so a recycled row never keeps the previous folder's
				// image while the new one loads.
				helper.setImageResource(R.id.id_dir_item_image, R.drawable.g_pictures_no);
				if (item.getFirstImagePath() != null) {
					helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
				}
				// Compared by path, not by identity, so a different ImageFloder object for the
				// same folder is still marked.
				boolean isSelected = selectedFloder != null && selectedFloder.getDir() != null
						&& selectedFloder.getDir().equals(item.getDir());
				// INVISIBLE rather than GONE keeps row layouts the same width whether marked or
				// not.
				helper.setVisible(R.id.id_mark, isSelected ? View.VISIBLE : View.INVISIBLE);
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Updates the mark before calling out, so the list already shows the new choice;
				// without a listener the tap only moves the mark.
				selectedFloder = datas.get(position);
				adapter.notifyDataSetChanged();
				if (imageDirSelected != null) {
					imageDirSelected.selected(selectedFloder);
				}
			}
		});
	}

	public void setOnImageDirSelected(OnImageDirSelected imageDirSelected) {
		this.imageDirSelected = imageDirSelected;
	}
}
