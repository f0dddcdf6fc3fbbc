/*
 * Function modules, each constant giving its label, such as "Login" or "Home", through toString.
 */
package cn.com.pelrara.publicinspect.util.constance;

/**
 * 功能模块枚举
 * 
 */
public enum Functions {
	/**
	 * 功能模块控制
	 */
	FUNCCONFIG("FuncConfig"),
	LOGIN("Login"), HOME("Home"),
	NEWREPORT("NewReport"),
	MULTIMEDIATOOL("MultimediaTool");

	/** 枚举的标签 */
	private String label = "";

	Functions(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
