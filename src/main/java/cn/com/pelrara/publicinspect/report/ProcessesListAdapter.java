/*
 * Shows a task's processing history as a list, one row per RecordProcessBO in the given order. The
 * row at position 0 is styled as the current stage and every later row as past. Each row shows the
 * handler name, action name, opinion text and action time, with defaults for missing values.
 */
package cn.com.pelrara.publicinspect.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;

public class ProcessesListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read directly by getCount and getItem, so changes to the list appear after the adapter is
     * notified.
     */
    ArrayList<RecordProcessBO> items;

    /**
     * Holds references to one row's views; it is stored as the row tag.
     */
    class ViewHolder {
        TextView humanText;
        TextView processText;
        TextView opinionText;
        TextView timeText;
        TextView stageText;
        LinearLayout itemLayout;
        ImageView stageIcon;
    }

    public ProcessesListAdapter(Context context,
                                ArrayList<RecordProcessBO> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Throws if the list passed to the constructor was null.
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
        RecordProcessBO process = (RecordProcessBO) getItem(position);

        // Builds a fresh row on every call and does not reuse convertView; the tag is set here but
        // not read back in this class.
        ViewHolder holder = new ViewHolder();
        convertView = LayoutInflater.from(context).inflate(
                R.layout.g_task_processes_list_item, null);
        holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.process_list_item_llt);
        holder.humanText = (TextView) convertView
                .findViewById(R.id.process_list_item_human);
        holder.timeText = (TextView) convertView
                .findViewById(R.id.process_list_item_time);
        holder.processText = (TextView) convertView
                .findViewById(R.id.process_list_item_process);
        holder.opinionText = (TextView) convertView
                .findViewById(R.id.process_list_item_transopinion);
        holder.stageText = (TextView) convertView
                .findViewById(R.id.process_list_item_stage);
        holder.stageIcon = (ImageView) convertView
                .findViewById(R.id.process_list_item_task_stage_icon);
        convertView.setTag(holder); // 往convertView里绑定一个数据集

        String detail = process.getDetail();

        // Empty details and the literal string "null" are left as they are; only other non-null
        // text can be prefixed.
        if (detail != null && !process.getDetail().equalsIgnoreCase("") && !process.getDetail().equalsIgnoreCase("null")) {
            // Text with neither a full-width nor an ASCII colon gets a label, e.g. "同意" becomes
            // "意见：同意", while "意见:同意" is left unchanged.
            if (!detail.contains("：") && !detail.contains(":")) {
                detail = "意见：" + detail;
            }
        }

        // Only the first row gets the current-stage icon and colour, so the list must be ordered
        // newest stage first.
        if (position != 0) {
            holder.stageIcon.setImageResource(R.drawable.g_task_stage_past);
            holder.humanText.setTextColor(context.getResources().getColor(
                    R.color.g_task_process_stage_past_textview));
            holder.processText.setTextColor(context.getResources().getColor(
                    R.color.g_task_process_stage_past_textview));
            holder.opinionText.setTextColor(context.getResources().getColor(
                    R.color.g_task_process_stage_past_textview));
            holder.timeText.setTextColor(context.getResources().getColor(
                    R.color.g_task_process_stage_past_textview));
        } else {
            holder.stageIcon.setImageResource(R.drawable.g_task_stage_current);
            holder.humanText.setTextColor(context.getResources().getColor(
                    R.color.g_task_process_stage_current_textview));
            holder.processText.setTextColor(context.getResources().getColor(
                    R.color.g_task_process_stage_current_textview));
            holder.opinionText.setTextColor(context.getResources().getColor(
                    R.color.g_task_process_stage_current_textview));
            holder.timeText.setTextColor(context.getResources().getColor(
                    R.color.g_task_process_stage_current_textview));
        }
        holder.humanText.setText(process.getHumanName());
        // A null action name shows "无"; a null detail shows empty text.
        holder.processText
                .setText(process.getActionName() == null ? "无" : process
                        .getActionName());
        holder.opinionText
                .setText(detail == null ? "" : detail);

        String atime = process.getActionTime();
        // A null or empty action time shows "当前" in place of a timestamp.
        if (atime != null && !atime.equals("")) {
            holder.timeText.setText(atime);
        } else {
            holder.timeText.setText("当前");
        }
        // Rows do not take clicks themselves.
        convertView.setClickable(false);

        return convertView;
    }

}
