/*
 * A ListView with a pull-down header and a pull-up footer. A drag at the top changes the height of
 * the header container, which starts at 0; a drag at the bottom changes the bottom margin of the
 * footer content. On release, a header taller than its content height calls onRefresh, and a
 * footer margin over 50 px calls startLoadMore. Spring-back runs on a single Scroller, read in
 * computeScroll, with scrollBack picking the target. The refreshing and loading flags block repeat
 * callbacks until the caller calls stopRefresh or stopLoadMore.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部作为第0个header加入，所以列表position比adapter下标大1。
 * 下拉超过头部内容高度后松开回调onRefresh；上拉超过PULL_LOAD_MORE_DELTA后松开、
 * 点击尾部或调用startLoadMore时回调onLoadMore。
 */
public class XListView extends ListView {

	/**
	 * State values shared by the header and the footer.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过此距离(px)松开即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 手指移动距离与头/尾拉出距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no gesture is being tracked.
	 */
	private float lastY = -1;
	private Scroller scroller;
	/**
	 * Picks which part the shared scroller drives; starting a new spring-back replaces one still
	 * running.
	 */
	private int scrollBack;
	private IXListViewListener listener;

	// 头部
	private LinearLayout headerView;
	private View headerContainer;
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private int headerContentHeight;
	private int headerState = STATE_NORMAL;
	private boolean refreshing = false;

	// 尾部
	private LinearLayout footerView;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean pullLoadEnable = false;
	private boolean loading = false;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());

		headerView = new LinearLayout(context);
		headerContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Height 0 keeps the header hidden until it is pulled.
		headerView.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerContent = headerContainer.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) headerContainer.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) headerContainer.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerContainer.findViewById(R.id.xlistview_header_hint_textview);
		// 头部内容是固定高度，先量出来，拉出的高度超过它才算可以松开刷新
		headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerContentHeight = headerContent.getMeasuredHeight();
		// Not selectable, so the header can't be clicked or selected.
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerContent = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		footerProgress = (ProgressBar) footerContent.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerContent.findViewById(R.id.xlistview_footer_hint_textview);
		// The wrapper always stays in the list; only its content is hidden or shown.
		addFooterView(footerView, null, false);
		// 未启用加载更多时尾部不显示
		footerContent.setVisibility(View.GONE);
	}

	/**
	 * 启用或禁用上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		// Enabling clears loading, so a flag left from an earlier load can't block startLoadMore.
		pullLoadEnable = enable;
		if (!pullLoadEnable) {
			footerContent.setVisibility(View.GONE);
			footerContent.setOnClickListener(null);
		} else {
			loading = false;
			footerContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			footerContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/**
	 * 结束刷新，头部收回
	 */
	public void stopRefresh() {
		// Does nothing when no refresh is running. With refreshing cleared, resetHeaderHeight
		// animates the header back to 0.
		if (refreshing) {
			refreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多，尾部恢复普通状态
	 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 开始加载更多并回调onLoadMore；正在加载时不重复加载
	 */
	public void startLoadMore() {
		// The loading flag stays set until stopLoadMore, so repeated pulls or clicks bring one
		// onLoadMore only.
		if (loading) return;
		loading = true;
		setFooterState(STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按下可能落在尾部等可点击的子View上，此时本方法收不到DOWN
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The header or footer moves by the finger's distance divided by 1.8: a 90 px drag
			// grows the header by 50 px.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header branch is checked first: at the top with the header partly out, any move,
			// even upward, changes the header instead of the footer.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，或头部已拉出
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉，或尾部已拉出
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Covers UP, CANCEL and every other action. With a 60 px header content pulled to 75 px,
		// release calls onRefresh and resetHeaderHeight animates 75 to 60.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!refreshing && getHeaderVisibleHeight() > headerContentHeight) {
					refreshing = true;
					setHeaderState(STATE_LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// getCount includes the header and footer, so the last position is the footer row.
			if (getLastVisiblePosition() == getCount() - 1) {
				if (pullLoadEnable && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Events always reach super as well, so normal list scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's current value to the chosen target and requests
		// another frame until the scroll ends.
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(scroller.getCurrY());
			} else {
				setFooterBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private int getHeaderVisibleHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Clamped at 0, so an upward drag can't give a negative height.
		if (height < 0) height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		lp.height = height;
		headerContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The cast drops fractions, so each move adds only whole pixels.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!refreshing) {
			setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
		}
		// 头部变高时列表停在顶部
		setSelection(0);
	}

	/**
	 * 头部收回：刷新中收到内容高度，否则收到0
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) return;
		// A refreshing header at or below its content height is left where it is, so a header at
		// 40 px stays at 40.
		if (refreshing && height <= headerContentHeight) return;
		int finalHeight = refreshing ? headerContentHeight : 0;
		scrollBack = SCROLLBACK_HEADER;
		// Animates from the current height by finalHeight - height: 75 to 60 is a delta of -15
		// over 400 ms.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void setHeaderState(int state) {
		// Returns early when the state is unchanged, so a long drag doesn't reset the arrow and
		// hint on every move.
		if (state == headerState) return;
		if (state == STATE_LOADING) {
			headerArrow.clearAnimation();
			headerArrow.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerArrow.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.INVISIBLE);
			// 箭头朝下表示下拉刷新，朝上表示松开刷新
			headerArrow.setRotation(state == STATE_READY ? 180f : 0f);
			headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		headerState = state;
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) margin = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
		lp.bottomMargin = margin;
		footerContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		setFooterBottomMargin(getFooterBottomMargin() + (int) delta);
		if (!loading) {
			// Ready shows once the margin passes 50 px; during a load the footer keeps its loading
			// display.
			setFooterState(getFooterBottomMargin() > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		if (margin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			// Animates the margin from its current value down to 0.
			scroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Unlike the header, the footer state is not cached, so its views are rewritten on every call.
	 */
	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			footerProgress.setVisibility(View.GONE);
			footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
