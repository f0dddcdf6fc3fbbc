// Stand-in for com.scrollablelayout.ScrollableHelper of a scrollable-header layout library (not served): only
// its ScrollableContainer, by which a page hands out the view that scrolls.
package com.scrollablelayout;

import android.view.View;

public class ScrollableHelper {
	public interface ScrollableContainer {
		View getScrollableView();
	}
}
