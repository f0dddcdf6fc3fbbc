package cn.com.pelrara.publicinspect.infopersonal;

/**
 * 个人消息（我的调查页面的消息列表项）。列表只作占位，页面未取用任何字段。
 */
public class InfoPersonalMessageBO {
}
