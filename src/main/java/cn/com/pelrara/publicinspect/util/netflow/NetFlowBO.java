/*
 * Holds one row of the NetFlow table, which keeps per-day, per-method network traffic, and
 * converts it to and from Android database types. A cursor processor builds an instance from a
 * query row, and initContentValues gives the columns to write. where() builds a clause that
 * matches the row by Method and NetDay, so those two fields act as the row's key. Callers change
 * the counters between reading a row and writing it back.
 */
package cn.com.pelrara.publicinspect.util.netflow;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.pelrara.publicinspect.itf.ICursorProcessor;
import cn.com.pelrara.publicinspect.itf.IDBBO;

public class NetFlowBO implements IDBBO {

	public static final String TABLE_NAME = "NetFlow";
	/**
	 * Order matters here: fromCursor reads these names by position 0 to 4, and initContentValues
	 * uses fixed indexes, so reordering the array breaks both.
	 */
	public static final String[] COLUMNS = { "NetDay", "Method",
			"NetFlowCount", "NetCount", "CreateTime" };
	
	private String netDay;//统计日期
	private String method;// 调用的接口Method名字
	private long netFlowCount;// 请求/返回的双向流量
	private int netCount;//调用接口的次数
	private String createTime;//纪录创建时间

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public long getNetFlowCount() {
		return netFlowCount;
	}

	public void setNetFlowCount(long netFlowCount) {
		this.netFlowCount = netFlowCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getNetCount() {
		return netCount;
	}

	public void setNetCount(int netCount) {
		this.netCount = netCount;
	}

	public String getNetDay() {
		return netDay;
	}

	public void setNetDay(String netDay) {
		this.netDay = netDay;
	}
	
	public static ICursorProcessor<NetFlowBO> getCursoProcessor() {

		return new ICursorProcessor<NetFlowBO>() {
			@Override
			public NetFlowBO convert(Object cur) {
				return fromCursor((Cursor) cur);
			}

			public NetFlowBO fromCursor(Cursor cur) {

				NetFlowBO netflow = new NetFlowBO();
				int i = 0;
				// Each column is found by name, so the cursor's column order does not matter. All
				// five columns must be present, because getColumnIndex returns -1 for a missing
				// one.
				int netDayIndex = cur.getColumnIndex(NetFlowBO.COLUMNS[i++]);
				int methodIndex = cur.getColumnIndex(NetFlowBO.COLUMNS[i++]);
				int netFlowCountIndex = cur.getColumnIndex(NetFlowBO.COLUMNS[i++]);
				int netCountIndex = cur.getColumnIndex(NetFlowBO.COLUMNS[i++]);
				int createTimeIndex = cur.getColumnIndex(NetFlowBO.COLUMNS[i++]);

				netflow.setNetDay(cur.getString(netDayIndex));
				netflow.setMethod(cur.getString(methodIndex));
				netflow.setNetFlowCount(cur.getLong(netFlowCountIndex));
				netflow.setNetCount(cur.getInt(netCountIndex));
				netflow.setCreateTime(cur.getString(createTimeIndex));

				return netflow;
			}
		};
	}
	
	@Override
	public ContentValues initContentValues(boolean isUpdate) {
		
		ContentValues contentValues = new ContentValues();
		
		// On update only the two counters are written, so the stored NetDay, Method and CreateTime
		// of the existing row stay as they are. On insert all five columns are set.
		if(!isUpdate){
			contentValues.put(NetFlowBO.COLUMNS[0], this.netDay);
			contentValues.put(NetFlowBO.COLUMNS[1], this.method);
			contentValues.put(NetFlowBO.COLUMNS[4], this.createTime);
		}
		
		contentValues.put(NetFlowBO.COLUMNS[2], this.netFlowCount);
		contentValues.put(NetFlowBO.COLUMNS[3], this.netCount);
		
		return contentValues;
	}

	@Override
	public String where() {
		// Single quotes are doubled inside the literals: method get'x with netDay d gives
		// Method='get''x' AND NetDay='d'. String.valueOf turns a null field into the text null
		// instead of failing.
		StringBuilder buider = new StringBuilder();
		// 单引号转义，避免拼接SQL被注入
		buider.append(NetFlowBO.COLUMNS[1]).append("=").append("'").append(String.valueOf(this.method).replace("'", "''")).append("'").append(" AND ")
			  .append(NetFlowBO.COLUMNS[0]).append("=").append("'").append(String.valueOf(this.netDay).replace("'", "''")).append("'");
		return buider.toString();
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String[] getQueryColumns() {
		// Returns the shared static array itself, so callers must not modify it.
		return COLUMNS;
	}
}
