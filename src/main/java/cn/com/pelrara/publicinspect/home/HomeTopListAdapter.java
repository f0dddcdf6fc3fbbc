/*
 * Shows a score ranking. Each row gives a one-based rank, the user's name masked to its first
 * character plus asterisks, and the current mark. setmData keeps the given list object itself,
 * with no size cap. The separate mark view is hidden, so all text goes into the name view.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

/*******************************************
 * 类说明:    首页用列表的适配器
 *******************************************/

class HomeTopListAdapter extends BaseAdapter
{
	
    protected Context context;
    private ArrayList<UserBO> userList;
    
    public ArrayList<UserBO> getmData() 
    {
		return userList;
	}
    public void setmData(ArrayList<UserBO> mData)
    {
    	// Stores the caller's list reference, not a copy; a null argument makes getCount return 0.
    	userList = mData;
	}
    public HomeTopListAdapter(Context context)
    {
    	this.context =context;
    	userList = null;
    }
    @Override
    public int getCount() 
    {
        return userList == null ? 0 : userList.size();
    }
    
    @Override
    public UserBO getItem(int index)
    {
        return index < getCount() ? userList.get(index) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
		// With no context nothing can be inflated, so no row view is returned.
		if(context == null )
			return null;
        HomeTopListItemHolder holder;
        if (convertView == null)
        {
            holder = new HomeTopListItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_paihanglist_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.home_paihang_name);
            holder.markView = (TextView) convertView.findViewById(R.id.home_paihang_mark);
            // Hidden at inflation because the score is appended to the name text instead.
            holder.markView.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HomeTopListItemHolder) convertView.getTag();
        }
            
        UserBO temp = getItem(position);
        // Names shorter than three characters show the first character and one "*", so "AB"
        // becomes "A*". Math.min keeps an empty name from throwing; it then shows just "*".
        if (temp.userName.length() < 3) 
        {
        	holder.nameView.setText("["+(position+1)+"]    "+temp.userName.substring(0, Math.min(1, temp.userName.length()))+"*        "+temp.getCurMark());
		}
        else
        {
        	// Longer names always show the first character and "**", whatever their length; for
        	// example, "ABCDE" becomes "A**".
        	holder.nameView.setText("["+(position+1)+"]    "+temp.userName.substring(0, 1)+"**      "+temp.getCurMark());		
		}
        return convertView;
    }

    class HomeTopListItemHolder
    {
        TextView nameView;
        TextView markView;
    }
}
