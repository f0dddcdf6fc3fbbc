/*
 * A horizontal sliding container with two children: a menu laid out at the left and a main view
 * laid out just to its right. scrollX decides which part is visible. Horizontal drags beyond four
 * times the touch slop are intercepted and scroll the content. On release, a fling or the scroll
 * position picks a screen, and snapToScreen animates there with the Scroller. computeScroll steps
 * the animation and sets currentScreen from pendingScreen when it ends. lock() makes the view
 * swallow all touches, and an optional listener hears of moves and of entering or leaving the main
 * screen.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class SlideListView extends ViewGroup{
	public static final int SCREEN_MENU = 0;
	public static final int SCREEN_MAIN = 1;
	private Scroller scroller;
	private int currentScreen = 0;
	private float lastX;
	private float lastY;
	private int touchSlop;
	/**
	 * 0 means idle and 1 means a horizontal drag is in progress. Both touch handlers return true
	 * only while it is 1.
	 */
	public int mTouchState = 0;
	private VelocityTracker velocityTracker;
	/**
	 * -1 means no snap is pending. Otherwise it holds the target screen, which computeScroll
	 * commits to currentScreen once the Scroller has finished.
	 */
	private int pendingScreen = -1;
	private boolean locked;
	private boolean longPressPending;
	private SlideListViewListener slideListener;
	
	public SlideListView(Context context) {
		this(context, null);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setSlideListener(SlideListViewListener listener) {
		slideListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureViews(widthMeasureSpec, heightMeasureSpec);
	}

	public void measureViews(int widthMeasureSpec, int heightMeasureSpec) {
		// Both children must exist here, because measure runs before onLayout's two-child check.
		final View menuView = getChildAt(SCREEN_MENU);
		menuView.measure(widthMeasureSpec, heightMeasureSpec);

		final View mainView = getChildAt(SCREEN_MAIN);
		// The main view is measured with the same width spec as this view.
		mainView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() != 2) {
			throw new IllegalStateException("The childCount of SlidingMenu must be 2");
		}
		View menuView = getChildAt(SCREEN_MENU);
		// Children sit side by side from x = 0. Example: a menu 300 wide and a main view 720 wide
		// are laid out at 0..300 and 300..1020.
		int leftRight = menuView.getMeasuredWidth();
		menuView.layout(0, 0, menuView.getMeasuredWidth(), menuView.getMeasuredHeight());

		View mainView = getChildAt(SCREEN_MAIN);
		leftRight += mainView.getMeasuredWidth();
		mainView.layout(leftRight - mainView.getMeasuredWidth(), 0, leftRight, mainView.getMeasuredHeight());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.setFocusable(true);
			child.setClickable(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While locked, every event is intercepted and consumed, so children get none and nothing
		// scrolls.
		if(locked)
			return true;
		// On the menu screen with scrollX left of the menu's right edge, events pass to the
		// children untouched.
		if (getScrollX() < getChildAt(SCREEN_MENU).getRight() && getCurrentScreen() == SCREEN_MENU) {
			return false;
		}

		final int action = ev.getAction();
		// Once a drag has started, later moves are taken without re-checking the distance.
		if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != 0)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			longPressPending = true;
			// A down that lands while a snap is still animating starts a drag at once, so the user
			// can catch the motion.
			mTouchState = scroller.isFinished() ? 0 : 1;
			break;

		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(x - lastX);
			final int yDiff = (int) Math.abs(y - lastY);
			// Only horizontal distance decides the drag. With a scaled slop of 8 px, a drag needs
			// at least 33 px of horizontal movement.
			boolean xMoved = xDiff > touchSlop*4;
			if (xMoved) {
				if (xMoved) {
					mTouchState = 1;
					enableChildDrawingCache();
				}
				// The current child's long press is cancelled once per gesture, so a drag does not
				// also fire it.
				if (longPressPending) {
					longPressPending = false;
					getChildAt(getCurrentScreen()).cancelLongPress();
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			disableChildDrawingCache();
			mTouchState = 0;
			longPressPending = false;
			break;
		}

		return mTouchState != 0;
	}


	void enableChildDrawingCache() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setDrawingCacheEnabled(true);
		}
	}

	void disableChildDrawingCache() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setDrawingCacheEnabled(false);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(locked)
			return true;
		if (getScrollX() < getChildAt(SCREEN_MENU).getRight() && getCurrentScreen() == SCREEN_MENU) {
			return false;
		}
		// The tracker is created lazily and fed every event. It is recycled on the up that ends a
		// drag.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touching stops a running snap at its current position.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mTouchState == 1) {
				final int deltaX = (int) (lastX - x);
				lastX = x;
				// A negative deltaX means the finger moved right, so the content scrolls toward
				// the menu. A move that would take scrollX below 0 is dropped entirely.
				if (deltaX < 0) {
					if (getScrollX() + deltaX >= 0) {
						scrollBy(deltaX, 0);
						if (slideListener != null) {
							slideListener.doMoveRight();
						}
					}
				} else if (deltaX > 0) {
					// This is the room left to scroll left: the main view's right edge, minus
					// scrollX, two thirds of the menu width and the view width. Example: menu 300,
					// main right edge 1020, view 720, scrollX 0 gives 1020-0-200-720 = 100. At
					// scrollX 100 the room is 0.
					int maxX = getChildAt(SCREEN_MAIN).getRight() - getScrollX() - getChildAt(SCREEN_MENU).getRight() * 2 / 3 - getWidth();
					if (maxX > 0) {
						scrollBy(Math.min(maxX, deltaX), 0);
						if (slideListener != null) {
							slideListener.doMoveLeft();
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is in pixels per second, and a positive value means the finger moved
				// right.
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();

				// A rightward fling faster than 1000 px/s from main opens the menu, and a leftward
				// one from the menu goes to main. Anything slower snaps by position.
				if (velocityX > 1000 && getCurrentScreen() == SCREEN_MAIN) {
					// Fling 转向左边
					snapToScreen(SCREEN_MENU);
				} else if (velocityX < -1000 && getCurrentScreen() == SCREEN_MENU) {
					/// Fling 转向右边
					snapToScreen(SCREEN_MAIN);
				} else {
					snapToDestination();
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			}
			mTouchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = 0;
			break;
		}
		return mTouchState != 0;
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls to its position. scrollTo posts an
		// invalidate, so computeScroll runs again on the next frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
		} else if (pendingScreen != -1) {
			// The pending screen is clamped to a valid child index before it becomes current.
			currentScreen = Math.max(0, Math.min(pendingScreen, getChildCount() - 1));
			pendingScreen = -1;
			disableChildDrawingCache();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		postInvalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save_x = getScrollX();
		super.dispatchDraw(canvas);
		canvas.translate(save_x, 0);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		boolean handled = true;
		// Left or right focus moves that leave the focused child switch screens. At the first or
		// last screen, the default handling runs instead.
		if (direction == FOCUS_LEFT) {
			if (getCurrentScreen() > 0) {
				snapToScreen(getCurrentScreen() - 1);
			} else {
				handled = super.dispatchUnhandledMove(focused, direction);
			}
		} else if (direction == FOCUS_RIGHT) {
			if (getCurrentScreen() < getChildCount() - 1) {
				snapToScreen(getCurrentScreen() + 1);
			} else {
				handled = super.dispatchUnhandledMove(focused, direction);
			}
		} else {
			handled = super.dispatchUnhandledMove(focused, direction);
		}
		return handled;
	}

	protected void snapToScreen(int whichScreen) {
		enableChildDrawingCache();

		// Out-of-range requests are clamped to 0..childCount-1.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean changingScreens = whichScreen != getCurrentScreen();
		pendingScreen = whichScreen;

		View focusedChild = getFocusedChild();
		// Focus is cleared only when it sits on the screen being left.
		if (focusedChild != null && changingScreens && focusedChild == getChildAt(getCurrentScreen())) {
			focusedChild.clearFocus();
		}

		// The target is the screen index times the menu width. With a 300 px menu, main is at 300.
		final int newX = whichScreen * getChildAt(SCREEN_MENU).getWidth();
		int delta = newX - getScrollX();
		// When currentScreen is already main, the target shrinks to two thirds, so with a 300 px
		// menu main ends at 200. closeMenu sets currentScreen first, so it takes this path. The
		// duration is twice the distance in milliseconds, for example 200 px takes 400 ms.
		if (currentScreen == SCREEN_MAIN) {
			delta = newX * 2 / 3 - getScrollX();
		}
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// The listener hears of the change when the snap starts, not when the animation ends.
		if (whichScreen == SCREEN_MAIN && slideListener != null) {
			slideListener.doEnterMain();
		} else if (whichScreen == SCREEN_MENU && slideListener != null) {
			slideListener.doLeaveMain();
		}
	}

	protected void snapToDestination() {
		// At scrollX 0 or less, no snap starts and pendingScreen is left as it was.
		if (getScrollX() > 0) {
			final int screenWidth = getChildAt(SCREEN_MENU).getWidth();
			// 滚动距离占每屏宽的一半以上就用翻页
			final int whichScreen = (getScrollX() + screenWidth / 2) / screenWidth;
			snapToScreen(whichScreen);
		}
	}

	public int getCurrentScreen() {
		return currentScreen;
	}
	
	public boolean isMainScreenShowing() {
		return currentScreen == SCREEN_MAIN;
	}

	public void openMenu() {
		// currentScreen changes before the snap rather than after the animation. changingScreens
		// is then false, so focus is not cleared.
		currentScreen = SCREEN_MENU;
		snapToScreen(currentScreen);
	}

	public void closeMenu() {
		currentScreen = SCREEN_MAIN;
		snapToScreen(currentScreen);
	}

	public void unlock() {
		// unlock and lock only toggle the flag that both touch handlers check first.
		locked = false;
	}

	public void lock() {
		locked = true;
	}

	public interface SlideListViewListener {
		/**
		 * 滑动事件
		 */
		void doMoveLeft();
		
		void doMoveRight();

		/**
		 * 进入主页
		 */
		void doEnterMain();

		/**
		 * 离开主页
		 */
		void doLeaveMain();

	}
}
