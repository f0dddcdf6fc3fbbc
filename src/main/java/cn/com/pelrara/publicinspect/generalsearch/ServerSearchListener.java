/*
 * Handles a search-item click for server providers. An "all" key, in any letter case, opens
 * ServerListActivity. Any other non-empty key opens ServerSubListActivity with the item's key
 * object as its ServerTypeBO and resets ServerConstance.server_mode to 0. An empty key does
 * nothing. The context comes from the constructor or setmContext; the no-arg constructor leaves it
 * null until the setter is called.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspect.serverprovider.ServerConstance;
import cn.com.pelrara.publicinspect.serverprovider.ServerListActivity;
import cn.com.pelrara.publicinspect.serverprovider.ServerSubListActivity;
import cn.com.pelrara.publicinspect.serverprovider.ServerTypeBO;

public class ServerSearchListener implements GeneralSearchFragment.ISeachClick
{
    public Context getmContext()
    {
        return context;
    }

    public void setmContext(Context context)
    {
        this.context = context;
    }

    private Context context;

    public ServerSearchListener(Context context)
    {
        super();
        this.context = context;
    }
    
    public ServerSearchListener()
    {
        super();

    }

    @Override
    public void onSearch(GeneralSearchFragment.SearchItem data)
    {
        Intent i;
        if (!data.getSkey().equals(""))
        {
            if (!data.getSkey().equalsIgnoreCase("all"))
            {
                // Casting assumes that any key other than "all" carries a ServerTypeBO object; any
                // other type throws ClassCastException.
                ServerTypeBO type = (ServerTypeBO) data.getKey();
                 i = new Intent(context, ServerSubListActivity.class);
                // 传递ServerType对象
                i.putExtra("ServerTypeBO", type);
                ServerConstance.server_mode = 0;
                
            }
            else
            {
                i = new Intent(context, ServerListActivity.class);
                
            }
            context.startActivity(i);
        }
        
    }

}
