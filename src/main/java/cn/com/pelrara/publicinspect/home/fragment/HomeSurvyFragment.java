/*
 * Shows public surveys in a ListView on a scrollable home tab. onCreateView hands the adapter an
 * empty list and calls RefreshView, which runs an AsyncTask: loadSurveys queries SurveyDAO off the
 * UI thread and wraps the list in a map, and showSurveys, on the UI thread, swaps in a copy and
 * notifies the adapter. Only a non-empty result replaces what is shown.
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
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.survey.MySurVeyListAdapter;
import cn.com.pelrara.publicinspect.survey.SurveyBO;
import cn.com.pelrara.publicinspect.survey.SurveyDAO;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import com.lzy.widget.HeaderScrollHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***********************************************************************
 * Module:  HomeSurvyFragment.java
 * Description:公众调查
 ***********************************************************************/

public class HomeSurvyFragment extends ScrollAbleFragment implements HeaderScrollHelper.ScrollableContainer{

    private ListView listView;
    private ArrayList<SurveyBO> surveys;
    private MySurVeyListAdapter adapter;
    /**
     * Keeps the most recently started task; each RefreshView call replaces it without touching the
     * previous one.
     */
    private AsyncTask<Void,Void,HashMap<String,Object>> task;
    @Override
    public void RefreshView() {
        task = new AsyncTask<Void, Void, HashMap<String, Object>>() {

            protected HashMap<String, Object> doInBackground(Void[] voids) {
                return loadSurveys(voids);
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> result) {
                showSurveys(result);
            }

            protected HashMap<String,Object> loadSurveys(Void[] voids)
            {
                // The current city code becomes the region filter, with -1 passed as the fallback
                // value.
                int regionCode = TypeConvert.parseInt(SysConfig.getNowcitycode(), -1);
                String startTime = "";
                String endTime = "";
                int surveyType = 0;
                String sortField = " createTime desc";
                int pageSize =  100;
                String lastValue = "";
                // Asks for page 1 of up to 100 surveys for the current user's phone, newest first
                // by createTime, with empty time bounds and type 0.
                List<SurveyBO> sList = SurveyDAO.getPublicSurveyList(InfoPersonalDAO.queryCurinfoPersonal().getTelPhone(),"", regionCode,
                        startTime, endTime, surveyType, sortField, 1, pageSize, lastValue);
                HashMap<String,Object> hm=new HashMap<String, Object>();
                hm.put("result",sList);
                return hm;
            }

            protected void showSurveys(HashMap<String,Object> hm) {
                // The cast requires the DAO to have returned an ArrayList.
                ArrayList<SurveyBO> newSurvey = (ArrayList<SurveyBO>) hm.get("result");
                // A null or empty result leaves the previous surveys on screen.
                if (newSurvey != null && newSurvey.size() > 0)
                {
                    // A shallow clone gives the adapter its own list object, separate from the one
                    // the DAO returned.
                    surveys = (ArrayList<SurveyBO>) newSurvey.clone();
                    adapter.setmData(surveys);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    }

    public HomeSurvyFragment() {
    }
    public static HomeSurvyFragment newInstance( ) {
        return  new HomeSurvyFragment();
    }


    @Override
    public View getScrollableView() {
        return listView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View retView= inflater.inflate(R.layout.home_fragment_survey,container,false);
        listView=(ListView)retView.findViewById(R.id.home_survey_list);

        surveys=new ArrayList<SurveyBO>();
        adapter=new MySurVeyListAdapter(getActivity());
        adapter.setmData(surveys);
        listView.setAdapter(adapter);
        // Called after the adapter is attached because showSurveys writes to it.
        RefreshView();
        return retView;
    }
}
