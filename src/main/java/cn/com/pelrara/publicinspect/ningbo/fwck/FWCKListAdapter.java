/*
 * Adapts a list of strings for an AdapterView by writing the string at each position into the
 * R.id.text view of an R.layout.fwck_item row. The list is stored by reference, so later changes
 * to it appear after notifyDataSetChanged.
 */
package cn.com.pelrara.publicinspect.ningbo.fwck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.R;

import java.util.ArrayList;

public class FWCKListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> items;


    /**
     * Takes an FWCKActivity rather than any Context, and keeps it as the Context used for
     * inflating rows.
     */
    public FWCKListAdapter(FWCKActivity activity, ArrayList<String> items) {
        this.context = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot and not the string in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled view is passed in; a reused view already has
        // the layout, so only its text is rewritten.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.fwck_item, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(items.get(position));
        return convertView;
    }
}
