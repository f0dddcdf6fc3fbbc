/*
 * Replacement of the app's IM server. The app's IM client (cn.com.im.socketclient, driven by
 * im.IMManager) connects with Apache MINA to SysConfig's IM host and port and speaks JSON arrays
 * of ImPacket, one array per UTF-8 text line. The real server can't be had; this one is written
 * from that client: it takes the login (the user ID, with that ID as its password), relays
 * messages to a user or to the members of a group, keeps what a user has not yet confirmed and
 * sends it at the next login, and answers the group, discussion and online-user requests from
 * its own store.
 *
 * Start: java cn.com.im.server.ImServer [port [dataFile]]   (port 0 takes a free port)
 */
package cn.com.im.server;

import cn.com.im.basetlibrary.bean.Topic;
import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.socketclient.im.ClientGroupManager;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.User;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;

import com.google.gson.reflect.TypeToken;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IM server on the loopback address. Packet types: 1 end, 2 ping, 3 confirm, 4 message,
 * 5 request, 6 reply, 7 login, 8 login reply.
 */
public class ImServer {

    public static final int DEFAULT_PORT = 5222;

    private static final String ATTR_USER = "ImServer.user";
    private static final String ATTR_LOGIN_ID = "ImServer.loginPacketID";
    /** Request/reply type of the online users; sub types 1 list, 3 came online, 4 went offline. */
    private static final int RR_TYPE_USERS = 2;
    private static final int MAX_LINE = 1024 * 1024;

    private final int port;
    private final ImServerStore store;
    private final Map<String, IoSession> sessions = new ConcurrentHashMap<String, IoSession>();
    private final Object lock = new Object();
    private NioSocketAcceptor acceptor;

    /**
     * @param port the port; 0 takes a free one (see {@link #getPort()})
     * @param dataFile where the store is kept, or null to keep it in memory
     */
    public ImServer(int port, File dataFile) {
        this.port = port;
        this.store = new ImServerStore(dataFile);
    }

    public ImServer(int port) {
        this(port, null);
    }

    public synchronized void start() throws IOException {
        acceptor = new NioSocketAcceptor();
        TextLineCodecFactory factory = new TextLineCodecFactory(Charset.forName("UTF-8"));
        factory.setDecoderMaxLineLength(MAX_LINE);
        factory.setEncoderMaxLineLength(MAX_LINE);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(factory));
        acceptor.setHandler(new Handler());
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public synchronized int getPort() {
        return acceptor.getLocalAddress().getPort();
    }

    public synchronized void stop() {
        if (acceptor != null) {
            acceptor.unbind();
            acceptor.dispose(true);
            acceptor = null;
        }
        sessions.clear();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataFile = args.length > 1 ? new File(args[1]) : null;
        ImServer server = new ImServer(port, dataFile);
        server.start();
        System.out.println("IM server listening on 127.0.0.1:" + server.getPort()
                + (dataFile == null ? "" : ", data in " + dataFile.getAbsolutePath()));
        Thread.currentThread().join();
    }

    private static void write(IoSession session, List<ImPacket> packets) {
        if (session != null && session.isConnected() && packets.size() > 0) {
            session.write(PacketUtil.getPacketSendStr(packets));
        }
    }

    private static void write(IoSession session, ImPacket packet) {
        write(session, Collections.singletonList(packet));
    }

    private static ImPacket copy(ImPacket packet) {
        return PacketUtil.getPacket(JsonUtil.toJson(packet));
    }

    /**
     * Keeps the packet for the user until confirmed and sends it now when the user is online.
     */
    private void deliver(String userID, ImPacket packet) {
        store.addPending(userID, packet);
        write(sessions.get(userID), packet);
    }

    class Handler extends IoHandlerAdapter {

        @Override
        public void messageReceived(IoSession session, Object message) {
            List<ImPacket> packets = PacketUtil.getPacketsReceived((String) message);
            synchronized (lock) {
                List<ImPacket> confirmed = new ArrayList<ImPacket>();
                for (ImPacket packet : packets) {
                    if (packet == null) {
                        continue;
                    }
                    if (handle(session, packet) && packet.isNeedConfirm()) {
                        confirmed.add(packet);
                    }
                }
                ImPacket confirm = PacketUtil.getConfirmPacket(confirmed);
                if (confirm != null) {
                    confirm.setReceiveID((String) session.getAttribute(ATTR_USER));
                    write(session, confirm);
                }
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            String userID = (String) session.getAttribute(ATTR_USER);
            synchronized (lock) {
                if (userID != null && sessions.get(userID) == session) {
                    sessions.remove(userID);
                    notifyOnlineChange(userID, 4);
                }
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            session.closeNow();
        }
    }

    /**
     * Returns whether the packet was taken; packets of a session not logged in are dropped,
     * except the login and pings.
     */
    private boolean handle(IoSession session, ImPacket packet) {
        if (packet.isLoginPacket()) {
            login(session, packet);
            return true;
        }
        if (packet.isPingPacket()) {
            write(session, PacketUtil.getPingPacket());
            return true;
        }
        String userID = (String) session.getAttribute(ATTR_USER);
        if (userID == null) {
            return false;
        }
        if (packet.isEndPacket()) {
            session.closeOnFlush();
        } else if (packet.isConfirmPacket()) {
            store.confirm(userID, splitIDs(packet.getConfirmIDs()));
        } else if (packet.isMsgPacket()) {
            relay(userID, packet);
        } else if (packet.isRequestPacket()) {
            write(session, answer(userID, packet));
        }
        return true;
    }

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

    /**
     * The login names the user and carries the password the app logs in with, the user ID
     * (IMManager.buildClientConfig); any other password is refused with code 1. An earlier session
     * of the same user is ended with code 2 (logged in elsewhere). The reply is followed by what
     * the user has not yet confirmed.
     */
    private void login(IoSession session, ImPacket packet) {
        String userID = packet.getSendID();
        ImPacket reply = PacketUtil.getLoginReplyPacket(packet.getID());
        reply.setReceiveID(userID);
        if (userID == null || userID.trim().length() == 0 || !userID.equals(packet.getPsw())) {
            reply.setCode(1);
            write(session, reply);
            return;
        }
        IoSession old = sessions.put(userID, session);
        if (old != null && old != session) {
            ImPacket end = PacketUtil.getEndPacket((String) old.getAttribute(ATTR_LOGIN_ID), 2);
            write(old, end);
            old.closeOnFlush();
        }
        session.setAttribute(ATTR_USER, userID);
        session.setAttribute(ATTR_LOGIN_ID, packet.getID());
        reply.setCode(0);
        write(session, reply);
        write(session, store.getPending(userID));
        if (old == null) {
            notifyOnlineChange(userID, 3);
        }
    }

    /**
     * Tells the other users online that a user came online (3) or went offline (4).
     */
    private void notifyOnlineChange(String userID, int subType) {
        List<User> users = new ArrayList<User>();
        users.add(new User(userID, store.getName(userID)));
        for (Map.Entry<String, IoSession> entry : sessions.entrySet()) {
            if (!entry.getKey().equals(userID)) {
                ImPacket notice = PacketUtil.getReplyPacket(RR_TYPE_USERS, subType);
                notice.setReceiveID(entry.getKey());
                notice.setContent(JsonUtil.toJson(users));
                write(entry.getValue(), notice);
            }
        }
    }

    /**
     * A message to a group (msgType 2) goes to every member but the writer, as sent by the group
     * with the writer as group sender; any other message goes to its receivers (IDs separated by
     * commas).
     */
    private void relay(String userID, ImPacket packet) {
        store.rememberName(userID, packet.getMsgType() == 2 && packet.getGroupSendName() != null
                ? packet.getGroupSendName() : packet.getSendName());
        if (packet.getMsgType() == 2) {
            Group group = store.getGroup(packet.getReceiveID());
            if (group == null || group.getDelFlag() == 1 || !isMember(group, userID)) {
                return;
            }
            for (User member : group.getUsers()) {
                if (member.getID().equals(userID)) {
                    continue;
                }
                ImPacket copy = copy(packet);
                if (copy.getGroupSendID() == null) {
                    copy.setGroupSendID(packet.getSendID());
                    copy.setGroupSendName(packet.getSendName());
                }
                copy.setSendID(group.getID());
                copy.setSendName(group.getName());
                copy.setReceiveID(member.getID());
                copy.setReceiveName(member.getName());
                deliver(member.getID(), copy);
            }
        } else {
            for (String receiverID : splitIDs(packet.getReceiveID())) {
                ImPacket copy = copy(packet);
                copy.setReceiveID(receiverID);
                deliver(receiverID, copy);
            }
        }
    }

    private static boolean isMember(Group group, String userID) {
        for (User user : group.getUsers()) {
            if (userID.equals(user.getID())) {
                return true;
            }
        }
        return false;
    }

    private ImPacket answer(String userID, ImPacket request) {
        if (request.getRRType() == ClientGroupManager.RR_TYPE_GROUP) {
            return answerGroup(userID, request);
        }
        if (request.getRRType() == RR_TYPE_USERS) {
            List<User> users = new ArrayList<User>();
            for (String id : sessions.keySet()) {
                users.add(new User(id, store.getName(id)));
            }
            ImPacket reply = PacketUtil.getReplyPacket(request, 0);
            reply.setContent(JsonUtil.toJson(users));
            return reply;
        }
        return reply(request, 1, "不支持的请求");
    }

    private static ImPacket reply(ImPacket request, int code, String content) {
        ImPacket reply = PacketUtil.getReplyPacket(request, code);
        reply.setContent(content);
        return reply;
    }

    private static String arg(ImPacket packet, String key) {
        Object value = packet.getArg(key);
        return value == null ? null : value.toString();
    }

    private static List<User> users(String json) {
        return JsonUtil.getList(json, new TypeToken<List<User>>() {
        }.getType());
    }

    /**
     * Group requests. An unknown group is answered with code 0 and no content where the app then
     * says the group is gone (get, add, remove), else with code 1 and the reason.
     */
    private ImPacket answerGroup(String userID, ImPacket request) {
        int subType = request.getRRSubType();
        if (subType == ClientGroupManager.GROUP_CREATE) {
            return createGroup(userID, request);
        }
        String groupID = arg(request, ClientGroupManager.ARG_GROUP_ID);
        Group group = store.getGroup(groupID);
        if (subType == ClientGroupManager.TOPIC_GET) {
            if (group == null || group.getType() != 1) {
                return reply(request, 0, null);
            }
            Topic topic = new Topic();
            topic.setID(group.getID());
            topic.setName(group.getName());
            topic.setDelFlag(group.getDelFlag());
            return reply(request, 0, JsonUtil.toJson(topic));
        }
        if (group == null) {
            boolean gone = subType == ClientGroupManager.GROUP_GET || subType == ClientGroupManager.GROUP_ADD_MEMBERS
                    || subType == ClientGroupManager.GROUP_REMOVE_MEMBERS;
            return reply(request, gone ? 0 : 1, gone ? null : "群已不存在");
        }
        if (subType == ClientGroupManager.GROUP_GET) {
            return reply(request, 0, group.toString());
        }
        boolean isOwner = userID.equals(group.getCreateID());
        List<String> informed = memberIDs(group);
        switch (subType) {
        case ClientGroupManager.GROUP_ADD_MEMBERS:
            if (!isMember(group, userID)) {
                return reply(request, 1, "您不是该群成员");
            }
            for (User user : users(request.getContent())) {
                if (!isMember(group, user.getID())) {
                    group.getUsers().add(user);
                }
            }
            break;
        case ClientGroupManager.GROUP_REMOVE_MEMBERS:
            if (!isOwner) {
                return reply(request, 1, "只有群主可以删除成员");
            }
            for (User user : users(request.getContent())) {
                if (!user.getID().equals(group.getCreateID())) {
                    removeMember(group, user.getID());
                }
            }
            break;
        case ClientGroupManager.GROUP_DISMISS:
            if (!isOwner) {
                return reply(request, 1, "只有群主可以解散群");
            }
            group.setDelFlag(1);
            break;
        case ClientGroupManager.GROUP_EXIT:
            if (isOwner) {
                return reply(request, 1, "群主不能退出群");
            }
            if (!isMember(group, userID)) {
                return reply(request, 1, "您不是该群成员");
            }
            removeMember(group, userID);
            break;
        case ClientGroupManager.GROUP_TRANSFER:
            String newOwnerID = arg(request, ClientGroupManager.ARG_NEW_OWNER_ID);
            if (!isOwner || !userID.equals(arg(request, ClientGroupManager.ARG_OLD_OWNER_ID))) {
                return reply(request, 1, "只有群主可以移交群");
            }
            if (newOwnerID == null || !isMember(group, newOwnerID)) {
                return reply(request, 1, "新群主不是群成员");
            }
            group.setCreateID(newOwnerID);
            break;
        case ClientGroupManager.GROUP_UPDATE_NAME:
            if (!isOwner) {
                return reply(request, 1, "只有群主可以修改群名称");
            }
            group.setName(arg(request, ClientGroupManager.ARG_NAME));
            break;
        case ClientGroupManager.GROUP_UPDATE_INFO:
            if (!isMember(group, userID)) {
                return reply(request, 1, "您不是该群成员");
            }
            store.putGroupInfo(group.getID(), arg(request, ClientGroupManager.ARG_INFO));
            break;
        default:
            return reply(request, 1, "不支持的请求");
        }
        group.setUpdateTime(System.currentTimeMillis());
        store.putGroup(group);
        for (String id : memberIDs(group)) {
            if (!informed.contains(id)) {
                informed.add(id);
            }
        }
        informMembers(group, informed, userID);
        return reply(request, 0, group.toString());
    }

    private ImPacket createGroup(String userID, ImPacket request) {
        Group group = Group.getGroup(request.getContent());
        if (group == null) {
            return reply(request, 1, "群信息错误");
        }
        group.setID(store.newGroupID());
        group.setCreateID(userID);
        group.setDelFlag(0);
        group.setUpdateTime(System.currentTimeMillis());
        if (group.getUsers() == null) {
            group.setUsers(new ArrayList<User>());
        }
        if (!isMember(group, userID)) {
            group.getUsers().add(0, new User(userID, store.getName(userID)));
        }
        store.putGroup(group);
        informMembers(group, memberIDs(group), userID);
        return reply(request, 0, group.toString());
    }

    private static List<String> memberIDs(Group group) {
        List<String> ids = new ArrayList<String>();
        for (User user : group.getUsers()) {
            ids.add(user.getID());
        }
        return ids;
    }

    private static void removeMember(Group group, String memberID) {
        for (Iterator<User> it = group.getUsers().iterator(); it.hasNext();) {
            if (memberID.equals(it.next().getID())) {
                it.remove();
            }
        }
    }

    /**
     * Sends the changed group to the users concerned but the one who asked (members before and
     * after the change), as a group reply they store.
     */
    private void informMembers(Group group, List<String> userIDs, String requesterID) {
        for (String id : userIDs) {
            if (id.equals(requesterID)) {
                continue;
            }
            ImPacket notice = PacketUtil.getReplyPacket(ClientGroupManager.RR_TYPE_GROUP, ClientGroupManager.GROUP_GET);
            notice.setReceiveID(id);
            notice.setContent(group.toString());
            deliver(id, notice);
        }
    }
}
