/*
 * Shows a unit phone directory with keyword search and paged loading in an XListView. Each page
 * comes from UnitDAO.getUnitList using the current keyword and startId. Returned rows are appended
 * to the shared unitList, and startId then becomes the id of the last row, so the next load-more
 * continues after it. Searching, or clearing the box, resets keyword, startId and the list before
 * loading again. Pull-to-refresh only stops the indicators and cancels the running load. The back
 * button and the back key both stop the indicators, cancel the load and finish the activity.
 */
package cn.com.pelrara.publicinspect.unittellist;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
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
 * 单位电话簿Activity
 * 
 *
 */
public class TelListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * The tag used in the Logger call in onRefresh.
     */
    private static String    logTag    = "[NewsDetailActivity]";
    
    private Button backButton;
    private Button searchButton;
    private ImageView cancelButton;
    private EditText telEdit;
    private XListView listView;
    
    private UnitListAdapter adapter;
    /**
     * The same list instance is handed to the adapter. It is cleared on each search and grows by
     * one page per load.
     */
    private List<UnitBO> unitList = new ArrayList<UnitBO>();
    private BaseAsyn dataTask;

    /**
     * keyword and startId are read by the background call, so they must be set before loadUnitPage
     * runs.
     */
    private String keyword = "";
    private int startId = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telfragment);
        findViews();
        setupViews();
   }
    
    private void setupViews() {
        // Enables load-more; onLoadMore is the path that fetches each next page.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new UnitListAdapter(this, unitList);
        listView.setAdapter(adapter);
        
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        
        telEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the text as it was before the edit. The clear icon is
                // hidden again only by tapping it.
                if (s!=null && !"".equals(s)) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            
        });
        
        // Puts the list into its load-more state at startup, while keyword and startId still hold
        // their initial values.
        listView.startLoadMore();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews() {
        backButton = (Button) findViewById(R.id.back);
        searchButton = (Button) findViewById(R.id.btn_search);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        telEdit = (EditText) findViewById(R.id.tel_edit);
        listView = (XListView) findViewById(R.id.list);
    }

    @Override
    public void onClick(View v) {
        // Any exception thrown by the click handling is caught and dropped.
        try {
            switch (v.getId()) {
                case R.id.back: {
                    exitPage();
                    break;
                }
                case R.id.btn_search: {
                    searchUnits();
                    break;
                }
                // Clearing the box and then searching reloads from the start with no keyword.
                case R.id.btn_cancel: {
                    telEdit.setText("");
                    cancelButton.setVisibility(View.GONE);
                    searchUnits();
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
           
        }
    }
    
    /**
     * 退出页面
     */
    private void exitPage() {
        // The indicators are stopped and the load cancelled before finish, so no callback updates
        // a closing screen.
        listView.stopRefresh();
        listView.stopLoadMore();
        cancelDataTask();
        finish();
    }

    private void searchUnits() {
        // Surrounding spaces are trimmed; for example "  fire  " is searched as "fire".
        keyword = telEdit.getText().toString().trim();
        startId = 0;
        // Old rows are cleared from the view at once, before the first page of the new search
        // arrives.
        unitList.clear();
        adapter.setData(unitList);
        adapter.notifyDataSetChanged();
        loadUnitPage();
    }

    private void cancelDataTask() {
        if (dataTask != null && !dataTask.isCancelled()) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }
    
    private void loadUnitPage() {
        // The earlier load is cancelled so that a stale page is not appended to the new results.
        cancelDataTask();
        dataTask = new BaseAsyn(this);
        dataTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {
            @Override
            public Object doInBackground() {
                // Rows are appended to the shared unitList in onPostExecute, on the UI thread.
                return UnitDAO.getUnitList(keyword, startId);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    // This is an unchecked cast of the DAO's list of UnitBO.
                    unitList.addAll((List<UnitBO>) result);
                    adapter.setData(unitList);
                }
                // The indicators are stopped whether or not rows came back.
                listView.stopRefresh();
                listView.stopLoadMore();
                if (unitList.size()>0) {
                    // The cursor is the numeric id of the last row; for example, if the last id is
                    // "120", the next request sends startID 120. An id that is not a decimal
                    // integer throws NumberFormatException here.
                    startId = Integer.parseInt(unitList.get(unitList.size()-1).getId());
                } else {
                    // With an empty list the cursor goes back to 0.
                    startId = 0;
                }
                
                // The view is redrawn only when rows came back; a null result leaves it as it was.
                if (result != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        
       dataTask.execute();
        
    }
    
    @Override
    public void onRefresh() {
        Logger.debug(logTag, "refresh");
        listView.stopRefresh();
        listView.stopLoadMore();
        if (dataTask != null && !dataTask.isCancelled()) {
            dataTask.cancel(true);
        }
    }

    @Override
    public void onLoadMore() {
        loadUnitPage();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, by returning true, after exitPage; all other keys go to the
        // default handling.
        boolean ret = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            exitPage();
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }
}
