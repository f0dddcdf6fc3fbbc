/*
 * A serializable holder for one credit exchange record: record ID, phone, credits used, count,
 * unit and type of the exchange, its time and its state. Every member is a plain getter or setter
 * with no checks or conversions.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import java.io.Serializable;

/**
 * 一条积分兑换（积分减少）记录
 */
public class CreditDelBO implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized records readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 4489036801273783127L;

	/** 记录ID */
	private int recordId;
	/** 手机号 */
	private String telPhone;
	/** 使用积分 */
	private int useCredit;
	/** 兑换数量 */
	private int exchangedCount;
	/** 兑换单位 */
	private String exchangedUnit;
	/** 兑换类型名称 */
	private String exchangedTypeName;
	/** 兑换时间 */
	private String exchangedTime;
	/** 兑换状态 */
	private String state;

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	/**
	 * The credits used are a plain int, not checked against any balance.
	 */
	public int getUseCredit() {
		return useCredit;
	}

	public void setUseCredit(int useCredit) {
		this.useCredit = useCredit;
	}

	public int getExchangedCount() {
		return exchangedCount;
	}

	public void setExchangedCount(int exchangedCount) {
		this.exchangedCount = exchangedCount;
	}

	public String getExchangedUnit() {
		return exchangedUnit;
	}

	public void setExchangedUnit(String exchangedUnit) {
		this.exchangedUnit = exchangedUnit;
	}

	public String getExchangedTypeName() {
		return exchangedTypeName;
	}

	public void setExchangedTypeName(String exchangedTypeName) {
		this.exchangedTypeName = exchangedTypeName;
	}

	/**
	 * The time is kept as the text it was set with; nothing here parses it.
	 */
	public String getExchangedTime() {
		return exchangedTime;
	}

	public void setExchangedTime(String exchangedTime) {
		this.exchangedTime = exchangedTime;
	}

	public String getState() {
		return state;
	}

	/**
	 * The state is any string; nothing here checks it against a fixed set of values.
	 */
	public void setState(String state) {
		this.state = state;
	}
}
