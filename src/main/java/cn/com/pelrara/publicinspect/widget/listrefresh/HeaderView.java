/*
 * Header above the list rows, working in one of two modes chosen by setIsPullDownRefresh. In
 * pull-down-refresh mode the owning list sets its height while dragging, and setHeaderState swaps
 * the arrow and progress bar and rotates the arrow. In that mode refreshUpdatedAtValue also writes
 * a relative "last updated" text from a timestamp. In load-more mode the arrow and texts are
 * hidden and state changes only toggle a separate progress bar. The content starts at height 0, so
 * the header is hidden until dragged.
 */
package cn.com.pelrara.publicinspect.widget.listrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

public class HeaderView extends LinearLayout {
	
	private LoadState _state = LoadState.NORMAL;
	
	private View _contentView = null;
	private ImageView _arrowImage = null;
	private ProgressBar 
		_refreshProgress = null,
		_loadMoreProgress = null;
	private TextView 
		_tipsText = null,
		_lastUpdatedText = null;
	
	private RotateAnimation 
		_rotateUpAnim = null,
		_rotateDownAnim = null;
	
	/**
	 * A month is counted as 30 days and a year as 12 such months (360 days), so the longer elapsed
	 * times are approximations.
	 */
	private final long 
		ONE_MINUTE = 1000 * 60,
		ONE_HOUR = 60 * ONE_MINUTE,
		ONE_DAY = 24 * ONE_HOUR,
		ONE_MONTH = 30 * ONE_DAY,
		ONE_YEAR = 12 * ONE_MONTH;
	
	private boolean isPullDownRefresh = true;
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public HeaderView(Context context) {
		this(context, null);
	}
	
	protected void setIsPullDownRefresh(boolean isPullDownRefresh) {
		this.isPullDownRefresh = isPullDownRefresh;
		// Passing true only records the flag; views hidden by an earlier false call stay hidden.
		if (!this.isPullDownRefresh) {
			_lastUpdatedText.setVisibility(GONE);
			_tipsText.setVisibility(GONE);
			_arrowImage.setVisibility(GONE);
		}
	}

	/**
	 * 初始化载入布局
	 * @param context
	 */
	private void initView(Context context) {
		LinearLayout.LayoutParams 
			_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					0);
		
		_contentView = LayoutInflater.from(context).inflate(
				R.layout.g_refresh_header, 
				null);		
		
		addView(_contentView, _params);
		
		// Aligns the children to the bottom edge of the header.
		setGravity(Gravity.BOTTOM);
		
		_arrowImage = (ImageView) _contentView.findViewById(R.id.ivArrow);				
		_refreshProgress = (ProgressBar) _contentView.findViewById(R.id.pbWaiting);
		_loadMoreProgress = (ProgressBar) _contentView.findViewById(R.id.pbWaitingPullLoadMore);
		_tipsText = (TextView) _contentView.findViewById(R.id.refresh_tips);
		_lastUpdatedText = (TextView) _contentView.findViewById(R.id.refresh_last_time);
		
		// Turns the arrow to -180 degrees, the opposite way from the footer arrow; fillAfter keeps
		// it flipped until the reverse animation runs.
		_rotateUpAnim = new RotateAnimation(
				0f, 
				-180f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f);
		_rotateUpAnim.setDuration(250);
		_rotateUpAnim.setFillAfter(true);
		_rotateDownAnim = new RotateAnimation(
				-180f, 
				0f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f, 
				Animation.RELATIVE_TO_SELF, 
				0.5f);
		_rotateDownAnim.setDuration(250);
		_rotateDownAnim.setFillAfter(true);
	}
	
	public void setHeaderState(LoadState state) {
		// A repeated state returns early, so animations start only on real transitions.
		if (_state == state) return;
		
		//加载更多
		if (!isPullDownRefresh) {
			
			// In load-more mode only the dedicated progress bar reacts; the arrow, the tips and
			// the refresh progress bar are left untouched.
			if (state == LoadState.LOADING) {
				_loadMoreProgress.setVisibility(View.VISIBLE);
			} else {
				_loadMoreProgress.setVisibility(View.GONE);
			}
			
			_state = state;
			
			return;
		}
		
		//下拉刷新
		_arrowImage.clearAnimation();
		
		if (state == LoadState.LOADING) {
			//当前状态为刷新中，进度条显示
			_arrowImage.setVisibility(View.GONE);
			_refreshProgress.setVisibility(View.VISIBLE);
		} else {
			//箭头显示，进度条不显示
			_refreshProgress.setVisibility(View.GONE);
			_arrowImage.setVisibility(View.VISIBLE);
		}
		
		// -1 marks "no text change": resource IDs are positive, so a state without a case, such as
		// NODATA, keeps the current tip.
		int tipId = -1;
		switch (state) {
			case NORMAL://普通状态
				//箭头反向旋转回原位
				_arrowImage.startAnimation(_rotateDownAnim);
				tipId = R.string.g_pull_down_for_refresh;
			break;
			
			case WILL_RELEASE://释放刷新状态
				_arrowImage.startAnimation(_rotateUpAnim);
				tipId = R.string.g_release_for_refresh;
			break;
			
			case LOADING://加载中状态
				tipId = R.string.g_refreshing;
			break;
			
			default:
			break;
		}
		
		if(tipId > 0)
			_tipsText.setText(tipId);
		
		_state = state;
	}
	
	public LoadState getCurrentState() {
		return _state;
	}
	
	public void setHeaderHeight(int height) {
		// Clamps at 0: for example, a height of 40 dragged by -70 gives 0 instead of -30.
		if (height <= 0) height = 0;
		LinearLayout.LayoutParams _params = (LayoutParams) _contentView.getLayoutParams();
		_params.height = height;
		_contentView.setLayoutParams(_params);
	}
	
	public int getHeaderHeight() {
		return _contentView.getHeight();
	}
	
	protected void refreshUpdatedAtValue(long lastRefreshedAt) {
		
		if (this.isPullDownRefresh) {
			
			// Computed before the checks below; for lastRefreshedAt == -1 the value is ignored,
			// because that case is tested first.
			long timePassed = System.currentTimeMillis() - lastRefreshedAt;
			
			long timeIntoFormat;
			String updateAtValue;
			if (lastRefreshedAt == -1) {
				updateAtValue = this.getResources().getString(R.string.g_not_updated_yet);
			} else if (timePassed < 0) {
				// A timestamp later than the device clock gives a negative difference, so the
				// error text is shown instead of a negative count.
				updateAtValue = this.getResources().getString(R.string.g_time_error);
			} else if (timePassed < ONE_MINUTE) {
				updateAtValue = this.getResources().getString(R.string.g_updated_just_now);
			} else if (timePassed < ONE_HOUR) {
				// Integer division truncates: 150,000 ms elapsed gives 150,000 / 60,000 = 2, so
				// the text reads "2分钟".
				timeIntoFormat = timePassed / ONE_MINUTE;
				String value = timeIntoFormat + "分钟";
				updateAtValue = String.format(
						this.getResources().getString(R.string.g_updated_at),
						value);
			} else if (timePassed < ONE_DAY) {
				// For example, 90 minutes is 5,400,000 ms, which is at least ONE_HOUR but below
				// ONE_DAY; 5,400,000 / 3,600,000 = 1, giving "1小时".
				timeIntoFormat = timePassed / ONE_HOUR;
				String value = timeIntoFormat + "小时";
				updateAtValue = String.format(
						this.getResources().getString(R.string.g_updated_at),
						value);
			} else if (timePassed < ONE_MONTH) {
				timeIntoFormat = timePassed / ONE_DAY;
				String value = timeIntoFormat + "天";
				updateAtValue = String.format(this
						.getResources().getString(R.string.g_updated_at), value);
			} else if (timePassed < ONE_YEAR) {
				timeIntoFormat = timePassed / ONE_MONTH;
				String value = timeIntoFormat + "个月";
				updateAtValue = String.format(this
						.getResources().getString(R.string.g_updated_at), value);
			} else {
				timeIntoFormat = timePassed / ONE_YEAR;
				String value = timeIntoFormat + "年";
				updateAtValue = String.format(this
						.getResources().getString(R.string.g_updated_at), value);
			}
			// Written only in pull-down-refresh mode; in load-more mode this text view is hidden
			// and keeps its old value.
			_lastUpdatedText.setText(updateAtValue);
		}
	}
	
}
