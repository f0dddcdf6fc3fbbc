package cn.com.pelrara.publicinspect.widget.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 不确定进度的圆环：一段圆弧不停旋转，弧长在最短与最长之间往复伸缩
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

	public static final int STYLE_NORMAL = 0;
	/** 圆弧两端为圆头 */
	public static final int STYLE_ROUNDED = 1;

	private static final long FRAME_DELAY = 16;
	private static final float ROTATION_STEP = 6f;
	private static final float SWEEP_STEP = 4f;
	private static final float MIN_SWEEP = 20f;
	private static final float MAX_SWEEP = 300f;

	private final Paint paint;
	private final RectF arcBounds = new RectF();
	private final float strokeWidth;
	private final float sweepSpeed;

	private float startAngle = 0f;
	private float sweepAngle = MIN_SWEEP;
	private boolean growing = true;
	private boolean running = false;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			advance();
			invalidateSelf();
			if (running) {
				scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
			}
		}
	};

	private CircularProgressDrawable(int color, float sweepSpeed, float strokeWidth, int style) {
		this.sweepSpeed = sweepSpeed;
		this.strokeWidth = strokeWidth;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setStrokeCap(style == STYLE_ROUNDED ? Paint.Cap.ROUND : Paint.Cap.BUTT);
	}

	private void advance() {
		// 弧头转得比弧尾快时弧变长，反之变短
		startAngle = (startAngle + ROTATION_STEP * sweepSpeed) % 360f;
		if (growing) {
			sweepAngle += SWEEP_STEP * sweepSpeed;
			if (sweepAngle >= MAX_SWEEP) {
				sweepAngle = MAX_SWEEP;
				growing = false;
			}
		} else {
			sweepAngle -= SWEEP_STEP * sweepSpeed;
			startAngle = (startAngle + SWEEP_STEP * sweepSpeed) % 360f;
			if (sweepAngle <= MIN_SWEEP) {
				sweepAngle = MIN_SWEEP;
				growing = true;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		float half = strokeWidth / 2f;
		arcBounds.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		if (running) return;
		running = true;
		scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_DELAY);
	}

	@Override
	public void stop() {
		if (!running) return;
		running = false;
		unscheduleSelf(frame);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public static class Builder {
		private int color = 0xFF3BA4E8;
		private float sweepSpeed = 1f;
		private float strokeWidth;
		private int style = STYLE_NORMAL;

		public Builder(Context context) {
			strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
		}

		public Builder color(int color) {
			this.color = color;
			return this;
		}

		public Builder sweepSpeed(float sweepSpeed) {
			this.sweepSpeed = sweepSpeed;
			return this;
		}

		public Builder strokeWidth(float strokeWidth) {
			this.strokeWidth = strokeWidth;
			return this;
		}

		public Builder style(int style) {
			this.style = style;
			return this;
		}

		public CircularProgressDrawable build() {
			return new CircularProgressDrawable(color, sweepSpeed, strokeWidth, style);
		}
	}
}
