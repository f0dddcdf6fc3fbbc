/*
 * A CompoundButton drawn in onDraw as a rounded track with a round thumb, using resource colors
 * chosen by the checked state. Toggling on click comes from CompoundButton, and setChecked forces
 * a redraw so the thumb moves at once.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.com.pelrara.publicinspect.R;

/**
 * 开关按钮：点击切换选中状态；选中时滑块在右、底色高亮，未选中时滑块在左、底色灰
 */
public class SwitchButton extends CompoundButton {

	/**
	 * Preferred size, applied only as far as the parent's measure spec allows.
	 */
	private static final int DEFAULT_WIDTH_DP = 52;
	private static final int DEFAULT_HEIGHT_DP = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF trackRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize takes the spec size for EXACTLY, the smaller value for AT_MOST and the
		// default for UNSPECIFIED; at density 2 the default is 104 x 60 px.
		int width = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
		int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) return;
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// A corner radius of half the height makes both track ends full semicircles.
		float radius = height / 2f;

		trackRect.set(left, top, left + width, top + height);
		paint.setColor(getResources().getColor(isChecked() ? R.color.widget_switch_on : R.color.widget_switch_off));
		canvas.drawRoundRect(trackRect, radius, radius, paint);

		// The thumb is inset by a tenth of the height: a height of 60 gives radius 30, inset 6 and
		// thumb radius 24.
		float inset = height / 10f;
		float thumbRadius = radius - inset;
		// The thumb center sits one track radius in from the right end when checked, or from the
		// left end when not.
		float cx = isChecked() ? left + width - radius : left + radius;
		paint.setColor(getResources().getColor(R.color.widget_switch_thumb));
		canvas.drawCircle(cx, top + radius, thumbRadius, paint);
	}
}
