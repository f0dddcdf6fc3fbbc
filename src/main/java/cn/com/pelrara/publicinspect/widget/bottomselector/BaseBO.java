/*
 * A plain holder of an int id and a display name, with public fields set directly.
 */
package cn.com.pelrara.publicinspect.widget.bottomselector;

/**
 * 底部选择框中的一项：编号和显示名称
 */
public class BaseBO {
	public int id;
	public String name;
}
