/*
 * Holds static state for the signed-in user: the personal record, an online flag, and two
 * action-name constants. getPerson, getUserID and getUserName each query InfoPersonalDAO for the
 * current record and overwrite the cached person, so a value given to setPerson lasts only until
 * the next such call. getUserID and getUserName substitute fixed placeholders when there is no
 * record or the field is empty.
 */
package cn.com.pelrara.publicinspect.util.config;

import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;

/**
 * Name:UserConfig.java
 * 
 * <br> Description:
 * 个人用户管理配置类
 */

public class UserConfig
{
    
	public static final String SERVER_CONNECT_REERROR = "cn.com.pelrara.mobileinspector.SERVER_CONNECT_REERROR";
    public static final String SERVER_CONNECT_RESUCCESS = "cn.com.pelrara.mobileinspector.SERVER_CONNECT_RESUCCESS";
    
    /**
     * Overwritten by setPerson and by every getPerson, getUserID or getUserName call.
     */
    private static InfoPersonalBO person;
    private static boolean online;
    
    /**
     * 获取当前个人信息对象
     * 函数名称:getPerson
     * 函数描述:
     * @return 个人对象
     */
    public static InfoPersonalBO getPerson()
    {
    	InfoPersonalDAO infoPersonalDAO = new InfoPersonalDAO();
        // A fresh query runs on every call, so the result reflects the stored record, not an
        // earlier setPerson.
        person = infoPersonalDAO.queryCurinfoPersonal();
        return person;
    }

    /**
     * 置个人信息
     * 函数名称:setPerson
     * 函数描述:
     * @param person_
     *            个人信息
     */
    public static void setPerson(InfoPersonalBO person_)
    {
        person = person_;
    }
    
    public static String getUserID(){
        String userString;
        InfoPersonalDAO infoPersonalDAO = new InfoPersonalDAO();
        person = infoPersonalDAO.queryCurinfoPersonal();
        if(person==null)
        {
        	// With no record, or an empty or null phone number, the id becomes the placeholder
        	// "11111111111".
        	userString="11111111111";
        }
        else
        {
            userString = person.getTelPhone();
        	if (userString==null || userString.equals("")) 
            {
            	userString="11111111111";
            }
        }
        return userString;
    }
    
    public static String getUserName(){
        String userString;

        InfoPersonalDAO infoPersonalDAO = new InfoPersonalDAO();
        person = infoPersonalDAO.queryCurinfoPersonal();
        if(person==null)
        {
            // With no record, or an empty or null name, the name becomes "匿名".
            userString="匿名";
        }
        else
        {
            userString = person.getName();
            if (userString==null || userString.equals(""))userString="匿名";
        }
        return userString;
    }
    
    public static String getPsw(){
        return null;
    }

    /**
     * 判断当前是否在线
     * 函数名称:isOnline
     * 函数描述:
     * @return 返回在线状态标志
     */
    public static boolean isOnline()
    {
        return online;
    }

    /**
     * 设置在线状态
     * 函数名称:setOnline
     * 函数描述:
     * @param online_
     *            在线状态
     */
    public static void setOnline(boolean online_)
    {
        online = online_;
    }
}
