/*
 * Serializable holder for one political-status dictionary entry, pairing an ID with a display
 * name; both are plain strings with unchecked accessors that stay null until set.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import java.io.Serializable;

/**
 * 政治面貌字典项（dlsys.tcdicpublicpolitical）
 */
public class PoliticalBO implements Serializable {
	private static final long serialVersionUID = 8838271242791274080L;

	/** 政治面貌ID */
	private String politicalID;
	/** 政治面貌名称 */
	private String politicalName;

	public String getPoliticalID() {
		return politicalID;
	}

	public void setPoliticalID(String politicalID) {
		this.politicalID = politicalID;
	}

	public String getPoliticalName() {
		return politicalName;
	}

	public void setPoliticalName(String politicalName) {
		this.politicalName = politicalName;
	}
}
