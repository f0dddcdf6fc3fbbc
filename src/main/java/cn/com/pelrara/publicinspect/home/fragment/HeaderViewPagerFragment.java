/*
 * Abstract Fragment with no members of its own, only declaring
 * HeaderScrollHelper.ScrollableContainer for subclasses.
 */
package cn.com.pelrara.publicinspect.home.fragment;

import android.support.v4.app.Fragment;

import com.lzy.widget.HeaderScrollHelper;

public abstract class HeaderViewPagerFragment extends Fragment implements HeaderScrollHelper.ScrollableContainer{
}
