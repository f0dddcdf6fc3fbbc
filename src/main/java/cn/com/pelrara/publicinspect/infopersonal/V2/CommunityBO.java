/*
 * Serializable holder for one community entry: an ID and a display name, both strings with
 * unchecked accessors, so either stays null until set.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import java.io.Serializable;

/**
 * 社区
 */
public class CommunityBO implements Serializable {
	private static final long serialVersionUID = 8701301198610103183L;

	/** 社区ID */
	private String communityID;
	/** 社区名称 */
	private String communityName;

	public String getCommunityID() {
		return communityID;
	}

	public void setCommunityID(String communityID) {
		this.communityID = communityID;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
}
