package cn.com.pelrara.publicinspect.util.cache;

import cn.com.pelrara.publicinspect.util.config.SysConfig;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的小缓存：志愿者页面之间传递的状态
 */
public class CacheUtil {

	/** 当前浏览的志愿者类型 */
	public static String currentVolunteerTypeID;

	/** 活动评论草稿，按活动ID */
	public static Map<Integer, String> volCommDraftCache = new HashMap<Integer, String>();

	/** 发表评论后，活动详情页需重新加载评论 */
	public static boolean isNeedRefreshActComm = false;

	/**
	 * 用户头像的下载地址：服务端 getdata 接口 downloadHeadImage，参数为 JSON {product, userID}
	 */
	public static String getHeadUrl(String userID) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("product", "11");
		params.put("userID", userID);
		return SysConfig.getServerURL() + "/mobilepublic/inspect/getdata/downloadHeadImage?functionParams="
				+ URLEncoder.encode(new JSONObject(params).toString());
	}
}
