/*
 * A vertical LinearLayout holding one full-size vertical inner LinearLayout, built by both
 * constructors. Callers put their views into that inner layout through getInfLayout rather than
 * into the panel itself.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 信息面板：内部一个铺满的纵向内容区，调用方把自己的视图加到getInfLayout()中
 */
public class InfPanel extends LinearLayout {

	private LinearLayout infLayout;

	public InfPanel(Context context) {
		super(context);
		initView(context);
	}

	public InfPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		infLayout = new LinearLayout(context);
		infLayout.setOrientation(VERTICAL);
		addView(infLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns the same inner layout on every call.
	 */
	public LinearLayout getInfLayout() {
		return infLayout;
	}
}
