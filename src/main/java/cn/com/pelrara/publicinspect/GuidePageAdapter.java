/*
 * Pages through a fixed list of prebuilt views, using each view itself as the page key and
 * attaching it to or detaching it from the pager container as it comes into or leaves range.
 */
package cn.com.pelrara.publicinspect;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页的翻页适配器：每页是一个已建好的视图。
 */
public class GuidePageAdapter extends PagerAdapter {

	private List<? extends View> pageViews;

	public GuidePageAdapter(List<? extends View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the view, so identity is the match test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		// The same view instance is added each time its page is recreated; it must already be
		// detached, which destroyItem ensures.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only removes the view from the container; the view stays in the list for reuse.
		container.removeView((View) object);
	}
}
