/*
 * Binds UnitBO rows to tel_list_item views showing the name, the address after a "地址：" prefix, and
 * the phone number. Row views are reused through a ViewHolder kept in each view's tag. setData
 * stores the caller's list reference, so later changes to that list appear after
 * notifyDataSetChanged. getCount reads data directly, so data must be set before the list asks for
 * rows.
 */
package cn.com.pelrara.publicinspect.unittellist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

public class UnitListAdapter extends BaseAdapter {
    private Context context;
    private List<UnitBO> data;
    
    /**
     * Leaves context and data null. The list must not use this adapter until data and context are
     * provided.
     */
    public UnitListAdapter() {}
    
    public UnitListAdapter(Context context) {
        super();
        this.context = context;
    }
    
    public UnitListAdapter(Context context, List<UnitBO> data) {
        super();
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UnitBO getItem(int position) {
        return data.get(position);
    }
    
    /**
     * Stores the reference only. The caller still has to call notifyDataSetChanged.
     */
    public void setData(List<UnitBO> data) {
        this.data = data;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null ;
        if (convertView == null) {
            // Inflated with no parent; the ListView attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.tel_list_item, null);
            holder = new ViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.name);
            holder.addressText = (TextView)convertView.findViewById(R.id.address);
            holder.telText = (TextView)convertView.findViewById(R.id.tel);
            // The holder is kept in the tag so a recycled view skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }	
        
        UnitBO unit = getItem(position);
        holder.nameText.setText(unit.getName());
        holder.addressText.setText("地址："+unit.getAddress());
        holder.telText.setText(unit.getTel());
        
        return convertView;
    }
    
    /**
     * A non-static inner class holding the three text views of one row.
     */
    class ViewHolder{
        TextView nameText;
        TextView addressText;
        TextView telText;
    }
}
