/*
 * Runs the general-search and nearby-map data loads off the UI thread as AsyncTask subclasses,
 * each nested here as a static class. Every task fetches in doInBackground and stores the result
 * in a field instead of returning it. From onPostExecute, on the UI thread, it hands that field to
 * the listener or callback given to its constructor. Nearby POI loads choose between the local
 * database and the server through SysConfig.isDBdata(), and read radius, count and location
 * arguments by position from the execute() strings. As with any AsyncTask, an instance can be
 * executed once, so each load needs a new instance.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.os.AsyncTask;

import cn.com.pelrara.publicinspect.conductprocess.ConductProcessBO;
import cn.com.pelrara.publicinspect.conductprocess.ConductProcessDAO;
import cn.com.pelrara.publicinspect.home.HomeNewsDAO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.mycase.CaseStatInfoBO;
import cn.com.pelrara.publicinspect.radar.IMapRadarItem;
import cn.com.pelrara.publicinspect.serverprovider.ServerDAO;
import cn.com.pelrara.publicinspect.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.website.WebsiteBO;
import cn.com.pelrara.publicinspect.website.WebsiteDAO;
import cn.com.pelrara.publicinspect.workguide.WorkGuideDAO;
import cn.com.pelrara.publicinspect.workguide.WorkGuideTypeBO;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Only a holder for the tasks; it has no state of its own, and each nested class is used
 * independently.
 */
public class NearBySearchAsyTask {

    /**
     * 获取周边POI数据
     */
    public static class LoadNearByPOIS extends AsyncTask<String, String, String> {
        /**
         * Filled in doInBackground and read in onPostExecute; since doInBackground returns null,
         * this field is the only channel for the result, and it stays null if the DAO returns
         * null.
         */
        private List<OverlayItem> poiList;
        private NearBySearchActivity.IOnGetDataFinish listener;
        private String logTag = "[LoadNearByPOIS]";

        public LoadNearByPOIS(NearBySearchActivity.IOnGetDataFinish listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // Local mode needs params[0..2], measured from SysConfig.getMapCenter(): a type key, a
            // radius string (TypeConvert given 5000) and a count string (given 50). A key with a
            // leading '1' selects the '案件' rows and anything else the '机构' rows.
            if(SysConfig.isDBdata())
            {
                if(params[0].startsWith("1"))
                    poiList=PublicPOIDAO.getPublicPOIbyType("'案件'", SysConfig.getMapCenter(), TypeConvert.parseInt(params[1],5000),TypeConvert.parseInt(params[2],50));
                else
                    poiList=PublicPOIDAO.getPublicPOIbyType("'机构'", SysConfig.getMapCenter(), TypeConvert.parseInt(params[1],5000),TypeConvert.parseInt(params[2],50));

            }else {
                // Server mode passes the raw type key through and needs six strings: type, radius,
                // count, two values given -1 to TypeConvert, and a final string passed unparsed.
                // So execute() must supply params[0..5], or this line throws
                // ArrayIndexOutOfBoundsException.
                poiList = PublicPOIDAO.getPublicPOIbyTypeFromServer(params[0], TypeConvert.parseInt(params[1],5000), TypeConvert.parseInt(params[2],50),
                        TypeConvert.parseInt(params[3],-1), TypeConvert.parseInt(params[4],-1),params[5]);
                // An empty result is only logged; the listener is still called, with null or an
                // empty list.
                if(poiList==null||poiList.size()==0)
                    Logger.warn(logTag, "获取周边POI数据为空");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the listener can update views directly; with a null
            // listener the result is fetched and dropped.
            if (listener != null)
                listener.onFinish(poiList);
            super.onPostExecute(result);
        }
    }

    /**
     * 获取周边POI的数量
     */
    public static class LoadNearByPOInum extends AsyncTask<String, String, String> {
        private String poiNums;
        private GeneralSearchFragment.IOnGetNumsFinish listener;
        private String logTag = "[LoadNearByPOInum]";

        public LoadNearByPOInum(GeneralSearchFragment.IOnGetNumsFinish listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // The params are a radius (5000 passed to TypeConvert) and two values given -1,
            // matching params[1], params[3] and params[4] of the server POI load. The returned
            // string is handed on unparsed; LoadNearbyPOINumsAndData splits the same string on
            // commas.
            poiNums = PublicPOIDAO.getPublicPOINumsFromServer(TypeConvert.parseInt(params[0],5000), TypeConvert.parseInt(params[1],-1), TypeConvert.parseInt(params[2],-1));
            if(poiNums==null||poiNums.equals(""))
                Logger.warn(logTag, "获取周边POI数量失败");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.onFinish(poiNums);
            super.onPostExecute(result);
        }
    }

    /**
     * 从本地数据库或服务器，获取公众上报数据数量
     */
    public static class LoadPublicReportNum extends AsyncTask<String, String, String> {
        private GeneralSearchFragment.IOnGetNumsFinish listener;
        private String logTag = "[LoadPublicReportNum]";
        private String reportNums;

        public LoadPublicReportNum(GeneralSearchFragment.IOnGetNumsFinish listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            // Either branch yields three counts joined as "a,b,c", for example "4,0,2"; local mode
            // counts report kinds 1, 2 and 3 from the database, and this task ignores its
            // execute() arguments.
            if(SysConfig.isDBdata()) {
                reportNums=CaseDAO.getReportListCountFromDB(1) + "," + CaseDAO.getReportListCountFromDB(2)+ ","
                        + CaseDAO.getReportListCountFromDB(3);
            }else{
                List<CaseStatInfoBO> caseStatInfoBOs= CaseDAO.getReportListStatInfo(null);
                // Only the first stat record is used, giving its report, suggest and advice
                // response counts in that order; with no records reportNums stays null and the
                // listener receives null.
                if(caseStatInfoBOs!=null&&caseStatInfoBOs.size()!=0)
                reportNums=caseStatInfoBOs.get(0).getmReportResponseCount() + "," +caseStatInfoBOs.get(0).getmSuggestResponseCount()+ ","
                        + caseStatInfoBOs.get(0).getmAdviceResponseCount();
                else
                    Logger.warn(logTag, "获取公众上报数量失败");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.onFinish(reportNums);
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the work-guide type list with an empty string and three zeros, ignoring execute()
     * params, and passes the list, possibly null, to the listener.
     */
    public static class LoadWorkGuide extends AsyncTask<String, String, String> {
        private GeneralSearchFragment.IOnGetNumsFinish listener;
        private String logTag = "[LoadWorkGuide]";
        private List<WorkGuideTypeBO> guideTypeList;

        public LoadWorkGuide(GeneralSearchFragment.IOnGetNumsFinish listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            guideTypeList = WorkGuideDAO.getWorkGuideTypeList("", 0, 0, 0);
            if(guideTypeList==null||guideTypeList.size()==0)
                Logger.warn(logTag, "获取办事指南失败");
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.onFinish(guideTypeList);
            super.onPostExecute(result);
        }
    }

    /**
     * Same pattern as LoadWorkGuide, but for the service-provider type list from ServerDAO.
     */
    public static class LoadServerInfo extends AsyncTask<String, String, String> {
        private GeneralSearchFragment.IOnGetNumsFinish listener;
        private String logTag = "[LoadWorkGuide]";
        private List<ServerTypeBO> serverTypeList;

        public LoadServerInfo(GeneralSearchFragment.IOnGetNumsFinish listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            serverTypeList = ServerDAO.getServerTypeList("", 0, 0, 0);
            if(serverTypeList==null||serverTypeList.size()==0)
                Logger.warn(logTag, "获取服务商信息失败");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.onFinish(serverTypeList);
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches website entries from WebsiteDAO with arguments 0 and 5 and passes them to the
     * listener; execute() params are ignored.
     */
    public static class LoadCommonSearch extends AsyncTask<String, String, String> {
        private GeneralSearchFragment.IOnGetNumsFinish listener;
        private String logTag = "[LoadWorkGuide]";
        private List<WebsiteBO> websiteList;

        public LoadCommonSearch(GeneralSearchFragment.IOnGetNumsFinish listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            websiteList = WebsiteDAO.getServerPOIList(0, 5);
            if(websiteList==null||websiteList.size()==0)
                Logger.warn(logTag, "获取办事指南失败");
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.onFinish(websiteList);
            super.onPostExecute(result);
        }
    }

    /**
     * Same pattern for the conduct-process list from ConductProcessDAO, called with an empty
     * string and three zeros.
     */
    public static class LoadConductProcess extends AsyncTask<String, String, String> {
        private GeneralSearchFragment.IOnGetNumsFinish listener;
        private String logTag = "[LoadWorkGuide]";
        private List<ConductProcessBO> processList;

        public LoadConductProcess(GeneralSearchFragment.IOnGetNumsFinish listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            processList = ConductProcessDAO.getConductProcessList("", 0, 0, 0);
            if(processList==null||processList.size()==0)
                Logger.warn(logTag, "获取办事指南失败");
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.onFinish(processList);
            super.onPostExecute(result);
        }
    }

    /**
     * 获取最新在线新闻
     */
    public static class LoadLatestOnlineNews extends AsyncTask<String, String, String> {
        private GeneralSearchFragment.IOnGetNumsFinish listener;
        /**
         * Keyed news data from HomeNewsDAO.getNewsFromServivce(0, 3), using a fresh DAO instance
         * per run; the map goes to the listener as is, possibly null.
         */
        private Hashtable<String, Object> newsMap;
        private String logTag = "[LoadPublicReportNum]";

        public LoadLatestOnlineNews(GeneralSearchFragment.IOnGetNumsFinish listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            HomeNewsDAO newsDao = new HomeNewsDAO();
            newsMap = newsDao.getNewsFromServivce(0, 3);
            if (newsMap == null || newsMap.size() == 0)
                Logger.warn(logTag, "获取新闻失败");
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (listener != null)
                listener.onFinish(newsMap);
            super.onPostExecute(result);
        }
    }



    /**
     * Feeds the map radar: loads POI overlay items plus a total count for one type, then reduces
     * the items to their GeoPoints for IMapRadarItem.CallBackOnGetData. It takes the same
     * positional params as LoadNearByPOIS.
     */
    public static class LoadNearbyPOINumsAndData extends AsyncTask<String, String, String> {
        /**
         * Stays 0 when no count can be read, so the callback always gets a number.
         */
        private int poiCount = 0;
        private List<OverlayItem> overlayItems;
        /**
         * Built on the UI thread in onPostExecute; it starts empty, so the callback gets an empty
         * list rather than null when no items came back.
         */
        private List<GeoPoint> points = new ArrayList<>();
        private IMapRadarItem.CallBackOnGetData callback;

        public LoadNearbyPOINumsAndData(IMapRadarItem.CallBackOnGetData callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            // The numeric type key doubles as an index into the server's comma-separated counts;
            // an unparsable key gives index 0 through TypeConvert's 0 argument.
            int poiType = TypeConvert.parseInt(params[0],0);
            if (params[0].startsWith("1")) {
                if (SysConfig.isDBdata()) {
                    overlayItems = PublicPOIDAO.getPublicPOIbyType("'案件'", SysConfig.getMapCenter(), TypeConvert.parseInt(params[1], 5000), TypeConvert.parseInt(params[2], 10));
                    poiCount = PublicPOIDAO.getPublicPOINumbyType("'案件'", SysConfig.getMapCenter(), TypeConvert.parseInt(params[1], 5000));
                }
                else {
                    overlayItems = PublicPOIDAO.getPublicPOIbyTypeFromServer(params[0], TypeConvert.parseInt(params[1], 5000), TypeConvert.parseInt(params[2], 10),
                            TypeConvert.parseInt(params[3], -1), TypeConvert.parseInt(params[4], -1), params[5]);
                    String poiNums = PublicPOIDAO.getPublicPOINumsFromServer(TypeConvert.parseInt(params[1], 5000), TypeConvert.parseInt(params[3], -1), TypeConvert.parseInt(params[4], -1));
                    poiCount = 0;
                    if (poiNums != null) {
                        String[] pois = poiNums.split(",");
                        // Reads the count at index poiType only when the split has that many
                        // fields. With poiNums "12,3,7" and params[0] "1", pois has length 3, 2 >=
                        // 1 holds and poiCount becomes 3; with params[0] "5" it stays 0.
                        if (pois != null && pois.length - 1 >= poiType) {
                            if (pois[poiType] != null)
                                poiCount = TypeConvert.parseInt(pois[poiType], 0);
                        }
                    }
                }
                // Holds the background thread for two seconds after loading, delaying the callback
                // by that much; an interrupt cuts the wait short and is only printed.
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (SysConfig.isDBdata()) {
                    // For non-case types the local database is asked for up to 50 items
                    // (TypeConvert default); the server branches and the case branch use 10.
                    overlayItems = PublicPOIDAO.getPublicPOIbyType("'机构'", SysConfig.getMapCenter(), TypeConvert.parseInt(params[1], 5000), TypeConvert.parseInt(params[2], 50));
                    poiCount = PublicPOIDAO.getPublicPOINumbyType("'机构'", SysConfig.getMapCenter(), TypeConvert.parseInt(params[1], 5000));
                } else {
                    overlayItems = PublicPOIDAO.getPublicPOIbyTypeFromServer(params[0], TypeConvert.parseInt(params[1], 5000), TypeConvert.parseInt(params[2], 10),
                            TypeConvert.parseInt(params[3], -1), TypeConvert.parseInt(params[4], -1), params[5]);
                    String poiNums = PublicPOIDAO.getPublicPOINumsFromServer(TypeConvert.parseInt(params[1], 5000), TypeConvert.parseInt(params[3], -1), TypeConvert.parseInt(params[4], -1));
                    poiCount = 0;
                    if (poiNums != null) {
                        String[] pois = poiNums.split(",");
                        if (pois != null && pois.length - 1 >= poiType) {
                            if (pois[poiType] != null)
                                poiCount = TypeConvert.parseInt(pois[poiType], 0);
                        }
                    }
                }
                try {
                    // This branch holds for three seconds, against two for case types.
                    Thread.sleep(3 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("[LoadNearbyPOINumsAndData]", "poiCount: " + poiCount);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // GeoPoints are extracted here on the UI thread, in overlay order.
            if (overlayItems!= null) {
                for (OverlayItem item : overlayItems) {
                    points.add(item.getPoint());
                }
            }

            if (callback != null)
                callback.onFinish(poiCount, points);
            super.onPostExecute(result);
        }
    }
}
