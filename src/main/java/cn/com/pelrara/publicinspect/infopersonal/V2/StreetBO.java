/*
 * Serializable holder for one street entry: an ID and a display name held as strings with
 * unchecked accessors; both stay null until set.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import java.io.Serializable;

/**
 * 街道
 */
public class StreetBO implements Serializable {
	private static final long serialVersionUID = 1184064796219331676L;

	/** 街道ID */
	private String streetID;
	/** 街道名称 */
	private String streetName;

	public String getStreetID() {
		return streetID;
	}

	public void setStreetID(String streetID) {
		this.streetID = streetID;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}
}
