/*
 * Binds a centered tip row that has no sender details. findViews looks up one text view (im_tip),
 * and fillData writes the packet content into it before the base binding runs. Every per-sender
 * accessor returns null, including getTipView, even though tvTip uses the same im_tip id that the
 * other holders return from it.
 */
package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.RoundImageView;
import cn.com.im.socketlibrary.packet.ImPacket;

public class ViewHolderTip extends BaseViewHolder
{
    protected TextView tvTip;
    public ViewHolderTip(Context ct)
    {
        super(ct, R.layout.im_chat_item_tip);
    }
    
    @Override
    public void findViews()
    {
        tvTip = (TextView)rootView.findViewById(R.id.im_tip);
        super.findViews();
    }
    
    public void fillData(ImPacket pk)
    {
        // The content is set before super.fillData runs.
        tvTip.setText(pk.getContent());
        super.fillData(pk);
    }
    
    @Override
    public RoundImageView getHeadView()
    {
        return null;
    }
    
    @Override
    public View getUnloadView()
    {
        return null;
    }
    
    @Override
    public TextView getUserNameView()
    {
        return null;
    }
    
    @Override
    public ProgressBar getSendingProgressBar() {
        return null;
    }
    
    @Override
    public TextView getTipView() {
        // Null even though tvTip holds im_tip, so the base class never receives this view through
        // the accessor.
        return null;
    }
}
