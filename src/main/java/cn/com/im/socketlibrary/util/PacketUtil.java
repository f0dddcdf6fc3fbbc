/*
 * Builds ImPacket instances of each fixed packet type and converts packet lists to and from JSON
 * through JsonUtil. getPacketSendStr always serializes a list, so single packets are wrapped in
 * one-element lists first, and getPacketsReceived parses such an array back. Each builder sets the
 * type and the fields that type needs; some also clear the ID or mark the packet as needing
 * confirmation.
 */
package cn.com.im.socketlibrary.util;

import cn.com.im.basetlibrary.bean.BasePelraraMsg;
import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.socketlibrary.packet.ImPacket;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PacketUtil {
    
    public static String getPacketSendStr(ImPacket packet) {
        List<ImPacket> packets = new ArrayList<ImPacket>(1);
        packets.add(packet);
        return getPacketSendStr(packets);
    }
    
    /**
     * Returns null for a null or empty list instead of an empty array.
     */
    public static String getPacketSendStr(List<ImPacket> packets) {
        if(packets != null && packets.size() > 0) {
            return JsonUtil.toJson(packets);
        }
        return null;
    }
    
    public static List<ImPacket> getPacketsReceived(String packets) {
        if(packets == null) {
            return null;
        }
        // The TypeToken keeps the generic element type, so the parser builds ImPacket objects
        // rather than untyped maps.
        Type type = new TypeToken<List<ImPacket>>() {}.getType();
        return JsonUtil.getList(packets, type);
    }
    
    public static ImPacket getPacket(String packet) {
        return (ImPacket) JsonUtil.getObject(packet, ImPacket.class);
    }
    
    /** 是否是心跳包 */
    public static boolean isPingPacket(Object obj) {
        try {
            @SuppressWarnings("unchecked")
            List<ImPacket> pakets = (List<ImPacket>) obj;
            if(pakets != null && pakets.size()==1) {
                ImPacket packet = pakets.get(0);
                if(packet.getType() == 2) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
    
    public static List<ImPacket> getPackets(ImPacket packet) {
        List<ImPacket> packets = new ArrayList<ImPacket>();
        packets.add(packet);
        return packets;
    }
    
    /** 获取消息包 */
    public static ImPacket getMsgPacket(BasePelraraMsg pelraraMsg) {
        // A sub message type of zero or less falls back to 1.
        int subType = pelraraMsg.getSubMsgType();
        ImPacket packet = getMsgPacket();
        packet.setMsgType(subType <= 0 ? 1 : subType);
        packet.setSendID(pelraraMsg.getSendID());
        packet.setSendName(pelraraMsg.getSendName());
        packet.setReceiveID(pelraraMsg.getReceiveID());
        packet.setReceiveName(pelraraMsg.getReceiveName());
        String sendTime = pelraraMsg.getSendTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A send time that is null or not in the yyyy-MM-dd HH:mm:ss form is replaced by the
        // current time.
        try {
            packet.setSendTime(formatter.parse(sendTime).getTime());
        } catch (Exception e) {
            packet.setSendTime(System.currentTimeMillis());
        }
        packet.setContent(pelraraMsg.getContent());
        packet.putArg("IM_Chat_PelraraMsg", pelraraMsg.toString());
        
        // Message type 3 gives message sub type 5; any other type gives 4.
        if (pelraraMsg.getMsgType() == 3) {
            packet.setMsgSubType(5);
        } else {
            packet.setMsgSubType(4);
        }
        packet.setPelraraMsgIype(pelraraMsg.getMsgType());
        packet.setPkgName(pelraraMsg.getPkgName());
        return packet;
    }
    
    public static ImPacket getPingPacket() {
        ImPacket packet = new ImPacket(2);
        // Pings carry no ID and need no confirmation, so they are never acknowledged.
        packet.setID(null);
        packet.setIsNeedConfirm(false);
        return packet;
    }
    
    public static ImPacket getConfirmPacket(String confirmIDs) {
        ImPacket packet = new ImPacket(3);
        packet.setConfirmIDs(confirmIDs);
        return packet;
    }
    
    /**
     * Joins the IDs in order with commas, so packets with IDs a, b and c give "a,b,c". A null or
     * empty list gives null.
     */
    public static ImPacket getConfirmPacket(List<ImPacket> packets) {
        if(packets != null) {
            int size = packets.size();
            if(size > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < size; ++i) {
                    ImPacket p = packets.get(i);
                    sb.append(p.getID());
                    if(i != size-1) {
                        sb.append(",");
                    }
                }
                return getConfirmPacket(sb.toString());
            }
        }
        return null;
    }
    
    public static ImPacket getLoginPacket(String psw) {
        ImPacket packet = new ImPacket(7);
        packet.setPsw(psw);
        return packet;
    }
    
    public static ImPacket getLoginReplyPacket(String loginPacketID) {
        ImPacket packet = new ImPacket(8);
        packet.setLoginPacketID(loginPacketID);
        packet.setID(null);
        return packet;
    }
    
    public static ImPacket getRequestPacket(int rType, int rSubType) {
        ImPacket packet = new ImPacket(5);
        packet.setRRType(rType);
        packet.setRRSubType(rSubType);
        return packet;
    }

    public static ImPacket getReplyPacket(
            int rType, int rSubType, String requestID, int code) {
        ImPacket packet = new ImPacket(6);
        packet.setCode(code);
        packet.setRRType(rType);
        packet.setRRSubType(rSubType);
        packet.setRequestID(requestID);
        packet.setIsNeedConfirm(true);
        return packet;
    }
    
    public static ImPacket getReplyPacket(int rType, int rSubType) {
        return getReplyPacket(rType, rSubType, null);
    }
    
    public static ImPacket getReplyPacket(int rType, int rSubType, 
            String requestID) {
        return getReplyPacket(rType, rSubType, requestID, 0);
    }
    
    /**
     * The reply goes back the way the request came: sender and receiver are swapped, and the
     * request's ID becomes the reply's request ID.
     */
    public static ImPacket getReplyPacket(ImPacket requestPacket, 
            int code) {
        ImPacket packet = getReplyPacket(
            requestPacket.getRRType(),
            requestPacket.getRRSubType(),
            requestPacket.getID(),
            code);
        packet.setReceiveID(requestPacket.getSendID());
        packet.setSendID(requestPacket.getReceiveID());
        return packet;
    }
    
    public static ImPacket getReplyPacket(ImPacket requestPacket) {
        return getReplyPacket(requestPacket, 0);
    }
    
    public static ImPacket getEndPacket(String loginPacketID, int reason) {
        ImPacket packet = new ImPacket(1);
        packet.setLoginPacketID(loginPacketID);
        packet.setCode(reason);
        packet.setID(null);
        return packet;
    }
    
    public static ImPacket getEndPacket(String loginPacketID) {
        // Uses -1 as the reason code.
        return getEndPacket(loginPacketID, -1);
    }
    
    public static ImPacket getMsgPacket() {
        return getMsgPacket(1);
    }
    
    public static ImPacket getMsgPacket(int subType) {
        return getMsgPacket(subType, -1);
    }
    
    /**
     * Message packets always need confirmation.
     */
    public static ImPacket getMsgPacket(int subType, int argMsgSubType) {
        ImPacket packet = new ImPacket(4);
        packet.setMsgType(subType);
        packet.setMsgSubType(argMsgSubType);
        packet.setIsNeedConfirm(true);
        return packet;
    }
}
