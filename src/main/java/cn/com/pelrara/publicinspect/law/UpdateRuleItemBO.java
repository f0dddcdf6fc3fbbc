/*
 * Serializable record for one law-and-regulation update returned by the server: a name, version,
 * file type, download path and remark, all plain strings with unchecked accessors. Nothing here
 * compares versions or checks the path, and every field stays null until set.
 */
package cn.com.pelrara.publicinspect.law;

import java.io.Serializable;

/**
 * 法律法规更新项（ruleUpdate 返回）
 */
public class UpdateRuleItemBO implements Serializable {
	private static final long serialVersionUID = 1349571037697089510L;

	/** 名称 */
	private String name;
	/** 版本号 */
	private String version;
	/** 文件类型：sql */
	private String type;
	/** 下载地址（.sql 或 .zip） */
	private String installPath;
	/** 更新说明 */
	private String remark;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
