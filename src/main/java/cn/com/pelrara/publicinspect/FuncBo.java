/*
 * Describes one app function in two shapes: a sub-function placed under a main button with a
 * layout, or a category-page entry with description, icon, response name and optional children.
 * Equality and hashing rest on the layout name alone, so list lookups such as indexOf or contains
 * find a function by its layout whatever its other fields. Setting the layout name also resolves
 * the layout resource id through the application instance.
 */
package cn.com.pelrara.publicinspect;

import cn.com.pelrara.publicinspect.util.constance.Constant;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个功能项。两种用法：主功能按钮下的子功能（所属按钮、位置、布局名），
 * 以及分类页的功能（说明、图标、响应名、网址、下级功能）。
 * 两个功能项的布局名相同即视为同一功能（equals），用于在功能列表中查找某布局的功能。
 */
public class FuncBo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ID;
	private String funcName;
	private int btnID;
	private int position;
	private String layoutName;
	private int layoutID;

	private String desc;
	private int drawableID;
	private String responseName;
	private String funcUrl;
	private String funcRemark;
	/**
	 * Defaults to true; only a setter changes it.
	 */
	private boolean enabled = true;
	private ArrayList<FuncBo> subFuncList;

	public FuncBo() {
	}

	/**
	 * @param ID         功能编号
	 * @param funcName   功能名称
	 * @param btnID      所属主功能按钮（MainFunctionBtnBO.SHOUYE 等）
	 * @param position   在按钮下的位置
	 * @param layoutName 布局名称
	 */
	public FuncBo(int ID, String funcName, int btnID, int position, String layoutName) {
		this.ID = ID;
		this.funcName = funcName;
		this.btnID = btnID;
		this.position = position;
		// Goes through the setter rather than assigning the field, so layoutID is resolved here as
		// well; this needs PublicInspectApp's instance to exist when the object is built.
		setLayoutName(layoutName);
	}

	/**
	 * 分类页的功能
	 *
	 * @param ID           功能编号
	 * @param funcName     功能名称
	 * @param desc         说明
	 * @param drawableID   图标
	 * @param responseName 点击时的响应名（cf_ 开头）
	 */
	public FuncBo(int ID, String funcName, String desc, int drawableID, String responseName) {
		// This form never sets layoutName, so layoutID stays 0 and, by equals, all such entries
		// are equal to one another.
		this.ID = ID;
		this.funcName = funcName;
		this.desc = desc;
		this.drawableID = drawableID;
		this.responseName = responseName;
	}

	/**
	 * 分类页的一级分类，带下级功能
	 */
	public FuncBo(int ID, String funcName, String desc, int drawableID, String responseName, ArrayList<FuncBo> subFuncList) {
		// Reuses the five-argument constructor; subFuncList is kept by reference, and it is null
		// when a FuncBo is built with any other constructor.
		this(ID, funcName, desc, drawableID, responseName);
		this.subFuncList = subFuncList;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getLayoutName() {
		return layoutName;
	}

	/** Also gives the function the id of the layout of that name. */
	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
		// getIdentifier returns 0 when no layout of that name exists in the package, so an unknown
		// name gives layoutID 0 rather than an error.
		this.layoutID = PublicInspectApp.getInstance().getResources().getIdentifier(layoutName, "layout", Constant.PACKAGENAME);
	}

	public int getLayoutID() {
		return layoutID;
	}

	/**
	 * Overrides the resolved id; a later setLayoutName call will recompute it from the name.
	 */
	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}

	public String getDesc() {
		return desc;
	}

	public int getDrawableID() {
		return drawableID;
	}

	public String getResponseName() {
		return responseName;
	}

	public String getFuncUrl() {
		return funcUrl;
	}

	public void setFuncUrl(String funcUrl) {
		this.funcUrl = funcUrl;
	}

	public String getFuncRemark() {
		return funcRemark;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ArrayList<FuncBo> getSubFuncList() {
		return subFuncList;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FuncBo)) {
			return false;
		}
		// Only layoutName is compared: a function with ID 1 and one with ID 7 that both use layout
		// "x" are equal, and two with null names are equal too.
		String other = ((FuncBo) o).layoutName;
		return layoutName == null ? other == null : layoutName.equals(other);
	}

	@Override
	public int hashCode() {
		// Derived from the same single field as equals, so equal objects always share a hash code.
		return layoutName == null ? 0 : layoutName.hashCode();
	}
}
