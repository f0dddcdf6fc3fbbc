/*
 * Footer for the list's pull-up-to-load gesture: an inflated content view whose height the owning
 * list sets during a drag, while it calls setFooterState as the drag crosses thresholds. Each
 * state change shows either the arrow or the progress bar and sets the tip text, and NORMAL and
 * WILL_RELEASE also rotate the arrow. A call with the state already held does nothing.
 */
package cn.com.pelrara.publicinspect.widget.listrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

/**
 * footer的view
 *
 */
public class FooterView extends LinearLayout {
	
	/**
	 * Starts as NORMAL, so a first setFooterState(NORMAL) returns early without animating.
	 */
	private LoadState _state = LoadState.NORMAL;
	
	private View 
		_contentView = null;
	private ImageView 
		_arrowImage = null;
	private ProgressBar 
		_loadingProgress = null;
	private TextView 
		_tipsText = null;
	
	private RotateAnimation 
		_rotateBackAnim = null,
		_rotateForwardAnim = null;
	
	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public FooterView(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		// Content is added with height 0 here, but show() at the end of setup switches it to
		// WRAP_CONTENT, so a new footer starts fully visible.
		LinearLayout.LayoutParams 
			_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					0);
		
		_contentView = LayoutInflater.from(context).inflate(R.layout.g_loader_footer, null);
		addView(_contentView, _params);
		
		_arrowImage = (ImageView) _contentView.findViewById(R.id.ivLoaderArrow);
		_loadingProgress = (ProgressBar) _contentView.findViewById(R.id.pbLoaderWaiting);
		_tipsText = (TextView) _contentView.findViewById(R.id.loader_tips);
		
		// Turns the arrow half a turn about its own center in 250 ms; setFillAfter keeps it at 180
		// degrees after the animation instead of letting it snap back.
		_rotateForwardAnim = new RotateAnimation(
				0f, 
				180f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f);
		_rotateForwardAnim.setDuration(250);
		_rotateForwardAnim.setFillAfter(true);
		_rotateBackAnim = new RotateAnimation(
				180f, 
				0f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f);
		_rotateBackAnim.setDuration(250);
		_rotateBackAnim.setFillAfter(true);
		
		this.show();
	}

	public void setFooterState(LoadState state) {
		if (this._state == state) return;
		// Cleared first so a rotation still running from the previous state does not keep playing
		// over the new look.
		_arrowImage.clearAnimation();
		if(state == LoadState.LOADING) {
			//当前的状态是加载中，进度条显示
			_loadingProgress.setVisibility(View.VISIBLE);
			_arrowImage.setVisibility(View.GONE);
		}
		else if(state == LoadState.NODATA) {
			//当前的状态是已加载完所有数据的状态，进度条和箭头都不显示
			_loadingProgress.setVisibility(View.GONE);
			_arrowImage.setVisibility(View.GONE);
		}
		else {
			//显示箭头，进度条不显示
			_loadingProgress.setVisibility(View.GONE);
			_arrowImage.setVisibility(View.VISIBLE);
		}
		
		// LOADING and NODATA only change the text here, because the block above has already hidden
		// their arrow.
		switch(state) {
		
			case NORMAL://普通状态
				//箭头反向旋转回原位
				_arrowImage.startAnimation(_rotateBackAnim);
				_tipsText.setText(R.string.g_pull_up_for_more);
			break;
				
			case WILL_RELEASE://释放刷新状态
				_arrowImage.startAnimation(_rotateForwardAnim);
				_tipsText.setText(R.string.g_release_for_more);
			break;
				
			case LOADING://加载中状态
				_tipsText.setText(R.string.g_loading);
			break;
				
			case NODATA:
				_tipsText.setText(R.string.data_nodata);
			break;
			default:
				break;			
		}
		
		_state = state;
	}
	
	public LoadState getCurrentState() {
		return _state;
	}
	
	public void setFooterHeight(int height) {
		// Negative heights, e.g. from a drag delta larger than the current height, are clamped to
		// 0, so the footer collapses instead of getting a negative size.
		if (height <= 0) height = 0;
		LinearLayout.LayoutParams _params = (LayoutParams) _contentView.getLayoutParams();
		_params.height = height;
		_contentView.setLayoutParams(_params);
	}
	
	public int getFooterHeight() {
		// Returns the laid-out height, so a value set by setFooterHeight shows up here only after
		// the next layout pass.
		return _contentView.getHeight();
	}
	
	public void show() {
		// Restores the starting look: arrow hidden with no animation, default pull-up tip and
		// natural content height. _state is left as it was.
		_arrowImage.clearAnimation();
		_arrowImage.setVisibility(View.GONE);
		_tipsText.setText(R.string.g_pull_up_for_more);

		LinearLayout.LayoutParams _params = (LayoutParams) _contentView
				.getLayoutParams();
		_params.height = LayoutParams.WRAP_CONTENT;
		_contentView.setLayoutParams(_params);		
	}
	
}
