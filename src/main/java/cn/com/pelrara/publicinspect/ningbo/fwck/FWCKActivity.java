/*
 * Presents a fixed menu of five service-window categories and opens the matching detail list when
 * one is tapped. onCreate binds the ListView first and fills the labels second, because
 * loadTypeList installs the adapter and click listener on that view. The tapped label itself
 * travels as the "type" extra. FWCKItemListActivity and FWCKItemAdapter switch on these same
 * constants, so changing a label's text also changes which data is fetched and how rows are drawn.
 */
package cn.com.pelrara.publicinspect.ningbo.fwck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrara.publicinspect.ningbo.R;

import java.util.ArrayList;

public class FWCKActivity extends Activity {
    /**
     * These labels double as keys: their text is what the menu shows and what the detail screen's
     * switch statements compare against.
     */
    public static final String TYPE_XZSP = "行政审批服务窗口";
    public static final String TYPE_GSYY = "供水营业窗口";
    public static final String TYPE_SLSX = "受理事项窗口";
    public static final String TYPE_WFTC = "违法停车处理窗口";
    public static final String TYPE_RQYY = "燃气营业窗口";
    /**
     * Menu order matches adapter positions, so the position from a click indexes straight back
     * into this list.
     */
    ArrayList<String> typeList = new ArrayList<>();
    private ListView listView;
    private FWCKListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fwck);
        initListView();
        loadTypeList();
    }


    /**
     * Called once from onCreate; calling it again would append the five labels a second time.
     */
    private void loadTypeList() {
        typeList.add(TYPE_XZSP);
        typeList.add(TYPE_GSYY);
        typeList.add(TYPE_SLSX);
        typeList.add(TYPE_WFTC);
        typeList.add(TYPE_RQYY);
        adapter = new FWCKListAdapter(this, typeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FWCKActivity.this, FWCKItemListActivity.class);
                intent.putExtra("type", typeList.get(position));
                startActivity(intent);
            }
        });

    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.service_List);
    }

    public void buttonBack(View v){
        finish();
    }
}
