package cn.com.pelrara.publicinspect.home;

/**
 * actionType of the newsAction call that NewsDetailActivity and CaseDetailActivity send for a news
 * item or a case: 浏览, 赞, 评论 (in the order their task comments list them).
 */
public class ActionType {
	/** 浏览 */
	public static final int SCAN_NEWS = 1;
	/** 赞 */
	public static final int GIVE_GOOD = 2;
	/** 评论 */
	public static final int COMMENT = 3;
}
