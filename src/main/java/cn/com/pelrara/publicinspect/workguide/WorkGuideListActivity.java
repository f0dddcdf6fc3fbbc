/*
 * Shows the top level of the work guide as a paged list of types that can be searched by keyword.
 * Each load-more gesture calls loadTask, which fetches the next page in a BaseAsyn task using
 * keyword and startId. The task appends the rows to items and moves startId to the last row's main
 * type ID. A search resets keyword, startId and items before loading again, and tapping a row
 * opens WorkGuideSubListActivity with that type. The task field holds the latest load, which exit
 * and each new load cancel first.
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

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作指南主页面
 *   此页面显示大类型
 */
public class WorkGuideListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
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

    /*** 起始的ID,MainTypeID */
    private int startId=0;

    /**搜索层级 */
    private int searchLevel=0;  
    @Override
    public void onCreate(Bundle savedInstanceState)
    {       
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workguide_list_fragment);
        findViews();       

        setupViews();
    }

    private void setupViews()
    {           
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The adapter gets the same items list this activity clears and appends to, so the later
        // setData calls hand it back the same object.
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
                intent = new Intent(WorkGuideListActivity.this, WorkGuideSubListActivity.class);
                // The whole type object goes as a serializable extra under the key that
                // WorkGuideSubListActivity reads back.
                intent.putExtra("WorkGuideTypeBO", type);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);       
        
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
        // The first page is fetched through the list's load-more path, so it uses the same loader
        // and paging as every later page.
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
                    // keyword.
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
        // Both indicators are stopped and the load cancelled before finish is called.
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
        loadTask();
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
    private void loadTask()
    {
        // Any earlier load is cancelled first, so the task field refers only to the newest
        // request.
        cancelTask();
        task=new BaseAsyn(this);             

        task.setOnAysnListener(new BaseAsyn.OnAysnListener()
        {
            public Object doInBackground()
            {
                // The top level asks with both type IDs set to 0. keyword and startId are read
                // when the task runs, not when it is created.
                return WorkGuideDAO.getWorkGuideTypeList(keyword, startId, 0, 0);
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
                    // startId becomes the cursor for the next page. If the last row has main type
                    // ID 12, the next request sends startID 12; an empty list resets it to 0.
                    if(searchLevel==0) //第一级恢复主项ID为key值
                        startId=items.get(items.size()-1).getMainTypeID();
                    else
                        //非第一级取子项ID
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
     * Pull-to-refresh only stops the indicators and any running load; it fetches nothing.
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
        loadTask();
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
