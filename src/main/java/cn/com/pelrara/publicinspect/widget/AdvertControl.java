/*
 * A FrameLayout that pages through caller-supplied views in a ViewPager and overlays a
 * half-transparent bottom strip holding a pin icon, a one-line title and a row of page dots. Three
 * lists (views, titles, pin flags) are matched by page index, and updateFoot reads them for the
 * current page even when the title or flag list is shorter than the page list. A main-looper
 * Handler posts the auto-turn runnable after each interval. Every page selection, page-list
 * replacement, interval change or window attach cancels the pending turn and starts a fresh
 * interval. Clicks on any page pass that page's view to the registered listener.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：每页一个调用方给出的视图，底部一条显示当前页的标题、置顶标记和页码圆点，
 * 每隔interTime毫秒自动翻到下一页。点击页面时把该页视图交给OnUserClickListener。
 * 标题、置顶标记、页面三个列表按下标一一对应。
 */
public class AdvertControl extends FrameLayout {

	private ViewPager pager;
	private LinearLayout footView;
	private ImageView topView;
	private TextView titleView;
	private LinearLayout pointLayout;

	/**
	 * The setters fill these with new ArrayList copies, so later edits to the caller's lists do
	 * not reach the pager.
	 */
	private List<View> headViews = new ArrayList<View>();
	private List<String> viewTexts = new ArrayList<String>();
	private List<Boolean> viewTops = new ArrayList<Boolean>();

	/**
	 * Dot diameter in dp, converted to px in buildPoints, where it is also used as the gap to the
	 * left of each dot.
	 */
	private int pointSize = 5;
	/**
	 * Interval in ms; a value of 0 or less stops auto-turning, because scheduleTurn only posts
	 * when it is positive.
	 */
	private long interTime = 4000;
	private OnUserClickListener userClickListener;
	private AdvertAdapter adapter;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Advances one page and wraps from the last page to the first: with 3 pages, index 2 goes to
	 * (2+1)%3 = 0. The setCurrentItem call also fires onPageSelected, which reschedules;
	 * scheduleTurn removes before posting, so only one turn is ever pending.
	 */
	private final Runnable autoTurn = new Runnable() {
		@Override
		public void run() {
			int count = headViews.size();
			if (count > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
			}
			scheduleTurn();
		}
	};

	/**
	 * One listener shared by all pages. It reads userClickListener at click time, so a listener
	 * set after the pages are shown still receives clicks.
	 */
	private final View.OnClickListener pageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userClickListener != null) {
				userClickListener.OnUserClick(v);
			}
		}
	};

	public AdvertControl(Context context) {
		super(context);
		initView(context);
	}

	public AdvertControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The strip is added after the pager, so it draws over the pager's bottom 35 dp. The title has
	 * width 0 and weight 1, so it takes whatever space the pin and the dots leave.
	 */
	private void initView(Context context) {
		pager = new ViewPager(context);
		addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.HORIZONTAL);
		footView.setGravity(Gravity.CENTER_VERTICAL);
		footView.setBackgroundColor(0x80000000);
		int padding = dip2px(8);
		footView.setPadding(padding, 0, padding, 0);
		FrameLayout.LayoutParams footParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(35));
		footParams.gravity = Gravity.BOTTOM;
		addView(footView, footParams);

		topView = new ImageView(context);
		topView.setVisibility(View.GONE);
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		topParams.rightMargin = dip2px(4);
		footView.addView(topView, topParams);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		footView.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		pointLayout = new LinearLayout(context);
		pointLayout.setOrientation(LinearLayout.HORIZONTAL);
		pointLayout.setGravity(Gravity.CENTER_VERTICAL);
		footView.addView(pointLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		adapter = new AdvertAdapter();
		pager.setAdapter(adapter);
		// Restarting the timer on every selection gives a page swiped by hand a full interval
		// before the next auto-turn.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateFoot(position);
				scheduleTurn();
			}
		});
	}

	/**
	 * Rounds to the nearest pixel: 35 dp at density 1.5 gives 52.5 + 0.5 = 53 px.
	 */
	private int dip2px(float dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 底部标题条高度(dp) */
	public void setFootViewHeight(int dip) {
		ViewGroup.LayoutParams lp = footView.getLayoutParams();
		lp.height = dip2px(dip);
		footView.setLayoutParams(lp);
	}

	/** 轮播图高度(dp) */
	public void setViewHeight(int dip) {
		ViewGroup.LayoutParams lp = pager.getLayoutParams();
		lp.height = dip2px(dip);
		pager.setLayoutParams(lp);
	}

	/** 页码圆点直径(dp) */
	public void setPointSize(int dip) {
		// Rebuilds every dot, because the size is baked into each dot's layout params.
		this.pointSize = dip;
		buildPoints();
	}

	/** 置顶标记图 */
	public void setTopSource(Drawable drawable) {
		topView.setImageDrawable(drawable);
	}

	/** 自动翻页间隔(毫秒) */
	public void setInterTime(long millis) {
		this.interTime = millis;
		scheduleTurn();
	}

	public void setOnUserClickListener(OnUserClickListener listener) {
		this.userClickListener = listener;
	}

	/**
	 * Titles past the page count are never read; pages without a title show an empty string.
	 */
	public void setViewTexts(List<String> texts) {
		viewTexts = new ArrayList<String>(texts);
		updateFoot(pager.getCurrentItem());
	}

	public void setViewTops(List<Boolean> tops) {
		viewTops = new ArrayList<Boolean>(tops);
		updateFoot(pager.getCurrentItem());
	}

	/**
	 * 换一组页面，回到第一页
	 */
	public void setHeadViews(List<View> views) {
		// The adapter is notified first so the pager's count matches the new list before
		// setCurrentItem(0). Dots are then rebuilt for the new count and the timer restarted; an
		// empty list gives no pages, no dots and no timer.
		headViews = new ArrayList<View>(views);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(0, false);
		buildPoints();
		updateFoot(0);
		scheduleTurn();
	}

	/**
	 * Pads with empty strings up to index, so setting index 3 on an empty list gives ["", "", "",
	 * text]; negative indexes are ignored.
	 */
	public void setViewText(int index, String text) {
		if (index < 0) return;
		while (viewTexts.size() <= index) {
			viewTexts.add("");
		}
		viewTexts.set(index, text);
		updateFoot(pager.getCurrentItem());
	}

	/**
	 * Pads with false the same way as setViewText, so pages before index stay unpinned.
	 */
	public void setViewTop(int index, boolean top) {
		if (index < 0) return;
		while (viewTops.size() <= index) {
			viewTops.add(false);
		}
		viewTops.set(index, top);
		updateFoot(pager.getCurrentItem());
	}

	/**
	 * 替换某一页的视图（如图片下载完成后）
	 */
	public void setHeadView(int index, View view) {
		// Out-of-range indexes are ignored. Because getItemPosition returns POSITION_NONE, the
		// notify makes the pager re-instantiate its pages, so the new view appears.
		if (index < 0 || index >= headViews.size()) return;
		headViews.set(index, view);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each dot gets its own GradientDrawable, so updateFoot can recolor dots one by one. The final
	 * updateFoot gives the new dots their colors.
	 */
	private void buildPoints() {
		pointLayout.removeAllViews();
		int size = dip2px(pointSize);
		for (int i = 0; i < headViews.size(); i++) {
			View point = new View(getContext());
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			point.setBackgroundDrawable(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.leftMargin = size;
			pointLayout.addView(point, lp);
		}
		updateFoot(pager.getCurrentItem());
	}

	/**
	 * The pin shows only for a non-null true flag. The dot at position turns white and all others
	 * gray. The cast relies on buildPoints having given every dot a GradientDrawable background.
	 */
	private void updateFoot(int position) {
		titleView.setText(position < viewTexts.size() ? viewTexts.get(position) : "");
		boolean top = position < viewTops.size() && viewTops.get(position) != null && viewTops.get(position);
		topView.setVisibility(top ? View.VISIBLE : View.GONE);
		for (int i = 0; i < pointLayout.getChildCount(); i++) {
			GradientDrawable dot = (GradientDrawable) pointLayout.getChildAt(i).getBackground();
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
		}
	}

	/**
	 * Runs only with more than one page and a positive interval; otherwise it just cancels.
	 */
	private void scheduleTurn() {
		handler.removeCallbacks(autoTurn);
		if (headViews.size() > 1 && interTime > 0) {
			handler.postDelayed(autoTurn, interTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleTurn();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling on detach stops the handler from turning pages of a view that is off screen;
		// onAttachedToWindow restarts it.
		handler.removeCallbacks(autoTurn);
		super.onDetachedFromWindow();
	}

	/**
	 * 点击轮播页的回调，参数为被点的页面视图
	 */
	public interface OnUserClickListener {
		void OnUserClick(View view);
	}

	/**
	 * Reads headViews live, so each replacement of the list is seen on the next
	 * notifyDataSetChanged.
	 */
	private class AdvertAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return headViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adding a view that already has a parent makes addView throw, so any old parent is
			// dropped first.
			View view = headViews.get(position);
			// 同一视图可能还挂在上一组页面里
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			view.setOnClickListener(pageClickListener);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only removes the view from the pager; the view stays in headViews for reuse.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 页面集合整体可能换掉，一律重建
			return POSITION_NONE;
		}
	}
}
