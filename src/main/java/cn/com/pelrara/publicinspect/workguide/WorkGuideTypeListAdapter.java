/*
 * Adapts a list of WorkGuideTypeBO to the rows of the work-guide type lists. A row layout is
 * inflated only when no view is given to reuse, and its text views are cached in a ViewHolder tag.
 * Each row shows the main type name when the type ID is 0 and the sub type name otherwise.
 */
package cn.com.pelrara.publicinspect.workguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

/**
 * 工作指南类型数据的ListAdapter
 */
public class WorkGuideTypeListAdapter extends BaseAdapter 
{

    private Context context;
    private List<WorkGuideTypeBO> data;

    public WorkGuideTypeListAdapter()
    {
    }

    public WorkGuideTypeListAdapter(Context context)
    {
        this.context = context;
    }

    public WorkGuideTypeListAdapter(Context context, List<WorkGuideTypeBO> data)
    {
        this.context = context;
        this.data = data;
    }

    public int getCount()
    {
        // data must be set, through the three-argument constructor or setData, before the list
        // asks for a count.
        return data.size();
    }

    public WorkGuideTypeBO getItem(int position)
    {
        return data.get(position);
    }
    
    public void setData(List<WorkGuideTypeBO> items)
    {
        // Stores the caller's list object itself, so changes to that list show up after
        // notifyDataSetChanged.
        this.data = items;
    }

    public long getItemId(int position)
    {
        // Every row reports id 0, so the click handlers in this package work from positions
        // instead.
        return 0;
    }

    public View getView(int position, View layoutView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A null view means a new row: it is inflated and tagged with a holder. A reused row gets
        // its holder back from the tag.
        if (layoutView == null)
        {
            layoutView = LayoutInflater.from(context).inflate(R.layout.workguide_type_list_item, null);

            holder = new ViewHolder();
            holder.nameView = (TextView) layoutView.findViewById(R.id.name);
            holder.addressView = (TextView) layoutView.findViewById(R.id.address);
            holder.telView = (TextView) layoutView.findViewById(R.id.tel);
            layoutView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) layoutView.getTag();
        }

        WorkGuideTypeBO type=getItem(position);
        // For example, an entry with type ID 0 shows its main type name, and an entry with type ID
        // 3 shows its sub type name.
        if (type.getTypeID() == 0)
            holder.nameView.setText(type.getMainTypeName());
        else
            holder.nameView.setText(type.getSubTypeName());
        return layoutView;
    }
    class ViewHolder
    {
        TextView nameView;
        TextView addressView;
        TextView telView;
    }
}
