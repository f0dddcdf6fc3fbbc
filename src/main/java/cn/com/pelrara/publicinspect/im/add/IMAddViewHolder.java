/*
 * Holds the views of a chat row's attachment area: one set for the left-side row and one for the
 * right-side row. AddView is pointed by IMAddViewUtil at whichever side a message is drawn on, so
 * the binding code writes through one set of fields.
 */
package cn.com.pelrara.publicinspect.im.add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IMAddViewHolder {

	public View addRowLeft;
	public TextView titleLeft;
	public ImageView imgLeft;
	public View imgRowLeft;
	public TextView imgTipLeft;
	public TextView contentLeft;
	public TextView contentSubLeft;
	public TextView contentDescLeft;
	
	public View addRowRight;
	public TextView titleRight;
	public ImageView imgRight;
	public View imgRowRight;
	public TextView imgTipRight;
	public TextView contentRight;
	public TextView contentSubRight;
	public TextView contentDescRight;
	
	public AddView addView;
	
    public class AddView{
		public View addRow;
		public TextView title;
		public ImageView img;
		public View imgRow;
		public TextView imgTip;
		public TextView content;
		public TextView contentSub;
		public TextView contentDesc;
	}
	
}
