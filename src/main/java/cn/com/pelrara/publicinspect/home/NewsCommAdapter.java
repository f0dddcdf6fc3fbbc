/*
 * Renders news comments as list rows: each row shows the commenter's name with its middle masked,
 * the comment text with line breaks removed, and a publish time formatted by
 * HomeNewsDAO.getNeedTime. The adapter works on its own shallow copy of the comment list. The
 * constructor takes that copy, and setListData replaces it, so later edits to the caller's list
 * are not seen until setListData is called again. setListData only swaps the data; refreshing the
 * attached view is left to the caller.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

public class NewsCommAdapter extends BaseAdapter {
	/**
	 * Starts empty, so an adapter built with a null list reports zero rows.
	 */
	private ArrayList<BaseCommBO> comments = new ArrayList<BaseCommBO>();
	private Context context;
	private static String TAG = "[NewsCommAdapter]";

	public NewsCommAdapter(Context context, ArrayList<BaseCommBO> comments) {
		this.context = context;
		if (comments != null)
			this.comments = (ArrayList<BaseCommBO>) comments.clone();
	}

	/**
	 * The old copy is cleared first, so a null argument leaves the adapter with an empty list
	 * rather than the previous comments.
	 */
	public void setListData(ArrayList<BaseCommBO> comments){
		this.comments.clear();
	    if(comments!=null)
	    	this.comments=(ArrayList<BaseCommBO>) comments.clone();
	}
	
	@Override
	public int getCount() {
		return this.comments.size();
	}

	@Override
	public Object getItem(int position) {
		return this.comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the comment id for a position inside the list and 0 for any position past its
		// end.
		return this.comments.size()>position?this.comments.get(position).getCommId():0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup p) {
		// A fresh row is inflated on every call and the recycled view v is ignored, so each
		// visible row allocates new views.
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout item = (RelativeLayout) inflater.inflate(
				R.layout.comments_list_item, null);
		ImageView pic = (ImageView) item
				.findViewById(R.id.info_comments_list_imageview);
		TextView title = (TextView) item.findViewById(R.id.info_comments_list_title);
		TextView content = (TextView) item
				.findViewById(R.id.info_comments_list_content);
		TextView time = (TextView) item.findViewById(R.id.info_comments_list_time);

		final BaseCommBO comment = this.comments.get(position);
		
		int picWidth = pic.getLayoutParams().width ;
		picWidth = PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth()) - PublicInspectApp.px2dip(picWidth)-16;
		picWidth = picWidth - 6;
		int charnum = (int) (picWidth * 1.3);
		charnum = charnum / 13;

		// A null entry in the list yields a row that keeps the layout's default texts and has no
		// tag.
		if (comment != null) {
			String humanName = comment.getHumanName();
			// Keeps the first 3 characters and everything from index 7, masking the 4 between:
			// "abcdefghijk" becomes "abc****hijk". Shorter names keep at most the first 3 characters.
			humanName = humanName.substring(0, Math.min(3, humanName.length())) + "****" + humanName.substring(Math.min(7, humanName.length()));
			title.setText(humanName);
			// Trimming happens before newlines are stripped: " a\nb " becomes "ab".
			content.setText(comment.getContent().trim().replaceAll("\n", ""));
			time.setText(HomeNewsDAO
					.getNeedTime(comment.getPublishTime()));
			// The row is tagged with the comment id, so a click handler can find which comment was
			// tapped.
			item.setTag(comment.getCommId());
		}
		return item;
	}

}
