/*
 * A message history record: it takes every stored value from an existing PelraraMsg through the
 * copy constructor, is saved under its own table name, and overrides filterMsgList with an empty
 * body, so each message stays a separate row.
 */
package cn.com.pelrara.publicinspect.im.plugin;

/**
 * <p>Title: PelraraMsgHistory</p>
 * <p>Description: 点监消息记录，保存在消息记录表中，每条消息单独保留（不合并）</p>
 */
public class PelraraMsgHistory extends PelraraMsg {

	/**
	 * A fixed serialVersionUID keeps serialized history records readable while the class shape
	 * stays compatible.
	 */
	private static final long serialVersionUID = 3351208869140278014L;

	public static final String TABLE_NAME_PELRARA_MSG_HISTORY = "PelraraMsgHistory";

	public PelraraMsgHistory() {
	}

	/**
	 * Copies every stored value of the message, its unique ID included.
	 */
	public PelraraMsgHistory(PelraraMsg msg) {
		// The unique ID is copied too, so the history row carries the same ID as its source
		// message.
		setUniqueID(msg.getUniqueID());
		setTitle(msg.getTitle());
		setContent(msg.getContent());
		setMsgType(msg.getMsgType());
		setSubMsgType(msg.getSubMsgType());
		setActionType(msg.getActionType());
		setIconID(msg.getIconID());
		setIconUri(msg.getIconUri());
		setNum(msg.getNum());
		setSendTime(msg.getSendTime());
		setSendID(msg.getSendID());
		setSendName(msg.getSendName());
		setReceiveID(msg.getReceiveID());
		setReceiveName(msg.getReceiveName());
		setPkgName(msg.getPkgName());
		setIsCombine(msg.getIsCombine());
		setMsgTipTitle(msg.getMsgTipTitle());
		setMsgTipContent(msg.getMsgTipContent());
		setMsgTipTicker(msg.getMsgTipTicker());
		setMsgOrder(msg.getMsgOrder());
		setReadFlag(msg.getReadFlag());
		setArgs(msg.getArgs());
		// These two flags are written straight to the inherited fields sw and sh, not through
		// setters.
		this.sw = msg.isShow();
		this.sh = msg.isSaveToHistory();
		setIcon(msg.getIcon());
	}

	/**
	 * The history keeps every message, so nothing is merged or removed before saving.
	 */
	@Override
	protected void filterMsgList() {
	}

	/**
	 * The table name is what separates these records from the messages they copy.
	 */
	@Override
	public String getTableName() {
		return TABLE_NAME_PELRARA_MSG_HISTORY;
	}
}
