/*
 * Supplies the options for a one-level picker: level 0 asks PublicEventTypeDAO for the main types
 * under the stored majorCode, and any other level returns null, which ends the chain.
 */
package cn.com.pelrara.publicinspect;

import cn.com.pelrara.publicinspect.report.PublicEventTypeDAO;
import cn.com.pelrara.publicinspect.widget.bottomselector.BaseBO;

import java.util.List;

/**
 * 案件类型选择框的数据：第一级为本地库中的大类（按事件分类编号过滤，0 为全部），没有下一级。
 */
public class AddressPickerData {

	/**
	 * Fixed at construction, so every level-0 request filters by the same code.
	 */
	private final int majorCode;

	public AddressPickerData(int majorCode) {
		this.majorCode = majorCode;
	}

	/**
	 * @param level  第几级，从0开始
	 * @param parent 上一级所选项，第一级为null
	 * @return 该级的选项；没有该级时为null
	 */
	public List<BaseBO> getItems(int level, BaseBO parent) {
		if (level == 0) {
			return PublicEventTypeDAO.getPublicMainTypeList(majorCode);
		}
		return null;
	}
}
