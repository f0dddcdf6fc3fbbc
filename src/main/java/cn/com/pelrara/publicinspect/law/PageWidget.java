/*
 * The caller sets the direction with calcCornerXY, then feeds events to doTouchEvent, which
 * updates touchX and touchY. After release the Scroller keeps moving them through computeScroll,
 * and onDraw turns touchX into a fold position on each frame. calcCornerXY should come before
 * ACTION_DOWN, because DragToRight and startAnimation both read cornerX.
 */
package cn.com.pelrara.publicinspect.law;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 翻页视图
 * 
 * 显示两张位图：当前页 (front) 和要翻到的页 (back)。按下的位置决定翻页方向：在左半边按下
 * 向右拖是翻回上一页 (DragToRight)，在右半边按下向左拖是翻到下一页。拖动时当前页沿一条
 * 竖直的折线向上一页/下一页的方向翻起，露出 back；松手后用动画把这一页翻完，最后整屏显示 back。
 */
public class PageWidget extends View
{
	private static final int ANIMATION_TIME = 600;

	private int width;
	private int height;
	private Bitmap frontBitmap = null;
	private Bitmap backBitmap = null;

	/** 开始拖动的角 (0 或宽度, 0 或高度) */
	private int cornerX = 0;
	private int cornerY = 0;
	/** 当前触点 */
	private float touchX = 0;
	private float touchY = 0;
	/** 是否已经开始过翻页 (之前只画 front) */
	private boolean turning = false;

	private final Scroller scroller;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint flapPaint = new Paint();
	private final GradientDrawable shadowToLeft;
	private final GradientDrawable shadowToRight;

	public PageWidget(Context context)
	{
		super(context);
		scroller = new Scroller(context);
		flapPaint.setColor(0xFFE8E0D0);
		int[] colors = new int[] { 0x66000000, 0x00000000 };
		shadowToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		shadowToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	public void setBitmaps(Bitmap front, Bitmap back)
	{
		this.frontBitmap = front;
		this.backBitmap = back;
		invalidate();
	}

	/**
	 * 记下按下的点靠近哪个角，决定翻页方向
	 */
	public void calcCornerXY(float x, float y)
	{
		int w = getViewWidth();
		int h = getViewHeight();
		// Example: on a 480-pixel view, a press at x = 300 sets cornerX to 480, which is a forward
		// turn.
		cornerX = x <= w / 2 ? 0 : w;
		cornerY = y <= h / 2 ? 0 : h;
	}

	/**
	 * 在左半边按下 (向右拖) 时为 true，即翻回上一页
	 */
	public boolean DragToRight()
	{
		// cornerX starts at 0, so before any calcCornerXY call a drag is treated as turning back.
		return cornerX == 0;
	}

	/**
	 * 停止正在进行的翻页动画，直接停在动画的终点
	 */
	public void abortAnimation()
	{
		if (!scroller.isFinished())
		{
			scroller.abortAnimation();
			touchX = scroller.getFinalX();
			touchY = scroller.getFinalY();
			invalidate();
		}
	}

	public boolean doTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// From the first press onward, onDraw splits the view between the front and back
				// bitmaps instead of showing front alone.
				turning = true;
				touchX = event.getX();
				touchY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touchX = event.getX();
				touchY = event.getY();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture is finished like a release, so the page still completes its
			// turn.
			case MotionEvent.ACTION_CANCEL:
				touchX = event.getX();
				touchY = event.getY();
				startAnimation();
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * 把这一页翻完：下一页时触点移到左边屏外 (折线到 0)，上一页时移到右边缘
	 */
	private void startAnimation()
	{
		int w = getViewWidth();
		// Ending a forward turn at -w puts the fold at (-w + w) / 2 = 0, so back fills the view. A
		// backward turn ends at w, where the fold clamps to the right edge.
		int endX = DragToRight() ? w : -w;
		int endY = cornerY;
		scroller.startScroll((int) touchX, (int) touchY, endX - (int) touchX, endY - (int) touchY, ANIMATION_TIME);
	}

	@Override
	public void computeScroll()
	{
		super.computeScroll();
		// computeScrollOffset stays true until the animation ends. Each postInvalidate leads to
		// another draw pass and another call here, which forms the frame loop.
		if (scroller.computeScrollOffset())
		{
			touchX = scroller.getCurrX();
			touchY = scroller.getCurrY();
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.WHITE);
		if (frontBitmap == null)
		{
			return;
		}
		int w = getViewWidth();
		int h = getViewHeight();
		if (!turning || backBitmap == null)
		{
			canvas.drawBitmap(frontBitmap, 0, 0, paint);
			return;
		}
		if (DragToRight())
		{
			// 上一页从左边翻回来，盖住 [0, touchX]
			int fold = clamp((int) touchX, 0, w);
			drawPart(canvas, frontBitmap, fold, w);
			drawPart(canvas, backBitmap, 0, fold);
			shadowToRight.setBounds(fold, 0, fold + 20, h);
			shadowToRight.draw(canvas);
		}
		else
		{
			// 当前页的右边沿折线翻起：折线在触点和右边缘正中，翻起的部分盖在 [touchX, fold]
			int fold = clamp((int) ((touchX + w) / 2), 0, w);
			int flapLeft = clamp((int) touchX, 0, w);
			drawPart(canvas, frontBitmap, 0, fold);
			drawPart(canvas, backBitmap, fold, w);
			// When the finger is at or past the right edge, both values clamp to w and no flap is
			// drawn.
			if (flapLeft < fold)
			{
				canvas.drawRect(flapLeft, 0, fold, h, flapPaint);
			}
			shadowToRight.setBounds(fold, 0, fold + 20, h);
			shadowToRight.draw(canvas);
			shadowToLeft.setBounds(flapLeft - 20, 0, flapLeft, h);
			shadowToLeft.draw(canvas);
		}
	}

	/** 只画位图在 [left, right) 之间的竖条 */
	private void drawPart(Canvas canvas, Bitmap bitmap, int left, int right)
	{
		if (right <= left)
		{
			return;
		}
		canvas.save();
		canvas.clipRect(left, 0, right, getViewHeight());
		canvas.drawBitmap(bitmap, 0, 0, paint);
		canvas.restore();
	}

	private static int clamp(int v, int min, int max)
	{
		return v < min ? min : (v > max ? max : v);
	}

	/** 布局之前按位图 (全屏) 的大小计算 */
	private int getViewWidth()
	{
		if (width > 0)
		{
			return width;
		}
		// Before onSizeChanged has run, width is 0, so the front bitmap's width is used, or
		// LawBrowserActivity.DISPLAY_WIDTH when there is no bitmap.
		return frontBitmap != null ? frontBitmap.getWidth() : LawBrowserActivity.DISPLAY_WIDTH;
	}

	private int getViewHeight()
	{
		if (height > 0)
		{
			return height;
		}
		return frontBitmap != null ? frontBitmap.getHeight() : LawBrowserActivity.DISPLAY_HEIGHT;
	}
}
