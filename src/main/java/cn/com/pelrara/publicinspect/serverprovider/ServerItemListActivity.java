/*
 * Shows a paged, searchable list of servers for the service type passed in the "ServerTypeBO"
 * extra. Pages come from ServerDAO.getServerList on a BaseAsyn task. Each page is appended to the
 * list, and the last server's id becomes startId, the cursor sent with the next request. A search
 * resets the cursor and the list before loading again. Only one load task is kept, because each
 * new load cancels the previous one.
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
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerItemListActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener
{

    private static String logTag = "[WorkGuideProcessListActivity]";
    private ServerItemListAdapter adapter;
    private List<ServerBO> servers = new ArrayList<ServerBO>();
    private XListView listView;

    private BaseAsyn loadTask;

    private TextView titleView;
    private Button backButton;
    private Button searchButton;
    private ImageView cancelButton;
    private EditText searchEdit;
    private String keyword = "";
    /**
     * Id of the last loaded server, sent as startID; it is 0 after a search reset or when the list
     * is empty.
     */
    private int startId = 0;
    /**
     * Replaced by the intent's ServerTypeBO when present; otherwise this empty instance supplies
     * the title and the sub type id.
     */
    private ServerTypeBO serverType = new ServerTypeBO();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_item_list_fragment);

        // findViews must run first because setupViews uses the views. loadServerType must run
        // before setupViews, which reads serverType for the title.
        findViews();
        loadServerType();
        setupViews();
    }

    private void loadServerType()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            Serializable temp = intent.getSerializableExtra("ServerTypeBO");
            if (temp != null)
            {
                serverType = (ServerTypeBO) temp;
            }
        }
    }

    private void setupViews()
    {
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        adapter = new ServerItemListAdapter(this, servers);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3)
            {
            }
        });

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleView.setText(serverType.getSubTypeName());
        searchEdit.addTextChangedListener(new TextWatcher()
        {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
                // beforeTextChanged sees the text as it was before the edit, so the cancel button
                // appears once the field held text before a change; only the cancel click hides it
                // again.
                if (s != null && s.length() > 0)
                {
                    cancelButton.setVisibility(View.VISIBLE);
                }

            }

            public void afterTextChanged(Editable s)
            {
            }
        });

        // Runs last, after the adapter and the listener are set.
        listView.startLoadMore();
    }

    @Override
    public void onDestroy()
    {
        cancelLoad();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void findViews()
    {
        titleView = (TextView) findViewById(R.id.news_edit_text);
        backButton = (Button) findViewById(R.id.back);
        searchButton = (Button) findViewById(R.id.btn_search);
        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        searchEdit = (EditText) findViewById(R.id.tel_edit);

        listView = (XListView) findViewById(R.id.list);

    }

    @Override
    public void onClick(View v)
    {
        // Any exception thrown by a click action is swallowed here.
        try {
	        int id = v.getId();
	        switch (id)
	        {
	            case R.id.back:
	                closePage();
	                break;
	            case R.id.btn_search:
	                search();
	                break;
	            case R.id.btn_cancel:
	                // Clearing the text and searching again reloads from the first page with an
	                // empty keyword.
	                searchEdit.setText("");
	                cancelButton.setVisibility(View.GONE);
	                search();
	                break;
	            default:
	                break;
	        }
	    }
	    catch (Exception e)
	    {
	    }
    }

    private void closePage()
    {
        listView.stopRefresh();
        listView.stopLoadMore();
        cancelLoad();
        finish();
    }

    /**
     * Resets the cursor and empties the shared list before loading, so results for the new keyword
     * are not appended to the old ones.
     */
    private void search()
    {
        keyword = searchEdit.getText().toString().trim();

        startId = 0;
        servers.clear();
        adapter.setData(servers);
        adapter.notifyDataSetChanged();

        loadServers();
    }

    private void cancelLoad()
    {
        // loadTask is set to null only when it is cancelled here; a task that was already
        // cancelled is kept.
        if (loadTask != null && !loadTask.isCancelled())
        {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private void loadServers()
    {
        cancelLoad();
        loadTask = new BaseAsyn(this);
        loadTask.setOnAysnListener(new BaseAsyn.OnAysnListener()
        {
            @Override
            public Object doInBackground()
            {
                // Reads keyword, startId and serverType when the task runs, so the values that
                // search has just set are the ones sent.
                List<ServerBO> result = ServerDAO.getServerList(keyword,
                        startId, 0,serverType.getSubTypeID());
                return result;
            }

            @Override
            public void onPostExecute(Object result)
            {
                if (result != null)
                {
                    // Each page is appended, on the UI thread, to the same list that the adapter holds.
                    servers.addAll((List<ServerBO>) result);
                    adapter.setData(servers);
                }
            	listView.stopRefresh();
                listView.stopLoadMore();

                // Example: a page with ids 10, 11 and 12 sets startId to 12, and the next load
                // sends startID 12. A null result leaves the list unchanged, so the cursor is
                // recomputed from the same last item.
                if (servers.size() > 0)
                {
                    startId = servers.get(servers.size() - 1).getId();
                }
                else
                {
                    startId = 0;
                }

                if (result != null)
                {
                    adapter.notifyDataSetChanged();
                }

            }
        });
        loadTask.execute();
    }

    @Override
    public void onRefresh()
    {
        // Pull-to-refresh does not reload; it only ends the list's refresh and load-more states
        // and cancels a running load.
        Logger.debug(logTag, "refresh");
        listView.stopRefresh();
        listView.stopLoadMore();

        if (loadTask != null && !loadTask.isCancelled())
        {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onLoadMore()
    {
        loadServers();
    }

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event)
 	{
 		boolean extValue = false;
 		switch(keyCode){
 			// Back closes the page the same way as the back button, cancelling any load, and
 			// returning true consumes the event.
 			case KeyEvent.KEYCODE_BACK:
 				closePage();
 				extValue = true;
 				break;
 			default:
 				extValue = super.onKeyDown(keyCode, event);
 		}
 		return extValue;
 	}
}
