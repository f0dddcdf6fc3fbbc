// Stand-in for com.cpoopc.scrollablelayoutlib.ScrollableHelper of a scrollable-header layout library (not served): only
// its ScrollableContainer, by which a page hands out the view that scrolls.
package com.cpoopc.scrollablelayoutlib;

import android.view.View;

public class ScrollableHelper {
	public interface ScrollableContainer {
		View getScrollableView();
	}
}
