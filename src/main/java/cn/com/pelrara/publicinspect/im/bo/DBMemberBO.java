/*
 * Persists group membership rows in the local GroupMember table, each identified by group ID,
 * member ID and the current user ID from InfoPersonalDAO.getIDStr(). A member is built from a
 * socket User plus setGroupID, then saved or deleted through DBBOHandler. deleteAll removes every
 * member of one group, and getCursorProcessor reads rows back as plain User objects carrying only
 * ID and name.
 */
package cn.com.pelrara.publicinspect.im.bo;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.ICursorProcessor;
import cn.com.pelrara.publicinspect.itf.IDBBO;
import cn.com.pelrara.publicinspect.util.dbaccess.DBBOHandler;
import cn.com.im.socketlibrary.bean.User;

public class DBMemberBO extends User implements IDBBO {

	private static final long serialVersionUID = 5414203268671808670L;
	
	static public final String TABLE_GROUP_MEMBER = "GroupMember";

	/**
	 * The query columns leave out userID and type.
	 */
	static public final String[] COLUMN_GROUP_MEMBER = { "groupID", "memberID",
			"memberName" };

	private String groupID = null;

	public DBMemberBO() {
		groupID = null;
	}

	/**
	 * Copies ID, name and type; groupID stays null until setGroupID is called, and a null group ID
	 * ends up as GroupID='null' in the where clauses.
	 */
	public DBMemberBO(User user) {
		this();
		this.setID(user.getID());
		this.setName(user.getName());
		this.setType(user.getType());
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public boolean save() {
		return DBBOHandler.save(this, true);
	}

	public boolean deleteAll() {
		// Filters on group and user only, so every member row of this group is removed regardless
		// of memberID.
		return DBBOHandler.delete(this, "GroupID='" + escape(groupID) + "' AND "
				+ "UserID='" + escape(InfoPersonalDAO.getIDStr()) + "'");
	}

	public boolean delete() {
		return DBBOHandler.delete(this, where());
	}

	@Override
	public ContentValues initContentValues(boolean flag) {
		ContentValues values = new ContentValues();

		// With flag false the key columns groupID, memberID and userID are added; with true only
		// memberName is written, and type is never stored.
		if (!flag) {
			values.put("groupID", this.groupID);
			values.put("memberID", this.getID());
			values.put("userID", InfoPersonalDAO.getIDStr());
		}
		values.put("memberName", this.getName());

		return values;
	}

	@Override
	public String where() {
		// A row is matched on all three keys; leaving out UserID would also hit the same
		// membership stored under other user IDs.
		return "GroupID='" + escape(groupID) + "' AND " + "memberID='" + escape(this.getID())
				+ "' AND " + "UserID='" + escape(InfoPersonalDAO.getIDStr()) + "'";
	}

	// 转义SQL字符串中的单引号
	private static String escape(String value) {
		// Same quote doubling as DBGroupBO: a member ID of a'b becomes a''b in the clause.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public String getTableName() {
		return TABLE_GROUP_MEMBER;
	}

	@Override
	public String[] getQueryColumns() {
		return COLUMN_GROUP_MEMBER;
	}

	static public ICursorProcessor<User> getCursorProcessor() {
		return new ICursorProcessor<User>() {

			@Override
			public User convert(Object instance) {
				Cursor cursor = (Cursor) instance;
				return toUser(cursor);
			}

			public User toUser(Cursor cursor) {
				// Only ID and name are restored; type is neither written nor read by this table's
				// code.
				User user = new User();

				user.setID(cursor.getString(cursor.getColumnIndex("memberID")));
				user.setName(cursor.getString(cursor
						.getColumnIndex("memberName")));

				return user;
			}

		};
	}

}
