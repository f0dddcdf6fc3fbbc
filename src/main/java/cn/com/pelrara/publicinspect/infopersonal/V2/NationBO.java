/*
 * Serializable holder for one nation dictionary entry, pairing an ID with a display name; both are
 * plain strings that stay null until set.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import java.io.Serializable;

/**
 * 民族字典项（dlsys.tcdicpublicnation）
 */
public class NationBO implements Serializable {
	private static final long serialVersionUID = 6276880622041536083L;

	/** 民族ID */
	private String nationID;
	/** 民族名称 */
	private String nationName;

	public String getNationID() {
		return nationID;
	}

	public void setNationID(String nationID) {
		this.nationID = nationID;
	}

	public String getNationName() {
		return nationName;
	}

	public void setNationName(String nationName) {
		this.nationName = nationName;
	}
}
