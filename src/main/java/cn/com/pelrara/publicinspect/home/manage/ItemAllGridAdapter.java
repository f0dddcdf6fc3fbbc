/*
 * Supplies the cells of a grid of ItemEntry objects on the manage screen. Each cell shows an icon
 * looked up by name, a title and, in edit mode, a badge. getView reuses recycled cells through a
 * holder kept in the view's tag, then binds the entry at that position. Tapping the badge of an
 * unselected entry hands it to the activity's addItem. The list and the edit flag are set only in
 * the constructor, so a different edit state needs a new adapter.
 */
package cn.com.pelrara.publicinspect.home.manage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

/**
 * 管理页面全部功能区
 *
 */
public class ItemAllGridAdapter extends BaseAdapter {
    private HomeManageActivity activity;
    /**
     * Decides whether the badge is shown; it is only ever set by the constructor.
     */
    private boolean editMode = false;

    private List<ItemEntry> items;

    public ItemAllGridAdapter(HomeManageActivity activity, List<ItemEntry> items, boolean editMode) {
        this.activity = activity;
        this.items = items;
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridItemHolder holder;
        // A view is inflated only when there is nothing to recycle; otherwise the holder from the
        // tag saves repeated findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_home_manage_all, null);
            holder = new GridItemHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_item_cate_child_name);
            holder.deleteImage = (ImageView) view.findViewById(R.id.delete_img);
            holder.iconImage = (ImageView) view.findViewById(R.id.icon_img);
            view.setTag(holder);
        } else {
            holder = (GridItemHolder) view.getTag();
        }
        final ItemEntry item = items.get(i);
        if (editMode) {

            holder.deleteImage.setVisibility(View.VISIBLE);

            // A selected entry shows menu_select as already added, and any other entry shows
            // menu_add.
            if (item.getSelected()) {
                holder.deleteImage.setImageResource(R.drawable.menu_select);
            } else {
                holder.deleteImage.setImageResource(R.drawable.menu_add);
            }
        } else {
            holder.deleteImage.setVisibility(View.GONE);
        }

        // 当前已经添加过的Item,不能添加

        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is replaced on every bind so that it captures the entry now in this
                // cell; taps on selected entries are ignored.
                if (!item.getSelected()) {
                    activity.addItem(item);
                }
            }
        });

        // getIdentifier returns 0 when the icon name has no drawable in this package, and then
        // this bind leaves the icon view unchanged.
        int iconId = activity.getResources().getIdentifier(item.getIcon(), "drawable", activity.getPackageName());

        if (iconId != 0) {
            holder.iconImage.setImageResource(iconId);
        }

        holder.titleView.setText(item.getTitle());

        return view;
    }


    /**
     * 表格GridItem的ViewHolder
     */
    class GridItemHolder {
        /**
         * Views cached once per inflated cell and stored with setTag.
         */
        private ImageView iconImage;
        private TextView titleView;
        private ImageView deleteImage;

        private GridItemHolder() {}
    }
}
