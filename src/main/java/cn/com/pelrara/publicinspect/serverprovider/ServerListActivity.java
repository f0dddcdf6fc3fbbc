/*
 * Shows a paged, searchable list of top-level service types and opens ServerSubListActivity for
 * the type the user taps. Loading always goes through loadData, which cancels any running BaseAsyn
 * task, fetches one page from ServerDAO with the current keyword and pageCursor, appends the page
 * to typeList, and moves pageCursor to the last loaded item's ID. typeList is the same list object
 * the adapter reads, so appending or clearing it changes what the adapter shows once
 * notifyDataSetChanged is called. search resets the keyword, cursor and list before loading, while
 * onLoadMore simply loads the next page.
 */
package cn.com.pelrara.publicinspect.serverprovider;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class ServerListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * TAG
     */
    private static String TAG = "[ServerListActivity]";

    /**
     * 返回button
     */
    private Button backButton;

    /**
     * 搜索按钮
     */
    private Button searchButton;

    /**
     * 上边的搜索栏目
     */
    private EditText telEdit;

    /**
     * 取消按钮
     */
    private ImageView cancelButton;

    /**
     * ListView控件
     */
    private XListView listView;

    /**
     * adapter
     */
    private ServerTypeListAdapter typeAdapter;

    /**
     * Given to the adapter by reference in setupList, so this list and the adapter's data are the
     * same object.
     */
    private List<ServerTypeBO> typeList = new ArrayList<ServerTypeBO>();

    /**
     * Trimmed text of the search field as of the last search; it starts empty, which asks for the
     * unfiltered list.
     */
    private String keyword = "";

    /**
     * ID of the last loaded item, sent to the DAO so that the next page follows it; 0 asks for the
     * first page.
     */
    private int pageCursor = 0;

    /**
     * Chooses whether the main or the sub type ID of the last item becomes the cursor; nothing in
     * this class reassigns it, so it stays 0.
     */
    private int level = 0;

    /**
     * 加载服务类型异步
     */
    private BaseAsyn asyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.server_list_fragment);

        bindViews();

        setupList();
    }

    private void setupList() {
        this.listView.setPullLoadEnable(true);

        this.listView.setXListViewListener(this);

        this.typeAdapter = new ServerTypeListAdapter(this, this.typeList);

        this.listView.setAdapter(this.typeAdapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked position is one higher than the adapter index, so the item is read
                // at position - 1, and the check keeps that index below getCount.
                if (position <= typeAdapter.getCount()) {
                    ServerTypeBO type = typeAdapter.getItem(position - 1);

                    Intent intent = new Intent(ServerListActivity.this, ServerSubListActivity.class);

                    // The type is passed as a serializable extra under the key that
                    // ServerSubListActivity.readIntent reads.
                    intent.putExtra("ServerTypeBO", type);

                    ServerListActivity.this.startActivity(intent);
                }
            }
        });

        this.backButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.telEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

                if (arg0 != null && !"".equals(arg0)) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        // Asks for the first page only after the adapter and listeners are in place.
        this.listView.startLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {


        super.onResume();

    }

    /**
     * 绑定视图控件
     */
    private void bindViews() {
        this.backButton = (Button) findViewById(R.id.back);
        this.searchButton = (Button) findViewById(R.id.btn_search);
        this.cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        this.telEdit = (EditText)findViewById(R.id.tel_edit);

        this.listView = (XListView) findViewById(R.id.list);
    }

    @Override
    public void onClick(View v) {

        // Any exception raised while handling a click is caught and ignored.
        try {
            switch (v.getId()) {
                case R.id.back:
                    this.exitPage();
                    break;

                case R.id.btn_search: {
                    search();
                    break;
                }

                case R.id.btn_cancel:
                    // Clearing the field and then searching reloads the list from cursor 0 with an
                    // empty keyword.
                    this.telEdit.setText("");

                    this.cancelButton.setVisibility(View.GONE);

                    search();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Stops both list indicators and cancels the pending load before the activity finishes.
     */
    private void exitPage() {
        listView.stopRefresh();
        listView.stopLoadMore();
        cancelTask();
        this.finish();
    }

    /**
     * The list is cleared and the adapter notified before loading, so old rows disappear at once;
     * resetting the cursor makes the DAO start again from the first page.
     */
    private void search() {
        this.keyword = this.telEdit.getText().toString().trim();

        this.pageCursor = 0;

        this.typeList.clear();
        this.typeAdapter.setData(this.typeList);
        this.typeAdapter.notifyDataSetChanged();

        loadData();
    }

    /**
     * Cancels and drops the task only if it exists and is not already cancelled; a task that was
     * already cancelled stays referenced until loadData replaces it.
     */
    private void cancelTask() {
        if (this.asyncTask != null && !this.asyncTask.isCancelled()) {
            this.asyncTask.cancel(true);
            this.asyncTask = null;
        }
    }

    private void loadData() {

        cancelTask();

        this.asyncTask = new BaseAsyn(this);

        this.asyncTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {

            @Override
            public void onPostExecute(Object obj) {

                // A null result leaves the list unchanged, but the indicators below are still
                // stopped.
                if (obj != null) {
                    typeList.addAll((List<ServerTypeBO>) obj);
                    typeAdapter.setData(typeList);
                }

                listView.stopRefresh();

                listView.stopLoadMore();

                // The next page starts after the last item now in the list. For example, if the
                // last loaded type has main type ID 12, the next load sends cursor 12; an empty
                // list resets the cursor to 0.
                if (typeList.size() > 0) {
                    if(level == 0)
                    {
                        pageCursor = typeList.get(
                                typeList.size() - 1).getMainTypeID();
                    }
                    else
                    {
                        pageCursor = typeList.get(
                                typeList.size() - 1).getSubTypeID();
                    }
                } else {
                    pageCursor = 0;
                }

                if (obj != null) {
                    typeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public Object doInBackground() {

                // Passes 0 for both trailing arguments, where ServerSubListActivity passes the
                // parent's main type ID and -1.
                return ServerDAO.getServerTypeList(keyword, pageCursor, 0, 0);
            }
        });

        this.asyncTask.execute();
    }

    /**
     * Pull to refresh does not reload anything: it only stops the indicators and cancels a running
     * task, leaving asyncTask set.
     */
    @Override
    public void onRefresh() {
        Logger.debug(TAG, "refresh");
        listView.stopRefresh();
        listView.stopLoadMore();
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    /**
     * Back is consumed and sent through exitPage so the pending load is cancelled; all other keys
     * get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bResult = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                bResult = true;

                this.exitPage();
                break;

            default:
                bResult = super.onKeyDown(keyCode, event);
                break;
        }

        return bResult;
    }

}
