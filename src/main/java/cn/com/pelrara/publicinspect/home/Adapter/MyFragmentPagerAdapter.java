/*
 * Supplies a ViewPager with pages from a caller-supplied list of ScrollAbleFragment and tab titles
 * from a parallel list of strings, both indexed by the same position. The page count comes only
 * from the fragment list, so titles needs at least as many entries.
 */
package cn.com.pelrara.publicinspect.home.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.com.pelrara.publicinspect.home.fragment.ScrollAbleFragment;

import java.util.List;

/***********************************************************************
 * Module:  MyFragmentPagerAdapter.java
 * Description:  FragmentPagerAdapter 适配已分页的Fragment（在ViewPager中使用的）
 ***********************************************************************/
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<ScrollAbleFragment> fragments;
    private List<String> titles;
    public MyFragmentPagerAdapter(FragmentManager fm, List<ScrollAbleFragment> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * 返回相应位置的Fragment对象
     *
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than building one; FragmentPagerAdapter asks for it
        // only when no fragment exists yet for the position.
        return fragments.get(position);
    }

    /**
     * 返回页面总数
     *
     * @return
     */
    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {//设置标题
        return  titles.get(position);
    }
}
