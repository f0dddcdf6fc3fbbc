/*
 * Given a RequestParam and a URL, performs one request and returns its typed reply.
 */
package cn.com.pelrara.publicinspect.itf;

import cn.com.pelrara.publicinspect.util.netaccess.RequestParam;

/**
 * 向服务端发出一次请求，返回服务端的应答。
 */
public interface IRequest<T> {
	public T doRequest(RequestParam param, String url);
}
