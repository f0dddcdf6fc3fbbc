/*
 * Holds the section headers for MoreListAdapter, which adds them in section order and asks for
 * views by section index. getCount reports 0, so this adapter yields no rows by itself, while
 * getItem still returns the stored headers.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.Model.MoreListBo;

public class MoreListHeaderApater extends ArrayAdapter<MoreListBo> {

	private Activity activity;
	private int layoutResId;

	public MoreListHeaderApater(Activity context, int layoutResId) {
		super(context, layoutResId);
		this.activity = context;
		this.layoutResId = layoutResId;
	}

	@Override
	public int getCount() {
		// Reports zero because MoreListAdapter counts header rows itself, one per section.
		return 0;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		MoreListBo itemBO = getItem(pos);

		// The passed-in view is ignored, and the header layout is inflated anew on every call.
		view = activity.getLayoutInflater().inflate(this.layoutResId, null);

		TextView titleView = (TextView) view
				.findViewById(R.id.more_list_header_title);
		ImageView iconView = (ImageView) view
				.findViewById(R.id.more_list_header_image);

		titleView.setText(itemBO.getTitle());
		iconView.setImageResource(itemBO.getImageResource());
		// Sets wrap_content on the icon's existing layout params so the icon takes the size of its
		// drawable.
		ViewGroup.LayoutParams params = iconView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		return view;

	}
}
