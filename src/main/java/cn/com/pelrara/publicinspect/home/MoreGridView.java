package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that sits as one row of the "more" list and measures tall enough to show all of its
 * items, so the outer list does the scrolling.
 */
public class MoreGridView extends GridView {

	public MoreGridView(Context context) {
		super(context);
	}

	public MoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoreGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
