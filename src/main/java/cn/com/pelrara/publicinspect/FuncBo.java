package cn.com.pelrara.publicinspect;

import java.io.Serializable;

/**
 * 主功能按钮下的一个子功能：所属按钮、显示位置和所用布局。
 */
public class FuncBo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ID;
	private String funcName;
	private int btnID;
	private int position;
	private String layoutName;
	private int layoutID;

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
		this.layoutName = layoutName;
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

	public int getBtnID() {
		return btnID;
	}

	public void setBtnID(int btnID) {
		this.btnID = btnID;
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

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	public int getLayoutID() {
		return layoutID;
	}

	public void setLayoutID(int layoutID) {
		this.layoutID = layoutID;
	}
}
