package cn.com.pelrara.publicinspect.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.MyTool;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.emotion.EmotionUtil;
import cn.com.pelrara.publicinspect.im.plugin.PelraraMsg;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.ImageUtils;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TimeRender;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.im.basetlibrary.util.TypeConvert;

import java.util.Date;
import java.util.List;

/**
 * Keeps the list reference it is given rather than a copy, so it renders whatever the owner
 * currently holds.
 */
public class MsgListAdapter extends BaseAdapter {

    private final String logTag = "[MsgListAdapter]";
    private Context context;
    private List<PelraraMsg> msgs = null;

    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        TextView numView;
        TextView sendTimeView;
        TextView timeDescView;
    }

    public MsgListAdapter(Context context, List<PelraraMsg> msgs) {
        this.context = context;
        this.msgs = msgs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.msg_list_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.msg_list_item_title);
            holder.content = (TextView) convertView.findViewById(R.id.msg_list_item_content);
            holder.numView = (TextView) convertView.findViewById(R.id.msg_list_item_num);
            holder.sendTimeView = (TextView) convertView.findViewById(R.id.msg_list_item_sendtime);
            holder.timeDescView = (TextView) convertView.findViewById(R.id.msg_list_item_timedesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PelraraMsg msg = msgs.get(position);

        String url = msg.getIconUri();
        if (url != null && !url.equals(""))//url优先
        {
            try {
                // Relative paths are joined to the server URL; for example, "img/a.png" becomes
                // server URL + "/img/a.png". Anything starting with "http", including "https", is
                // used unchanged.
                if (!url.startsWith("http"))
                    url = SysConfig.getServerURL() + "/" + url;
                ImageLoader.getInstance().load(holder.icon, R.drawable.icon_msg_default, url, ImageUtils.getIconLocalPath(url));
            } catch (Exception e) {
                // A load failure is only logged, and the row keeps rendering.
                Logger.error(logTag, "加载图片异常!", e);
            }

        } else {
            switch (msg.getMsgType()) {
                case 3://即时聊天的个人或群信息 展示
                    if (msg.getSubMsgType() == 1) {
                        // In a one-to-one chat the header shows the other party: the sender if the
                        // current user is the receiver, otherwise the receiver.
                        String headImStr = InfoPersonalDAO.getIDStr().equals(msg.getReceiveID()) ? msg.getSendID() : msg.getReceiveID();
                        MyTool.loadHeader(holder.icon, headImStr);
                    } else {
                        loadIcon(holder.icon, msg);
                    }
                    break;
                default:
                    loadIcon(holder.icon, msg);
                    break;
            }

        }

        holder.title.setText(msg.getTitle());

        EmotionUtil.setThambnailEmotionText(context, holder.content, msg.getContent());

        // Only readFlag 0 shows the count. INVISIBLE rather than GONE keeps the row layout stable.
        if (msg.getReadFlag() != 0) {
            holder.numView.setVisibility(View.INVISIBLE);
        } else {
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText("" + msg.getNum());
        }

        String timeDesc;
        try {
            Date sendTime = TypeConvert.StringToDate(msg.getSendTime());
            timeDesc = TimeRender.getDisplayTimeAndDesc(sendTime.getTime());
        } catch (Exception e) {
            Logger.error(logTag, "日期格式化异常");
            // An unparseable send time is displayed as the current time.
            timeDesc = TimeRender.getDisplayTimeAndDesc(new Date().getTime());
        }

        holder.timeDescView.setText(timeDesc);

        return convertView;
    }

    private void loadIcon(ImageView view, PelraraMsg msg) {
        // The default icon is applied only when the message has neither a drawable nor an icon ID.
        if (msg.getIcon() == null && msg.getIconID() == 0) {
            MyTool.loadHeaderByRes(view, R.drawable.icon_msg_default);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return msgs == null ? 0 : msgs.size();
    }

    @Override
    public PelraraMsg getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
