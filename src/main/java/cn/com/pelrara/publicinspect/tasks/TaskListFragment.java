/*
 * Shows the current user's task list. onCreate builds the view holder and reads the current
 * personal record; when that record has a null or empty certificate number, it turns loading off
 * for good and shows the empty hint. Each onResume cancels any earlier load and starts a
 * background fetch keyed by the certificate number. A non-null result goes into the holder's
 * adapter, then a refresh broadcast is sent. The fragment's own receiver catches that broadcast
 * and rewrites the count text from the adapter. The receiver is registered in onCreateView and
 * unregistered in onDestroyView.
 */
package cn.com.pelrara.publicinspect.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.asyn.BaseAsyn;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;

import java.util.List;

/**
 * 任务界面
 *
 */
public class TaskListFragment extends BaseFragment {
    protected final String                                                              TAG                      = "[MycaseFragment]";
    private TaskListHolder                                                              holder                   = null;
    /**
     * Set to false at most once, in onCreate. Nothing here sets it back to true, so a fragment
     * that starts without a certificate number never loads.
     */
    private boolean                                                                     canLoad                  = true;                         //可否读取任务列表

    private InfoPersonalBO                                                              personalInfo;
    private BaseAsyn                                                                    dataTask;

    /**
     * The same action string is used to send the broadcast after a load and to filter the
     * receiver, so the two stay tied together.
     */
    public static String                                                                BROADCAST_TASKLIST_REFRESH = "cn.com.pelrara.publicinspect.tasks.refresh";

    /**
     * 注册刷新界面广播对象
     */
    private BroadcastReceiver                                                           refreshReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is created before the personal-record check because showHint below needs its
        // views. onCreateView later returns this same root view.
        holder = new TaskListHolder(getMainActivity());
        InfoPersonalDAO iDao = new InfoPersonalDAO();
        personalInfo = iDao.queryCurinfoPersonal();

        // With no current personal record, no back button is added and canLoad keeps its initial
        // true.
        if (personalInfo != null) {
            getMainActivity().addBackButton(new MainActivity.BackButtonBO("我的任务", null));
            this.bindBackButton();
            // Null and the empty string both count as a missing certificate number. Either one
            // blocks loading and shows the empty hint.
            if (personalInfo.getCertificateNo() == null || "".equals(personalInfo.getCertificateNo())) {
                canLoad = false;
                holder.showHint(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load runs on every resume, so the list is fetched again each time the fragment comes
        // back to the front.
        loadTaskList();
    }

    private void registerRefreshReceiver() {
        //注册刷新界面广播
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BROADCAST_TASKLIST_REFRESH);
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //获取Action,设置分类
                String action = intent.getAction();
                // The filter only admits this action; the check also accepts a different letter
                // case.
                if (BROADCAST_TASKLIST_REFRESH.equalsIgnoreCase(action)) {
                    holder.refreshCaseNumContent();
                }
            }
        };

        // The receiver is registered on the hosting activity, so it must be unregistered from that
        // activity in onDestroyView.
        getActivity().registerReceiver(refreshReceiver, myIntentFilter); // 注册监听
    }

    private void bindBackButton() {
        holder.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().popBackStack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Registration happens on every view creation and is paired with the unregister in
        // onDestroyView.
        registerRefreshReceiver();
        return holder.getView();
    }

    @Override
    public void onDestroyView() {
        // The null guard covers a view that is destroyed before any receiver was created.
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        cancelDataTask();
        super.onDestroyView();
    }

    private void cancelDataTask() {
        // A task that is already cancelled is not cleared here, so the reference to it stays.
        if (dataTask != null && !dataTask.isCancelled()) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }

    private void loadTaskList() {
        if (canLoad) {
            // The previous load is cancelled first, so that only the newest request writes into
            // the adapter.
            cancelDataTask();
            // The hint is hidden while loading and shown again only if a non-null result turns out
            // to be empty.
            holder.showHint(false);
            dataTask = new BaseAsyn(getActivity());
            dataTask.setPreExecuteMsg("正在加载任务，请稍后...");
            dataTask.setOnAysnListener(new BaseAsyn.OnAysnListener() {
                @Override
                public Object doInBackground() {
                    return TaskListDAO.getTaskListData(personalInfo.getCertificateNo());
                }

                @Override
                public void onPostExecute(Object result) {
                    if (result != null) {
                        // The raw List cast assumes the DAO returns the list type the adapter
                        // stores.
                        holder.getTaskListAdapter().setmData((List) result);
                        holder.getTaskListAdapter().notifyDataSetChanged();
                        // The broadcast is sent after the data is set, so the receiver's count
                        // reads the new size.
                        Intent intentSend = new Intent(BROADCAST_TASKLIST_REFRESH);
                        getMainActivity().sendBroadcast(intentSend);
                        //无数据显示提示信息
                        if (holder.getTaskListAdapter().getmData().size() < 1) {
                            holder.showHint(true);
                        }
                    }
                }
            });
            dataTask.execute();

        }
    }
}
