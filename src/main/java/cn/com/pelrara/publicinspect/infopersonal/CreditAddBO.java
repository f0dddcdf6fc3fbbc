/*
 * A serializable record of one credit increase, with plain getters and setters. A map processor
 * builds instances from the key/value maps that server results are converted into.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.im.basetlibrary.util.DateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class CreditAddBO implements Serializable{
	private int recordId;
	private String telPhone;
	private String name;
	private String activInfo;
	private int creditChanged;
	private String partInTime;
	private int rankID;
	private String awardMonth;
	
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7994428959122492713L;
	public void setRecordId(int recordId){
		this.recordId=recordId;
	}
	public int getRecordId(){
		return this.recordId;
	}
	public void setTelPhone(String telPhone){
		this.telPhone=telPhone;
	}
	public String getTelPhone(){
		return this.telPhone;
	}
	public void setName(String name){
		this.name=name;
	}
	public String getName(){
		return this.name;
	}
	public void setActivInfo(String activInfo){
		this.activInfo=activInfo;
	}
	public String getActivInfo(){
		return this.activInfo;
	}
	public void setCreditChanged(int creditChanged){
		this.creditChanged=creditChanged;
	}
	public int getCreditChanged(){
		return this.creditChanged;
	}
	/**
	 * The setter is spelled setPartInTIme, while the getter is getPartInTime; fromMap calls this
	 * spelling.
	 */
	public void setPartInTIme(String partInTIme){
		this.partInTime=partInTIme;
	}
	public String getPartInTime(){
		return this.partInTime;
	}
	
	public int getRankID() {
		return rankID;
	}
	public void setRankID(int rankID) {
		this.rankID = rankID;
	}
	public String getAwardMonth() {
		return awardMonth;
	}
	public void setAwardMonth(String awardMonth) {
		this.awardMonth = awardMonth;
	}

	/**
	 * Each call returns a new anonymous processor. convert casts the raw object to Map<String,
	 * String> before mapping it.
	 */
	public static IMapProcessor<CreditAddBO> getMapProcessor(){
		return new IMapProcessor<CreditAddBO>(){
			@Override
			public CreditAddBO convert(Object obj) {
				return fromMap((Map<String, String>) obj);
			}
			public CreditAddBO fromMap(Map<String, String> dataMap) {
				CreditAddBO bo = new CreditAddBO();
				// Numeric keys are parsed with 0 passed as the fallback for MID, M and RID.
				// fromMap never sets name, so it stays null.
				bo.setRecordId(TypeConvert.parseInt(dataMap.get("MID"), 0));
				bo.setTelPhone(dataMap.get("CP"));
				bo.setActivInfo(dataMap.get("MSN"));
				bo.setCreditChanged(TypeConvert.parseInt(dataMap.get("M"), 0));
				bo.setRankID(TypeConvert.parseInt(dataMap.get("RID"), 0));
				bo.setAwardMonth(dataMap.get("MS"));
				// CT is read as a millisecond timestamp with -1 as the fallback. Only positive
				// values are formatted, so partInTime stays null when CT is missing or not
				// positive. The cast to long drops any fraction.
				double reportTime = TypeConvert.parseDouble(dataMap.get("CT"), -1);
				if (reportTime>0)
					bo.setPartInTIme(DateUtil.format(new Date((long) reportTime),
						DateUtil.FORMAT_YMDHMS));
				return bo;
			}
		};
	}
}
