package cn.com.pelrara.publicinspect.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.im.bo.DBGroupBO;
import cn.com.pelrara.publicinspect.im.bo.DBMemberBO;
import cn.com.pelrara.publicinspect.im.plugin.PelraraMsg;
import cn.com.pelrara.publicinspect.im.plugin.PluginUtil;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.socketclient.im.ClientGroupManager;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.User;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the logged-in user kept on the device (tables GroupInfo and GroupMember, each row
 * scoped to the user through userID). The methods are synchronized because a group reply is
 * stored both by the requesting screen and by IMManager's packet listener.
 */
public class GroupDAO {

	private static final String TAG = "[GroupDAO]";

	private static SQLiteDatabase db() {
		return DBOpenHelper.getWritableDatabase();
	}

	/**
	 * The stored group with its members, or null when the user keeps no such group.
	 */
	public static synchronized Group getGroup(String groupId) {
		if (groupId == null) {
			return null;
		}
		String userID = InfoPersonalDAO.getIDStr();
		Group group = null;
		Cursor cursor = null;
		try {
			cursor = db().query(DBGroupBO.TABLE_GROUP, DBGroupBO.COLUMN_GROUP, "id=? AND userID=?",
					new String[] { groupId, userID }, null, null, null);
			if (cursor.moveToFirst()) {
				group = DBGroupBO.getCursorProcessor().convert(cursor);
			}
		} catch (Exception e) {
			Logger.error(TAG, "查询群组异常:" + groupId, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (group != null) {
			group.setUsers(getMembers(groupId, userID));
		}
		return group;
	}

	private static List<User> getMembers(String groupId, String userID) {
		List<User> users = new ArrayList<User>();
		Cursor cursor = null;
		try {
			cursor = db().query(DBMemberBO.TABLE_GROUP_MEMBER, DBMemberBO.COLUMN_GROUP_MEMBER,
					"groupID=? AND userID=?", new String[] { groupId, userID }, null, null, null);
			while (cursor.moveToNext()) {
				users.add(DBMemberBO.getCursorProcessor().convert(cursor));
			}
		} catch (Exception e) {
			Logger.error(TAG, "查询群成员异常:" + groupId, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return users;
	}

	/**
	 * Stores the group, or replaces the stored one, with its member list.
	 */
	public static synchronized void addGroup(Group group) {
		if (group == null || group.getID() == null) {
			return;
		}
		DBGroupBO groupBO = DBGroupBO.getGroupBO(JsonUtil.toJson(group));
		groupBO.save();
		DBMemberBO all = new DBMemberBO();
		all.setGroupID(group.getID());
		all.deleteAll();
		if (group.getUsers() != null) {
			for (User user : group.getUsers()) {
				DBMemberBO member = new DBMemberBO(user);
				member.setGroupID(group.getID());
				member.save();
			}
		}
	}

	/**
	 * Puts the new group at the top of the message list, as read.
	 */
	public static void addPelraraMsg(Context context, String groupId, String groupName, int type) {
		InfoPersonalBO person = InfoPersonalDAO.queryCurinfoPersonal();
		PelraraMsg msg = new PelraraMsg();
		msg.setMsgType(3);
		msg.setSubMsgType(2);
		msg.setActionType(type);
		msg.setSendID(groupId);
		msg.setSendName(groupName);
		msg.setTitle(groupName);
		msg.setReceiveID(person.getId() + "");
		msg.setReceiveName(person.getName());
		// 类型1为讨论
		msg.setContent(type == 1 ? "讨论已发起" : "群已创建");
		PluginUtil.addPelraraMsgRecord(context, msg);
	}

	/**
	 * Forgets a group the user left or dissolved, with its members.
	 */
	public static synchronized void dismissOrOutGroup(String groupId) {
		String userID = InfoPersonalDAO.getIDStr();
		try {
			db().delete(DBGroupBO.TABLE_GROUP, "id=? AND userID=?", new String[] { groupId, userID });
			db().delete(DBMemberBO.TABLE_GROUP_MEMBER, "groupID=? AND userID=?", new String[] { groupId, userID });
		} catch (Exception e) {
			Logger.error(TAG, "删除群组异常:" + groupId, e);
		}
	}

	private static void updateGroupColumn(String groupId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		try {
			db().update(DBGroupBO.TABLE_GROUP, values, "id=? AND userID=?",
					new String[] { groupId, InfoPersonalDAO.getIDStr() });
		} catch (Exception e) {
			Logger.error(TAG, "更新群组异常:" + groupId, e);
		}
	}

	public static synchronized void updateCreator(String groupId, String createID) {
		updateGroupColumn(groupId, "createID", createID);
	}

	public static synchronized void updateName(String groupId, String name) {
		updateGroupColumn(groupId, "name", name);
	}

	/**
	 * The group table keeps no description; the one of the discussion with this ID is updated.
	 */
	public static synchronized void updateGroupInfo(String groupId, String groupInfo) {
		ContentValues values = new ContentValues();
		values.put("description", groupInfo);
		try {
			db().update("Topic", values, "id=? AND userID=?",
					new String[] { groupId, InfoPersonalDAO.getIDStr() });
		} catch (Exception e) {
			Logger.error(TAG, "更新讨论简介异常:" + groupId, e);
		}
	}

	/**
	 * Stores what a group reply from the server says: the group it carries is kept, unless the
	 * user dissolved or left it, or is no longer one of its members.
	 */
	public static void handleReplyGroupPacket(Context context, ImPacket packet) {
		if (packet.getCode() != 0 || packet.getRRSubType() == ClientGroupManager.TOPIC_GET) {
			return;
		}
		Group group = Group.getGroup(packet.getContent());
		if (group == null || group.getID() == null) {
			return;
		}
		int subType = packet.getRRSubType();
		if (subType == ClientGroupManager.GROUP_DISMISS || subType == ClientGroupManager.GROUP_EXIT
				|| !isMember(group, InfoPersonalDAO.getIDStr())) {
			dismissOrOutGroup(group.getID());
		} else {
			addGroup(group);
		}
	}

	private static boolean isMember(Group group, String userID) {
		if (group.getUsers() != null) {
			for (User user : group.getUsers()) {
				if (userID.equals(user.getID())) {
					return true;
				}
			}
		}
		return false;
	}
}
