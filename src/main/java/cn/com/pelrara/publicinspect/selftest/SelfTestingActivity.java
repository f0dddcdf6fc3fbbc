/*
 * Runs connectivity self-tests in the background and lists their results. onCreate starts a
 * SelfTestingTask, which walks a network tester and two server testers through an iterator and
 * appends each non-empty result map to the shared results list. onPostExecute then hides the
 * progress bar and attaches a SelfTestingAdapter, which reads that same list. Each result map
 * becomes one list entry: two of its keys fill the entry's titles, and every key except "服务器地址"
 * becomes a name/value row in a table. The task is cancelled in onDestroy if it is still running.
 */
package cn.com.pelrara.publicinspect.selftest;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.AppSetting;
import cn.com.pelrara.publicinspect.util.config.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelfTestingActivity extends ListActivity
{

    private ProgressBar progressBar;
    private SelfTestingTask loadTask;
    private SelfTestingAdapter adapter;
    /**
     * Written only by the background task and read only by the adapter, which is not created until
     * onPostExecute, so the list is complete before any view reads it.
     */
    private ArrayList<HashMap> results = new ArrayList<HashMap>();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selftesting_list);

        // Called after setContentView because it looks up the title view in the inflated layout.
        setTitleBackgroundColor();

        getListView().setDivider(null);

        ((Button) findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.update_progress_bar);

        loadTask = new SelfTestingTask();
        loadTask.execute();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Only a task in RUNNING status is cancelled; cancel(true) also interrupts the worker
        // thread, and AsyncTask then calls onCancelled instead of onPostExecute, so the adapter is
        // never attached to a destroyed activity.
        if (loadTask != null && !loadTask.isCancelled()
                && loadTask.getStatus().equals(AsyncTask.Status.RUNNING))
        {
            loadTask.cancel(true);
        }

    }

    class SelfTestingTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object... params)
        {
            return this.runTests(params);
        }

        /**
         * Always returns 1, and onPostExecute does not use that value. An exception from any
         * tester is logged and ends the loop, keeping the results gathered before it, so a failure
         * in the network test, which runs first, leaves the list empty.
         */
        protected Integer runTests(Object... params)
        {
            try
            {
                // Tests run in insertion order: network first, then the Pelrara server (true), then
                // the local server (false).
                ConcreteAggregate testorAggregate = new ConcreteAggregate();
                Testor networkTesor = new NetworkTestor(
                        SelfTestingActivity.this);
                testorAggregate.set(networkTesor);
                Testor pelraraServiceTestor = new ServiceTestor(true);
                testorAggregate.set(pelraraServiceTestor);
                Testor serverTestor = new ServiceTestor(false);
                testorAggregate.set(serverTestor);
                TestorIterator itor = new ConcreteIterator(testorAggregate);

                itor.first();
                while (!itor.isDone())
                {
                    Testor testor = itor.currentItem();
                    HashMap map = testor.doTest();
                    // A null or empty map from a tester is dropped, so that tester gets no entry
                    // in the list.
                    if (map != null && map.size() != 0)
                    {
                        results.add(map);
                        Logger.debug("[SelfTestingActivity]", "add");
                        Logger.info("[SelfTestingActivity]", "add");
                    }

                    itor.next();
                }

            }
            catch (Exception e)
            {
                Logger.error("[SelfTestingActivity]", "SelfTestingAsyncTask", e);
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            progressBar.setVisibility(View.GONE);

            // The adapter is built here, on the UI thread, after all tests have finished; until
            // then the list has no adapter.
            adapter = new SelfTestingAdapter(SelfTestingActivity.this);
            SelfTestingActivity.this.setListAdapter(adapter);
            adapter.notifyDataSetChanged();

        }
    }

    public class SelfTestingAdapter extends BaseAdapter
    {
        private Context context;

        public SelfTestingAdapter(Context ctx)
        {
            context = ctx;
        }

        @Override
        public int getCount()
        {
            return results.size();
        }

        @Override
        public Object getItem(int position)
        {
            return results.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parentViewGroup)
        {
            // Reuses a recycled row view when one is offered and inflates the item layout only
            // when none is.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.selftesting_result_item,
                        parentViewGroup, false);
            }
            HashMap result = results.get(position);
            TextView tvTitle1 = (TextView) convertView.findViewById(R.id.selftesting_result_item_tvTitle_1);
            TextView tvTitle2 = (TextView) convertView.findViewById(R.id.selftesting_result_item_tvTitle_2);
            TableLayout llyt = (TableLayout) convertView.findViewById(R.id.selftesting_result_item_llytContent);
            tvTitle1.setText((CharSequence) result.get("检测对象"));
            tvTitle2.setText((CharSequence) result.get("状态"));

            // A recycled view may still hold the rows of another result, so the table is emptied
            // before it is filled again.
            llyt.removeAllViews();
            fillRows(llyt, result);

            return convertView;
        }

        /**
         * Adds one table row per map entry, in the map's iteration order, skipping the "服务器地址"
         * entry. Values are spaced after each ":" and ".", so "1.2:3" shows as "1. 2: 3". The
         * "检测对象" row is put at the top when rows already exist, and every other row goes at the
         * end. Returns the same table it was given.
         */
        private View fillRows(TableLayout tableLayout,
                HashMap<String, String> map)
        {
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, String> entry = it.next();
                String tag = entry.getKey();
                if (tag.equalsIgnoreCase("服务器地址") == false)
                {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    TableRow tr = (TableRow) inflater.inflate(R.layout.selftesting_result_table_row, null, false);
                    TextView tvName = (TextView) tr.findViewById(R.id.selftesting_result_row_tv1);
                    TextView tvValue = (TextView) tr.findViewById(R.id.selftesting_result_row_tv2);
                    String value = entry.getValue();
                    tvName.setText(tag+":");
                    String tmpFormate = value.replace(":", ": ").replace(".",
                            ". ");
                    String formateValue = value.replace(":", ": ").replace(".",
                            ". ");
    
                    if (tag.equalsIgnoreCase("服务器地址"))
                    {
                        Logger.info("[SelfTestingActivity]", tag+":"+tmpFormate);
                        int i = tmpFormate.lastIndexOf("/");
    
                        if (i >= 0 && i < tmpFormate.length() - 1)
                        {
                            String urlRemovePort = tmpFormate.substring(i + 1,
                                    tmpFormate.length());
                            if (!urlRemovePort.contains("."))
                            {
                                formateValue = urlRemovePort;
                            }
                        }
                    }
    
                    tvValue.setText(formateValue);
                    if (tag.equalsIgnoreCase("检测对象")
                            && tableLayout.getChildCount() > 0)
                    {
                        tableLayout.addView(tr, 0);
                    }
                    else if(tag.equalsIgnoreCase("状态") && tableLayout.getChildCount()>1){
                        tableLayout.addView(tr);
                    }
                    else
                    {
                        tableLayout.addView(tr);
                    }
                }
            }
            return tableLayout;
        }

    }

    /**
     * Skips tinting when the stored theme index is negative; otherwise the first column of that
     * row in ThemeUtils.themeColorArr is used as a color resource id for the page title, which is
     * left alone if the layout has none.
     */
    public void setTitleBackgroundColor()
    {
        // 获取主题
        if (AppSetting.getThemeColor() < 0)
            return;
        int themeId = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
        View pageTitle = findViewById(R.id.page_title);
        if (pageTitle != null)
            pageTitle.setBackgroundColor(getResources().getColor(themeId));
    }
}
