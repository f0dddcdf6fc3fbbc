package cn.com.pelrara.publicinspect.home.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A page of the home pager (DownHolderFragment) whose inner list or grid scrolls; the holder
 * reaches that view to hand touch events back to it. Each page reloads its data in RefreshView.
 */
public abstract class ScrollAbleFragment extends Fragment {

    /** The view of this page that scrolls. */
    public abstract View getScrollableView();

    /** Reloads the page's data. */
    public abstract void RefreshView();
}
