/*
 * An ImageView clipped to a circle centered in the view, with the shorter side as diameter. The
 * path is rebuilt in onSizeChanged and applied in draw, so the background is clipped as well as
 * the image.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片和背景都裁成以视图中心为圆心、短边为直径的圆
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// With zero size the path is empty, so drawing is done unclipped.
		if (getWidth() == 0 || getHeight() == 0) {
			super.draw(canvas);
			return;
		}
		// Saving and restoring keeps the clip from leaking into the parent's later drawing on the
		// same canvas.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
