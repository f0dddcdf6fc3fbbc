/*
 * Persists IM group records in the local GroupInfo table through DBBOHandler, with each row tagged
 * by the current user ID from InfoPersonalDAO.getIDStr(). initContentValues supplies the column
 * values and where() the row filter used by save and delete. getCursorProcessor turns query rows
 * back into plain Group objects, and getGroupBO builds an instance from JSON.
 */
package cn.com.pelrara.publicinspect.im.bo;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.ICursorProcessor;
import cn.com.pelrara.publicinspect.itf.IDBBO;
import cn.com.pelrara.publicinspect.util.dbaccess.DBBOHandler;
import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.socketlibrary.bean.Group;

public class DBGroupBO extends Group implements IDBBO {

	private static final long serialVersionUID = 1769843738789243322L;
	
	static public final String TABLE_GROUP = "GroupInfo";

	/**
	 * Selects every column in queries.
	 */
	static public final String[] COLUMN_GROUP = { "*" };

	static public DBGroupBO getGroupBO(String json) {
		return (DBGroupBO) JsonUtil.getObject(json, DBGroupBO.class);
	}

	static public ICursorProcessor<Group> getCursorProcessor() {
		return new ICursorProcessor<Group>() {

			@Override
			public Group convert(Object instance) {
				Cursor cursor = (Cursor) instance;
				return toGroup(cursor);
			}

			public Group toGroup(Cursor cursor) {
				// Returns a plain Group, not a DBGroupBO, so query results cannot call save or
				// delete directly.
				Group group = new Group();

				// Each named column must be present in the query result, since getColumnIndex
				// gives -1 for a missing one.
				group.setID(cursor.getString(cursor.getColumnIndex("id")));
				group.setName(cursor.getString(cursor.getColumnIndex("name")));
				group.setType(cursor.getInt(cursor.getColumnIndex("type")));
				group.setRelateID(cursor.getString(cursor
						.getColumnIndex("relateID")));
				group.setCreateID(cursor.getString(cursor
						.getColumnIndex("createID")));
				group.setUpdateTime(cursor.getLong(cursor
						.getColumnIndex("updateTime")));
				group.setDelFlag(cursor.getInt(cursor.getColumnIndex("delFlag")));

				return group;
			}

		};
	}

	public boolean save() {
		return DBBOHandler.save(this, true);
	}

	public boolean delete() {
		return DBBOHandler.delete(this, where());
	}

	@Override
	public ContentValues initContentValues(boolean flag) {
		ContentValues values = new ContentValues();

		// With flag false the key columns id, type, relateID and the owning userID are added; with
		// true only createID, name, delFlag and updateTime are written.
		if (!flag) {
			values.put("id", this.getID());
			values.put("type", this.getType());
			values.put("relateID", this.getRelateID());
			values.put("userID", InfoPersonalDAO.getIDStr());
		}

		values.put("createID", this.getCreateID());
		values.put("name", this.getName());
		values.put("delFlag", this.getDelFlag());
		values.put("updateTime", this.getUpdateTime());

		return values;
	}

	@Override
	public String where() {
		// Matching on both the group id and UserID keeps rows stored under different user IDs
		// apart; an id of O'Neil yields id='O''Neil'.
		return "id='" + escape(this.getID()) + "' AND UserID='"
				+ escape(InfoPersonalDAO.getIDStr()) + "'";
	}

	// 转义SQL字符串中的单引号
	private static String escape(String value) {
		// Doubling each single quote is SQL's escape for a quote inside a string literal; null
		// passes through and then concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public String getTableName() {
		return TABLE_GROUP;
	}

	@Override
	public String[] getQueryColumns() {
		return COLUMN_GROUP;
	}

}
