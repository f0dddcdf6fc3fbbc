/*
 * Turns a list of ServerBO records into rows of the server_item_list_item layout, each showing a
 * labelled name, a labelled address and one combined line of contact person, mobile number, phone
 * and service info. The list is held by reference, so after setData or after changing the caller's
 * list, notifyDataSetChanged must be called for the rows to update. Rows are recycled, with a view
 * holder kept in each row's tag so the text views are looked up only once per inflated row.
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

public class ServerItemListAdapter extends BaseAdapter
{
    private Context context;

    private List<ServerBO> items;

    public ServerItemListAdapter() {
        super();
    }

    public ServerItemListAdapter(Context context) {
        super();
        this.context = context;
    }

    public ServerItemListAdapter(Context context, List<ServerBO> items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * The item list must be set through the two-argument constructor or setData before the list
     * view asks for a count, otherwise items is null and this throws.
     */
    public int getCount() {
        return items.size();
    }

    public ServerBO getItem(final int position) {
        return items.get(position);
    }

    public void setData(List<ServerBO> items) {
        this.items = items;
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart; callers go by position instead.
     */
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder vh;
        // A new row is inflated only when there is no recycled view; a recycled view already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.server_item_list_item, null);
            vh = new ItemViewHolder();
            vh.nameView = (TextView)convertView.findViewById(R.id.name);
            vh.addressView = (TextView)convertView.findViewById(R.id.address);
            vh.contentView = (TextView)convertView.findViewById(R.id.content);
            convertView.setTag(vh);
        }
        else
        {
            vh = (ItemViewHolder)convertView.getTag();
        }
        ServerBO item = this.getItem(position);

        vh.nameView.setText("名称:" + item.getName());
        vh.addressView.setText("地址:" + item.getAddress());

        // Each of the four fields falls back to the placeholder text when it is null or empty. For
        // example, a record with no contact person and tel "123" gives the contact part with the
        // placeholder, then the mobile part, then "123" after the phone label.
        String content = "";

        content += "联系人:";

        if(item.getContactPersonName() != null && !"".equalsIgnoreCase(item.getContactPersonName()))
        {
            content += item.getContactPersonName();
        }
        else
        {
            content += "暂无";
        }

        content += "    手机号:";

        if(item.getContactPersonTel() != null && !"".equalsIgnoreCase(item.getContactPersonTel()))
        {
            content += item.getContactPersonTel();
        }
        else
        {
            content += "暂无";
        }

        content += "    电话:";

        if(item.getTel() != null && !"".equalsIgnoreCase(item.getTel()))
        {
            content += item.getTel();
        }
        else
        {
            content += "暂无";
        }

        content += "    服务信息:";

        if(item.getContent() != null && !"".equalsIgnoreCase(item.getContent()))
        {
            content += item.getContent();
        }
        else
        {
            content += "暂无";
        }

        vh.contentView.setText(content);

        return convertView;
    }

    /**
     * Holds the three text views of one inflated row so getView fills them without searching the
     * layout again.
     */
    class ItemViewHolder
    {
        TextView nameView;
        TextView addressView;
        TextView contentView;
    }

}
