/*
 * Serializable holder for one education dictionary entry that carries only its ID string, read and
 * written without checks.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import java.io.Serializable;

/**
 * 学历字典项
 */
public class EducationBO implements Serializable {
	private static final long serialVersionUID = 6565425131356618545L;

	/** 学历ID */
	private String educationID;

	public String getEducationID() {
		return educationID;
	}

	public void setEducationID(String educationID) {
		this.educationID = educationID;
	}
}
