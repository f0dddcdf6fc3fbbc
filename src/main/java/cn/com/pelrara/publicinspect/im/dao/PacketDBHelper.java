package cn.com.pelrara.publicinspect.im.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The chat packets kept on the device (table IMPacket), for each logged-in user (userID). A
 * packet the user writes is stored first and sent by IMPushService from here; a packet received
 * is stored when it arrives. The flags of a sent packet: sendFlag 1 once the server confirmed it,
 * confirmFlag 1 once the receiver confirmed it, readFlag 1 once the receiver read it. The flags
 * of a received packet: readFlag 1 once the user saw it, receiveReadFlag 1 once the read receipt
 * was sent.
 */
public class PacketDBHelper {

	private static final String TAG = "[PacketDBHelper]";
	private static final String TABLE = "IMPacket";
	/** Sub types of the receipts (received, read): transport only, never shown. */
	private static final String RECEIPT_SUBTYPES = "(7,8)";
	/** A packet whose sending failed this often is not tried again. */
	private static final int MAX_RETRY = 3;
	/** The group sender is kept in the packet arguments under these keys. */
	private static final String ARG_GROUP_SEND_ID = "SendID";
	private static final String ARG_GROUP_SEND_NAME = "SendName";
	private static final String ACTION_REFRESH = "cn.com.pelrara.chat.packet.BROADCAST_NEW_CHAT_MSGPACKET_REFRESH";

	private static SQLiteDatabase db() {
		return DBOpenHelper.getWritableDatabase();
	}

	private static String userID() {
		return InfoPersonalDAO.getIDStr();
	}

	/**
	 * Stores the packets for the current user.
	 */
	public static synchronized void savePacket(List<ImPacket> packets) {
		if (packets == null) {
			return;
		}
		String userID = userID();
		for (ImPacket packet : packets) {
			try {
				db().insert(TABLE, null, toValues(packet, userID));
			} catch (Exception e) {
				Logger.error(TAG, "保存消息异常:" + packet, e);
			}
		}
	}

	private static ContentValues toValues(ImPacket packet, String userID) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		if (packet.getArgs() != null) {
			args.putAll(packet.getArgs());
		}
		if (packet.getGroupSendID() != null) {
			args.put(ARG_GROUP_SEND_ID, packet.getGroupSendID());
			args.put(ARG_GROUP_SEND_NAME, packet.getGroupSendName());
		}
		ContentValues values = new ContentValues();
		values.put("ID", packet.getID());
		values.put("userID", userID);
		values.put("type", packet.getType());
		values.put("msgType", packet.getMsgType());
		values.put("msgSubtype", packet.getMsgSubType());
		values.put("receiveID", packet.getReceiveID() == null ? "" : packet.getReceiveID());
		values.put("sendID", packet.getSendID() == null ? "" : packet.getSendID());
		values.put("sendName", packet.getSendName());
		values.put("args", JsonUtil.toJson(args));
		values.put("receiveName", packet.getReceiveName());
		values.put("content", packet.getContent());
		values.put("time", packet.getSendTime());
		values.put("confirmFlag", packet.getConfirmFlag());
		values.put("sendFlag", packet.getSendFlag());
		values.put("readFlag", packet.getReadFlag());
		values.put("receiveReadFlag", packet.getReceiveReadFlag());
		values.put("retry", packet.getRetry());
		return values;
	}

	@SuppressWarnings("unchecked")
	private static ImPacket toPacket(Cursor cursor) {
		ImPacket packet = new ImPacket();
		packet.setID(cursor.getString(cursor.getColumnIndex("ID")));
		packet.setType(cursor.getInt(cursor.getColumnIndex("type")));
		packet.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
		packet.setMsgSubType(cursor.getInt(cursor.getColumnIndex("msgSubtype")));
		packet.setReceiveID(cursor.getString(cursor.getColumnIndex("receiveID")));
		packet.setSendID(cursor.getString(cursor.getColumnIndex("sendID")));
		packet.setSendName(cursor.getString(cursor.getColumnIndex("sendName")));
		packet.setReceiveName(cursor.getString(cursor.getColumnIndex("receiveName")));
		packet.setContent(cursor.getString(cursor.getColumnIndex("content")));
		packet.setSendTime(cursor.getLong(cursor.getColumnIndex("time")));
		packet.setConfirmFlag(cursor.getInt(cursor.getColumnIndex("confirmFlag")));
		packet.setSendFlag(cursor.getInt(cursor.getColumnIndex("sendFlag")));
		packet.setReadFlag(cursor.getInt(cursor.getColumnIndex("readFlag")));
		packet.setReceiveReadFlag(cursor.getInt(cursor.getColumnIndex("receiveReadFlag")));
		packet.setRetry(cursor.getInt(cursor.getColumnIndex("retry")));
		HashMap<String, Object> args = (HashMap<String, Object>) JsonUtil.getObject(
				cursor.getString(cursor.getColumnIndex("args")), HashMap.class);
		if (args == null) {
			args = new HashMap<String, Object>();
		}
		Object groupSendID = args.remove(ARG_GROUP_SEND_ID);
		Object groupSendName = args.remove(ARG_GROUP_SEND_NAME);
		if (groupSendID != null) {
			packet.setGroupSendID(groupSendID.toString());
			packet.setGroupSendName(groupSendName == null ? null : groupSendName.toString());
		}
		packet.setArgs(args);
		// Every stored packet is a message, and messages are always confirmed.
		packet.setIsNeedConfirm(packet.isMsgPacket());
		return packet;
	}

	private static List<ImPacket> query(String selection, String[] selectionArgs, String orderBy, String limit) {
		List<ImPacket> list = new ArrayList<ImPacket>();
		Cursor cursor = null;
		try {
			cursor = db().query(TABLE, null, selection, selectionArgs, null, null, orderBy, limit);
			while (cursor.moveToNext()) {
				list.add(toPacket(cursor));
			}
		} catch (Exception e) {
			Logger.error(TAG, "查询消息异常:" + selection, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Writes the flags and the retry count of a packet the user sent.
	 */
	public static synchronized void updatePacketStatus(ImPacket packet) {
		ContentValues values = new ContentValues();
		values.put("sendFlag", packet.getSendFlag());
		values.put("confirmFlag", packet.getConfirmFlag());
		values.put("readFlag", packet.getReadFlag());
		values.put("receiveReadFlag", packet.getReceiveReadFlag());
		values.put("retry", packet.getRetry());
		try {
			db().update(TABLE, values, "ID=? AND userID=?", new String[] { packet.getID(), userID() });
		} catch (Exception e) {
			Logger.error(TAG, "更新消息状态异常:" + packet.getID(), e);
		}
	}

	/**
	 * Whether a received packet is answered with receipts: only chat messages to one user, not the
	 * receipts themselves and not group messages.
	 */
	public static boolean isSendConfirmPacket(ImPacket packet) {
		int subType = packet.getMsgSubType();
		return packet.isMsgPacket() && packet.getMsgType() == 1 && packet.getID() != null
				&& subType != 7 && subType != 8;
	}

	/**
	 * Whether a packet with this ID was already received by the current user.
	 */
	public static boolean isReceived(String id) {
		if (id == null) {
			return false;
		}
		String userID = userID();
		Cursor cursor = null;
		try {
			cursor = db().query(TABLE, new String[] { "_id" }, "ID=? AND userID=? AND receiveID=?",
					new String[] { id, userID, userID }, null, null, null, "1");
			return cursor.moveToFirst();
		} catch (Exception e) {
			Logger.error(TAG, "查询消息异常:" + id, e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The packet IDs a confirm packet or a receipt names, comma separated.
	 */
	private static List<String> splitIDs(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (id.trim().length() > 0) {
					list.add(id.trim());
				}
			}
		}
		return list;
	}

	private static int updateFlags(List<String> ids, ContentValues values) {
		int count = 0;
		String userID = userID();
		for (String id : ids) {
			try {
				count += db().update(TABLE, values, "ID=? AND userID=?", new String[] { id, userID });
			} catch (Exception e) {
				Logger.error(TAG, "更新消息标记异常:" + id, e);
			}
		}
		return count;
	}

	private static void notifyRefresh(Context context, int count) {
		if (context != null && count > 0) {
			context.sendBroadcast(new Intent(ACTION_REFRESH));
		}
	}

	/**
	 * Marks the packets the read receipts name as having had their receipt sent.
	 */
	public static synchronized void updateSendReadFlag(List<ImPacket> readReceipts) {
		ContentValues values = new ContentValues();
		values.put("readFlag", 1);
		values.put("receiveReadFlag", 1);
		for (ImPacket receipt : readReceipts) {
			updateFlags(splitIDs(receipt.getContent()), values);
		}
	}

	/**
	 * The server confirmed the packets its confirm packet names: they are sent.
	 */
	public static synchronized void updateSendFlag(Context context, ImPacket confirmPacket) {
		ContentValues values = new ContentValues();
		values.put("sendFlag", 1);
		notifyRefresh(context, updateFlags(splitIDs(confirmPacket.getConfirmIDs()), values));
	}

	/**
	 * The receiver confirmed it got the packets its receipts name.
	 */
	public static synchronized void updateConfirmFlag(Context context, List<ImPacket> receipts) {
		ContentValues values = new ContentValues();
		values.put("sendFlag", 1);
		values.put("confirmFlag", 1);
		int count = 0;
		for (ImPacket receipt : receipts) {
			count += updateFlags(splitIDs(receipt.getContent()), values);
		}
		notifyRefresh(context, count);
	}

	/**
	 * The receiver read the packets its receipts name.
	 */
	public static synchronized void updateConfirmReadFlag(Context context, List<ImPacket> receipts) {
		ContentValues values = new ContentValues();
		values.put("sendFlag", 1);
		values.put("confirmFlag", 1);
		values.put("readFlag", 1);
		int count = 0;
		for (ImPacket receipt : receipts) {
			count += updateFlags(splitIDs(receipt.getContent()), values);
		}
		notifyRefresh(context, count);
	}

	/**
	 * The packets of the current user still to send, oldest first.
	 */
	public static synchronized List<ImPacket> getIMPacketListToSend() {
		String userID = userID();
		return query("userID=? AND sendID=? AND sendFlag=0 AND retry<?",
				new String[] { userID, userID, String.valueOf(MAX_RETRY) }, "_id ASC", null);
	}

	/**
	 * Removes the receipts that are sent: they are not part of any conversation.
	 */
	public static synchronized void clearMsgCache() {
		try {
			db().delete(TABLE, "userID=? AND sendFlag=1 AND msgSubtype IN " + RECEIPT_SUBTYPES,
					new String[] { userID() });
		} catch (Exception e) {
			Logger.error(TAG, "清除消息缓存异常", e);
		}
	}

	/**
	 * The newest count messages between the user and a chat partner (a user or a group), oldest
	 * first.
	 */
	public static List<ImPacket> getMsgPacketList(String userID, String chatID, int count) {
		return getMsgPacketList(userID, chatID, 0, count);
	}

	/**
	 * A page of the conversation going back in time: it skips the loaded newest messages and
	 * gives the next count, oldest first.
	 */
	public static List<ImPacket> getMsgPacketList(String userID, String chatID, int loaded, int count) {
		if (userID == null || chatID == null) {
			return new ArrayList<ImPacket>();
		}
		List<ImPacket> list = query("userID=? AND type=4 AND msgSubtype NOT IN " + RECEIPT_SUBTYPES
				+ " AND ((sendID=? AND receiveID=?) OR (sendID=? AND receiveID=?))",
				new String[] { userID, userID, chatID, chatID, userID }, "time DESC, _id DESC",
				Math.max(loaded, 0) + "," + count);
		Collections.reverse(list);
		return list;
	}

	/**
	 * Removes one message of the current user.
	 */
	public static synchronized void deletePacket(ImPacket packet) {
		try {
			db().delete(TABLE, "ID=? AND userID=?", new String[] { packet.getID(), userID() });
		} catch (Exception e) {
			Logger.error(TAG, "删除消息异常:" + packet.getID(), e);
		}
	}
}
