/*
 * Checks whether one configured server accepts a TCP connection and reports the outcome as a map
 * of text entries. The constructor flag picks which configured address is tested. doTest records
 * the target and the address, splits the address into host and port, and tries a socket connection
 * with a 3000 ms timeout, then sets the status entry from the result. A null or empty address is
 * reported without any connection attempt.
 */
package cn.com.pelrara.publicinspect.selftest;

import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * 服务器访问测试
 */
public class ServiceTestor extends Testor
{
    /**
     * Cleared by testConnection when the connection fails; doTest reads it right after to choose
     * the status entry.
     */
    private boolean healthy = true;
    private HashMap<String,String> serviceTestorResult = new HashMap<String,String>();       //服务器节点信息
    private int serviceTime = 3000;     //超时时间
    boolean pelrara = false;  //用于区分是egova还是本地服务器

    /**
     * true checks SysConfig.pelraraURL; false checks SysConfig.serverURL.
     */
    public ServiceTestor(boolean pelrara)
    {
        this.pelrara = pelrara;
    }

    /**
     * 服务器测试
     */
    @Override
    public HashMap<String,String> doTest()
    {
        String urlStr = SysConfig.pelraraURL;
        if (pelrara)
        {
            serviceTestorResult.put("检测对象", "Egova服务器");
        }
        else
        {
            urlStr = SysConfig.serverURL;
            serviceTestorResult.put("检测对象", "地方服务器");
        }

        serviceTestorResult.put("服务器地址", urlStr);
        
        if (null == urlStr || "".equals(urlStr))
        {
            serviceTestorResult.put("状态", "异常");
            serviceTestorResult.put("服务器连接", "地址错误");
            return serviceTestorResult;
        }
        else
        {
            String[] params = parseUrl(urlStr);
            String host = params[0];
            String port = params[1];
            testConnection(host, port);
            if(healthy)
            {
                serviceTestorResult.put("状态", "正常");
            }
            else
            {
                serviceTestorResult.put("状态", "异常");
            }
        }
        return serviceTestorResult;
    }
    
    private void testConnection(String host, String port)
    {
        int iPort = 80;
        
        try
        {
            // A port that is not a number, such as "abc" or an empty string, falls back to 80.
            iPort = new Integer(port);
            
        }catch(Exception e)
        {
            iPort = new Integer("80");
        }
        
        Socket connect = new Socket();
        try
        {   
            connect.connect(new InetSocketAddress(host, iPort), serviceTime);
            connect.close();
            
            serviceTestorResult.put("服务器连接", "正常");
        }catch(UnknownHostException e)
        {
            // UnknownHostException must be caught before IOException because it is a subclass of
            // it; this branch marks a host that could not be resolved.
            healthy = false;
            serviceTestorResult.put("服务器连接", "无法解析服务器地址");
        }catch(IOException ioe)
        {
            healthy = false;
            serviceTestorResult.put("服务器连接", "IO错误");
        }finally
        {
            // The socket is closed again in finally so it is released when connect fails; closing
            // an already closed socket has no effect.
            try
            {
                connect.close();
            }catch(IOException e)
            {
            }
        }
    }

    private String[] parseUrl(String urlStr)
    {
        String[] result = new String[2];
        
        String host = urlStr.toLowerCase().replace("http://", "");
        
        int loc = host.indexOf("/");
        if(-1 != loc)
        {
            host = host.substring(0, loc);
        }
        
        loc = host.indexOf(":");
        if(-1 != loc)
        {
            result[0] = host.substring(0, loc);
            result[1] = host.substring(loc+1, host.length());
        }
        else
        {
            result[0] = host;
            result[1] = "80";
        }
        
        return result;
    }
}
