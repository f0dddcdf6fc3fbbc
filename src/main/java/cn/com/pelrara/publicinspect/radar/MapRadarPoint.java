/*
 * Draws one filled circle of radius 4 as a single radar point. Its position is a pixel offset from
 * the centre of its parent, computed by the activity. The first offset constructor loads the fade
 * animations into static fields that all points share. New points start hidden, and the caller
 * makes them visible and starts inAnimation.
 */
package cn.com.pelrara.publicinspect.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;

/*
 * 地图雷达扫描结果项
 */
public class MapRadarPoint extends View{

	/**
	 * One paint shared by every point: light grey with alpha 200 of 255, anti-aliased.
	 */
	private static Paint pointPaint = new Paint();
	private ViewGroup parentLayout;
	private String logTag="MapRadarPoint";
	static{
		pointPaint.setColor(Color.argb(200, 230, 230, 230));
		pointPaint.setAntiAlias(true);
	}
	private float radarX;
	private float radarY;
	public static Animation inAnimation;
	public static Animation OutAnimation;
	public MapRadarPoint(Context context) {
		super(context);
	}

	
	public MapRadarPoint(Context context,float rdx,float rdy) {
		super(context);
		this.setVisibility(View.GONE);	
		// Both animations are loaded only once, with the context of the first point built this
		// way.
		if(inAnimation==null){
		   OutAnimation=AnimationUtils.loadAnimation(context,R.anim.map_radar_breathing_out);
		   inAnimation=AnimationUtils.loadAnimation(context,R.anim.map_radar_breathing_in);
		}
		radarX = rdx;
		radarY = rdy;
	}
	
	public MapRadarPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapRadarPoint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A point removed while its animation runs is still drawn, without a parent.
		if (getParent() == null)
			return;
	    // The parent's bounds give its centre; for a parent spanning 0 to 400 by 0 to 600 the
	    // origin moves to (200, 300), using integer division.
	    int left = ((ViewGroup) this.getParent()).getLeft();		
	    int right = ((ViewGroup) this.getParent()).getRight();
	    int top = ((ViewGroup) this.getParent()).getTop();
	    int bottom = ((ViewGroup) this.getParent()).getBottom();
		// save and restore keep the translation from affecting later drawing on this canvas.
		canvas.save();
		canvas.translate((left + right) / 2, (bottom+ top) / 2);
		canvas.drawCircle(radarX, radarY, 4.0f, pointPaint);
		canvas.restore();
	}

	public double getRadarX() {
		return radarX;
	}

	public void setRadarX(float radarX) {
		this.radarX = radarX;
	}

	public double getRadarY() {
		return radarY;
	}

	public void setRadarY(float radarY) {
		this.radarY = radarY;
	}

	public interface callBackAfterClick{
		public void afterClik();
	}

	public ViewGroup getParentLayOut() {
		return parentLayout;
	}

	public void setParent(ViewGroup parent) {
		this.parentLayout = parent;
	}
	/**
	 * Only logs the point's offsets when clicked.
	 */
	public class RadarPointClickListener implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			Logger.debug(logTag, "i am clicked! "+getRadarX()+","+getRadarY());
		}
	}
}
