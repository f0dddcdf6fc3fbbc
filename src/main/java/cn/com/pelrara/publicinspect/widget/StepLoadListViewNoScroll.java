/*
 * A vertical layout with a ScrollViewNestedListView that takes the available height and a hidden
 * ProgressBar under it. It asks for more items when the list reaches its last row. The scroll
 * listener starts a StepLoadTask. The task fetches data through StepLoadEvents.LoadAction in the
 * background, and on the UI thread gives the result to DealLoadResult, calling
 * notifyDataSetChanged when that returns true. Nothing loads until setTotalNum sets a positive
 * total. The adapter set on getListView() must be a BaseAdapter, because it is cast to one after a
 * successful load.
 */
package cn.com.pelrara.publicinspect.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class StepLoadListViewNoScroll extends LinearLayout {
    private ListView listView;
    private ProgressBar loadingBar;
    /**
     * A value of -1 or any non-positive total turns loading off.
     */
    private int totalNum = -1;
    boolean loading = false;
    /**
     * The first onScroll callback returns early, so it can never start a load.
     */
    boolean firstScroll = true;
    private StepLoadEvents events;

    public void setListViewOnTouchListener(OnTouchListener listenerOfItem) {
        listView.setOnTouchListener(listenerOfItem);
    }

    public StepLoadListViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public StepLoadListViewNoScroll(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        //初始化ListView
        listView = new ScrollViewNestedListView(context);

        // Weight 1 lets the list fill the height the progress bar leaves free.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        listView.setLayoutParams(lp);
        listView.setCacheColorHint(Color.TRANSPARENT);

        listView.setVerticalScrollBarEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (firstScroll) {
                    firstScroll = false;
                    return;
                }
                // This needs a known total, a shown count different from it, the last row visible
                // and no running task. Example: totalNum 30, 20 items, rows 14 to 19 visible gives
                // 14+6 = 20, so a load starts.
                if (
                        totalNum > 0 &&// 未定义总数，不支持加载
                                totalItemCount != totalNum &&// 数据总数与当前显示不相等
                                firstVisibleItem + visibleItemCount == totalItemCount && // 判断滚动到底部
                                !loading
                        ) {
                    // 相关计算根据设置
                    int currentPage = totalItemCount;
                    // The page passed on is the shown item count plus one, with the page size
                    // fixed at 10. With 20 items, LoadAction(21, 10) is called.
                    int pageSize = 10;
                    new StepLoadTask(currentPage + 1, pageSize).execute(0);
                }
            }
        });
        addView(listView);

        loadingBar = new ProgressBar(context);
        loadingBar.setVisibility(GONE);
        lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingBar.setLayoutParams(lp);

        addView(loadingBar);

        listView.setDivider(null);// null 分割线颜色
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));//,选中ItemColor为透明
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    class StepLoadTask extends AsyncTask<Object, Integer, Object> {

        public StepLoadTask(int currentPage, int pageSize) {
            this.currentPage = currentPage;
            this.pageSize = pageSize;
        }

        private int currentPage = 1;
        private int pageSize = 10;

        @Override
        protected Object doInBackground(Object... params) {
            // LoadAction返回具体实体集合
            return events == null ? null : events.LoadAction(currentPage, pageSize);
        }

        @Override
        protected void onPostExecute(Object result) {
            loadingBar.setVisibility(View.GONE);
            // 处理LoadAction的返回
            boolean flag = false;
            // If no events object is set, the background step returns null and the adapter is not
            // refreshed.
            flag = events == null ? false : events.DealLoadResult(result);
            if (flag) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
            // Reset only after the result is handled, so scroll callbacks during the load are
            // ignored.
            loading = false;
        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread as execute is called, before the background work starts, so the
            // loading check in onScroll blocks a second task immediately.
            loading = true;
            loadingBar.setVisibility(View.VISIBLE);
        }

    }

    // 设置LoadEvent事件;
    public void setStepLoadEvents(StepLoadEvents events) {
        this.events = events;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * 获取一个ListView,按页加载滚动加载时 数据必须覆盖相应方法,直接执行notifyDataSetChanged
     * */
    public interface StepLoadEvents {
        // 根据页码和页大小返回TResult
        Object LoadAction(int currentPage, int pageSize);

        // 返回true do notifyDataSetChanged.否则不执行
        boolean DealLoadResult(Object result);
    }

}
