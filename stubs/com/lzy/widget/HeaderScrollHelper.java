// Stand-in for com.lzy.widget.HeaderScrollHelper of a header-view-pager library (not served):
// only its ScrollableContainer, by which a page hands out the view that scrolls.
package com.lzy.widget;

import android.view.View;

public class HeaderScrollHelper {
	public interface ScrollableContainer {
		View getScrollableView();
	}
}
