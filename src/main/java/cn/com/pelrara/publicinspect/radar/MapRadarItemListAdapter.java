/*
 * Lays out the radar items in rows of four cells. Each cell's views are found through IDs built
 * from a prefix and the column number, for example map_radar_item_name2. A cell shows its item's
 * name, icon, count and highlight, and cells past the end of the list are blanked. Tapping a cell
 * calls MapRadarActivity.gotoMapRadarItem with that item's index.
 */
package cn.com.pelrara.publicinspect.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.List;

/**
 * 地图雷达底部选项，每行显示4个选项
 * 
 */
public class MapRadarItemListAdapter extends BaseAdapter {
    private Context context;
    private List<MapRadarActivity. MapRadarItem> items;
    private MapRadarActivity activity;
    private final float enabledAlpha = 1F;
    private final float disabledAlpha = 0.5F;
    private final String logTag="[MapRadarItemListAdapter]";
    private final int columnCount=4;//每行显示条目数量
    public MapRadarItemListAdapter(Context context, List<MapRadarActivity. MapRadarItem> list, MapRadarActivity activity) {
	this.context = context;
	this.items = list;
	this.activity = activity;
    }

    @Override
    public int getCount() {
	// Row count is the item count divided by four, rounded up: 3 or 4 items give 1 row, 5 give 2,
	// and 0 give 0.
	return (items.size() + columnCount - 1) / columnCount;
    }

    @Override
    public Object getItem(int position) {
	return position;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    convertView = LayoutInflater.from(context).inflate(R.layout.map_radar_list_item, parent, false);
	}

	for (int i = 0; i < columnCount; i++) {
	    // Item index is row times four plus column; row 1, column 2 gives item 6.
	    final int index = position * columnCount + i;

	    // IDs are looked up by name on every bind; getIdentifier gives 0 when a name is missing.
	    int layoutId = context.getResources().getIdentifier("map_radar_item" + i, "id", context.getPackageName());

	    int txtId = context.getResources().getIdentifier("map_radar_item_name" + i, "id", context.getPackageName());

	    int itemNumID = context.getResources().getIdentifier("map_radar_item_no" + i, "id", context.getPackageName());

	    int imgId = context.getResources().getIdentifier("map_radar_item_icon" + i, "id", context.getPackageName());
	    //下轮高光图片Id
	    int imgLight = context.getResources().getIdentifier("map_radar_item_cat_light" + i, "id", context.getPackageName());
	    TextView txt = (TextView) convertView.findViewById(txtId);
	    TextView newsNumTxt = (TextView) convertView.findViewById(itemNumID);
	    ImageView img = (ImageView) convertView.findViewById(imgId);
	    ImageView imgLightView = (ImageView) convertView.findViewById(imgLight);
	    RelativeLayout layout = (RelativeLayout) convertView.findViewById(layoutId);

	    if (index < items.size()) {
		MapRadarActivity.MapRadarItem item = items.get(index);
		txt.setText(item.getItemName());
		img.setImageResource(item.getItemDrawableID());
		// A count of zero or less hides the number and disables the cell.
		updateItemCount(layout, txt, newsNumTxt, item.getItemNum());
		setImageVisible(imgLightView,items.get(index).isImgSelect());
		layout.setBackgroundResource(R.drawable.map_radar_item_bg);

		// A new listener is made on each bind so the click uses this cell's current index.
		layout.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View view) {
			activity.gotoMapRadarItem(index);
		    }
		});
		layout.setClickable(true);
	    } else {
		// Recycled rows may still show an earlier item, so every view of an empty cell is reset.
		txt.setText("");
		img.setImageDrawable(null);
		newsNumTxt.setVisibility(View.GONE);
		setImageVisible(imgLightView, false);
		// The listener replaces any left from a recycled binding, so tapping an empty cell does
		// nothing.
		layout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {}
		});
	    }
	}

	return convertView;
    }

    /**
     * 
     * 方法: setImageVisible <br>
     * 描述: 设置当前扫描结果高亮显示 <br>
     * 
     * @param imgView
     * @param cur
     */
    private void setImageVisible(ImageView imgView,boolean cur) {
	if(cur){
	    imgView.setVisibility(View.VISIBLE);
	}else{
	    imgView.setVisibility(View.GONE);
	}
    }

    /**
     * 
     * 方法: updateItemCount <br>
     * 描述: 更新数量显示，无数据时隐藏数量并禁用按钮 <br>
     * @param countLayout
     * @param txt
     * @param newsNumTxt
     * @param num
     */
    private void updateItemCount(RelativeLayout countLayout, TextView txt, TextView newsNumTxt, int num) {
	// Negative counts are treated the same as none.
	if (num <= 0) {
	    newsNumTxt.setVisibility(View.GONE);
	    setItemEnabled(countLayout, txt, newsNumTxt, false);
	    countLayout.setEnabled(false);
	} else {
	    newsNumTxt.setText("" + num);
	    newsNumTxt.setVisibility(View.VISIBLE);
	    setItemEnabled(countLayout, txt, newsNumTxt, true);
	}
    }

    private void setItemEnabled(RelativeLayout countLayout, TextView txt, TextView numTxt, boolean enable) {
	if (enable) {
	    
	    countLayout.setEnabled(true);
	} else {
	    countLayout.setEnabled(false);
	    numTxt.setVisibility(View.GONE);
	}
    }

}
