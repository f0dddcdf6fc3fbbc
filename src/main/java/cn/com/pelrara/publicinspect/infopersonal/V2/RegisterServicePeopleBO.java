/*
 * Serializable holder for one service-intent entry, the people a volunteer wants to serve, as a
 * string ID and name that stay null until set.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import java.io.Serializable;

/**
 * 志愿服务意向（服务对象）项（dlsys.tcDicPublicservieintent）
 */
public class RegisterServicePeopleBO implements Serializable {
	private static final long serialVersionUID = 4156221179885417877L;

	/** 服务意向ID */
	private String valueID;
	/** 服务意向名称 */
	private String valueName;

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
}
