/*
 * Builds the home screen's tabbed pager: four scrollable fragments paired by index with four tab
 * titles, driven by a PagerSlidingTabStrip. Both the strip and the pager record the selected index
 * in currentPage. Whenever a page is selected, that fragment's scrollable view gets a touch
 * listener that lets ancestor views intercept touches again, so an outer container can take over
 * vertical drags. The fragment list is rebuilt on every onCreateView and is public, so outside
 * code sees the list from the latest view.
 */
package cn.com.pelrara.publicinspect.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.Adapter.MyFragmentPagerAdapter;
import cn.com.pelrara.publicinspect.home.fragment.HomeCaseFragment;
import cn.com.pelrara.publicinspect.home.fragment.HomeOfficeContactFragment;
import cn.com.pelrara.publicinspect.home.fragment.HomeSurvyFragment;
import cn.com.pelrara.publicinspect.home.fragment.HomeWorkStatusFragment;
import cn.com.pelrara.publicinspect.home.fragment.ScrollAbleFragment;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页面上下滑动页
 */
public class DownHolderFragment extends Fragment {
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    public List<ScrollAbleFragment> fragments;
    private int currentPage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downholder,container,false);
        // Order here must match tabNames below, because the adapter pairs fragment i with title i.
        fragments = new ArrayList<>();
        fragments.add(HomeWorkStatusFragment.newInstance());
        fragments.add(HomeCaseFragment.newInstance());
        fragments.add(HomeSurvyFragment.newInstance());
        fragments.add(HomeOfficeContactFragment.newInstance());
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.v2_home_tabs);
        pager = (ViewPager) view.findViewById(R.id.v2_home_viewPager);
        List<String> tabNames = new ArrayList<>();
        tabNames.add("工作动态");
        tabNames.add("我的案件");
        tabNames.add("城事调查");
        tabNames.add("联系我们");
        pager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments, tabNames));
        tabs.setViewPager(pager);
        // Zero side padding packs the four tabs without extra spacing.
        tabs.setTabPaddingLeftRight(0);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // The listener is attached only on a page change, so the first page gets one only
                // after it is selected again; getScrollableView must be non-null by then.
                fragments.get(position).getScrollableView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Clearing the disallow flag lets the parent intercept this gesture, and
                        // returning false lets the view still handle the touch itself.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }
}
