/*
 * getItemViewType maps each packet to one of ten row kinds. It uses the packet's sub type, its
 * AddType argument, and whether the real sender is the current user. getView builds a matching
 * view holder only when no recycled row is given, and keeps the holder in the row's tag. The list
 * view recycles rows per view type, so the type values, TYPE_COUNT and createViewHolder must stay
 * in step. Before every fill, the holder gets the chat mode and the list.
 */
package cn.com.pelrara.publicinspect.im.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrara.publicinspect.im.chat.viewholder.BaseViewHolder;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderLeftContact;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderLeftFile;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderLeftPhoto;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderLeftText;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderLeftVoice;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderRightFile;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderRightPhoto;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderRightText;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderRightVoice;
import cn.com.pelrara.publicinspect.im.chat.viewholder.ViewHolderTip;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.List;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;

/**
 * The chat list: each message gets the row of its kind, on the right for the user's own messages
 * and on the left for the others'. Tips (sub type 6) stand in the middle.
 */
public class ChatListAdapter extends BaseAdapter {

	/**
	 * The values run from 0 to TYPE_COUNT minus 1, as getItemViewType must return; a new row kind
	 * needs a new value and a larger TYPE_COUNT.
	 */
	private static final int TYPE_TIP = 0;
	private static final int TYPE_LEFT_TEXT = 1;
	private static final int TYPE_RIGHT_TEXT = 2;
	private static final int TYPE_LEFT_PHOTO = 3;
	private static final int TYPE_RIGHT_PHOTO = 4;
	private static final int TYPE_LEFT_VOICE = 5;
	private static final int TYPE_RIGHT_VOICE = 6;
	private static final int TYPE_LEFT_FILE = 7;
	private static final int TYPE_RIGHT_FILE = 8;
	private static final int TYPE_LEFT_CONTACT = 9;
	private static final int TYPE_COUNT = 10;

	private Context context;
	private List<ImPacket> msgList;
	private boolean isGroupChat;
	private String myID;

	public ChatListAdapter(Context context, List<ImPacket> msgList, boolean isGroupChat) {
		this.context = context;
		this.msgList = msgList;
		this.isGroupChat = isGroupChat;
		// The user's ID is read once here; every row's side is decided by comparing it with the
		// packet's real sender.
		this.myID = InfoPersonalDAO.getIDStr();
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are positions, so they shift when a message is removed from the list.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Attachments (sub type 14) are told apart by AddType: 0 and 1 pictures, 3 a contact card,
	 * 4 a place (its map picture), 8 a file. An own contact card shows as text.
	 */
	@Override
	public int getItemViewType(int position) {
		ImPacket packet = msgList.get(position);
		// Any packet whose real sender differs from myID counts as someone else's and goes to the
		// left.
		boolean isSelf = myID.equals(packet.getSendIDReal());
		switch (packet.getMsgSubType()) {
		case 6:
			return TYPE_TIP;
		case 3:
			return isSelf ? TYPE_RIGHT_VOICE : TYPE_LEFT_VOICE;
		case 14:
			// AddType is parsed with default -1. For example, a missing or non-numeric AddType
			// becomes -1, matches no case, breaks out twice and ends as a text row.
			switch (TypeConvert.parseInt(packet.getArg("AddType"), -1)) {
			case IMSocketConstConfig.IM_ADD_TYPE_CAMERA:
			case IMSocketConstConfig.IM_ADD_TYPE_PIC:
			case IMSocketConstConfig.IM_ADD_TYPE_MAP:
				return isSelf ? TYPE_RIGHT_PHOTO : TYPE_LEFT_PHOTO;
			case IMSocketConstConfig.IM_ADD_TYPE_FILE:
				return isSelf ? TYPE_RIGHT_FILE : TYPE_LEFT_FILE;
			case IMSocketConstConfig.IM_ADD_TYPE_CONTACT:
				// There is no right-side contact row, so the user's own contact card uses the
				// right text row.
				return isSelf ? TYPE_RIGHT_TEXT : TYPE_LEFT_CONTACT;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return isSelf ? TYPE_RIGHT_TEXT : TYPE_LEFT_TEXT;
	}

	private BaseViewHolder createViewHolder(int viewType) {
		switch (viewType) {
		case TYPE_TIP:
			return new ViewHolderTip(context);
		case TYPE_RIGHT_TEXT:
			return new ViewHolderRightText(context);
		case TYPE_LEFT_PHOTO:
			return new ViewHolderLeftPhoto(context);
		case TYPE_RIGHT_PHOTO:
			return new ViewHolderRightPhoto(context);
		case TYPE_LEFT_VOICE:
			return new ViewHolderLeftVoice(context);
		case TYPE_RIGHT_VOICE:
			return new ViewHolderRightVoice(context);
		case TYPE_LEFT_FILE:
			return new ViewHolderLeftFile(context);
		case TYPE_RIGHT_FILE:
			return new ViewHolderRightFile(context);
		case TYPE_LEFT_CONTACT:
			return new ViewHolderLeftContact(context);
		// The default covers TYPE_LEFT_TEXT as well as any value not listed above.
		default:
			return new ViewHolderLeftText(context);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder;
		// A holder is made and looks up its views only for a new row; a recycled row already holds
		// one of the same type in its tag.
		if (convertView == null) {
			holder = createViewHolder(getItemViewType(position));
			holder.findViews();
			convertView = holder.getConvertView();
			convertView.setTag(holder);
		} else {
			holder = (BaseViewHolder) convertView.getTag();
		}
		// Group mode and list are set on every bind, so new and recycled holders fill from the
		// adapter's current values.
		holder.setGroupChat(isGroupChat);
		holder.setMsgList(msgList);
		holder.fillData(msgList.get(position));
		return convertView;
	}
}
