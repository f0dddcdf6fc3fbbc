/*
 * Binds a sent text message row in the right-side layout. findViews looks up the plain message
 * block and the card block (title, sub-content, description, tvContent), starts in plain-message
 * mode, then runs the base lookup. fillData writes the packet through processLinkText into tvMsg
 * before the base binding. ViewHolderRightFile extends this class: it reverses the visibility
 * after super.findViews and fills tvTitle and tvContent itself. The accessors use _right ids,
 * including the unload and sending views.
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

public class ViewHolderRightText extends BaseViewHolder
{
    
    /**
     * Not set by this class; ViewHolderRightFile writes the file name here.
     */
    protected TextView tvContent;
    
    protected TextView tvTitle;
    
    protected TextView tvSubContent;
    
    protected TextView tvDesc;
    
    protected LinearLayout textLayout;
    
    protected LinearLayout msgLayout;
    
    protected TextView tvMsg;
    
    public ViewHolderRightText(Context ct)
    {
        super(ct, R.layout.im_chat_item_text_right);
    }
    
    @Override
    public void findViews()
    {
        tvContent = (TextView)rootView.findViewById(R.id.tv_chatcontent_right);
        
        tvTitle = (TextView)rootView.findViewById(R.id.im_title);
        tvSubContent = (TextView)rootView.findViewById(R.id.im_content_sub);
        tvDesc = (TextView)rootView.findViewById(R.id.im_desc);
        textLayout = (LinearLayout)rootView.findViewById(R.id.im_text_layout);
        msgLayout = (LinearLayout)rootView.findViewById(R.id.im_msglayout);
        tvMsg = (TextView)rootView.findViewById(R.id.im_msg);
        // Default plain-message mode; ViewHolderRightFile switches back to the card after calling
        // this method.
        textLayout.setVisibility(View.GONE);
        msgLayout.setVisibility(View.VISIBLE);
        
        super.findViews();
    }
    
    public void fillData(ImPacket pk)
    {
        
        // Runs before the base binding, and is also inherited by ViewHolderRightFile through
        // super.fillData.
        processLinkText(tvMsg, pk);
        super.fillData(pk);
    }
    
    @Override
    public RoundImageView getHeadView()
    {
        // Right-side id, separate from the iv_userhead id the photo layouts use.
        return (RoundImageView)rootView.findViewById(R.id.iv_userhead_right);
    }
    
    @Override
    public View getUnloadView()
    {
        // The same msg_unload_right id that ViewHolderRightPhoto uses.
        return rootView.findViewById(R.id.msg_unload_right);
    }
    
    @Override
    public TextView getUserNameView()
    {
        return (TextView)rootView.findViewById(R.id.tv_username_right);
    }
    
    @Override
    public ProgressBar getSendingProgressBar()
    {
        return (ProgressBar)rootView.findViewById(R.id.msg_sending_right);
    }
    
    @Override
    public TextView getTipView()
    {
        return (TextView)rootView.findViewById(R.id.im_tip);
    }
}
