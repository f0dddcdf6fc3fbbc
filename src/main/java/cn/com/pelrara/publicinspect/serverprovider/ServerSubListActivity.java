/*
 * Shows a paged, searchable list of the sub-types under the type that ServerListActivity passes
 * in, and opens either ServicePOIItemListActivity or ServerItemListActivity for a tapped sub-type,
 * depending on ServerConstance.server_mode. onCreate must call readIntent before setupList,
 * because setupList writes the parent's main type name into the title and starts the first load,
 * and every load queries by the parent's main type ID. Paging works as in ServerListActivity:
 * loadData cancels any running task, appends each page to typeList, which the adapter shares, and
 * advances pageCursor to the last item's sub-type ID.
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
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.convenienceservice.ServicePOIItemListActivity;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class ServerSubListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * TAG
     */
    private static String TAG = "[WorkGuideListActivity]";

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
     * Given to the adapter by reference in setupList, so clearing or appending here changes the
     * adapter's data directly.
     */
    private List<ServerTypeBO> typeList = new ArrayList<ServerTypeBO>();

    private String keyword = "";

    /**
     * Sub-type ID of the last loaded item, used as the DAO cursor; 0 asks for the first page.
     */
    private int pageCursor = 0;

    private int level = 0;

    /**
     * A default instance, so the title and queries still have an object to read from when the
     * intent carries no type.
     */
    private ServerTypeBO parentType = new ServerTypeBO();

    private TextView titleView;

    /**
     * 加载服务类型异步
     */
    private BaseAsyn asyncTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.server_list_fragment);

        bindViews();

        // Must run before setupList, which reads parentType for the title and, through the first
        // load, for the query.
        readIntent();

        setupList();
    }

    /**
     * Keeps the default parentType when there is no intent or no extra under the expected key.
     */
    private void readIntent()
    {
        Intent it = this.getIntent();

        if(it != null)
        {
            Object obj = it.getSerializableExtra("ServerTypeBO");

            if(obj != null)
            {
                // The extra must be a ServerTypeBO, otherwise this cast throws.
                this.parentType = (ServerTypeBO)obj;
            }
        }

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
                // The clicked position is one above the adapter index, so the item is read at
                // position - 1, and the check keeps that index below getCount.
                if (position <= typeAdapter.getCount()) {
                    ServerTypeBO type = typeAdapter.getItem(position - 1);
                    Intent intent;

                    // Mode 1 opens the POI list and any other mode opens the server item list;
                    // both receive the tapped sub-type under the same extra key.
                    if(ServerConstance.server_mode == 1)
                    {
                        intent = new Intent(ServerSubListActivity.this, ServicePOIItemListActivity.class);
                    }
                    else
                    {
                        intent = new Intent(ServerSubListActivity.this, ServerItemListActivity.class);
                    }

                    intent.putExtra("ServerTypeBO", type);

                    ServerSubListActivity.this.startActivity(intent);
                }
            }
        });

        this.backButton.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        // The title shows the parent type's main name, read from the intent by readIntent.
        this.titleView.setText(parentType.getMainTypeName());

        this.telEdit.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

                // Makes the cancel button visible when the field is edited; only the cancel click
                // hides it again.
                if (arg0 != null && !"".equals(arg0)) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        // Asks for the first page only after the adapter, listeners and title are set.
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

        this.titleView = (TextView)findViewById(R.id.news_edit_text);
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
                    // Clearing the field and then searching reloads the sub-types from cursor 0
                    // with an empty keyword.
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
     * The list is cleared and the adapter notified before loading so stale rows vanish at once;
     * the cursor reset makes the DAO return the first page.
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
     * Cancels and drops the task only if it exists and is not yet cancelled.
     */
    private void cancelTask() {
        if (this.asyncTask != null && !this.asyncTask.isCancelled()) {
            this.asyncTask.cancel(true);
            this.asyncTask = null;
        }
    }

    private void loadData() {

        // Any previous task is cancelled before a new one is created and stored.
        cancelTask();

        this.asyncTask = new BaseAsyn(this);

        this.asyncTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {

            @Override
            public void onPostExecute(Object obj) {

                // A null result leaves the list unchanged, but the indicators are still stopped.
                if (obj != null) {
                    typeList.addAll((List<ServerTypeBO>) obj);
                    typeAdapter.setData(typeList);
                }

                listView.stopRefresh();

                listView.stopLoadMore();

                // Unlike the top-level list, the cursor here is always the sub-type ID. For
                // example, if the last loaded row has sub-type ID 7, the next page is requested
                // with cursor 7; an empty list resets it to 0.
                if (typeList.size() > 0) {

                    pageCursor = typeList.get(
                            typeList.size() - 1).getSubTypeID();

                } else {
                    pageCursor = 0;
                }

                if (obj != null) {
                    typeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public Object doInBackground() {

                // Limits results to the parent's main type, passing -1 as the last argument where
                // the top-level list passes 0.
                return ServerDAO.getServerTypeList(keyword, pageCursor, parentType.getMainTypeID(), -1);
            }
        });

        this.asyncTask.execute();
    }

    /**
     * Only stops the indicators and cancels a running task; no data is reloaded and asyncTask
     * stays set.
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
