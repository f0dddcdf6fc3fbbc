/*
 * Serializable survey question holding an ID, a name, a type code, an order and a list of options.
 * getMapProcessor supplies a converter that builds a question from a string map. In that map the
 * question fields sit under short keys, and "items" holds a JSON array text of options that is
 * parsed into SurveyItemBO objects.
 */
package cn.com.pelrara.publicinspect.survey;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题实体
 */
@SuppressWarnings("unchecked")
public class SurveyQuestionBO implements Serializable
{
    private static final long serialVersionUID    = -3400872826380639545L;
    /** 单选 */
    public static final int    TYPE_SINGLE_SELECT = 1;
    /** 多选 */
    public static final int    TYPE_MULTI_SELECT  = 2;
    /** 文本 */
    public static final int    TYPE_CONTENT       = 3;
    /** 数目 */
    public static final int    TYPE_COUNT         = 0;
    
    private int    surveyID;// 问卷ID
    private int    questionID;// 问题ID
    private String questionName;// 问题名称
    /**
     * The type codes match the constants above: 1 is single choice, 2 is multiple choice, 3 is
     * text and 0 is count.
     */
    private int    questionType;// 问题类型,1:单选，2：多选，3：文本，0：数目
    private int    questionOrder;
    private int    isDisplay;// 是否显示
    private int    actionFlag;// 标识
    /**
     * The list is created with the object and has no setter, so parsers add options through
     * getItemList and never see null.
     */
    private ArrayList<SurveyItemBO> itemList = new ArrayList<SurveyItemBO>(); // 问题下所有选项
    /**
     * @return the questionID
     */
    public int getQuestionID()
    {
        return questionID;
    }

    /**
     * @param questionID the questionID to set
     */
    public void setQuestionID(int questionID)
    {
        this.questionID = questionID;
    }

    /**
     * @return the surveyID
     */
    public int getSurveyID()
    {
        return surveyID;
    }

    /**
     * @param surveyID the surveyID to set
     */
    public void setSurveyID(int surveyID)
    {
        this.surveyID = surveyID;
    }

    /**
     * @return the questionName
     */
    public String getQuestionName()
    {
        return questionName;
    }

    /**
     * @param questionName the questionName to set
     */
    public void setQuestionName(String questionName)
    {
        this.questionName = questionName;
    }

    /**
     * @return the questionType
     */
    public int getQuestionType()
    {
        return questionType;
    }

    /**
     * @param questionType the questionType to set
     */
    public void setQuestionType(int questionType)
    {
        this.questionType = questionType;
    }

    /**
     * @return the isDisplay
     */
    public int getIsDisplay()
    {
        return isDisplay;
    }

    /**
     * @param isDisplay the isDisplay to set
     */
    public void setIsDisplay(int isDisplay)
    {
        this.isDisplay = isDisplay;
    }


    /**
     * @return the itemList
     */
    public ArrayList<SurveyItemBO> getItemList()
    {
        return itemList;
    }
    
    public int getActionFlag()
    {
        return actionFlag;
    }

    public void setActionFlag(int actionFlag)
    {
        this.actionFlag = actionFlag;
    }

    public int getQuestionOrder() {
		return questionOrder;
	}

	public void setQuestionOrder(int questionOrder) {
		this.questionOrder = questionOrder;
	}

	/**
	 * 获取MapProcessor
	 * */
	public static IMapProcessor<SurveyQuestionBO> getMapProcessor()
	{
		// Built from the raw IMapProcessor type, so convert receives a plain Object and casts it
		// to Map before parsing.
		return new  IMapProcessor(){
			@Override
			public Object convert(Object object)
			{
				Map map = (Map)object;
				return parseQuestion(map);
			}
			
			public SurveyQuestionBO parseQuestion(Map<String,String> map)
			{
				SurveyQuestionBO bo = new SurveyQuestionBO();
				// IDs are parsed with a default of -1 and type and order with 0, while the name is
				// copied as it is, including null.
				bo.setQuestionID(TypeConvert.parseInt(map.get("QID"), -1));
				bo.setQuestionName(map.get("QN"));
				bo.setQuestionType(TypeConvert.parseInt(map.get("QT"), 0));
				bo.setQuestionOrder(TypeConvert.parseInt(map.get("QO"), 0));
				// Here the options arrive as JSON text, whereas the isZY path of the DAO reads
				// them as a nested list of maps.
				String items = map.get("items");
				
				// A missing or empty "items" value gives a question with no options.
				if(items == null || "".equals(items))
				{
					return bo;
				}
				try {
					JSONArray array = new JSONArray(items);
					
					if(array == null || array.length() <= 0)
					{
						return bo;
					}

					for(int i = 0; i < array.length(); i++)
					{
						JSONObject itemObj = array.getJSONObject(i);
						SurveyItemBO itemBo = new SurveyItemBO();
						// optInt and optString return the given defaults when a key is absent or
						// cannot be converted: -1 for IID, 0 for IO and NUM, and "" for the text
						// fields.
						itemBo.setItemID(itemObj.optInt("IID", -1));
						itemBo.setMediaPath(itemObj.optString("PIC", ""));
						itemBo.setItemName(itemObj.optString("ITN", ""));
						itemBo.setItemOrder(itemObj.optInt("IO", 0));
						itemBo.setNum(itemObj.optInt("NUM", 0));
						itemBo.setContent(itemObj.optString("IR", ""));
			        	bo.getItemList().add(itemBo);
					}
				} catch (Exception e) {
					// A parse error is printed and the question is still returned with the options
					// added so far. For example, if the third array element is not an object, the
					// first two options are kept; if the text is not a JSON array at all, no
					// options are kept.
					e.printStackTrace();
				}
				return bo;
			}
		};
	}
}
