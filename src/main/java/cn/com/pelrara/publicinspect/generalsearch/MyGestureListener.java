/*
 * Turns fast vertical flings into calls on one of two callbacks, depending on direction, and
 * reports whether it handled the fling.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.com.pelrara.publicinspect.util.Logger;

public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private String tag = "MyGestureListener";

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		Logger.debug(tag, " the y velocityY  is :" + velocityY);
		// Needs over 80 px of vertical travel and a vertical speed above 200. For example, a 100
		// px flick at -300 counts as an upward fling.
		if (Math.abs(e1.getY() - e2.getY()) > 80 &&
				Math.abs(velocityY) > 200) {
			// Screen y grows downward, so zero or negative velocity goes to the up callback. The
			// matching callback must be set first, and its return value is ignored.
			if (velocityY <= 0) {
				upCallBack.onFinish();
			} else {
				Logger.debug(tag, " 向下滑动");
				downCallBack.onFinish();
			}
			result = true;
			return result;
		}
		return false;
	}

	private IOnFlingFinish downCallBack;
	private IOnFlingFinish upCallBack;

	public void setUpCallBack(IOnFlingFinish upCallBack) {
		this.upCallBack = upCallBack;
	}

	public void setDownCallBack(IOnFlingFinish callBack) {
		this.downCallBack = callBack;
	}

	public interface IOnFlingFinish {
		public boolean onFinish();
	}
}
