/*
 * Plain bean for one entry of a unit phone list: an ID, unit name, phone number and address, all
 * kept as strings with no checks.
 */
package cn.com.pelrara.publicinspect.unittellist;

/**
 * 单位电话
 */
public class UnitBO {
	/** 主键ID */
	private String id;
	/** 单位名称 */
	private String name;
	/** 电话号码 */
	private String tel;
	/** 单位地址 */
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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
}
