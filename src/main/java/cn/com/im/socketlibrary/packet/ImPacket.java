/*
 * Holds every kind of IM traffic in one flat object, so which fields are filled depends on the
 * type. BaseRRManager pairs a reply with its request by comparing requestID to the request's ID,
 * and ClientGroupManager then reads only the reply's code and content. JsonUtil writes and reads
 * every field except the NoJson ones, so the same object serves the wire and, with its local
 * flags, the local store.
 */
package cn.com.im.socketlibrary.packet;

import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.basetlibrary.json.NoJson;
import cn.com.im.socketlibrary.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One IM packet. Packets travel as a JSON array on one text line. The type tells what a packet
 * is: 1 end, 2 ping, 3 confirm, 4 message, 5 request, 6 reply, 7 login, 8 login reply.
 * <p>
 * A message has a msgType (1 to one user, 2 to a group) and a msgSubType (1 text, 3 voice, 14
 * attachment, 7 received receipt, 8 read receipt, ...). The flags marked {@link NoJson} are the
 * local state kept with a stored packet and do not go over the wire.
 */
public class ImPacket implements Serializable {

    private static final long serialVersionUID = 4127390113265741807L;

    /**
     * The type constructor sets it to the current time in milliseconds followed by
     * StringUtils.randomString(12), so packets made in the same millisecond differ by the suffix;
     * a reply quotes this ID in its requestID.
     */
    private String ID;
    private int type;
    private boolean needConfirm = false;
    private String confirmIDs;
    private String psw;
    private String loginPacketID;
    /**
     * In a reply, 0 means success; ClientGroupManager turns any other value into a failed Result
     * whose message is the reply content.
     */
    private int code;
    /**
     * ClientGroupManager asks PacketUtil for requests with rrType 1 and rrSubType 1 to 10, one sub
     * type per group operation.
     */
    private int rrType;
    private int rrSubType;
    /**
     * On a reply, this is the ID of the request it answers. BaseRRManager's collector accepts a
     * reply only when this equals the sent ID, so a reply with null here is never taken.
     */
    private String requestID;

    private int msgType;
    private int msgSubType;
    private String sendID;
    private String sendName;
    private String receiveID;
    private String receiveName;
    private String groupSendID;
    private String groupSendName;
    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives them.
     */
    private long sendTime;
    private String content;
    /**
     * Starts empty, but setArgs or a JSON null can leave it null, which is why getArg and putArg
     * test for null first.
     */
    private HashMap<String, Object> args = new HashMap<String, Object>();
    private String relateID;
    /**
     * Only setPelraraMsgIype sets it and no getter exists, yet Gson reads the field directly, so
     * it still goes out in the JSON.
     */
    private int pelraraMsgType;
    private String pkgName;

    /**
     * Local state only: a packet read from JSON keeps these NoJson fields at 0 or false whatever
     * the sender held, so any value here comes from this side.
     */
    @NoJson
    private int readFlag;
    @NoJson
    private int receiveReadFlag;
    @NoJson
    private int sendFlag;
    @NoJson
    private int confirmFlag;
    @NoJson
    private int retry;
    @NoJson
    private boolean showSendTime;

    /** Used when a packet is read back from JSON or from the local store. */
    public ImPacket() {
    }

    /** A new packet of the given type gets a fresh random ID and the current time. */
    public ImPacket(int type) {
        this.type = type;
        this.ID = System.currentTimeMillis() + StringUtils.randomString(12);
        // This is a second clock read, so sendTime can be a millisecond later than the time at the
        // start of the ID.
        this.sendTime = System.currentTimeMillis();
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * These checks look only at type. For 1 to 8 exactly one is true, and for any other value,
     * such as 0 in a packet read without a type, none is.
     */
    public boolean isEndPacket() {
        return type == 1;
    }

    public boolean isPingPacket() {
        return type == 2;
    }

    public boolean isConfirmPacket() {
        return type == 3;
    }

    public boolean isMsgPacket() {
        return type == 4;
    }

    public boolean isRequestPacket() {
        return type == 5;
    }

    public boolean isReplyPacket() {
        return type == 6;
    }

    public boolean isLoginPacket() {
        return type == 7;
    }

    public boolean isLoginReplyPacket() {
        return type == 8;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setIsNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public String getConfirmIDs() {
        return confirmIDs;
    }

    public void setConfirmIDs(String confirmIDs) {
        this.confirmIDs = confirmIDs;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getLoginPacketID() {
        return loginPacketID;
    }

    public void setLoginPacketID(String loginPacketID) {
        this.loginPacketID = loginPacketID;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getRRType() {
        return rrType;
    }

    public void setRRType(int rrType) {
        this.rrType = rrType;
    }

    public int getRRSubType() {
        return rrSubType;
    }

    public void setRRSubType(int rrSubType) {
        this.rrSubType = rrSubType;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgSubType() {
        return msgSubType;
    }

    public void setMsgSubType(int msgSubType) {
        this.msgSubType = msgSubType;
    }

    public String getSendID() {
        return sendID;
    }

    public void setSendID(String sendID) {
        this.sendID = sendID;
    }

    public String getSendName() {
        return sendName;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public String getReceiveID() {
        return receiveID;
    }

    public void setReceiveID(String receiveID) {
        this.receiveID = receiveID;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getGroupSendID() {
        return groupSendID;
    }

    public void setGroupSendID(String groupSendID) {
        this.groupSendID = groupSendID;
    }

    public String getGroupSendName() {
        return groupSendName;
    }

    public void setGroupSendName(String groupSendName) {
        this.groupSendName = groupSendName;
    }

    /**
     * The person who wrote the message: for a group message (msgType 2) that reached a member the
     * sender is the group, and the writer is the group sender.
     */
    public String getSendIDReal() {
        // Both conditions are needed: msgType 2 with groupSendID U7 and sendID G1 gives U7, while
        // a one-to-one message or a group message without groupSendID gives sendID.
        if (msgType == 2 && groupSendID != null) {
            return groupSendID;
        }
        return sendID;
    }

    public String getSendNameReal() {
        // Tests groupSendID rather than the name, so a group message with a group sender ID but no
        // group sender name gives null, not sendName.
        if (msgType == 2 && groupSendID != null) {
            return groupSendName;
        }
        return sendName;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HashMap<String, Object> getArgs() {
        return args;
    }

    /**
     * Keeps the caller's map itself, so later changes to it show in the packet; null is allowed,
     * and putArg replaces it with a new map.
     */
    public void setArgs(HashMap<String, Object> args) {
        this.args = args;
    }

    public Object getArg(String key) {
        return args == null ? null : args.get(key);
    }

    public void putArg(String key, Object value) {
        if (args == null) {
            args = new HashMap<String, Object>();
        }
        args.put(key, value);
    }

    public String getRelateID() {
        return relateID;
    }

    public void setRelateID(String relateID) {
        this.relateID = relateID;
    }

    public void setPelraraMsgIype(int pelraraMsgType) {
        this.pelraraMsgType = pelraraMsgType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public int getReceiveReadFlag() {
        return receiveReadFlag;
    }

    public void setReceiveReadFlag(int receiveReadFlag) {
        this.receiveReadFlag = receiveReadFlag;
    }

    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

    public int getConfirmFlag() {
        return confirmFlag;
    }

    public void setConfirmFlag(int confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public boolean isShowSendTime() {
        return showSendTime;
    }

    public void setIsShowSendTime(boolean showSendTime) {
        this.showSendTime = showSendTime;
    }

    @Override
    public String toString() {
        // Gives the JSON that JsonUtil writes, with the NoJson flags left out.
        return JsonUtil.toJson(this);
    }
}
