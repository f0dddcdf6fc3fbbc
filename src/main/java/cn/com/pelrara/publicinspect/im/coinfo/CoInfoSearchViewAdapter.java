/*
 * Feeds a ListView with coordinate-info rows one page at a time. The constructor counts pages of
 * MAX_SHOW_NUM entries and loads the first page, and each showMore call loads the next page and
 * notifies the list. While pages remain, the last element of items is drawn as a "查看更多" row
 * instead of as data; the next page removes it before appending, so that entry comes back as a
 * real row. getView builds each data row from a HashMap<String, String>, and isEnd tells a click
 * handler whether a position is the "more" row.
 */
package cn.com.pelrara.publicinspect.im.coinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.im.basetlibrary.util.TypeConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig.COINFO_KEY_CONTENT;
import static cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig.COINFO_KEY_NAME;
import static cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig.COINFO_KEY_X;
import static cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig.COINFO_KEY_Y;

public class CoInfoSearchViewAdapter extends BaseAdapter {
    private static final String logTag = CoInfoSearchViewAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater inflater;

    /**
     * Full source list, kept by reference; items holds the prefix of it that is currently shown.
     */
    private List<Object> dataList;
    private List<Object> items = new ArrayList<Object>();

    /**
     * Counts pages already loaded; loadNextPage only increments it while it is below pageCount, so
     * it never passes pageCount.
     */
    private int pageIndex = 0;
    private boolean reachedEnd = false;
    private int pageCount = 0;
    public static final int MAX_SHOW_NUM = 5;

    public CoInfoSearchViewAdapter(Context context, List<Object> list) {
        this.context = context;
        this.dataList = list;
        this.inflater = LayoutInflater.from(context);

        // Rounds up, e.g. 12 entries give ceil(2.4) = 3 pages. An empty list gives 0 pages, so the
        // first load only sets reachedEnd and items stays empty.
        pageCount = (int) Math.ceil(dataList.size() / (double) MAX_SHOW_NUM);
        loadNextPage();
    }

    private void loadNextPage() {
        if (pageIndex >= pageCount) {
            reachedEnd = true;
        } else {
            // 去掉“查看更多”的条目
            if (items.size() > 0) {
                items.remove(items.size() - 1);
            }

            // 添加新的数据条目
            int end = (pageIndex + 1) * MAX_SHOW_NUM;
            // The <= bound takes one index past the page, e.g. page 0 of 12 takes indices 0..5.
            // Index 5 becomes the "more" row, and the next page starts again at 5 after removing
            // it. On the last page the size bound stops the loop, e.g. page 2 of 12 takes only 10
            // and 11.
            for (int i = pageIndex * MAX_SHOW_NUM; i <= end && i < dataList.size(); i++) {
                items.add(dataList.get(i));
            }
            pageIndex++;
            // With 5 entries there is one page and no "more" row; with 6 entries there are two
            // pages and the first page ends with a "more" row.
            if (pageIndex >= pageCount) {
                reachedEnd = true;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public boolean isEnd(int position){
        // Once every page is loaded there is no "more" row, so no position qualifies.
        if(reachedEnd){
            return false;
        }

        if(pageIndex > pageCount) return false;

        // Mirrors the test in getView, so a click is treated as "more" exactly where that row is
        // drawn.
        if(position != items.size() - 1){
            return false;
        }

        return true;
    }

    public void showMore(){
        loadNextPage();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ItemHolder {
        public TextView name;
        public TextView icon;
        public TextView desc;
        public TextView distance;
    }

    private View createItemView(HashMap<String, String> item) {
        ItemHolder holder = new ItemHolder();

        View coinfoItemView = inflater.inflate(R.layout.im_chatting_item_msg_listview_item, null);

        holder.name = (TextView) coinfoItemView.findViewById(R.id.item_name);
        holder.icon = (TextView) coinfoItemView.findViewById(R.id.item_icon);
        holder.desc = (TextView) coinfoItemView.findViewById(R.id.item_desc);
        holder.distance = (TextView) coinfoItemView.findViewById(R.id.item_distence);

        holder.name.setText(item.get(COINFO_KEY_NAME));
        // The number is the 1-based index found by equals, so two maps with equal entries both get
        // the first one's number.
        holder.icon.setText((items.indexOf(item) + 1) + "");
        holder.desc.setText(item.get(COINFO_KEY_CONTENT));
        holder.distance.setText(getDistence(item.get(COINFO_KEY_X), item.get(COINFO_KEY_Y)));

        coinfoItemView.setTag(holder);
        return coinfoItemView;
    }

    public String getDistence(String x, String y) {
        // 参照点坐标
        double lon0 = 0.0;
        double lat0 = 0.0;

        double lon = TypeConvert.parseDouble(x, 0.0);
        double lat = TypeConvert.parseDouble(y, 0.0);

        // Straight-line distance from the origin in the raw coordinate units, truncated to int.
        // For example, x=300 and y=400 give 500 and "距离500米", while x=3000 and y=4000 give 5000
        // and "距离5公里", because the kilometre branch uses integer division.
        int d = (int) Math.sqrt((lon - lon0) * (lon - lon0) + (lat - lat0) * (lat - lat0));

        if (d >= 1000) {
            return "距离" +  d / 1000 + "公里";
        } else {
            return "距离" +  d + "米";
        }
    }

    // “查看更多”条目
    private View createMoreView() {
        ItemHolder holder = new ItemHolder();

        View coinfoItemView = inflater.inflate(R.layout.im_chatting_item_msg_listview_item, null);

        holder.name = (TextView) coinfoItemView.findViewById(R.id.item_morename);
        // Counts entries not yet shown as data. For example, 12 entries with items 0..5 give 12 -
        // 6 + 1 = 7, because the "more" row itself stands for an entry that is still hidden.
        holder.name.setText("查看更多 (" + (dataList.size() - items.size() + 1) + ")");

        // Same layout as a data row: the info part is hidden and the more part is shown.
        coinfoItemView.findViewById(R.id.item_info).setVisibility(View.GONE);
        coinfoItemView.findViewById(R.id.item_more).setVisibility(View.VISIBLE);
        coinfoItemView.setTag(holder);
        return coinfoItemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View coinfoItemView = convertView;

        //如果没有加载全部
        if (!reachedEnd && position == items.size() - 1) {
            coinfoItemView = createMoreView();
        } else {
            // 默认的信息页面
            Object item = getItem(position);
            if (item instanceof HashMap<?, ?>) {
                try {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) item;
                    coinfoItemView = createItemView(map);
                } catch (Exception e) {
                }
            }
        }

        return coinfoItemView;
    }
}
