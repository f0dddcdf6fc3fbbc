/*
 * Serializable holder for one volunteer service item, with a string ID and name plus an int group
 * ID for its volunteer type; because the group ID is primitive, an unset group reads as 0, not
 * null.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import java.io.Serializable;

/**
 * 志愿服务内容项（dlsys.tcDicPublicservieitem），按志愿者类型分组
 */
public class RegisterServiceBO implements Serializable {
	private static final long serialVersionUID = 8348865722430215413L;

	/** 服务项ID */
	private String valueID;
	/** 服务项名称 */
	private String valueName;
	/** 所属志愿者类型ID */
	private int groupID;

	public String getValueID() {
		return valueID;
	}

	public void setValueID(String valueID) {
		this.valueID = valueID;
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
}
