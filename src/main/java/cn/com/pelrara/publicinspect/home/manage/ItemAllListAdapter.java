/*
 * Drives an expandable list in which each group is a top-level ItemEntry shown as a header. Each
 * group's single child is a four-column grid of that entry's children, built with
 * ItemAllGridAdapter. startEdit and endEdit flip a shared edit flag and refresh the list, so
 * headers and newly built grids pick up the flag. Taps on grid cells come back to this adapter as
 * the grid's listener and are forwarded as ItemEntry to the registered OnItemClickListener. Add
 * badges on grid cells, and on the header whose title matches one fixed string, pass unselected
 * entries to the activity's addItem.
 */
package cn.com.pelrara.publicinspect.home.manage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

public class ItemAllListAdapter extends BaseExpandableListAdapter implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private HomeManageActivity activity;

    // 提供数据源的对象
    private List<ItemEntry> groups;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    /**
     * Defaults to false; it is read by getGroupView and copied into each new grid adapter in
     * getChildView.
     */
    private boolean editMode;
    private OnItemClickListener groupClickListener;

    public ItemAllListAdapter(HomeManageActivity activity, List<ItemEntry> groups) {
        this.activity = activity;
        this.groups = groups;
        inflater = LayoutInflater.from(activity);
    }


    /**
     * notifyDataSetChanged makes the list rebind its headers and call getChildView again, which
     * builds grids that carry the new flag.
     */
    public void startEdit() {
        editMode = true;
        notifyDataSetChanged();
    }

    public void endEdit() {
        editMode = false;
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return editMode;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.more_list_item_section_header, null);
            holder = new GroupHeaderHolder();
            holder.addImage = (ImageView) convertView
                    .findViewById(R.id.more_list_header_add);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.more_list_header_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupHeaderHolder) convertView.getTag();
        }

        // entry and item below are the same group object, fetched twice.
        ItemEntry entry = groups.get(groupPosition);
        holder.titleView.setText(entry.getTitle());

        final ItemEntry item = groups.get(groupPosition);

        //只有便民服务可以添加项目
        if (TextUtils.equals(item.getTitle(), "\u4fbf\u6c11\u670d\u52a1")) {
            if (editMode) {
                holder.addImage.setVisibility(View.VISIBLE);
                if (item.getSelected()) {
                    holder.addImage.setImageResource(R.drawable.menu_select);
                } else {
                    holder.addImage.setImageResource(R.drawable.menu_add);
                }
            } else {
                holder.addImage.setVisibility(View.GONE);
            }

            holder.addImage.setVisibility((editMode) ? View.VISIBLE : View.GONE);
            // The listener captures this group's entry, and a tap adds it only while it is
            // unselected.
            holder.addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!item.getSelected()) {
                        activity.addItem(item);
                    }
                }
            });
        } else {
            holder.addImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the grid holding all of its children, even when the
        // children list is empty.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole children list rather than a single entry, matching the single grid
        // child.
        return groups.get(groupPosition).getChildren();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call builds a fresh grid and grid adapter that reflect
        // the current editMode.
        AllGridView gridGroup = new AllGridView(activity, null);
        gridGroup.setBackgroundColor(activity.getResources().getColor(
                R.color.white));
        gridGroup.setGravity(Gravity.CENTER);
        // Colour shown behind a cell while it is pressed.
        gridGroup.setSelector(new ColorDrawable(Color.parseColor("#dadada")));
        gridGroup.setNumColumns(4);
        gridGroup.setGravity(Gravity.CENTER);
        gridGroup.setAdapter(new ItemAllGridAdapter(activity,
                groups.get(groupPosition).getChildren(), editMode));

        // This adapter receives cell clicks for every grid it builds.
        gridGroup.setOnItemClickListener(this);
        gridGroup.setOnItemLongClickListener(this);
        return gridGroup;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                   int i, long l) {

        // Reports the long press as not handled.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                            long l) {
        if (null != itemClickListener) {
            // getItemAtPosition returns the grid adapter's getItem, which is the ItemEntry from
            // the children list, so the cast holds.
            itemClickListener.onClick((ItemEntry) adapterView.getItemAtPosition(i));
        }
    }


    public void setOnItemClickListener(
            OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnGroupClickListener(
            OnItemClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    /**
     * Callback that receives the entry behind a tapped grid cell.
     */
    public interface OnItemClickListener {
        void onClick(ItemEntry entry);
    }

    class GroupHeaderHolder {
        TextView titleView;
        ImageView addImage;

        private GroupHeaderHolder() {}
    }


}
