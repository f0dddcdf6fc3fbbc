/*
 * Lists the user's cases in a ListView on a scrollable home tab. onCreateView wires an adapter to
 * an empty list, builds a MyCaseDAO and reads the cell phone returned by getCellPhoneFromDB; only
 * when that phone is non-empty does it call RefreshView, which runs DownloadAsyncTask for the
 * first page. The task fetches from the local database or the server depending on
 * SysConfig.isDBdata() and hands the result to the shared adapter on the UI thread.
 */
package cn.com.pelrara.publicinspect.home.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.mycase.MyCaseDAO;
import cn.com.pelrara.publicinspect.mycase.MyCaseListAdapter;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import com.scrollablelayout.ScrollableHelper;

import java.util.ArrayList;

/***********************************************************************
 * Module:  HomeCaseFragment.java
 ***********************************************************************/

public class HomeCaseFragment extends ScrollAbleFragment implements ScrollableHelper.ScrollableContainer{
    private ListView listView;
    private MyCaseListAdapter adapter;
    private ArrayList<PublicReportBO> reports;
    /**
     * Created in onCreateView; downloadPublicReportList needs it set, so that method must not be
     * called before the view exists.
     */
    private MyCaseDAO dao=null;
    public String mCellPhone = ""; // 手机号
    /**
     * Stays 0 here and is passed as the case type to both download paths.
     */
    private int caseType=0;


    public HomeCaseFragment() {
        super();
    }
    public static HomeCaseFragment newInstance( ) {
        return  new HomeCaseFragment();
    }
    @Override
    public View getScrollableView() {
        return listView;
    }

    @Override
    public void RefreshView() {
        // Uses the three-argument constructor, so the request is page 1 with 10 rows.
        new DownloadAsyncTask(caseType,mCellPhone,false).execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View retView=inflater.inflate(R.layout.home_fragment_case,container,false);
        listView=(ListView) retView.findViewById(R.id.home_case_list);
        adapter=new MyCaseListAdapter(getActivity());
        reports=new ArrayList<PublicReportBO>();
        adapter.setmData(reports);
        listView.setAdapter(adapter);
        dao = new MyCaseDAO(getActivity(), MyCaseDAO.CASE_ALL, null);
        mCellPhone = dao.getCellPhoneFromDB();
        // Without a phone number no request is sent and the list stays empty.
        if (mCellPhone != null && !"".equals(mCellPhone)) {

            RefreshView();
        }

        return retView;
    }
    /**
     * Non-static inner class so onPostExecute can replace the fragment's reports and update its
     * adapter.
     */
    public class DownloadAsyncTask extends AsyncTask<Object, Object, Object> {

        private int page = 1;
        private int pageSize = 10;
        private int type;
        private String cellPhone;
        private boolean loadMore = false;
        protected boolean isDownLoading = false; // 是否正在从网络下载数据

        public DownloadAsyncTask(int page, int pageSize, int type, String cellPhone, boolean loadMore){
            this.page = page;
            this.pageSize = pageSize;
            this.type = type;
            this.cellPhone = cellPhone;
            this.loadMore = loadMore;
        }

        /**
         * Leaves page at 1 and pageSize at 10 from the field initializers.
         */
        public DownloadAsyncTask(int type, String cellPhone, boolean loadMore){
            this.type = type;
            this.cellPhone = cellPhone;
            this.loadMore = loadMore;
        }

        @Override
        protected void onPreExecute(){
            isDownLoading = true;
        }

        /**
         * Runs off the UI thread; both DAO paths receive the same page, size, type and phone.
         */
        protected Object doInBackground(Object... params) {
            return  SysConfig.isDBdata() ?
                    CaseDAO.getReportListFromDB(page, pageSize, type, cellPhone) :
                    CaseDAO.getReportListData(page, pageSize, type, cellPhone);
        }


        protected void onPostExecute(Object result){
            // Replaces the whole list rather than appending; the cast requires the DAO result to
            // be an ArrayList of PublicReportBO.
            reports=( ArrayList<PublicReportBO>) result;
            adapter.setmData(reports);
            adapter.notifyDataSetChanged();
        }
    }

    public void downloadPublicReportList(){
        dao.startDownloadTask(caseType, mCellPhone);
    }


}
