package cn.com.pelrara.publicinspect.widget.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 以CircularProgressDrawable为不确定进度图的ProgressBar
 */
public class CircularProgressBar extends ProgressBar {

	public CircularProgressBar(Context context) {
		super(context);
		init(context);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setIndeterminate(true);
		setIndeterminateDrawable(new CircularProgressDrawable.Builder(context).build());
	}
}
