package cn.com.pelrara.publicinspect.workguide;

import java.io.Serializable;

/**
 * 办事流程
 */
public class WorkProcessBO implements Serializable {
	private static final long serialVersionUID = 7709753225218265521L;

	/** 流程ID */
	private int id;
	/** 流程名称 */
	private String name;
	/** 流程内容 */
	private String content;
	/** 大类ID */
	private int mainTypeID;
	/** 大类名称 */
	private String mainTypeName;
	/** 小类ID */
	private int subTypeID;
	/** 小类名称 */
	private String subTypeName;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
