package cn.com.pelrara.publicinspect.im.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.widget.RoundImageView;

/**
 * One cell of the member grid; the invite and delete cells have isAddDelItem set.
 */
public class GroupUserViewHolder {
	public View rootLayout;
	public RoundImageView headView;
	public TextView nameView;
	public ImageView deleteView;
	public boolean isAddDelItem = false;
}
