/*
 * Hosts the "my cases" screen. It builds a MyCaseDAO, which supplies a MyCaseBO holding the view,
 * the back and report buttons and the list adapter, and then starts downloading the user's case
 * list by phone number. onCreate does this setup once; every later onResume rebuilds the DAO
 * around the existing BO and downloads again. A broadcast receiver, registered with the view and
 * removed with it, turns send-result broadcasts into handler messages that update the matching
 * row, and turns delete broadcasts into a refresh of the case count.
 */
package cn.com.pelrara.publicinspect.mycase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalLoginActivity;
import cn.com.pelrara.publicinspect.report.ReportDAO;
import cn.com.pelrara.publicinspect.report.ReportHomeActivity;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;

import java.util.List;

/**
 * 我的报事Fragment
 */
public class MycaseFragment extends BaseFragment
{
    // 日志TAG
    protected final String TAG = "[MycaseFragment]";

    // 手机号码
    public String mCellPhone = "";

    /**
     * Both are replaced in onResume after the first resume. The new DAO receives the existing BO,
     * and the BO is then read back from it.
     */
    private MyCaseDAO myCaseDAO = null;
    private MyCaseBO myCaseBO = null;

    /**
     * These are the message codes the receiver uses to tell the handler whether a resend succeeded
     * or failed.
     */
    private int successWhat = 1;
    private int failWhat = 2;
    /**
     * Written by the receiver just before it posts a message. The message carries it to the
     * handler, which uses it to find the row whose send finished.
     */
    private String sendingUniqueId = "";

    /** 继续报事, set on the report button in onCreate and again in onResume. */
    private final View.OnClickListener reportListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            InfoPersonalDAO dao = new InfoPersonalDAO();

            // 获取当前用户信息
            InfoPersonalBO infoBO = dao.queryCurinfoPersonal();
            Intent browserIntent = new Intent();

            // A non-empty phone number counts as logged in. Otherwise the login screen is opened
            // with request code 3, and onActivityResult continues to the report screen after a
            // successful login.
            if (infoBO.getTelPhone() != null && !"".equalsIgnoreCase(infoBO.getTelPhone()))
            {// 已经登录
                browserIntent.setClass(getMainActivity(), ReportHomeActivity.class);
                getMainActivity().startActivity(browserIntent);
            }
            else
            {
                Toast.makeText(getMainActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
                browserIntent.setClass(getMainActivity(), InfoPersonalLoginActivity.class);
                startActivityForResult(browserIntent, 3);
            }
        }
    };

    private BroadcastReceiver receiver;

    /**
     * onCreate has already bound the buttons and started a download, so the first onResume skips
     * that work to avoid doing it twice.
     */
    private boolean firstResume = true;

    /**
     * 初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // 初始化DAO
        myCaseDAO = new MyCaseDAO(getMainActivity(), MyCaseDAO.CASE_MY, null);

        // 获取BO
        myCaseBO = myCaseDAO.getMyCaseBO();

        // 加入后退按钮
        getMainActivity().addBackButton(new MainActivity.BackButtonBO(getString(R.string.func_anjian), null));

        // 获取登录手机号码
        mCellPhone = myCaseDAO.getCellPhoneFromDB();

        // 绑定返回按钮事件
        bindBackButton();

        // 绑定继续报事事件
        myCaseBO.getReportButton().setOnClickListener(reportListener);

        // 下载报事列表
        downloadPublicReportList();

        // 报事监测
        MonitorStatUtil.updateActiveNum("myCaseNum");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (firstResume)
        {
            firstResume = false;
        }
        else
        {
            // 再次显示时重新初始化DAO并刷新列表
            myCaseDAO = new MyCaseDAO(getMainActivity(), MyCaseDAO.CASE_MY, myCaseBO);
            // 重新获取bo
            myCaseBO = myCaseDAO.getMyCaseBO();

            // 获取登录手机号码
            mCellPhone = myCaseDAO.getCellPhoneFromDB();

            // 绑定返回按钮事件
            bindBackButton();

            // 绑定继续报事事件
            myCaseBO.getReportButton().setOnClickListener(reportListener);

            // 下载报事列表
            downloadPublicReportList();
        }
    }

    /**
     * Finds the first case whose uniqueID matches the message ignoring case, and clears its
     * sending flag. On success it also clears the failed flag and sets the state to suspending; on
     * failure the failed flag is left as it was. The same list is set back and the adapter
     * redraws. With an empty or null list nothing happens.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            List<PublicReportBO> lst = myCaseBO.getMyCaseListAdapter().getmData();
            if (lst != null && lst.size() > 0)
            {
                for (PublicReportBO iBO : lst)
                {
                    if (((String) msg.obj).equalsIgnoreCase(iBO.getUniqueID()))
                    {
                        iBO.setSending(false);
                        if (msg.what == successWhat)
                        {
                            iBO.setFailed(false);
                            iBO.setStateID(PublicReportBO.SUSPENDING_STATEID);
                        }
                        break;
                    }
                }
                myCaseBO.getMyCaseListAdapter().setmData(lst);
                myCaseBO.getMyCaseListAdapter().notifyDataSetChanged();
            }
        }
    };

    private void registerDelCaseReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ReportDAO.BROADCAST_REPORT_RESULT);
        filter.addAction("cn.com.pelrara.mydao.delCase");

        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // A missing "result" extra counts as a failure. A missing or empty uniqueID sends
                // no message, because the handler would have no row to match.
                if (ReportDAO.BROADCAST_REPORT_RESULT.equalsIgnoreCase(action))
                {
                    boolean result = intent.getBooleanExtra("result", false);
                    sendingUniqueId = "";
                    sendingUniqueId = intent.getStringExtra("uniqueID");
                    if (sendingUniqueId != null && !"".equalsIgnoreCase(sendingUniqueId))
                    {
                        if (result)
                        {
                            handler.obtainMessage(successWhat, sendingUniqueId).sendToTarget();
                        }
                        else
                        {
                            handler.obtainMessage(failWhat, sendingUniqueId).sendToTarget();
                        }
                    }
                }
                else if ("cn.com.pelrara.mydao.delCase".equals(action))
                {
                    // A delete broadcast from the adapter only refreshes the case count here; the
                    // adapter has already removed the row itself.
                    myCaseBO.refreshCaseNumContent();
                }
            }
        };
        // It is registered on the activity each time the view is created and unregistered in
        // onDestroyView, so each registration is paired with one removal.
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * 绑定返回按钮事件
     */
    private void bindBackButton()
    {
        myCaseBO.getBackButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getMainActivity().popBackStack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        registerDelCaseReceiver();
        // 我的报事UI
        return myCaseBO.getView();
    }

    @Override
    public void onDestroyView()
    {
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }


    /**
     * 加载报事列表信息
     */
    public void downloadPublicReportList()
    {
        //获取报事列表
        myCaseDAO.startDownloadTask(0, mCellPhone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 3 comes from the report listener's login redirect. Only a successful login
        // continues on to the report screen.
        if (resultCode == Activity.RESULT_OK && requestCode == 3)
        {
            Intent browserIntent = new Intent();
            browserIntent.setClass(getMainActivity(), ReportHomeActivity.class);
            getMainActivity().startActivity(browserIntent);
        }
    }

}
