/*
 * Second level of the work guide. It lists the entries under the main type passed in the intent,
 * with the same keyword search and paging as the top-level list. loadTypeFromIntent must run
 * before setupViews, because the title and every request use parentType. loadTypes fetches in a
 * BaseAsyn task with the parent's main type ID, appends the rows to items, and advances startId to
 * the last row's sub type ID. Tapping a row opens WorkProcessListActivity with the chosen type.
 */
package cn.com.pelrara.publicinspect.workguide;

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
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作指南子列表页面
 */
public class WorkGuideSubListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
    /**
     * Log标签
     */
    private static String logTag = "[WorkGuideListActivity]";    
    
    /** 后退按钮 */
    private Button backButton;     

    /** 本地搜索按钮 */
    private Button searchButton;  

    /** 取消搜索按钮 */
    private ImageView cancelButton;

    private EditText searchEdit;//搜索内容

    /*标题*/
    private TextView titleView;

    /** 列表控件*/
    private XListView listView;
    
    /** 列表控件数据适配器 */
    private WorkGuideTypeListAdapter adapter;     
    
    /** 后台获取数据的task */
    private BaseAsyn task;


    /** 保存分页数据 */
    private List<WorkGuideTypeBO> items=new ArrayList<WorkGuideTypeBO>();

    /** 保存查询的内容*/
    private String keyword="";

    /*** 起始的ID*/
    private int startId=0;

    /**搜索层级 */
    private int searchLevel=0;

    /** 主类型，用来显示子的主类型列表 */
    private WorkGuideTypeBO parentType=new WorkGuideTypeBO();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workguide_list_fragment);
        findViews();       
        // Runs before setupViews, because setupViews sets the title from parentType and also
        // triggers the first load, which sends parentType's main type ID.
        loadTypeFromIntent();
        setupViews();
    }

    /**
     * 获取主类型值
     */
    private void loadTypeFromIntent()
    {
        Intent intent = getIntent();
        if(intent!=null)
        {
            // The key matches the one WorkGuideListActivity uses when it starts this screen. If
            // the extra is absent, parentType stays the fresh WorkGuideTypeBO it was initialised
            // with.
            Object objType=intent.getSerializableExtra("WorkGuideTypeBO");
            if(objType!=null)
                parentType=(WorkGuideTypeBO)objType;
        }
    }

    private void setupViews()
    {           
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new WorkGuideTypeListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {               
                // Positions are shifted by one before indexing, so list position 1 maps to items
                // index 0. Positions beyond getCount are ignored.
                if(position>adapter.getCount()) 
                    return;
                WorkGuideTypeBO type=adapter.getItem(position-1);
                Intent intent;
                intent = new Intent(WorkGuideSubListActivity.this, WorkProcessListActivity.class);
                // The chosen entry goes to the process list under the same WorkGuideTypeBO key.
                intent.putExtra("WorkGuideTypeBO", type);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The title is the main type name taken from the intent, or whatever a fresh
        // WorkGuideTypeBO returns when none was passed.
        titleView.setText(parentType.getMainTypeName());
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Shows the clear icon from beforeTextChanged. Only the btn_cancel click hides it
                // again.
                if(s!=null&&!"".equals(s))
                    cancelButton.setVisibility(View.VISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s)
            {
                //ignore
            }
        });   
        listView.startLoadMore();//页面加载完之后就出发一次请求       
    }
    
    @Override
    public void onDestroy()
    {       
        super.onDestroy();       
    }    
    
    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void findViews()
    {        
        titleView=(TextView) findViewById(R.id.news_edit_text);
        backButton = (Button) findViewById(R.id.back);
        searchButton = (Button) findViewById(R.id.btn_search);
        cancelButton = (ImageView)findViewById(R.id.btn_cancel);
        searchEdit = (EditText)findViewById(R.id.tel_edit);
        listView=(XListView)findViewById(R.id.list);        
    }

    @Override
    public void onClick(View v)
    {
        // Exceptions from any button action are caught and dropped here.
        try
        {
            switch(v.getId())
            {
                case R.id.back:
                    exit();
                    break;

                case R.id.btn_search:
                    search();
                    break;

                case R.id.btn_cancel:
                    // Clearing the text before search() makes the new search run with an empty
                    // keyword, still limited to the parent's main type.
                    searchEdit.setText("");
                    cancelButton.setVisibility(View.GONE);
                    search();
                    break;

            }
        }
        catch(Exception ex)
        {
            //ignore
        }

    }

    private void exit()
    {
        listView.stopRefresh();
        listView.stopLoadMore();

        cancelTask();       
        finish(); 
    }
    private void search()
    {
        // A new search restarts paging: the keyword comes from the trimmed text, startId goes back
        // to 0, and the shared list is emptied and redrawn before the first page is requested.
        keyword = searchEdit.getText().toString().trim();
        startId=0;
        items.clear();
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        loadTypes();
    }
    private void cancelTask()
    {
        // After a cancel the field is set to null, so a second cancelTask call does nothing until
        // a new task is created.
        if(task!=null&&!task.isCancelled())
        {
            task.cancel(true);
            task=null;
        }
    }
    /**
     * 在后台加载类型数据
     */
    private void loadTypes()
    {
        // Any earlier load is cancelled first, so the task field refers only to the newest
        // request.
        cancelTask();
        task=new BaseAsyn(this);             

        task.setOnAysnListener(new BaseAsyn.OnAysnListener()
        {
            public Object doInBackground()
            {
                // Every page is filtered by the parent's main type ID, with -1 passed for the sub
                // type ID. keyword and startId are read when the task runs.
                List<WorkGuideTypeBO> newitems= WorkGuideDAO.getWorkGuideTypeList(keyword, startId,
                        parentType.getMainTypeID(),-1);
                return newitems;
            }
            public void onPostExecute(Object result)
            {
                // A null result means the request failed. The rows already shown stay, and only
                // the indicators are stopped.
                if(result!=null)
                {
                    items.addAll((List<WorkGuideTypeBO>) result);
                    adapter.setData(items);
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                if(items.size()>0)
                {
                    // Paging here is always keyed by sub type ID. If the last row has sub type ID
                    // 5, the next request starts at 5; an empty list resets startId to 0.
                    startId=items.get(items.size()-1).getSubTypeID();
                }
                else
                    startId=0;
                // Rows are redrawn only when new data arrived.
                if(result!=null)
                    adapter.notifyDataSetChanged();
            }
        });
        task.execute();
    }
    /**
     * Pull-to-refresh fetches nothing. It stops both indicators and cancels a running load, but
     * leaves the task field set.
     */
    public void onRefresh()
    {
        Logger.debug(logTag, "refresh");

        listView.stopRefresh();
        listView.stopLoadMore();

        if(task!=null&&!task.isCancelled()) 
            task.cancel(true);       
    }

    public void onLoadMore()
    {
        // Each load-more request fetches the page after startId and appends it to items.
        loadTypes();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Back runs exit and returns true, so the default back handling does not also run.
            case KeyEvent.KEYCODE_BACK:
                exit();                
                return true;
    
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
