/*
 * Plain bean for a website entry: id, row index, name and address, each with a getter and setter.
 */
package cn.com.pelrara.publicinspect.website;

/**
 * 网站（名称和网址）
 */
public class WebsiteBO {
	/** 网站ID */
	private int id;
	/** 行号 */
	private int rowIndex;
	/** 网站名称 */
	private String name;
	/** 网址 */
	private String address;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Stored as given; nothing here keeps it in step with a list position.
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
