/*
 * Reads city dictionary rows from the local SQLite table ToDicCity into CityBo objects, filtered
 * by area grade and optionally by the PI-support and hot-city flags. The filter string is built
 * first, then queried through DBOpenHelper's shared database with results ordered by CITYNAME. A
 * second method returns null for every input.
 */
package cn.com.pelrara.publicinspect.home;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CityDicDao {


    /**
     * @param areaGrade
     * @param supportPI   支持接报件
     *                    0 不支持接报件
     *                    1 支持接报件
     * @param hotCity     0  不是热门城市
     *                    1 是热门城市
     */
    public static List<ChooseCityActivity.CityBo> getAllcitybyType(int areaGrade, int supportPI, int hotCity) {
        Cursor cursor = null;
        // A negative supportPI or hotCity leaves that filter out; (2, 1, -1) yields " AeraGrade =2
        // and issupportpi=1".
        String where_clause = " AeraGrade =" + areaGrade;
        if (supportPI >= 0)
            where_clause += " and issupportpi=" + supportPI;
        if (hotCity >= 0)
            where_clause += " and IsHotCity="+hotCity;
        List<ChooseCityActivity.CityBo> ListCitys = null;

        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            ListCitys = new ArrayList<>();
            // All columns are selected, so the reads below depend on column order: 0 is the code,
            // 1 the name, 4 the hot flag, where only the value 1 means hot.
            cursor = db.query("ToDicCity", null, where_clause, null, null, null, "CITYNAME");
            while (cursor.moveToNext()) {
                ChooseCityActivity.CityBo city = new ChooseCityActivity.CityBo();
                city.setCityCode(cursor.getString(0));
                city.setCityName(cursor.getString(1));
                city.setHot(cursor.getInt(4)==1);
                ListCitys.add(city);
            }


        } catch (Exception e) {
            // If opening the database fails, null is returned; a later failure returns the rows
            // read so far. The cursor is closed in either case.
            Logger.error("[CityDicDao]", "[getLearViews]", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ListCitys;
    }


    public static List<ChooseCityActivity.CityBo> getAllCityFromJson(int areaGrade, int supportPI, int hotCity) {

        return null;
    }
}
