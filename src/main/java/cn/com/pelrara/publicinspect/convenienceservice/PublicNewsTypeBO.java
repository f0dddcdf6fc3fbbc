/*
 * Serializable value object for one convenience-service category, carrying its type ID, name,
 * level and seniorID through plain getters and setters, with no validation.
 */
package cn.com.pelrara.publicinspect.convenienceservice;

import java.io.Serializable;

/**
 * 便民服务类型BO
 */
public class PublicNewsTypeBO implements Serializable {
	/**
	 * Fixed serialization version; changing it stops previously serialized instances from
	 * deserializing into this class.
	 */
	private static final long serialVersionUID = 12344321L;
	
	private int typeID;
	private String typeName;
	private int level;
	private int seniorID;	
	
	// ------------------- 标准代码 ---------------------------
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
	public int getTypeID() {
		return this.typeID;
	}	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypeName() {
		return this.typeName;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return this.level;
	}
	public void setSeniorID(int seniorID) {
		this.seniorID = seniorID;
	}
	public int getSeniorID() {
		return this.seniorID;
	}
	
}
