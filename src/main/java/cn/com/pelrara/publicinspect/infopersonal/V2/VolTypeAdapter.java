/*
 * Backs a list of selectable items described by three parallel arrays, names, keys and counts,
 * indexed by position. Each key's current status comes from the person's vol info map and is shown
 * as a suffix on the name; a second map, newStatusMap, starts as a copy of the non-empty statuses
 * and is what the check mark shows and what clicks change. After the user has toggled items, the
 * caller reads the edited choices through getNewStatusMap, while volInfoMap is only read here.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;

import java.util.HashMap;

public class VolTypeAdapter extends BaseAdapter {
    private Activity activity;
    private String[] names;
    private String[] keys;
    private String[] counts;

    /**
     * Status per key as taken from the person; read-only in this adapter and used to restore a
     * status when an item is checked again.
     */
    private HashMap<String, String> volInfoMap;
    /**
     * Edited status per key; NOTAPPLY marks an item the user unchecked.
     */
    private HashMap<String, String> newStatusMap;

    /**
     * keys and counts must be at least as long as names, since getCount uses the length of names
     * and getView indexes all three by position; p_bo must supply a non-null map.
     */
    public VolTypeAdapter(Activity activity, InfoPersonalBO p_bo, String[] names, String[] keys, String[] counts) {
        this.activity = activity;
        this.names = names;
        this.keys = keys;
        this.counts = counts;
        volInfoMap = p_bo.getVolInfoMap();
        newStatusMap = new HashMap<>();
        initNewStatusMap();
    }

    private void initNewStatusMap()
    {
        // Keys with no status or an empty one are left out, so they read as unchecked.
        for (int i = 0; i < keys.length; i++)
        {
            String curStatus = volInfoMap.get(keys[i]);
            if (curStatus == null || curStatus.equals(""))
            {
                continue;
            }
            newStatusMap.put(keys[i],curStatus);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 如果convertView的对象已经被new，说明它是高速缓存的View，可以利用，否则需要new的新的缓存视图对象
        final ViewHolder viewHodler;
        if (convertView == null) {
            convertView = LinearLayout.inflate(activity, R.layout.g_list_dir_item, null);
            viewHodler = new ViewHolder();

            viewHodler.image = (ImageView) convertView
                    .findViewById(R.id.id_dir_item_image);
            viewHodler.name = (TextView) convertView
                    .findViewById(R.id.id_dir_item_name);
            viewHodler.count = (TextView) convertView
                    .findViewById(R.id.id_dir_item_count);
            viewHodler.path = (TextView) convertView
                    .findViewById(R.id.id_dir_path);
            viewHodler.mark = (ImageView) convertView
                    .findViewById(R.id.id_mark);

            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call because convertView may be a recycled row that showed
        // another item.
        viewHodler.image.setVisibility(View.GONE);
        viewHodler.name.setVisibility(View.VISIBLE);
        viewHodler.name.setText(names[position]);
        viewHodler.count.setText(counts[position]);
        viewHodler.count.setTextColor(0xffadadad);
        viewHodler.path.setVisibility(View.GONE);

        boolean isCanSelect = canSelect(volInfoMap, keys[position]);
        if (isCanSelect == false) {
            viewHodler.mark.setClickable(false);
        } else {
            viewHodler.mark.setClickable(true);
        }

        String curStatus = volInfoMap.get(keys[position]);
        // Statuses outside the three known values leave the plain name set above.
        if (curStatus == null || curStatus.equals("") || curStatus.equals(InfoPersonalBO.STATUS_NOTAPPLY)) {
            viewHodler.mark.setImageResource(R.drawable.btn_check_off);
        } else {
            if (InfoPersonalBO.STATUS_PASS.equals(curStatus)) {
                viewHodler.name.setText(names[position] + "(审核通过)");
            } else if (InfoPersonalBO.STATUS_NOPASS.equals(curStatus)) {
                viewHodler.name.setText(names[position] + "(审核未通过)");
            } else if (InfoPersonalBO.STATUS_APPLY.equals(curStatus)) {
                viewHodler.name.setText(names[position] + "(审核中)");
            }
        }

        // The check mark follows the edited map, not the original status, so toggles survive
        // scrolling and rebinding.
        String newStatus = newStatusMap.get(keys[position]);
        if (newStatus == null || newStatus.equals("") || newStatus.equals(InfoPersonalBO.STATUS_NOTAPPLY)) {
            viewHodler.mark.setImageResource(R.drawable.btn_check_off);
        } else {
            viewHodler.mark.setImageResource(R.drawable.btn_check_on);
        }

        if (isCanSelect == true) {
            View.OnClickListener itemClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggle: an unchecked item becomes checked with its original status, or APPLY
                    // if it had none; a checked one becomes NOTAPPLY. For example a key with no
                    // status goes from null to APPLY, then NOTAPPLY, then back to APPLY, while a
                    // key stored with some status S goes from S to NOTAPPLY and back to S.
                    String status = newStatusMap.get(keys[position]);
                    if (status == null || status.equals("") || status.equals(InfoPersonalBO.STATUS_NOTAPPLY)) {
                        String statusOld = volInfoMap.get(keys[position]);
                        if (statusOld == null || statusOld.equals("")) {
                            statusOld = InfoPersonalBO.STATUS_APPLY;
                        }
                        newStatusMap.put(keys[position], statusOld);
                        viewHodler.mark.setImageResource(R.drawable.btn_check_on);
                    } else {
                        viewHodler.mark.setImageResource(R.drawable.btn_check_off);
                        newStatusMap.put(keys[position], InfoPersonalBO.STATUS_NOTAPPLY);
                    }
                }
            };

            convertView.setOnClickListener(itemClickListener);
            viewHodler.mark.setOnClickListener(itemClickListener);
        } else {
            // Clearing the listeners keeps a recycled row from carrying a toggle listener left
            // over from a selectable item.
            convertView.setOnClickListener(null);
            viewHodler.mark.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public Object getItem(int pos) {
        return names[pos];
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Only the stored value "1" locks an item; a missing key or any other value leaves it
     * selectable.
     */
    private boolean canSelect(HashMap<String, String> volInfo, String key) {
        boolean retValue = true;
        String value = volInfo.get(key);
        if (value == null) {
            return retValue;
        }
        if ("1".equals(value)) {
            retValue = false;
        }
        return retValue;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView count;
        TextView path;
        ImageView mark;
    }

    /**
     * Returns the live field rather than a copy, so later clicks keep changing the map the caller
     * holds.
     */
    public HashMap<String,String> getNewStatusMap()
    {
        return newStatusMap;
    }
}
