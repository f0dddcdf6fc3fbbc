/*
 * Serializable bean for one service provider: its id, name, phone, description and address, a
 * contact person, and its main and sub category, each stored as an id and a name. It holds plain
 * getters and setters with no checks; ids default to 0 and strings to null.
 */
package cn.com.pelrara.publicinspect.serverprovider;

import java.io.Serializable;

/**
 * 服务商
 */
public class ServerBO implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while it stays the same;
	 * changing it makes earlier serialized objects unreadable.
	 */
	private static final long serialVersionUID = 4629361656362081030L;

	/** 服务商ID */
	private int id;
	/** 服务商名称 */
	private String name;
	/** 服务商电话 */
	private String tel;
	/** 服务商简介 */
	private String content;
	/** 服务商地址 */
	private String address;
	/** 联系人ID */
	private int contactPersonID;
	/** 联系人姓名 */
	private String contactPersonName;
	/** 联系人电话 */
	private String contactPersonTel;
	/** 大类ID */
	private int mainTypeID;
	/** 大类名称 */
	private String mainTypeName;
	/** 小类ID */
	private int subTypeID;
	/** 小类名称 */
	private String subTypeName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * contactPersonID can be set here, but this class has no getter for it.
	 */
	public void setContactPersonID(int contactPersonID) {
		this.contactPersonID = contactPersonID;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public String getContactPersonTel() {
		return contactPersonTel;
	}

	public void setContactPersonTel(String contactPersonTel) {
		this.contactPersonTel = contactPersonTel;
	}

	public int getMainTypeID() {
		return mainTypeID;
	}

	public void setMainTypeID(int mainTypeID) {
		this.mainTypeID = mainTypeID;
	}

	public String getMainTypeName() {
		return mainTypeName;
	}

	public void setMainTypeName(String mainTypeName) {
		this.mainTypeName = mainTypeName;
	}

	public int getSubTypeID() {
		return subTypeID;
	}

	public void setSubTypeID(int subTypeID) {
		this.subTypeID = subTypeID;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}
}
