package cn.com.pelrara.publicinspect.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.im.plugin.PelraraMsg;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MsgListActivity
 * @Description: 类描述：消息列表页。
 */

public class MsgListActivity extends BaseActivity {


    private final String logTag = "[MsgListActivity]";
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private final int typeThree = 3;

    MsgManager msgManager;
    private BroadcastReceiver unreadReceiver;

    private Button backButton;// 返回按钮
    private TextView titleView;
    private StepLoadListView listView;
    private ProgressBarWithText overtimeProgress;
    private TextView loadFailView;

    private AsyncTask<Void, Void, List<PelraraMsg>> loadTask;

    private MsgListAdapter adapter;
    private boolean firstLoad = true;
    private int unreadCount = 0;

    private List<PelraraMsg> msgs = new ArrayList<PelraraMsg>();

    private int position = 0;
    private String title = null;

    public MsgListActivity() {
        msgManager = MsgManager.getInstance();
    }

    /**
     * 主要步骤：bindViews-->loadTitle-->setupViews-->loadMsgs-->registerRefreshReceiver
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindViews must run first because every later step uses the view fields. loadTitle must
        // run before setupViews, which reads title.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_activity);

        bindViews();
        loadTitle();
        setupViews();
        // Only the first load shows the blocking dialog. Reloads from the broadcast and from item
        // clicks run silently.
        loadMsgs(true);
        registerRefreshReceiver();

    }

    private void loadTitle() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");

    }

    private void registerRefreshReceiver() {
        //注册刷新广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.publicinspect.REFRESH_PELRARA_MSG");
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy.
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                //接到更新后，自动刷新显示列表
                if ("cn.com.pelrara.publicinspect.REFRESH_PELRARA_MSG".equals(intent.getAction())) {
                    loadMsgs(false);
                }
            }
        };
        registerReceiver(unreadReceiver, filter);
    }

    /**
     * 停止页面的更新。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the pending load keeps onPostExecute from touching views after the activity
        // is destroyed.
        if (loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // This pairs with the registerReceiver call made in onCreate.
        if (unreadReceiver != null)
            unregisterReceiver(unreadReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews() {
        this.backButton = (Button) findViewById(R.id.info_msg_backButton);
        this.titleView = (TextView) findViewById(R.id.msg_title);

        this.overtimeProgress = (ProgressBarWithText) findViewById(R.id.msg_list_data_overtimepross);
        this.loadFailView = (TextView) findViewById(R.id.msg_load_data_fail);

        this.listView = (StepLoadListView) findViewById(R.id.msg_list_listview);
        this.listView.getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        this.listView.getListView().setDividerHeight(PublicInspectApp.dip2px(1.0F));

    }

    private void setupViews() {

        // A missing or empty "title" extra falls back to the default title.
        if (title != null && !"".equals(title)) {
            this.titleView.setText(title);
        } else {
            this.titleView.setText("我的消息");
        }

        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadMsgs(final boolean showDialog) {
        loadTask = new AsyncTask<Void, Void, List<PelraraMsg>>() {

            private XProgressDialog progressDialog;

            protected void showMsgs(List<PelraraMsg> msgList) {
                //有数据时才刷新列表
                if (msgList != null && msgList.size() > 0) {
                    // The adapter and click listener are rebuilt on every non-empty result. The
                    // adapter reads the same msgs list, so it is refilled in place.
                    msgs.clear();
                    msgs.addAll(msgList);
                    adapter = new MsgListAdapter(MsgListActivity.this, msgs);
                    listView.setTotalNum(msgList.size());
                    listView.getListView().setAdapter(adapter);

                    listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opening a message marks it read. The silent reload that follows
                            // refreshes the badges and unreadCount.
                            msgManager.openMsg(MsgListActivity.this, msgs.get(position));
                            loadMsgs(false);
                        }
                    });
                }
                // progressDialog is only created when showDialog is true.
                if (showDialog && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                //列表加载失败的情况这里不做处理，这里主要是刷新展示页面。
                overtimeProgress.setVisibility(View.GONE);
            }

            // This runs on the background thread. It reloads the shared cache from the database
            // before reading it.
            protected List<PelraraMsg> queryMsgs(Void... arg0) {
                msgManager.loadMsgInfo(MsgListActivity.this);
                List<PelraraMsg> msgList = msgManager.getMsgList(MsgListActivity.this);

                unreadCount = 0;
                if (msgList != null)
                    for (PelraraMsg msg : msgList) {
                        // Only messages with readFlag 0 add their num. For example, unread nums 3
                        // and 2 plus one read message give 5, and a num of 0 adds nothing here.
                        unreadCount += (msg.getReadFlag() == 0 ? msg.getNum() : 0);
                    }

                return msgList;
            }

            @Override
            protected List<PelraraMsg> doInBackground(Void... arg0) {
                return queryMsgs(arg0);

            }

            @Override
            protected void onPostExecute(List<PelraraMsg> result) {
                showMsgs(result);
            }

            @Override
            protected void onPreExecute() {
                // The progress bar shows before every load and is hidden in showMsgs whatever the
                // result.
                overtimeProgress.setVisibility(View.VISIBLE);
                if (showDialog) {
                    progressDialog = new XProgressDialog(MsgListActivity.this, R.style.xprogressdialog);
                    progressDialog.setMessage("正在加载聊天记录~");
                    progressDialog.show();
                }

            }
        };
        loadTask.execute();
    }
}
