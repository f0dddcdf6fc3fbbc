/*
 * Carries a group between the client and the IM server as JSON. ClientGroupManager sends one as
 * request content, and getGroup reads a reply back through JsonUtil. toString writes the same
 * JSON, and users holds the members as User objects.
 */
package cn.com.im.socketlibrary.bean;

import cn.com.im.basetlibrary.json.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat group held by the IM server. Type 0 is a group, 1 a discussion; delFlag 1 marks a
 * dissolved group. The creator is the owner.
 */
public class Group implements Serializable {

	private static final long serialVersionUID = 2238163527390045120L;

	private String ID;
	private String name;
	private int type;
	private String relateID;
	private String relateContent;
	private String createID;
	private long updateTime;
	private int delFlag;
	/**
	 * Starts empty for a group built in code or read from JSON without users; a JSON null or
	 * setUsers(null) leaves it null.
	 */
	private List<User> users = new ArrayList<User>();

	/**
	 * Returns null for null or unreadable text.
	 */
	public static Group getGroup(String json) {
		return (Group) JsonUtil.getObject(json, Group.class);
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

	public String getRelateID() {
		return relateID;
	}

	public void setRelateID(String relateID) {
		this.relateID = relateID;
	}

	/**
	 * No getter exists, but Gson reads the field directly, so relateContent still travels in the
	 * JSON.
	 */
	public void setRelateContent(String relateContent) {
		this.relateContent = relateContent;
	}

	public String getCreateID() {
		return createID;
	}

	public void setCreateID(String createID) {
		this.createID = createID;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		// Keeps the list passed in, so later changes to that list show in this group.
		this.users = users;
	}

	@Override
	public String toString() {
		return JsonUtil.toJson(this);
	}
}
