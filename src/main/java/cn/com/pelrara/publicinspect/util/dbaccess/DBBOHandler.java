/*
 * Static helpers that write IDBBO objects to the SQLite database from DBOpenHelper. Each object
 * supplies its table name, its own where clause and its ContentValues. save checks for a matching
 * row with isExist, then inserts or updates. update, delete and deleteAllData go straight to
 * editData, which runs the statement and turns any exception into a logged false.
 */
package cn.com.pelrara.publicinspect.util.dbaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.itf.IDBBO;
import cn.com.pelrara.publicinspect.util.Logger;

public class DBBOHandler {

    /**
     * 保存业务BO
     *
     * @return boolean
     */
    public static boolean save(IDBBO ibo) {
        return save(ibo, true);
    }

    /**
     * 保存业务BO
     *
     * @return boolean
     */
    public static boolean save(IDBBO ibo, boolean replaceIfExist) {
        // With no row matching ibo.where() the object is inserted. isExist also reports false when
        // its query throws, so that case goes to insert too.
        if (!isExist(ibo))
            return editData(ibo, 0, null);

        if (replaceIfExist)
            return editData(ibo, 1, ibo.where());
        else
            return false;
    }

    /**
     * 判断业务BO数据是否存在
     *
     * @return boolean
     */
    protected static boolean isExist(IDBBO ibo) {
        Cursor cursor = null;
        try {
            cursor = DBOpenHelper.getWritableDatabase().query(ibo.getTableName(), new String[]{"*"}, ibo.where(),
                    null, null, null, null);
            // Any matching row counts, so a where clause matching several rows still means the
            // object exists.
            if (cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Logger.error("[DBBOHandler]", "BaseBO.isExist[" + ibo.where() + "]", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * 更新业务BO
     *
     * @return boolean
     */
    public static boolean update(IDBBO ibo) {
        return editData(ibo, 1, ibo.where());
    }

    /**
     * 删除业务BO所有数据
     *
     * @return boolean
     */
    public static boolean deleteAllData(IDBBO ibo) {
        // An empty where clause makes SQLiteDatabase.delete remove every row of the table.
        return delete(ibo, "");
    }

    /**
     * 删除业务BO
     *
     * @return boolean
     */
    public static boolean delete(IDBBO ibo, String strCondition) {
        return editData(ibo, 2, strCondition);
    }

    /**
     * 删除业务BO
     *
     * @return boolean
     */
    public static boolean delete(IDBBO ibo) {
        return delete(ibo, ibo.where());
    }

    /**
     * 对业务BO进行编辑
     *
     * @return boolean
     */
    protected static boolean editData(IDBBO ibo, int nAction, String strCondition) {
        // nAction picks the statement: 0 inserts, 1 updates the rows matching strCondition, and 2
        // deletes them. Any other value does nothing and returns true. Only a failed insert or an
        // exception yields false, so update and delete return true even when no row matches.
        boolean returnValue = true;
        String errMessage = null;
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            ContentValues values = null;
            switch (nAction) {
                case 2:
                    errMessage = "删除BaseBO错误,whereClause=[" + strCondition + "\"]";
                    db.delete(ibo.getTableName(), strCondition, null);
                    break;
                case 0:
                    values = ibo.initContentValues(false);
                    errMessage = "保存BaseBO错误,values=[" + values + "]";
                    // Here strCondition is passed as the null-column hack, not a where clause;
                    // save passes null.
                    if (db.insert(ibo.getTableName(), strCondition, values) < 0)
                        returnValue = false;
                    break;
                case 1:
                    values = ibo.initContentValues(true);
                    errMessage = "更新BaseBO错误,whereClause=[" + strCondition + "\"]" + "\nvalues=[" + values + "]";
                    db.update(ibo.getTableName(), values, strCondition, null);
                    break;
            }
        } catch (Exception ex) {
            // errMessage is set just before each statement, so the log names the table and the
            // step that failed.
            errMessage = ibo.getTableName() + ":" + errMessage;
            Logger.error("[DBBOHandler]", errMessage, ex);
            ex.printStackTrace();
            returnValue = false;
        }
        return returnValue;
    }

}
