/*
 * A ViewPager whose intercept check catches the IllegalArgumentException the base class can throw
 * during multi-touch zooming and answers false, so the gesture goes on to the child instead of
 * crashing.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩图片用的ViewPager：图片缩放的多点触控会让ViewPager在拦截时抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉并不拦截该事件。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
