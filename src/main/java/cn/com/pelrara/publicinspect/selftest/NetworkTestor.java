/*
 * Self-test that reports whether a network is connected, its type and subtype, and whether the
 * host of the configured server address resolves. doTest returns the row map with "状态" set to 异常
 * when there is no connection or the name lookup fails, and to 正常 otherwise.
 */
package cn.com.pelrara.publicinspect.selftest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络检测: whether the phone has a connected network and of which kind, and whether the host of
 * the current server address resolves over it. The servers themselves are checked by
 * ServiceTestor.
 */
public class NetworkTestor extends Testor
{
    private Context context;

    public NetworkTestor(Context context)
    {
        this.context = context;
    }

    @Override
    public HashMap<String, String> doTest()
    {
        HashMap<String, String> result = new HashMap<String, String>();
        result.put("检测对象", "网络");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as not
        // connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            result.put("网络连接", "未连接");
            result.put("状态", "异常");
            return result;
        }
        String type = info.getTypeName();
        // The subtype is appended only when it is non-empty: type MOBILE with subtype LTE gives
        // "MOBILE(LTE)".
        if (info.getSubtypeName() != null && !"".equals(info.getSubtypeName()))
        {
            type += "(" + info.getSubtypeName() + ")";
        }
        result.put("网络类型", type);
        result.put("网络连接", "已连接");
        String url = SysConfig.getServerURL();
        try
        {
            // Only the name lookup is done and no connection is opened; a malformed or null
            // address or an unknown host all land in the catch below.
            InetAddress.getByName(new URL(url).getHost());
            result.put("域名解析", "正常");
            result.put("状态", "正常");
        }
        catch (Exception e)
        {
            result.put("域名解析", "无法解析服务器地址");
            result.put("状态", "异常");
        }
        return result;
    }
}
