/*
 * A stock horizontal SeekBar turned on its side: measuring and sizing swap width and height,
 * drawing rotates the canvas, and touches are converted from the vertical position by hand. The
 * listener is also kept here so onTouchEvent can send the start and stop calls itself.
 */
package cn.com.pelrara.publicinspect.multimedia;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 拍照界面的竖向缩放条：底部为最小缩放，顶部为 max。
 * 拖动时依次通知监听器 onStartTrackingTouch、onProgressChanged、onStopTrackingTouch。
 */
public class CameraZoom extends SeekBar {

	private OnSeekBarChangeListener changeListener;

	public CameraZoom(Context context) {
		super(context);
	}

	public CameraZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraZoom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		changeListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 横向进度条旋转 90 度绘制，宽高互换
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: given 60 wide by 400 tall, the parent class measures a 400 by 60 bar, and the
		// result is swapped back to 60 by 400.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 rotation, shifting by the height maps drawing x = 0 to the bottom edge and
		// x = height to the top.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (changeListener != null) {
				changeListener.onStartTrackingTouch(this);
			}
			setPressed(true);
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			setPressed(false);
			if (changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
			break;
		// Cancel leaves progress at the last tracked value.
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			if (changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** 按触点高度换算进度：越靠上进度越大 */
	private void trackTouch(MotionEvent event) {
		int available = getHeight() - getPaddingTop() - getPaddingBottom();
		if (available <= 0) {
			return;
		}
		// Measured up from the bottom padding: height 400, paddings 10 and touch y 110 give 280 of
		// 380, a ratio of about 0.74, so progress is 74 of 100.
		float y = getHeight() - getPaddingBottom() - event.getY();
		float ratio = Math.max(0f, Math.min(1f, y / available));
		setProgress(Math.round(ratio * getMax()));
		// 进度变化后按新进度重新摆放滑块
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
