package cn.com.pelrara.publicinspect.report;

/**
 * One entry of the report entry screen: its report type, icon, name, hint and the page type
 * handed to ReportActivity.
 */
public class SheetItemBO {
	/**
	 * 上报类型ID：1-上报、2-咨询、3-投诉
	 */
	private int typeID;
	/**
	 * 图标资源
	 */
	private int icon;
	private String name;
	private String hint;
	/**
	 * 页面类型
	 */
	private int pageType;

	public SheetItemBO(int typeID, int icon, String name, String hint, int pageType) {
		this.typeID = typeID;
		this.icon = icon;
		this.name = name;
		this.hint = hint;
		this.pageType = pageType;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getPageType() {
		return pageType;
	}

	public void setPageType(int pageType) {
		this.pageType = pageType;
	}
}
