/*
 * Shows the service windows for one category chosen in FWCKActivity. onCreate binds the ListView,
 * then reads the "type" extra, uses it as the title and starts GetServiceWindowTask. That task
 * maps the label to a FWCKDAO call off the main thread. Back on the main thread, it appends the
 * results to items and installs a FWCKItemAdapter for the same type.
 */
package cn.com.pelrara.publicinspect.ningbo.fwck;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.R;

import java.util.ArrayList;
import java.util.List;

public class FWCKItemListActivity extends Activity {
    private TextView titleView;
    private Button backButton;
    private ListView listView;
    private String type;
    private FWCKItemAdapter adapter;
    /**
     * Accumulates results: onPostExecute appends to this list rather than replacing it.
     */
    private List<FWCKItemBO> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fwck_item_list);
        initListView();
        loadData();
    }

    /**
     * Without an intent nothing is fetched and the list gets no adapter. Otherwise the type label
     * becomes the title and is handed to the task.
     */
    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
            buildTitle(type, true, "");
            new GetServiceWindowTask().execute(type);
        }
    }


    private void initListView() {
        listView = (ListView) findViewById(R.id.service_List);
    }

    public void buildTitle(String title, boolean hasLeftButton, String leftTitle) {
        buildTitle(title, hasLeftButton, leftTitle, null);
    }

    /**
     * With hasLeftButton true, the back button shows leftTitle and runs leftListener, or finishes
     * this activity when no listener is given; with false it is hidden. The views are looked up
     * here, so this must run after setContentView.
     */
    public void buildTitle(String title, boolean hasLeftButton, String leftTitle,
                           View.OnClickListener leftListener) {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.backButton);

        titleView.setText(title);
        if (hasLeftButton == true) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setText(leftTitle);
            if (leftListener != null) {
                backButton.setOnClickListener(leftListener);
            } else {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FWCKItemListActivity.this.finish();
                    }
                });
            }
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the network request in the background, then builds the adapter on the main thread in
     * onPostExecute.
     */
    public class GetServiceWindowTask extends AsyncTask<String, Integer, List<FWCKItemBO>> {
        @Override
        protected List<FWCKItemBO> doInBackground(String... params) {
            List<FWCKItemBO> list = null;
            switch (type) {
                case FWCKActivity.TYPE_XZSP:
                    list = FWCKDAO.getServiceWindow(1);
                    break;
                case FWCKActivity.TYPE_GSYY:
                    list = FWCKDAO.getServiceWindow(2);
                    break;
                case FWCKActivity.TYPE_SLSX:
                    list = FWCKDAO.getServiceCaseWindow();
                    break;
                case FWCKActivity.TYPE_WFTC:
                    list = FWCKDAO.getServiceWindow(3);
                    break;
                case FWCKActivity.TYPE_RQYY:
                    list = FWCKDAO.getServiceWindow(4);
                default:
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<FWCKItemBO> pnt) {
            super.onPostExecute(pnt);
            if (pnt != null) {
                items.addAll(pnt);
            }
            adapter = new FWCKItemAdapter(FWCKItemListActivity.this, items, type);
            listView.setAdapter(adapter);
        }
    }

    public void buttonBack(View v){
        this.finish();
    }
}
