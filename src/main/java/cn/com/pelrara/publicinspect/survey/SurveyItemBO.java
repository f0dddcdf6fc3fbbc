package cn.com.pelrara.publicinspect.survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问卷选项
 */
public class SurveyItemBO implements Serializable
{
    /**
     * A fixed ID keeps serialized instances readable across builds. Changing it breaks reading
     * instances that were stored earlier.
     */
    private static final long serialVersionUID = 7732703522494355487L;

    private int    surveyID;// 问卷ID
    private int    questionID;// 问题ID
    private int    itemID;// 选项ID
    private String itemName;// 选项名称
    private int    itemOrder;// 选项显示顺序
    /**
     * Filled from the NUM field of the survey info reply.
     */
    private int    num;// 数量
    /**
     * Selection state as an int flag, 0 until set.
     */
    private int    isChoosed = 0;//是否选中 
    /**
     * Starts as "" rather than null. The map and JSON parsers also default IR to "", while the SAX
     * parser stores the text as read.
     */
    private String content = "";//文本内容信息
    /**
     * Null until set. The map and JSON parsers default PIC to "".
     */
    private String mediaPath;
    /**
     * Starts empty and never null unless a setter passes null.
     */
    private List<SurveyResultBO> resultList = new ArrayList<SurveyResultBO>();

    /**
     * @return the itemID
     */
    public int getItemID()
    {
        return itemID;
    }

    /**
     * @param itemID the itemID to set
     */
    public void setItemID(int itemID)
    {
        this.itemID = itemID;
    }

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
     * @return the itemName
     */
    public String getItemName()
    {
        return itemName;
    }

    /**
     * @param itemName the itemName to set
     */
    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    /**
     * @return the itemOrder
     */
    public int getItemOrder()
    {
        return itemOrder;
    }

    /**
     * @param itemOrder the itemOrder to set
     */
    public void setItemOrder(int itemOrder)
    {
        this.itemOrder = itemOrder;
    }

    /**
     * @return the num
     */
    public int getNum()
    {
        return num;
    }

    /**
     * @param num the num to set
     */
    public void setNum(int num)
    {
        this.num = num;
    }

    /**
     * @return the isChoosed
     */
    public int getIsChoosed()
    {
        return isChoosed;
    }

    /**
     * @param isChoosed the isChoosed to set
     */
    public void setIsChoosed(int isChoosed)
    {
        this.isChoosed = isChoosed;
    }

    /**
     * @return the content
     */
    public String getContent()
    {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * @return the mediaPath
     */
    public String getMediaPath()
    {
        return mediaPath;
    }

    /**
     * @param mediaPath the mediaPath to set
     */
    public void setMediaPath(String mediaPath)
    {
        this.mediaPath = mediaPath;
    }

    /**
     * @return the resultList
     */
    public List<SurveyResultBO> getResultList()
    {
        // Returns the live list, so changes made through it change this item.
        return resultList;
    }

    /**
     * @param resultList the resultList to set
     */
    public void setResultList(List<SurveyResultBO> resultList)
    {
        // Stores the caller's list reference without copying it.
        this.resultList = resultList;
    }
}
