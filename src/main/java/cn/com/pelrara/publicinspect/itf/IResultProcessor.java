package cn.com.pelrara.publicinspect.itf;

/**
 * 服务端应答的处理器。
 */
public interface IResultProcessor {
}
