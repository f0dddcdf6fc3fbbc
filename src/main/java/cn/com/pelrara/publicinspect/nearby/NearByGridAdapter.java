/*
 * Supplies the grid cells for NearByFragment. For each position it inflates a new cell, fills in
 * the label and icon from that NearByGridBO, and makes the cell's top area clickable. A click
 * opens WebViewActivity with the item's name and url as the "webTitle" and "webUrl" extras. The
 * item list is held by reference, so the fragment's list is the one that is read.
 */
package cn.com.pelrara.publicinspect.nearby;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.classification.WebViewActivity;

import java.util.List;

public class NearByGridAdapter extends BaseAdapter{

    private final String tag="[NearByGridAdapter]";
    private BaseFragment fragment;
    private LayoutInflater inflater;
    private List<NearByFragment.NearByGridBO> items;
    
    
    
    public NearByGridAdapter(BaseFragment fragment,List<NearByFragment.NearByGridBO> items) {
        super();
        this.fragment = fragment;this.items=items;
        // The inflater comes from the fragment's main activity, so the fragment must already be
        // attached when the adapter is built.
        inflater=LayoutInflater.from(this.fragment.getMainActivity());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the NearByGridBO; callers that need the object
        // must index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener below can read this item's name and url.
        final NearByFragment.NearByGridBO item=items.get(position);
        // convertView is ignored, so every call inflates a fresh cell. The holder is only a local
        // grouping of the found views and is never stored on the view.
        View view=inflater.inflate(R.layout.near_by_grid_item, null);
        GridItemHolder holder=new GridItemHolder();
        holder.nameView=(TextView)view.findViewById(R.id.grid_item_name);
        holder.iconView=(ImageView)view.findViewById(R.id.grid_item_drawable);
        holder.itemTop=(ViewGroup)view.findViewById(R.id.grid_item_top);
        holder.nameView.setText(item.getItemName());
        holder.iconView.setImageResource(item.getItemDrawable());
        holder.itemTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The intent is built and started from the main activity rather than from the
                // fragment.
                Intent intent=new Intent(fragment.getMainActivity(),WebViewActivity.class);
                intent.putExtra("webTitle", item.getItemName());
                intent.putExtra("webUrl", item.getItemUrl());
                fragment.getMainActivity().startActivity(intent);
            }
        });
        return view;
    }
    
    static class GridItemHolder
    {
        TextView nameView;
        ImageView iconView;
        ViewGroup itemTop;
    }

}
