/*
 * Saves, restores and dispatches the user-editable grid of home-screen entries. The chosen
 * ItemEntry list is written as Gson JSON to a per-user file keyed by the current profile's phone
 * number, or by a shared anonymous key when there is none. loadSelected reads that file back,
 * strips several grid types from it, and falls back to a bundled asset list when no file exists.
 * parseItemEntryToBO turns an entry's icon name into a drawable id and its type name into an int
 * constant on MoreGridBO by reflection. handleGridClick switches on that int to open the matching
 * screen, some directly and some only after a login or volunteer check runs a callback.
 */
package cn.com.pelrara.publicinspect.home.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.StringConfigDAO;
import cn.com.pelrara.publicinspect.classification.WebViewActivity;
import cn.com.pelrara.publicinspect.generalsearch.BusRouteMapActivity;
import cn.com.pelrara.publicinspect.generalsearch.GeneralSearchFragment;
import cn.com.pelrara.publicinspect.generalsearch.MapActivity;
import cn.com.pelrara.publicinspect.generalsearch.NearBySearchActivity;
import cn.com.pelrara.publicinspect.generalsearch.RouteSearchActivity_new;
import cn.com.pelrara.publicinspect.home.CGTelephoneActivity;
import cn.com.pelrara.publicinspect.home.Model.MoreGridBO;
import cn.com.pelrara.publicinspect.home.MoreActivity;
import cn.com.pelrara.publicinspect.home.NewsListActivity;
import cn.com.pelrara.publicinspect.home.NewsTypeListActivity;
import cn.com.pelrara.publicinspect.home.UserListActivity;
import cn.com.pelrara.publicinspect.home.UserTools;
import cn.com.pelrara.publicinspect.infopersonal.CreditHuaFeiActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.IDone;
import cn.com.pelrara.publicinspect.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspect.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspect.ningbo.amap.ParkingSearchActivity;
import cn.com.pelrara.publicinspect.ningbo.amap.PoiSearchActivity;
import cn.com.pelrara.publicinspect.ningbo.shjf.SHJFActivity;
import cn.com.pelrara.publicinspect.ningbo.spcx.SPCXActivity;
import cn.com.pelrara.publicinspect.report.ReportActivity;
import cn.com.pelrara.publicinspect.survey.MySurVeyActivity;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.volunteer.VolunteerListActivity;
import cn.com.pelrara.publicinspect.volunteer.activity.VolactListActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.home.HomeNewsBO;

/**
 * All members are static and the class holds no state of its own; everything it reads or writes
 * comes from the context, files, assets or activity passed in.
 */
public class HomeUtils {

    /**
     * Key used when the profile is missing or has no phone number, so saving and loading agree on
     * one shared file. For example, a null bo resolves to DIR_HOME_ITEMS followed by "anonymous".
     */
    private static final String DEFAULT_FILE_KEY = "anonymous";

    /** 保存选中的主页Items */
    public static boolean saveSelected(List<ItemEntry> list, InfoPersonalBO bo) {
        // The whole list is serialized as one JSON array in list order, and loadSelected returns
        // the entries in that same order.
        String json = new Gson().toJson(list);
        String userKey;
        String userTelPhone = "";
        if (bo != null) {
            userTelPhone = bo.getTelPhone();
        }
        // A null phone number and an empty one are treated alike, so both fall back to the
        // anonymous key.
        if (TextUtils.isEmpty(userTelPhone)) {
            userKey = DEFAULT_FILE_KEY;
        } else {
            userKey = userTelPhone;
        }

        // The path is the directory string with the key appended directly, with no separator added
        // here. loadSelected builds the identical string, so any change to the key or path must be
        // made in both places. The boolean result is whatever FileUtil reports.
        return FileUtil.saveStrToFile(json, Directory.DIR_HOME_ITEMS.toString() + userKey);
    }

    /** 加载本地保存的主页Items */
    public static List<ItemEntry> loadSelected(Context context, InfoPersonalBO bo) {
        // This key derivation repeats saveSelected's. If the two drift apart, saved selections are
        // no longer found and the defaults appear instead.
        String userKey;
        String userTelPhone = "";
        if (bo != null) {
            userTelPhone = bo.getTelPhone();
        }
        if (TextUtils.isEmpty(userTelPhone)) {
            userKey = DEFAULT_FILE_KEY;
        } else {
            userKey = userTelPhone;
        }

        // The path must match the one saveSelected writes, character for character.
        String filePath = Directory.DIR_HOME_ITEMS.toString() + userKey;
        List<ItemEntry> list;
        // A missing file means nothing has been saved under this key, so the bundled defaults are
        // returned. They are not filtered and are not written back to disk.
        if (!new File(filePath).exists()) {
            list = loadDefaultItems(context);
        } else {
            try {
                String fileContent = FileUtil.readFileContent(filePath);
                // The anonymous TypeToken subclass keeps the generic List<ItemEntry> type at
                // runtime, so Gson builds ItemEntry objects rather than generic maps.
                list = new Gson().fromJson(fileContent, new TypeToken<List<ItemEntry>>() {
                }.getType());
                // Gson yields null for empty file content, and that case becomes an empty list
                // below.
                if (list != null) {
                    Iterator<ItemEntry> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        // Each entry is converted only to learn its int grid type, which also
                        // performs the icon lookup and logs any missing icon. The explicit
                        // iterator is required because removing inside a for-each loop would throw
                        // ConcurrentModificationException.
                        MoreGridBO gridBO = parseItemEntryToBO(iterator.next(), context);
                        // drop items of these grid types
                        if (gridBO.getGridType() == MoreGridBO.TYPE_HELP
                                || gridBO.getGridType() == MoreGridBO.GRID_TYPE_RULE
                                || gridBO.getGridType() == MoreGridBO.GRID_TYPE_VOLUNTEER
                                || gridBO.getGridType() == MoreGridBO.GRID_TYPE_DIANHUA
                                || gridBO.getGridType() == MoreGridBO.GRID_TYPE_SPCX) {
                            iterator.remove();
                        }
                    }
                } else {
                    // An empty or null parse result gives an empty grid, not the defaults.
                    list = new ArrayList<>();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error("[HomeUtils]", "解析" + filePath + "出错");
                list = new ArrayList<>();
            }
        }

        return list;
    }

    /** 加载默认主页Item */
    private static List<ItemEntry> loadDefaultItems(Context context) {
        // Reads the default starter set, used only when no saved file exists for the user key.
        String fileContent = readAssetFile(context, "defaultHomeItems");
        return parseItemList(fileContent);
    }

    /** 加载所有的Items */
    public static List<ItemEntry> loadAllItems(Context context) {
        // Reads the full catalog with the same parsing as the defaults. Unlike loadSelected, it
        // applies no type filtering.
        String fileContent = readAssetFile(context, "allHomeItems");
        return parseItemList(fileContent);
    }

    /** 解析所有的items */
    private static List<ItemEntry> parseItemList(String fileContent) {
        List<ItemEntry> list;
        // readAssetFile returns null when the asset cannot be read, so a null result and empty
        // content both end as an empty list.
        if (TextUtils.isEmpty(fileContent)) {
            list = new ArrayList<>();
        } else {
            // The same TypeToken pattern as in loadSelected keeps the element type as ItemEntry.
            list = new Gson().fromJson(fileContent, new TypeToken<List<ItemEntry>>() {
            }.getType());
            // Content that Gson reads as a JSON null, or as nothing at all, also becomes an empty
            // list, so callers never receive null.
            if (list == null) {
                list = new ArrayList<>();
            }
        }
        return list;
    }

    /** 读取assets目录下的文件 */
    private static String readAssetFile(Context context, String path) {
        try {
            // The path is relative to the app's assets folder, here a bare file name with no
            // extension.
            InputStream is = context.getAssets().open(path);
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            try {
                StringBuilder assetsStr = new StringBuilder();
                String aline;
                // readLine drops line terminators and lines are joined without them. JSON
                // whitespace between tokens is insignificant, so a multi-line asset still parses.
                while ((aline = in.readLine()) != null) {
                    assetsStr.append(aline);
                }

                return assetsStr.toString();
            } finally {
                // Closing the BufferedReader also closes the wrapped asset stream. Because it sits
                // in finally, it runs both on the normal return and when reading throws.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // null is the failure signal, and parseItemList turns it into an empty list.
            return null;
        }
    }

    /** 把Item对象转换为Grid对象 */
    public static MoreGridBO parseItemEntryToBO(ItemEntry entry, Context context) {
        MoreGridBO gridBO = new MoreGridBO();
        gridBO.setTitle(entry.getTitle());
        // getIdentifier looks the icon name up among this package's drawables and returns 0 when
        // nothing matches.
        int resId = context.getResources().getIdentifier(entry.getIcon(), "drawable",
                context.getPackageName());
        if (resId != 0) {
            gridBO.setImageResoureceID(resId);
        } else {
            Logger.error("[HomeUtils]", entry.getTitle() + " 对应的 icon：" + entry.getIcon() + " 没有找到");
            // The fallback icon means every grid cell gets an image even when the asset names an
            // unknown drawable.
            gridBO.setImageResoureceID(R.drawable.v2_home_msg);
        }

        try {
            // getField finds only public fields, so the entry's type string must exactly equal a
            // public constant name on MoreGridBO. getInt(null) reads a static int. If the name is
            // missing, null or not an int, the exception is printed and swallowed, and gridType
            // keeps whatever MoreGridBO starts with.
            Field gridType = MoreGridBO.class.getField(entry.getType());
            gridType.setAccessible(true);
            int type = gridType.getInt(null);
            gridBO.setGridType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gridBO;
    }

    /** 首页快编辑入口的点击事件，跳转页面 */
    public static void handleGridClick(MoreGridBO bo, final Activity activity) {
        // The profile is read once before the switch. Login-guarded cases pass it to
        // UserTools.isShowLogin together with the IDone callback that opens their screen.
        final InfoPersonalBO personBO = InfoPersonalDAO.queryCurinfoPersonal();
        // This shared Intent is filled by the cases that call setClass on it. Other cases build
        // their own, and one case replaces it outright.
        Intent intent = new Intent();
        // Each case either opens a screen directly, goes through a login or volunteer-type gate,
        // opens a web page in WebViewActivity, or only shows a toast.
        switch (bo.getGridType()) {
            case MoreGridBO.GIRD_TYPE_XWZX: {//城管发布
                intent.setClass(activity, NewsListActivity.class);
                // newsTypeID chooses which list NewsListActivity loads, and title sets its
                // heading. The same pair is used for the work, notice and file-library cases.
                intent.putExtra("newsTypeID", HomeNewsBO.TYPE_NEWS);
                intent.putExtra("title", "城管发布");
                activity.startActivity(intent);
            }
            break;
            case MoreGridBO.GIRD_TYPE_GZDT:// 工作动态
                intent.setClass(activity, NewsListActivity.class);
                intent.putExtra("newsTypeID", HomeNewsBO.TYPE_WORK);
                intent.putExtra("title", "工作动态");
                activity.startActivity(intent);
                break;

            case MoreGridBO.GRID_TYPE_TZGG:// 便民公告
                // The outer variable is reassigned here, which is why the callbacks below cannot
                // capture it and each builds its own Intent.
                intent = new Intent(activity, NewsListActivity.class);
                intent.putExtra("newsTypeID", HomeNewsBO.TYPE_NOTICE);
                intent.putExtra("title", "便民公告");
                activity.startActivity(intent);
                break;
            case MoreGridBO.GRID_TYPE_MYDC:
                activity.startActivity(new Intent(activity, MySurVeyActivity.class));
                break;
            case MoreGridBO.GRID_TYPE_WYSB:
                // The report screen opens only when isShowLogin invokes doCallBack. The callback
                // creates a fresh Intent because the outer one is not effectively final.
                UserTools.isShowLogin(personBO, activity, new IDone() {
                    @Override
                    public void doCallBack() {
                        Intent intent = new Intent();
                        intent.setClass(activity, ReportActivity.class);
                        intent.putExtra("item", PublicReportBO.REPORT_TYPEID);
                        // pageType and item always travel together: 1 with REPORT_TYPEID here, 2
                        // with SUGGEST_TYPEID below, and 3 with ADVICE_TYPEID in the
                        // city-dependent branch.
                        intent.putExtra("pageType", 1);
                        intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
                        activity.startActivity(intent);
                    }
                });
                break;
            case MoreGridBO.GRID_TYPE_WYLY:
                UserTools.isShowLogin(personBO, activity, new IDone() {
                    @Override
                    public void doCallBack() {
                        Intent intent = new Intent();
                        intent.setClass(activity, ReportActivity.class);
                        intent.putExtra("pageType", 2);
                        intent.putExtra("item", PublicReportBO.SUGGEST_TYPEID);
                        intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType2);
                        activity.startActivity(intent);
                    }
                });

                break;
            case MoreGridBO.GRID_TYPE_BLT:
                // Case history, like reporting, requires a logged-in profile before it opens.
                UserTools.isShowLogin(personBO, activity, new IDone() {
                    @Override
                    public void doCallBack() {
                        Intent intent = new Intent();
                        intent.setClass(activity, MyCaseHistroyActivity.class);
                        activity.startActivity(intent);
                    }
                });
                break;
            case MoreGridBO.GRID_TYPE_GGCS: {//公共厕所
                // The searchType code string is handed to PoiSearchActivity as is. The extra key
                // is spelled "titieName" and must match the receiving screen exactly.
                Intent searchIntent = new Intent(activity, PoiSearchActivity.class);
                searchIntent.putExtra("searchType", "200300");
                searchIntent.putExtra("titieName", "公共厕所");
                activity.startActivity(searchIntent);
            }
            break;
            case MoreGridBO.GRID_TYPE_ZXCTKD: {//公共自行车
                Intent searchIntent = new Intent(activity, NearBySearchActivity.class);
                // Each nearby-search case builds a SearchItem whose first and third arguments
                // carry the same number, here 6 and "6", plus the label that is also reused as the
                // title.
                searchIntent.putExtra("key", new GeneralSearchFragment.SearchItem(6, "公共自行车", "6"));
                searchIntent.putExtra("titieName", "公共自行车");
                activity.startActivity(searchIntent);
            }
            break;
            case MoreGridBO.GRID_TYPE_GGZXD: {//菜市场
                Intent searchIntent = new Intent(activity, NearBySearchActivity.class);
                searchIntent.putExtra("key", new GeneralSearchFragment.SearchItem(7, "菜市场", "7"));
                searchIntent.putExtra("titieName", "菜市场");
                activity.startActivity(searchIntent);
            }
            break;

            case MoreGridBO.GRID_TYPE_GYJD: {//公园景点
                Intent searchIntent = new Intent(activity, PoiSearchActivity.class);
                searchIntent.putExtra("searchType", "110101");
                // Only this POI search passes a searchLimit, so the other POI cases rely on the
                // receiver's default.
                searchIntent.putExtra("searchLimit", 10000);
                searchIntent.putExtra("titieName", "公园景点");
                activity.startActivity(searchIntent);
            }
            break;

            case MoreGridBO.GRID_TYPE_FWXX: {//房屋信息
                // WebViewActivity receives its page title and address through the webTitle and
                // webUrl extras.
                Intent intent1 = new Intent(activity, WebViewActivity.class);
                intent1.putExtra("webTitle", "房屋信息");
                intent1.putExtra("webUrl", "http://203.0.113.1/bit-xxzs/xxzs/chax/bzjgcx.asp");
                activity.startActivity(intent1);
            }
            break;
            case MoreGridBO.GRID_TYPE_SPJK:
                // Placeholder entry; it only shows a toast and opens nothing.
                Toast.makeText(activity, "功能待开发，敬请期待~", Toast.LENGTH_SHORT).show();
                break;
            case MoreGridBO.GRID_TYPE_GGJCX: {
                Intent intent1 = new Intent(activity, WebViewActivity.class);
                intent1.putExtra("webTitle", "公积金查询");
                intent1.putExtra("webUrl", "http://www.lyzfgjj.com/wtjd/wtzx/zxcx.html");
                activity.startActivity(intent1);
            }
            break;

            case MoreGridBO.GRID_TYPE_JGWJK:
                // These cases are gated by UserTools.isVolunteer with a volunteer type instead of
                // a login check, and the screen opens only when the callback is invoked.
                UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_WOMENFEDERATION, activity, new IDone() {
                    @Override
                    public void doCallBack() {
                        Intent intent = new Intent();
                        intent.setClass(activity, NewsListActivity.class);
                        intent.putExtra("newsTypeID", HomeNewsBO.TYPE_FILE);
                        intent.putExtra("title", "文件库");
                        activity.startActivity(intent);
                    }
                });
                break;

            case MoreGridBO.GRID_TYPE_JGZYHD:
                UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_WOMENFEDERATION, activity, new IDone() {
                    @Override
                    public void doCallBack() {
                        Intent intent1 = new Intent();
                        intent1.setClass(activity, VolactListActivity.class);
                        // The activity-list cases pass the InfoPersonalBO volunteer-type constant
                        // as volTypeID.
                        intent1.putExtra("volTypeID", InfoPersonalBO.VOLTYPE_WOMENFEDERATION);
                        activity.startActivity(intent1);
                    }
                });
                break;
            case MoreGridBO.GRID_TYPE_JGZYZ:
                UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_WOMENFEDERATION, activity, new IDone() {
                    @Override
                    public void doCallBack() {
                        Intent intent1 = new Intent();
                        intent1.setClass(activity, VolunteerListActivity.class);
                        // This case passes the literal 2 as volTypeID, and the city-manager
                        // volunteer case passes the literal 1, rather than the constants used by
                        // the activity-list cases.
                        intent1.putExtra("volTypeID", 2);
                        activity.startActivity(intent1);
                    }
                });
                break;
            case MoreGridBO.GRID_TYPE_JGZXWD:
                // The entry behaves differently by city. On city code "153" it opens the case
                // screen behind a volunteer gate; elsewhere it opens the advice report behind a
                // login gate. equals is called on the returned code, so getNowcitycode must not
                // return null here.
                if (SysConfig.getNowcitycode().equals("153")) {
                    UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_WOMENFEDERATION, activity, new IDone() {
                        @Override
                        public void doCallBack() {
                            Intent intent1 = new Intent();
                            intent1.setClass(activity, MyCaseActivity.class);
                            // report_type 3 is what MyCaseActivity receives for this entry.
                            intent1.putExtra("report_type", 3);
                            activity.startActivity(intent1);
                        }
                    });
                } else {

                    UserTools.isShowLogin(personBO, activity, new IDone() {
                        @Override
                        public void doCallBack() {
                            Intent intent1 = new Intent();
                            intent1.setClass(activity, ReportActivity.class);
                            intent1.putExtra("item", PublicReportBO.ADVICE_TYPEID);
                            intent1.putExtra("pageType", 3);
                            intent1.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType3);
                            activity.startActivity(intent1);
                        }
                    });

                }
                break;
            case MoreGridBO.GRID_TYPE_JGPHB:
                UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_WOMENFEDERATION, activity, new IDone() {
                    @Override
                    public void doCallBack() {
                        Intent intent1 = new Intent();
                        intent1.setClass(activity, UserListActivity.class);
                        // Integer.valueOf yields an Integer extra, so the receiver must read
                        // userTypeID as an int.
                        intent1.putExtra("userTypeID", Integer.valueOf(InfoPersonalBO.VOLTYPE_WOMENFEDERATION));
                        activity.startActivity(intent1);
                    }
                });
                break;
            case MoreGridBO.GRID_TYPE_CGZYHD:
                // The city-manager group mirrors the women-federation cases above, gated by
                // VOLTYPE_CITYMANAGER instead.
                UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_CITYMANAGER, activity, new IDone() {
                    @Override
                    public void doCallBack() {
                        Intent intent1 = new Intent();
                        intent1.setClass(activity, VolactListActivity.class);
                        intent1.putExtra("volTypeID", InfoPersonalBO.VOLTYPE_CITYMANAGER);
                        activity.startActivity(intent1);
                    }
                });
                break;

            case MoreGridBO.GRID_TYPE_CGZYZ:
                UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_CITYMANAGER, activity, new IDone() {
                    @Override
                    public void doCallBack() {

                        Intent intent1 = new Intent();
                        intent1.setClass(activity, VolunteerListActivity.class);
                        intent1.putExtra("volTypeID", 1);
                        activity.startActivity(intent1);
                    }
                });

                break;
            case MoreGridBO.GRID_TYPE_CGPHB:
                UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_CITYMANAGER, activity, new IDone() {
                    @Override
                    public void doCallBack() {

                        Intent intent1 = new Intent();
                        intent1.setClass(activity, UserListActivity.class);
                        intent1.putExtra("userTypeID", Integer.valueOf(InfoPersonalBO.VOLTYPE_CITYMANAGER));
                        activity.startActivity(intent1);
                    }
                });

                break;
            case MoreGridBO.GRID_TYPE_CGJFDH:
                UserTools.isVolunteer(InfoPersonalBO.VOLTYPE_CITYMANAGER, activity, new IDone() {
                    @Override
                    public void doCallBack() {

                        Intent intent1 = new Intent();
                        // The credit screen opens with no extras once the volunteer check passes.
                        intent1.setClass(activity, CreditHuaFeiActivity.class);
                        activity.startActivity(intent1);
                    }
                });

                break;
            case MoreGridBO.GRID_TYPE_WSFW: {//卫生服务站
                Intent searchIntent = new Intent(activity, NearBySearchActivity.class);
                searchIntent.putExtra("key", new GeneralSearchFragment.SearchItem(8, "卫生服务站", "8"));
                searchIntent.putExtra("titieName", "卫生服务站");
                activity.startActivity(searchIntent);
            }
            break;
            case MoreGridBO.GRID_TYPE_GW: {//购物
                Intent searchIntent = new Intent(activity, NearBySearchActivity.class);
                searchIntent.putExtra("key", new GeneralSearchFragment.SearchItem(9, "购物", "9"));
                searchIntent.putExtra("titieName", "购物");
                activity.startActivity(searchIntent);
            }
            break;
            case MoreGridBO.GRID_TYPE_JD: {//酒店
                Intent searchIntent = new Intent(activity, NearBySearchActivity.class);
                searchIntent.putExtra("key", new GeneralSearchFragment.SearchItem(10, "酒店", "10"));
                searchIntent.putExtra("titieName", "酒店");
                activity.startActivity(searchIntent);
            }
            break;
            case MoreGridBO.GRID_TYPE_MS: {//美食
                Intent searchIntent = new Intent(activity, NearBySearchActivity.class);
                searchIntent.putExtra("key", new GeneralSearchFragment.SearchItem(11, "美食", "11"));
                searchIntent.putExtra("titieName", "美食");
                activity.startActivity(searchIntent);
            }
            break;
            case MoreGridBO.GRID_TYPE_BUS:
                // The bus screen is opened with no extras.
                activity.startActivity(new Intent(activity, BusRouteMapActivity.class));
                break;
            case MoreGridBO.GRID_TYPE_ROUTE: {//路径规划
                Intent intent5 = new Intent(activity, RouteSearchActivity_new.class);
                // mapStatus SEARCH tells the route screen which MapActivity.MapStatus to start in.
                intent5.putExtra("mapStatus", MapActivity.MapStatus.SEARCH);
                activity.startActivity(intent5);
            }
            break;
            case MoreGridBO.GRID_TYPE_RULE:
                // loadSelected removes RULE, VOLUNTEER, HELP, DIANHUA and SPCX entries from saved
                // lists. These cases are therefore reached only through MoreGridBO objects from
                // other sources, such as the unfiltered defaults.
                Toast.makeText(activity, "功能开发中！", Toast.LENGTH_SHORT).show();
                break;
            case MoreGridBO.GRID_TYPE_GUIDE:
                intent.setClass(activity, NewsTypeListActivity.class);
                intent.putExtra("title", "办事指南");
                // The guide list is selected by the literal newsTypeID 5 instead of a HomeNewsBO
                // constant.
                intent.putExtra("newsTypeID", 5);
                activity.startActivity(intent);
                break;
            case MoreGridBO.GRID_TYPE_DIANHUA:
                activity.startActivity(new Intent(activity, CGTelephoneActivity.class));
                break;
            case MoreGridBO.GRID_TYPE_ILLEGAL_PARKING: {//违停查询
                Intent intent1 = new Intent(activity, WebViewActivity.class);
                intent1.putExtra("webTitle", "违停查询");
                intent1.putExtra("", true);
                intent1.putExtra("webUrl", "http://ngb.122.gov.cn:9080/violation_query.html");
                activity.startActivity(intent1);
            }
            break;
            case MoreGridBO.GRID_TYPE_FWCK: {//服务窗口
                Intent intent1 = new Intent(activity, WebViewActivity.class);
                intent1.putExtra("webTitle", "服务窗口");
                intent1.putExtra("", true);
                intent1.putExtra("webUrl", "http://203.0.113.2:80/wechat/serviceWinList.jsp");
                activity.startActivity(intent1);
            }
            break;
            case MoreGridBO.GRID_TYPE_TCYD: {//停车场
                // The parking screen takes the same searchType and titieName extras as the POI
                // search cases.
                Intent intent1 = new Intent(activity, ParkingSearchActivity.class);
                intent1.putExtra("searchType", "150900");
                intent1.putExtra("titieName", "停车场");
                activity.startActivity(intent1);
            }
            break;
            case MoreGridBO.TYPE_MARK_SORT: {
                // The intent carries no userTypeID, unlike the ranking cases above that set one.
                intent.setClass(activity, UserListActivity.class);
                activity.startActivity(intent);
            }
            break;
            case MoreGridBO.TYPE_SURVEY: {
                intent.setClass(activity, MySurVeyActivity.class);
                activity.startActivity(intent);
            }
            break;
            case MoreGridBO.GRID_TYPE_VOLUNTEER: {
                Toast.makeText(activity, "功能开发中！", Toast.LENGTH_SHORT).show();
            }
            break;
            case MoreGridBO.GRID_TYPE_YLKP: {//园林科普
                Intent intent1 = new Intent(activity, WebViewActivity.class);
                intent1.putExtra("webTitle", "园林科普");
                intent1.putExtra("webUrl", "http://garden.example/149222/phonewebsitet/websitet?uid=149222&openid=FANS_ID&id=98419#mp.weixin.qq.com");
                activity.startActivity(intent1);
            }
            break;
            case MoreGridBO.TYPE_HELP: {
                Toast.makeText(activity, "功能开发中！", Toast.LENGTH_SHORT).show();
            }
            break;
            case MoreGridBO.GRID_TYPE_ZDYC: {//占道移车
                Intent intent1 = new Intent(activity, WebViewActivity.class);
                intent1.putExtra("webTitle", "占道移车");
                intent1.putExtra("webUrl", "http://203.0.113.2:80/wechat/MoveCar.jsp");
                activity.startActivity(intent1);
            }
            break;
            case MoreGridBO.TYPE_WEIBO: {//官方微博
                Intent intent1 = new Intent(activity, WebViewActivity.class);
                intent1.putExtra("webTitle", "官方微博");
                intent1.putExtra("webUrl", "https://m.weibo.cn/p/1005051944676642");
                activity.startActivity(intent1);
            }
            break;

            case MoreGridBO.GRID_TYPE_SPCX: {
                activity.startActivity(new Intent(activity, SPCXActivity.class));
            }
            break;
            case MoreGridBO.GRID_TYPE_SHJF: {
                activity.startActivity(new Intent(activity, SHJFActivity.class));
            }
            break;

            case MoreGridBO.GRID_TYPE_WTJF: { //支付宝
                // The deep link is used only when the payment app's package is installed.
                // Otherwise the user is sent to the app-store page for that package.
                if (isPackageInstalled(activity, "com.eg.android.AlipayGphone")) {
                    // The inner https address is URL-encoded so that it passes as a single url
                    // query parameter of the app deep link.
                    String url = "alipays://platformapi/startapp?appId=20000193" +
                            "&url=" + URLEncoder.encode("https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id=YOUR_ALIPAY_APP_ID&auth_skip=false&scope=auth_userinfo&redirect_uri=http%3A%2F%2Fngb.122.gov.cn:9288%2Fnbpolice%2FtoVioHandle.do");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Uri uri = Uri.parse("market://details?id=com.eg.android.AlipayGphone");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the store app open in its own task.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The toast is shown just before the store page is opened.
                    Toast.makeText(activity, "请先安装支付宝客户端！", Toast.LENGTH_SHORT).show();
                    activity.startActivity(it);
                }

            }
            break;
            case MoreGridBO.GRID_TYPE_MORE: {
                // GRID_TYPE_MORE doubles as the request code, so the calling activity can
                // recognize the management screen's result in onActivityResult.
                activity.startActivityForResult(new Intent(activity, HomeManageActivity.class), MoreGridBO.GRID_TYPE_MORE);
            }
            break;
            case MoreGridBO.GRID_GROUP_CONVENIENCE: {
                intent = new Intent(activity, MoreActivity.class);
                // MoreActivity receives a one-element list naming the group to show, passed as a
                // serializable ArrayList extra.
                ArrayList<Integer> group = new ArrayList<>();
                group.add(MoreGridBO.GRID_GROUP_CONVENIENCE);
                intent.putExtra("group", group);
                activity.startActivity(intent);
            }
            break;
            // Unknown types, including entries whose type name failed to resolve, do nothing.
            default:
                break;
        }
    }

    /**
     * Reports whether a package with this name is installed, by asking PackageManager for its
     * info.
     */
    private static boolean isPackageInstalled(Context context, String pakageName) {
        PackageInfo info = null;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. The
            // exception is printed and info stays null, so the method returns false.
            info = context.getPackageManager().getPackageInfo(pakageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null;
    }
}
