/*
 * Keeps messages in the local SQLite table MyMessages, keyed by messageid, and fetches message
 * lists from the server. Each database method gets the database from DBOpenHelper into the shared
 * static db field, runs a query and closes its cursor in finally. Exceptions are logged and the
 * method falls back to its default: an empty list, false, 0 or a blank message. A row belongs to a
 * user when its cellphone matches or is null; deletion is soft through deleteflag, and read state
 * is kept in readflag. Server results arrive as MyMessage objects built by
 * MyMessage.getMapProcessor, and saveMessage stores only ids not yet present.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.List;

public class MessageDAO {

	public static final String KEY_PASS = "bPass";

	private static String logTag = "[MessageDAO]";
	/**
	 * Reassigned at the start of every database method; only cursors are closed, never this
	 * database.
	 */
	private static SQLiteDatabase db;
	/**
	 * Set by getMessagesFromDB to the number of rows matching the filter before paging, not the
	 * number of rows returned.
	 */
	private static int lastCount = 0;
	/**
	 * Cursor reads use these indexes 0 to 7 in getMessagesFromDB and getMessageById, so reordering
	 * this array changes which setter gets which column.
	 */
	public final static String[] COLS_MESSAGE = new String[] { "messageid",
			"messagetype", "title", "content", "createtime", "readflag",
			"cellphone", "deleteflag" };
	private static String tableName = "MyMessages";

	/**
	 * Pages through visible, undeleted rows, newest id first, by skipping beginIndex rows and then
	 * taking up to size rows.
	 */
	public static ArrayList<MyMessage> getMessagesFromDB(int beginIndex,
			int size, String cellphone) {
		ArrayList<MyMessage> infos = new ArrayList<MyMessage>();
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE,
					"(cellphone=? or cellphone is null) and deleteflag=0 ",
					new String[] { cellphone }, null, null, "messageid desc");
			MyMessage message;
			lastCount = cr.getCount();
			int i = 0;
			// Example: with beginIndex 10 and size 5, rows 0 to 9 are skipped, rows 10 to 14 are
			// added, and the loop stops once size reaches 0. A size of 0 or less returns an empty
			// list, and a negative beginIndex acts like 0.
			while (cr.moveToNext() && size > 0) {
				if (i >= beginIndex) {
					message = new MyMessage();
					message.setMessageid(cr.getInt(0));
					message.setMessagetype(cr.getInt(1));
					message.setTitle(cr.getString(2));
					message.setContent(cr.getString(3));
					message.setCreatetime(cr.getString(4));
					message.setReadflag(cr.getInt(5));
					message.setCellphone(cr.getString(6));
					message.setDeleteflag(cr.getInt(7));
					infos.add(message);
					size--;
				}
				i++;
			}
		} catch (Exception e) {
			Logger.error(logTag, "[getMessagesFromDB]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
		return infos;
	}

	/**
	 * With no matching row this returns a new MyMessage whose messageid is 0. If several rows
	 * matched, the last one read would win.
	 */
	public static MyMessage getMessageById(int messageId) {
		MyMessage message = new MyMessage();
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE, "messageid=?",
					new String[] { messageId + "" }, null, null, "messageid");
			while (cr.moveToNext()) {
				message.setMessageid(cr.getInt(0));
				message.setMessagetype(cr.getInt(1));
				message.setTitle(cr.getString(2));
				message.setContent(cr.getString(3));
				message.setCreatetime(cr.getString(4));
				message.setReadflag(cr.getInt(5));
				message.setCellphone(cr.getString(6));
				message.setDeleteflag(cr.getInt(7));
			}
		} catch (Exception e) {
			Logger.error(logTag, "[getViewsById]", e);
		} finally {
			if (cr != null)
				cr.close();
		}

		return message;
	}

	/**
	 * Insert-only: a null message or an id below 1 is refused before the database is touched.
	 */
	public static boolean saveMessage(MyMessage message) {
		boolean result = false;
		if (message == null || message.getMessageid() < 1)
			return result;

		ContentValues values = new ContentValues();
		values.put("messageid", message.getMessageid());
		values.put("messagetype", message.getMessagetype());
		values.put("title", message.getTitle());
		values.put("content", message.getContent());
		values.put("createtime", message.getCreatetime());
		values.put("readflag", message.getReadflag());
		values.put("cellphone", message.getCellphone());
		// Incoming deleteflag is ignored, so every newly stored message starts visible.
		values.put("deleteflag", 0);

		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE, "messageid=?",
					new String[] { message.getMessageid() + "" }, null, null,
					"messageid");
			// An existing id returns false with no update, so a server copy never overwrites local
			// readflag or deleteflag. The finally block still closes the cursor.
			if (cr != null && cr.moveToNext()) {
				return false;
			} else
				result = db.insert(tableName, null, values) != -1;
		} catch (Exception e) {
			Logger.error(logTag, "[saveMessage]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
		return result;
	}

	/**
	 * Numeric fields are written as integers and all other fields are bound as a parameter. The
	 * field name goes into the SQL text as a column name.
	 */
	public static boolean updateNews(int newsId, String field, String value) {
		boolean result = false;
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE, "newsid=?",
					new String[] { newsId + "" }, null, null, "newsid");
			if (cr != null && cr.moveToNext()) {
				if (field.equals("goodCount")
						|| field.equals("readCount") || field.equals("setTop")) {
					// Example: field "readCount", value "7" and newsId 3 give "update MyMessages
					// set readCount=7 where newsid=3". A value of "abc" is written as 0.
					String sql = String.format(
							"update %s set %s=%d where newsid=%d", tableName,
							field, TypeConvert.parseInt(value, 0), newsId);
					db.execSQL(sql);
				} else {
					// 文本值以参数绑定
					String sql = String.format(
							"update %s set %s=? where newsid=%d", tableName,
							field, newsId);
					db.execSQL(sql, new Object[] { value });
				}
			}
		} catch (Exception e) {
			Logger.error(logTag, "[updateNews]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
		return result;
	}

	/**
	 * Sets readflag to READ_FLAG_READ only when the id exists; an unknown id does nothing.
	 */
	public static void readMessage(int messageid) {
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE, "messageid=?",
					new String[] { messageid + "" }, null, null, "messageid");
			if (cr != null && cr.moveToNext()) {
				String sql = String.format(
						"update %s set %s=%d where messageid=%d", tableName,
						"readflag", MyMessage.READ_FLAG_READ,
						messageid);
				db.execSQL(sql);
			}
		} catch (Exception e) {
			Logger.error(logTag, "[readMessage]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
	}

	/**
	 * The existence check stops an update when no rows match. A null cellphone is concatenated
	 * into the text "null".
	 */
	public static void readAllMessage(String cellphone) {
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE,
					"cellphone=? or cellphone is null",
					new String[] { cellphone + "" }, null, null, "messageid");
			if (cr != null && cr.moveToNext()) {
				// The update also marks rows with a null cellphone as read, matching the existence
				// check above.
				String sql = String
						.format("update %s set %s=%d where cellphone=? or cellphone is null",
								tableName, "readflag",
								MyMessage.READ_FLAG_READ);
				db.execSQL(sql, new Object[] { cellphone + "" });
			}
		} catch (Exception e) {
			Logger.error(logTag, "[readAllMessage]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
	}

	/**
	 * Soft delete: the row stays with deleteflag 1, so list and count queries hide it, and
	 * saveMessage still sees the id and will not insert it again.
	 */
	public static void deleteMessage(int messageid) {
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE, "messageid=?",
					new String[] { messageid + "" }, null, null, "messageid");
			if (cr != null && cr.moveToNext()) {
				String sql = String.format(
						"update %s set %s=%d where messageid=%d", tableName,
						"deleteflag",
						1, messageid);
				db.execSQL(sql);
			}
		} catch (Exception e) {
			Logger.error(logTag, "[deleteMessage]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
	}

	/**
	 * Hides every row for this cellphone or with a null cellphone by setting deleteflag to 1; the
	 * rows are not removed.
	 */
	public static void deleteAllMessage(String cellphone) {
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE,
					"cellphone=? or cellphone is null",
					new String[] { cellphone + "" }, null, null, "messageid");
			if (cr != null && cr.moveToNext()) {
				String sql = String
						.format("update %s set %s=%d where cellphone=? or cellphone is null",
								tableName, "deleteflag",
								1);
				db.execSQL(sql, new Object[] { cellphone + "" });
			}
		} catch (Exception e) {
			Logger.error(logTag, "[readAllMessage]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
	}

	// 获取服务器留言信息
	public static List<MyMessage> getMessageFromServer(String start, String end) {
		// Builds the XML request body; start and end are joined with a comma, so "0" and "20" give
		// "<extends>0,20</extends>".
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version='1.0' encoding='gb2312'?><request>");
		sb.append("<product name='11'/>");
		sb.append("<function name='getPublicDataList'/><params>");
		sb.append("<typeID>" + 26 + "</typeID>");
		sb.append("<extends>" + start + "," + end + "</extends>");
		sb.append("</params></request>");
		CommonResult ret = DataAccessFacade.getInstance().requestServer(
				sb.toString());
		ArrayList<MyMessage> messages = new ArrayList<MyMessage>();
		// Any result code other than CODE_SUCCESS yields an empty list; exceptions from the
		// request are not caught here.
		if (ret.getErrorCode() == CommonResult.CODE_SUCCESS)
			messages = (ArrayList<MyMessage>) ret
					.getDataList(MyMessage.getMapProcessor());
		return messages;
	}

	/**
	 * Counts unread, undeleted rows visible to this cellphone, using the cursor's row count.
	 */
	public static int getUnReadMessageCount(String cellphone) {
		int result = 0;
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(
					tableName,
					COLS_MESSAGE,
					"readflag=0 and (cellphone is null or cellphone=?) and deleteflag=0",
					new String[] { cellphone }, null, null, "messageid");
			result = cr.getCount();

		} catch (Exception e) {
			Logger.error(logTag, "[getUnReadMessageCount]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
		return result;
	}

	/**
	 * Uses the same filter as getMessagesFromDB, so this equals the lastCount that call records.
	 */
	public static int getTotalMessageCount(String cellphone) {
		int result = 0;
		Cursor cr = null;
		try {
			db = DBOpenHelper.getWritableDatabase();
			cr = db.query(tableName, COLS_MESSAGE,
					"(cellphone is null or cellphone=?) and deleteflag=0",
					new String[] { cellphone }, null, null, "messageid");
			result = cr.getCount();

		} catch (Exception e) {
			Logger.error(logTag, "[getTotalMessageCount]", e);
		} finally {
			if (cr != null)
				cr.close();
		}
		return result;
	}

}
