/*
 * Shows a list of news items on a scrollable home tab, filtered by a news type id that defaults to
 * 1. RefreshView empties the list at once, then runs an AsyncTask that loads up to 10 items from
 * the local database or from the server depending on SysConfig.isDBdata(), and on the UI thread
 * passes the outcome to the adapter.
 */
package cn.com.pelrara.publicinspect.home.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeNewsBO;
import cn.com.pelrara.publicinspect.home.HomeNewsDAO;
import cn.com.pelrara.publicinspect.home.NewsListAdapter;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import com.scrollablelayout.ScrollableHelper;

import java.util.ArrayList;
import java.util.Hashtable;

/***********************************************************************
 * Module:  HomeWorkStatusFragment.java
 ***********************************************************************/

public class HomeWorkStatusFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer {
    private ListView listView;
    private  ArrayList<HomeNewsBO> news=new ArrayList<HomeNewsBO>();
    private int newsTypeId=1;
    private NewsListAdapter adapter;
    private AsyncTask<Void,Void,Hashtable<String ,Object>> task;
    /**
     * Returns this so it can be chained after newInstance; the id is read when the background load
     * runs, so it must be set before RefreshView.
     */
    public HomeWorkStatusFragment setNewsTypeID(int typeID){
        newsTypeId=typeID;
        return this;
    }

    public static HomeWorkStatusFragment newInstance(){
        return new HomeWorkStatusFragment();
    }

    @Override
    public void RefreshView() {
        // Clearing first means the list shows empty while the load is in progress.
        news.clear();
        adapter.notifyDataSetChanged();
        task = new AsyncTask<Void, Void, Hashtable<String, Object>>() {

            protected Hashtable<String, Object> doInBackground(Void[] voids) {
                return loadNews(voids);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Hashtable<String, Object> result) {
                showNews(result);
            }

            protected Hashtable<String, Object> loadNews(Void[] voids) {
                // The database path ignores newsTypeId; only the server path filters by it.
                return SysConfig.isDBdata() ?
                        new HomeNewsDAO().getLearNews( 10):
                        new HomeNewsDAO().getNewsFromServivce(1,10,newsTypeId);
            }

            protected void showNews(Hashtable<String, Object> result) {
                // The old list is cleared again, so a failed load leaves the list empty rather
                // than showing earlier items.
                news.clear();
                // Unboxing requires the map to hold a Boolean under bPass.
                if ((Boolean) result.get("bPass")) {

                    ArrayList<HomeNewsBO> newsList = (ArrayList<HomeNewsBO>) result.get("result");
                    // The cache write happens before the null and size check, so it receives the
                    // list even when it is empty or null.
                    HomeNewsDAO.writeTimesCache(newsList);
                    if (newsList != null && newsList.size() > 0) {
                        news = (ArrayList<HomeNewsBO>) newsList.clone();
                    }
                }
                // Needed because news may now be a different list object from the one the adapter
                // held.
                adapter.setListData(news);
                adapter.notifyDataSetChanged();

            }
        };
        task.execute();
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View retView= inflater.inflate(R.layout.home_fragment_workstatus,container,false);
        listView = (ListView) retView.findViewById(R.id.home_news_list);
        // A transparent divider with 1dp height leaves a thin gap between rows.
        listView.setDivider(new ColorDrawable(0x00000000));
        listView.setDividerHeight(PublicInspectApp.dip2px(1));

        news=new ArrayList<HomeNewsBO>();
        adapter=new NewsListAdapter(getActivity(),true);
        adapter.setListData(news);
        listView.setAdapter(adapter);
        RefreshView();
        return retView;
    }
}
