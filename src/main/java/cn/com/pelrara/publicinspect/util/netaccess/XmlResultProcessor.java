package cn.com.pelrara.publicinspect.util.netaccess;

import cn.com.pelrara.publicinspect.itf.IResultProcessor;

/**
 * 把 SOAP 通道的应答 XML 解析为 CommonResult。
 */
public class XmlResultProcessor implements IResultProcessor {

	public CommonResult process(String resultXml) {
		return new CommonResult(resultXml);
	}
}
