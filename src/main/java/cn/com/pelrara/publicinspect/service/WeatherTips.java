package cn.com.pelrara.publicinspect.service;

/**
 * 生活指数
 */
public class WeatherTips {
	/** 指数名称 */
	private String title;
	/** 指数值 */
	private String zs;
	/** 指数标题 */
	private String tipt;
	/** 说明 */
	private String des;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getZs() {
		return zs;
	}

	public void setZs(String zs) {
		this.zs = zs;
	}

	public String getTipt() {
		return tipt;
	}

	public void setTipt(String tipt) {
		this.tipt = tipt;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
