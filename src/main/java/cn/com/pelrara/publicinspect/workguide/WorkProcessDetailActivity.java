/*
 * Shows the name and content of one work process. onCreate reads the WorkProcessBO from the
 * intent, shows a waiting message and calls loadDetail. loadDetail asks the server for the process
 * by id in a BaseAsyn task. On success, process is replaced by the first returned record, the
 * message is hidden, and the name and content views are filled. On failure, the message turns into
 * a tap-to-retry prompt. The loading flag keeps a tap on the message from starting another fetch
 * while one is running.
 */
package cn.com.pelrara.publicinspect.workguide;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;

import java.util.List;

/**
 * 工作流程详细页
 *
 */
public class WorkProcessDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log标签
     */
    private static String logTag = "[WorkProcessDetailActivity]";

    /** 后退按钮 */
    private Button backButton;

    /*工作流程*/
    private WorkProcessBO process=new WorkProcessBO();

    /**标题*/
    private TextView titleView;

    /**标题*/
    private TextView nameView;

    /**内容*/
    private TextView contentView;

    /**提示信息*/
    private TextView msgView;

    /** 后台获取数据的task */
    private BaseAsyn task;

    /** 获取数据状态 */
    private boolean loading=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workguide_process_detail);
        findViews();
        // Must run before loadDetail, which sends process.getId(). Without the extra, the id of a
        // freshly created WorkProcessBO is sent.
        loadProcessFromIntent();
        setupViews();

        loadDetail();       
    }

    /**
     * 从Intent中获取获取Process数据
     */
    private void loadProcessFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Object obj = intent.getSerializableExtra("WorkProcessBO");
            if (obj != null)
                process = (WorkProcessBO) obj;
        }
    }

    private void setupViews() {
        backButton.setOnClickListener(this);
        msgView.setVisibility(View.VISIBLE);
        msgView.setText("正在获取详细信息，请稍后...");
        // The message view also serves as the retry button, handled in onClick.
        msgView.setOnClickListener(this);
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
        titleView=(TextView) findViewById(R.id.news_edit_text);
        msgView=(TextView)findViewById(R.id.process_msg);
        nameView=(TextView)findViewById(R.id.process_title);
        contentView=(TextView)findViewById(R.id.process_content);
        backButton = (Button) findViewById(R.id.back);
    }

    @Override
    public void onClick(View v) {
        try {
            switch(v.getId()) {
                case R.id.back:
                    exit();
                    break;

                case R.id.process_msg:
                    // A retry starts only when no fetch is running; loading is cleared again in
                    // onPostExecute.
                    if(!loading) {
                        msgView.setText("正在获取详细信息，请稍后...");
                        loadDetail();
                    }
                    break;
            }
        }
        catch(Exception ex) {
            //ignore
        }
    }

    private void exit() {
        cancelTask();
        finish();
    }
    private void cancelTask() {
        if(task!=null&&!task.isCancelled()) {
            task.cancel(true);
            task=null;
        }
    }

    private void loadDetail()
    {
        cancelTask();
        task=new BaseAsyn(this);

        task.setOnAysnListener(new BaseAsyn.OnAysnListener()
        {
            public Object doInBackground()
            {
               List<WorkProcessBO> newitems= WorkGuideDAO.getWorkProcessDetail(process.getId());
               // Any non-null return signals success, and the fetched record is written to the
               // process field, where onPostExecute reads it. A null reply and an empty list both
               // count as failure.
               if(newitems!=null&&newitems.size()>=1) {
                   process=newitems.get(0);
                   return new Object();
               }
                return null;
            }
            public void onPostExecute(Object result)
            {
                if(result==null)
                {                 
                    msgView.setVisibility(View.VISIBLE);
                    msgView.setText("获取信息失败，请点击重试!");
                }
                else
                {
                    msgView.setVisibility(View.GONE);
                    nameView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.VISIBLE);
                    nameView.setText(process.getName());
                    contentView.setText(process.getContent());
                }
                // Cleared on both outcomes, so the retry tap works again after a failure.
                loading=false;
            }
        });
        // Set before execute, so a tap that arrives before the task finishes is already blocked.
        loading=true;
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back cancels the running fetch, finishes the screen and returns true, so the
                // default back handling does not also run.
                exit();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
