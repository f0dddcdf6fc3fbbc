/*
 * A GridView that measures its height with a huge AT_MOST limit, so it reports the height of all
 * its rows and leaves scrolling to an enclosing scroller.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放在ScrollView/ListView中的GridView：按全部内容的高度测量，自身不滚动
 */
public class XGridView extends GridView {

	public XGridView(Context context) {
		super(context);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给到最大的AT_MOST，GridView便按所有行的高度测量
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec passes through unchanged, so the column layout still follows the parent's
		// width.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
