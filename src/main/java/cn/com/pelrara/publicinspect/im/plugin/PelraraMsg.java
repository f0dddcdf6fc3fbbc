package cn.com.pelrara.publicinspect.im.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.ICursorProcessor;
import cn.com.pelrara.publicinspect.itf.IDBBO;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBBOHandler;
import cn.com.pelrara.publicinspect.util.dbaccess.DBHelper;
import cn.com.im.basetlibrary.bean.BasePelraraMsg;
import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.basetlibrary.json.NoJson;
import cn.com.im.basetlibrary.util.TypeConvert;

import java.io.Serializable;
import java.util.List;

/**
 * <p>Title: PelraraMsg</p>
 * <p>Description: 点监消息实体 </p>
 *
 */
public class PelraraMsg extends BasePelraraMsg implements IDBBO,Serializable {

	/**
	 * Stored messages are read, merged and deleted from this table; PelraraMsgHistory supplies its
	 * own table name.
	 */
	public static final String TABLE_NAME_PELRARA_MSG = "PelraraMsg";
	/**
	 * Lowest MsgOrder first; rows with the same MsgOrder put the higher _id first.
	 */
	public static final String MSG_ORDER_BY = "MsgOrder ASC, _id DESC";

	/**
	 * Projection for every query; toMsg reads columns by name, so each column it reads must be
	 * listed here or getColumnIndex returns -1.
	 */
	private static final String[] columnNames = { "UniqueID", "Title", "Content", "MsgType", "SubMsgType",
			"ActionType", "Args", "Num", "SendTime", "IconID", "IconUri", "SendID", "SendName", "ReceiveID",
			"ReceiveName", "ReadFlag", "IsCombine", "MsgOrder", "MsgOrder", "MsgTipTitle", "MsgTipContent",
			"MsgTipTicker", "ReceivePkgName" };
	private static final long serialVersionUID = -860190724232554632L;

	@NoJson
	protected Drawable icon;

	@NoJson
	protected Object temp;
	
	public PelraraMsg(){
	}

	public PelraraMsg(String type,String data){
		super(type,data);
	}

	/**
	 * 根据json字符串获取点监消息对象
	 *
	 * @param jsonStr JSON字符串
	 * @return 点监消息对象
	 */
	public static PelraraMsg getPelraraMsg(String jsonStr) {
		// The cast relies on JsonUtil returning an instance of the class it is given.
		return (PelraraMsg) JsonUtil.getObject(jsonStr, PelraraMsg.class);
	}

	/**
	 * 设置Icon图标
	 *
	 * @param icon drawable图标资源
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * 获取Icon图标
	 *
	 */
	public Drawable getIcon() {
		return this.icon;
	}

	/**
	 * 获取临时属性
	 *
	 */
	public Object getTemp() {
		return this.temp;
	}
	
	/**
	 * 设置临时属性
	 *
	 */
	public void setTemp(Object temp) {
		this.temp = temp;
	}

	/**
	 * 获取接收时间
	 * @return 接收时间
	 */
	public String getReceiveTime(){
		// Returns null when the "receiveTime" arg is absent, since null is the fallback passed.
		return TypeConvert.parseString(getArg("receiveTime"), null);
	}

	/**
	 * 设置接收时间
	 * @param receiveTime 接收时间字符串
	 */
	public void setReceiveTime(String receiveTime){
		putArg("receiveTime", receiveTime);
	}

	/**
	 * 保存消息
	 * @return true:成功；false:失败
	 */
	public boolean save() {
		// Defaults to true, so initContentValues writes only MsgOrder, Title, ReadFlag and Args.
		return save(true);
	}

	/**
	 * 保存消息
	 * @param isSaveToLastPelraraMsg: true:自动保存到最后一条点监消息中；false:不保存到最后一条点监消息中
	 * @return true:成功；false:失败
	 */
	public boolean save(boolean isSaveToLastPelraraMsg) {
		boolean result = false;
		// A message with a null or empty id is never stored and save returns false. Merging runs
		// first so the combined n and MsgOrder go out in the same write.
		if (!isIdEmpty()) {
			filterMsgList();
			result = DBBOHandler.save(this,isSaveToLastPelraraMsg);
		}
		return result;
	}

	/**
	 * 更新消息
	 * @return true:成功；false:失败
	 */
	public boolean update() {
		return DBBOHandler.update(this);
	}

	/**
	 * 删除消息
	 * @return true:成功；false:失败
	 */
	public boolean deleteAllData() {
		return delete("");
	}

	/**
	 * 通过条件删除消息
	 * @param whereStr 条件字符串
	 * @return true:成功；false:失败
	 */
	public boolean delete(String whereStr) {
		return DBBOHandler.delete(this, whereStr);
	}

	public boolean delete() {
		// Deletes only rows matching this UniqueID, MsgType and SubMsgType for the current user.
		return delete(where());
	}

	/**
	 * 合并同来源的可合并消息：删除旧消息并累加其未读数
	 */
	protected void filterMsgList(){
		// Scans every stored row of the current user, newest SendTime first.
		List<PelraraMsg> msgList = DBHelper.query(getTableName(), getQueryColumns(), PluginUtil.getMsgWhereStr(null), null, getCursorProcessor(), "SendTime DESC");
		// Starts from n only when rf is 0. Example: unread with n=2 and two combinable unread
		// matches with Num 3 and 1 gives n=6; read matches add nothing but are still deleted.
		int unReadCount = rf == 0 ? n : 0;
		for (PelraraMsg msg : msgList) {
			if (!isSameMessage(msg)) {
				if (isDuplicate(msg)) {
					if (isCombinable(msg)) {
						if(msg.getReadFlag() == 0){
							unReadCount += msg.getNum();
						}
						// The merged message keeps the highest MsgOrder among those it absorbs.
						if(msg.getMsgOrder()>getMsgOrder()){
							setMsgOrder(msg.getMsgOrder());
						}
						// Removes the old row through its own where(), i.e. its UniqueID and
						// types.
						msg.delete();
					}
				}
			}
		}
		// Written even when nothing matched, so a message with rf not 0 ends with n=0.
		n = unReadCount;
	}

	private boolean isSameMessage(PelraraMsg msg){
		return id.equals(msg.getUniqueID());
	}

	private boolean isDuplicate(PelraraMsg msg){
		// A type-3 row from the same source matches whatever its sub type; other types also need
		// equal MsgType and SubMsgType.
		return ( msg.getMsgType() == 3 && isSameSource(msg) ) || (!isSameMessage(msg) && tp == msg.getMsgType() && stp == msg.getSubMsgType() && isSameSource(msg));
	}

	private boolean isIdEmpty(){
		return null == id || id.equals("");
	}

	private boolean isCombinable(PelraraMsg msg){
		// Both the stored row and this message must have IsCombine 1.
		return msg.getIsCombine() == 1 && isc == 1;
	}

	private boolean isSameSource(PelraraMsg msg){
		try{
			// Types 1 and 2 match on equal non-null package names; type 3 matches the same sd/rd
			// pair in either direction. A null sd or rd throws, is logged, and counts as no match.
			return (tp == msg.getMsgType() && (tp == 1||tp == 2) && pkn != null && msg.getPkgName() != null && pkn.equals(msg.getPkgName())) || (tp == 3 && tp == msg.getMsgType() && ((msg.sd.equals(sd) && msg.rd.equals(rd)) || (msg.sd.equals(rd) && msg.rd.equals(sd))));
		}catch (Exception ex) {
			Logger.error("[pelraRaMsg]", "比较异常！", ex);
		}
		return false;
	}

	@Override
	public ContentValues initContentValues(boolean isSaveToLastPelraraMsg){
		ContentValues cv = new ContentValues();
		// The full column set is written only when this flag is false.
		if(!isSaveToLastPelraraMsg){
			cv.put("UniqueID", id);
			cv.put("Title", t);
			cv.put("Content", c);
			cv.put("MsgType", tp);
			cv.put("SubMsgType", stp);
			cv.put("ActionType", at);
			cv.put("IconID", icd);
			cv.put("IconUri", iui);
			cv.put("Num", n);
			cv.put("SendTime", st);
			cv.put("SendID", sd);
			cv.put("SendName", sn);
			cv.put("ReceiveID", rd);
			cv.put("ReceiveName", rn);
			cv.put("ReceivePkgName", pkn);
			cv.put("IsCombine", isc);
			cv.put("MsgTipTitle", mtt);
			cv.put("MsgTipContent", mtc);
			cv.put("MsgTipTicker", mtk);
		}
		cv.put("MsgOrder", mo);
		cv.put("Title", t);
		cv.put("ReadFlag", rf);
		cv.put("Args", CommonUtil.mapToStr(args));

		return cv;
	}

	@Override
	public String where() {
		// Single quotes in id are doubled; a null id yields the literal 'null'. ReceiveID is
		// always the current user's, not rd.
		return "UniqueID='" + (id == null ? null : id.replace("'", "''")) + "' AND MsgType=" + tp + " AND SubMsgType=" + stp
				+ " AND ReceiveID = '" + InfoPersonalDAO.getIDStr() + "'";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME_PELRARA_MSG;
	}

	@Override
	public String[] getQueryColumns() {
		return columnNames;
	}

	public ICursorProcessor<PelraraMsg> getCursorProcessor() {
		// Raw processor: convert expects a Cursor positioned on a row of this table.
		return new ICursorProcessor() {

			@Override
			public Object convert(Object obj) {
				return toMsg((Cursor) obj);
			}

			public PelraraMsg toMsg(Cursor cursor) {
				PelraraMsg msg = new PelraraMsg();

				msg.setUniqueID(cursor.getString(cursor.getColumnIndex("UniqueID")));
				msg.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
				msg.setContent(cursor.getString(cursor.getColumnIndex("Content")));
				msg.setMsgType(cursor.getInt(cursor.getColumnIndex("MsgType")));
				msg.setSubMsgType(cursor.getInt(cursor.getColumnIndex("SubMsgType")));
				msg.setActionType(cursor.getInt(cursor.getColumnIndex("ActionType")));
				msg.setArgs(CommonUtil.strToMap(cursor.getString(cursor.getColumnIndex("Args"))));
				msg.setNum(cursor.getInt(cursor.getColumnIndex("Num")));
				msg.setSendTime(cursor.getString(cursor.getColumnIndex("SendTime")));
				msg.setIconID(cursor.getInt(cursor.getColumnIndex("IconID")));
				msg.setIconUri(cursor.getString(cursor.getColumnIndex("IconUri")));
				msg.setSendID(cursor.getString(cursor.getColumnIndex("SendID")));
				msg.setSendName(cursor.getString(cursor.getColumnIndex("SendName")));
				msg.setReceiveID(cursor.getString(cursor.getColumnIndex("ReceiveID")));
				msg.setReceiveName(cursor.getString(cursor.getColumnIndex("ReceiveName")));
				// The ReceivePkgName column fills pkgName.
				msg.setPkgName(cursor.getString(cursor.getColumnIndex("ReceivePkgName")));
				msg.setReadFlag(cursor.getInt(cursor.getColumnIndex("ReadFlag")));
				msg.setIsCombine(cursor.getInt(cursor.getColumnIndex("IsCombine")));
				msg.setMsgTipTitle(cursor.getString(cursor.getColumnIndex("MsgTipTitle")));
				msg.setMsgTipContent(cursor.getString(cursor.getColumnIndex("MsgTipContent")));
				msg.setMsgTipTicker(cursor.getString(cursor.getColumnIndex("MsgTipTicker")));
				msg.setMsgOrder(cursor.getInt(cursor.getColumnIndex("MsgOrder")));

				return msg;
			}
		};
	}

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
	
	public static int delChatMsg(String whereClause){
		String idStr = InfoPersonalDAO.getIDStr();
		// Limited to type-3 rows the current user sent or received; a caller's clause is joined
		// with "and".
		String chatSql = " MsgType = 3 and (SendID = '"+idStr+"' or ReceiveID = '"+idStr+"')" ;
		if (null == whereClause || "".equals(whereClause))
			whereClause = chatSql;
		else
			whereClause = whereClause+" and "+ chatSql;
		return DBHelper.delete(PelraraMsg.TABLE_NAME_PELRARA_MSG, whereClause, null);
		
	}
	
}
