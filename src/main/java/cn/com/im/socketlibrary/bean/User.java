/*
 * Names a member by ID and name. ClientGroupManager sends lists of users as JSON when members are
 * added or removed, and Group keeps its members as a list of them.
 */
package cn.com.im.socketlibrary.bean;

import java.io.Serializable;

/**
 * An IM user: the ID is the app's user ID as text.
 */
public class User implements Serializable {

	private static final long serialVersionUID = -3086528212394046271L;

	private String ID;
	private String name;
	private int type;

	public User() {
	}

	public User(String id, String name) {
		this.ID = id;
		this.name = name;
	}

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
