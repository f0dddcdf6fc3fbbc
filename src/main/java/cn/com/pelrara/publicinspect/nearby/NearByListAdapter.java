/*
 * Builds one row per MainTypeBO for NearByFragment, which calls getView directly and adds each row
 * to its LinearLayout. A row shows the type's name and icon, and the subtype names go into six
 * fixed TextViews, subtype1 to subtype6, in list order. No view is reused: each call inflates a
 * new row.
 */
package cn.com.pelrara.publicinspect.nearby;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.R;

import java.util.List;

public class NearByListAdapter extends BaseAdapter{

    private final String tag="[NearByListAdapter]";
    private BaseFragment fragment;
    private LayoutInflater inflater;
    private List<NearByFragment.MainTypeBO> items;
    
    
    
    public NearByListAdapter(BaseFragment fragment,List<NearByFragment.MainTypeBO> items) {
        super();
        this.fragment = fragment;this.items=items;
        inflater=LayoutInflater.from(this.fragment.getMainActivity());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the MainTypeBO at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearByFragment.MainTypeBO item=items.get(position);
        // There are six fixed label slots, and subtype i goes into slot i. A main type can
        // therefore carry at most six subtypes. With fewer, the unused slots keep the layout's own
        // text.
        int[] subTypeViewIds={R.id.subtype1,R.id.subtype2,R.id.subtype3,R.id.subtype4,R.id.subtype5,R.id.subtype6};
        View view=inflater.inflate(R.layout.near_by_list_item, null);
        ListItemHolder holder=new ListItemHolder();
        holder.nameView=(TextView)view.findViewById(R.id.near_by_left_name);
        holder.iconView=(ImageView)view.findViewById(R.id.near_by_left_icon);
        holder.arrowView=(ImageView)view.findViewById(R.id.near_by_left_arrow);
        holder.subTypeViews=new TextView[subTypeViewIds.length];
        for(int i=0;i<subTypeViewIds.length;i++)
        {
            holder.subTypeViews[i]=(TextView)view.findViewById(subTypeViewIds[i]);
        }
        holder.nameView.setText(item.getTypeName());
        holder.iconView.setImageResource(item.getTypeDrawable());
        List<NearByFragment.SubTypeBO> subTypes=item.getSubTypes();
        // With a null subtype list, all six slots keep the layout's text.
        if(subTypes!=null)
        {
            for(int i=0;i<subTypes.size();i++)
            {
                NearByFragment.SubTypeBO subTypeBO=subTypes.get(i);
                holder.subTypeViews[i].setText(subTypeBO.getTypeName());
            }
        }
        return view;
    }
    
    static class ListItemHolder
    {
        TextView nameView;
        ImageView iconView;
        ImageView arrowView;
        TextView[] subTypeViews;
    }

}
