/*
 * A horizontal scroller laid over a menu view, whose only child is a row of the caller's pages,
 * with page 0 a see-through spacer. initViews must be called first: it builds the row and waits
 * for a layout with nonzero width. Then it asks SizeCallBackForMenu for each page's size and
 * records the spacer width as menuWidth. clickMenuBtn flips menuOut and scrolls to 0, showing the
 * menu, or to menuWidth, where the content fills the view. While the menu is out, gestures that
 * start on the spacer are re-sent to the menu; the scroller never follows the finger.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspect.widget.callback.SizeCallBackForMenu;

/**
 * 侧滑菜单：盖在菜单视图上面的横向滚动视图，第0页是透明占位页，其后是内容页。
 * 滚到0时露出下面的菜单，滚到占位页宽度时内容页铺满。只由菜单按钮切换，不随手指拖动。
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {

	/** 菜单打开时，内容页在菜单按钮宽度之外多露出的宽度(px) */
	public int ENLARGE_WIDTH = 0;

	private LinearLayout pageLayout;
	private View menu;
	private View menuBtn;
	private SizeCallBackForMenu sizeCallBack;

	/** 占位页宽度，也是隐藏菜单时的滚动位置；布局完成前为0 */
	private int menuWidth = 0;
	/**
	 * Starts false, meaning the content covers the menu.
	 */
	private boolean menuOut = false;
	/** 当前手势是否交给下面的菜单 */
	private boolean touchToMenu = false;

	public MenuHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * @param children     各页，第0页为透明占位页
	 * @param sizeCallBack 给出各页尺寸
	 * @param menu         占位页下面的菜单视图
	 */
	public void initViews(final View[] children, SizeCallBackForMenu sizeCallBack, View menu) {
		this.menu = menu;
		this.sizeCallBack = sizeCallBack;
		// HorizontalScrollView takes a single child, so a repeated call replaces the old row.
		removeAllViews();
		pageLayout = new LinearLayout(getContext());
		pageLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(pageLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		for (View child : children) {
			pageLayout.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// 尺寸要等本视图布局完成后才知道
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Layouts before the view has width are skipped and the listener stays registered.
				// Once sized, it is removed so page sizes are computed only once.
				if (getWidth() == 0) return;
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				layoutPages(children);
			}
		});
	}

	/**
	 * The spacer width is cut by ENLARGE_WIDTH and clamped at 0. A callback width of 600 with
	 * ENLARGE_WIDTH 100 gives a 500 px spacer and menuWidth 500, so with the menu open 100 px more
	 * of the content shows.
	 */
	private void layoutPages(View[] children) {
		int w = getWidth();
		int h = getHeight();
		int[] dims = new int[2];
		for (int i = 0; i < children.length; i++) {
			// The callback writes each page's width into dims[0] and height into dims[1]; the same
			// array is reused for every page.
			sizeCallBack.getViewSize(i, w, h, dims);
			if (i == 0) {
				dims[0] = Math.max(0, dims[0] - ENLARGE_WIDTH);
				menuWidth = dims[0];
			}
			// The cast holds because initViews added every child with LinearLayout params.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) children[i].getLayoutParams();
			lp.width = dims[0];
			lp.height = dims[1];
			children[i].setLayoutParams(lp);
		}
		// 新尺寸生效后再滚到当前菜单状态对应的位置
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(menuOut ? 0 : menuWidth, 0);
			}
		});
	}

	public void setMenuBtn(View menuBtn) {
		this.menuBtn = menuBtn;
		// Syncs the button's selected state with menuOut at once.
		menuBtn.setSelected(menuOut);
	}

	/**
	 * 打开或收起菜单
	 */
	public void clickMenuBtn() {
		menuOut = !menuOut;
		if (menuBtn != null) {
			menuBtn.setSelected(menuOut);
		}
		// Before layout menuWidth is 0, so only the state flips; layoutPages later scrolls to
		// match menuOut.
		if (menuWidth > 0) {
			smoothScrollTo(menuOut ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The target is chosen at ACTION_DOWN and kept for the whole gesture. menuWidth -
		// getScrollX() is the spacer's right edge on screen: with scrollX 0 and menuWidth 500, a
		// touch at x 300 goes to the menu and one at x 600 to the content.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 菜单打开时，落在透明占位页上的手势交给下面的菜单
			touchToMenu = menu != null && menuOut && ev.getX() < menuWidth - getScrollX();
		}
		if (touchToMenu) {
			int[] mine = new int[2];
			int[] target = new int[2];
			getLocationOnScreen(mine);
			menu.getLocationOnScreen(target);
			MotionEvent copy = MotionEvent.obtain(ev);
			// Shifts coordinates from this view's frame to the menu's frame by the difference of
			// their screen positions. The copy leaves the original event unchanged and is recycled
			// after dispatch.
			copy.offsetLocation(mine[0] - target[0], mine[1] - target[1]);
			boolean handled = menu.dispatchTouchEvent(copy);
			copy.recycle();
			return handled;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不随手指拖动，触摸留给各页自己处理
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not consuming touches means no drag scrolling; only clickMenuBtn moves the pages.
		return false;
	}
}
