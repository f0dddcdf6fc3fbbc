/*
 * A LinearLayout that reports each of its size changes, with the new and old width and height, to
 * one registered listener.
 */
package cn.com.pelrara.publicinspect.law;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LawResizeLayout extends LinearLayout {

	
	public LawResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Called after the superclass has handled the change; with no listener set, the change is
		// not reported.
		if (resizeListener != null) {
			resizeListener.OnResize(w, h, oldw, oldh);
		}
	}
	
	private OnResizeListener resizeListener;
	/**
	 * Holds only one listener: a new call replaces the old one, and null stops the callbacks.
	 */
	public void setOnResizeListener(OnResizeListener l) {
		resizeListener = l;
	}
	
	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}
}
