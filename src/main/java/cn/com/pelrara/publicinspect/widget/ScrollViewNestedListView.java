/*
 * A ListView that measures its height with a huge AT_MOST limit, so it reports the full height of
 * all rows and leaves scrolling to an enclosing ScrollView.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可嵌套在ScrollView中的ListView：按全部条目的高度测量，自身不滚动
 */
public class ScrollViewNestedListView extends ListView {

	public ScrollViewNestedListView(Context context) {
		super(context);
	}

	public ScrollViewNestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewNestedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in the remaining
		// 30; shifting right by 2 gives the largest size that fits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
