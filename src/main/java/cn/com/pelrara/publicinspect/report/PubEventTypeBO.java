/*
 * Event category item carrying a numeric event type code.
 */
package cn.com.pelrara.publicinspect.report;

import cn.com.pelrara.publicinspect.widget.bottomselector.BaseBO;

public class PubEventTypeBO extends BaseBO {
	/**
	 * 事件分类编号
	 */
	public int eventTypeID;
}
