/*
 * Shows the user's report history using MyCaseDAO with the CASE_MY type and the phone number from
 * the current personal record. onCreate wires the buttons, sets the BO's view as content,
 * registers a broadcast receiver and starts the first download. Report-result broadcasts become
 * handler messages carrying the report's uniqueID, and the handler updates the matching row in the
 * adapter's data. Delete broadcasts refresh the case count. The receiver lives from onCreate to
 * onDestroy.
 */
package cn.com.pelrara.publicinspect.mycase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.report.ReportDAO;
import cn.com.pelrara.publicinspect.report.ReportHomeActivity;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.List;

/**
 * 历史记录页面
 * 
 */
public class MyCaseHistroyActivity extends BaseActivity
{
    protected final String TAG = "[MycaseFragment]";

    /**
     * Filled from the personal record in onCreate; it may be null, in which case the CASE_MY
     * download returns an empty list.
     */
    public String mCellPhone = "";

    private MyCaseDAO myCaseDAO = null;

    private MyCaseBO myCaseBO = null;

    private BroadcastReceiver statusReceiver;

    /**
     * Message codes for handler; only successWhat changes the row's failed flag and state.
     */
    private int successWhat = 1;

    private int failWhat = 2;

    /**
     * The receiver sets it and passes it with each message to handler, so each message updates
     * the row of its own report.
     */
    private String uniqueID = "";

    /**
     * Cleared on the first onResume; nothing else in this class reads it.
     */
    private boolean isFirstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        myCaseDAO = new MyCaseDAO(this, MyCaseDAO.CASE_MY, null);
        myCaseBO = myCaseDAO.getMyCaseBO();
        this.mCellPhone = myCaseDAO.getCellPhoneFromDB();

        bindBackButton();
        myCaseBO.getReportButton().setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MyCaseHistroyActivity.this, ReportHomeActivity.class);
                startActivity(intent);
            }
        });

        // Must run before findViewById below, which looks up case_list_back in this content view.
        setContentView(myCaseBO.getView());

        Button case_list_back = (Button) this.findViewById(R.id.case_list_back);
        case_list_back.setVisibility(View.VISIBLE);
        case_list_back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                MyCaseHistroyActivity.this.finish();
            }
        });

        // The receiver is registered before the first download starts.
        registerReceivers();
        downloadPublicReportList();
        // Resets the stored case counter to 0 each time the screen is created.
        SharedPrefTool.setIntValue("SP_MESSAGE", "CASE_COUNT", 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isFirstResume)
        {
            isFirstResume = false;
        }
    }

    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ReportDAO.BROADCAST_REPORT_RESULT);
        filter.addAction(MyCaseDAO.MY_CASE_DEL_SUCCESS);
        statusReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if (ReportDAO.BROADCAST_REPORT_RESULT.equalsIgnoreCase(action))
                {
                    // A missing result extra counts as failure; a missing or empty uniqueID drops
                    // the broadcast.
                    boolean isSuccess = intent.getBooleanExtra("result", false);
                    uniqueID = "";
                    uniqueID = intent.getStringExtra("uniqueID");
                    if (null != uniqueID && !"".equalsIgnoreCase(uniqueID))
                    {
                        if (isSuccess)
                        {
                            handler.obtainMessage(successWhat, uniqueID).sendToTarget();
                        }
                        else
                        {
                            handler.obtainMessage(failWhat, uniqueID).sendToTarget();
                        }

                    }
                }else if(MyCaseDAO.MY_CASE_DEL_SUCCESS.equals(action))
                {
                	myCaseBO.refreshCaseNumContent();
                }

            }
        };

        registerReceiver(statusReceiver, filter);
    }

    /**
     * Built during activity construction with the no-argument constructor, so it binds to the
     * looper of the thread creating the activity, and the adapter is updated on that thread.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            List<PublicReportBO> mData = myCaseBO.getMyCaseListAdapter().getmData();
            String reportID = (String) msg.obj;
            if (null != mData && mData.size() > 0)
            {
                for (PublicReportBO publicReportBO : mData)
                {
                    // Matching ignores case and stops at the first row found; on failure only the
                    // sending flag is cleared, and the adapter is notified even when no row
                    // matches.
                    if (reportID.equalsIgnoreCase(publicReportBO.getUniqueID()))
                    {
                        publicReportBO.setSending(false);
                        if (msg.what == successWhat)
                        {
                            publicReportBO.setFailed(false);
                            publicReportBO.setStateID(PublicReportBO.SUSPENDING_STATEID);
                        }
                        break;
                    }
                }
                myCaseBO.getMyCaseListAdapter().setmData(mData);
                myCaseBO.getMyCaseListAdapter().notifyDataSetChanged();
            }

        }
    };

    // 绑定返回按钮
    private void bindBackButton()
    {
        myCaseBO.getBackButton().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MyCaseHistroyActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Mirrors the registration in onCreate, so the receiver is removed before the activity is
        // torn down.
        if (statusReceiver != null)
            unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    /**
     * 下载案件
     */
    public void downloadPublicReportList()
    {
    	// Type 0 becomes the startIndex passed to CaseDAO; the DAO's CASE_MY type drives the
    	// merged path.
    	myCaseDAO.startDownloadTask(0, mCellPhone);
    }
}
