package cn.com.im.basetlibrary.bean;

import java.io.Serializable;

/**
 * A discussion (a group of type 1) as the IM server reports it; delFlag 1 means it has ended.
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = -6619032745186352217L;

	private String ID;
	private String name;
	private int delFlag;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
}
