/*
 * Plain holder for one item of the public-report chart, carrying the item's name and its count
 * through getters and setters only.
 */
package cn.com.pelrara.publicinspect.home;

/**
 * 公众上报统计图的一项（statPublicMsg 返回）：统计项名称及数量
 */
public class PublicChartBO {
	/** 统计项名称 */
	private String name;
	/** 数量 */
	private int value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
