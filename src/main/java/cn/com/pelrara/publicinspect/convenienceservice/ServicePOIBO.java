/*
 * Serializable bean for one convenience-service point: id, paging row index, name, two coordinates
 * held as doubles, address and phone. Accessors store and return values unchanged, with no range
 * checks on the coordinates or the row index.
 */
package cn.com.pelrara.publicinspect.convenienceservice;

import java.io.Serializable;

/**
 * 便民服务机构兴趣点
 */
public class ServicePOIBO implements Serializable {
	/**
	 * A fixed version id, so serialized instances stay readable across compatible changes.
	 */
	private static final long serialVersionUID = 4601444820738449965L;

	/** POI ID */
	private int id;
	/** 行号（分页起点） */
	private int rowIndex;
	/** 名称 */
	private String name;
	/** 纬度（×1E6） */
	private double coordX;
	/** 经度（×1E6） */
	private double coordY;
	/** 地址 */
	private String address;
	/** 电话 */
	private String tel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public double getCoordX() {
		return coordX;
	}

	public void setCoordX(double coordX) {
		this.coordX = coordX;
	}

	public double getCoordY() {
		return coordY;
	}

	public void setCoordY(double coordY) {
		this.coordY = coordY;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
