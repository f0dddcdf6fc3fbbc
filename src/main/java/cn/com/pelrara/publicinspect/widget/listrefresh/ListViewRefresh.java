/*
 * ListView that adds a pull-down header and an optional pull-up footer. onTouchEvent turns
 * vertical drags, scaled by 0.7, into header or footer height changes. On release it either starts
 * an AsyncTask that calls the registered ILoadEvents or animates the view back with a Scroller
 * that computeScroll drives. The header refreshes and stores its last-update time in the default
 * SharedPreferences under a suffix-specific key; after setPullDownLoadMoreEvents it loads more
 * from the top instead. totalNum and hasLoadNum decide whether the footer is visible and whether
 * more can be loaded, and callers keep them current with setTotalNum.
 */
package cn.com.pelrara.publicinspect.widget.listrefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;

/**
 * listview的下拉刷新、上拉加载处理逻辑
 */
public class ListViewRefresh extends ListView {
	
	private SharedPreferences prefs;
	
	/**
	 * scrollTarget picks what computeScroll resizes: 0 is the header and 1 is the footer.
	 */
	private int 
		scrollTarget = 0, 
		touchSlop;
	
	private HeaderView 
		headerView = null;    //刷新的布局
	
	private RelativeLayout 
		headerContent = null; //刷新的布局
	
	/**
	 * Natural height of the header content, measured after the first layout; a pull taller than
	 * this arms a refresh.
	 */
	private int 
		headerContentHeight = 0;
	
	private FooterView 
		footerView = null;    // 上拉加载的布局
	
	private RelativeLayout 
		footerContent = null; //上拉加载的内容布局
	
	private int 
		footerContentHeight = 0;
	
	private Scroller 
		scroller = null;
	
	private float 
		lastTouchY = 0;
	
	private int 
		hasLoadNum = 0,       //已加载的个数
		totalNum = 0;         //要加载的总个数
	
	private ILoadEvents 
		refreshEvents = null; //下拉刷新处理事件接口
	
	private RefreshTask 
		refreshTask = null;   //下拉刷新线程
	
	private ILoadEvents  
		loadMoreEvents = null;//上拉加载处理事件接口
	
	private IInterceptor  
		interceptor = null;   //拦截器
	
	private LoadMoreTask
		loadTask = null;      //上拉加载线程
	
	private long 
		lastUpdatedTime;      //最终一次刷新时间
	
	private String
		// 默认的key
		updateKeySuffix = "-1";
	
	private final String
		updatedTimeKeyPrefix = "updated_time";
	
	private boolean 
		pullDownRefresh = true,
		loadEnabled = false;
	
	public ListViewRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ListViewRefresh(Context context) {
		this(context, null, 0);
	}

	public ListViewRefresh(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initView(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(pullDownRefresh){
			// Runs during construction, before setRefreshEvents, so this read always uses the
			// default suffix "-1". setRefreshEvents reads it again for a later suffix.
			lastUpdatedTime = prefs.getLong(getPrfKey(), -1);
		}
		
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		//初始化头
		initHeader(getContext());
	}

	/**
	 * 设置刷新处理事件接口
	 * @param refreshEvents   下拉刷新接口实现处理类
	 * @param updateKeySuffix 更新时间的key的后缀，设置后key将变成 updatedTimeKeyPrefix + "_" + updateKeySuffix
	 */
	public void setRefreshEvents(ILoadEvents refreshEvents, String updateKeySuffix) {
		this.refreshEvents = refreshEvents;
		this.updateKeySuffix = updateKeySuffix;
		if(pullDownRefresh){
			lastUpdatedTime = prefs.getLong(getPrfKey(), -1);
		}
	}
	
	/**
	 * 下拉时加载更多，不再下拉刷新
	 * @param refreshEvents   加载更多接口实现处理类
	 */
	public void setPullDownLoadMoreEvents( ILoadEvents refreshEvents ) {
		this.refreshEvents = refreshEvents;
		this.pullDownRefresh = false;
		// Relies on headerView already existing, which every constructor ensures through initView.
		headerView.setIsPullDownRefresh( pullDownRefresh );
	}
	
	/**
	 * 设置加载更多处理事件接口
	 * @param loadMoreEvents  上拉加载接口实现处理类
	 */
	public void setLoadMoreEvents(ILoadEvents loadMoreEvents) {
		this.loadMoreEvents = loadMoreEvents;
		// Each call with a non-null handler builds a new FooterView and adds it below the rows.
		if (this.loadMoreEvents != null) {
			//初始化尾
			initFooter(getContext());
		}
	}
	
	/**
	 * 设置要处理的总记录数
	 * @param totalNum    总记录数
	 */
	public void setTotalNum(int totalNum) {
		this.setTotalNum( totalNum, this.hasLoadNum );
	}
	
	/**
	 * 设置目前已加载记录数
	 * @param hasLoadNum 已加载记录数
	 */
	public void setHasLoadNum(int hasLoadNum) {
		this.setTotalNum( this.totalNum, hasLoadNum);
	}
	
	/**
	 * Normalizes the counts: a negative loaded count becomes 0, and the total never falls below
	 * the loaded count. For example, (5, 8) stores total 8 and loaded 8; that counts as all
	 * loaded, so the footer is hidden.
	 */
	public void setTotalNum(int totalNum, int hasLoadNum){
		this.totalNum = totalNum;
		this.hasLoadNum = hasLoadNum;
		if (this.hasLoadNum < 0) this.hasLoadNum = 0;
		if (this.totalNum < this.hasLoadNum) 
			this.totalNum = this.hasLoadNum;
		
		updateFooterVisibility();
	}
	
	/**
	 * 获取应该要处理的总记录数
	 * @return
	 */
	public int getTotalNum() {
		return totalNum;
	}
	
	/**
	 * 获取已经处理的记录数
	 * @return
	 */
	public int getHasLoadNum() {
		return hasLoadNum;
	}
	
	/**
	 * 更新上拉加载更多的View是否显示
	 */
	private void updateFooterVisibility() {
		//加载尾显示
		if (footerView != null) {
			//加载完成并且总数不为0，则尾不显示
			if (isAllLoadedNonEmpty()) {
				footerView.setVisibility(View.GONE);
			} else {
				footerView.setVisibility(View.VISIBLE);
			}
			
			// 只要没数据，尾就改成无数据了
			if (isTotalEmpty()) {
				footerView.setFooterState(LoadState.NODATA);
			}
		}
	}
	
	/**
	 * 是否加载完，并且有数据
	 * @return
	 */
	private boolean isAllLoadedNonEmpty() {
		return !isTotalEmpty() && totalNum <= hasLoadNum;
	}
	
	/**
	 * 是否加载完了所有的
	 * @return
	 */
	public boolean isHasLoadedAll() {
		// Unlike isAllLoadedNonEmpty, this is also true when the total is 0 or less.
		return totalNum <= 0 || totalNum <= hasLoadNum;
	}
	
	/**
	 * 需要加载的总数是否为0
	 * @return
	 */
	private boolean isTotalEmpty() {
		return totalNum <= 0;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = ev.getY();
			break;
			
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves down.
				final float f = ev.getY() - lastTouchY;
				
				// lastTouchY is not updated on this return, so small moves add up until their sum
				// passes the slop; returning false also skips ListView's own handling of that
				// move.
				if(Math.abs( f ) < touchSlop)
					return false;
				
				lastTouchY = ev.getY();
				
				// The 0.7 factor makes the view trail the finger: a 20 px drag grows it by 14 px.
				// The footer grows on upward drags, where f is negative, hence the sign flip.
				if (canRefresh(f)) {
					//刷新
					moveHeader(f*0.7f);
				} else if(canLoadMore(f)){
					//加载更多
					moveFooter(-f*0.7f);
				}
			break;
				
			case MotionEvent.ACTION_UP:
				// Passing 0 makes the check depend only on whether the header is already pulled
				// out.
				if (canRefresh(0f)) {//当前处于刷新页
					if (headerView.getCurrentState() != LoadState.LOADING 
							&& (headerView.getHeaderHeight() > headerContentHeight || !pullDownRefresh )) {
						headerView.setHeaderState(LoadState.LOADING);
						startRefresh();
					}
					// Runs even when no load starts, so a short pull collapses; a LOADING header
					// settles at its content height.
					scrollHeaderBack();
				} else if (canLoadMore(0f)) {//当前处于加载更多页
					if (footerView != null && footerView.getCurrentState() != LoadState.LOADING
							&& footerView.getFooterHeight() > footerContentHeight) {
						footerView.setFooterState(LoadState.LOADING);
						startLoad();
					}
					scrollFooterBack();
				}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				headerView.setHeaderHeight(scroller.getCurrY());
			} else if (scrollTarget == 1) {
				if (footerView != null) {
					footerView.setFooterHeight(scroller.getCurrY());
				}
			}
		}
		super.computeScroll();
	}
	
	private boolean canRefresh(float f) {
		// Requires the first visible position to be 0, where the header sits. It also needs either
		// a downward drag or an already open header, so an upward drag can shrink an open header.
		return canPullRefresh() && getFirstVisiblePosition() == 0
				&& (f > 0 || headerView.getHeaderHeight() > 0);
	}
	
	private boolean canLoadMore(float f) {
		// Position 0 is the header and the loaded rows follow, so with hasLoadNum rows the footer
		// sits at hasLoadNum + 1; this assumes the adapter count equals hasLoadNum.
		return footerView != null 
				&& footerView.getCurrentState() != LoadState.NODATA 
				&& canPullLoadMore()
				&& getLastVisiblePosition() == hasLoadNum + 1
				&& (f < 0 || footerView.getFooterHeight() > 0);
	}
	
	/**
	 * 是否能执行下拉刷新操作
	 */
	private boolean canPullRefresh() {
		//尾部不存在，或处于普通状态或无数据状态
		boolean 
			isState = footerView == null 
				|| footerView.getCurrentState() == LoadState.NORMAL 
				|| footerView.getCurrentState() == LoadState.NODATA;
		
		//有下拉刷新接口实现
		boolean 
			isIntf = refreshEvents != null;
		
		//已加载完所有数据且仅下拉加载更多
		boolean 
			isTotal = isAllLoadedNonEmpty()
				&& !pullDownRefresh;
		
		// Besides returning false, this hides the header when no refresh handler is set.
		if (isState && isIntf && !isTotal){
			return true;
		} else{ 
			if(!isIntf) {
				headerView.setVisibility(View.GONE);
			} 
			return false;
		}
	}
	
	/**
	 * 是否能够执行上拉加载处理
	 * @return
	 */
	private boolean canPullLoadMore() {
		// Nothing can load without a footer or with an empty total. Loading also waits while the
		// header is not NORMAL, so a refresh and a load-more cannot run at the same time.
		if (footerView != null && !isTotalEmpty()) {
			// 未加载完&&头部处于普通状态&&有加载更多接口
			boolean
				isTotal = !isAllLoadedNonEmpty(),
				
				isRefresh = headerView.getCurrentState() == LoadState.NORMAL,
				
				isIntf = loadMoreEvents != null;
			
			if (isTotal && isRefresh && isIntf) {
				return true;
			} else if(!isIntf){
				footerView.setVisibility(View.GONE);
			}
		}
		
		return false;
	}
	
	public void stopRefreshOrLoad() {
		if (refreshTask != null)
			refreshTask.cancel(true);
		finishRefresh();
	}
	
	private void finishRefresh() {
		// The timestamp is taken even when the header is not loading; it is persisted only for a
		// finished load in pull-down-refresh mode.
		lastUpdatedTime = System.currentTimeMillis();
		if (headerView.getCurrentState() == LoadState.LOADING) {
			headerView.setHeaderState(LoadState.NORMAL);
			if(pullDownRefresh)
			prefs.edit().putLong(getPrfKey(), lastUpdatedTime).commit();
			scrollHeaderBack();
		}
	}
	
	private String getPrfKey() {
		// For example, the suffix "news" gives "updated_time_news", and with the default suffix
		// the key ends in "_-1".
		return this.updatedTimeKeyPrefix + "_" + this.updateKeySuffix;
	}
	
	/**
	 * 初始化头数据
	 * @param context
	 */
	private void initHeader(Context context) {
		//获取刷新的布局
		headerView = new HeaderView(context);
		
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.header_content);
		addHeaderView(headerView, null, false);
		
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Measured once: the listener removes itself, so later layouts do not
						// change the threshold.
						headerContentHeight = headerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}
	
	/**
	 * 移动头部
	 * @param deltaY 移动的步长
	 */
	private void moveHeader(float deltaY) {

		// The new height is the laid-out height plus the scaled delta. The checks below read the
		// laid-out height again, which may not reflect this call until the next layout.
		headerView.setHeaderHeight((int)(headerView.getHeaderHeight() + deltaY));

		if (headerView.getCurrentState() != LoadState.LOADING) {
			
			if(pullDownRefresh){
				if (headerView.getHeaderHeight() > headerContentHeight) {
					headerView.setHeaderState(LoadState.WILL_RELEASE);
				} else {
					headerView.setHeaderState(LoadState.NORMAL);
				}
			}else{
				//仅下拉加载更多时，头部一拉出即可释放加载
				if(headerView.getHeaderHeight() > 0){
					headerView.setHeaderState(LoadState.WILL_RELEASE);
				}else{
					headerView.setHeaderState(LoadState.NORMAL);
				}
			}
		}

		// Keeps the list pinned at the top while the header grows.
		setSelection(0);
	}
	
	/**
	 * 下拉刷新头部滑动到不可见
	 */
	private void scrollHeaderBack() {
		// Updates the relative-time text on every collapse, using the time from finishRefresh or
		// the one read from preferences.
		headerView.refreshUpdatedAtValue(lastUpdatedTime);
		int height = headerView.getHeaderHeight();
		if (height == 0)return;
		int finalHeight = 0;
		// For example, with height 300, content 120 and state LOADING, the header animates from
		// 300 to 120 and the loading header stays visible. A NORMAL header collapses to 0, and a
		// LOADING header at or below 120 stays where it is.
		if (height > headerContentHeight && headerView.getCurrentState() != LoadState.NORMAL) {
			finalHeight = headerContentHeight;
		} else if (headerView.getCurrentState() == LoadState.LOADING){
			return;
		}

		scrollTarget = 0;
		// The Scroller moves y from the current height by the difference over 250 ms with
		// deceleration; computeScroll applies each step to the view chosen by scrollTarget.
		scroller.startScroll(0, height, 0, finalHeight - height, 250);
		invalidate();
	}
	
	public void stopLoad() {
		if (loadTask != null) loadTask.cancel(true);
		finishLoad();
	}
	
	private void finishLoad() {
		if (footerView != null && footerView.getCurrentState() == LoadState.LOADING) {
			footerView.setFooterState(LoadState.NORMAL);
			scrollFooterBack();
		}
	}
	
	/**
	 * 初始化尾
	 * @param context
	 */
	private void initFooter(Context context) {
		footerView = new FooterView(context);
		footerContent = (RelativeLayout) footerView.findViewById(R.id.footer_content);
		addFooterView(footerView, null, false);
		footerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						footerContentHeight = footerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
		});
		// Hidden until updateFooterVisibility decides from the counts.
		footerView.setVisibility(GONE);
	}
	
	/**
	 * 移动尾部
	 * @param deltaY 移动的步长
	 */
	private void moveFooter(float deltaY) {	
		
		if(footerView == null)
			return; 
		
		footerView.setFooterHeight( (int)( footerView.getFooterHeight() + deltaY ) );

		if (footerView.getCurrentState() != LoadState.LOADING) {
			// Same threshold rule as the header: pulling past the natural content height arms a
			// load, and shrinking back below it disarms it.
			if (footerView.getFooterHeight() > footerContentHeight) {
				footerView.setFooterState(LoadState.WILL_RELEASE);
			} else {
				footerView.setFooterState(LoadState.NORMAL);
			}
		}
	}
	
	/**
	 * 开始刷新
	 */
	private void startRefresh() {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				refreshTask = new RefreshTask();
				refreshTask.execute();
			}
		};
		
		// An interceptor that returns true takes the runnable and decides when, or whether, to
		// start the task; otherwise the refresh starts at once.
		if(interceptor == null || !interceptor.isIntercept(r)){
			r.run();
		}
	}
	
	/**
	 * 设置拦截器
	 * @param interceptor
	 */
	public void setInterceptor(IInterceptor interceptor){
		this.interceptor = interceptor;
	}
	
	/**
	 * 开始加载更多
	 */
	private void startLoad() {
		loadTask = new LoadMoreTask();
		loadTask.execute();
	}
	
	/**
	 * 上拉加载尾部滑动到不可见
	 */
	private void scrollFooterBack() {
		if (footerView != null) {
			int height = footerView.getFooterHeight();
			if (height == 0)
			return;
			int finalHeight = 0;
			if (height > footerContentHeight && footerView.getCurrentState() != LoadState.NORMAL) {
				finalHeight = footerContentHeight;
			} else if (footerView.getCurrentState() == LoadState.LOADING) {
				return;
			}
			scrollTarget = 1;
			scroller.startScroll(0, height, 0, finalHeight - height, 250);
			invalidate();
		}
	}
	
	/**
	 * 下拉刷新线程
	 *
	 */
	class RefreshTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if (refreshEvents != null) {
				// Runs off the UI thread and asks for a page of 10 starting at the loaded count.
				return refreshEvents.LoadAction(hasLoadNum, 10);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (refreshEvents != null) {
				refreshEvents.DealLoadResult(result);
			}
			// Cancelling the already finished task has no effect; the call resets the header to
			// NORMAL and stores the refresh time.
			stopRefreshOrLoad();
		}
	}
	
	/**
	 * 上拉加载线程
	 *
	 */
	class LoadMoreTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if (loadMoreEvents != null) {
				return loadMoreEvents.LoadAction(hasLoadNum, 10);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {			
			boolean refreshAdapter = false;
			if(loadMoreEvents != null){
				refreshAdapter = loadMoreEvents.DealLoadResult(result);
			}
			
			if(refreshAdapter) {
				// ListView wraps its adapter in HeaderViewListAdapter once header or footer views
				// exist, so it is unwrapped before notifying. The cast expects a BaseAdapter, and
				// any failure is only logged.
				try{
					ListAdapter adapter = getAdapter();
					if (adapter instanceof HeaderViewListAdapter)
						adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
					((BaseAdapter)adapter).notifyDataSetChanged();
				}catch(Exception ex){
					Logger.error("[ListViewRefresh]", "异常！", ex);
				}
			}
			
			// Returns the footer to NORMAL and collapses it whether or not the adapter was
			// notified.
			finishLoad();
		}
	}
}
