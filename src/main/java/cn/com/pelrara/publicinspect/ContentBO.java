/*
 * Serializable bean for one item of a city's content configuration, linking a navigation entry
 * (navid) to a function (funcid) and the layout it shows. Every field is a String, including the
 * ids and cityCode, and each has a plain getter and setter with no checks, so nulls pass through
 * unchanged.
 */
package cn.com.pelrara.publicinspect;

import java.io.Serializable;

/**
 * 城市内容配置中的一项：属于某个导航（navid），指向某个功能（funcid）及其布局。
 */
public class ContentBO implements Serializable {
	/**
	 * A fixed version id, so serialized instances stay readable while the field set changes only
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String contentid;
	private String contentname;
	private String contenttype;
	private String contentvalue;
	private String displayname;
	private String funcid;
	private String layoutname;
	private String navid;
	private String cityCode;

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getContentname() {
		return contentname;
	}

	public void setContentname(String contentname) {
		this.contentname = contentname;
	}

	public String getContenttype() {
		return contenttype;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public String getContentvalue() {
		return contentvalue;
	}

	public void setContentvalue(String contentvalue) {
		this.contentvalue = contentvalue;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getFuncid() {
		return funcid;
	}

	public void setFuncid(String funcid) {
		this.funcid = funcid;
	}

	public String getLayoutname() {
		return layoutname;
	}

	public void setLayoutname(String layoutname) {
		this.layoutname = layoutname;
	}

	public String getNavid() {
		return navid;
	}

	public void setNavid(String navid) {
		this.navid = navid;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
