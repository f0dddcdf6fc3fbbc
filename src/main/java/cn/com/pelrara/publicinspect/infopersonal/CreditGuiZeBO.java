/*
 * A serializable holder for one credit exchange rule, with plain getters and setters and no
 * validation; only guiZeId tells a real rule from the two note rows.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import java.io.Serializable;

/**
 * 积分兑换规则。ID 0 和 -1 的两项不是规则，分别携带两段说明的标题（typeName）和内容（remark）
 */
public class CreditGuiZeBO implements Serializable {
	private static final long serialVersionUID = 8120864901455510282L;

	/** 规则ID */
	private int guiZeId;
	/** 兑换类型名称 */
	private String typeName;
	/** 兑换面值（单位名称） */
	private String unitName;
	/** 所需积分 */
	private int needMark;
	/** 说明 */
	private String remark;

	/**
	 * Check this before reading needMark or unitName, which a note row does not use as a rule.
	 */
	public int getGuiZeId() {
		return guiZeId;
	}

	public void setGuiZeId(int guiZeId) {
		this.guiZeId = guiZeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public int getNeedMark() {
		return needMark;
	}

	/**
	 * The needed credits are stored as given, with no range check.
	 */
	public void setNeedMark(int needMark) {
		this.needMark = needMark;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
