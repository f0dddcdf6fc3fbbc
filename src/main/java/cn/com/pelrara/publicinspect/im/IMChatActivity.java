/*
 * Runs a chat screen for either a one-to-one conversation or a group. onCreate reads the current
 * user, and then parseIntent works out the other party from the intent: a cached or fetched group,
 * a single receiver, or a new group that is sent to IMRequstHelper for creation. When the group is
 * not ready yet, view setup is skipped until refresh() runs. Messages are read from PacketDBHelper
 * in pages of 10, first by an AsyncTask and then by pull-down paging, into one shared list that
 * the adapter and context menu also use. A broadcast receiver appends incoming packets, and the
 * static chatActive and currentChatId fields let other code ask through isAlive whether a given
 * chat is on screen.
 */
package cn.com.pelrara.publicinspect.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.im.bo.IMUserBO;
import cn.com.pelrara.publicinspect.im.chat.ChatListAdapter;
import cn.com.pelrara.publicinspect.im.dao.GroupDAO;
import cn.com.pelrara.publicinspect.im.dao.PacketDBHelper;
import cn.com.pelrara.publicinspect.im.group.GroupInfoActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.ICallBack;
import cn.com.pelrara.publicinspect.itf.IRefresh;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.listrefresh.ILoadEvents;
import cn.com.im.basetlibrary.bean.Topic;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.User;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;
import cn.com.pelrara.publicinspect.multimedia.GalleryActivity;

public class IMChatActivity extends BaseActivity implements View.OnClickListener, IRefreshTopic, IRefresh {
    private final String tag = "[IMChatActivity]";
    private Button backButton;

    /**
     * Packet taken from the "msgForwardPacket" extra; it is re-sent as a new message once the chat
     * views exist, then set to null so a later refresh does not send it twice.
     */
    protected ImPacket forwardMsgPacket;
    private ImageView addChatView;
    protected Group group;
    private ImageView groupInfoView;
    private Topic topic;
    private User receiverUser;
    /**
     * The one message list shared with ChatListAdapter and ChatContextMenuUtil; older pages are
     * inserted at the front, and sent or received messages are appended at the end.
     */
    protected List<ImPacket> msgpacketList = new ArrayList<ImPacket>();
    private int loadedCount = 0;
    protected User sender = null;

    private String groupId = null;
    private String pendingName = null;
    private IMManager imManager = IMManager.getInstance();
    /**
     * Set to false when a group must first be created or fetched, so onCreate builds no views and
     * leaves that to refresh().
     */
    private boolean shouldInitView = true;
    private IMRequstHelper requestHelper = null;
    /**
     * A value of -1 means one-to-one and any value of 0 or more means group; types 2, 3 and 4
     * force a group even when only one other user is chosen.
     */
    private int chatType = -1;

    private BroadcastReceiver receiver;
    /**
     * Static, so every instance shares it: set while a chat is resumed and cleared in onPause, and
     * read by isAlive.
     */
    private static boolean chatActive = false;
    private static String currentChatId = null;

    private ChatListAdapter chatAdapter;

    protected InfoPersonalBO person = null;

    private ChatContextMenuUtil contextMenuUtil;
    private AsyncTask loadTask;

    private IMChatHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // person and sender must exist before parseIntent, which compares receiver IDs against
        // sender's ID.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_chat_activity);

        person = InfoPersonalDAO.queryCurinfoPersonal();
        sender = new User("" + person.getId(), person.getName());

        parseIntent();
        registerReceivers();

        if (shouldInitView) {
            setupChatList();
        }

        // Forwarding goes through saveIMMessage, which needs holder and the adapter, so it runs
        // only once the views have been built.
        if (forwardMsgPacket != null && shouldInitView) {
            forwardSavedMessage();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The list position is shifted down by one before it indexes msgpacketList; position 3
        // maps to message index 2.
        int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;
        contextMenuUtil.createContextMenu(menu, index);
    }

    private void forwardSavedMessage() {
        saveIMMessage(forwardMsgPacket.getContent(), forwardMsgPacket.getArgs(), forwardMsgPacket.getMsgSubType());
        forwardMsgPacket = null;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
        contextMenuUtil.contextItemSelected(item, index);

        // The selection is always reported as consumed, whatever the menu util did with it.
        return true;
    }

    private void setupChatList() {
        // initViews creates holder and chatAdapter, so the context menu registration and
        // ChatContextMenuUtil have to come after it. Each call builds all of these again.
        initViews();
        loadMessages(true);
        registerForContextMenu(holder.msgListView);
        contextMenuUtil = new ChatContextMenuUtil(this, msgpacketList, chatAdapter);
    }

    @Override
    public void refresh() {
        // Rereads the group from the local store. If it is gone the activity is finished, but the
        // rest of the method still runs.
        if (isGroupChat()) {
            group = GroupDAO.getGroup(groupId);
            if (group == null) {
                finish();
            }
        }
        invalidateOptionsMenu();
        setupChatList();
        // The group != null check means a pending forward is sent from here only in group chats;
        // one-to-one chats forward from onCreate.
        if (forwardMsgPacket != null && group != null) {
            forwardSavedMessage();
        }
    }

    private boolean isGroupChat() {
        return chatType >= 0;
    }

    private boolean isChatTypeTwo() {
        return chatType == 2;
    }

    private boolean isChatTypeThree() {
        return chatType == 3;
    }

    private boolean isChatTypeFour() {
        return chatType == 4;
    }

    private void parseIntent() {
        // The callback only stores the new group ID; views are built later through refresh().
        requestHelper = new IMRequstHelper(this, this, new ICallBack() {
            @Override
            public void onResult(int resultType, Object data) {
                onGroupIdResult(resultType, (String) data);
            }

            public void onGroupIdResult(int resultType, String newGroupId) {
                groupId = newGroupId;
            }
        });

        Intent intent = getIntent();
        intent.getStringExtra("TOPIC_BO");
        Group intentGroup = null;
        String groupName = null;

        intentGroup = (Group) intent.getSerializableExtra("Group");
        forwardMsgPacket = (ImPacket) intent.getSerializableExtra("msgForwardPacket");
        if (intentGroup != null) {
            groupName = intentGroup.getName();
        }

        groupId = intent.getStringExtra("GroupID");
        chatType = intent.getIntExtra("GroupType", -1);
        // Without a GroupID the receivers come from "ReceiveList": the current user is removed
        // first, so [S, A] leaves A as the single receiver, while [S, A, B] or any type 2/3/4 chat
        // leads to group creation.
        if (groupId == null) {
            List<User> list = (ArrayList<User>) intent.getSerializableExtra("ReceiveList");
            // A null list, or an empty one for any type but 4, closes the screen. An empty type 4
            // list reaches userCount 0 and closes the screen with the toast.
            if (list != null && (list.size() > 0 || this.chatType == 4)) {
                User curUser = null;
                for (User user : list) {
                    if (user.getID().equals(sender.getID())) {
                        curUser = user;
                        break;
                    }
                }
                if (curUser != null) {
                    list.remove(curUser);
                }
                int userCount = list.size();
                if (userCount == 0) {
                    makeToast("不能和自己聊天");
                    finish();
                    return;
                } else if (userCount == 1 && !isChatTypeTwo() && !isChatTypeThree() && !isChatTypeFour()) {
                    receiverUser = list.get(0);
                } else {
                    if (intentGroup == null) {
                        intentGroup = new Group();
                    }

                    // A group formed from a plain one-to-one request (type -1) becomes type 0.
                    if (!isGroupChat()) {
                        chatType = 0;
                    }

                    shouldInitView = false;
                    // The current user was removed above, so ensureSelfInList appends them again
                    // and the created group includes them. buildGroupName then moves them to the
                    // front of that same list.
                    list = ensureSelfInList(list);
                    if (groupName == null) {
                        groupName = buildGroupName(list);
                    }

                    intentGroup.setType(chatType);
                    intentGroup.setName(groupName);
                    intentGroup.setRelateContent(null);
                    intentGroup.setUsers(list);
                    requestHelper.createGroup(intentGroup);
                }
            } else {
                finish();
            }
        } else {
            // Type 0 marks the chat as a group while its info is fetched. A cached group replaces
            // it with its stored type.
            chatType = 0;
            group = GroupDAO.getGroup(groupId);
            if (group == null) {
                shouldInitView = false;
                requestHelper.loadGroupInfo(groupId);
            } else {
                this.chatType = group.getType();
            }
        }
    }

    /**
     * Moves the current user to index 0 of list, then joins the first min(2, passed size) names
     * with "、" and appends "等". For example, [A, B] with current user S gives "S、A等". A null or
     * empty list gives the user's name with a group suffix.
     */
    private String buildGroupName(List<User> list) {
        if (list == null || list.size() <= 0) {
            return person.getName() + "的群";
        }

        int showNameCount = 2;
        int listSize = list.size();
        String selfId = "" + person.getId();
        User self = null;
        for (User contact : list) {
            if (contact.getID().equals(selfId)) {
                self = contact;
                break;
            }
        }
        if (self == null) {
            self = new User(selfId, person.getName());
        } else {
            list.remove(self);
        }
        list.add(0, self);
        StringBuilder nameBuilder = new StringBuilder();
        // listSize is read before the current user is inserted, so a passed list [A] shows only
        // one name: [S, A] gives "S等".
        if (listSize <= showNameCount) {
            showNameCount = listSize;
        }
        for (int index = 0; index < showNameCount; index++) {
            nameBuilder.append(list.get(index).getName());
            if (index != showNameCount - 1) {
                nameBuilder.append("、");
            }
        }
        nameBuilder.append("等");

        return nameBuilder.toString();
    }

    /**
     * Appends a new User for the current user when no entry has their ID, and returns the same
     * list object it was given.
     */
    private List<User> ensureSelfInList(List<User> list) {
        boolean isSelfInList = false;
        String selfId = "" + person.getId();
        for (User contact : list) {
            if (contact.getID().equals(selfId)) {
                isSelfInList = true;
                break;
            }
        }
        if (!isSelfInList) {
            list.add(new User(selfId, person.getName()));
        }

        return list;
    }

    private void refreshChatId() {
        // Publishes this chat's receive ID in the static field that isAlive and isCurrentChat
        // compare against.
        String receiveId = getReceiveId();
        currentChatId = receiveId;
    }

    private void initViews() {
        refreshChatId();
        backButton = (Button) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        addChatView = (ImageView) this.findViewById(R.id.iv_addchat);
        groupInfoView = (ImageView) this.findViewById(R.id.iv_opengroupinfo);
        addChatView.setOnClickListener(this);
        groupInfoView.setOnClickListener(this);
        // A deleted group hides both header icons; the group info icon is made visible only for
        // group chats.
        if (!isGroupDeleted()) {
            addChatView.setVisibility(View.VISIBLE);
            if (isGroupChat()) {
                groupInfoView.setVisibility(View.VISIBLE);
            }
        } else {
            addChatView.setVisibility(View.GONE);
            groupInfoView.setVisibility(View.GONE);
        }

        // A refresh builds a new holder, so the old one's voice listener leaves the manager.
        if (holder != null) {
            IMVoiceMessageManager.getInstance().removeStatusListener(holder.listener);
        }
        holder = new IMChatHolder(this, sender);
        holder.setReceiverList(getReceiverList());
        holder.sendMsg.setOnClickListener(this);
        holder.btnVoice.setOnClickListener(this);
        holder.btnKeyBord.setOnClickListener(this);
        // The key action is not checked, so both press and release reach sendTextMessage. After
        // the first send clears the text field, the second call finds blank text and sends
        // nothing.
        holder.message.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
                boolean handled = false;
                switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    sendTextMessage();
                    handled = true;
                    break;
                default:
                    break;
                }

                return handled;
            }
        });

        chatActive = true;
        IMVoiceMessageManager.getInstance().addStatusListener(holder.listener);

        // A new adapter is built on each setup, with the group flag fixed at creation time.
        chatAdapter = new ChatListAdapter(this, msgpacketList, isGroupChat());
        holder.msgListView.setAdapter(chatAdapter);
        // Pull-down paging reads from the database at offset loadedNum for loadNum packets and
        // prepends them with isReceived false, so the view stays on the prepended block.
        holder.msgListView.setPullDownLoadMoreEvents(new ILoadEvents() {

            @Override
            public boolean DealLoadResult(Object data) {
                return addLoadedPackets((List<ImPacket>) data);
            }

            @Override
            public Object LoadAction(int loadedNum, int loadNum) {
                return loadPage(loadedNum, loadNum);
            }

            public List<ImPacket> loadPage(int loadedNum, int loadNum) {
                return PacketDBHelper
                        .getMsgPacketList(sender.getID(), getReceiveId(), loadedNum, loadNum);
            }

            public boolean addLoadedPackets(List<ImPacket> packets) {
                addPackets(packets, false, true);
                return false;
            }
        });

        refreshTopic();

        // The input row is hidden for a deleted group, the same condition that hides the header
        // icons.
        if (isGroupDeleted()) {
            holder.inputRow.setVisibility(View.GONE);
        } else {
            holder.inputRow.setVisibility(View.VISIBLE);
        }
    }

    private boolean isGroupDeleted() {
        return isGroupChat() && group != null && group.getDelFlag() == 1;
    }

    private String getChatTitle() {
        // The title comes from the first of topic, group and receiver that is present.
        if (topic != null) {
            return topic.getName();
        }
        if (group != null) {
            return group.getName();
        }
        if (receiverUser != null) {
            return receiverUser.getName();
        }
        return null;
    }

    private String getReceiveId() {
        // groupId takes priority, so a group chat never falls back to receiverUser's ID.
        if (groupId != null) {
            return groupId;
        }
        return receiverUser != null ? receiverUser.getID() : null;
    }

    private void addPacket(ImPacket msgPacket, boolean isReceived, boolean isToHead) {
        List<ImPacket> list = new ArrayList<ImPacket>();
        list.add(msgPacket);

        addPackets(list, isReceived, isToHead);
    }

    /**
     * isToHead puts the batch before the existing messages. isReceived picks the scroll target:
     * the end of the list for received batches, otherwise the batch size.
     */
    private void addPackets(List<ImPacket> list, boolean isReceived, boolean isToHead) {
        if (isToHead) {
            msgpacketList.addAll(0, list);
        } else {
            msgpacketList.addAll(list);
        }
        int curSize = list.size();
        updateShowSendTime();
        int size = msgpacketList.size();
        // A batch of 10 or more, a full page, is taken to mean more may exist. For one-to-one
        // chats, a first load of 10 sets the total to 20 so pull-down stays enabled, while 7 sets
        // it to 7 and disables it. Group chats always report Integer.MAX_VALUE.
        int newAdded = curSize >= 10 ? curSize : 0;
        if (isGroupChat()) {
            holder.msgListView.setTotalNum(Integer.MAX_VALUE, size);
        } else {
            holder.msgListView.setTotalNum(newAdded + size, size);
        }
        chatAdapter.notifyDataSetChanged();
        loadedCount = msgpacketList.size();
        if (!isReceived) {
            // After a prepended page of 10 the selection is 10, which keeps the message that was
            // on top before in place.
            loadedCount = curSize <= 0 ? 0 : curSize;
        } else {
            loadedCount = msgpacketList.size();
        }
        holder.msgListView.setSelection(loadedCount);
    }

    // Shows the send time only on messages not within five minutes of an already shown time
    private void updateShowSendTime() {
        List<Long> addedTime = new ArrayList<Long>();
        for (int i = 0; i < msgpacketList.size(); i++) {
            ImPacket msgPacket = msgpacketList.get(i);
            Long sendTime = msgPacket.getSendTime();
            boolean isNearTime = false;
            for (Long addTime : addedTime) {
                // The window is strict on both sides. For times 0, 4 min and 6 min, the first is
                // shown, 4 min is hidden as it lies within 300000 ms of 0, and 6 min is shown.
                // Flags are recomputed over the whole list in list order on every add.
                long duration = addTime - sendTime;
                if (duration - 300000 < 0
                        && duration + 300000 > 0) {
                    isNearTime = true;
                    break;
                }
            }
            if (!isNearTime) {
                addedTime.add(sendTime);
            }
            msgPacket.setIsShowSendTime(!isNearTime);
        }
    }

    private void loadMessages(boolean firstLoad) {
        // Any running load is cancelled first, so only the newest task's result fills the list.
        stopAysnTask();
        loadTask = new MessageLoadTask(firstLoad);
        loadTask.execute();
    }

    public void stopAysnTask() {
        if (holder != null && holder.progressBar != null) {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Reads the latest 10 packets off the UI thread and replaces the list contents when done. The
     * progress bar appears only for the first load.
     */
    class MessageLoadTask extends AsyncTask {
        private boolean showProgress = false;

        public MessageLoadTask(boolean isFirstLoad) {
            showProgress = isFirstLoad;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return loadMessagesInBackground(params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            onMessagesLoaded((List<ImPacket>) result);
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }

        protected List<ImPacket> loadMessagesInBackground(Object... params) {
            // The count of 10 matches the page-size threshold that addPackets uses to decide
            // whether more messages may exist.
            return PacketDBHelper.getMsgPacketList(sender.getID(), getReceiveId(), 10);
        }

        protected void onMessagesLoaded(List<ImPacket> msgList) {
            Logger.debug(tag, "获取消息列表成功");
            holder.progressBar.setVisibility(View.GONE);
            int size = msgList == null ? 0 : msgList.size();
            if (size >= 0) {
                // The list is cleared and refilled with isReceived true, so the view scrolls to
                // the end of the reloaded messages.
                msgpacketList.clear();
                addPackets(msgList, true, true);
            }
        }
    }

    @Override
    public void refreshTopic() {
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
            // The voice and select-type buttons both switch between voice and keyboard input. Any
            // exception in a click is logged, not thrown.
            case R.id.btn_voice:
            case R.id.btn_select_type:
                holder.toggleMode();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send:
                sendTextMessage();
                break;
            case R.id.iv_addchat:
                startContactChoose();
                break;
            case R.id.iv_opengroupinfo:
                openGroupInfo();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Logger.error(tag, "onClick异常!", e);
        }
    }

    private void sendTextMessage() {
        // Subtype 1 is the text message, which is also the subtype that makes saveIMMessage clear
        // the input field.
        saveIMMessage(holder.message.getText().toString(), 1);
    }

    public void saveIMMessage(String message, int msgsubType) {
        saveIMMessage(message, null, msgsubType);
    }

    public void saveIMMessage(String message, HashMap<String, Object> map, int msgsubType) {
        saveIMMessage(message, map, msgsubType, true);
    }

    /**
     * Null or whitespace-only text produces nothing. Otherwise a packet is built, appended to the
     * local list at once and handed to imManager.sendPacket. Group chats use message type 2 plus
     * the group type under "gt"; one-to-one chats use type 1.
     */
    public void saveIMMessage(String message, HashMap<String, Object> map, int msgsubType, boolean send) {
        if (message != null && !"".equalsIgnoreCase(message.trim())) {
            ImPacket msgPacket = PacketUtil.getMsgPacket();
            msgPacket.setSendID(sender.getID());
            msgPacket.setSendName(sender.getName());
            msgPacket.setReceiveID(getReceiveId());
            msgPacket.setReceiveName(getChatTitle());
            if (map != null) {
                msgPacket.setArgs(map);
                // For subtype 19 the relate ID is the args' "saleLogId", converted through
                // TypeConvert.parseInt with -1 as the fallback argument and then turned into a
                // string.
                boolean isSaleMsg = msgsubType == 19;
                if (isSaleMsg) {
                    msgPacket.setRelateID(String.valueOf(TypeConvert.parseInt(map.get("saleLogId"), -1)));
                }
            }
            int msgType = 2;
            if (isGroupChat()) {
                msgPacket.putArg("gt", group.getType());
                msgPacket.setGroupSendID(sender.getID());
                msgPacket.setGroupSendName(sender.getName());
                msgPacket.setReadFlag(1);
            } else {
                msgType = 1;
            }
            msgPacket.setMsgType(msgType);
            msgPacket.setMsgSubType(msgsubType);
            msgPacket.setContent(message);
            msgPacket.setSendTime(System.currentTimeMillis());
            msgPacket.setReceiveReadFlag(1);
            // With send false, the send and confirm flags are set to 1 before the packet is added
            // and still passed to sendPacket.
            if (!send) {
                msgPacket.setSendFlag(1);
                msgPacket.setConfirmFlag(1);
            }

            addPacket(msgPacket, false, false);
            if (msgsubType == 1) {
                holder.message.setText("");
            }
            imManager.sendPacket(msgPacket);
        }
    }

    /**
     * Handles three actions: REFRESH reloads from the database only when this chat is current,
     * RECEIVE appends one packet, and a group info change rebuilds the screen through refresh().
     * From API 33 the receiver is registered as not exported.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.pelrara.chat.packet.BROADCAST_NEW_CHAT_MSGPACKET_REFRESH");
        filter.addAction("cn.com.pelrara.chat.packet.BROADCAST_NEW_CHAT_MSGPACKET_RECEIVE");
        filter.addAction("cn.com.pelrara.egovamobile.BC_IM_GROUP_INFO_CHANGE");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("cn.com.pelrara.chat.packet.BROADCAST_NEW_CHAT_MSGPACKET_REFRESH")) {
                    if (isCurrentChat()) {
                        loadMessages(false);
                    }
                } else if (action.equals("cn.com.pelrara.chat.packet.BROADCAST_NEW_CHAT_MSGPACKET_RECEIVE")) {
                    ImPacket packet = (ImPacket) intent.getSerializableExtra("IM_Msg_Packet");
                    if (isNewMessageForChat(packet)) {
                        addPacket(packet, true, false);
                    }
                } else if ("cn.com.pelrara.egovamobile.BC_IM_GROUP_INFO_CHANGE".equals(action)) {
                    refresh();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            IMChatActivity.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            IMChatActivity.this.registerReceiver(receiver, filter);
        }
    }

    /**
     * A packet is accepted only when its send ID equals this chat's receive ID and no listed
     * packet has the same ID; a group chat therefore matches on the group ID.
     */
    private boolean isNewMessageForChat(ImPacket packet) {
        if (packet == null) {
            return false;
        }

        String receiveId = getReceiveId();
        return receiveId != null && receiveId.equals(packet.getSendID()) && !containsPacket(packet);
    }

    /**
     * Duplicates are found by packet ID, and a listed packet with a null ID never matches.
     */
    private boolean containsPacket(ImPacket packet) {
        for (ImPacket p : msgpacketList) {
            String id = p.getID();
            if (id != null && id.equals(packet.getID())) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only while a chat screen is active and its receive ID equals the given one; onPause
     * clears both fields.
     */
    public static boolean isAlive(String receiveId) {
        return chatActive && receiveId != null && receiveId.equals(currentChatId);
    }

    private boolean isCurrentChat() {
        return currentChatId != null && currentChatId.equals(getReceiveId());
    }

    /**
     * Each chosen user gets a separate one-to-one packet (type 1) that copies the args, subtype
     * and content. These packets are sent but not added to this screen's list.
     */
    private void forwardToUsers(ArrayList<UserBO> uboList, ImPacket msgPacket) {
        if (uboList != null && msgPacket != null) {
            for (UserBO ubo : uboList) {
                ImPacket packet = PacketUtil.getMsgPacket();
                packet.setSendID(sender.getID());
                packet.setSendName(sender.getName());
                packet.setReceiveID(String.valueOf(ubo.getUserID()));
                packet.setReceiveName(ubo.getUserName());
                if (msgPacket.getArgs() != null) {
                    packet.setArgs(msgPacket.getArgs());
                }
                packet.setMsgType(1);
                packet.setMsgSubType(msgPacket.getMsgSubType());
                packet.setContent(msgPacket.getContent());
                packet.setSendTime(System.currentTimeMillis());
                imManager.sendPacket(packet);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // These result codes are handled like RESULT_OK
        boolean isSuccessResult;
        // Besides RESULT_OK, the gallery send code and codes 98, 99, 100 and 1002 go on to the
        // request handling; 97 and all other codes return.
        switch (resultCode) {
        case GalleryActivity.RES_CODE_SEND:
        case 98:
        case 99:
        case 100:
        case 1002:
            isSuccessResult = true;
            break;
        case 97:
            isSuccessResult = false;
            break;
        default:
            isSuccessResult = false;
            break;
        }

        if (!isSuccessResult && resultCode != RESULT_OK) {
            return;
        }

        // Request 6 forwards the message held by the context menu util to each contact picked; an
        // empty pick does nothing.
        if (requestCode == 6) {
            ImPacket msgPacket = contextMenuUtil.getForwardMsgPacket();
            if (msgPacket == null) {
                makeToast("转发的消息体为空");
                return;
            }
            ArrayList<UserBO> userList = (ArrayList<UserBO>) data
                    .getSerializableExtra("ContactChooseResultPersonList");
            if (userList == null || userList.size() == 0) {
                return;
            }

            forwardToUsers(userList, msgPacket);
            makeToast("转发成功");
        } else if (requestCode == IMSocketConstConfig.REQUEST_CODE_ADD_NEW_MEMBERS) {
            ArrayList<UserBO> list = (ArrayList<UserBO>) data
                    .getSerializableExtra("ContactChooseResultPersonList");
            if (list != null && list.size() != 0) {
                addMembers(list);
            }
        } else if (requestCode == IMSocketConstConfig.REQUEST_CODE_GOTO_GROUP_INFO) {
            // 退出群
            if (data != null && data.getBooleanExtra("IS_EXIT_GROUP", false)) {
                finish();
            }
        } else {
            // All other requests go to the holder first, and reach the base class only when the
            // holder does not handle them.
            if (!holder.onActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private ArrayList<User> getReceiverList() {
        ArrayList<User> recList;
        // A group chat uses the group's user list, or an empty list while the group is not loaded.
        // A one-to-one chat uses a single-entry list holding receiverUser.
        if (isGroupChat()) {
            if (group != null) {
                recList = (ArrayList<User>) group.getUsers();
            } else {
                recList = new ArrayList<User>();
            }
        } else {
            recList = new ArrayList<User>();
            recList.add(receiverUser);
        }

        return recList;
    }

    /**
     * After already present members are filtered out, a one-to-one chat opens a new chat with the
     * added users plus the current receiver and closes this one, while a group chat asks the
     * server to add the members to groupId.
     */
    private void addMembers(ArrayList<UserBO> userList) {
        ArrayList<User> recList = getReceiverList();
        List<User> addList = requestHelper.getFilterList(recList, userList);
        if (addList.size() == 0) {
            Toast.makeText(this, "重复人员", Toast.LENGTH_SHORT).show();
        } else {
            if (!isGroupChat()) {
                addList.addAll(recList);
                ArrayList<IMUserBO> boList = new ArrayList<IMUserBO>();
                for (User user : addList) {
                    IMUserBO userBo = new IMUserBO();
                    userBo.setImUserName(user.getID());
                    userBo.setUserName(user.getName());
                    boList.add(userBo);
                }
                IMChatUtil.startChat(this, boList);
                finish();
            } else {
                requestHelper.addGroupMembers(groupId, addList);
            }
        }
    }

    /**
     * The current receivers go to the contact chooser as UserBO entries with int IDs parsed with
     * -1 as the fallback argument; the result returns under REQUEST_CODE_ADD_NEW_MEMBERS.
     */
    private void startContactChoose() {
        ArrayList<User> recList = getReceiverList();
        ArrayList<UserBO> list = new ArrayList<UserBO>(recList.size());
        for (User user : recList) {
            UserBO bo = new UserBO();
            bo.setUserID(TypeConvert.parseInt(user.getID(), -1));
            bo.setUserName(user.getName());
            bo.setType(UserBO.TYPE_RENYUAN);
            list.add(bo);
        }

        IMChatUtil.startChooseContact(this, IMSocketConstConfig.REQUEST_CODE_ADD_NEW_MEMBERS, list);
    }

    private void openGroupInfo() {
        Intent intent = new Intent(this, GroupInfoActivity.class);
        intent.putExtra("GroupID", groupId);
        // The result comes back in onActivityResult, where an IS_EXIT_GROUP flag closes this chat.
        startActivityForResult(intent, IMSocketConstConfig.REQUEST_CODE_GOTO_GROUP_INFO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is offered to the holder first; when the holder consumes it, true is returned
            // and the default back handling is skipped.
            if (holder == null || !holder.onBackPress()) {
                result = super.onKeyDown(keyCode, event);
            }
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the static flags that onPause cleared, so isAlive matches this chat again.
        chatActive = true;
        refreshChatId();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chatActive = false;
        currentChatId = null;
        CommonUtil.hideInputKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, detaches the voice listener, cancels the load task and the
        // request helper. Failures are logged so super.onDestroy still runs.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            if (holder != null) {
                IMVoiceMessageManager.getInstance().removeStatusListener(holder.listener);
            }

            stopAysnTask();
            if (requestHelper != null) {
                requestHelper.cancel();
                requestHelper = null;
            }
        } catch (Exception e) {
            Logger.error(tag, "退出即时通讯界面异常:" + e.getMessage(), e);
        }
        super.onDestroy();
    }
}
