/*
 * Serializable bean for one service procedure: an int id plus a String for each descriptive part
 * such as object, conditions, basis, materials, counter and online steps, time limits, fees,
 * counter and complaint phone. Accessors do no checking or conversion, so whatever the loader
 * fills in, including null for fields a list entry never sets, is handed back unchanged.
 */
package cn.com.pelrara.publicinspect.conductprocess;

import java.io.Serializable;

/**
 * 办事流程（列表只填 id 和 name，详情填全部字段）
 */
public class ConductProcessBO implements Serializable {
	/**
	 * A fixed version id, so cached or passed instances stay readable while fields change only
	 * compatibly.
	 */
	private static final long serialVersionUID = 8796302456713742935L;

	/** 流程ID */
	private int id;
	/** 流程名称 */
	private String name;
	/** 办理对象 */
	private String conductObj;
	/** 办理条件 */
	private String conductCondition;
	/** 办理依据 */
	private String conductEvidence;
	/** 所需材料 */
	private String conductNeedMaterial;
	/** 窗口办理流程 */
	private String winConductProcess;
	/** 网上办理流程 */
	private String netConductProcess;
	/** 法定时限 */
	private String legalTimeLimit;
	/** 承诺时限 */
	private String promiseTimeLimit;
	/** 收费标准 */
	private String feeStandard;
	/** 办理窗口 */
	private String conductWin;
	/** 监督电话 */
	private String inspectTel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConductObj() {
		return conductObj;
	}

	public void setConductObj(String conductObj) {
		this.conductObj = conductObj;
	}

	public String getConductCondition() {
		return conductCondition;
	}

	public void setConductCondition(String conductCondition) {
		this.conductCondition = conductCondition;
	}

	public String getConductEvidence() {
		return conductEvidence;
	}

	public void setConductEvidence(String conductEvidence) {
		this.conductEvidence = conductEvidence;
	}

	public String getConductNeedMaterial() {
		return conductNeedMaterial;
	}

	public void setConductNeedMaterial(String conductNeedMaterial) {
		this.conductNeedMaterial = conductNeedMaterial;
	}

	public String getWinConductProcess() {
		return winConductProcess;
	}

	public void setWinConductProcess(String winConductProcess) {
		this.winConductProcess = winConductProcess;
	}

	public String getNetConductProcess() {
		return netConductProcess;
	}

	public void setNetConductProcess(String netConductProcess) {
		this.netConductProcess = netConductProcess;
	}

	public String getLegalTimeLimit() {
		return legalTimeLimit;
	}

	public void setLegalTimeLimit(String legalTimeLimit) {
		this.legalTimeLimit = legalTimeLimit;
	}

	public String getPromiseTimeLimit() {
		return promiseTimeLimit;
	}

	public void setPromiseTimeLimit(String promiseTimeLimit) {
		this.promiseTimeLimit = promiseTimeLimit;
	}

	public String getFeeStandard() {
		return feeStandard;
	}

	public void setFeeStandard(String feeStandard) {
		this.feeStandard = feeStandard;
	}

	public String getConductWin() {
		return conductWin;
	}

	public void setConductWin(String conductWin) {
		this.conductWin = conductWin;
	}

	public String getInspectTel() {
		return inspectTel;
	}

	public void setInspectTel(String inspectTel) {
		this.inspectTel = inspectTel;
	}
}
