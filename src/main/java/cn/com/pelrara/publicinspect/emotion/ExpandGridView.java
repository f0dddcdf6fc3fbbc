/*
 * GridView that measures itself tall enough for every row, so it grows inside a scrolling parent
 * instead of scrolling on its own.
 */
package cn.com.pelrara.publicinspect.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部行、自身不滚动的 GridView，用在表情页里。
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以极大的 AT_MOST 高度测量，使所有行都排开
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits, and a larger size would corrupt the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
