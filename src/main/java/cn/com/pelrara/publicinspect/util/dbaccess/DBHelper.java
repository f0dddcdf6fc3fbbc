package cn.com.pelrara.publicinspect.util.dbaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.itf.ICursorProcessor;
import cn.com.pelrara.publicinspect.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库（DBOpenHelper 打开的 database.db）的查询与更新。
 * 查询结果逐行交给行处理器（ICursorProcessor，参数为定位在当前行的 Cursor）转为对象；出错时记日志，
 * 查询返回空表，更新返回 -1。
 */
public class DBHelper {
	private static final String TAG = "[DBHelper]";

	/**
	 * 把当前行转为 列名→值 的 Map（整数、浮点、文本、二进制按列类型取值，空值为 null）。
	 */
	public static final ICursorProcessor<Map<String, Object>> MAPROWPROCESSOR = new ICursorProcessor<Map<String, Object>>() {
		@Override
		public Map<String, Object> convert(Object source) {
			Cursor cursor = (Cursor) source;
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				Object value;
				switch (cursor.getType(i)) {
				case Cursor.FIELD_TYPE_INTEGER:
					value = cursor.getLong(i);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					value = cursor.getDouble(i);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					value = cursor.getBlob(i);
					break;
				case Cursor.FIELD_TYPE_NULL:
					value = null;
					break;
				default:
					value = cursor.getString(i);
				}
				row.put(cursor.getColumnName(i), value);
			}
			return row;
		}
	};

	/**
	 * 执行查询语句
	 */
	public static <T> List<T> query(String sql, String[] selectionArgs, ICursorProcessor<T> processor) {
		Cursor cursor = null;
		try {
			cursor = DBOpenHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
			return readAll(cursor, processor);
		} catch (Exception e) {
			Logger.error(TAG, "[query]" + sql, e);
			return new ArrayList<T>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs,
			ICursorProcessor<T> processor) {
		return query(table, columns, selection, selectionArgs, processor, null, null, null, null);
	}

	public static <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs,
			ICursorProcessor<T> processor, String orderBy) {
		return query(table, columns, selection, selectionArgs, processor, null, null, orderBy, null);
	}

	public static <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs,
			ICursorProcessor<T> processor, String groupBy, String having, String orderBy, String limit) {
		Cursor cursor = null;
		try {
			cursor = DBOpenHelper.getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy, limit);
			return readAll(cursor, processor);
		} catch (Exception e) {
			Logger.error(TAG, "[query]" + table + " where " + selection, e);
			return new ArrayList<T>();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 分页查询：pageSize 为每页条数（null 时不分页），pageNo 从 0 开始。
	 */
	public static <T> List<T> queryPage(String table, String[] columns, String selection, String[] selectionArgs,
			ICursorProcessor<T> processor, String orderBy, String pageSize, int pageNo) {
		String limit = null;
		if (pageSize != null && pageSize.trim().length() > 0) {
			int size = Integer.parseInt(pageSize.trim());
			limit = (pageNo * size) + "," + size;
		}
		return query(table, columns, selection, selectionArgs, processor, null, null, orderBy, limit);
	}

	/**
	 * 满足条件的行数，出错时为 -1
	 */
	public static int count(String table, String selection) {
		Cursor cursor = null;
		try {
			cursor = DBOpenHelper.getWritableDatabase().query(table, new String[] { "count(*)" }, selection, null,
					null, null, null);
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			Logger.error(TAG, "[count]" + table + " where " + selection, e);
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static <T> List<T> readAll(Cursor cursor, ICursorProcessor<T> processor) {
		List<T> ret = new ArrayList<T>();
		while (cursor.moveToNext()) {
			ret.add(processor.convert(cursor));
		}
		return ret;
	}

	/**
	 * 执行更新语句（建表、插入、更新、删除）：成功为 0，失败为 -1
	 */
	public static int update(String sql) {
		return update(sql, new String[0]);
	}

	public static int update(String sql, String[] bindArgs) {
		try {
			DBOpenHelper.getWritableDatabase().execSQL(sql, bindArgs == null ? new String[0] : bindArgs);
			return 0;
		} catch (Exception e) {
			Logger.error(TAG, "[update]" + sql, e);
			return -1;
		}
	}

	/**
	 * 更新表中满足条件的行：返回更新的行数，失败为 -1
	 */
	public static int update(String table, ContentValues values, String whereClause) {
		return update(table, values, whereClause, null);
	}

	public static int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return DBOpenHelper.getWritableDatabase().update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
			Logger.error(TAG, "[update]" + table + " where " + whereClause, e);
			return -1;
		}
	}

	/**
	 * 插入一行：返回行号，失败为 -1
	 */
	public static long insert(String table, ContentValues values) {
		try {
			return DBOpenHelper.getWritableDatabase().insertOrThrow(table, null, values);
		} catch (Exception e) {
			Logger.error(TAG, "[insert]" + table, e);
			return -1;
		}
	}

	/**
	 * 删除满足条件的行：返回删除的行数，失败为 -1
	 */
	public static int delete(String table, String whereClause) {
		return delete(table, whereClause, null);
	}

	public static int delete(String table, String whereClause, String[] whereArgs) {
		try {
			SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
			return db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			Logger.error(TAG, "[delete]" + table + " where " + whereClause, e);
			return -1;
		}
	}
}
