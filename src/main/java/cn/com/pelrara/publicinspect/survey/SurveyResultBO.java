/*
 * Holds one respondent's answer to a survey option as a serializable record: who answered, whether
 * the option was selected, a count, free text and the answer time. Only count, content and
 * createTime can be read back through getters.
 */
package cn.com.pelrara.publicinspect.survey;

import java.io.Serializable;

/**
 * 问卷选项的一条答卷结果
 */
public class SurveyResultBO implements Serializable
{
    /**
     * Must stay unchanged, or results serialized earlier can no longer be deserialized.
     */
    private static final long serialVersionUID = 3560125581375402817L;

    private int    resultID;// 结果ID
    private String human;// 答卷人（手机号）
    private int    isSelected;// 是否选中
    private int    count;// 数量
    private String content;// 文本内容
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String createTime;// 答卷时间

    public void setResultID(int resultID)
    {
        this.resultID = resultID;
    }

    public void setHuman(String human)
    {
        this.human = human;
    }

    public void setIsSelected(int isSelected)
    {
        this.isSelected = isSelected;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }
}
