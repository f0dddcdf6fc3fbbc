package cn.com.im.socketclient.im;

import cn.com.im.basetlibrary.bean.Topic;
import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.Result;
import cn.com.im.socketlibrary.bean.User;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;

import java.util.List;

/**
 * Group requests to the IM server (request/reply type 1). The group ID and single values travel
 * as packet arguments, a group or a user list as the content. The reply code is 0 on success;
 * the reply content then holds the answer (a group as JSON), otherwise the server's message.
 * No reply within the timeout gives code -1 with no message.
 */
public class ClientGroupManager extends BaseRRManager {

	public static final int RR_TYPE_GROUP = 1;

	public static final int GROUP_CREATE = 1;
	public static final int GROUP_GET = 2;
	public static final int GROUP_ADD_MEMBERS = 3;
	public static final int GROUP_REMOVE_MEMBERS = 4;
	public static final int GROUP_DISMISS = 5;
	public static final int GROUP_EXIT = 6;
	public static final int GROUP_TRANSFER = 7;
	public static final int GROUP_UPDATE_NAME = 8;
	public static final int GROUP_UPDATE_INFO = 9;
	public static final int TOPIC_GET = 10;

	public static final String ARG_GROUP_ID = "GroupID";
	public static final String ARG_OLD_OWNER_ID = "OldOwnerID";
	public static final String ARG_NEW_OWNER_ID = "NewOwnerID";
	public static final String ARG_NAME = "Name";
	public static final String ARG_INFO = "Info";

	protected ClientGroupManager(SocketConnection connection) {
		super(connection);
	}

	private ImPacket createRequest(int subType, String groupId) {
		ImPacket request = PacketUtil.getRequestPacket(RR_TYPE_GROUP, subType);
		if (groupId != null) {
			request.putArg(ARG_GROUP_ID, groupId);
		}
		return request;
	}

	/**
	 * The reply content comes back as the message, for every code.
	 */
	private Result<Object> request(ImPacket request) {
		ImPacket reply = getReplyPacket(request);
		if (reply == null) {
			return new Result<Object>(-1, null, null);
		}
		return new Result<Object>(reply.getCode(), reply.getContent(), null);
	}

	/**
	 * On success the data is the new group as JSON, with its ID.
	 */
	public Result<String> createGroup(Group group) {
		ImPacket request = createRequest(GROUP_CREATE, null);
		request.setContent(JsonUtil.toJson(group));
		ImPacket reply = getReplyPacket(request);
		if (reply == null) {
			return new Result<String>(-1, null, null);
		}
		if (reply.getCode() == 0) {
			return new Result<String>(0, null, reply.getContent());
		}
		return new Result<String>(reply.getCode(), reply.getContent(), null);
	}

	/**
	 * On success the data is the group, or null when the server has no such group.
	 */
	public Result<Group> getGroup(String groupId) {
		ImPacket reply = getReplyPacket(createRequest(GROUP_GET, groupId));
		if (reply == null) {
			return new Result<Group>(-1, null, null);
		}
		if (reply.getCode() == 0) {
			return new Result<Group>(0, null, Group.getGroup(reply.getContent()));
		}
		return new Result<Group>(reply.getCode(), reply.getContent(), null);
	}

	/**
	 * On success the message is the changed group as JSON.
	 */
	public Result<Object> addMembers(String groupId, List<User> members) {
		ImPacket request = createRequest(GROUP_ADD_MEMBERS, groupId);
		request.setContent(JsonUtil.toJson(members));
		return request(request);
	}

	/**
	 * On success the message is the changed group as JSON.
	 */
	public Result<Object> removeMembers(String groupId, List<User> members) {
		ImPacket request = createRequest(GROUP_REMOVE_MEMBERS, groupId);
		request.setContent(JsonUtil.toJson(members));
		return request(request);
	}

	public Result<Object> dismissGroup(String groupId) {
		return request(createRequest(GROUP_DISMISS, groupId));
	}

	public Result<Object> exitGroup(String groupId, User user) {
		ImPacket request = createRequest(GROUP_EXIT, groupId);
		request.setContent(JsonUtil.toJson(user));
		return request(request);
	}

	public Result<Object> transferGroup(String groupId, String oldOwnerID, String newOwnerID) {
		ImPacket request = createRequest(GROUP_TRANSFER, groupId);
		request.putArg(ARG_OLD_OWNER_ID, oldOwnerID);
		request.putArg(ARG_NEW_OWNER_ID, newOwnerID);
		return request(request);
	}

	public Result<Object> updateGroupName(String groupId, String groupName) {
		ImPacket request = createRequest(GROUP_UPDATE_NAME, groupId);
		request.putArg(ARG_NAME, groupName);
		return request(request);
	}

	public Result<Object> updateGroupInfo(String groupId, String groupInfo) {
		ImPacket request = createRequest(GROUP_UPDATE_INFO, groupId);
		request.putArg(ARG_INFO, groupInfo);
		return request(request);
	}

	/**
	 * On success the data is the discussion, or null when the server has none with this ID.
	 */
	public Result<Topic> getTopic(String topicId) {
		ImPacket reply = getReplyPacket(createRequest(TOPIC_GET, topicId));
		if (reply == null) {
			return new Result<Topic>(-1, null, null);
		}
		if (reply.getCode() == 0) {
			return new Result<Topic>(0, null, (Topic) JsonUtil.getObject(reply.getContent(), Topic.class));
		}
		return new Result<Topic>(reply.getCode(), reply.getContent(), null);
	}
}
