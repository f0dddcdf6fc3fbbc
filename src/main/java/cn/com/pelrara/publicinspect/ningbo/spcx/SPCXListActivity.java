/*
 * Shows approval-search results in a StepLoadListView, starting from the first page passed in the
 * intent and fetching later pages of ten through SPCXDAO with the same keyword and dates. New
 * pages are appended to the list the adapter holds, and then the adapter is notified. Tapping a
 * row opens SPCXDetailActivity with that record.
 */
package cn.com.pelrara.publicinspect.ningbo.spcx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.com.pelrara.publicinspect.ningbo.R;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.io.Serializable;
import java.util.ArrayList;

public class SPCXListActivity extends Activity implements View.OnClickListener {
    private Button backButton;
    private StepLoadListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spcx_list);
        initViews();
        initData();
    }

    private void initData() {
        // The list must not be empty, because the total count is read from element 0, where
        // SPCXDAO stores it; SPCXActivity opens this screen only for a non-empty list.
        final ArrayList<XZSPBO> list = (ArrayList<XZSPBO>) getIntent().getSerializableExtra("list");
        final String queryStr = getIntent().getStringExtra("queryStr");
        final String startDate = getIntent().getStringExtra("startDate");
        final String endDate = getIntent().getStringExtra("endDate");
        final SPCXListAdapter adapter = new SPCXListAdapter(this, list);
        listView.setTotalNum(list.get(0).getTotalCount());
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SPCXListActivity.this, SPCXDetailActivity.class);
                intent.putExtra("xzsp", (Serializable) list.get(position));
                startActivity(intent);
            }
        });
        listView.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {
            @Override
            public Object LoadAction(int startIndex, int loadCount) {
                // Turns a 1-based start index into a 1-based page of 10: index 1 gives page 1, 11
                // gives page 2, and 21 gives page 3.
                int currentPage = (startIndex - 1) / 10 + 1;
                return SPCXDAO.query(queryStr, startDate, endDate, currentPage, 10);
            }

            @Override
            public boolean DealLoadResult(Object loadResult) {
                // A null result returns false and leaves the list unchanged.
                if (loadResult == null) {
                    return false;
                } else {
                    ArrayList<XZSPBO> list_new = (ArrayList) loadResult;
                    // Appending to the list the adapter holds lets notifyDataSetChanged show the
                    // new rows, and the click handler indexes the same list, so positions stay
                    // aligned.
                    list.addAll(list_new);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        });
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.backButton);
        listView = (StepLoadListView) findViewById(R.id.listview);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }


}
