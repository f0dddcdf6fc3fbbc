/*
 * Serializable holder for one district entry: an ID and a display name held as strings with
 * unchecked accessors; both stay null until set.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import java.io.Serializable;

/**
 * 区县
 */
public class RegionBO implements Serializable {
	private static final long serialVersionUID = 2484017442263114669L;

	/** 区县ID */
	private String regionID;
	/** 区县名称 */
	private String regionName;

	public String getRegionID() {
		return regionID;
	}

	public void setRegionID(String regionID) {
		this.regionID = regionID;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
