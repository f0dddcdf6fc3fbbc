/*
 * Holds one car park's name, space counts, fee text, address, phone and coordinates. Because
 * parsing maps JSON keys to field names, renaming a field changes which key fills it.
 */
package cn.com.pelrara.publicinspect.service;

/**
 * 停车场信息（getParks 接口 data.list 中的一项，由 Gson 按字段名解析）
 */
public class ParkDetailBO {
	/** 停车场名称 */
	private String parkName;
	/** 总车位数 */
	private int totalCount;
	/** 空余车位数 */
	private int spaceCount;
	/** 收费标准 */
	private String rateInfo;
	/** 地址 */
	private String address;
	/** 咨询电话 */
	private String consultTel;
	/** 经度 */
	private double coordinateX;
	/** 纬度 */
	private double coordinateY;

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	/**
	 * A count missing from the JSON stays at 0, so an absent value cannot be told apart from a
	 * real zero.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getSpaceCount() {
		return spaceCount;
	}

	public void setSpaceCount(int spaceCount) {
		this.spaceCount = spaceCount;
	}

	public String getRateInfo() {
		return rateInfo;
	}

	public void setRateInfo(String rateInfo) {
		this.rateInfo = rateInfo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsultTel() {
		return consultTel;
	}

	public void setConsultTel(String consultTel) {
		this.consultTel = consultTel;
	}

	/**
	 * X holds longitude and Y latitude, so Y goes first wherever an API expects latitude first.
	 */
	public double getCoordinateX() {
		return coordinateX;
	}

	public void setCoordinateX(double coordinateX) {
		this.coordinateX = coordinateX;
	}

	public double getCoordinateY() {
		return coordinateY;
	}

	public void setCoordinateY(double coordinateY) {
		this.coordinateY = coordinateY;
	}
}
