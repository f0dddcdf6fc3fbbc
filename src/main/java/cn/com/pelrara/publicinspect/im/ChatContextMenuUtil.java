/*
 * One instance serves one chat screen and shares that screen's message list and adapter. In both
 * calls a message is addressed by its index in that list. createContextMenu builds the items for
 * the pressed message, and contextItemSelected carries out the chosen one. A forwarded message is
 * kept in forwardMsgPacket until the chat reads it through getForwardMsgPacket.
 */
package cn.com.pelrara.publicinspect.im;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.im.chat.ChatListAdapter;
import cn.com.pelrara.publicinspect.im.dao.PacketDBHelper;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.List;

/**
 * The long-press menu of a chat message: copy (text only), forward and delete. Forwarding opens
 * the contact chooser with request code 6; the chat activity then sends the remembered message to
 * the chosen people.
 */
public class ChatContextMenuUtil {

    private static final int MENU_COPY = 1;
    private static final int MENU_FORWARD = 2;
    private static final int MENU_DELETE = 3;
    private static final int REQUEST_CODE_FORWARD = 6;

    private Activity activity;
    private List<ImPacket> msgList;
    private ChatListAdapter adapter;
    private ImPacket forwardMsgPacket = null;

    public ChatContextMenuUtil(Activity activity, List<ImPacket> msgList, ChatListAdapter adapter) {
        this.activity = activity;
        this.msgList = msgList;
        this.adapter = adapter;
    }

    private ImPacket getPacket(int index) {
        // An index outside the list gives null, so both menu calls do nothing, for example when
        // the list shrank between the press and the choice.
        if (index < 0 || index >= msgList.size()) {
            return null;
        }
        return msgList.get(index);
    }

    /**
     * Tips get no menu.
     */
    public void createContextMenu(ContextMenu menu, int index) {
        ImPacket packet = getPacket(index);
        if (packet == null || packet.getMsgSubType() == 6) {
            return;
        }
        // Copy is offered only for sub type 1. Forward and delete are offered for every non-tip
        // message, with orders 0 to 2 keeping the items in that sequence.
        if (packet.getMsgSubType() == 1) {
            menu.add(0, MENU_COPY, 0, "复制");
        }
        menu.add(0, MENU_FORWARD, 1, "转发");
        menu.add(0, MENU_DELETE, 2, "删除");
    }

    public void contextItemSelected(MenuItem item, int index) {
        ImPacket packet = getPacket(index);
        if (packet == null) {
            return;
        }
        switch (item.getItemId()) {
        case MENU_COPY:
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("IM", packet.getContent()));
            Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
            break;
        case MENU_FORWARD:
            // The packet is only remembered here; sending happens after the chooser returns. A
            // second forward before that replaces it.
            forwardMsgPacket = packet;
            IMChatUtil.startChooseContact(activity, REQUEST_CODE_FORWARD);
            break;
        case MENU_DELETE:
            // The packet is deleted from storage first, then removed at the same index from the
            // shared list, and the adapter is told so the row disappears.
            PacketDBHelper.deletePacket(packet);
            msgList.remove(index);
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    public ImPacket getForwardMsgPacket() {
        return forwardMsgPacket;
    }
}
