package cn.com.pelrara.publicinspect.workguide;

import java.io.Serializable;

/**
 * 办事指南分类（TypeID 0 为大类，其它为小类）
 */
public class WorkGuideTypeBO implements Serializable {
	private static final long serialVersionUID = 8604923302566876666L;

	/** 分类级别：0 大类，其它小类 */
	private int typeID;
	/** 大类ID */
	private int mainTypeID;
	/** 大类名称 */
	private String mainTypeName;
	/** 小类ID */
	private int subTypeID;
	/** 小类名称 */
	private String subTypeName;

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getMainTypeID() {
		return mainTypeID;
	}

	public void setMainTypeID(int mainTypeID) {
		this.mainTypeID = mainTypeID;
	}

	public String getMainTypeName() {
		return mainTypeName;
	}

	public void setMainTypeName(String mainTypeName) {
		this.mainTypeName = mainTypeName;
	}

	public int getSubTypeID() {
		return subTypeID;
	}

	public void setSubTypeID(int subTypeID) {
		this.subTypeID = subTypeID;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}
}
