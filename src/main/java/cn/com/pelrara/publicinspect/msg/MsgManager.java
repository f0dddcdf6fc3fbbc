package cn.com.pelrara.publicinspect.msg;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeActivity;
import cn.com.pelrara.publicinspect.im.IMChatUtil;
import cn.com.pelrara.publicinspect.im.bo.IMUserBO;
import cn.com.pelrara.publicinspect.im.plugin.PelraraMsg;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBHelper;
import cn.com.pelrara.publicinspect.util.dbaccess.DBSessionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MsgManager
 * @Description: 类描述：消息管理
 */

public class MsgManager {

    private final String logTag = "[MsgManager]";
    private final int layoutId = R.layout.msg_fragment;
    private static MsgManager instance;

    /**
     * Created lazily on first call. All callers share this one instance and its cache.
     */
    public static MsgManager getInstance() {
        if (null == instance) {
            instance = new MsgManager();
        }
        return instance;
    }

    /**
     * 缓存的消息列表
     */
    private List<PelraraMsg> cachedMsgs = null;


    private MsgManager() {
    }

    /**
     * 重新读取消息数据
     *
     * @synchronized
     */
    public synchronized void loadMsgInfo(Context context) {
        // Replaces the cache with received messages only, then decorates them in place.
        cachedMsgs = queryReceivedMsgs();
        decorateMsgs(context, cachedMsgs);
    }

    public synchronized void loadAllMsgInfo(Context context) {
        // Puts sent and received messages into the same cache. getMsgList returns them until the
        // next loadMsgInfo.
        cachedMsgs = queryAllMsgs();
        decorateMsgs(context, cachedMsgs);
    }

    /**
     * 返回所有的消息
     */
    public List<PelraraMsg> getMsgList(Context context) {
        //确保缓存字段不为空
        ensureLoaded(context);
        // Returns the cached list itself, so callers see the same objects later decorated or
        // reloaded.
        return cachedMsgs;
    }

    /**
     * Clearing the URI for chat messages makes the adapter skip the URL path and use its
     * chat-header logic. Empty titles become the app name.
     */
    private synchronized void decorateMsgs(Context context, List<PelraraMsg> msgList) {
        //当MsgType=3（即时聊天）时添加个人图标以及群组图标
        for (PelraraMsg msg : msgList) {
            if (msg.getMsgType() == 3) {
                if (msg.getSubMsgType() == 1) {
                    msg.setIcon(context.getResources().getDrawable(R.drawable.g_default_contact));
                } else {
                    msg.setIcon(context.getResources().getDrawable(R.drawable.g_default_group));
                }
                msg.setIconUri(null);
            }
            if (msg.getTitle() == null || msg.getTitle().equals("")) {
                try {
                    msg.setTitle(context.getString(R.string.app_name).toString());
                } catch (Exception e) {
                    Logger.error(logTag, "setTitle异常", e);
                }
            }
        }
    }

    /**
     * 确保必要的缓存字段是合法的
     *
     * @synchronized
     */
    private synchronized void ensureLoaded(Context context) {
        // Loads only when nothing has been loaded yet. An empty result still counts as loaded.
        if (cachedMsgs == null) {
            loadMsgInfo(context);
        }
    }

    /**
     * 返回所有未读的消息
     */
    public List<PelraraMsg> getMsgUnreadList(Context context) {
        // Always reloads from the database first. Any readFlag other than 1 counts as unread here.
        loadMsgInfo(context);
        List<PelraraMsg> ret = new ArrayList<PelraraMsg>();
        for (PelraraMsg msg : cachedMsgs) {
            if (msg.getReadFlag() != 1) {
                ret.add(msg);
            }
        }
        return ret;
    }

    /**
     * 返回所有未读消息的条数之和
     */
    public int getMsgUnreadCount(Context context) {
        List<PelraraMsg> list = getMsgUnreadList(context);
        return sumMsgNum(list);
    }

    private int sumMsgNum(List<PelraraMsg> list) {
        int count = 0;
        for (PelraraMsg msg : list) {
            int num = msg.getNum();
            // Every unread record counts as at least 1. For example, nums 0, 1 and 4 sum to
            // 1+1+4=6.
            num = num < 1 ? 1 : num;
            count = count + num;
        }
        return count;
    }

    /**
     * 打开消息时，设为已读
     *
     * @param msg
     */
    public void updateMsgReadFlag(PelraraMsg msg) {
        // The read flag is persisted straight away, so the next reload from the database sees it.
        msg.setReadFlag(1);
        msg.save(true);
    }

    /**
     * 删除消息记录
     */
    public void deleteMsg(PelraraMsg msg) {
        msg.delete();
    }

    //region 消息通知(通知的内容根据新消息的不同而不同)
    public void notifyMsg(Context context) {
        List<PelraraMsg> msgList = getMsgUnreadList(context);
        // With no unread messages nothing is posted, and an existing notification is left in
        // place.
        if (msgList.size() > 0) {
            // The old notification is cancelled before the new one is posted under the same ID.
            clearNotice(context);
            String tickerText = buildTickerText(context, msgList);
            String notifyTitle = buildNotifyTitle(context, msgList);
            String notifyContent = buildNotifyContent(context, msgList);
            int icon = buildNotifyIcon(context, msgList);
            notify(context, notifyTitle, notifyContent, tickerText, icon);
        }
    }

    public void notify(Context context, String contentTitle, String contentText, String tickerText, int icon) {
        // layoutId doubles as the notification ID, so clearNotice(context) cancels exactly this
        // notification.
        notify(context, contentTitle, contentText, tickerText, icon, layoutId);
    }

    public void notify(Context context, String contentTitle, String contentText, String tickerText, int icon, int layoutId) {
        notify(context, contentTitle, contentText, tickerText, icon, layoutId, null);
    }

    public void notify(Context context, String contentTitle, String contentText, String tickerText, int icon, int layoutId, int defaults) {
        notify(context, contentTitle, contentText, tickerText, icon, layoutId, null, defaults);
    }

    /**
     * 创建通知发送到状态栏
     *
     */
    public void notify(Context context, String contentTitle, String contentText, String tickerText, int icon, int layoutId, Intent intent) {
        // -1 is Notification.DEFAULT_ALL, which enables the default sound, vibration and lights.
        notify(context, contentTitle, contentText, tickerText, icon, layoutId, intent, -1);
    }

    public void notify(Context context, String contentTitle, String contentText, String tickerText, int icon, int layoutId, Intent intent, int defaults) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.icon = icon;
        notification.defaults = defaults;
        notification.flags = Notification.FLAG_SHOW_LIGHTS; //闪光
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击通知会消失
        notification.ledARGB = 0xffaa0000; //闪光时的颜色
        notification.ledOnMS = 500; //闪光时间 500毫秒
        notification.ledOffMS = 3000; //闪光间隔 3000毫秒
        notification.tickerText = tickerText;
        if (intent == null) {
            // With no target given, tapping the notification returns to HomeActivity, clearing
            // activities above it.
            intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
        // with the latest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification is shown only when it names a channel.
            manager.createNotificationChannel(new NotificationChannel("message", "消息提醒", NotificationManager.IMPORTANCE_HIGH));
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("message").build();
        }
        manager.notify(layoutId, notification);
    }
    //endregion

    /**
     * 清除消息通知
     */
    public void clearNotice(Context context) {
        clearNotice(context, layoutId);
    }

    public void clearNotice(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    //region private Method

    private String buildTickerText(Context context, List<PelraraMsg> msgList) {
        // Built from the first unread record, which is the top one in MsgOrder/SendTime order.
        // With num 3 and sender "A" it reads "A发来3条消息". Without a sender name the default text is
        // kept.
        String ret = context.getText(R.string.app_name).toString() + "发来1条消息";
        if (msgList != null && msgList.size() > 0) {
            if (msgList.size() < 1) {
                return ret;
            }
            PelraraMsg msg = msgList.get(0);
            int count = msg.getNum();
            //消息条数大于1时显示条数，否则显示具体提示
            if (count > 1 || msg.getMsgTipTicker() == null || msg.getMsgTipTicker().equals("") || msg.getMsgTipTicker().equals("null")) {
                if (msg.getSendName() != null && !msg.getSendName().equals("") && !msg.getSendName().equals("null")) {
                    ret = msg.getSendName() + "发来" + count + "条消息";
                }
            } else {
                ret = msg.getMsgTipTicker();
            }

        }
        return ret;
    }

    /**
     * Only a single unread record changes the title. With num ≤ 1 it prefers the tip title and
     * then the message title; several records keep the app name.
     */
    private String buildNotifyTitle(Context context, List<PelraraMsg> msgList) {
        String ret = context.getText(R.string.app_name).toString();
        if (msgList != null && msgList.size() > 0) {
            if (msgList.size() == 1) {
                PelraraMsg msg = msgList.get(0);
                int count = msg.getNum();
                if (count <= 1) {
                    if (msg.getMsgTipTitle() != null && !msg.getMsgTipTitle().equals("") && !msg.getMsgTipTitle().equals("null")) {
                        ret = msg.getMsgTipTitle();
                    } else if (msg.getTitle() != null && !msg.getTitle().equals("") && !msg.getTitle().equals("null")) {
                        ret = msg.getTitle();
                    }
                } else {
                    //只有一条未读消息记录时，以发送者名称显示
                    if (msg.getSendName() != null && !msg.getSendName().equals("")) {
                        ret = msg.getSendName();
                    }
                }
            }
        }
        return ret;
    }


    /**
     * A single record with num ≤ 1 prefers the tip content, then the sender, then the raw content.
     * Several records sum with sumMsgNum; nums 2 and 0 give "发来3条消息".
     */
    private String buildNotifyContent(Context context, List<PelraraMsg> msgList) {
        String ret = context.getText(R.string.app_name).toString() + "发来1条消息";
        if (msgList != null && msgList.size() > 0) {
            if (msgList.size() == 1) {
                PelraraMsg msg = msgList.get(0);
                int count = msg.getNum();
                if (count <= 1) {
                    if (msg.getMsgTipContent() != null && !msg.getMsgTipContent().equals("") && !msg.getMsgTipContent().equals("null")) {
                        ret = msg.getMsgTipContent();
                    } else if (msg.getSendName() != null && !msg.getSendName().equals("") && !msg.getSendName().equals("null")) {
                        ret = msg.getSendName() + "发来1条消息";
                    } else if (msg.getContent() != null && !msg.getContent().equals("") && !msg.getContent().equals("null")) {
                        ret = msg.getContent();
                    }
                } else {
                    if (msg.getSendName() != null && !msg.getSendName().equals("") && !msg.getSendName().equals("null")) {
                        ret = msg.getSendName() + "发来" + msg.getNum() + "条消息";
                    } else {
                        ret = context.getText(R.string.app_name).toString() + "发来" + msg.getNum() + "条消息";
                    }
                }
            } else {
                ret = context.getText(R.string.app_name).toString() + "发来" + sumMsgNum(msgList) + "条消息";
            }
        }
        return ret;
    }

    /**
     * Only a single type 2 message gets the alert icon. Every other case uses the small logo.
     */
    private int buildNotifyIcon(Context context, List<PelraraMsg> msgList) {
        int ret = R.drawable.g_logo_small;
        if (msgList != null && msgList.size() > 0) {
            if (msgList.size() == 1) {
                PelraraMsg msg = msgList.get(0);
                if (msg.getMsgType() == 2) {
                    ret = R.drawable.alert_dialog_icon;
                } else if (msg.getMsgType() == 1) {
                    ret = R.drawable.g_logo_small;
                } else if (msg.getMsgType() == 3) {
                    ret = R.drawable.g_logo_small;
                }
            }
        }
        return ret;
    }


    private synchronized List<PelraraMsg> queryReceivedMsgs() {
        PelraraMsg msg = new PelraraMsg();

        // Received messages are those whose ReceiveID equals the current user's ID string.
        String criteria = "ReceiveID = '" + InfoPersonalDAO.getIDStr() + "'";

        // MsgOrder sorts first, then the newest send time. UniqueID breaks ties so the order is
        // repeatable.
        String orderBy = "MsgOrder DESC, SendTime DESC, UniqueID DESC";
        return DBHelper.query(msg.getTableName(), msg.getQueryColumns(), criteria, null, msg.getCursorProcessor(), orderBy);
    }

    private synchronized List<PelraraMsg> queryAllMsgs() {
        PelraraMsg msg = new PelraraMsg();
        String idStr = InfoPersonalDAO.getIDStr();
        String criteria = "ReceiveID = '" + idStr + "' or SendID = '" + idStr + "'";

        String orderBy = "MsgOrder DESC, SendTime DESC, UniqueID DESC";
        return DBHelper.query(msg.getTableName(), msg.getQueryColumns(), criteria, null, msg.getCursorProcessor(), orderBy);
    }

    public void openMsg(Activity activity, PelraraMsg msg) {
        // The notification is cleared on every open. Only readFlag 0 is written back as read.
        clearNotice(activity);
        if (msg.getReadFlag() == 0)
            updateMsgReadFlag(msg);

        // Only type 3 opens a screen. Other types are just marked read.
        switch (msg.getMsgType()) {
            case 3:
                dispatchMsg(activity, msg);
                break;
        }
    }

    private void dispatchMsg(Activity activity, PelraraMsg msg) {
        // Sub type 2 opens a group chat. Every other sub type opens a one-to-one chat.
        if (msg.getSubMsgType() == 2) {
            openGroupChat(activity, msg);
        } else {
            openChat(activity, msg);
        }
    }

    private void openChat(Activity activity, PelraraMsg msg) {
        String userID = msg.getSendID();
        String userName = msg.getSendName();
        // If the current IM user sent the message, the chat partner is the receiver.
        if (userID.equals(DBSessionHelper.getIMChatUserID())) {
            userID = msg.getReceiveID();
            userName = msg.getReceiveName();
        }

        List<IMUserBO> list = new ArrayList<IMUserBO>();
        IMUserBO user = new IMUserBO();
        user.setImUserName(userID);
        user.setUserName(userName);
        list.add(user);

        if (list.size() < 1) {
            Toast.makeText(activity, "打开即时通讯功能出错!", Toast.LENGTH_SHORT).show();
        } else {
            IMChatUtil.startChat(activity, list);
        }
    }

    private void openGroupChat(Activity activity, PelraraMsg msg) {
        String sendID = msg.getSendID();
        // If the current IM user sent the message, the group is taken from ReceiveID.
        String groupId = sendID.equals(DBSessionHelper.getIMChatUserID()) ? msg.getReceiveID() : sendID;

        IMChatUtil.startChat(activity, new ArrayList<IMUserBO>(), groupId);
    }
//endregion

}
