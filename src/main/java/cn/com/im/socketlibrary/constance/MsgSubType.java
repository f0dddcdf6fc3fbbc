package cn.com.im.socketlibrary.constance;

/**
 * Message sub types (ImPacket.getMsgSubType()).
 */
public class MsgSubType {

	/**
	 * Whether a chat message of this sub type makes an entry in the message list: text (1),
	 * voice (3), attachment (14: picture, file, contact, place) and sale log (19). Receipts (7, 8),
	 * plugin messages (4, 5), tips (6) and commands (18, 20) do not.
	 */
	public static boolean isAddPelraraMsg(int subType) {
		switch (subType) {
		case 1:
		case 3:
		case 14:
		case 19:
			return true;
		default:
			return false;
		}
	}
}
