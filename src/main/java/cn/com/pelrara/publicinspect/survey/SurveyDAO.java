/*
 * Sends survey requests to the server and turns the replies into survey objects. Each of the four
 * static methods builds an XML request by hand, with product 11 and a function name, and sends it
 * through the DataAccessFacade singleton's requestServer. A reply counts as successful only if it
 * is non-null and its error code equals CommonResult.CODE_SUCCESS. When SysConfig.isZY() is true,
 * the list and info methods read the reply as map data; otherwise they use getBoList keyed by a
 * function name. The query methods log a failure and return null, while reportSurveyData returns
 * the server's error code directly.
 */
package cn.com.pelrara.publicinspect.survey;

import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.XmlHelper;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问卷系统接口实现
 */
public class SurveyDAO
{
    /**
     * Prefix for every log line this class writes.
     */
    public static final String TAG = "[SurveyDAO]";

    /** 问卷列表信息 */
    public static final String  SURVEY_INFO = "quesList";

    /** 是否已经参加过问卷状态 */
    public static final String  IS_TAKE_PART = "isTakePartIn";

    /**
     * 获取列表信息详细信息
     * @param human	        用户信息
     * @param partake		参与标识
     * @param cityCode	    城市代码
     * @param startTime	    查询开始时间
     * @param endTime		查询结束时间
     * @param partakeNum	最低参与人数
     * @param orderBy	    排序类型
     * @param pageNo		当前页码
     * @param pageRecCount	每页请求记录数
     * @param extendIn		扩展参数
     * @return 问卷列表，失败时为null；第一项带有总数
     */
    @SuppressWarnings("unchecked")
    public static List<SurveyBO> getPublicSurveyList(String human, String partake,
                                                    int cityCode, String startTime,
                                                    String endTime, int partakeNum,
                                                    String orderBy, int pageNo,
                                                    int pageRecCount, String extendIn)
    {
        // Text values are appended exactly as given and ints in decimal; a null String becomes the
        // text null, because that is how StringBuilder.append writes it.
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getPublicSurveyList'/><params>");
        builder.append("<human>").append(human).append("</human>");
        builder.append("<partake>").append(partake).append("</partake>");
        builder.append("<cityCode>").append(cityCode).append("</cityCode>");
        builder.append("<startTime>").append(startTime).append("</startTime>");
        builder.append("<endTime>").append(endTime).append("</endTime>");
        builder.append("<partakeNum>").append(partakeNum).append("</partakeNum>");
        builder.append("<orderBy>").append(orderBy).append("</orderBy>");
        builder.append("<pageNo>").append(pageNo).append("</pageNo>");
        builder.append("<pageRecCount>").append(pageRecCount).append("</pageRecCount>");
        builder.append("<extendIn>").append(extendIn).append("</extendIn>");
        builder.append("</params></request>");

        // requestServer may return null, and the check below treats that the same as a non-success
        // error code.
        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(builder.toString());
        List<SurveyBO> surveyBOs = null;
        if (commonResult != null && commonResult.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
        	// isZY selects how the reply is read: through SurveyBO's map processor, or through
        	// getBoList keyed by the function name of this request.
        	if(SysConfig.isZY())
        	{
        		surveyBOs = (List<SurveyBO>)commonResult.getDataList(SurveyBO.getMapProcessor());
        	}
        	else
        	{
        		surveyBOs = (List<SurveyBO>)commonResult.getBoList("getPublicSurveyList");
        	}
            // On success the error description carries the total record count, parsed with a
            // default of 0, and only the first element stores it. For example, errorDesc "37" sets
            // count 37 on item 0, and a non-numeric value sets 0. An empty list has nowhere to
            // hold the total, so it is dropped.
            if (surveyBOs != null && surveyBOs.size() > 0)
            {
                surveyBOs.get(0).setCount(TypeConvert.parseInt(commonResult.getErrorDesc(), 0));
            }
        }
        else
        {
            // String concatenation logs the result's toString, or the text null when there was no
            // reply.
            Logger.error(TAG, "getPublicSurveyList 获取失败:"+commonResult);
        }
        return surveyBOs;
    }

    /**
     * 获取问卷详细信息
     * @param human	            用户信息
     * @param surveyID	        问卷ID
     * @param extendIn		    扩展参数
     * @return 问题列表及参与状态，失败时为null
     */
    @SuppressWarnings("unchecked")
    public static Map<String,Object> getPublicSurveyInfo(String human, int surveyID, String extendIn)
    {
        // Same request envelope as the list call, but with only the user, the survey ID and the
        // extension parameter.
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getPublicSurveyInfo'/><params>");
        builder.append("<human>").append(human).append("</human>");
        builder.append("<surveyID>").append(surveyID).append("</surveyID>");
        builder.append("<extendIn>").append(extendIn).append("</extendIn>");
        builder.append("</params></request>");

        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(builder.toString());
        Map<String,Object> infoMap = null;
        if (commonResult != null && commonResult.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
            // The map exists only on success, so callers get null for any failure and otherwise
            // read two keys, SURVEY_INFO and IS_TAKE_PART.
            infoMap = new HashMap<String, Object>();
            
            if(SysConfig.isZY())
            {
                // On this path the reply's "list" data is walked by hand: each entry is a map of
                // question fields that holds its own "items" list of option maps.
                List<SurveyQuestionBO> quesList = new ArrayList<SurveyQuestionBO>();
                List<Map> questions = (List<Map>)commonResult.getResultInfo().getData("list");
                for(Map map : questions)
                {
                	SurveyQuestionBO ques = new SurveyQuestionBO();
                	ques.setQuestionID(TypeConvert.parseInt(map.get("QID"), -1));
                	ques.setQuestionName(TypeConvert.parseString(map.get("QN"), ""));
                	ques.setQuestionType(TypeConvert.parseInt(map.get("QT"), 0));
                	ques.setQuestionOrder(TypeConvert.parseInt(map.get("QO"), 0));
                	// Options are appended in reply order; nothing here sorts them by IO.
                	List<Map> items = (List<Map>)map.get("items");
                	for(Map itemMap : items)
                	{
                		SurveyItemBO item = new SurveyItemBO();
                		item.setItemID(TypeConvert.parseInt(itemMap.get("IID"), -1));
                		item.setMediaPath(TypeConvert.parseString(itemMap.get("PIC"), ""));
                		item.setItemName(TypeConvert.parseString(itemMap.get("ITN"), ""));
                		item.setItemOrder(TypeConvert.parseInt(itemMap.get("IO"), 0));
                		item.setNum(TypeConvert.parseInt(itemMap.get("NUM"), 0));
                		item.setContent(TypeConvert.parseString(itemMap.get("IR"), ""));
        	        	ques.getItemList().add(item);
                	}
                	quesList.add(ques);
                }
                infoMap.put(SURVEY_INFO, quesList);
            }
            else
            {
                // On the other path the question list comes ready-built from the assembler for
                // getPublicSurveyInfo.
                infoMap.put(SURVEY_INFO, (List<SurveyQuestionBO>)commonResult.getBoList("getPublicSurveyInfo"));
            }
            // The participation status also travels in the error description and is parsed with a
            // default of -1. For example, "1" stores 1, and a missing or non-numeric value stores
            // -1.
            infoMap.put(IS_TAKE_PART, TypeConvert.parseInt(commonResult.getErrorDesc(), -1));
        }
        else
        {
            Logger.error(TAG, "getPublicSurveyInfo 获取失败:"+commonResult);
        }
        return infoMap;
    }
    
    /**
     * 获取问卷调查结果
     * @param human		    用户信息
     * @param questionID	问题ID
     * @param orderBy	    排序类型
     * @param pageNo		当前页码
     * @param pageRecCount	每页请求记录数
     * @param extendIn	    扩展参数
     * @return 选项列表，失败时为null
     */
    @SuppressWarnings("unchecked")
    public static List<SurveyItemBO> getPublicSurveyResult(String human, int questionID, 
                                                    String orderBy, int pageNo, 
                                                    int pageRecCount, String extendIn)
    {
        // This call has no isZY branch, so a successful reply is always read through getBoList.
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getPublicQuestionResult'/><params>");
        builder.append("<human>").append(human).append("</human>");
        builder.append("<questionID>").append(questionID).append("</questionID>");
        builder.append("<orderBy>").append(orderBy).append("</orderBy>");
        builder.append("<pageNo>").append(pageNo).append("</pageNo>");
        builder.append("<pageRecCount>").append(pageRecCount).append("</pageRecCount>");
        builder.append("<extendIn>").append(extendIn).append("</extendIn>");
        builder.append("</params></request>");

        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(builder.toString());
        List<SurveyItemBO> itemBOs = null;
        if (commonResult != null && commonResult.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
            itemBOs = (List<SurveyItemBO>)commonResult.getBoList("getPublicSurveyResult");
        }
        else
        {
            Logger.error(TAG, "getPublicSurveyResult 获取失败:"+commonResult);
        }
        return itemBOs;
    }
    
    /**
     * 提交问卷调查数据
     * @param human		用户信息
     * @param surveyID	问卷ID
     * @param itemIDs	提交的问卷选项
     * @param results	文本内容信息
     * @param remark	备注
     * @param uniqueID	唯一标识
     * @param extendIn	扩展参数
     * @return 服务端错误码，无返回时为-1
     */
    public static int reportSurveyData(String human, int surveyID, String itemIDs, 
                                        String results, String remark, String uniqueID, String extendIn)
    {
        // Of all the parameters, only results and remark go through
        // XmlHelper.ReplaceSpec2Pelrara4Xml; the others are written raw, as in the query methods.
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='surveyReport'/><params>");
        builder.append("<human>").append(human).append("</human>");
        builder.append("<surveyID>").append(surveyID).append("</surveyID>");
        builder.append("<itemIDs>").append(itemIDs).append("</itemIDs>");
        builder.append("<results>").append(XmlHelper.ReplaceSpec2Pelrara4Xml(results)).append("</results>");
        // String.valueOf turns a null remark into the text null before it reaches the helper.
        builder.append("<remark>").append(XmlHelper.ReplaceSpec2Pelrara4Xml(String.valueOf(remark))).append("</remark>");
        builder.append("<uniqueID>").append(uniqueID).append("</uniqueID>");
        builder.append("<extendIn>").append(extendIn).append("</extendIn>");
        builder.append("</params></request>");

        // The code is returned as it stands, and -1 means there was no reply. Nothing is logged
        // here, so callers decide success by comparing the code with CommonResult.CODE_SUCCESS.
        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(builder.toString());
        return commonResult != null ? commonResult.getErrorCode() : -1;
    }
}
