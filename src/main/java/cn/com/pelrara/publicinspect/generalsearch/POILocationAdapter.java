/*
 * List adapter that shows Baidu MKPoiInfo results as rows, each with a name and an address.
 * getView reuses recycled rows through a ViewHolder stored as the view's tag, so the two
 * findViewById lookups run only when a row is first inflated. The backing list is held by
 * reference and can be replaced with setmData, which does not call notifyDataSetChanged.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.List;

public class POILocationAdapter extends BaseAdapter
{

    /**
     * Caches a row's two TextViews so that recycled rows skip the view lookup.
     */
    class ViewHolder {

        TextView nameView;
        TextView addressView;
    }

    private List<MKPoiInfo> poiList;
    protected Context context;

    public POILocationAdapter(Context context, List<MKPoiInfo> list) {
        this.context = context;
        this.poiList = list;
    }

    public int getCount() {
        // The count comes straight from the held list, so the list passed in must not be null.
        return poiList.size();
    }

    public MKPoiInfo getItem(int position) {
        return poiList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated with a null parent, so the root layout params of the row layout
            // are not resolved against the list.
            convertView = LayoutInflater.from(this.context)
                    .inflate(R.layout.choose_locationlistview_item, null);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.choose_location_item_name);
            holder.addressView = (TextView) convertView.findViewById(R.id.choose_location_item_address);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder that was set as its tag when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        MKPoiInfo data = getItem(position);
        System.out.println("-------------------------");
        System.out.println(data.ePoiType);

        holder.nameView.setText(data.name);
        holder.addressView.setText(data.address);
        return convertView;
    }

    public List<MKPoiInfo> getmData() {
        return poiList;
    }

    public void setmData(List<MKPoiInfo> poiList) {
        this.poiList = poiList;
    }
}
