/*
 * Loads the report list shown on a case screen and keeps it in the MyCaseBO view holder.
 * startDownloadTask builds a DownloadTask, which runs one DownloadAsyncTask for page 1. It then
 * registers step-load callbacks on the BO's list view, so later pages are fetched on demand and
 * merged into the same report list. Every list fetch goes to CaseDAO: from the local database when
 * SysConfig.isDBdata() is true, otherwise over the network. For the CASE_MY type the first page is
 * prefixed with locally stored failed reports, and the total count travels in the index of the
 * list's first element, which onPostExecute reads back. The progress dialog and the download flags
 * are fields shared by all tasks of one DAO.
 */
package cn.com.pelrara.publicinspect.mycase;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.StepLoadListView;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的查询案件
 */
public class MyCaseDAO
{
	/**
	 * Broadcast action for a deleted case; the history screen listens for it and refreshes its
	 * case count.
	 */
	public static final String MY_CASE_DEL_SUCCESS = "cn.com.pelrara.mydao.delCase";

    /**
     * Type codes compared with caseType; only CASE_MY selects the merged failed-plus-fetched path
     * in doInBackground, and any other value takes the plain path.
     */
    public static int CASE_ALL = 0;

    public static int CASE_MY = 1;

    /**
     * Static, so shared by every DAO instance; written only by the CASE_MY path of doInBackground
     * as the failed local reports plus the fetched total.
     */
    public static int caseNum = 0;

    private Context context = null;

    /**
     * Read and reset only in the refresh branch of onPostExecute, so each time it is set yields at
     * most one refresh toast.
     */
    protected boolean mIsShowSuccessTip = false; // 是控制是否显示刷新成功的提示信息标志

    /**
     * Set when a step-load page fetch starts and cleared only after a non-empty page has been
     * merged, so a null or empty page leaves it true.
     */
    protected boolean mIsDownLoading = false;

    private MyCaseBO myCaseBO = null;

    /**
     * Shared by all tasks of this DAO; onPreExecute reuses it while it is showing, and only the
     * non-refresh onPostExecute dismisses it.
     */
    protected XProgressDialog mProgressDialog = null;

    /**
     * Fixed at construction; the tasks carry their own type or startIndex values, but
     * doInBackground checks this one.
     */
    private int caseType = 0;

    /**
     * A null bo gives a fresh MyCaseBO; otherwise a new MyCaseBO is built from the context and the
     * given bo.
     */
    public MyCaseDAO(Context c, int casetype, MyCaseBO bo)
    {
        context = c;
        caseType = casetype;
        if (null == bo)
        {
            myCaseBO = new MyCaseBO(context);
        }
        else
        {
            myCaseBO = new MyCaseBO(context, bo);
        }
    }

    public MyCaseBO getMyCaseBO()
    {
        return myCaseBO;
    }

    /**
     * Returns null when no current personal record exists, which makes the CASE_MY download return
     * an empty list.
     */
    public String getCellPhoneFromDB()
    {
        String cellPhone = null;
        InfoPersonalBO infoPersonalBO = InfoPersonalDAO.queryCurinfoPersonal();
        if (null != infoPersonalBO)
        {
            cellPhone = infoPersonalBO.getTelPhone();
        }
        return cellPhone;
    }

    /**
     * 获得身份证号
     */
    public String getCertificateNoFromDB()
    {
        String certificateNo = null;
        InfoPersonalBO infoPersonalBO = InfoPersonalDAO.queryCurinfoPersonal();
        if (null != infoPersonalBO)
        {
            certificateNo = infoPersonalBO.getCertificateNo();
        }
        return certificateNo;
    }

    /**
     * tastType does not change the DAO's caseType; it ends up as the third argument of every
     * CaseDAO list call.
     */
    public void startDownloadTask(int tastType, String cellPhone)
    {
    	new DownloadTask(tastType, cellPhone).start();
    }
    
    /**
     * Paging state for one download: page 1 comes from a DownloadAsyncTask, and further pages come
     * from the step-load callbacks installed in start.
     */
    public class DownloadTask
    {
    	private int pageNo = 1;
    	private int pageSize = 10;
    	int caseType = 0;
    	String cellPhone;
    	
    	public DownloadTask(int _tastType, String _cellPhone)
    	{
    		caseType = _tastType;
    		cellPhone = _cellPhone;
    	}
    	
    	public void start()
    	{
    		// The task type fills the startIndex parameter, and isRefresh false makes the task
    		// show the dialog and replace the BO's list; execute only queues the task, so the
    		// callbacks below are installed before page 1 arrives.
    		new DownloadAsyncTask(pageNo, pageSize, caseType, cellPhone, false).execute();
    		myCaseBO.getStepLoadListView().setStepLoadEvents(new StepLoadListView.StepLoadEvents()
            {
                @Override
                public Object LoadAction(int curPageNo, int pageSize)
                {
                    // A failed fetch is logged and yields null, which DealLoadResult treats as no
                    // more data.
                    Object result = null;
                    mIsDownLoading = true;
                    try
                    {
                        // 本地数据按任务的固定页大小读取，网络数据按传入的页大小读取
                        result = SysConfig.isDBdata()? CaseDAO.getReportListFromDB(
                                curPageNo, DownloadTask.this.pageSize, caseType, cellPhone) : CaseDAO.getReportListData(
                                curPageNo, pageSize, caseType, cellPhone);

                    }
                    catch (Exception e)
                    {
                        Logger.error("[MyCaseDAO]", "[LoadAction]" + e.getMessage(), e);
                    }

                    return result;
                }

                @Override
                public boolean DealLoadResult(Object result)
                {
                    // Returning true tells the list view more pages may follow; a null or empty
                    // page returns false.
                    boolean bIsMoreData = false;
                    if (null != result)
                    {
                        try
                        {
                            ArrayList<PublicReportBO> reportinfos = (ArrayList<PublicReportBO>) result;
                            if (reportinfos.size() <= 0)
                            {
                                return false;
                            }
                            if (null != reportinfos)
                            {
                                int i = 0;
                                for (i = 0; i < reportinfos.size(); i++)
                                {
                                    // contains relies on PublicReportBO equality, so reports
                                    // already listed are skipped; for example, a page of 10 with 3
                                    // already present adds 7.
                                    if (!myCaseBO.getReportBOList().contains(reportinfos.get(i)))
                                    {
                                        myCaseBO
                                                .getReportBOList()
                                                .add(reportinfos.get(i));
                                    }
                                }
                            }

                            mIsDownLoading = false;
                        }
                        catch (Exception e)
                        {
                            Logger.error("[MyCaseDAO]", "[DealLoadResult]" + e.getMessage(), e);
                        }
                        // Set after the catch, so a cast or merge failure is logged and still
                        // reports more data.
                        bIsMoreData = true;
                    }
                    return bIsMoreData;
                }

            });
    	}
    	
    }

    /******************************************************************** 任务类 **********************************************************************/
    public class DownloadAsyncTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * Defaults kept by the three-argument constructor, which sets only startIndex, cellPhone
         * and isRefresh.
         */
        private int pageNo = 1;

        private int pageSize = 10;

        /**
         * Forwarded as the third argument to every CaseDAO list call.
         */
        private int startIndex;

        /**
         * A refresh run shows no dialog and leaves the BO's list untouched; it only clears
         * isDownLoading and shows the optional success toast.
         */
        private boolean isRefresh = false;
        private String cellPhone;

        public DownloadAsyncTask(int pageNo, int pageSize, int startIndex, String cellPhone,
                boolean isRefresh)
        {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            this.startIndex = startIndex;
            this.cellPhone = cellPhone;
            this.isRefresh = isRefresh;
        }

        public DownloadAsyncTask(int startIndex, String cellPhone, boolean isRefresh)
        {
            this.startIndex = startIndex;
            this.cellPhone = cellPhone;
            this.isRefresh = isRefresh;
        }

        /**
         * Per-task flag, separate from the DAO's mIsDownLoading; set on start and cleared only in
         * the refresh branch of onPostExecute.
         */
        protected boolean isDownLoading = false;

        @Override
        protected void onPreExecute()
        {
            isDownLoading = true;
            if (!isRefresh)
            {
                // The dialog is built only while no dialog of this DAO is showing, so each
                // non-refresh run shows its own dialog.
                if (mProgressDialog == null || !mProgressDialog.isShowing())
                {
                    mProgressDialog = new XProgressDialog(context, R.style.xprogressdialog);
                    mProgressDialog.setMessage("请稍后，正在刷新数据...");
                    mProgressDialog.show();
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Skips tasks that already ended; after cancel(true) AsyncTask does
                            // not call onPostExecute, so the list keeps its previous contents.
                            if (!isCancelled() && getStatus() != Status.FINISHED)
                            {
                                cancel(true);
                                Toast.makeText(context, "已取消查询案件", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

        }

        @Override
        protected Object doInBackground(Object... params)
        {
            Object result = null;
            if (MyCaseDAO.this.caseType == MyCaseDAO.CASE_MY)
            {
                result = new ArrayList<PublicReportBO>();
                // With no phone number there is nothing to look up, so an empty list is returned
                // rather than null.
                if (null == cellPhone || "".equalsIgnoreCase(cellPhone))
                {
                    return result;
                }
                // Failed reports stored locally come first, ahead of the fetched page.
                List<PublicReportBO> dbList = CaseDAO.getFailedListFromDB(cellPhone, 0);
                int dbLength = 0;
                if (null != dbList)
                {
                    ((ArrayList<PublicReportBO>) result).addAll(dbList);
                    dbLength = ((ArrayList<PublicReportBO>) result).size();
                }

                List<PublicReportBO> listReportBO = null;
                if (SysConfig.isDBdata())
                {
                    listReportBO = CaseDAO.getReportListFromDB(pageNo, pageSize, startIndex,
                            cellPhone);
                }
                else
                {
                    listReportBO = CaseDAO.getReportListData(pageNo, pageSize, startIndex,
                            cellPhone);

                }
                int reportLength = 0;
                if (null != listReportBO && listReportBO.size() > 0)
                {
                    // The first element's index carries the total count of the fetched source
                    // list.
                    reportLength = listReportBO.get(0).getIndex();
                    ((ArrayList<PublicReportBO>) result).addAll(listReportBO);
                }

                // Moves the total into the merged list's first element; for example, 2 failed
                // reports plus a page whose first index is 25 give index 27 and caseNum 27, and
                // with no fetched results the first failed report gets index 2.
                if (null != result && ((ArrayList<PublicReportBO>) result).size() > 0)
                {
                    ((ArrayList<PublicReportBO>) result).get(0).setIndex(reportLength + dbLength);
                }

                caseNum = dbLength + reportLength;
            }
            else
            {
                // Other types return the CaseDAO result unchanged, which may be null.
                result = SysConfig.isDBdata()? CaseDAO.getReportListFromDB(pageNo, pageSize,
                        startIndex, cellPhone) : CaseDAO.getReportListData(pageNo, pageSize,
                        startIndex, cellPhone);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            if (this.isRefresh)
            {
                isDownLoading = false;
                {
                    if (mIsShowSuccessTip)
                    {
                        Toast.makeText(context, "数据已刷新！", Toast.LENGTH_SHORT).show();
                        mIsShowSuccessTip = false;
                    }
                }
            }
            else
            {
                // Replaces the whole list, so earlier step-loaded pages are dropped; for
                // non-CASE_MY types the result may be null here.
                myCaseBO.setReportBOList((ArrayList<PublicReportBO>) result);

                if (null != myCaseBO.getReportBOList() && myCaseBO.getReportBOList().size() > 0)
                {
                    // The total comes from the first element's index; the case count text uses the
                    // list size in database mode and that index otherwise.
                    myCaseBO.getStepLoadListView().setTotalNum(
                            myCaseBO.getReportBOList().get(0).getIndex());
                    if (SysConfig.isDBdata())
                    {
                        myCaseBO.setmTxtCaseNumContent("" + myCaseBO.getReportBOList().size());
                    }
                    else
                    {
                        myCaseBO.setmTxtCaseNumContent("" + myCaseBO.getReportBOList().get(0).getIndex());
                    }
                }

                // ColorDrawable(0) is fully transparent, so rows are separated by a 1 dp gap.
                myCaseBO.getStepLoadListView().getListView()
                        .setDivider(new ColorDrawable(0));
                myCaseBO.getStepLoadListView().getListView()
                        .setDividerHeight(PublicInspectApp.dip2px(1));
                // The adapter gets the same list object that DealLoadResult appends to, so merged
                // pages appear in it.
                myCaseBO.getMyCaseListAdapter().setmData(myCaseBO.getReportBOList());
                myCaseBO.getStepLoadListView().getListView()
                        .setAdapter(myCaseBO.getMyCaseListAdapter());

                if (result == null || ((ArrayList<PublicReportBO>) result).size() == 0)
                {
                    if (MyCaseDAO.this.caseType == MyCaseDAO.CASE_MY)
                    {
                        // For CASE_MY with no phone number, the hint is left as it was.
                        if (null != cellPhone && !"".equalsIgnoreCase(cellPhone))
                        {
                            if (myCaseBO.getTxtNoCaseHint().getVisibility() == View.GONE)
                            {
                                myCaseBO.getTxtNoCaseHint().setVisibility(View.VISIBLE);
                            }
                            myCaseBO.getTxtNoCaseHint().setText("您还没有上报记录！");
                            myCaseBO.getTxtNoCaseHint().setClickable(false);
                        }
                    }
                    else
                    {
                        if (myCaseBO.getTxtNoCaseHint().getVisibility() == View.GONE)
                        {
                            myCaseBO.getTxtNoCaseHint().setVisibility(View.VISIBLE);
                        }
                        myCaseBO.getTxtNoCaseHint().setText("目前还没有案件！");
                        myCaseBO.getTxtNoCaseHint().setClickable(false);
                    }
                }
                else
                {
                    myCaseBO.getTxtNoCaseHint().setVisibility(View.GONE);
                }

                try
                {
                    // Dismissed only on this non-refresh path, the only one that can show the
                    // dialog; a failing dismiss is logged and ignored.
                    if (null != mProgressDialog)
                    {
                        mProgressDialog.dismiss();
                    }
                }
                catch (Exception e)
                {
                    Log.w("[MyCaseDAO]", e.getMessage());
                }
            }
        }
    }
}
