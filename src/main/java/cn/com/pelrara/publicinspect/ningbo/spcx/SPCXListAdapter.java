/*
 * Adapts a list of XZSPBO records into rows that show the project id, project name, handling time
 * and a 1-based row number. The list is kept by reference, so records the caller appends appear
 * after notifyDataSetChanged. A supplied convertView is reused instead of inflating a new row.
 */
package cn.com.pelrara.publicinspect.ningbo.spcx;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.R;

import java.util.ArrayList;

public class SPCXListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<XZSPBO> items;


    public SPCXListAdapter(Context context, ArrayList<XZSPBO> items) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XZSPBO itemData = items.get(position);
        View view;
        if (convertView == null) {
            view = View.inflate(context, R.layout.spcx_list_item, null);
        } else {
            view = convertView;//recycler
        }
        // The holder caches this row's four text views for the binding below.
        ViewHolder vh = new ViewHolder(view);
        // Each value gets a Chinese label prefix, and a null field prints as the text "null" after
        // its label through string concatenation.
        vh.tv_project_id.setText("申报号：" + itemData.getProject_id());
        vh.tv_project_name.setText("项目名称："+itemData.getProject_name());
        vh.tv_trans_act_time.setText("处理时间："+itemData.getTrans_act_time());
        // The row number is position + 1, so the first row shows "1"; the addition runs before the
        // "" concatenation.
        vh.tv_no.setText(position+1+"");
        return view;
    }

    /**
     * As a static nested class it holds no reference to the adapter; it looks up its views by id
     * in the spcx_list_item layout.
     */
    public static class ViewHolder{
        public View rootView;
        public TextView tv_project_id;
        public TextView tv_no;
        public TextView tv_project_name;
        public TextView tv_trans_act_time;
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.tv_project_id = (TextView)rootView.findViewById(R.id.tv_project_id);
            this.tv_no = (TextView)rootView.findViewById(R.id.tv_no);
            this.tv_project_name = (TextView)rootView.findViewById(R.id.tv_project_name);
            this.tv_trans_act_time = (TextView)rootView.findViewById(R.id.tv_trans_act_time);
        }
    }
}
