/*
 * Inflates and owns the task-list layout, looks up its widgets and attaches a TaskListAdapter to
 * the list inside the StepLoadListView. Tapping a row opens CheckTaskActivity with that row's
 * report object. initViews also fills funcList, either with one default "mycase" entry when the
 * main activity has no MYCASE button, or with that button's functions. The second constructor uses
 * this list to decide whether the report button is shown. showHint switches between the empty
 * message and the list, and refreshCaseNumContent writes the adapter's row count in parentheses.
 */
package cn.com.pelrara.publicinspect.tasks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.List;

public class TaskListHolder {
    private ViewGroup                     rootView            = null;
    private Button                        reportButton        = null;            //上报按钮
    private Button                        backButton          = null;            //返回按钮
    private Context                       context             = null;
    /**
     * This list is only read or replaced through its getter and setter; nothing in this class
     * passes it to the adapter.
     */
    protected ArrayList<PublicReportBO>   mReportBOList       = new ArrayList<PublicReportBO>();
    private TaskListAdapter               adapter             = null;
    /**
     * Filled in initViews, so it is never null once either constructor has run.
     */
    private List<FuncBo> funcList;

    protected StepLoadListView mStepLoadListView;               //任务显示列表

    private TextView                      titleTextView;
    private TextView                      caseNumTextView;
    private TextView                      noCaseHintView; //无数据提示

    public TaskListHolder(Context context1) {
        context = context1;
        // The layout is inflated with no parent; the caller attaches the returned view.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.tasklist_list, null);
        initViews();
    }

    public TaskListHolder(Context context1, TaskListHolder ch) {
        context = context1;
        // Both holders now point at the same widgets. initViews makes a new adapter and sets it on
        // the shared list, which replaces ch's adapter on that view.
        rootView = ch.getView();
        initViews();

        boolean hasReportFunc = false;
        // Matching is case-insensitive and stops at the first entry whose layout name is "mycase".
        if (funcList != null && funcList.size() > 0) {
            for (int i = 0; i < funcList.size(); i++) {
                FuncBo func = funcList.get(i);
                if (func.getLayoutName().equalsIgnoreCase("mycase")) {
                    hasReportFunc = true;
                    break;
                }
            }
        }

        // The first constructor never sets this visibility, so there the button keeps whatever the
        // layout declares.
        if (hasReportFunc)
            reportButton.setVisibility(View.VISIBLE);
        else
            reportButton.setVisibility(View.GONE);
    }

    private void initViews() {
        adapter = new TaskListAdapter(context);
        mStepLoadListView = (StepLoadListView) rootView.findViewById(R.id.case_list_listview);
        reportButton = (Button) rootView.findViewById(R.id.case_list_title_right_btn);
        backButton = (Button) rootView.findViewById(R.id.case_list_back);
        titleTextView = (TextView) rootView.findViewById(R.id.case_list_title);
        caseNumTextView = (TextView) rootView.findViewById(R.id.case_num);
        noCaseHintView = (TextView) rootView.findViewById(R.id.nocase_hint);
        // A negative position means the main activity has no MYCASE button. The single fallback
        // entry has layout name "mycase", so the second constructor still shows the report button
        // in that case.
        if (MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE) < 0) {
            funcList = new ArrayList<FuncBo>();
            funcList.add(new FuncBo(8, "", MainFunctionBtnBO.MYCASE, 0, "mycase"));
        } else {
            funcList = MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE)).getFuncs();
        }

        // The adapter is set on the inner ListView of the StepLoadListView, not on the wrapper
        // itself.
        mStepLoadListView.getListView().setAdapter(adapter);

        mStepLoadListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item may be null; openTask does nothing in that case.
                PublicReportBO reportBO = adapter.getItem(position);
                openTask(reportBO);

            }
        });
    }

    /**
     * true shows the "no tasks" text and hides the list; false does the reverse.
     */
    public void showHint(boolean can) {
        if (can) {
            noCaseHintView.setVisibility(View.VISIBLE);
            //暂无任务
            noCaseHintView.setText("暂无任务！");
            mStepLoadListView.setVisibility(View.GONE);
        } else {
            noCaseHintView.setVisibility(View.GONE);
            mStepLoadListView.setVisibility(View.VISIBLE);
        }
    }

    private void openTask(PublicReportBO reportBO) {
        if (reportBO != null) {
            Intent intent = new Intent(context, CheckTaskActivity.class);
            // putExtra with an object only accepts Serializable or Parcelable values, so
            // PublicReportBO has to be one of them.
            intent.putExtra("reportBO", reportBO);
            context.startActivity(intent);
        }
    }

    public int getLayout() {
        return R.layout.case_list;
    }

    public TaskListAdapter getTaskListAdapter() {
        return adapter;
    }

    public ViewGroup getView() {
        return rootView;
    }
    public ArrayList<PublicReportBO> getReportBOList() {
        return mReportBOList;
    }
    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setReportBOList(ArrayList<PublicReportBO> listPublicReportBO) {
        mReportBOList = listPublicReportBO;
    }

    public StepLoadListView getStepLoadListView() {
        return mStepLoadListView;
    }

    public Button getReportButton() {
        return reportButton;
    }

    public Button getBackButton() {
        return backButton;
    }

    public TextView getmTxtCaseNum() {
        return caseNumTextView;
    }

    /**
     * The count is wrapped in parentheses; for example "5" is shown as "(5)".
     */
    public void setmTxtCaseNumContent(String count) {
        caseNumTextView.setText("(" + count + ")");
    }

    public TextView getTxtNoCaseHint() {
        return noCaseHintView;
    }

    /**
     * The count stays "0" when the adapter or its data is null; otherwise it is the row count, so
     * 3 rows give "(3)".
     */
    public void refreshCaseNumContent() {
        String count = "0";
        if (adapter != null)
            if (adapter.getmData() != null)
                count = adapter.getmData().size() + "";
        caseNumTextView.setText("(" + count + ")");
    }
}
