/*
 * Feeds a grid with XGridViewBO entries, inflating bottom_xgridview_item for each position. The
 * item's name, sub-name, drawable and background colour go into the row, and a tap anywhere on the
 * row calls the item's doClick. The list is held by reference, so getCount always reflects its
 * current size.
 */
package cn.com.pelrara.publicinspect.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.R;

import java.util.List;

public class BottomXGridViewAdapter extends BaseAdapter {
    private Activity activity;
    private BaseFragment fragment;
    private List<XGridViewBO> items;
    private LayoutInflater inflater;

    /**
     * The fragment constructor inflates through getMainActivity, while activity comes from
     * getActivity; the other constructor leaves fragment null.
     */
    public BottomXGridViewAdapter(BaseFragment baseFragment, List<XGridViewBO> aray){
        this.fragment = baseFragment;
        this.activity = baseFragment.getActivity();
        items = aray;
        inflater = LayoutInflater.from(fragment.getMainActivity());
    }
    public BottomXGridViewAdapter(Activity act, List<XGridViewBO> aray){
        this.activity = act;
        items = aray;
        inflater = LayoutInflater.from(activity);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, so callers get an Integer rather than the
        // XGridViewBO.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final XGridViewBO item = items.get(position);
        // convertView is ignored and a fresh view is inflated on every call, so the ViewHolder is
        // never stored as a tag or reused.
        View baseView = inflater.inflate(R.layout.bottom_xgridview_item, null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.rlItem = (RelativeLayout)baseView.findViewById(R.id.rl_grid_item);
        viewHolder.itemName = (TextView)baseView.findViewById(R.id.tv_item_name);
        viewHolder.image = (ImageView)baseView.findViewById(R.id.iv_item_img);
        viewHolder.subItemName = (TextView)baseView.findViewById(R.id.tv_sub_item_name);
        viewHolder.itemName.setText(item.getItemName());
        viewHolder.subItemName.setText(item.getSubItemName());
        viewHolder.image.setImageResource(item.getItemDrawable());
        // The listener captures this position's item, so each inflated view triggers its own
        // entry.
        baseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.doClick();
            }
        });
        viewHolder.rlItem.setBackgroundColor(item.getBackgroudColor());
        return baseView;
    }

    static class ViewHolder {
        RelativeLayout rlItem;
        TextView itemName;
        ImageView image;
        TextView subItemName;
    }
}
