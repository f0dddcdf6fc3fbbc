/*
 * Turns a list of ServerTypeBO into rows of server_type_list_item that show a single name: the
 * main type name when the type ID is 0, otherwise the sub-type name. The list is held by
 * reference, so changes the caller makes show up after notifyDataSetChanged, and rows are recycled
 * through a holder kept in the view tag.
 */
package cn.com.pelrara.publicinspect.serverprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

public class ServerTypeListAdapter extends BaseAdapter
{
    private Context context;

    private List<ServerTypeBO> types;

    public ServerTypeListAdapter() {
        super();
    }

    public ServerTypeListAdapter(Context context) {
        super();
        this.context = context;
    }

    public ServerTypeListAdapter(Context context, List<ServerTypeBO> types) {
        super();
        this.context = context;
        this.types = types;
    }

    /**
     * The list must be given through the two-argument constructor or setData first, otherwise
     * types is null and this throws.
     */
    public int getCount() {
        return types.size();
    }

    public ServerTypeBO getItem(final int position) {
        return types.get(position);
    }

    public void setData(List<ServerTypeBO> types) {
        this.types = types;
    }

    /**
     * Every row reports id 0, so callers such as the activities' click handlers work from position
     * instead.
     */
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeViewHolder vh;
        // A row is inflated only when there is none to reuse; a reused row brings its holder in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.server_type_list_item, null);
            vh = new TypeViewHolder();
            vh.nameView = (TextView)convertView.findViewById(R.id.name);
            vh.addressView = (TextView)convertView.findViewById(R.id.address);
            vh.telView = (TextView)convertView.findViewById(R.id.tel);
            convertView.setTag(vh);
        }
        else
        {
            vh = (TypeViewHolder)convertView.getTag();
        }
        ServerTypeBO type = this.getItem(position);

        // For example, a type with type ID 0 shows its main type name, and one with type ID 3
        // shows its sub-type name.
        if(type.getTypeID() == 0)
        {
            vh.nameView.setText(type.getMainTypeName());
        }
        else
        {
            vh.nameView.setText(type.getSubTypeName());
        }


        return convertView;
    }

    /**
     * Only nameView is filled in getView; the address and tel views are looked up but keep
     * whatever text the layout gives them.
     */
    class TypeViewHolder
    {
        TextView nameView;
        TextView addressView;
        TextView telView;
    }

}
