/*
 * Manages the single IM socket connection and moves packets between it, the local packet store and
 * the app's message records. init builds a connection from the current user's record and the
 * system config, attaches the packet, connection and traffic listeners, and connects on a
 * background thread. Outgoing packets are not written to the socket directly: sendPacket saves
 * them through PacketDBHelper and broadcasts a push request, and the push service later calls
 * sendPacketByPush, which uploads any attached media and then sends. Incoming batches go through
 * PacketListener, which filters, de-duplicates and stores them, answers with receive or read
 * confirmations and updates the flags of packets sent earlier. The context stored by init is used
 * by broadcasts and listeners, so init must run before them.
 */
package cn.com.pelrara.publicinspect.im;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.im.dao.GroupDAO;
import cn.com.pelrara.publicinspect.im.dao.PacketDBHelper;
import cn.com.pelrara.publicinspect.im.plugin.PelraraMsg;
import cn.com.pelrara.publicinspect.im.plugin.PelraraMsgHistory;
import cn.com.pelrara.publicinspect.im.plugin.PluginUtil;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspect.update.UpdateService;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.Zip;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netflow.NetFlowUtil;
import cn.com.im.basetlibrary.util.DateUtil;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketclient.im.SocketConnection;
import cn.com.im.socketclient.im.config.ClientConfig;
import cn.com.im.socketclient.im.itf.IConnectionListener;
import cn.com.im.socketclient.im.itf.INetFlowListener;
import cn.com.im.socketclient.im.itf.IPacketListener;
import cn.com.im.socketlibrary.constance.MsgSubType;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import cn.com.im.socketclient.im.ClientGroupManager;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;

public class IMManager
{
    private static IMManager instance = null;
    private final String logTag = "[IMManger]";
    private final int retryLimit = 3;
    /**
     * Replaced on every init call; init disconnects the previous connection before building a new
     * one.
     */
    private SocketConnection connection = null;

    public IMManager()
    {
    }

    public static IMManager getInstance()
    {
        // Lazily creates the shared instance on first call and returns the same object afterwards.
        return instance == null ? instance = new IMManager() : instance;
    }

    /**
     * 转换成IM报文实体
     *
     * @param chatMsg 即时通讯聊天消息实体
     * @return IM报文实体
     */
    private static ImPacket toPacket(PelraraMsg chatMsg)
    {
        return PacketUtil.getMsgPacket(chatMsg);
    }

    /**
     * 转换成即时通讯聊天消息实体
     *
     * @param packet IM报文实体
     * @return 即时通讯聊天消息实体
     */
    public static PelraraMsg getPelraraMsg(ImPacket packet)
    {
        // The chat message travels serialized in the packet argument IM_Chat_PelraraMsg; the null
        // check below covers the case where no message could be built from it.
        PelraraMsg pelraraMsg = PelraraMsg.getPelraraMsg(TypeConvert.parseString(packet.getArg("IM_Chat_PelraraMsg"), null));
        if (pelraraMsg != null)
        {
            String myID = InfoPersonalDAO.getIDStr();
            // 他人发送的消息，接收者设为本人
            if (pelraraMsg.getSendID() != null && !pelraraMsg.getSendID().equals(myID))
            {
                // Only messages sent by someone else get the current user as receiver; own
                // messages, and messages with no sender ID, keep the receiver they arrived with.
                pelraraMsg.setReceiveID(myID);
            }
            pelraraMsg.setReadFlag(packet.getReadFlag());
        }
        // The read flag is always taken from the packet, overriding whatever the serialized
        // message carried.
        return pelraraMsg;
    }

    /**
     * 根据IM报文生成待添加的eGova消息
     *
     * @return eGova消息
     */
    public static PelraraMsg getPelraraMsgToAdd(ImPacket imPacket, boolean showReceiveMsg)
    {
        // For group packets (message type 2) the action type comes from the "gt" argument,
        // defaulting to 0 when absent; for other packets it is the packet's sub-type.
        int actionType = imPacket.getMsgSubType();
        PelraraMsg msg = new PelraraMsg();
        // Every record built here gets message type 3, whatever the packet's own type, which is
        // kept separately as the sub message type.
        msg.setMsgType(3);
        if (imPacket.getMsgType() == 2)
            msg.setActionType(TypeConvert.parseInt(imPacket.getArg("gt"),0));//群组动作
        else
            msg.setActionType(actionType);
        msg.setSubMsgType(imPacket.getMsgType());
        msg.setArgs(imPacket.getArgs());
        msg.setSendTime(imPacket.getSendTime());
        msg.setReadFlag(imPacket.getReadFlag());
        String sendID = imPacket.getSendID(), sendName = imPacket.getSendName();
        String receiveID = imPacket.getReceiveID(), receiveName = imPacket.getReceiveName();
        // true means an incoming packet: direction is kept and notification title, content and
        // ticker are filled in. false means the user's own outgoing packet, so sender and receiver
        // are swapped to make the peer the record's sender; for example a packet from A to B
        // becomes a record sent by B to A, with B's name as title.
        if (showReceiveMsg)
        {
            msg.setSendID(sendID);
            msg.setSendName(sendName);
            msg.setReceiveID(receiveID);
            msg.setReceiveName(receiveName);

            msg.setMsgTipTitle(sendName);
            String tipContent = imPacket.getContent();
            if (imPacket.getMsgType() == 2)
                tipContent = imPacket.getSendNameReal() + ":" + tipContent;
            msg.setMsgTipContent(tipContent);
            msg.setMsgTipTicker(sendName + "发来1条消息");
        }
        else
        {
            //自己发送的消息
            msg.setSendID(receiveID);
            msg.setSendName(receiveName);
            msg.setReceiveID(sendID);
            msg.setReceiveName(sendName);
        }
        msg.setContent(imPacket.getContent());
        // Title is read after the possible swap, so it always names the peer rather than the
        // current user.
        msg.setTitle(msg.getSendName());
        return msg;
    }

    protected void init(final Context context)
    {
        // Disconnecting first keeps a re-init from leaving an old socket open alongside the new
        // one.
        if (connection != null)
        {
            connection.disconnect();
        }
        this.context = context;
        // Requires a current user record; its fields feed the connection credentials.
        final ClientConfig config = buildClientConfig();
        connection = new SocketConnection(config);
        connection.addPacketListener(new PacketListener());
        connection.addConnectionListener(new ConnectionListener());

        connection.setiNetFlowListener(new NetFlowListener());

        // connect runs on its own thread so init returns at once; exceptions are only printed, and
        // the outcome is reported through ConnectionListener.
        Thread loginThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    connection.connect();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        loginThread.start();
    }


    private ClientConfig buildClientConfig()
    {
        InfoPersonalBO bo = InfoPersonalDAO.queryCurinfoPersonal();
        ClientConfig config = new ClientConfig();
        config.setUserID("" + bo.getId());
        config.setUserName(bo.getName());
        // The user ID string is used both as user ID and as password.
        config.setPassword("" + bo.getId());
        config.setServerPort(SysConfig.getIMServerPort());
        config.setServerHost(SysConfig.getIMServer());
        return config;
    }

    public SocketConnection getConnection()
    {
        return connection;
    }

    /**
     * Set by init; stays null until then, which broadcastNewPacket checks before sending.
     */
    private Context context = null;

    /**
     * Traffic bytes accumulated by NetFlowListener but not yet reported.
     */
    private int netFlowCounter = 0;

    public void sendPacket(ImPacket packet)
    {
        List<ImPacket> packets = new ArrayList<ImPacket>();
        packets.add(packet);
        // Wraps a single packet so both overloads share the list path.
        sendPacket(packets);
    }

    public void sendPacket(List<ImPacket> packets)
    {
        // true also creates message records for the sent packets.
        savePacketsAndSend(packets, true);
    }

    /**
     * 缓存报文并且发送
     */
    private void savePacketsAndSend(List<ImPacket> packets, boolean withPelraraMsg)
    {
        // Packets are stored before the push is requested so the push thread finds them when it
        // queries the store.
        PacketDBHelper.savePacket(packets);
        IMPushService.notifyPush(context);
        // Confirmation packets pass false here so they create no message records.
        if (withPelraraMsg)
            addPelraraMsgRecords(packets);
    }

    /**
     * 登陆成功以后发送消息
     */
    protected void sendPacketByPush(List<ImPacket> packets)
    {
        // Called from the push thread once logged in. Packets whose media preparation fails are
        // left out of this send, get their retry count raised and stay in the store for a later
        // pass.
        List<ImPacket> sendingPackets = new ArrayList<ImPacket>();
        // 准备发送(上传文件)
        for (ImPacket packet : packets)
        {
            if (prepareMediaUpload(packet))
                sendingPackets.add(packet);
            else
            {
                packet.setRetry(packet.getRetry() + 1);
                PacketDBHelper.updatePacketStatus(packet);
            }
        }
        // The whole batch succeeds or fails together, so each branch updates every packet sent.
        if (connection.sendPacket(sendingPackets))
        {
            // 不需要回执标记的包需要立刻修改状态
            for (ImPacket packet : sendingPackets)
            {
                // Packets that need a confirmation keep their send flag until the peer's
                // confirmation packet arrives and PacketListener passes it to updateSendFlag.
                if (!packet.isNeedConfirm())
                {
                    packet.setSendFlag(1);
                    PacketDBHelper.updatePacketStatus(packet);
                }
            }
        }
        else
        {
            // On a failed send each packet's retry count goes up by one and is written back.
            for (ImPacket packet : sendingPackets)
            {
                packet.setRetry(packet.getRetry() + 1);
                PacketDBHelper.updatePacketStatus(packet);
            }
        }
    }

    /**
     * Returns true when nothing has to be uploaded; it returns false only when an upload was
     * attempted and uploadMedia reported failure.
     */
    private boolean prepareMediaUpload(ImPacket packet)
    {
        // 上传流媒体，预处理
        String mediaLocalPath = TypeConvert.parseString(packet.getArg("MediaLocalPath"), null);
        boolean canSend = true;
        switch (packet.getMsgSubType())
        {
            case 14:
                // A missing AddType parses to -1 and falls to the default branch, so no upload
                // happens.
                switch (TypeConvert.parseInt(packet.getArg("AddType"), -1))
                {
                    case IMSocketConstConfig.IM_ADD_TYPE_CAMERA:
                    case IMSocketConstConfig.IM_ADD_TYPE_PIC:
                    case IMSocketConstConfig.IM_ADD_TYPE_MAP:
                        if (mediaLocalPath != null)
                            canSend = uploadMediaType0(mediaLocalPath);
                        else
                            Logger.warn(logTag, "本地路径为空 ");
                        break;
                    case IMSocketConstConfig.IM_ADD_TYPE_FILE:
                        // A missing path is only logged; canSend stays true and the packet is
                        // still sent.
                        if (mediaLocalPath == null)
                        {
                            Logger.warn(logTag, "本地路径为空 ");
                            break;
                        }
                        File file = new File(mediaLocalPath);
                        // A directory is zipped into a sibling archive with ".zip" appended, e.g.
                        // /x/dir becomes /x/dir.zip, and that archive is uploaded as type 3. A zip
                        // error is logged and the upload is still attempted.
                        if (file.isDirectory())
                        {
                            File[] files = new File[1];
                            files[0] = file;
                            try
                            {
                                mediaLocalPath += ".zip";
                                Zip.zipFiles(files, new File(mediaLocalPath));
                            }
                            catch (IOException e)
                            {
                                Logger.error(logTag, "上传文件异常", e);
                            }
                        }
                        canSend = uploadMediaType3(mediaLocalPath);
                        // 删除中间文件
                        if (canSend && file.isDirectory())
                        {
                            new File(mediaLocalPath).delete();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Sub-type 3 uploads with type 1 without checking the path first.
                canSend = uploadMediaType1(mediaLocalPath);
                break;
            default:
                break;
        }
        return canSend;
    }

    public void sendPelraraMsgs(List<PelraraMsg> msgs)
    {
        List<ImPacket> packetList = new ArrayList<ImPacket>();
        for (PelraraMsg msg : msgs)
        {
            // Messages that cannot be converted are dropped; the rest are stored and queued
            // together, with message records created.
            ImPacket packet = toPacket(msg);
            if (packet != null)
                packetList.add(packet);
        }
        sendPacket(packetList);
    }

    /**
     * 添加待办
     */
    private void addPelraraMsgRecords(List<ImPacket> packets)
    {
        // Only sub-types accepted by MsgSubType.isAddPelraraMsg get a record, built with
        // showReceiveMsg false so the peer appears as sender.
        for (ImPacket packet : packets)
        {
            // 添加eGova消息待办处理
            if (MsgSubType.isAddPelraraMsg(packet.getMsgSubType()))
            {
                PelraraMsg msgToAdd = getPelraraMsgToAdd(packet, false);
                PluginUtil.addPelraraMsgRecord(context, msgToAdd);
            }
        }
    }

    /**
     * 以类型0上传流媒体文件
     */
    private boolean uploadMediaType0(String filePath)
    {
        return uploadMedia(filePath, 0);
    }

    /**
     * 以类型1上传流媒体文件
     */
    private boolean uploadMediaType1(String filePath)
    {
        return uploadMedia(filePath, 1);
    }

    /**
     * 流媒体类型上传为zip文件
     */
    private boolean uploadMediaType3(String filePath)
    {
        return uploadMedia(filePath, 3);
    }

    private boolean uploadMedia(String filePath, int type)
    {
        // All upload types share the same fixed relationType query and skip resizing.
        return MultimediaDAO.uploadToURLNoResize(filePath,type,"relationType=604");
    }

    private void broadcastNewPacket(ImPacket imPacket)
    {
        if (context != null)
        {
            // Listeners receive the whole packet in the IM_Msg_Packet extra; nothing is sent
            // before init has set the context.
            Intent intentReceive = new Intent("cn.com.pelrara.chat.packet.BROADCAST_NEW_CHAT_MSGPACKET_RECEIVE");
            intentReceive.putExtra("IM_Msg_Packet", imPacket);
            context.sendBroadcast(intentReceive);
        }
    }

    /**
     * 发送已读确认消息
     *
     * @param packets 需要确认的消息包
     */
    public void sendConfirmRead(List<ImPacket> packets)
    {
        // Sub-type 8 is the read confirmation, as opposed to 7 for receipt used by PacketListener.
        sendConfirmFlag(packets, 8);
    }

    /**
     * 发送确认标记，目前只针对已收和已读
     *
     * @param receivePackets 需要确认的消息包
     * @param confirmFlag    确认标记类型（消息子类型）
     */
    public void sendConfirmFlag(List<ImPacket> receivePackets, int confirmFlag)
    {
        // A null or empty list sends nothing and touches no flags.
        if (null == receivePackets || 0 >= receivePackets.size())
            return; // 没有需要确认的消息包，return

        List<ImPacket> confirmPackets = new ArrayList<ImPacket>();
        ImPacket confirmPacket;
        String id;
        // Confirmations are grouped per original sender: one packet per sender whose content is a
        // comma-separated list of confirmed IDs. For example a1 and a2 from A and b1 from B yield
        // a packet to A with "a1,a2" and a packet to B with "b1". Packets rejected by
        // isSendConfirmPacket are skipped.
        for (ImPacket packet : receivePackets)
        {
            if (PacketDBHelper.isSendConfirmPacket(packet))
            {
                String sendID = packet.getSendID();
                confirmPacket = null;

                // Linear search for an existing confirmation already addressed to this sender.
                for (ImPacket p : confirmPackets)
                {
                    if (p.getReceiveID().equals(sendID))
                    {
                        confirmPacket = p;
                        break;
                    }
                }

                id = packet.getID();

                if (confirmPacket != null)
                {
                    String content = confirmPacket.getContent();
                    // An empty content starts the list with this ID; a null ID is not appended.
                    if (content == null || content.equals(""))
                        content = id;
                    else if (id != null)
                        content += "," + id;
                    confirmPacket.setContent(content);
                }
                else
                {
                    // The confirmation flag becomes the new packet's sub-type, and sender and
                    // receiver are reversed so it goes back to the original sender.
                    confirmPacket = PacketUtil.getMsgPacket(1, confirmFlag);
                    confirmPacket.setContent(packet.getID());
                    confirmPacket.setSendID(packet.getReceiveID());
                    confirmPacket.setReceiveID(sendID);
                    confirmPackets.add(confirmPacket);
                }
            }
        }
        if (confirmPackets.size() > 0)
        {
            // For read confirmations the store also records that a read confirmation has been
            // sent.
            if (confirmFlag == 8)
            {
                //确认标记为已读时，更新数据库的已读发送标记
                Logger.debug(logTag, "发送已读确认消息");
                PacketDBHelper.updateSendReadFlag(confirmPackets);
            }
            // Confirmations are queued through the store like any outgoing packet, without message
            // records.
            savePacketsAndSend(confirmPackets, false);
        }
    }

    /**
     * Sums input and output sizes and reports once the total exceeds 100, then resets. For example
     * 60 then 50 gives 110, which is reported; a total that stays at or below 100 is kept for
     * later.
     */
    class NetFlowListener implements INetFlowListener
    {
        @Override
        public void onNetFlowForPacket(boolean bInput, int totalSize)
        {
            netFlowCounter += totalSize;
            if (netFlowCounter > 100)
            {
                NetFlowUtil.putNetflow("IM", netFlowCounter);
                netFlowCounter = 0;
            }
        }
    }

    class PacketListener implements IPacketListener
    {

        /**
         * In-memory ID set that lives as long as this listener; a new listener, and so an empty
         * set, comes with each init.
         */
        private Set<String> receivedIds = new HashSet<String>();

        /**
         * 处理接收到的数据包
         */
        @Override
        public void processPacket(List<ImPacket> packetList)
        {
            // Each packet is classified inside the loop; store writes, confirmations and
            // broadcasts for the batch run after it.
            if (packetList != null)
            {
                List<ImPacket> receivePackets = new ArrayList<ImPacket>();
                List<ImPacket> confirmReceivePackets = new ArrayList<ImPacket>();
                List<PelraraMsg> pelraraMsgList = new ArrayList<PelraraMsg>();
                List<ImPacket> sendConfirmPackets = new ArrayList<ImPacket>();
                List<ImPacket> sendConfirmReceivePackets = new ArrayList<ImPacket>();
                List<ImPacket> sendConfirmReadPackets = new ArrayList<ImPacket>();
                List<ImPacket> singlePackets = new ArrayList<ImPacket>();
                boolean needCheckUpdate = false;
                ImPacket needIgnore = null;
                boolean kickOff = false;


                // Requires a current user record; its ID as a string is compared with receiver
                // IDs.
                InfoPersonalBO loginData = InfoPersonalDAO.queryCurinfoPersonal();
                String myID = "" + loginData.getId();

                for (ImPacket packet : packetList)
                {
                    try
                    {
                        // Only message, confirmation, reply and end packets are handled; anything
                        // else is logged and dropped.
                        if (!packet.isMsgPacket() && !packet.isConfirmPacket() && !packet.isReplyPacket() && !packet.isEndPacket())
                        {
                            Logger.warn(logTag, "非接收的包：" + packet);
                            continue;
                        }

                        // 过滤需要处理的报文
                        if (packet.isConfirmPacket())
                        {
                            // 回执，记录更新回执标记
                            sendConfirmPackets.add(packet);
                            continue;
                        }
                        if (packet.isEndPacket())
                        {
                            // 结束报文
                            if (packet.getCode() == 2)
                            {
                                // 被踢下線
                                kickOff = true;
                            }
                            continue;
                        }
                        // 发给本人的消息
                        String id = packet.getID();
                        String receiveID = packet.getReceiveID();
                        // Only packets with an ID addressed to the current user are processed; the
                        // rest are logged and skipped.
                        if (id != null && receiveID != null && receiveID.equals(myID))
                        {
                            // Peer confirmations arrive as message packets of sub-type 7
                            // (received) or 8 (read); they are collected for flag updates and
                            // bypass de-duplication.
                            if (packet.isMsgPacket() && packet.getMsgSubType() == 7)
                            {
                                // 确认接收回执，更新接收确认标记
                                sendConfirmReceivePackets.add(packet);
                                continue;
                            }
                            if (packet.isMsgPacket() && packet.getMsgSubType() == 8)
                            {
                                // 确认已读回执，更新已读标记
                                sendConfirmReadPackets.add(packet);
                                continue;
                            }

                            // The memory set catches duplicates within this batch, since the store
                            // is only written after the loop; the store check catches packets
                            // saved earlier.
                            if (receivedIds.contains(id) || PacketDBHelper.isReceived(id))
                            {
                                // 已经接收过了，丢弃
                                Logger.debug(logTag, "消息id = " + id + "已经接收过，丢弃");
                                continue;
                            }
                            // The ID is recorded before processing; the catch removes it again so
                            // a packet that failed can be handled if delivered again.
                            receivedIds.add(id);

                            // Reply packets count as received but are neither stored nor
                            // confirmed.
                            if (packet.isReplyPacket())
                            {
                                handleReplyPacket(packet);
                                continue;
                            }

                            int subType = packet.getMsgSubType();
                            // Sub-type 18 only sets the update flag and sub-type 20 keeps the last
                            // such packet; neither is stored, broadcast or confirmed.
                            if (subType == 18)
                            {
                                needCheckUpdate = true;
                                continue;
                            }
                            else if (subType == 20)
                            {
                                needIgnore = packet;
                                continue;
                            }

                            // 为true时该包单独发送已读确认，不再发送接收确认
                            boolean isSeparate = false;

                            // When the chat screen with this sender is open the packet is marked
                            // read. If it qualifies for confirmation it goes to singlePackets and
                            // gets a read confirmation instead of a receive confirmation.
                            if (IMChatActivity.isAlive(packet.getSendID()))
                            {
                                // 判断聊天界面是否在前台 场景:对方发送过来,聊天界面状态处于前台
                                // 设置已读发送
                                packet.setReadFlag(1);
                                packet.setReceiveReadFlag(1);
                                if (PacketDBHelper.isSendConfirmPacket(packet))
                                {
                                    isSeparate = true;
                                    singlePackets.add(packet);
                                }
                            }
                            boolean selfGroupMsg = false;
                            if (packet.isMsgPacket() && packet.getMsgType() == 2)
                            {
                                // 判断是否群组自己发送
                                if (myID.equals(packet.getGroupSendID()))
                                {
                                    selfGroupMsg = true;// 自己群发的消息
                                    packet.setReadFlag(1);
                                    packet.setSendFlag(1);
                                    packet.setConfirmFlag(1);
                                }
                            }
                            // A missing receive name is filled with the current user's name.
                            if (packet.getReceiveName() == null)
                                packet.setReceiveName(loginData.getName());

                            //保存记录
                            PelraraMsg pelraraMsg = null;
                            // For sub-types 4 and 5 shown messages get formatted times, hidden
                            // ones that save to history are written there and not added to the
                            // list, and any others are added unchanged.
                            if (subType == 4 || subType == 5)
                            {
                                pelraraMsg = getPelraraMsg(packet);
                                if (pelraraMsg != null)
                                {
                                    //资源消息并且显示
                                    if (pelraraMsg.isShow())
                                    {
                                        // 离线消息时间格式优化
                                        pelraraMsg.setSendTime(DateUtil.format(new Date(packet.getSendTime())));
                                        pelraraMsg.setReceiveTime(DateUtil.format(new Date()));
                                    }
                                    else if (pelraraMsg.isSaveToHistory())
                                    {
                                        // 生成历史记录
                                        new PelraraMsgHistory(pelraraMsg).save();
                                        pelraraMsg = null;
                                    }
                                }
                            }
                            else if (MsgSubType.isAddPelraraMsg(subType))
                            {
                                // 添加eGova消息待办处理
                                pelraraMsg = getPelraraMsgToAdd(packet, true);
                                if (pelraraMsg != null)
                                {
                                    // 自己群发的消息直接设置阅留
                                    if (selfGroupMsg)
                                        pelraraMsg.setReadFlag(1);
                                }
                            }

                            // The broadcast goes out before the batch is saved, which happens
                            // after the loop.
                            broadcastNewPacket(packet);
                            receivePackets.add(packet);
                            if (!isSeparate)
                                confirmReceivePackets.add(packet);
                            if (pelraraMsg != null)
                                pelraraMsgList.add(pelraraMsg);
                        }
                        else
                        {
                            // 非自己的消息
                            Logger.info(logTag, "非自己的消息");
                        }
                    }
                    catch (Exception e)
                    {
                        receivedIds.remove(packet.getID());
                        Logger.error(logTag, "解析消息异常:" + packet.toString(), e);
                    }
                }
                // Order after the loop: save received packets, send receive confirmations, send
                // read confirmations, add message records, then update send, receive and read
                // flags on the user's own earlier packets.
                PacketDBHelper.savePacket(receivePackets);
                // 发送接收确认
                confirmReceivedPackets(confirmReceivePackets);
                // 发送已读确认
                sendConfirmRead(singlePackets);

                PluginUtil.addPelraraMsg(context, pelraraMsgList);

                // 修改发送报文发送标记
                for (ImPacket sendConfirmPacket : sendConfirmPackets)
                    PacketDBHelper.updateSendFlag(context, sendConfirmPacket);

                // 修改发送报文已收标记
                PacketDBHelper.updateConfirmFlag(context, sendConfirmReceivePackets);
                // 修改发送报文已读标记
                PacketDBHelper.updateConfirmReadFlag(context, sendConfirmReadPackets);

                // 被踢下线、远程更新检查
                if (kickOff)
                {
                    Intent gagIntent = new Intent("cn.com.pelrara.egovamobile.BC_IM_CONFLICT");
                    context.sendBroadcast(gagIntent);
                }
                else if (needCheckUpdate)
                {
                    Intent updateService = new Intent();
                    updateService.setClass(context, UpdateService.class);
                    context.startService(updateService);
                }
                else if (needIgnore != null)
                {
                    ignorePacket(needIgnore);
                }
            }
        }

        private void ignorePacket(ImPacket packet)
        {
            // 暂不处理
        }

        /**
         * 发送消息接受确认 已收
         */
        private void confirmReceivedPackets(List<ImPacket> receivePackets)
        {
            sendConfirmFlag(receivePackets, 7);
        }

        private void handleReplyPacket(ImPacket packet)
        {
            // Only group-type replies are handled: group data is updated and a group change
            // broadcast is sent; other reply types are dropped.
            switch (packet.getRRType())
            {
                case ClientGroupManager.RR_TYPE_GROUP:
                    //群组回复
                    GroupDAO.handleReplyGroupPacket(context, packet);
                    Intent intentImGroupCreate = new Intent("cn.com.pelrara.egovamobile.BC_IM_GROUP_INFO_CHANGE");
                    context.sendBroadcast(intentImGroupCreate);
                    break;
                default:
                    break;
            }
        }
    }

    class ConnectionListener implements IConnectionListener
    {
        /**
         * Closures since the last successful connection; offline is reported once, when this
         * reaches retryLimit (3). A fourth closure reports nothing until connectionCreated resets
         * the count.
         */
        private int closedCount = 0;

        @Override
        public void connectionClosed(int code, String errorMessage)
        {
            closedCount++;
            if (closedCount == retryLimit)
            {
                CommonUtil.checkOnlineState(context, false);
                Logger.debug(logTag, "net connectionClosed");
            }
        }

        @Override
        public void connectionCreated()
        {
            // Resets the counter, wakes the push thread so queued packets go out, and reports
            // online.
            closedCount = 0;
            IMPushService.notifyPush(context);
            CommonUtil.checkOnlineState(context, true);
            Logger.debug(logTag, "net connectionCreated");
        }
    }
}
