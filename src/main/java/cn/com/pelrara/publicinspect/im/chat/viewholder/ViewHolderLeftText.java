/*
 * Binds a received text message row. findViews looks up the plain message block (msgLayout with
 * tvMsg) and a card block (textLayout with title, sub-content and description), then starts in
 * plain-message mode. fillData sends the packet through the inherited processLinkText into tvMsg
 * only, then defers to the base binding. tvContent is looked up but not written here. The
 * accessors read _left ids from rootView and return null for the unload view and the progress bar.
 */
package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.RoundImageView;
import cn.com.im.socketlibrary.packet.ImPacket;

public class ViewHolderLeftText extends BaseViewHolder
{
    
    protected TextView tvContent;
    
    protected TextView tvTitle;
    
    protected TextView tvSubContent;
    
    protected TextView tvDesc;
    
    protected LinearLayout textLayout;
    
    protected LinearLayout msgLayout;
    
    protected TextView tvMsg;
    
    public ViewHolderLeftText(Context ct)
    {
        super(ct, R.layout.im_chat_item_text_left);
    }
    
    @Override
    public void findViews()
    {
        // The left layout names this view with a _left suffix, unlike the shared im_title and
        // im_msg ids below.
        tvContent = (TextView)rootView.findViewById(R.id.tv_chatcontent_left);
        
        tvTitle = (TextView)rootView.findViewById(R.id.im_title);
        tvSubContent = (TextView)rootView.findViewById(R.id.im_content_sub);
        tvDesc = (TextView)rootView.findViewById(R.id.im_desc);
        textLayout = (LinearLayout)rootView.findViewById(R.id.im_text_layout);
        msgLayout = (LinearLayout)rootView.findViewById(R.id.im_msglayout);
        tvMsg = (TextView)rootView.findViewById(R.id.im_msg);
        
        // Default mode: card hidden and plain message shown. A subclass that calls super.findViews
        // first can reverse this afterwards.
        textLayout.setVisibility(View.GONE);
        msgLayout.setVisibility(View.VISIBLE);
        
        super.findViews();
    }
    
    public void fillData(ImPacket pk)
    {
        // Only tvMsg is filled, and this happens before the base binding runs.
        processLinkText(tvMsg, pk);
        super.fillData(pk);
    }
    
    @Override
    public RoundImageView getHeadView()
    {
        // Uses iv_userhead_left, not the iv_userhead id that the photo layout uses.
        return (RoundImageView)rootView.findViewById(R.id.iv_userhead_left);
    }
    
    @Override
    public View getUnloadView()
    {
        return null;
    }
    
    @Override
    public TextView getUserNameView()
    {
        // Also a _left id, matching the head view above.
        return (TextView)rootView.findViewById(R.id.tv_username_left);
    }
    
    @Override
    public ProgressBar getSendingProgressBar()
    {
        return null;
    }
    
    @Override
    public TextView getTipView()
    {
        return (TextView)rootView.findViewById(R.id.im_tip);
    }
}
