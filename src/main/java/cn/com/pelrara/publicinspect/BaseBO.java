/*
 * Holds a dictionary item as a public integer id and a name with plain accessors; the fixed
 * serialVersionUID keeps serialized copies readable across compatible changes to the class.
 */
package cn.com.pelrara.publicinspect;

import java.io.Serializable;

/**
 * 字典项：编号和名称。可序列化，字典列表由 Archiver 缓存到文件。
 */
public class BaseBO implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
