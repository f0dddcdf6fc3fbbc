/*
 * Sends a password-change request to the server and turns its numeric reply code into a Hashtable
 * that the password screen reads. getUpdateResult builds an XML request, sends it through
 * DataAccessFacade, and passes the CommonResult to buildResult. buildResult fills KEY_PASS,
 * KEY_CODE and KEY_REASON according to which code came back.
 */
package cn.com.pelrara.publicinspect.util.config;

import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.Hashtable;

/**
 * Name:UpdatePasswordDAO.java
 * 
 * <br> Description:
 * 修改密码数据交互类
 */

public class UpdatePasswordDAO
{
    public static final String KEY_PASS = "iSuccess";
    public static final String KEY_CODE = "nCode";
    public static final String KEY_REASON = "strReason";
    public static final int ERR_CODE_OLD_PASSWORD = 1;
    public static final int ERR_CODE_UPDATE_FAIL = 2;
    public static final int ERR_CODE_OTHER = -1;
    private Hashtable result;

    /**
     * 与服务器交互，返回处理结果 函数名称:getUpdateResult 函数描述:
     * 
     * @param id
     *            用户id
     * @param oldPwd
     *            旧密码
     * @param newPwd
     *            新密码
     * @return 服务器反馈的信息,内含成功或失败的信息
     */
    public Hashtable getUpdateResult(int id,String oldPwd,String newPwd){
    	// The user id is inserted as a plain number. Both passwords go through escapeXml so that
    	// characters such as < or & cannot alter the element structure.
    	String reqURL ="<?xml version='1.0' encoding='gb2312'?>"+
						"<request>"+
						"<function name='updatHumanPassword'/>"+
						"<params>"+
						"<userID>"+id+"</userID>"+
						"<userPasswordOld>"+escapeXml(oldPwd)+"</userPasswordOld>"+
						"<userPasswordNew>"+escapeXml(newPwd)+"</userPasswordNew>"+
						"</params></request>";
    	
        CommonResult uResult = DataAccessFacade.getInstance().requestServer(reqURL);
        // If the server call yields null, the result field keeps whatever the previous call on
        // this instance stored, which is null on a fresh instance.
        if (uResult != null)
        {
            result = buildResult(uResult);
        }
        return result;
    }

    /**
     * 转义XML特殊字符,防止破坏请求结构
     */
    private static String escapeXml(String text)
    {
        if (text == null)
        {
            return null;
        }
        // The & is replaced first, so the ampersands added by the later replacements are not
        // escaped again. For example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * 根据网络访问的返回结果组装HashTable 函数名称:buildResult 函数描述:
     * 
     * @param uResult
     *            网络访问的返回结果
     * @return 组装好的结果
     */
    private Hashtable buildResult(CommonResult uResult)
    {
        Hashtable h = new Hashtable();
        // -999: 网络连接错误
        if (uResult.getErrorCode() == CommonResult.CODE_NET_ERROR)
        {
            h.put(KEY_PASS, false);
			h.put(KEY_CODE, CommonResult.CODE_NET_ERROR);
			h.put(KEY_REASON, "网络连接错误,请检查手机数据连接是否有误.");
        }
        // This is not chained to the network check: a network error also enters the else branch,
        // matches none of 1, 2 or -1, and keeps the entries set above. Any other unlisted code
        // yields an empty table with no KEY_PASS.
        if (uResult.getErrorCode() == CommonResult.CODE_SUCCESS)
        {
            h.put(KEY_PASS, true);
            h.put(KEY_CODE, CommonResult.CODE_SUCCESS);
        }
        else
        {
            if (uResult.getErrorCode() == ERR_CODE_OLD_PASSWORD)
            {
                h.put(KEY_PASS, false);
                h.put(KEY_CODE, ERR_CODE_OLD_PASSWORD);
                h.put(KEY_REASON,"旧密码输入错误，请重新核对旧密码再次输入.");
            }
            else if (uResult.getErrorCode() == ERR_CODE_UPDATE_FAIL)
            {
                h.put(KEY_PASS, false);
                h.put(KEY_CODE, ERR_CODE_UPDATE_FAIL);
                h.put(KEY_REASON, "数据库更新密码失败.");
            }
            else if (uResult.getErrorCode() == ERR_CODE_OTHER)
            {
                h.put(KEY_PASS, false);
                h.put(KEY_CODE, ERR_CODE_OTHER);
                h.put(KEY_REASON, "其它错误,请联系管理员之后重新修改密码.");
            }
        }
        return h;
    }
}
