/*
 * Holds a radar panel built from an inflated layout: a board image, an animated pointer, a tip
 * label and a background frame. Point views of type MapRadarPoint are placed in that frame. Start
 * and stop show or hide the pointer and run or clear its animation. getScale turns the board's
 * pixel height and the search radius into a scale factor.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.radar.MapRadarPoint;
import cn.com.pelrara.publicinspect.util.Logger;

public class MapRadarPanel extends LinearLayout {

	private final String TAG = "[MapRadarPanel]";

	private LinearLayout contentView;

	private ImageView pointerImage;

	public FrameLayout map_radar_layout_bg;

	private ImageView boardImage;

	private TextView tipsText;
	
	private Animation radarAnimation;
	
	private int searchRadius = 0;

	public MapRadarPanel(Context context) {
		super(context);
		initView(context);
	}

	public MapRadarPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public interface CallBack {
		void onAnimationEnd();
	}

	private void initView(Context context) {
		// 加载雷达面板布局
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.map_radar_panel, null);
		pointerImage = (ImageView) contentView.findViewById(R.id.map_radar_imageview_pointer);
		tipsText = (TextView) contentView.findViewById(R.id.map_radar_tips);
		map_radar_layout_bg = (FrameLayout) contentView.findViewById(R.id.map_radar_layout_bg);
		boardImage = (ImageView) contentView.findViewById(R.id.map_radar_imageview_board);

		// A linear interpolator makes the pointer animation run at a constant rate rather than
		// easing in and out.
		radarAnimation = AnimationUtils.loadAnimation(context, R.anim.map_radar_pointer);
		LinearInterpolator lin = new LinearInterpolator();
		radarAnimation.setInterpolator(lin);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(contentView, layoutParams);
	}

	public void removeMapRadaroint() {
		int childCount = map_radar_layout_bg.getChildCount();
		// Iterating backwards keeps the indexes of unvisited children unchanged as points are
		// removed; all other children are kept.
		for (int i = childCount - 1; i >= 0; i--) {
			View child = map_radar_layout_bg.getChildAt(i);
			if (child instanceof MapRadarPoint) {
				map_radar_layout_bg.removeView(child);
			}
		}
	}

	public void startRadarAnim() {
		Logger.info(TAG, "startRadarAnim");
		if (radarAnimation != null) {
			// The pointer is made visible first, because stopRadarAnim leaves it GONE.
			if (pointerImage.getVisibility() != View.VISIBLE) {
				pointerImage.setVisibility(View.VISIBLE);
			}

			pointerImage.startAnimation(radarAnimation);
		}
	}

	public void stopRadarAnim() {
		Logger.info(TAG, "stopRadarAnim");

		if (pointerImage.getVisibility() != View.GONE) {
			pointerImage.setVisibility(View.GONE);
		}

		// Clearing the animation stops it and resets the pointer, so the next start begins fresh.
		pointerImage.clearAnimation();
	}

	public void setRadarTip(final String radarTips){
	    tipsText.setText(radarTips);
    }

    public void setSearchRadius(int searchRadius){
        this.searchRadius = searchRadius;
    }

    public int getBoardHeight(){
        return boardImage.getHeight();
    }

    public double getScale(){
        // It is the board height times the fixed factor, divided by the search diameter (2 ×
        // radius). A 630 px board with radius 500 gives 630 × 0.6746… / 1000 = 0.425.
        return 1.0 * getBoardHeight() * 0.6746031746031746 /(searchRadius * 2);
    }
}
