/*
 * Parses the rows, converts each with NameValueBO's map processor and collects the results into
 * lists keyed by group number. The map is wrapped in a one-item list.
 */
package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspect.data.NameValueBO;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * publicLogin 的官方数据（行字段 DN 名称、DV 值、GI 分组）：按分组号组成 {"1":[拨号…], "2":[微博…]}，
 * 作为列表的唯一一项返回，与 ZY 通道下 LoginDao 的分组结果相同。
 */
public class PublicLoginAssembler implements IBoListAssemler {

	@Override
	public List<?> getBoList(String resultStr) {
		Map<String, List<NameValueBO>> groupMap = new HashMap<String, List<NameValueBO>>();
		for (Map<String, String> row : CommonResult.parseRows(resultStr)) {
			NameValueBO nameValue = NameValueBO.getMapProcessor().convert(row);
			// The group number becomes a string key, for example 2 becomes "2".
			String group = "" + nameValue.getGroupID();
			if (!groupMap.containsKey(group)) {
				groupMap.put(group, new ArrayList<NameValueBO>());
			}
			groupMap.get(group).add(nameValue);
		}
		List<Object> ret = new ArrayList<Object>();
		// Empty or non-XML input still gives a list holding one empty map, never null.
		ret.add(groupMap);
		return ret;
	}
}
