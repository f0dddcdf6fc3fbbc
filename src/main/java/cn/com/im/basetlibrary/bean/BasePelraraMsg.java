package cn.com.im.basetlibrary.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A message of the message centre. The short field names are the JSON keys the message travels
 * under (inside an IM packet or a plugin broadcast).
 * <p>
 * tp is the message type (1 plugin, 2 tip, 3 chat); for chat messages stp is 1 for a chat with
 * one user and 2 for a group. A new message has its own unique ID, counts as one unread message
 * (n 1, rf 0) and can be merged with earlier messages from the same source (isc 1).
 */
public class BasePelraraMsg implements Serializable {

	private static final long serialVersionUID = 6712964471207983521L;

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	protected String id = UUID.randomUUID().toString();
	protected String t;
	protected String c;
	protected int tp;
	protected int stp;
	protected int at;
	protected int icd;
	protected String iui;
	protected int n = 1;
	protected String st = new SimpleDateFormat(TIME_FORMAT).format(new Date());
	protected String sd;
	protected String sn;
	protected String rd;
	protected String rn;
	protected String pkn;
	protected int isc = 1;
	protected String mtt;
	protected String mtc;
	protected String mtk;
	protected int mo;
	protected int rf;
	/** Shown in the message list; a message not shown may still go to the history. */
	protected boolean sw = true;
	/** Also written to the message history. */
	protected boolean sh = false;
	protected HashMap<String, Object> args = new HashMap<String, Object>();

	public BasePelraraMsg() {
	}

	/**
	 * @param type the source of the message (its package name)
	 * @param data the message content
	 */
	public BasePelraraMsg(String type, String data) {
		this.pkn = type;
		this.c = data;
	}

	public String getUniqueID() {
		return id;
	}

	public void setUniqueID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return t;
	}

	public void setTitle(String t) {
		this.t = t;
	}

	public String getContent() {
		return c;
	}

	public void setContent(String c) {
		this.c = c;
	}

	public int getMsgType() {
		return tp;
	}

	public void setMsgType(int tp) {
		this.tp = tp;
	}

	public int getSubMsgType() {
		return stp;
	}

	public void setSubMsgType(int stp) {
		this.stp = stp;
	}

	public int getActionType() {
		return at;
	}

	public void setActionType(int at) {
		this.at = at;
	}

	public int getIconID() {
		return icd;
	}

	public void setIconID(int icd) {
		this.icd = icd;
	}

	public String getIconUri() {
		return iui;
	}

	public void setIconUri(String iui) {
		this.iui = iui;
	}

	public int getNum() {
		return n;
	}

	public void setNum(int n) {
		this.n = n;
	}

	public String getSendTime() {
		return st;
	}

	public void setSendTime(String st) {
		this.st = st;
	}

	/** Milliseconds are written as yyyy-MM-dd HH:mm:ss, the form PacketUtil reads back. */
	public void setSendTime(long time) {
		this.st = new SimpleDateFormat(TIME_FORMAT).format(new Date(time));
	}

	public String getSendID() {
		return sd;
	}

	public void setSendID(String sd) {
		this.sd = sd;
	}

	public String getSendName() {
		return sn;
	}

	public void setSendName(String sn) {
		this.sn = sn;
	}

	public String getReceiveID() {
		return rd;
	}

	public void setReceiveID(String rd) {
		this.rd = rd;
	}

	public String getReceiveName() {
		return rn;
	}

	public void setReceiveName(String rn) {
		this.rn = rn;
	}

	public String getPkgName() {
		return pkn;
	}

	public void setPkgName(String pkn) {
		this.pkn = pkn;
	}

	public int getIsCombine() {
		return isc;
	}

	public void setIsCombine(int isc) {
		this.isc = isc;
	}

	public String getMsgTipTitle() {
		return mtt;
	}

	public void setMsgTipTitle(String mtt) {
		this.mtt = mtt;
	}

	public String getMsgTipContent() {
		return mtc;
	}

	public void setMsgTipContent(String mtc) {
		this.mtc = mtc;
	}

	public String getMsgTipTicker() {
		return mtk;
	}

	public void setMsgTipTicker(String mtk) {
		this.mtk = mtk;
	}

	public int getMsgOrder() {
		return mo;
	}

	public void setMsgOrder(int mo) {
		this.mo = mo;
	}

	public int getReadFlag() {
		return rf;
	}

	public void setReadFlag(int rf) {
		this.rf = rf;
	}

	public boolean isShow() {
		return sw;
	}

	public boolean isSaveToHistory() {
		return sh;
	}

	public HashMap<String, Object> getArgs() {
		return args;
	}

	/** The entries are copied; null leaves the message without arguments. */
	public void setArgs(Map<String, ?> args) {
		this.args = new HashMap<String, Object>();
		if (args != null) {
			this.args.putAll(args);
		}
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
}
